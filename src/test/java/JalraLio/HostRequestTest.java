/*
 * Starts one server process for the whole class and runs host requests against it over HostClient
 * connections. Each test logs on and sends SYSTEM, LOGON or service requests, each with a reply
 * parameter string and SQL text. It then checks the reply code, reply parameter, column names and
 * decoded rows that HostClient keeps after each Send or Query. All tests share that process, so
 * each one names its own H2 in-memory database through Parm, which keeps their tables apart.
 */
package JalraLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.HostClient;

/**
 * Host requests against the running server, with the host stand-in as the host and H2 in memory
 * as the database.
 */
class HostRequestTest
{
    /**
     * Reply code of a failed request; the error cases compare it with HostClient's m_nRc.
     */
    static final int TCA_JDBC_ERROR = 546987778;

    /**
     * Static because JUnit must fill it before the static StartServer runs; the ini and the
     * process then last for every test of the class.
     */
    @TempDir
    static File m_Dir;

    static ServerProcess m_Server;

    @BeforeAll
    static void StartServer() throws Exception
    {
        m_Server = new ServerProcess(m_Dir, "");
        // Start blocks until the server prints its start line, and it keeps these JVM arguments
        // for any later Run.
        m_Server.Start("-Dfile.encoding=UTF-8");
    }

    @AfterAll
    static void KillServer()
    {
        m_Server.Kill();
    }

    static String Parm(String szDatabase, String szOptions)
    {
        // Example: Parm("types", "PD=Y,RQ=1") gives
        // TY=JDB,PD=Y,RQ=1,DRV=org.h2.Driver;URL=jdbc:h2:mem:types; so the options sit between the
        // type and the driver, and the name picks one in-memory database per test.
        return "TY=JDB," + szOptions + ",DRV=org.h2.Driver;URL=jdbc:h2:mem:" + szDatabase + ";";
    }

    HostClient Logon() throws Exception
    {
        // Each logon opens its own socket, so tests do not share a session; the caller closes the
        // client.
        HostClient host = new HostClient(m_Server.m_nPort);
        host.Send(HostClient.LOGON, 0, "", null);
        assertEquals(0, host.m_nRc);
        return host;
    }

    void Execute(HostClient host, String szParm, String... szSql) throws Exception
    {
        // Each statement is its own SRV_SQL request; the first reply code other than 0 fails the
        // test with the reply parameter as message, and later statements are not sent.
        for (String szStatement : szSql)
        {
            host.Send(HostClient.SERVREQ, HostClient.SRV_SQL, szParm, szStatement);
            assertEquals(0, host.m_nRc, host.m_szParm);
        }
    }

    @Test
    void SystemAndLogonWithAndWithoutTcasPrefix() throws Exception
    {
        try (HostClient host = Logon())
        {
            host.Send(HostClient.SYSTEM, 0, "", null);
            assertEquals(0, host.m_nRc);
            // The SYSTEM reply carries 14 data bytes, and its first byte, 0x0E, equals that
            // length.
            assertEquals(14, host.m_bData.length);
            assertEquals(0x0E, host.m_bData[0]);
            assertEquals(7, host.m_bData[2]);

            // A 50-byte prefix that starts with TCAS and is padded with zero bytes goes in front
            // of the next request; the server must still accept the logon, now with empty reply
            // data.
            host.m_bPrefix = new byte[50];
            System.arraycopy("TCAS".getBytes(), 0, host.m_bPrefix, 0, 4);
            host.Send(HostClient.LOGON, 0, "", null);
            assertEquals(0, host.m_nRc);
            assertEquals(0, host.m_bData.length);
        }
    }

    @Test
    void RequestsInPiecesAndLate() throws Exception
    {
        // every request reaches the server in pieces of 40 bytes, 100 ms apart: more than its read timeout
        Socket socket = new Socket("localhost", m_Server.m_nPort)
        {
            // HostClient writes through this wrapper, so every array write is cut into pieces of
            // at most 40 bytes with a 100 ms pause after each; a 100-byte request goes as 40, 40
            // and 20 bytes over about 300 ms. Single-byte writes pass straight through.
            public OutputStream getOutputStream() throws IOException
            {
                OutputStream out = super.getOutputStream();
                return new OutputStream()
                {
                    public void write(int b) throws IOException
                    {
                        out.write(b);
                    }

                    public void write(byte[] b, int nOff, int nLen) throws IOException
                    {
                        for (int i = 0; i < nLen; i += 40)
                        {
                            out.write(b, nOff + i, Math.min(40, nLen - i));
                            try { Thread.sleep(100); } catch (InterruptedException e) {}
                        }
                    }
                };
            }
        };
        try (HostClient host = new HostClient(socket))
        {
            host.Send(HostClient.LOGON, 0, "", null);
            assertEquals(0, host.m_nRc);
            host.Query(Parm("pieces", "PD=Y,RQ=1"), "VALUES 1");
            assertEquals(List.of("1"), host.m_Rows);
        }
    }

