package JalraLio;

import java.util.Vector;

/**
 * Thread-safe list of the connected client threads; m_nThreads is its size.
 */
class ThreadList
{

    Server  m_Server;
    Vector  m_Entries;
    int     m_nThreads;

    /**
     * One connected client: its thread, host address and host name.
     */
    static class Entry
    {
        ServerThread m_Thread;
        String       m_szAddress;
        String       m_szName;
    }

    public ThreadList(Server server)
    {
        m_Server    = server;
        m_Entries   = new Vector();
        m_nThreads  = 0;
    }

    synchronized void AddNewEntry(ServerThread thread, String szAddress, String szName)
    {
        Entry entry = new Entry();
        entry.m_Thread    = thread;
        entry.m_szAddress = szAddress;
        entry.m_szName    = szName;

        m_Entries.addElement(entry);
        m_nThreads = m_Entries.size();
    }

    /**
     * An entry that is already gone is ignored, because a thread frees itself after each internal
     * request and again when its socket closes.
     */
    synchronized void RemoveEntry(ServerThread thread)
    {
        for ( int i=0; i < m_Entries.size(); i++ )
        {
            if ( ((Entry) m_Entries.elementAt(i)).m_Thread == thread )
            {
                m_Entries.removeElementAt(i);
                break;
            }
        }
        m_nThreads = m_Entries.size();
    }

    synchronized void CloseAllThreads()
    {
        for ( int i=0; i < m_Entries.size(); i++ )
            ((Entry) m_Entries.elementAt(i)).m_Thread.CloseConnections();
    }

    /**
     * The text that -status prints. The thread that asks for it is left out.
     */
    synchronized String MakeStatus()
    {
        StringBuffer szStatus = new StringBuffer();
        int nClients = 0;

        for ( int i=0; i < m_Entries.size(); i++ )
        {
            Entry entry = (Entry) m_Entries.elementAt(i);

            if ( !entry.m_Thread.m_bStatusRequest )
            {
                szStatus.append("\n  ").append(entry.m_szAddress).append(" (").append(entry.m_szName).append(")");
                nClients++;
            }
        }

        return "Server is running on port " + m_Server.m_nServerPort + ".\n"
             + "Connected clients: " + nClients + "\n"
             + "Requests handled: " + m_Server.m_nRequestCounter
             + szStatus.toString();
    }
}
