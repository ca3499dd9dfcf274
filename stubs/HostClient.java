/*
 * HostClient: a plain stand-in for the host program (a mainframe program, which cannot be had
 * here). It opens one session with the server on this machine, sends LOGON, then for each SQL an
 * SRV_SQL request and SRV_READN requests until end of data, then CLOSE, and prints each reply
 * decoded as a host would. JDK classes only, so the one file runs as it is:
 *
 *   java stubs/HostClient.java PORT "PARAMETERS" "SQL" ["SQL" ...]
 *
 * With the javax.net.ssl.trustStore property set it talks SSL.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class HostClient implements AutoCloseable
{
    public static final int SYSTEM = 1, SERVREQ = 2, LOGON = 3, CLOSE = 4;
    public static final int SRV_READN = 0x00A0, SRV_ENDBR = 0x00B0, SRV_TERMINATE_REQUEST = 0x00B1;
    public static final int SRV_SQL = 0x0110, SRV_SQLDESC = 0x0112;
    public static final int TCA_INFO_EOF = 0x20190000;
    static final Charset EBCDIC = Charset.forName("IBM037");

    Socket m_Socket;
    DataInputStream m_In;
    public byte[] m_bPrefix = new byte[0];          // sent in front of every request header
    public int m_nMaxData = 62000;                   // most reply data the host takes

    // the last reply
    public int m_nRc;
    public String m_szParm;
    public byte[] m_bData;
    public List<String> m_Rows = new ArrayList<>();

    // the columns of the query, from its FDHs
    public List<String> m_Names = new ArrayList<>();
    List<int[]> m_Columns = new ArrayList<>();      // type, length, CCSID

    public HostClient(Socket socket) throws IOException
    {
        m_Socket = socket;
        m_In = new DataInputStream(socket.getInputStream());
    }

    public HostClient(int nPort) throws IOException
    {
        this(System.getProperty("javax.net.ssl.trustStore") == null ? new Socket("localhost", nPort)
            : SSLSocketFactory.getDefault().createSocket("localhost", nPort));
    }

    /**
     * Sends one request and reads its reply; CLOSE has none.
     */
    public void Send(int nCommand, int nFunction, String szParm, String szSql) throws IOException
    {
        byte[] bParm = szParm.getBytes(EBCDIC);
        byte[] bData = szSql == null ? new byte[0] : szSql.getBytes(szParm.contains("IE=1208") ? StandardCharsets.UTF_8
            : szParm.contains("IE=1201") ? StandardCharsets.UTF_16BE : EBCDIC);
        ByteBuffer request = ByteBuffer.allocate(m_bPrefix.length + 64 + bParm.length + bData.length);
        request.put(m_bPrefix).putInt(64).put(new byte[15]).put((byte) nCommand).put(new byte[32]);
        request.putShort((short) nFunction).putShort((short) bData.length).putShort((short) m_nMaxData);
        request.putShort((short) bParm.length).putShort((short) 4096).putShort((short) 0).put(bParm).put(bData);
        m_Socket.getOutputStream().write(request.array());
        if (nCommand == CLOSE)
            return;

        byte[] bHeader = new byte[64];
        m_In.readFully(bHeader);
        ByteBuffer header = ByteBuffer.wrap(bHeader);
        m_nRc = header.getInt(48);
        byte[] bReplyParm = new byte[header.getShort(60) & 0xFFFF];
        m_bData = new byte[nCommand == SYSTEM ? 14 : header.getShort(56) & 0xFFFF];
        m_In.readFully(bReplyParm);
        m_In.readFully(m_bData);
        m_szParm = new String(bReplyParm, EBCDIC);
        m_Rows.clear();
        if (nCommand == SERVREQ && m_bData.length > 0)
            Decode(ByteBuffer.wrap(m_bData));
    }

    /**
     * The reply as text: return code, reply parameter, then the columns and the rows it carries.
     */
    public String Reply()
    {
        StringBuilder szText = new StringBuilder("rc=" + m_nRc + " parm='" + m_szParm + "'\n");
        if (m_bData.length > 0 && !m_Names.isEmpty())
            szText.append("  ").append(String.join(" | ", m_Names)).append('\n');
        for (String szRow : m_Rows)
            szText.append("  ").append(szRow).append('\n');
        return szText.toString();
    }

    /**
     * SRV_SQL, then SRV_READN while the reply is rows and not at end of data. Returns the replies.
     */
    public String Query(String szParm, String szSql) throws IOException
    {
        Send(SERVREQ, SRV_SQL, szParm, szSql);
        String szText = Reply();
        while (m_nRc == 0 && m_szParm.length() == 14 && m_szParm.substring(11).equals("000"))
        {
            Send(SERVREQ, SRV_READN, szParm, null);
            szText += Reply();
        }
        return szText;
    }

    /**
     * DSH, RSH, FDHs (a new column list where present), then one VRH per row of VFHs and values.
     */
    void Decode(ByteBuffer data)
    {
        int nRsh = data.getShort(6);
        int nFdh = nRsh + data.getShort(nRsh + 6);
        if (data.getShort(nRsh + 4) > 0)
        {
            m_Names.clear();
            m_Columns.clear();
        }
        for (int i = 0; i < data.getShort(nRsh + 4); i++)
        {
            int nSize = data.getShort(nFdh), nNameLength = data.get(nFdh + 8);
            m_Names.add(new String(m_bData, nFdh + 9, nNameLength, EBCDIC));
            int nCcsId = nSize == 9 + nNameLength + 2 ? data.getShort(nFdh + 9 + nNameLength) : 0;
            m_Columns.add(new int[] { data.getShort(nFdh + 4) & 0xFFFE, data.getShort(nFdh + 6) & 0xFFFF, nCcsId });
            nFdh += data.getShort(nFdh + 2);
        }

        data.position(nRsh + data.getShort(nRsh + 8));
        for (int nRow = 0; nRow < data.getShort(nRsh + 10); nRow++)
        {
            int nEnd = ReadLength(data, data.get());
            nEnd += data.position();
            List<String> values = new ArrayList<>();
            for (int[] nColumn : m_Columns)
                values.add(Value(data, nColumn[0], nColumn[1], nColumn[2]));
            if (data.position() != nEnd)
                throw new IllegalStateException("row length " + (nEnd - data.position()) + " off");
            m_Rows.add(String.join(" | ", values));
        }
    }

    static int ReadLength(ByteBuffer data, int nFlags)
    {
        switch (nFlags & 3)
        {
            case 0: return data.get() & 0xFF;
            case 1: return data.getShort() & 0xFFFF;
            default: return data.getInt();
        }
    }

    static String Value(ByteBuffer data, int nType, int nLength, int nCcsId)
    {
        int nFlags = data.get();
        if ((nFlags & 0x80) != 0)
            return "NULL";

        boolean bText = nType == 452 || nType == 448 || nType == 456;
        boolean bPrefix = nType == 464 || (bText && nType != 452 && nCcsId != 1208);
        int nFull;
        switch (nType)
        {
            case 384: nFull = 10; break;                        // DATE
            case 388: nFull = 8; break;                         // TIME
            case 392: nFull = 26; break;                        // TIMESTAMP
            case 480: nFull = 8; break;                         // FLOAT
            case 484: nFull = (nLength >> 8) / 2 + 1; break;    // DECIMAL
            case 496: nFull = 4; break;                         // INTEGER
            case 500: nFull = 2; break;                         // SMALLINT
            case 464: nFull = 2 + data.getShort(data.position()); break;    // VARBINARY
            default: nFull = bPrefix ? nLength + 2 : nLength;   // CHAR, VARCHAR
        }

        byte[] bValue = new byte[nFull];
        if ((nFlags & 0x40) != 0)
        {
            // suppressed trailing characters: put them back up to the field's length
            int nKept = ReadLength(data, nFlags);
            Arrays.fill(bValue, data.get());
            data.get(bValue, 0, nKept);
        }
        else
            data.get(bValue);

        ByteBuffer value = ByteBuffer.wrap(bValue);
        Charset charset = nCcsId == 1208 ? StandardCharsets.UTF_8 : EBCDIC;
        switch (nType)
        {
            case 496: return Integer.toString(value.getInt());
            case 500: return Short.toString(value.getShort());
            case 480:
            {
                double dFraction = new BigInteger(1, Arrays.copyOfRange(bValue, 1, 8)).doubleValue() / Math.pow(2, 56);
                double dValue = dFraction * Math.pow(16, (bValue[0] & 0x7F) - 64);
                return Double.toString(bValue[0] < 0 ? -dValue : dValue);
            }
            case 484:
            {
                StringBuilder szDigits = new StringBuilder();
                for (byte b : bValue)
                    szDigits.append(String.format("%02X", b));
                boolean bMinus = szDigits.charAt(szDigits.length() - 1) == 'D';
                BigInteger unscaled = new BigInteger(szDigits.substring(0, szDigits.length() - 1));
                return new BigDecimal(bMinus ? unscaled.negate() : unscaled, nLength & 0xFF).toString();
            }
            case 464:
            {
                StringBuilder szHex = new StringBuilder();
                for (int i = 2; i < bValue.length; i++)
                    szHex.append(String.format("%02X", bValue[i]));
                return szHex.toString();
            }
            default:
                if (bPrefix)
                    return new String(bValue, 2, value.getShort(), charset).stripTrailing();
                return new String(bValue, charset).stripTrailing();
        }
    }

    public void close() throws IOException
    {
        Send(CLOSE, 0, "", null);
        m_Socket.close();
    }

    public static void main(String[] args) throws IOException
    {
        try (HostClient host = new HostClient(Integer.parseInt(args[0])))
        {
            host.Send(LOGON, 0, "", null);
            System.out.print("LOGON " + host.Reply());
            for (int i = 2; i < args.length; i++)
                System.out.print(args[i] + "\n" + host.Query(args[1], args[i]));
        }
    }
}