    @Test
    void SqlUpdatesAndSelectsEveryType() throws Exception
    {
        // PD=Y asks for the DSH structure, without which ErrorReplies shows the request is
        // refused, and RQ=1 is the request id.
        String szParm = Parm("types", "PD=Y,RQ=1");
        try (HostClient host = Logon())
        {
            Execute(host, szParm, "CREATE TABLE T (ID INTEGER, NAME VARCHAR(20), C CHAR(5), D DECIMAL(7,2), F DOUBLE,"
                + " DT DATE, TM TIME, TS TIMESTAMP, S SMALLINT, B VARBINARY(4))");
            // The trailing eight digits count the rows changed: 0 after CREATE and 3 after the
            // three-row INSERT below.
            assertEquals("00000000000000EXHD001600000000", host.m_szParm);
            Execute(host, szParm, "INSERT INTO T VALUES (1, 'abc', 'xyccc', 123.45, -2.5, DATE '2024-02-29',"
                + " TIME '13:14:15', TIMESTAMP '2024-02-29 13:14:15.123456', -7, X'CAFE'),"
                + " (2, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL), (3, 'x', 'y', -5, 0.5, NULL, NULL, NULL, 1, NULL)");
            assertEquals("00000000000000EXHD001600000003", host.m_szParm);

            // rows 2 and 3 follow a NULL VARBINARY: their record length must count it
            host.Query(szParm, "SELECT * FROM T ORDER BY ID");
            assertEquals(HostClient.TCA_INFO_EOF, host.m_nRc);
            // The leading eight digits give the number of rows in the reply, here all 3; with MR=5
            // and with SQLDESC below they are 00000005 and 00000000.
            assertEquals("00000003000100", host.m_szParm);
            assertEquals(List.of("ID", "NAME", "C", "D", "F", "DT", "TM", "TS", "S", "B"), host.m_Names);
            // HostClient shows times with dots, timestamps as date and time joined by a dash,
            // DECIMAL(7,2) with both decimals even for -5, and VARBINARY as hex.
            assertEquals(List.of(
                "1 | abc | xyccc | 123.45 | -2.5 | 2024-02-29 | 13.14.15 | 2024-02-29-13.14.15.123456 | -7 | CAFE",
                "2 | NULL | NULL | NULL | NULL | NULL | NULL | NULL | NULL | NULL",
                "3 | x | y | -5.00 | 0.5 | NULL | NULL | NULL | 1 | NULL"), host.m_Rows);

            // 19 significant digits, more than a double keeps exactly, so the value must reach the
            // host unrounded.
            host.Query(szParm, "VALUES CAST(12345678901234567.89 AS DECIMAL(19,2))");
            assertEquals(List.of("12345678901234567.89"), host.m_Rows);
        }
    }

    @Test
    void SqlDescDescribesWithoutRows() throws Exception
    {
        String szParm = Parm("desc", "PD=Y,RQ=1");
        try (HostClient host = Logon())
        {
            Execute(host, szParm, "CREATE TABLE T (ID INTEGER, NAME VARCHAR(20))", "INSERT INTO T VALUES (1, 'a')");
            // SQLDESC answers with reply code 0, not end of data, and returns the column names in
            // SELECT order but no rows.
            host.Send(HostClient.SERVREQ, HostClient.SRV_SQLDESC, szParm, "SELECT NAME, ID FROM T");
            assertEquals(0, host.m_nRc);
            assertEquals("00000000000100", host.m_szParm);
            assertEquals(List.of("NAME", "ID"), host.m_Names);
            assertEquals(List.of(), host.m_Rows);
        }
    }

