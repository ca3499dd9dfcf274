/*
 * Starts the server as its own process for each test through ServerProcess, in a fresh temporary
 * directory with the given ini lines and JVM arguments. Each test then drives it through control
 * commands passed to Run, console keystrokes sent with Type, and plain or TLS sockets. The process
 * is kept in m_Server so that the AfterEach hook can kill it even when an assertion fails.
 * Assertions match substrings of the command output and pass the full output as the failure
 * message.
 */
package JalraLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.HostClient;

/**
 * The server's own jobs: -start, -status, -setoption, -stop, the console stop, MaxClients and
 * SSL, each against the server running as its own process.
 */
class ServerTest
{
    /**
     * JUnit makes a fresh directory for each test, so the ini file and the keystore never carry
     * over from one test to the next.
     */
    @TempDir
    File m_Dir;

    /**
     * Set by StartServer and read by KillServer, so a test must start its server through
     * StartServer for the cleanup to reach the process.
     */
    ServerProcess m_Server;

    /**
     * Runs after every test, passed or failed, so that no server process outlives its test and
     * keeps holding the port.
     */
    @AfterEach
    void KillServer()
    {
        m_Server.Kill();
    }

    /**
     * szIniLines are newline-terminated key=value lines such as "MaxClients=1\n"; szJvmArgs go to
     * the server's JVM, which the SSL test uses to pass its keystore properties.
     */
    ServerProcess StartServer(String szIniLines, String... szJvmArgs) throws Exception
    {
        m_Server = new ServerProcess(m_Dir, szIniLines);
        m_Server.Start(szJvmArgs);
        return m_Server;
    }

    @Test
    void SecondStartFindsTheRunningServer() throws Exception
    {
        StartServer("");
        // A second -start against the same directory must find the live server instead of starting
        // another one.
        assertTrue(m_Server.Run("", "-start").contains("Server is already running."));
    }

    @Test
    void StatusListsConnectedClients() throws Exception
    {
        StartServer("");
        try (Socket client = new Socket("localhost", m_Server.m_nPort))
        {
            // The pause gives the server time to accept and count the connection before -status
            // asks for it.
            Thread.sleep(300);
            String szStatus = m_Server.Run("", "-status");
            assertTrue(szStatus.contains("Server is running on port " + m_Server.m_nPort), szStatus);
            assertTrue(szStatus.contains("Connected clients: 1\n"), szStatus);
            assertTrue(szStatus.contains("  127.0.0.1 (localhost)"), szStatus);
        }

        // Kill is followed by waitFor so that the process is gone before -status checks for it.
        m_Server.Kill();
        m_Server.m_Process.waitFor();
        assertTrue(m_Server.Run("", "-status").contains("Server is not running."));
    }

    @Test
    void SetOptionChangesLogLevelAndConsoleLog() throws Exception
    {
        StartServer("ConLog=N\n");
        // /LL:3 must take effect and must also be written back to the ini file as LogLevel=3.
        assertTrue(m_Server.Run("", "-setoption", "/LL:3").contains("Option set."));
        assertTrue(Files.readString(m_Server.m_IniFile.toPath()).contains("LogLevel=3"));

        assertTrue(m_Server.Run("", "-setoption", "/CL:Y").contains("Option set."));
        // The server was started with ConLog=N, so it logs this connection to its console only if
        // /CL:Y took effect while it was running.
        new Socket("localhost", m_Server.m_nPort).close();
        assertTrue(m_Server.WaitFor("Received request from"));
    }

    @Test
    void StopAsksWhileAClientIsConnected() throws Exception
    {
        StartServer("");
        try (Socket client = new Socket("localhost", m_Server.m_nPort))
        {
            Thread.sleep(300);
            // Answering n at the prompt must keep the server alive, which the -status that follows
            // confirms; the second -stop answers y.
            String szOutput = m_Server.Run("n\n", "-stop");
            assertTrue(szOutput.contains("There is 1 active request."), szOutput);
            assertTrue(m_Server.Run("", "-status").contains("Server is running"));

            assertTrue(m_Server.Run("y\n", "-stop").contains("Server stopped."));
        }
        assertTrue(m_Server.m_Process.waitFor(10, TimeUnit.SECONDS));
        // Binding the port throws if the server still holds it, so this proves that the listening
        // socket was released.
        new ServerSocket(m_Server.m_nPort).close();
    }

    @Test
    void ConsoleStopsTheServer() throws Exception
    {
        StartServer("");
        // Typing s asks the console to terminate the server, and y confirms; a clean exit must
        // give status 0.
        m_Server.Type("s");
        assertTrue(m_Server.WaitFor("Really terminating the server"));
        m_Server.Type("y");
        assertTrue(m_Server.m_Process.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, m_Server.m_Process.exitValue());
    }

    @Test
    void MaxClientsRefusesTheNextClient() throws Exception
    {
        StartServer("MaxClients=1\n");
        try (Socket client = new Socket("localhost", m_Server.m_nPort))
        {
            Thread.sleep(300);
            String szStatus = m_Server.Run("", "-status");
            // With one client already connected, the -status command is itself the next client, so
            // its output carries the refusal.
            assertTrue(szStatus.contains("Maximum number of clients reached."), szStatus);
        }
    }

    @Test
    void SslClientAndControlCommandsAreServed() throws Exception
    {
        File keyStore = new File(m_Dir, "server.p12");
        // keytool from the running JRE makes a self-signed RSA key for CN=localhost in a PKCS12
        // file, with one password for both store and key.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
            "-keystore", keyStore.getAbsolutePath(), "-storepass", "secret", "-keypass", "secret")
            .inheritIO().start();
        assertEquals(0, keytool.waitFor());

        // the control commands trust the server's own self-signed certificate
        StartServer("SSL=Y\n", "-Djavax.net.ssl.keyStore=" + keyStore.getAbsolutePath(),
            "-Djavax.net.ssl.keyStorePassword=secret", "-Djavax.net.ssl.trustStore=" + keyStore.getAbsolutePath(),
            "-Djavax.net.ssl.trustStorePassword=secret");

        // The test JVM has no trust store set, so it builds its own TLS context that trusts the
        // same keystore to reach the server.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(new FileInputStream(keyStore), "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);

        try (HostClient host = new HostClient(context.getSocketFactory().createSocket("localhost", m_Server.m_nPort)))
        {
            // rc 0 on LOGON shows that a full request and reply went through the TLS socket;
            // closing the client then sends CLOSE.
            host.Send(HostClient.LOGON, 0, "", null);
            assertEquals(0, host.m_nRc);
        }

        String szStatus = m_Server.Run("", "-status");
        assertTrue(szStatus.contains("Server is running on port " + m_Server.m_nPort), szStatus);
        // The TLS client has closed by now, so -stop runs with no input and must still report the
        // stop.
        assertTrue(m_Server.Run("", "-stop").contains("Server stopped."));
        assertTrue(m_Server.m_Process.waitFor(10, TimeUnit.SECONDS));
    }
}
