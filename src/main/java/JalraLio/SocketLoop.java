package JalraLio;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Listens on the server port and starts a ServerThread for each client, until m_fStopThread is
 * set.
 */
class SocketLoop extends Thread
{

    Server  m_Server;
    volatile boolean m_fStopThread;
    volatile boolean m_bStopped;

    public SocketLoop(Server server)
    {
        m_Server        = server;
        m_fStopThread   = false;
        m_bStopped      = false;
    }

    public void run()
    {
        ServerSocket serverSocket = null;

        try
        {
            // SSL takes its key store from the javax.net.ssl.* system properties
            if ( m_Server.m_bSsl )
                serverSocket = SSLServerSocketFactory.getDefault().createServerSocket(m_Server.m_nServerPort);
            else
                serverSocket = new ServerSocket(m_Server.m_nServerPort);

            // accept() returns now and then so that the stop flag is seen
            serverSocket.setSoTimeout(500);
        }
        catch (Exception e)
        {
            m_Server.m_Logger.AddToCriticalFailure(e);
            m_bStopped = true;
            m_Server.m_bSocketLoopKo = true;
            return;
        }

        m_Server.LogPrintln(1, "Thread 'SocketLoop' listening on port ".concat(Integer.toString(m_Server.m_nServerPort)).concat("."));
        m_Server.m_bSocketLoopOk = true;

        while ( !m_fStopThread )
        {
            try
            {
                Socket socket = serverSocket.accept();

                if ( m_Server.m_ThreadList.m_nThreads >= m_Server.m_nMaxClients )
                    Refuse(socket);
                else
                    new ServerThread(socket, m_Server).start();
            }
            catch (SocketTimeoutException e)
            {
            }
            catch (IOException e)
            {
                m_Server.LogPrintln(1, "Thread 'SocketLoop': ".concat(e.toString()));
            }
        }

        try
        {
            serverSocket.close();
        }
        catch (IOException e)
        {
        }

        m_Server.LogPrintln(1, "Thread 'SocketLoop' was terminated.");
        m_bStopped = true;
    }

    /**
     * Answers with an error header and the message in EBCDIC as reply parameter, then closes.
     */
    void Refuse(Socket socket)
    {
        String szMessage = "Maximum number of clients reached.";

        m_Server.LogPrintln(1, "Connection refused: ".concat(szMessage));

        try
        {
            // the request header is read first, so that closing does not reset the connection
            socket.setSoTimeout(1000);
            socket.getInputStream().read(new byte[SRVPRB.SIZEOF]);

            SRVPRB SrvPrb = new SRVPRB();
            SrvPrb.InitPrb(ServerThread.TCA_JDBC_ERROR, (short) szMessage.length(), (short) 0);

            char cMessage[] = szMessage.toCharArray();
            Utils.ascii2ebcdic(cMessage, cMessage.length, 0);

            byte bMessage[] = new byte[cMessage.length];
            for ( int i=0; i < cMessage.length; i++ )
                bMessage[i] = (byte) cMessage[i];

            OutputStream out = socket.getOutputStream();
            out.write(SrvPrb.PrbToBuffer(SRVPRB.PC_2_HOST));
            out.write(bMessage);
            out.flush();
            socket.close();
        }
        catch (IOException e)
        {
            m_Server.LogPrintln(1, "Refusing connection failed: ".concat(e.toString()));
        }
    }

    boolean IsThreadStopped()
    {
        return m_bStopped;
    }
}