    @Test
    void ReadNMaxRecordsAndEndBrowse() throws Exception
    {
        String szParm = Parm("readn", "PD=Y,RQ=1");
        try (HostClient host = Logon())
        {
            Execute(host, szParm, "CREATE TABLE T (ID INTEGER, NAME VARCHAR(10))",
                "INSERT INTO T SELECT X, 'n' || X FROM SYSTEM_RANGE(1, 50)");

            // MR=5 limits this reply to five of the fifty rows.
            host.Query(Parm("readn", "PD=Y,RQ=1,MR=5"), "SELECT * FROM T ORDER BY ID");
            assertEquals("00000005000100", host.m_szParm);

            // With reply data capped at 300 bytes, fifty rows need several replies: more than four
            // pieces around rc= means at least four replies. Each row line such as 7 | n7, framed
            // by a newline and two spaces, must split the transcript into exactly two parts, so no
            // row is lost or repeated between replies; the framing keeps 7 from matching 17.
            host.m_nMaxData = 300;
            String szReplies = host.Query(szParm, "SELECT * FROM T ORDER BY ID");
            assertTrue(szReplies.split("rc=").length > 4, szReplies);
            for (int i = 1; i <= 50; i++)
                assertEquals(2, szReplies.split("\n  " + i + " \\| n" + i + "\n", -1).length, szReplies);

            // SRV_SQL opens the browse that SRV_ENDBR then ends; both must answer 0.
            host.Send(HostClient.SERVREQ, HostClient.SRV_SQL, szParm, "SELECT * FROM T ORDER BY ID");
            assertEquals(0, host.m_nRc);
            host.Send(HostClient.SERVREQ, HostClient.SRV_ENDBR, szParm, null);
            assertEquals(0, host.m_nRc);

            // the row kept from the ended browse is not answered with the next statement
            host.Query(szParm, "SELECT NAME FROM T WHERE ID = 7");
            assertEquals(List.of("n7"), host.m_Rows);

            // After a second SRV_ENDBR, SRV_READN has no browse left to read and must fail with
            // the error reply code.
            host.Send(HostClient.SERVREQ, HostClient.SRV_ENDBR, szParm, null);
            host.Send(HostClient.SERVREQ, HostClient.SRV_READN, szParm, null);
            assertEquals(TCA_JDBC_ERROR, host.m_nRc);
        }
    }

    String Count(HostClient host, String szParm) throws Exception
    {
        host.Query(szParm, "SELECT COUNT(*) FROM T");
        return host.m_Rows.get(0);
    }

    @Test
    void CommitAndRollback() throws Exception
    {
        String szParm = Parm("commit", "PD=Y,RQ=1");
        try (HostClient host = Logon())
        {
            Execute(host, szParm, "CREATE TABLE T (ID INTEGER)", "INSERT INTO T VALUES (1), (2), (3)");

            // The count goes 3, 3, 2, 2, 1. The rollback request undoes a DELETE made after
            // NOCOMMIT. It cannot undo one that a COMMIT request or a COMMIT statement followed. A
            // DELETE sent without NOCOMMIT stays even after a ROLLBACK statement.
            Execute(host, szParm, "NOCOMMIT", "DELETE FROM T");
            // Commit and rollback go as service codes taken from ServerThread, with no SQL text;
            // their reply codes are not checked.
            host.Send(HostClient.SERVREQ, ServerThread.TCA_SQL_ROLLBACK, szParm, null);
            assertEquals("3", Count(host, szParm));

            Execute(host, szParm, "DELETE FROM T WHERE ID = 3");
            host.Send(HostClient.SERVREQ, ServerThread.TCA_SQL_COMMIT, szParm, null);
            host.Send(HostClient.SERVREQ, ServerThread.TCA_SQL_ROLLBACK, szParm, null);
            assertEquals("2", Count(host, szParm));

            Execute(host, szParm, "DELETE FROM T WHERE ID = 2", "ROLLBACK");
            assertEquals("2", Count(host, szParm));

            Execute(host, szParm, "NOCOMMIT", "DELETE FROM T WHERE ID = 2", "COMMIT");
            host.Send(HostClient.SERVREQ, ServerThread.TCA_SQL_ROLLBACK, szParm, null);
            assertEquals("1", Count(host, szParm));
        }
    }

