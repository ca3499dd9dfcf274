/*
 * Runs the server as a separate java process with the test's own runtime and class path, so tests
 * reach it only through its port and its console. Start launches the long-running server, and a
 * daemon thread copies its merged output into m_szOutput, which WaitFor polls. Type writes to that
 * process's console, and Kill ends it. Run starts a further short-lived process with the JVM
 * arguments that Start saved, so Start must come first.
 */
package JalraLio;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs JalraLio.Server as its own java process on a free port, with a temporary ini passed as
 * /I:, and collects what it prints.
 */
class ServerProcess
{
    File          m_IniFile;
    int           m_nPort;
    Process       m_Process;
    String[]      m_szJvmArgs;
    StringBuffer  m_szOutput = new StringBuffer();

    ServerProcess(File dir, String szIniLines) throws IOException
    {
        // Port 0 lets the system pick a free port; the socket is closed at once so the server can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            m_nPort = socket.getLocalPort();
        }
        m_IniFile = new File(dir, "test.ini");
        Files.writeString(m_IniFile.toPath(), "ServerPort=" + m_nPort + "\nLogLevel=1\nLanguage=E\n" + szIniLines);
    }

    /**
     * Starts the server and waits for "Server started.". Run passes the same szJvmArgs.
     */
    void Start(String... szJvmArgs) throws Exception
    {
        m_szJvmArgs = szJvmArgs;
        m_Process = Launch(szJvmArgs, "-start");
        // StringBuffer is synchronized, so WaitFor can search it while this thread appends; the
        // loop ends when the stream reports its end at process exit.
        Thread reader = new Thread(() -> {
            byte[] bBuffer = new byte[4096];
            int nRead;
            try
            {
                while ((nRead = m_Process.getInputStream().read(bBuffer)) > 0)
                    m_szOutput.append(new String(bBuffer, 0, nRead, StandardCharsets.UTF_8));
            }
            catch (IOException e) {}
        });
        reader.setDaemon(true);
        reader.start();
        if (!WaitFor("Server started."))
            throw new IllegalStateException("server did not start:\n" + m_szOutput);
    }

    /**
     * Runs the program once more with szArgs, gives it szInput as console input and returns what
     * it printed.
     */
    String Run(String szInput, String... szArgs) throws Exception
    {
        Process process = Launch(m_szJvmArgs, szArgs);
        OutputStream in = process.getOutputStream();
        // Closing stdin gives the program end of input, and readAllBytes then waits until the
        // program closes its output.
        in.write(szInput.getBytes(StandardCharsets.US_ASCII));
        in.close();
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Types a line at the server's console.
     */
    void Type(String szLine) throws IOException
    {
        m_Process.getOutputStream().write((szLine + "\n").getBytes(StandardCharsets.US_ASCII));
        m_Process.getOutputStream().flush();
    }

    boolean WaitFor(String szText) throws InterruptedException
    {
        // At most 200 waits of 50 ms, about 10 seconds, before giving up.
        for (int i = 0; i < 200 && m_szOutput.indexOf(szText) < 0; i++)
            Thread.sleep(50);
        return m_szOutput.indexOf(szText) >= 0;
    }

    void Kill()
    {
        if (m_Process != null)
            m_Process.destroyForcibly();
    }

    Process Launch(String[] szJvmArgs, String... szArgs) throws IOException
    {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.addAll(Arrays.asList(szJvmArgs));
        command.add("JalraLio.Server");
        command.addAll(Arrays.asList(szArgs));
        command.add("/I:" + m_IniFile.getAbsolutePath());
        // Merging stderr lets the one reader see error output too.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }
}
