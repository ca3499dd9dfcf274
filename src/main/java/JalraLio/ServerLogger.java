/*
 * Appends timestamped messages and hex dumps to a log file under a configured directory, and
 * prints timestamped lines to the console. The constructor reads the log level once from
 * IniChecker and calls ChangeLogFile to build the file path, which must happen before any write.
 * Each write then opens the file, appends to its end and closes it again. WriteLog filters by
 * message level, WriteBytes needs level 2 or more, and level 0 silences both; WriteExStack routes
 * stack traces through WriteLog. The file-writing methods are synchronized on the logger, and
 * failure text can also be collected in a separate buffer.
 */
package JalraLio;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ServerLogger 
{
    // log file name
    static final String LOGNAME = "jalralio.log";
    
    // rules for writing messages (client messages have these levels)
    static final int LOGLEVEL_0 = 0;
    static final int LOGLEVEL_1 = 1;
    static final int LOGLEVEL_2 = 2;
    static final int LOGLEVEL_3 = 3;

    // Logfile info
    String m_szGivenLogFile = null;
    String m_szLogFile = "";
    Lng m_Lng = null;
    IniChecker m_IniChecker = null;
    /**
     * Collects text from both AddToCriticalFailure overloads; nothing in this class writes it to
     * the log or empties it.
     */
    StringBuffer m_szCriticalFailure = null;
    /**
     * Read from IniChecker once in the constructor; ChangeLogFile does not refresh it.
     */
    int m_nLogLevel = LOGLEVEL_0;
    
    public ServerLogger(IniChecker Inichecker, Lng lng, String szLogFile)
    {
        m_IniChecker = Inichecker;
        m_Lng = lng;
        m_nLogLevel = m_IniChecker.GetLogLevel();
        m_szGivenLogFile = szLogFile;
        m_szCriticalFailure = new StringBuffer();
        
        // Sets m_szLogFile before any write; until then it is the empty string.
        ChangeLogFile();
    }
    
    
    // Build the log file path from the configured log directory
    public void ChangeLogFile()
    {
        // Once set, the default name sticks, so later calls only re-read the directory. "logs"
        // gives "logs/jalralio.log"; "logs\" gives "logs\jalralio.log".
        if (m_szGivenLogFile == null)
            m_szGivenLogFile = ServerLogger.LOGNAME;  // use the default if nothing passed as an argument
        
        // Directory the log file is written to
        String szLogDir = m_IniChecker.GetLogDir();
        
        // join directory and file name
        if (szLogDir.endsWith("\\") || szLogDir.endsWith("/"))
            m_szLogFile = new StringBuffer(szLogDir).append(m_szGivenLogFile).toString();
        else
            m_szLogFile = szLogDir.concat("/").concat(m_szGivenLogFile);
    }
    

    // Write a log message (ending in \r\n)
    synchronized void WriteLog(int nType, String szMsg)
    {   
        // Level 0 turns file logging off. Otherwise a message passes when its type is at or below
        // the level, so at level 2 types 1 and 2 are written and type 3 is dropped.
        if (m_nLogLevel > LOGLEVEL_0)
        {
            if (nType <= m_nLogLevel)
            {
	            // Mode "rw" creates the file if it is missing; seeking to its length turns
	            // every write into an append. The file is closed also when a write fails.
	            try (RandomAccessFile RAF = new RandomAccessFile(m_szLogFile, "rw"))
	            {
	                RAF.seek(RAF.length());
	                
	                String szTimeStamp = GetTimeStamp();
	                // The timestamp carries its own two trailing spaces, so no separator is added
	                // before the message.
	                RAF.writeBytes(szTimeStamp);
	                
	                // add \r if the message ends in \n
	                if (szMsg.length() > 0 && szMsg.charAt(szMsg.length() - 1) == '\n')
	                {
	                    // Only one final newline is turned into CR LF; a message without one gets
	                    // no line end, so the next entry continues on the same line.
	                    szMsg = szMsg.substring(0, szMsg.length() - 1);
	                    szMsg =  new StringBuffer(szMsg).append("\r\n").toString();
	                }
	                
	                // RandomAccessFile.writeBytes keeps only the low eight bits of each char, so
	                // characters above 255 are written as their low byte only.
	                RAF.writeBytes(szMsg);
	            }
                catch (IOException e)
                {
                    // Write failures are reported on the console and swallowed, so callers never
                    // see an IOException.
                    System.out.println("Error logging to file: '".concat(m_szLogFile).concat("'"));
                    System.out.println(e.toString());
                }
            }
        }
    }

    
    // Write a hex dump of the given byte array
    synchronized void WriteBytes(String szText, byte[] Bytes, int nLength)
    {
        // This log level must be set to 2 to see the normal detail
        if (m_nLogLevel >= LOGLEVEL_2)
        {
	        // The file is opened even when nLength is 0; in that case an empty string is
	        // written. The file is closed also when a write fails.
	        try (RandomAccessFile RAF = new RandomAccessFile(m_szLogFile, "rw"))
	        {
	            RAF.seek(RAF.length());
	            
	            StringBuffer szLogBuffer = new StringBuffer();
		            
	            // Check that we have a data to print out.
	            if (nLength != 0)
	            {
	                // Output is a header line of timestamp, text and length, followed by one row
	                // per 16 bytes: hex pairs with '| ' after every fourth byte except the last,
	                // then ' : ' and the printable characters. nLength must not exceed
	                // Bytes.length; otherwise the array access throws, which the IOException
	                // handler does not catch.
	                int nPtr = 0;
	                
	                String szTimeStamp = GetTimeStamp();
	                szLogBuffer.append(szTimeStamp);
	                szLogBuffer.append(szText);
	                szLogBuffer.append(new StringBuffer(" Length=").append(nLength).toString());

                    do 
                    {
                        // Each pass takes up to 16 bytes, so nLength 20 gives one row of 16 and
                        // one row of 4.
                        int nBytes = Math.min(0x10,nLength);
                        szLogBuffer.append("\r\n      ");

                        // Print out bytes - 2 chars in hex + space
                        for (int i=0; i < nBytes; i++)
                        {
                            // Casting a byte to char sign-extends negative bytes, so -1 gives
                            // 'FFFF' and -128 gives 'FF80'. The length-4 case below keeps the last
                            // two digits, while values under 16 get a leading zero, so 10 becomes
                            // '0A'.
                            String szTemp = Integer.toHexString((char) Bytes[nPtr + i]).toUpperCase();
                            if (szTemp.length() == 1)
                                szTemp = new StringBuffer("0").append(szTemp).toString();
                            
                            if (szTemp.length() == 4)
                                szTemp = szTemp.substring(2);
                            
                            // Write the string
                            szTemp = new StringBuffer(szTemp).append(" ").toString();
                            
                            // Split up 4 bytes 
                            if (((i + 1) % 4) == 0 && i < 15 )
                                szTemp = new StringBuffer(szTemp).append("| ").toString();
                            
                            szLogBuffer.append(szTemp);
                        }
                        
                        // Pad a short last line
                        if (nBytes < 16)
                        {
                            // Each missing byte takes three spaces and each group boundary two
                            // more, matching the 'XX ' and '| ' widths so the ' : ' column lines
                            // up; a 4-byte row gets 12 slots of padding.
                            for (int i = nBytes; i < 16; i++)
                            {
                                String szTemp = "   ";
                                // Split up 4 bytes
                                if (((i+1) % 4 == 0) && i < 15 )
                                    szTemp = new StringBuffer(szTemp).append("  ").toString();
                                
                                szLogBuffer.append(szTemp);
                            }
                        }
                        szLogBuffer.append(" : ");
                            
                        for (int i = 0; i < nBytes; i++)
                        {
                            // Negative bytes become chars of 0xFF80 and above, so only bytes 32 to
                            // 127 print as themselves and everything else shows as a dot.
                            char cData = (char)Bytes[nPtr + i];
                            // Don't print anything out of range
                            if (cData < 32 || cData > 128)
                                cData = '.';
                            
                            szLogBuffer.append(cData);
                        }
                            
                        nLength -= nBytes;
                        nPtr += nBytes;
                    } while (nLength > 0);
                        
                    szLogBuffer.append("\r\n");
                }
	                
	            // With nLength 0 the buffer is empty, so the file is opened and created if absent,
	            // but nothing is written to it.
	            RAF.writeBytes(szLogBuffer.toString());
	        }
            catch (IOException e)
            {
                System.out.println("Error logging to file: '".concat(m_szLogFile).concat("'"));
                System.out.println(e.toString());
            }
        }
    }
    
    
    // Write exception stack information to file
    synchronized void WriteExStack(String szText, Exception ex)
    {
        PrintWriter PW = null;
        StringWriter Sout = new StringWriter();

        PW = new PrintWriter(Sout);
        // The trace is captured in memory and passed to WriteLog at level 1, so it appears
        // whenever logging is enabled; a null szText shows as 'null' through String.valueOf.
        ex.printStackTrace(PW);
        PW.flush();
        
        PW.close();
        
        StringBuffer Buffer = Sout.getBuffer();
        
        String szMsg = new StringBuffer(String.valueOf(szText)).append("\r\n  Stack:\r\n").toString();
        szMsg = new StringBuffer(szMsg).append(Buffer.toString()).toString();

        // WriteLog is also synchronized, and Java monitors are reentrant, so calling it while this
        // lock is held does not block.
        WriteLog(LOGLEVEL_1, szMsg);
    }
    
    
    // Write error stack information to file
    synchronized void WriteExStack(String szText, Error err)
    {
        PrintWriter PW = null;
        StringWriter Sout = new StringWriter();

        PW = new PrintWriter(Sout);
        // Same steps as the Exception overload, applied to an Error.
        err.printStackTrace(PW);
        PW.flush();
        
        PW.close();
        
        StringBuffer Buffer = Sout.getBuffer();
        
        String szMsg = new StringBuffer(String.valueOf(szText)).append("\r\n  Stack:\r\n").toString();
        szMsg = new StringBuffer(szMsg).append(Buffer.toString()).toString();

        WriteLog(LOGLEVEL_1, szMsg);
    }
    
    
    // Write a message that always goes to the console terminal
    synchronized void WriteConsoleLog(String szMsg)
    {
        // Ignores both the log level and the log file; output goes to standard output only.
        String szTimeStamp = GetTimeStamp();
        System.out.print(szTimeStamp);
        System.out.print(": ");
        System.out.println(szMsg);
    }
    
    
    // Get a formatted timestamp
    String GetTimeStamp()
    {
        String szTimeStamp = "";
        Calendar calendar = new GregorianCalendar();
        // 'E' gives month-day-year with a 12-hour clock and am/pm, 'F' gives day-month-year with a
        // 24-hour clock, and any other value uses day-month-year separated by dots. At 14:05:09
        // the time reads '02:05:09 pm' for 'E' and '14:05:09' otherwise, and every format ends in
        // two spaces.
        String szLanguage = m_IniChecker.GetLanguage();
        if (szLanguage.equals("E"))
        {
            szTimeStamp = new StringBuffer(GetMonth(calendar)).append("-").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetDay(calendar)).append("-").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetYear(calendar)).append(" ").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetHour(calendar, false)).append(":").toString();           
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetMinute(calendar)).append(":").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetSecond(calendar)).append(" ").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetAmPm(calendar)).append("  ").toString();
        }
        else if (szLanguage.equals("F"))
        {
            szTimeStamp = new StringBuffer(GetDay(calendar)).append("-").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetMonth(calendar)).append("-").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetYear(calendar)).append(" ").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetHour(calendar, true)).append(":").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetMinute(calendar)).append(":").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetSecond(calendar)).append("  ").toString();
        }
        // Default format
        else 
        {
            szTimeStamp = new StringBuffer(GetDay(calendar)).append(".").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetMonth(calendar)).append(".").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetYear(calendar)).append(" ").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetHour(calendar, true)).append(":").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetMinute(calendar)).append(":").toString();
            szTimeStamp = new StringBuffer(szTimeStamp).append(GetSecond(calendar)).append("  ").toString();
        }
            
        return szTimeStamp;
    }
    
    // Get year info
    String GetYear(Calendar calendar)
    {
        // Four-digit years pass through unchanged; the padding only affects single-digit values.
        String szYear = new StringBuffer().append(calendar.get(Calendar.YEAR)).toString();
        if (szYear.length() == 1)
            szYear = new StringBuffer("0").append(szYear).toString();
        
        return szYear;
    }
    
    // Get month info
    String GetMonth(Calendar calendar)
    {
        // Calendar.MONTH counts from 0, so the first month gives 0 + 1 = 1, padded to '01'.
        String szMonth = new StringBuffer().append((calendar.get(Calendar.MONTH)) + 1).toString();
        if (szMonth.length() == 1)
            szMonth = new StringBuffer("0").append(szMonth).toString();
        
        return szMonth;
    }
    
    // Get day info
    String GetDay(Calendar calendar)
    {
        String szDay = new StringBuffer().append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
        if (szDay.length() == 1)
            szDay = new StringBuffer("0").append(szDay).toString();
        
        return szDay;
    }
    
    // Get hour info
    String GetHour(Calendar calendar, boolean b24Hour)
    {
        String szHour = "";
        if (b24Hour)
            szHour = new StringBuffer().append(calendar.get(Calendar.HOUR_OF_DAY)).toString();
        else
        {
            // Calendar.HOUR runs 0 to 11, so noon reads 0 with PM and is shown as 12, while
            // midnight stays 0 and is padded to '00'.
            szHour = new StringBuffer().append(calendar.get(Calendar.HOUR)).toString();
            if (szHour.equals("0"))
            {
                if (calendar.get(Calendar.AM_PM) == Calendar.PM)
                    szHour = "12";
            }
        }
        if (szHour.length() == 1)
            szHour = new StringBuffer("0").append(szHour).toString();
        
        return szHour;
    }
    
    // Get minute info
    String GetMinute(Calendar calendar)
    {
        String szMinute = new StringBuffer().append(calendar.get(Calendar.MINUTE)).toString();
        if (szMinute.length() == 1)
            szMinute = new StringBuffer("0").append(szMinute).toString();
        
        return szMinute;
    }

    // Get Second info
    String GetSecond(Calendar calendar)
    {
        String szSecond = new StringBuffer().append(calendar.get(Calendar.SECOND)).toString();
        if (szSecond.length() == 1)
            szSecond = new StringBuffer("0").append(szSecond).toString();
        
        return szSecond;
    }
    
    // Get AM/PM info
    String GetAmPm(Calendar calendar)
    {
        String szAmPm = "pm";
        if (calendar.get(Calendar.AM_PM) == Calendar.AM)
            szAmPm = "am";
        
        return szAmPm;
    }
    
    /**
     * Appends with no separator or line end, so callers supply any formatting. The method is not
     * synchronized on the logger, but each StringBuffer append is synchronized on the buffer
     * itself.
     */
    void AddToCriticalFailure(String szMsg )
    {
        m_szCriticalFailure.append(szMsg);
    }

    
    
    // Save the given exception string to the critical failure string
    void AddToCriticalFailure(Exception ex)
    {
        // Adds 'Stack:', CR LF, the full trace and another CR LF to the buffer; unlike
        // WriteExStack, it writes nothing to the log file.
        PrintWriter PW = null;
        StringWriter Sout = new StringWriter();

        PW = new PrintWriter(Sout);
        ex.printStackTrace(PW);
        PW.flush();
        
        PW.close();
        
        StringBuffer Buffer = Sout.getBuffer();
        
        String szMsg = "Stack:\r\n";
        szMsg = new StringBuffer(szMsg).append(Buffer.toString()).toString();
        szMsg = new StringBuffer(szMsg).append("\r\n").toString();
        m_szCriticalFailure.append(szMsg);
    }
    

}