    @Test
    void Utf8OutputAndInput() throws Exception
    {
        try (HostClient host = Logon())
        {
            Execute(host, Parm("utf8", "PD=Y,RQ=1"), "CREATE TABLE T (NAME VARCHAR(20), C CHAR(6))",
                "INSERT INTO T VALUES ('Gr\u00fc\u00dfe', 'K\u00e4se')");

            // OE=1208 changes the encoding of the returned rows, yet HostClient must still decode
            // the same umlauts and sharp s.
            host.Query(Parm("utf8", "PD=Y,RQ=1,OE=1208"), "SELECT NAME, C FROM T");
            assertEquals(List.of("Gr\u00fc\u00dfe | K\u00e4se"), host.m_Rows);

            // EBCDIC text does not depend on the server's default charset
            host.Query(Parm("utf8", "PD=Y,RQ=1"), "SELECT NAME, C FROM T");
            assertEquals(List.of("Gr\u00fc\u00dfe | K\u00e4se"), host.m_Rows);

            // IE sets the encoding of the statement text, so the non-ASCII literal in the WHERE
            // clause must still match the stored row; the last query shows IE and OE can differ.
            host.Query(Parm("utf8", "PD=Y,RQ=1,IE=1208"), "SELECT C FROM T WHERE NAME = 'Gr\u00fc\u00dfe'");
            assertEquals(List.of("K\u00e4se"), host.m_Rows);

            host.Query(Parm("utf8", "PD=Y,RQ=1,IE=1201,OE=37"), "SELECT C FROM T WHERE NAME = 'Gr\u00fc\u00dfe'");
            assertEquals(List.of("K\u00e4se"), host.m_Rows);
        }
    }

    void AssertError(HostClient host, String szParm, String szSql, String szMessage) throws Exception
    {
        host.Send(HostClient.SERVREQ, HostClient.SRV_SQL, szParm, szSql);
        assertEquals(TCA_JDBC_ERROR, host.m_nRc);
        // Only the start of the reply parameter is compared, because text such as the JDBC
        // exception message may follow it.
        assertTrue(host.m_szParm.startsWith(szMessage), host.m_szParm);
    }

    @Test
    void ErrorReplies() throws Exception
    {
        try (HostClient host = Logon())
        {
            AssertError(host, "TY=XYZ,PD=Y,RQ=1,", "VALUES 1", "Received invalid type 'XYZ'.");
            AssertError(host, "TY=JDB,PD=Y,RQ=1,", "VALUES 1", "Driver has not been specified");
            AssertError(host, "TY=JDB,PD=Y,RQ=1,DRV=org.h2.Driver;", "VALUES 1", "Connecion URL has not been specified");
            AssertError(host, Parm("errors", "RQ=1"), "VALUES 1", "Unable to process request.\nHost did not ask for DSH structure.");
            AssertError(host, Parm("errors", "PD=Y,RQ=1"), "SELEC 1", "Unable to prepare statement.\n[JDBC] SQLException: ");

            // a failure that sets no message of its own keeps its own reply, not the one before
            AssertError(host, Parm("errors", "RQ=1"), "VALUES 1", "Unable to process request.");
            // 2003 is java.sql.Types.ARRAY; the column index in the message counts from 0.
            AssertError(host, Parm("errors", "PD=Y,RQ=1"), "VALUES ARRAY[1]", "Bad column type 2003 in column 0.");

            // with ',' between the parameters the driver name ends at its ',', not at the URL's ';'
            host.Query("TY=JDB,PD=Y,RQ=1,DRV=org.h2.Driver,URL=jdbc:h2:mem:comma;", "VALUES 1");
            assertEquals(List.of("1"), host.m_Rows);
        }
    }

    @Test
    void RequestIdReusedAfterEndOfDataAndTerminate() throws Exception
    {
        // RQ=2 names the request whose result set each Query reads. The id must be able to open a
        // new statement once its rows reached end of data, and again after SRV_TERMINATE_REQUEST.
        String szParm = Parm("reuse", "PD=Y,RQ=2");
        try (HostClient host = Logon())
        {
            Execute(host, szParm, "CREATE TABLE T (ID INTEGER)", "INSERT INTO T VALUES (1), (2)");

            host.Query(szParm, "SELECT ID FROM T ORDER BY ID");
            assertEquals(List.of("1", "2"), host.m_Rows);
            // All rows are already read, so a further SRV_READN on the same request id answers end
            // of data instead of an error.
            host.Send(HostClient.SERVREQ, HostClient.SRV_READN, szParm, null);
            assertEquals(HostClient.TCA_INFO_EOF, host.m_nRc);

            host.Query(szParm, "SELECT ID * 10 FROM T ORDER BY ID");
            assertEquals(List.of("10", "20"), host.m_Rows);
            host.Query(szParm, "SELECT ID * 10 FROM T ORDER BY ID");
            assertEquals(List.of("10", "20"), host.m_Rows);

            host.Send(HostClient.SERVREQ, HostClient.SRV_TERMINATE_REQUEST, szParm, null);
            assertEquals(0, host.m_nRc);
            host.Query(szParm, "SELECT ID + 100 FROM T ORDER BY ID");
            assertEquals(List.of("101", "102"), host.m_Rows);
        }
    }
}
