/*
 * Runs a console thread that waits for the operator to ask the server to stop. The loop pauses one
 * second, then blocks reading a line from standard input. A line starting with 's' prints a
 * confirmation prompt, and an answer starting with 'y' closes connected threads, then calls Stop
 * and Terminate on the server. The loop repeats until end() sets the stop flag.
 */
package JalraLio;

import java.io.IOException;

class End extends Thread
{

    Server  m_Server;
    /**
     * Set by end() from another thread and checked only after a full read cycle, so a blocked read
     * delays the exit.
     */
    boolean m_bStop;
    long    m_lTickCount;

    public End(Server server)
    {
        m_Server        = server;
        m_bStop         = false;
    }

    public void run()
    {
        m_Server.LogPrintln(1, "Thread 'End' started.\n");

        int nRc;
        byte bytearray[];

        do
        {

            try                                                        // short pause
            {                                                          // after each cycle
                // An interrupt only cuts the pause short and is otherwise ignored.
                sleep(1000);
            }
            catch (InterruptedException e)
            {
            }

            try
            {
                bytearray = new byte[256];
                // Reads at most 256 bytes; at end of input it returns -1 and the cycle does
                // nothing.
                nRc = System.in.read(bytearray);

                if ( nRc > 0 )
                {
                    String szInput = new String(bytearray, 0, nRc);

                    // Only the first character is checked, case-insensitively, so "s", "S" and
                    // "stop" all qualify.
                    if ( szInput.toLowerCase().startsWith("s") )
                    {
                        m_Server.LogPrintln(1, "Thread 'End': Stopping the server was requested.");

                        if ( m_Server.m_ThreadList.m_nThreads > 0 )
                            System.out.println("There are " + m_Server.m_ThreadList.m_nThreads + " connected users.");

                        System.out.println("Really terminating the server (Type 'y' and press 'Enter') ?");

                        nRc = System.in.read(bytearray);

                        if ( nRc > 0 )
                        {
                            szInput = new String(bytearray, 0, nRc);

                            if ( szInput.toLowerCase().startsWith("y") )
                            {
                                m_Server.LogPrintln(1, "Thread 'End': Stopping the server was confirmed.");

                                // Connected threads are closed before the server itself is stopped
                                // and terminated.
                                if ( m_Server.m_ThreadList.m_nThreads > 0 )
                                    m_Server.m_ThreadList.CloseAllThreads();

                                System.out.println("Terminating in progress ...");

                                m_Server.Stop();
                                m_Server.Terminate();
                            }
                            else
                            {
                                // Any answer not starting with 'y' cancels the request and the
                                // loop keeps listening.
                                m_Server.LogPrintln(1, "Thread 'End': Stopping the server was aborted.");
                            }
                        }
                        else
                        {
                            // Reached when the confirmation read returns no bytes.
                            System.out.println("Type 's' and press 'Enter' to terminate the listener");
                        }
                    }
                }
            }
            catch (IOException e)
            {
            }

        }
        while (!m_bStop);


        m_Server.LogPrintln(1, "Thread 'End' was terminated.");
        System.out.println("Thread 'End' was terminated.");
    }

    public void end() 
    {
        m_bStop = true;
    }
}
