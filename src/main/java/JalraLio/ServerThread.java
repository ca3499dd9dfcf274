package JalraLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.net.Socket;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class ServerThread extends Thread	// ServerThread (create one thread per client request)
{
   static final int TCA_JDBC_ERROR             = 546987778;		// TCA Jdbc error
   static final int TCA_CHCMD_SYSTEM           = 1;				// TCA System command
   static final int TCA_CHCMD_SERVREQ          = 2;				// TCA Service routine request
   static final int TCA_CHCMD_LOGON            = 3;				// TCA Logon command
   static final int TCA_CHCMD_CLOSE            = 4;				// TCA Close connection command
   static final int TCA_SQL_COMMIT             = 13;				// TCA SQL Commit
   static final int TCA_SQL_ROLLBACK           = 14;				// TCA SQL Rollback
   static final int TCA_FUNC_SYNCPOINT         = 13;				// TCA Function Commit
   static final int SRV_READN                  = 0x00A0;			// SRV Read n records
   static final int SRV_ENDBR                  = 0x00B0;			// SRV Close BDL READN
   static final int SRV_TERMINATE_REQUEST      = 0x00B1;			// SRV internal terminate request
   static final int SRV_SQL                    = 0x0110;			// SRV Issue SQL statement
   static final int SRV_SQLDESC                = 0x0112;			// SRV Retrieve descriptions of SQL statement
   static final int DB2_DATE                   = 384;				// DATE (yyyy-mm-dd)
   static final int DB2_TIME                   = 388;				// TIME (hh.mm.ss)
   static final int DB2_TIMESTP                = 392;				// TIMESTAMP (yyyy-mm-dd-hh.mm.ss.nnnnnn)
   static final int DB2_VCHAR                  = 448;				// VARCHAR, variable length character string
   static final int DB2_CHAR                   = 452;				// CHAR, fixed length character string
   static final int DB2_LVCHAR                 = 456;				// LONGVARCHAR, character for data descriptions
   static final int DB2_VGRAPH                 = 464;				// VARGRAPHIC, variable length double byte character string
   static final int DB2_GRAPH                  = 468;				// GRAPHIC, fixed length double byte character string
   static final int DB2_LVGRAPH                = 472;				// LONGVARGRAPHIC, character for data descriptions
   static final int DB2_FLOAT                  = 480;				// FLOAT
   static final int DB2_PACK                   = 484;				// PACKED DECIMAL
   static final int DB2_INTEGER                = 496;				// INTEGER
   static final int DB2_SMALL                  = 500;				// SMALLINT
   static final int TCA_INFO_EOF               = 0x20190000;		// TCA Transaction positioned to end of file
   static final int BUFFER_SIZE                = 62000;			// Receive/Send buffer size

   private Server m_Server = null;									// Server object
   private Socket m_SocketToClient = null;							// Socket to client
   private String m_szClientAddress = null;							// Client host address
   private String m_szClientName = null;							// Client host name
   private String m_szClientPort = null;							// Client host port
   private String m_szClient = null;								// Combined host address/port string
   private static Utils m_Utils = null;								// Utils object
   ServerLogger m_Logger = null;									// Logger object
   JdbcInfo m_JdbcInfo = null;										// JdbcInfo object
   long m_lRequestParameterLength;									// Current request parameter length
   long m_lRequestDataLength;										// Current request data length
   long m_lMaxRepliedParmLength;									// Maximum replied parameter length for current request
   long m_lMaxRepliedDataLength;									// Maximum replied data length for current request
   long m_lRepliedParmLength;										// Replied parameter length for current request
   long m_lRepliedDataLength;										// Replied data length for current request
   char m_szRequestParameter[];										// Current request parameter (as char)
   char m_szRequestData[];											// Current request request data (as char)
   byte m_bRequestData[];											// Current request request data (as byte)
   char m_szReplyParameter[];										// Current replied parameter (as char)
   char m_szReplyData[];											// Current replied data (as char)
   String m_szType;													// Current request type
   long m_lBytesSent;												// Output bytes sent for current request
   boolean m_bStatusRequest = false;								// Identifies internal status request
   boolean m_bIncreaseRequestCounter = true;						// Identifies that the request counter is to be increased

   public ServerThread(Socket socket, Server server)				// ServerThread
   {
      m_SocketToClient = socket;									// Copy Socket to client
      m_Server = server;										// Copy Server object
      m_Logger = m_Server.m_Logger;								// Copy Logger object
      m_szClientAddress = m_SocketToClient.getInetAddress().getHostAddress();	// Get client host address
      m_szClientName = m_SocketToClient.getInetAddress().getHostName();			// Get client host name
      m_szClientPort = Integer.toString(m_SocketToClient.getPort());			// Get client host port
      m_szClient = "[" + m_szClientAddress + ":" + m_szClientPort + "]";		// Combine host address/port string
      m_lBytesSent = 0;											// Initialize output bytes sent counter
      if (m_Utils == null) m_Utils = new Utils();				// Create Utils object
   }
   
   public synchronized void run()									// run
   {
      m_Server.m_ThreadList.AddNewEntry(this, m_szClientAddress, m_szClientName);	// Add this thread into thread list
      if (m_Server.m_bConsoleLog)									// If the server is running in console log display activated mode,
        m_Logger.WriteConsoleLog("Received request from " + m_szClient);	// write message

      try															// try
      {
         LogPrintln(1, "ServerThread started" + " (" + m_szClientName + ")");		// Log starting thread

         m_SocketToClient.setSoTimeout(50);								// Set Socket read timeout after 50 milliseconds
         OutputStream ToClient = m_SocketToClient.getOutputStream();	// Get output stream ToClient
         InputStream FromClient = m_SocketToClient.getInputStream();	// Get input stream FromClient

         byte[] ptr = new byte[SRVPRB.SIZEOF];									// Receive buffer for Send/Receive loop
         int rc = 0;												// Return code from Receive or Send

         while(true)	// Wait for and handle request until error occurs
         {
            try					// try
            {
               rc = ReceiveData(FromClient, ptr, SRVPRB.SIZEOF);				// Receive first 64 bytes of client request
               if (rc == -1) break;									// If error on receive

               String szInternal = new String(ptr, 0, 32);			// Compare with internal requests
               if ((szInternal.startsWith("$$$INTERNAL_STOP") || szInternal.startsWith("$$$INTERNAL_TERM") || szInternal.startsWith("$$$INTERNAL_SETOPTION"))
                  && !m_SocketToClient.getInetAddress().isLoopbackAddress()
                  && NetworkInterface.getByInetAddress(m_SocketToClient.getInetAddress()) == null) break;	// Stop, terminate and set option only from this machine
               if (szInternal.equals("$$$INTERNAL_STATUS_REQUEST$$$   "))	// If internal status request received
               {
                  m_Server.LogPrintln(1,"ServerThread : Received internal status request.");
                  m_bStatusRequest = true;							// Enable status request
                  String szStatus = RequestStatus();				// Get status for all threads

                  int nLength = szStatus.length();					// Set return string to correct length
                  String szLength = Integer.toString(nLength);
                  while (szLength.length() != 8) szLength = "0" + szLength;		// Normalize length to 8 characters
                  szStatus = szLength + szStatus;					// And add length as first 8 characters

                  byte bSend[] = szStatus.getBytes();				// Send that status to the client
                  SendData(ToClient, bSend, bSend.length);
                  Free();											// Free resources for this thread
                  m_bIncreaseRequestCounter = false;				// Need to reset request in progress flag
                  continue;											// Return
               }
               else if (szInternal.equals("$$$INTERNAL_COUNT_REQUEST$$$    "))	// If internal count request received
               {
                  m_Server.LogPrintln(1,"ServerThread : Received internal count request.");
                  int nCount = m_Server.m_ThreadList.m_nThreads - 1;// Get number of internal threads

                  String szCount = Integer.toString(nCount);		// Set return string to correct length
                  while (szCount.length() != 8) szCount = "0" + szCount;		// Normalize length to 8 characters

                  byte bSend[] = szCount.getBytes();				// Send count
                  SendData(ToClient, bSend, bSend.length);			// to the client
                  Free();											// Free resources for this thread
                  m_bIncreaseRequestCounter = false;				// Need to reset request in progress flag
                  continue;											// Return
               }
               else if (szInternal.equals("$$$INTERNAL_STOP_REQUEST$$$     "))		// If internal stop request received
               {
                  m_Server.LogPrintln(1,"ServerThread : Received internal stop request.");
                  RequestStop();									// Make request
                  byte bSend[] = "OK".getBytes();					// Send reply to the client
                  SendData(ToClient, bSend, bSend.length);
                  Free();											// Free resources for this thread
                  m_bIncreaseRequestCounter = false;				// Need to reset request in progress flag
                  continue;											// Return
               }
               else if (szInternal.equals("$$$INTERNAL_ISSTARTED_REQUEST$$$"))	// If internal is started request received
               {
                  m_Server.LogPrintln(1,"ServerThread : Received internal is started request.");
                  byte bSend[] = "YES".getBytes();					// Send reply to the client
                  SendData(ToClient, bSend, bSend.length);
                  Free();											// Free resources for this thread
                  m_bIncreaseRequestCounter = false;				// Need to reset request in progress flag
                  continue;											// Return
               }
               else if (szInternal.equals("$$$INTERNAL_TERM_REQUEST$$$     "))		// If internal terminate request received
               {
                  m_Server.LogPrintln(1, "ServerThread : Received internal terminate request.");
                  RequestTerminate();								// Make request
                  m_bIncreaseRequestCounter = false;				// Need to reset request in progress flag
                  return;											// Return
               }
               else if (szInternal.equals("$$$INTERNAL_SETOPTION_REQUEST$$$"))	// If internal set option request received
               {
                  m_Server.LogPrintln(1, "ServerThread : Received internal set option request.");
                  String szData = new String(ptr, 32, 32);			// Get option data
                  RequestSetOption(szData);							// Make request
                  byte bSend[] = "OK".getBytes();					// Send reply to the client
                  SendData(ToClient, bSend, bSend.length);
                  Free();											// Free resources for this thread
                  m_bIncreaseRequestCounter = false;				// Need to reset request in progress flag
                  continue;											// Return
               }

               String szTCAS = new String(ptr, 0, 4);				// Check for new TC/Adapter requests
               if (szTCAS.equals("TCAS"))	// If yes
               {
                  System.arraycopy(ptr, 50, ptr, 0, 14);			// Copy received bytes to match new offsets
                  byte ptr2[] = new byte[50];
                  rc = ReceiveData(FromClient, ptr2, 50);			// Receive additional 50 bytes
                  if (rc == -1) break;								// If error on receive
                  System.arraycopy(ptr2, 0, ptr, 14, 50);			// Copy received bytes to match new offsets
               }
            }
            catch (Exception e)										// If exception error
            {
               LogStackPrintln("ServerThread : Caught exception: " + e.toString(), e);			// Log exception
              break;
            }

            SRVPRB SrvPrb = SRVPRB.PrbFromBuffer(ptr, SRVPRB.HOST_2_PC);			// Create SRVPRB from buffer data
            if (SrvPrb.RqstPrmLen != 0)										// If any request parameter received
            {                                                              
               LogPrintln(1, "Receiving request parameter ...");			// Log receiving parameter
               byte bRequestParameter[] = new byte[SrvPrb.RqstPrmLen + 1];	// Receive parameter
               if (bRequestParameter != null)
               {
                  rc = ReceiveData(FromClient, bRequestParameter, SrvPrb.RqstPrmLen);	// Receive request parameter
                  bRequestParameter[SrvPrb.RqstPrmLen] = 0;									// Null terminator
                  char cTmp[] = new char[SrvPrb.RqstPrmLen + 1];								// Copy to character buffer
                  m_szRequestParameter = new char[SrvPrb.RqstPrmLen + 1];						// for EBCDIC conversion
                  if (cTmp != null && m_szRequestParameter != null)
                  {
                     for (int i = 0; i < SrvPrb.RqstPrmLen; i++) 	// Copy byte buffer to two character buffers
                     {
                        cTmp[i] = (char)(bRequestParameter[i] & 0xff);						// The first buffer is used to leave
                        m_szRequestParameter[i] = cTmp[i];	// the original buffer unchanged
                     }
                     Utils.ebcdic2ascii(cTmp, SrvPrb.RqstPrmLen, 0);	// Convert first buffer to ASCII
                     int nIE = 0;										// First assume input coded character set id is 0
                     String szTemp = new String(cTmp);					// (only EBCDIC translation occurs)
                     int nIndex = szTemp.indexOf("IE=");
                     if (nIndex != -1) 									// If a different input coded character set id is supplied
                     {
                        String szIE = szTemp.substring(nIndex + 3);
                        nIndex = szIE.indexOf(",");
                        if (nIndex != -1) szIE = szIE.substring(0, nIndex);
                        try { nIE = Integer.parseInt(szIE); }			// Get input coded character set id
                        catch(NumberFormatException e) {}
                     }
                     Utils.ebcdic2ascii(m_szRequestParameter, SrvPrb.RqstPrmLen, nIE);	// Convert original buffer to ASCII
                     cTmp = null;										// Free memory
                  }
                  m_lRequestParameterLength = SrvPrb.RqstPrmLen;
                  LogPrintln(1, "Request parameter: " + new String(m_szRequestParameter));	// Log received request parameter
               }
            }
            if (SrvPrb.RqstDataLen != 0)									// If any request data received
            {
               LogPrintln(1, "Receiving request data ...");					// Log receiving data
               m_bRequestData = new byte[SrvPrb.RqstDataLen + 1];			// Receive data
               if (m_bRequestData != null) 
               {
                  rc = ReceiveData(FromClient, m_bRequestData, SrvPrb.RqstDataLen);	// Receive request data
                  m_bRequestData[SrvPrb.RqstDataLen] = 0;						// Null terminator
                  m_szRequestData = new char[SrvPrb.RqstDataLen + 1];	// Copy to char array
                  for (int i = 0; i < SrvPrb.RqstDataLen; i++)
                  {
                     m_szRequestData[i] = (char)(m_bRequestData[i] & 0xff); // No conversion done
                  }
                  m_lRequestDataLength = SrvPrb.RqstDataLen;
               }
            }
            m_lMaxRepliedParmLength = SrvPrb.RplyPrmLen;
            m_lMaxRepliedDataLength = SrvPrb.RplyDataLen;

            if (SrvPrb.CHCommand == TCA_CHCMD_LOGON)					// If TCA_CHCMD_LOGON
            {
               LogPrintln(1, "TCA_CHCMD_LOGON request.");				// Log logon request
               SrvPrb.InitPrb(0, (short)0 , (short)0);					// Fill SRVPRB structure
               byte bSend[] = SrvPrb.PrbToBuffer(SRVPRB.PC_2_HOST);					// Convert reply SRVPRB to byte array
               LogPrintln(1, "TCA_CHCMD_LOGON server reply.");			// Log logon reply
               SendData(ToClient, bSend, bSend.length);					// Reply with byte array
            }
            else if (SrvPrb.CHCommand == TCA_CHCMD_SERVREQ &&			// If TCA_CHCMD_SERVREQ and SRV_TERMINATE_REQUEST
                     SrvPrb.SrvFunction == SRV_TERMINATE_REQUEST)
            {
               LogPrintln(1, "SRV_TERMINATE_REQUEST cleaning up.");
               if (m_JdbcInfo != null) Cleanup(true);					// Cleanup requested ids
               SrvPrb.InitPrb(0, (short)0, (short)0);					// Fill SRVPRB structure
               byte bSend[] = SrvPrb.PrbToBuffer(SRVPRB.PC_2_HOST);					// Convert reply SRVPRB to byte array
               LogPrintln(1, "SRV_TERMINATE_REQUEST server reply.");
               SendData(ToClient, bSend, bSend.length);					// Reply with byte array
            }
            else if (SrvPrb.CHCommand == TCA_CHCMD_SERVREQ)				// Else if TCA_CHCMD_SERVREQ server request
            {
               LogPrintln(1, "TCA_CHCMD_SERVREQ server request.");		// Log server request

               String szRequestParameter = "";
               if (m_szRequestParameter != null) szRequestParameter = new String(m_szRequestParameter);
               String szType = "";				// Get optional 'TY=' type string
               int nIndex = szRequestParameter.indexOf("TY=");
               if (nIndex != -1) szType = szRequestParameter.substring(nIndex + 3, nIndex + 6);
               if (szType.length() == 0)
                  szType = m_szType != null ? m_szType : "";	// If not received use old type
               else m_szType = szType;				// Assign new type
               if (szType.length() != 0)
               {
                  int nDoJdbcRc = 0;				// Check for JDBC type
                  if (szType.equals("JDB"))
                  {
                     if (m_JdbcInfo == null) m_JdbcInfo = new JdbcInfo(this);	// Create JdbcInfo object
                     if (m_JdbcInfo != null) nDoJdbcRc = DoJdbc(SrvPrb);				// If created process JDBC request
                     else LogPrintln(1, "Error creating object 'JdbcInfo'.");			// Else log error
                  }
                  else												// Else unknown type
                  {
                     LogPrintln(1, "Invalid type '" + szType + "' received.");			// Log unknown type
                     String szReplyParameter = "Received invalid type '" + szType + "'.";// Build error parameter
                     m_szReplyParameter = szReplyParameter.toCharArray();
                     m_lRepliedParmLength = szReplyParameter.length();
                     SrvPrb.InitPrb(TCA_JDBC_ERROR, (short)m_lRepliedParmLength , (short)0);
                  }

                  if (nDoJdbcRc != 0 && m_JdbcInfo.szDriverMessage.length() != 0) // If an error occurred send corresponding error message
                  {
                     m_szReplyParameter = m_JdbcInfo.szDriverMessage.toCharArray();
                     m_lRepliedParmLength = m_JdbcInfo.szDriverMessage.length();
                     SrvPrb.InitPrb(TCA_JDBC_ERROR, (short)m_lRepliedParmLength , (short)0);
                     if (m_Server.m_bConsoleLog)										// If the server is running in console log display activated mode,
                     {
                        m_Logger.WriteConsoleLog("Request from " + m_szClient + " failed!");	// write message
                        m_Logger.WriteConsoleLog(m_JdbcInfo.szDriverMessage);
                     }
                  }	
               }
               else if (SrvPrb.SrvFunction == TCA_FUNC_SYNCPOINT)		// Else check for TCA_FUNC_SYNCPOINT
                  SrvPrb.InitPrb(0, (short)0 , (short)0);				// which does not require a type string

               byte bSend[] = SrvPrb.PrbToBuffer(SRVPRB.PC_2_HOST);						// Convert reply SRVPRB to byte array
               LogPrintln(1, "TCA_CHCMD_SERVREQ server reply.");			// Log server reply
               SendData(ToClient, bSend, bSend.length);						// Reply with byte array

               if (m_lRepliedParmLength != 0 && m_szReplyParameter != null)	// If any reply parameter specified
               {
                  Utils.ascii2ebcdic(m_szReplyParameter, (int)m_lRepliedParmLength, 0);	// Convert reply parameter to EBCDIC
                  bSend = new byte[(int)m_lRepliedParmLength];
                  for (int i = 0; i < m_lRepliedParmLength; i++) 			// Copy character buffer to byte buffer
                  {
                     bSend[i] = (byte)(m_szReplyParameter[i] & 0xff);
                  }
                  SendData(ToClient, bSend, bSend.length);					// Reply with byte array
               }

               if (m_lRepliedDataLength != 0 && m_szReplyData != null)		// If any reply data specified
               {                                                            // No conversion needed
                  bSend = new byte[(int)m_lRepliedDataLength];
                  for (int i = 0; i < m_lRepliedDataLength; i++) 			// Copy one character buffer to one byte buffer
                  {                                                         
                     bSend[i] = (byte)(m_szReplyData[i] & 0xff);
                  }
                  SendData(ToClient, bSend, bSend.length);					// Reply with byte array
               }
               m_lRequestParameterLength = 0;								// Clear request length fields
               m_lRequestDataLength = 0;
               m_lRepliedParmLength = 0;
               m_lRepliedDataLength = 0;
               m_szRequestParameter = null;									// Clear receive/send buffers
               m_szRequestData = null;
               m_szReplyParameter = null;
               m_szReplyData = null;
            }
            else if (SrvPrb.CHCommand == TCA_CHCMD_SYSTEM)					// Else if TCA_CHCMD_SYSTEM
            {
               SYSINFO sSysinfo = new SYSINFO();							// Initialize SYSINFO structure
               sSysinfo.TSYLEN = 3584;
               sSysinfo.TSYTYP = 7;										// Set operating system type
               "TCASOSTQ".getChars(0, 8, sSysinfo.TSYNAME, 0);				// Set server name to TCASOSTQ
               SrvPrb.InitPrb(0, (short)0 , (short)0);						// Fill SRVPRB structure
               byte bSend[] = SrvPrb.PrbToBuffer(SRVPRB.PC_2_HOST);						// Convert reply SRVPRB to byte array
               LogPrintln(1, "TCA_CHCMD_SYSTEM server reply.");				// Log system reply
               SendData(ToClient, bSend, bSend.length);						// Reply with byte array
               bSend = sSysinfo.ToBuffer();									// Reply with system info structure
               SendData(ToClient, bSend, bSend.length);
            }
            else if (SrvPrb.CHCommand == TCA_CHCMD_CLOSE)		// Else if TCA_CHCMD_CLOSE close connection command
            {
               LogPrintln(1, "TCA_CHCMD_CLOSE disconnecting.");// Log Close connection command
               if (m_JdbcInfo != null) Cleanup(false);		// Free memory for all request ids
               try											// try
               {
                  if (m_SocketToClient != null)				// If m_SocketToClient != null
                  {
                     m_SocketToClient.shutdownInput();		// Shut down input
                     m_SocketToClient.shutdownOutput();		// Shut down output
                  }
               }
               catch (IOException e)
               {
                  LogPrintln(1, "m_SocketToClient.shutdown...() failed: " + e.toString());
               }
            }
         }		// while(true)
		// If break; terminate the Send/Receive loop and cleanup.
         FromClient.close();
         ToClient.close();
         try														// try
         {
            if (m_SocketToClient != null) m_SocketToClient.close();	// If m_SocketToClient != null
         }
         catch (IOException e)
         {
            LogPrintln(1, "m_SocketToClient.close() failed: " + e.toString());
         }
         m_SocketToClient = null;
         Free();													// Free resources for this thread
      }
      catch (IOException e)											// If IOException
      {
         LogPrintln(1, "IOException: " + e.toString());				// Log exception
         Free();													// Free resources for this thread
      }
      catch (Exception e)											// If Exception
      {
         LogStackPrintln("ServerThread : Caught exception: " + e.toString(), e);		// Log exception
         Free();													// Free resources for this thread
      }
      catch (Error err)												// If Error
      {
         LogStackPrintln("ServerThread : Caught error: " + err.toString(), err);		// Log exception
         Free();													// Free resources for this thread
      }
      finally
      {
         CloseConnections();											// Close the socket and the database connection,
         Cleanup(false);												// also when an exception ended the loop
         if (m_bIncreaseRequestCounter) m_Server.IncreaseRequestCounter();	// Increase request counter
      }

      if (m_Server.m_bConsoleLog)										// If the server is running in console log display activated mode,
        m_Logger.WriteConsoleLog("Finished request from " + m_szClient + " - Bytes sent: " + Long.toString(m_lBytesSent));	// write message
   }	

   int DoJdbc(SRVPRB SrvPrb)
   {
      m_JdbcInfo.szDriverMessage = "";				// No message from an earlier request
      try
      {
         switch (SrvPrb.SrvFunction)
         {
            case TCA_FUNC_SYNCPOINT: LogPrintln(1, "Function: 'SRV_COMMIT'"); break;
            case TCA_SQL_ROLLBACK:   LogPrintln(1, "Function: 'SRV_ROLLBACK'"); break;
            case SRV_READN:          LogPrintln(1, "Function: 'SRV_READN'"); break;
            case SRV_ENDBR:          LogPrintln(1, "Function: 'SRV_ENDBR'"); break;
            case SRV_SQL:            LogPrintln(1, "Function: 'SRV_SQL'"); break;
            case SRV_SQLDESC:        LogPrintln(1, "Function: 'SRV_SQLDESC'"); break;
            default:                 LogPrintln(1, "Function: '0x" + Integer.toHexString(SrvPrb.SrvFunction) + "'"); break;
         }
         
         if (SrvPrb.SrvFunction == TCA_FUNC_SYNCPOINT)
         {
            try
            {
               if (m_JdbcInfo.connection != null) m_JdbcInfo.connection.commit();
            }
            catch (SQLException e)
            {
               ErrorHandling(e, SrvPrb);		// Process SQLException
               return 8;
            }
            SrvPrb.InitPrb(0, (short)0 , (short)0);
            return 0;
         }
         
         if (SrvPrb.SrvFunction == TCA_SQL_ROLLBACK)
         {
            try
            {
               if (m_JdbcInfo.connection != null) m_JdbcInfo.connection.rollback();
            }
            catch (SQLException e)
            {
               ErrorHandling(e, SrvPrb);		// Process SQLException
               return 8;
            }
            SrvPrb.InitPrb(0, (short)0 , (short)0);
            return 0;
         }
         
         String szRequestParameter = "";
         String szRequestData = "";
         if (m_szRequestParameter != null) szRequestParameter = new String(m_szRequestParameter);
         if (m_szRequestData != null) szRequestData = new String(m_szRequestData);
         m_JdbcInfo.GetRqId(szRequestParameter);	// Get request id from parameter
         
         if (SrvPrb.SrvFunction == SRV_ENDBR)	// If SRV_ENDBR
         {
         	if (m_JdbcInfo.statement[m_JdbcInfo.nRqId] != null)
         	{
         		try
	         	{
	         		m_JdbcInfo.statement[m_JdbcInfo.nRqId].close();
	         	}
	         	catch (SQLException e) {}
	         	m_JdbcInfo.statement[m_JdbcInfo.nRqId] = null;
         	}
         	m_JdbcInfo.nSaveRowBufferBytes[m_JdbcInfo.nRqId] = 0;	// Drop a row kept for the ended browse
            SrvPrb.InitPrb(0, (short)0 , (short)0);
            return 0;
         }
         
         if (SrvPrb.SrvFunction != SRV_READN)
         {
            // Handle options
            m_JdbcInfo.bUseDSH[m_JdbcInfo.nRqId] = szRequestParameter.indexOf("PD=Y") != -1;	// Get prepare option
            m_JdbcInfo.bNoDescribe[m_JdbcInfo.nRqId] = szRequestParameter.indexOf("ND=Y") != -1;// Get supress describe option
            m_JdbcInfo.bReturnRecords[m_JdbcInfo.nRqId] = szRequestParameter.indexOf("RR=Y") != -1;// Get return records option
            
            if (m_JdbcInfo.bUseDSH[m_JdbcInfo.nRqId]) m_JdbcInfo.bNoDescribe[m_JdbcInfo.nRqId] = false;	// Disable supress when DSH processing is needed
            
            // Get options and input parameter
            m_JdbcInfo.GetMaxRecords(szRequestParameter);// Get maximum records option
            m_JdbcInfo.GetDriverName(szRequestParameter);// Get JDBC driver name from parameter
            m_JdbcInfo.GetConnectUrl(szRequestParameter);// Get connect URL from parameter
            m_JdbcInfo.GetCcsIds(szRequestParameter);// Get coded character set ids from parameter
            if (m_JdbcInfo.szSql[m_JdbcInfo.nRqId] == null || m_JdbcInfo.szSql[m_JdbcInfo.nRqId].length() != 0) m_JdbcInfo.szSql[m_JdbcInfo.nRqId] = "";// Reset any previous content
            m_JdbcInfo.GetSqlStatement(szRequestParameter, szRequestData, m_bRequestData);// Get SQL statement and input parameters
            
            // Log request info
            if (m_Server.m_Logger.m_nLogLevel >= 1)
            {
               StringBuffer szLog = new StringBuffer("Request info:");
               szLog.append(" DriverName="); szLog.append(m_JdbcInfo.szDriverName);
               szLog.append(", ConnectUrl="); szLog.append(m_JdbcInfo.szConnectUrl);
               szLog.append(", RqId="); szLog.append(m_JdbcInfo.nRqId);
               szLog.append(", UseDSH="); szLog.append(m_JdbcInfo.bUseDSH[m_JdbcInfo.nRqId]);
               szLog.append(", NoDescribe="); szLog.append(m_JdbcInfo.bNoDescribe[m_JdbcInfo.nRqId]);
               szLog.append(", ReturnRecords="); szLog.append(m_JdbcInfo.bReturnRecords[m_JdbcInfo.nRqId]);
               szLog.append(", MaxRecords="); szLog.append(m_JdbcInfo.nMaxRecords[m_JdbcInfo.nRqId]);
               szLog.append(", CcsId="); szLog.append(m_JdbcInfo.nInCcsId[m_JdbcInfo.nRqId]);
               LogPrintln(1, szLog.toString());
            }
            LogPrintln(1, "SQL Statement: " + m_JdbcInfo.szSql[m_JdbcInfo.nRqId]);

            if (!m_JdbcInfo.bUseDSH[m_JdbcInfo.nRqId])			// If DSH processing (PD=N) is not allowed, return to caller
            {
               m_JdbcInfo.statement[m_JdbcInfo.nRqId] = null;
               LogPrintln(1, "Unable to process request.");
               LogPrintln(1, " Host did not ask for DSH structure.");
               m_JdbcInfo.szDriverMessage = "Unable to process request.\nHost did not ask for DSH structure.";
               return -1;
            }

            // Check for connection to do
            if (m_JdbcInfo.connection != null && m_JdbcInfo.szConnectUrl.length() != 0 && !m_JdbcInfo.szConnectUrl.equals(m_JdbcInfo.szConnectUrlSave)) m_JdbcInfo.Disconnect();// Disconnect from previous server
            if (m_JdbcInfo.connection == null)// If no connection exists, create new one
            {
               if (!m_JdbcInfo.Connect())
               {
                  return 8;			// Return with error
               }
            }
            if (m_JdbcInfo.szSql[m_JdbcInfo.nRqId].equals("NOCOMMIT"))
            {
               try
               {
                  m_JdbcInfo.connection.setAutoCommit(false);
               }
               catch (SQLException e)
               {
                  ErrorHandling(e, SrvPrb);
                  return 8;
               }
               SrvPrb.InitPrb(0, (short)0 , (short)0);
               return 0;							// Return, no further cleanup needed
            }

            if (m_JdbcInfo.szSql[m_JdbcInfo.nRqId].equals("COMMIT"))
            {
               try
               {
                  m_JdbcInfo.connection.commit();
                  m_JdbcInfo.connection.setAutoCommit(true);
               }
               catch (SQLException e)
               {
                  ErrorHandling(e, SrvPrb);
                  return 8;
               }
               SrvPrb.InitPrb(0, (short)0 , (short)0);
               return 0;							// Return, no further cleanup needed
            }

            if (m_JdbcInfo.szSql[m_JdbcInfo.nRqId].equals("ROLLBACK"))
            {
               try
               {
                  m_JdbcInfo.connection.rollback();
                  m_JdbcInfo.connection.setAutoCommit(true);
               }
               catch (SQLException e)
               {
                  ErrorHandling(e, SrvPrb);
                  return 8;
               }
               SrvPrb.InitPrb(0, (short)0 , (short)0);
               return 0;							// Return, no further cleanup needed
            }

				// Prepare the statement
            if (m_JdbcInfo.statement[m_JdbcInfo.nRqId] != null && (m_JdbcInfo.szSqlSave[m_JdbcInfo.nRqId] == null || m_JdbcInfo.szSqlSave[m_JdbcInfo.nRqId].length() != 0 && !m_JdbcInfo.szSqlSave[m_JdbcInfo.nRqId].equals(m_JdbcInfo.szSql[m_JdbcInfo.nRqId]))) // If previously prepared SQL statement is unknown or different
            {			// close previous statement
               try
               {
                  m_JdbcInfo.statement[m_JdbcInfo.nRqId].close();
               }
               catch (SQLException e) {}
               m_JdbcInfo.statement[m_JdbcInfo.nRqId] = null;
            }	
            m_JdbcInfo.szSqlSave[m_JdbcInfo.nRqId] = m_JdbcInfo.szSql[m_JdbcInfo.nRqId];
         }
			
         if ((SrvPrb.SrvFunction == SRV_SQLDESC ||   // If SRV_SQLDESC or SRV_SQL
            SrvPrb.SrvFunction == SRV_SQL) &&
            m_JdbcInfo.statement[m_JdbcInfo.nRqId] == null && 	// If no statement prepared yet
            m_JdbcInfo.connection != null)						// and a valid connection exists
         {
            try														// try
            {														// create a new statement
               m_JdbcInfo.statement[m_JdbcInfo.nRqId] = m_JdbcInfo.connection.prepareStatement(m_JdbcInfo.szSql[m_JdbcInfo.nRqId]);	
            }
            catch (SQLException e)									// catch (SQLException e)
            {														// save failure flag
               m_JdbcInfo.statement[m_JdbcInfo.nRqId] = null;
               LogPrintln(1, "Preparing statement failed.");		// log error message
               LogPrintln(1, " Reason: " + e.toString());			// log Exception
               m_JdbcInfo.szDriverMessage = "Unable to prepare statement.\n" + "[JDBC] SQLException: " + e.toString();
               return -1;
            }
         }         

         if (SrvPrb.SrvFunction == SRV_SQLDESC)						// If SRV_SQLDESC
         {
            int nNumCols = 0;
            try
            {		// Get number of columns
               ResultSetMetaData RSMD = ((PreparedStatement)m_JdbcInfo.statement[m_JdbcInfo.nRqId]).getMetaData();  
               if (RSMD != null) nNumCols = RSMD.getColumnCount();
            }	
            catch (SQLException e)
            {
               LogPrintln(1, "Retrieving descriptions failed.");	// log failed getColumnCount()
               LogPrintln(1, " Reason: " + e.toString());			// log Exception
               ErrorHandling(e, SrvPrb);							// process Exception
               return 8;
            }
            
            if (nNumCols == 0)											// If no columns
            {
               if (m_JdbcInfo.bUseDSH[m_JdbcInfo.nRqId])										// If DSH is enabled
               {
                 String szAnswer = "00000000000000EXHD001600000000";								// Set replied parameter message:
                 // Bytes 0-7   000000000 records fetched as result
                 // Bytes 8- 10 000       X'00' (reserved)
                 // Byte  11    EXHD      This record contains a DSH
                 // Byte  12    00        EXHD fetched flag
                 // Bytes 13-16 0016      Length of DSH
                 // Bytes 17-20 0000      X'0000'
				 m_szReplyParameter = szAnswer.toCharArray();						// Send only reply parameter
				 m_lRepliedParmLength = m_szReplyParameter.length;
				 SrvPrb.InitPrb(0, (short)m_lRepliedParmLength , (short)0);
                 return 0;
               }
            }																		
            else		// Else if any columns																	
            {
               if (m_JdbcInfo.bUseDSH[m_JdbcInfo.nRqId])										// If PD=Y specified
               {
                  if (Build_Full_DSH(SrvPrb) != 0) return 8;					// build full DSH structure
                  String szAnswer = "00000000000100";														// Set replied parameter to same contents
																														// as for a real SRV_READ call

                  m_szReplyParameter = szAnswer.toCharArray();						// Bytes 0-7:   number of rows fetched
                  m_lRepliedParmLength = m_szReplyParameter.length;				// Bytes 8-10:  reserved
                  SqlHeadersToHostFormat(m_szReplyData);							// Bytes 11-13: TCA info
                  SrvPrb.InitPrb(0, (short)m_lRepliedParmLength, (short)m_lRepliedDataLength);
                  return 0;
               }
            }
         }

         if (SrvPrb.SrvFunction == SRV_SQL)						// If SRV_SQL
         {
            if (m_JdbcInfo.statement[m_JdbcInfo.nRqId] != null && m_JdbcInfo.connection != null)													// If statement prepared
            {
               boolean bResult = false;							// Execute the prepared statement
               try
               {
                  bResult = ((PreparedStatement)m_JdbcInfo.statement[m_JdbcInfo.nRqId]).execute();
               }
               catch (SQLException e)
               {
                  try
                  {
                     m_JdbcInfo.statement[m_JdbcInfo.nRqId].close();
                  }
                  catch (SQLException e1) {}
                  m_JdbcInfo.statement[m_JdbcInfo.nRqId] = null;
                  LogPrintln(1, "Executing prepared statement failed.");
                  LogPrintln(1, " Reason: " + e.toString());
                  m_JdbcInfo.szDriverMessage = "Unable to execute prepared statement.\n" + "[JDBC] SQLException: " + e.toString();
                  return -1;
               }
               if (!bResult)
               {
                  int nRowCount = 0;                              	// Get return code from update statement
                  try
                  {
                     nRowCount = m_JdbcInfo.statement[m_JdbcInfo.nRqId].getUpdateCount();
                  }
                  catch (SQLException e)
                  {
                     try
                     {
                        m_JdbcInfo.statement[m_JdbcInfo.nRqId].close();
                     }
                     catch (SQLException e1) {}
                     m_JdbcInfo.statement[m_JdbcInfo.nRqId] = null;
                     LogPrintln(1, "Executing getUpdateCount() failed.");
                     LogPrintln(1, " Reason: " + e.toString());
                     m_JdbcInfo.szDriverMessage = "Unable to execute getUpdateCount().\n" + "[JDBC] SQLException: " + e.toString();
                     return -1;
                  }
                  
                  String szRowCount = Integer.toString(nRowCount);
                  while (szRowCount.length() < 8) szRowCount = "0" + szRowCount;
                  String szAnswer = "00000000000000EXHD0016" + szRowCount;	// Set replied parameter
                  // Bytes 0-7   0         returned row count
                  // Bytes 8-10  000       X'00' (reserved)
                  // Byte  11    EXHD      This record contains a DSH
                  // Byte  12    00        EXHD fetched flag
                  // Bytes 13-16 0016      Length of DSH
                  // Bytes 17-20 n         Updated rows count
                  
                  m_szReplyParameter = szAnswer.toCharArray();
                  m_lRepliedParmLength = m_szReplyParameter.length;
                  SrvPrb.InitPrb(0, (short)m_lRepliedParmLength , (short)0);
                  return 0;							// Return, no further cleanup needed
               }
               
					// Do describe processing only when requested and not ND=Y
               if (m_JdbcInfo.bUseDSH[m_JdbcInfo.nRqId])				// If DSH should be returned
               {
               	if (m_JdbcInfo.bNoDescribe[m_JdbcInfo.nRqId])
               	{
                     if (Build_Follow_DSH(SrvPrb) != 0) return 8;	// Build simple DSH structure
               	}
               	else
               	{
	                  if (Build_Full_DSH(SrvPrb) != 0) return 8;	// Build full DSH structure
               	}
           	}					  
            }
         }
         else if (SrvPrb.SrvFunction == SRV_READN &&
                  m_JdbcInfo.bUseDSH[m_JdbcInfo.nRqId])				// If SRV_READN and DSH processing allowed
         {
            if (Build_Follow_DSH(SrvPrb) != 0) return 8;		// Build simple DSH structure
         }

         if (SrvPrb.SrvFunction == SRV_SQL || SrvPrb.SrvFunction == SRV_READN)	// If SRV_SQL or SRV_READN
         {
            boolean bEOF = false;				// Fetch the return values into our buffer and return the buffer
            int nRowsFetched = 0;
            if (m_JdbcInfo.bUseDSH[m_JdbcInfo.nRqId]) 	// Fill character array with RSH data, each record in a VRH
            {
               FD_RETURN fd = Fetch_Data(SrvPrb);
               if (fd.nRc != 0) return 8;		// check return code from Fetch_Data
               bEOF = fd.bEOF;					// get eof condition returned from Fetch_Data
               nRowsFetched = fd.nRecordsFetched;	// get number of rows fetched
               SqlHeadersToHostFormat(m_szReplyData);	// Convert data to host format
            }

            if (m_szReplyParameter == null)	// Create reply parameter when not already build yet
            {
               m_szReplyParameter = new char[31];
               m_lRepliedParmLength = 14;            
            }

            if (m_szReplyParameter != null)
            {
             String szAnswer = "" + Integer.toString(nRowsFetched);
             while (szAnswer.length() < 8) szAnswer = "0" + szAnswer;	// Bytes 0-7, fetched rows
             szAnswer = szAnswer + ("000");						// Bytes 8-10, reserved 0
             szAnswer = szAnswer + (bEOF ? "100" : "000");
       											// Bytes 11-13, end of file flag
             szAnswer.getChars(0, 14, m_szReplyParameter, 0);
             m_lRepliedParmLength =	14;
				// Create SRVPRB and set flags
             SrvPrb.InitPrb((bEOF ? TCA_INFO_EOF : 0), (short)(m_lRepliedParmLength & 0xffff), (short)(m_lRepliedDataLength & 0xffff));
             if (bEOF)
             {	// If no more rows available, free query statement
                if (m_JdbcInfo.szSql[m_JdbcInfo.nRqId] != null && m_JdbcInfo.szSql[m_JdbcInfo.nRqId].length() != 0)
                {
                   m_JdbcInfo.szSql[m_JdbcInfo.nRqId] = null;
                }
             }
             return 0;
            }	// End of processing SRV_READN and SRV_SQL
         }

         return 0;
      }
      catch (Exception e)					// catch (Exception e)
      {
         ErrorHandling(e, SrvPrb);		// Process Exception
         return 8;
      }
   }
   
   FD_RETURN Fetch_Data(SRVPRB SrvPrb)	//	Prepares data for sending to client
   {
   	FD_RETURN fd = new FD_RETURN();
   	int nPar = 0;
   	int nNumCols = 0;
   	int nDatLen = 0;
   	int nDatLenComplete = 0;
   	int nDataComplete = 0;
   	ResultSetMetaData RSMD = null;
   	String szFailed = "getMetaData()";
   	
      try
      {
         RSMD = ((PreparedStatement)m_JdbcInfo.statement[m_JdbcInfo.nRqId]).getMetaData();	
         szFailed = "getColumnCount()";
         if (RSMD != null) nNumCols = RSMD.getColumnCount(); // get number of columns	
      }	
      catch (SQLException e)
      {
         LogPrintln(1, szFailed + " failed.");
         LogPrintln(1, " Reason: " + e.toString());

         ErrorHandling(e, SrvPrb);		// Process Exception
         fd.nRc = 8;
         return fd;
      }
      
    	char cData[] = m_szReplyData;
	   int nData = 0;									// m_szReplyData header pointer
	   int nDataMax = 0;								// Maximum for data length
	   int nTempData = 0;								// Actual header pointer
	   int nTempDataMax = 0;							// Actual maximum for data length
	   
	   if (m_JdbcInfo.cSaveRowBuffer[m_JdbcInfo.nRqId] == null) 
	   {
	  	   m_JdbcInfo.cSaveRowBuffer[m_JdbcInfo.nRqId] = new char[BUFFER_SIZE];   		
	  	   m_JdbcInfo.nSaveRowBufferBytes[m_JdbcInfo.nRqId] = 0;
	   }

   	int nVersion = 1;
   	RSH Rsh = new RSH(cData, DSH.SIZE, nVersion);				// Create new RSH from 16th data byte

      nData += m_lRepliedDataLength;							// Add replied data length
      nDataMax = Math.min(BUFFER_SIZE, (int)m_lMaxRepliedDataLength);
      nDataMax -= 10;
   	char cTempData[] = m_JdbcInfo.cSaveRowBuffer[m_JdbcInfo.nRqId];
		nTempDataMax = BUFFER_SIZE;
   	if (m_JdbcInfo.nSaveRowBufferBytes[m_JdbcInfo.nRqId] != 0)
   	{
      	System.arraycopy(cTempData, 0, cData, nData, m_JdbcInfo.nSaveRowBufferBytes[m_JdbcInfo.nRqId]);	// Copy saved data
    		nData += m_JdbcInfo.nSaveRowBufferBytes[m_JdbcInfo.nRqId];
   		m_JdbcInfo.nSaveRowBufferBytes[m_JdbcInfo.nRqId] = 0;
   		Rsh.nNumberVRH++;	// Increase number of rows fetched
   		Rsh.ConvertToCharArray(cData, Rsh.nOwnOffset);
         fd.nRecordsFetched++;
         if (--m_JdbcInfo.nMaxRecords[m_JdbcInfo.nRqId] <= 0) fd.bEOF = true;
   	}

    		// If first entry
    	if (m_JdbcInfo.fields[m_JdbcInfo.nRqId] == null && nNumCols != 0) 
    	{
    		// Allocate data field header array
    		m_JdbcInfo.fields[m_JdbcInfo.nRqId] = new FLDDEF[nNumCols];
    			
    		for (int i = 0; i < nNumCols; i++) m_JdbcInfo.fields[m_JdbcInfo.nRqId][i] = new FLDDEF();

				int nCol = 0;
            // Get column descriptions from JDBC and fill fields array
            for (nCol = 0; nCol < nNumCols; nCol++)
            {
               if (RSMD != null)
               {
                  try
                  {
                     RSMD.getColumnName(nCol + 1);
                     int nColumnType = RSMD.getColumnType(nCol + 1);
                     int nColumnSize = RSMD.getPrecision(nCol + 1);
                     int nColumnScale = RSMD.getScale(nCol + 1);
                     int nColumnNullable = RSMD.isNullable(nCol + 1);
                     if (nColumnSize == 0) nColumnSize = RSMD.getColumnDisplaySize(nCol + 1);
                     if (nColumnNullable != ResultSetMetaData.columnNoNulls) nColumnNullable = ResultSetMetaData.columnNullable;
                     else nColumnNullable = ResultSetMetaData.columnNoNulls;
                     m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_datatype = (short)nColumnType;
                     m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_columnsize = nColumnSize;
                     m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_decimaldigits = (short)nColumnScale;
                     m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_nullable = (short)nColumnNullable;
						  m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = nColumnSize;
						  switch (nColumnType)
						  {
							 case java.sql.Types.BIT:
							 case java.sql.Types.BOOLEAN:
							 case java.sql.Types.TINYINT:
							 case java.sql.Types.SMALLINT:
							 {
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_SMALL;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 2;
								break;
							 }
							 case java.sql.Types.INTEGER:
							case java.sql.Types.BIGINT:
							{
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_INTEGER;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 4;
								break;
							}
							case java.sql.Types.REAL:
							case java.sql.Types.FLOAT:
							case java.sql.Types.DOUBLE:
							{
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_FLOAT;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 8;
								break;
							}
							case java.sql.Types.NUMERIC:
							case java.sql.Types.DECIMAL:
							{
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_PACK;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = nColumnSize / 2 + 1;
								break;
							}
							case java.sql.Types.CHAR:
							{
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_CHAR;
								break;
							}
							case java.sql.Types.VARCHAR:
							{
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_VCHAR;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len += 2;
								break;
							}
						 	case java.sql.Types.LONGVARCHAR:
							{
							 	if (nColumnSize > 0x7ffd) nColumnSize = 0x7ffd;

							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_LVCHAR;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_columnsize = nColumnSize;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = nColumnSize;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len += 2;
								break;
							}
							case java.sql.Types.VARBINARY:
							{
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_VGRAPH;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len += 2;
							 	break;
							}
							case java.sql.Types.LONGVARBINARY:
							{
							 	if (nColumnSize > 0x7ffd) nColumnSize = 0x7ffd;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_VGRAPH;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_columnsize = nColumnSize;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = nColumnSize;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len += 2;
								break;
							}
							case java.sql.Types.DATE:
							{
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_DATE;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 10;
							 	break;
							}
							 case java.sql.Types.TIME:
							{
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_TIME;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 8;
								break;
							}
							 case java.sql.Types.TIMESTAMP:
							{
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = DB2_TIMESTP;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 26;
								break;
							}
							 default:
							{
								String szMessage = "Bad column type " + Integer.toString(nColumnType) + " in column " + Integer.toString(nCol) + ".";
								LogPrintln(1, szMessage);
								ErrorHandling(szMessage, SrvPrb);
								m_szReplyData = null;
                        fd.nRc = 8;
                        return fd;
							}
						}
						m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type += nColumnNullable;
                }
                catch (SQLException e)
                {
                    LogPrintln(1, "Retrieving column meta data failed.");
                    LogPrintln(1, " Reason: " + e.toString());

                    ErrorHandling(e, SrvPrb);
                    m_szReplyData = null;

                    fd.nRc = 8;
                    return fd;
                }
            }
         }
      }

      try
      {
	      ResultSet rs = ((PreparedStatement)m_JdbcInfo.statement[m_JdbcInfo.nRqId]).getResultSet();
	      
	      if (rs != null && !fd.bEOF)
	      {
		      boolean bNext = false;
		      
			   while (bNext = rs.next())
			   {	// Create new VRH after determining complete VRH length in vrh.nDataLength
					// VRH hdr Data()         |  ->  xx  xx  xx  xx
					// Byte     0  1  2  3  4 ... 0  1  ... 7
					// Logical  X  X  X  X                     byte length of VRH
					// xx:      ... X  X  X  X                 byte length of Data() if bits 6,7 of xx = 0,0
					// xx:      ... X  X  X                    byte length of Data() if bits 6,7 of xx = 0,1
					// xx:      ... X                          byte length of Data() if bits 6,7 of xx = 1,X
					// VRHInfo     .  .  X                     VRHInfo, bits 0,0,0,0,0,1 = TcaTrailCselect
					// nDat        .  .  X  .     X            data length if bits 6,7 of xx = 1,X
					// Data(?)  X  X  X  X  X  X  X            Data(vrh.nDataLength)
            
					nTempData = 0;									// Start new VRH at offset 0
					VRH vrh = new VRH();
					vrh.nOwnOffset = nTempData;
					nTempData += 5;													// Skip the VRH header
                     for (nPar = 0; nPar < nNumCols; nPar++)
                     {															// Check data size
                     	if (nTempData + 6 > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
                     	FLDDEF field = m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar];
            					  
            					 	VFH vfh = new VFH();
                     	vfh.sOwnOffset = (short)nTempData;
                     	vfh.byteFlags = 0;
                     	nDataComplete = nTempData;
                     	
                     	int fld_DB2_type = field.fld_DB2_type - field.fld_DB2_type % 2;
                     	
                     	switch (fld_DB2_type)
                     	{
                     			case DB2_DATE:
                     			{
                           			nDatLen = 10;
                            		if (nTempData + 6 + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
                     				nTempData += 6;
                     				vfh.byteFlags = 0;
         								Date date = rs.getDate(nPar + 1);	// Get date from result set
         								if (date == null)
         								{
         									vfh.byteFlags |= 0x80;									// Set null indicator bit
         									nTempData -= 6;										// Reset tempdata pointer
                     					nTempData++;
         									vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
							               LogPrintln(3, "Date: null");
         									continue;
         								}
         								
	         							Calendar cal = Calendar.getInstance();
         								cal.setTime(date);
         								String szYear = Integer.toString(cal.get(Calendar.YEAR));
         								String szMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
         								String szDay = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
         								while (szYear.length() < 4) szYear = "0" + szYear;
         								if (szMonth.length() < 2) szMonth = "0" + szMonth;
         								if (szDay.length() < 2) szDay = "0" + szDay;
														//      01234567890
         								String szDate = szYear;							// Bytes 0-3 yyyy = 1997
		         						szDate = szDate + "-";						// Byte  4   "-"
         								szDate = szDate + szMonth;					// Bytes 5-6 mm   = 01
         								szDate = szDate + "-";						// Byte  7   "-"
		         						szDate = szDate + szDay;					// Bytes 8-9 dd   = 17
         								
							               LogPrintln(3, "Date: " + szDate);
               							switch(m_JdbcInfo.nOutCcsId[m_JdbcInfo.nRqId])		// Get code page to use
               							{
               							 	case 1208: 	// UTF-8
               	   								szDate.getChars(0, nDatLen, cTempData, nTempData);
               							 		break;
               							 		
               							 	default:	// Convert to EBCDIC
               	   								char cDate[] = szDate.toCharArray();
               							 		Utils.ascii2ebcdic(cDate, nDatLen, 0);// Convert to EBCDIC
               	   								System.arraycopy(cDate, 0, cTempData, nTempData, nDatLen);     
               							 }
                     				}		// Field type DB2_DATE 
                     				break;

                     			case DB2_TIME:
                     			{
                           			nDatLen = 8;
                            		if (nTempData + 6 + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
                     				nTempData += 6;
                     				vfh.byteFlags = 0;
         								Time time = rs.getTime(nPar + 1);	// Get time from result set
         								
         								if (time == null)
         								{
         									vfh.byteFlags |= 0x80;									// Set null indicator bit
         									nTempData -= 6;										// Reset tempdata pointer
                     					nTempData++;
         									vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
							               LogPrintln(3, "Time: null");
         									continue;
         								}
         								
	         							Calendar cal = Calendar.getInstance();
         								cal.setTime(time);
         								String szHour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
         								String szMinute = Integer.toString(cal.get(Calendar.MINUTE));
         								String szSecond = Integer.toString(cal.get(Calendar.SECOND));
         								if (szHour.length() < 2) szHour = "0" + szHour;
         								if (szMinute.length() < 2) szMinute = "0" + szMinute;
         								if (szSecond.length() < 2) szSecond = "0" + szSecond;
														//      01234567
         								String szTime = szHour;							// Bytes 0-1   hh = 22
		         						szTime = szTime + ".";						// Byte  2     "."
		         						szTime = szTime + szMinute;				// Bytes 3-4   mm = 14
		         						szTime = szTime + ".";						// Byte  5     "."
		                           szTime = szTime + szSecond;				// Bytes 6-7   ss = 59
         								
							               LogPrintln(3, "Time: " + szTime);
               							switch(m_JdbcInfo.nOutCcsId[m_JdbcInfo.nRqId])		// Get code page to use
               							{
               							 	case 1208: 	// UTF-8
               	   								szTime.getChars(0, nDatLen, cTempData, nTempData);
               							 		break;
               							 		
               							 	default:	// Convert to EBCDIC
               	   								char cTime[] = szTime.toCharArray();
               							       Utils.ascii2ebcdic(cTime, nDatLen, 0);// Convert to EBCDIC
               	   								System.arraycopy(cTime, 0, cTempData, nTempData, nDatLen);     
                    								   }
                     			}		// Field type DB2_TIME 
                     			break;
                     			
                     		case DB2_TIMESTP:
                     		{
                        		nDatLen = 26;
                         		if (nTempData + 6 + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
                  				nTempData += 6;
                  				vfh.byteFlags = 0;
         							Timestamp timestamp = rs.getTimestamp(nPar + 1);	// Get timestamp from result set
         							
         							if (timestamp == null)
         							{
         								vfh.byteFlags |= 0x80;									// Set null indicator bit
         								nTempData -= 6;										// Reset tempdata pointer
                     				nTempData++;
         								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
            				           LogPrintln(3, "Timestamp: null");
         								continue;
         							}
         								
	         						Calendar cal = Calendar.getInstance();
         							cal.setTime(timestamp);
         							String szYear = Integer.toString(cal.get(Calendar.YEAR));
         							String szMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
         							String szDay = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
         							String szHour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
         							String szMinute = Integer.toString(cal.get(Calendar.MINUTE));
         							String szSecond = Integer.toString(cal.get(Calendar.SECOND));
         							int nNanos = timestamp.getNanos();
         							nNanos /= 1000;
         							String szNanos = Integer.toString(nNanos);
         							while (szYear.length() < 4) szYear = "0" + szYear;
         							if (szMonth.length() < 2) szMonth = "0" + szMonth;
         							if (szDay.length() < 2) szDay = "0" + szDay;
         							if (szHour.length() < 2) szHour = "0" + szHour;
         							if (szMinute.length() < 2) szMinute = "0" + szMinute;
         							if (szSecond.length() < 2) szSecond = "0" + szSecond;
         							while (szNanos.length() < 6) szNanos = "0" + szNanos;
         							if (szNanos.length() > 6) szNanos = szNanos.substring(0,6);
														//      01234567890123456789012345 DB2 format
         							String szTimestamp = szYear;					// Bytes 0-3   yyyy  = 1997
		         					szTimestamp = szTimestamp + "-";				// Byte  4     "-"
         							szTimestamp = szTimestamp + szMonth;		// Bytes 5-6   mm    = 01
         							szTimestamp = szTimestamp + "-";				// Byte  7     "-"
		         					szTimestamp = szTimestamp + szDay;			// Bytes 8-9   dd    = 17
		         					szTimestamp = szTimestamp + "-";				// Byte  10    "-"
         							szTimestamp = szTimestamp + szHour;			// Bytes 11-12 hh    = 22
         							szTimestamp = szTimestamp + ".";				// Byte  13    "."
		         					szTimestamp = szTimestamp + szMinute;		// Bytes 14-15 mm    = 14
		         					szTimestamp = szTimestamp + ".";				// Byte  16    "."
		                        szTimestamp = szTimestamp + szSecond;		// Bytes 17-18 ss    = 59
		         					szTimestamp = szTimestamp + ".";				// Byte  19    "."
		         					szTimestamp = szTimestamp + szNanos;		// Bytes 20-25 mmmmmm= 123456
         							
							            LogPrintln(3, "Timestamp: " + szTimestamp);
               						switch(m_JdbcInfo.nOutCcsId[m_JdbcInfo.nRqId])		// Get code page to use
               						{
               						 	case 1208: 	// UTF-8
               	                        szTimestamp.getChars(0, nDatLen, cTempData, nTempData);
               	                        break;
               						 		
               						 	default:	// Convert to EBCDIC
               	   	                        char cTime[] = szTimestamp.toCharArray();
               						       Utils.ascii2ebcdic(cTime, nDatLen, 0);// Convert to EBCDIC
               	   	                        System.arraycopy(cTime, 0, cTempData, nTempData, nDatLen);     
                   								   }
                     			}		// Field type DB2_TIMESTP 
                     			break;
                     			
                     		case DB2_VCHAR:
                     		case DB2_LVCHAR:
                     		{
                     			if (nTempData + 6 > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
                     			nTempData += 6;
                     			vfh.byteFlags = 0;
         							String szChar = rs.getString(nPar + 1);            	// Get return value for column
         							if (szChar == null)
         							{
         								vfh.byteFlags |= 0x80;									// Set null indicator bit
         								nTempData -= 6;										// Reset tempdata pointer
                     				nTempData++;
         								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
            				         LogPrintln(3, "VarChar/LongVarChar: null");
         								continue;
         							}

         							nDatLen = szChar.length();                         // Get length for column
            							LogPrintln(3, "VarChar/LongVarChar: " + szChar);
               						switch(m_JdbcInfo.nOutCcsId[m_JdbcInfo.nRqId])		// Get code page to use
               						{
               						 	case 1200: 	// UTF-16
               							       if (nTempData + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
               	   										szChar.getChars(0, nDatLen, cTempData, nTempData);    							       
               							 		break;
               							 		
               							 	case 1201:	// UTF-16BE
               							 	{
               	   								 	if (nTempData + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
               	   								 	
	   	   									char cChar[] = szChar.toCharArray();
	   	   									for (int i = 0; i < nDatLen; i++)
	   	   									{
	   	   										char c1 = (char)(cChar[i] & 0xFF00);
	   	   										char c2 = (char)(cChar[i] & 0x00FF);
	   	   										cChar[i] = (char)((c2 << 8) + (c1 >> 8));
	   	   									}
            							       System.arraycopy(cChar, 0, cTempData, nTempData, nDatLen);		 
               							 		break;
               							 	}
               							 		
               							 	case 1208:	// UTF-8
               							 	{
												      if (nTempData + m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize > nTempDataMax) 
													 	            return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
               	   												
               	   											byte bArray[] = null;
               	   											try
               	   											{
               	   												bArray = szChar.getBytes("UTF-8");
               	   											}
               	   											catch (UnsupportedEncodingException e) {}
            							
												      if (bArray != null)
												      {
		   													nDatLen = bArray.length;
			   												for (int nPos = 0; nPos < nDatLen; nPos++) cTempData[nTempData + nPos] = (char)bArray[nPos];
													  }
               	   											else nDatLen = 0;
               	   											while (m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize > nDatLen)
               	   											{
               	   												cTempData[nTempData + nDatLen++] = 0x20;
               	   											}
               	   											break;
               							 	}
               							 	default:		// EBCDIC, data preceded by 2 length bytes
											{ 
												      if (nTempData + m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize + 2 > nTempDataMax) 
    	   		                              			return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
    	   										
    	   										String szUtf8 = "";
    	   										try { szUtf8 = new String(szChar.getBytes("ISO-8859-1"), "ISO-8859-1"); }
    	   										catch (UnsupportedEncodingException e) {}
           									
              	   										nDatLen = szUtf8.length();
               	                        
               											char cUtf8[] = new char[m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize];
               	   										szUtf8.getChars(0, nDatLen, cUtf8, 0);
               	   									
               	   										while (m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize > nDatLen)
               	   										{
               	   											cUtf8[nDatLen++] = 0x20;
               	   										}
              							         
             	                        				Utils.ascii2ebcdic(cUtf8, nDatLen, 0);// Convert to EBCDIC
               	   										System.arraycopy(cUtf8, 0, cTempData, nTempData + 2, nDatLen);     
               	   										cTempData[nTempData    ] = (char)((nDatLen & 0xFF00) >> 8);
               	   										cTempData[nTempData + 1] = (char)(nDatLen & 0x00FF);
               	   										nDatLen += 2;
                              						    }
               						}
                     			}		// Field type VCHAR, LVCHAR
                     			break;
                     			
                     		case DB2_CHAR:
                     		{
                     			if (nTempData + 6 > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
                     			nTempData += 6;
                     			vfh.byteFlags = 0;

         							String szChar = rs.getString(nPar + 1);            	// Get return value for column
         							if (szChar == null)
         							{
         								vfh.byteFlags |= 0x80;									// Set null indicator bit
         								nTempData -= 6;										// Reset tempdata pointer
                     				nTempData++;
         								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
            				         LogPrintln(3, "Char: null");
         								continue;
         							}

         							nDatLen = szChar.length();                         // Get length for column
            							LogPrintln(3, "Char: " + szChar);
               						switch(m_JdbcInfo.nOutCcsId[m_JdbcInfo.nRqId])		// Get code page to use
               						{
               						 	case 1200: 	// UTF-16
               							       if (nTempData + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
               	   										szChar.getChars(0, nDatLen, cTempData, nTempData);    							       
               							 		break;
               							 		
               							 	case 1201:	// UTF-16BE
               							 	{
               	   								 	if (nTempData + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
               	   								 	
	   	   									char cChar[] = szChar.toCharArray();
	   	   									for (int i = 0; i < nDatLen; i++)
	   	   									{
	   	   										char c1 = (char)(cChar[i] & 0xFF00);
	   	   										char c2 = (char)(cChar[i] & 0x00FF);
	   	   										cChar[i] = (char)((c2 << 8) + (c1 >> 8));
	   	   									}
            							       System.arraycopy(cChar, 0, cTempData, nTempData, nDatLen);		 
               							 		break;
               							 	}
               							 		
               							 	case 1208:	// UTF-8
               							 	{
												      if (nTempData + m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize > nTempDataMax) 
													 	            return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
               	   												
               	   											byte bArray[] = null;
               	   											try
               	   											{
               	   												bArray = szChar.getBytes("UTF-8");
               	   											}
               	   											catch (UnsupportedEncodingException e) {}
            							
												      if (bArray != null)
												      {
		   													nDatLen = bArray.length;
			   												for (int nPos = 0; nPos < nDatLen; nPos++) cTempData[nTempData + nPos] = (char)bArray[nPos];
													}
               	   											else nDatLen = 0;
               	   											while (m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize > nDatLen)
               	   											{
               	   												cTempData[nTempData + nDatLen++] = 0x20;
               	   											}
               	   											break;
               							 	}
               							 	default:		// EBCDIC
											{ 
												      if (nTempData + m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize > nTempDataMax) 
    	   		                              			return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
    	   										
    	   										String szUtf8 = "";
    	   										try { szUtf8 = new String(szChar.getBytes("ISO-8859-1"), "ISO-8859-1"); }
    	   										catch (UnsupportedEncodingException e) {}
           									
              	   										nDatLen = szUtf8.length();
													 	   if (nDatLen > m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize) nDatLen = m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize;	// Cut off at column size
               	   												   
               											char cUtf8[] = new char[m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize];
               	   										szUtf8.getChars(0, nDatLen, cUtf8, 0);
               	   										
               	   										while (m_JdbcInfo.fields[m_JdbcInfo.nRqId][nPar].fld_columnsize > nDatLen)
               	   										{
               	   											cUtf8[nDatLen++] = 0x20;
               	   										}
              							         
             	                        				Utils.ascii2ebcdic(cUtf8, nDatLen, 0);// Convert to EBCDIC
               	   										System.arraycopy(cUtf8, 0, cTempData, nTempData, nDatLen);     
                              						    }
               						}
                     			}		// Field type CHAR
                     			break;
                     			
                     		case DB2_GRAPH:
                   			{
                     			if (nTempData + 6 > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
		
                     			byte bBytes[] = rs.getBytes(nPar + 1);            // Get return value for column
         							if (bBytes == null)
         							{
         								vfh.byteFlags |= 0x80;									// Set null indicator bit
                     				nTempData++;
         								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
            				         LogPrintln(3, "Binary: null");
         								continue;
         							}
         							
         							nDatLen = bBytes.length;								// Get length for column
                     			nTempData += 6;
                     			vfh.byteFlags = 0;
                     			if (nTempData + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
                     			
                     			for (int i = 0; i < nDatLen; i++) cTempData[nTempData + i] = (char)bBytes[i];
                     			
            				      LogPrintln(3, "Binary: " + bBytes.toString());
                     		}		// Field type GRAPH
                     		break;
         							
                     		case DB2_VGRAPH:
                     		case DB2_LVGRAPH:
                     		{
                     			if (nTempData + 6 > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
		
                     			byte bBytes[] = rs.getBytes(nPar + 1);            // Get return value for column
         							if (bBytes == null)
         							{
         								vfh.byteFlags |= 0x80;									// Set null indicator bit
                     				nTempData++;
         								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
            				         LogPrintln(3, "VarBinary/LongVarBinary: null");
         								continue;
         							}
         							
         							nDatLen = bBytes.length;								// Get length for column
                     			nTempData += 6;
                     			vfh.byteFlags = 0;
                    	   				if (nTempData + nDatLen + 2 > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
                     		
                     			for (int i = 0; i < nDatLen; i++) cTempData[nTempData + 2 + i] = (char)bBytes[i];
                     			cTempData[nTempData    ] = (char)((nDatLen & 0xFF00) >> 8);
                     			cTempData[nTempData + 1] = (char)(nDatLen & 0x00FF);
                     			nDatLen += 2;
            				        LogPrintln(3, "VarBinary/LongVarBinary: " + bBytes.toString());
                     		}		// Field type DB2_VGRAPH, DB2_LVGRAPH
                     		break;
         							
                     		case DB2_FLOAT:
                     		{
                        		nDatLen = 8;
                         		if (nTempData + 6 + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));

                     			nTempData += 6;
                     			vfh.byteFlags = 0;
         							double dDouble = rs.getDouble(nPar + 1);      		// Get return value for column
         							if (rs.wasNull())
         							{
         								vfh.byteFlags |= 0x80;									// Set null indicator bit
         								nTempData -= 6;										// Reset tempdata pointer
                     				nTempData++;
         								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
            				        LogPrintln(3, "Float: null");
         								continue;
         							}
         							
         							// Convert double to 8 byte host format float
         							char cDouble[] = Utils.Double2HostDouble(dDouble);	// Convert 8 byte float to host format
         							System.arraycopy(cDouble, 0, cTempData, nTempData, nDatLen);
            				      LogPrintln(3, "Float: " + Double.toString(dDouble));
                     		}		// Field type DB2_Float
                     		break;
                     		
                     		case DB2_PACK:
                     		{
                        		nDatLen = 16;
                         		if (nTempData + 6 + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));

                     			nTempData += 6;
                     			vfh.byteFlags = 0;
         							BigDecimal bdValue = rs.getBigDecimal(nPar + 1);				// Get return value for column
         							if (rs.wasNull())
         							{
         								vfh.byteFlags |= 0x80;									// Set null indicator bit
         								nTempData -= 6;										// Reset tempdata pointer
                     				nTempData++;
         								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
            				        LogPrintln(3, "Pack: null");
         								continue;
         							}
         							
         							// Convert decimal to packed decimal format
         							String szInput = bdValue.toPlainString();
         							int nScale = 0;
         							int nPrecision = szInput.length();
         							if (szInput.startsWith("-")) nPrecision--;
         							int nDot = szInput.indexOf(".");
         							if (nDot != -1)
         							{
         								nPrecision--;
         								String szScale = szInput.substring(nDot + 1);
         								nScale = szScale.length();
         							}

														// Just make it the same length/scale as it was defined to DB2
         							char cDouble[] = Utils.Double2Packed(szInput, field.fld_columnsize, field.fld_decimaldigits);
         							nDatLen = cDouble.length;
         							System.arraycopy(cDouble, 0, cTempData, nTempData, nDatLen);
            				      LogPrintln(3, "Pack: " + szInput);
                     		}		// Field type DB2_Pack
                     		break;
                     		
                     		case DB2_INTEGER:
                     		{
                       			nDatLen = 4;
            							if (nTempData + 6 + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));
                       			
                     			nTempData += 6;
                     			vfh.byteFlags = 0;
         							int nInteger = rs.getInt(nPar + 1);              	// Get return value for column
         							if (rs.wasNull())
         							{
         								vfh.byteFlags |= 0x80;									// Set null indicator bit
         								nTempData -= 6;										// Reset tempdata pointer
                     				nTempData++;
         								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
            				         LogPrintln(3, "Integer: null");
         								continue;
         							}

         							cTempData[nTempData + 0] = (char)((nInteger & 0xff000000) >> 24);
         							cTempData[nTempData + 1] = (char)((nInteger & 0x00ff0000) >> 16);
         							cTempData[nTempData + 2] = (char)((nInteger & 0x0000ff00) >>  8);
         							cTempData[nTempData + 3] = (char)((nInteger & 0x000000ff));
         					
            				      LogPrintln(3, "Integer: " + Integer.toString(nInteger));
                     		}		// Field type DB2_INTEGER
                     		break;
                     		
                     		case DB2_SMALL:
                     		{
                        		nDatLen = 2;
                         		if (nTempData + 6 + nDatLen > nTempDataMax) return(MakeReturn(SrvPrb, fd, "Record too long.", 8));

                     			nTempData += 6;
                     			vfh.byteFlags = 0;
         							short sShort = rs.getShort(nPar + 1);		         	// Get return value for column
							  			if (rs.wasNull())
         							{
         								vfh.byteFlags |= 0x80;									// Set null indicator bit
         								nTempData -= 6;										// Reset tempdata pointer
                     				nTempData++;
         								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
            				         LogPrintln(3, "Small: null");
         								continue;
         							}
							
			   						cTempData[nTempData + 0] = (char)((sShort & 0xff00) >> 8);
         							cTempData[nTempData + 1] = (char)((sShort & 0x00ff));
            				        LogPrintln(3, "Small: " + Short.toString(sShort));
                     		}		// Field type SMALL INTEGER
                     		break;
                     	}
                     	
                     	nDatLenComplete = nDatLen + (nTempData - nDataComplete);
                     	int nSupressionLength = 0;
                     	int nSupressedLength = 0;
                     	if (fld_DB2_type == DB2_CHAR || fld_DB2_type == DB2_VCHAR || fld_DB2_type == DB2_LVCHAR)	// Supression for char fields only
                     	{
                     		int nTemp = (nDataComplete + nDatLenComplete - 2);		// Get offset of last data char
	                     	char c = cTempData[nTemp + 1];                     		// get supression character
	                     	while (nTemp >= nDataComplete && c == cTempData[nTemp]) nTemp--;
	                     	nTemp++;
	                     	nSupressedLength = nTemp - nDataComplete - 6;
	                     	nSupressionLength = nDatLenComplete - nSupressedLength - 6;		// Supression length without VFH
	                     	if (nSupressedLength > 0)						// If data remains before the trailing characters
                     		{ 
                     			vfh.cTrailingCharacter = c; 
	                     		int nBack = 0;
                     			if (nSupressedLength <= 0xff)
                     			{
                     				vfh.byteDataLength = (byte)nSupressedLength;
                     				vfh.byteFlags = 0;
                     				nBack = 3;
                    				}
	                    			else if (nSupressedLength <= 0xffff)
                     			{
                     				vfh.sDataLength = (short)nSupressedLength;
                     				vfh.byteFlags = 1;
                     				nBack = 2;
                  				}
                     			else
                     			{
                     				vfh.nDataLength = nSupressedLength;
                     				vfh.byteFlags = 3;
                     				nBack = 0;
                  				}
                                                                           
 								vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);

	                     		if (nBack != 0)
	                     		{
	                     			System.arraycopy(cTempData, vfh.sOwnOffset + 6, cTempData, vfh.sOwnOffset + 6 - nBack, nSupressedLength);              			
	                     			nTempData -= nBack;
	                     		}
							  
			   						int nStart = vfh.sOwnOffset + 6 - nBack + nSupressedLength;
    		   					for (int i = 0; i < nSupressionLength + nBack; i++) cTempData[nStart + i] = 0;

                     			vfh.byteFlags |= 0x40;
                     			vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
                     		}
                     		else // Place VFH before data even if no blanks supressed
                     		{
                     			vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);
                     			nSupressionLength = 0;
                     		}
                     	}
                     	
                     	if (nSupressionLength == 0)						// Place VFH before data
                     	{
                     		int nBack = 5;
                     		vfh.ConvertToCharArray(cTempData, vfh.sOwnOffset);

                     		System.arraycopy(cTempData, vfh.sOwnOffset + 6, cTempData, vfh.sOwnOffset + 1, nDatLenComplete);  // Place VFH before data              			

	                   	int nStart = vfh.sOwnOffset + 1 + nDatLenComplete;
    		   				for (int i = 0; i < nBack; i++) cTempData[nStart + i] = 0;
                 
                     		nTempData -= nBack;
                     	}
                     	
                     	nTempData += nDatLen - nSupressionLength;
                     
                     }

						  // Add record to output buffer
						  nDatLen = (nTempData - vrh.nOwnOffset - 5);
                     int nBack = 0;
                     if (nDatLen <= 0xff)
                     {
                     	vrh.byteDataLength = (byte)nDatLen;
                     	vrh.byteFlags = 0;
                     	nBack = 3;
                    	}
                     else if (nDatLen <= 0xffff)
                     {
                     	vrh.sDataLength = (short)nDatLen;
                     	vrh.byteFlags = 1;
                     	nBack = 2;
                  	}
                     else
                     {
                     	vrh.nDataLength = nDatLen;
                     	vrh.byteFlags = 3;
                     	nBack = 0;
                  	}
                  
					   vrh.ConvertToCharArray(cTempData, vrh.nOwnOffset);
                                             
                  if (nBack != 0)
               	{
                  		System.arraycopy(cTempData, vrh.nOwnOffset + 5, cTempData, vrh.nOwnOffset + 5 - nBack, nDatLen);
                  		int nStart = vrh.nOwnOffset + 5 - nBack + nDatLen;
                  		for (int i = 0; i < nBack; i++) cTempData[nStart + i] = 0;
                  		nTempData -= nBack;
                  	}
                  
                     if (nData + nDatLen + 5 - nBack >= nDataMax)	// size of record larger than buffer
                     {												// keep row in save buffer for next call
               		 	m_JdbcInfo.nSaveRowBufferBytes[m_JdbcInfo.nRqId] = nDatLen + 5 - nBack;
               	 		m_lRepliedDataLength = nData;
               	 		return fd;
                  	}
                  
                  	try
                  	{
                     	System.arraycopy(cTempData, 0, cData, nData, nDatLen + 5 - nBack);	// Copy row data
                  	}
               		catch(Exception e)
                  	{
                      	LogPrintln(1, "Copying row data failed.");
                      	LogPrintln(1, " Reason: " + e.toString());			// log Exception

                      	ErrorHandling(e, SrvPrb);	// process Exception
                      	m_szReplyData = null;

                      	fd.nRc = 8;
                      	return fd;
                  	}

                  	// Store record in output buffer
   					nData += nDatLen + 5 - nBack;
                  
			          Rsh.nNumberVRH++;	// Increase number of rows fetched
			          Rsh.ConvertToCharArray(cData, Rsh.nOwnOffset);
                  fd.nRecordsFetched++;
                  if (--m_JdbcInfo.nMaxRecords[m_JdbcInfo.nRqId] <= 0)
                  {
                  	  fd.bEOF = true;
                  	  break;
                  }					  
		   	}
						  
      	m_lRepliedDataLength = nData;
	      if (!fd.bEOF) fd.bEOF = !bNext;
			   
			   return fd;
			}
			
			return fd;

		}

      catch (SQLException e)
      {
          LogPrintln(1, "Retrieving row data failed.");
          LogPrintln(1, " Reason: " + e.toString());			// log Exception

          ErrorHandling(e, SrvPrb);	// process Exception
          m_szReplyData = null;

			 fd.nRc = 8;
			 return fd;
		}
      catch (Exception e)
      {
         LogPrintln(1, e.toString());
         ErrorHandling(e, SrvPrb);		// Process Exception
         m_szReplyData = null;
         fd.nRc = 8;
         return fd;
      }
   
   }
   
   FD_RETURN MakeReturn(SRVPRB SrvPrb, FD_RETURN fd, String szMessage, int nRc)
   {
      LogPrintln(1, szMessage);	// log message
      ErrorHandling(szMessage, SrvPrb);	// set error reply
      fd.nRc = nRc;
      return fd;
   }

   int Cleanup(boolean bPreserveSession)
   {
		if (m_JdbcInfo != null)
		{
	   		for (int i = 0; i < JdbcInfo.MAX_STMT; i++)
   			{
   				if (m_JdbcInfo.cSaveRowBuffer[i] != null)
   				{
   					m_JdbcInfo.cSaveRowBuffer[i] = null;
   					m_JdbcInfo.nSaveRowBufferBytes[i] = 0;
   				}
  
      			if (m_JdbcInfo.fields[i] != null)
      			{
      				for (int j = 0; j < m_JdbcInfo.fields[i].length; j++) m_JdbcInfo.fields[i][j] = null;
      				m_JdbcInfo.fields[i] = null;
     				}
     			
     				if (m_JdbcInfo.szSql[i] != null) m_JdbcInfo.szSql[i] = null;
     				if (m_JdbcInfo.szSqlSave[i] != null) m_JdbcInfo.szSqlSave[i] = null;
   			}
   			
   			if (bPreserveSession == false) m_JdbcInfo.Disconnect();
   		}

		return 0;
   }

   int Build_Full_DSH(SRVPRB SrvPrb)
   {
      if (m_szReplyData != null) m_szReplyData = null;
	   m_szReplyData = new char[BUFFER_SIZE];

      if (m_szReplyData != null)
      {
	      char cData[] = m_szReplyData;
			int nData = 0;
		
			DSH Dsh = new DSH();
			Dsh.nOwnOffset = nData;							// Create new DSH
			Dsh.nSize = DSH.SIZE;								// Set length of DSH
			Dsh.nOffsetNext = 0;
			Dsh.nNumberRSH = 1;
			Dsh.nOffsetFirstRSH = Dsh.nSize;
			Dsh.SetEyeCatcher("DSH ");
		  
			cData = Dsh.ConvertToCharArray(cData, nData);
			nData += Dsh.nSize;								// Advance by length of DSH
		  
			RSH Rsh = new RSH();
			Rsh.nOwnOffset = nData;							// Create new RSH
			Rsh.nSize = RSH.SIZE;								// Set length of RSH
			Rsh.nOffsetNext = 0;							// Initialize RSH members
			Rsh.nNumberFDH = 0;
			Rsh.nOffsetFirstFDH = 0;
			Rsh.nOffsetFirstVRH = 0;
			Rsh.nNumberVRH = 0;

         cData = Rsh.ConvertToCharArray(cData, nData);	// Write RSH as character array to cData
			nData += Rsh.nSize;								// Advance by sizeof RSH

			FDH Fdh = null;
    
         int nNumCols = 0;									// Get number of columns
         ResultSetMetaData RSMD = null;
                                                       
         try
         {
              RSMD = ((PreparedStatement)m_JdbcInfo.statement[m_JdbcInfo.nRqId]).getMetaData();
              if (RSMD != null) nNumCols = RSMD.getColumnCount();	
         }	
         catch(SQLException e)
         {
            LogPrintln(1, "getColumnCount failed.");					// log failed getColumnCount()
            LogPrintln(1, " Reason: " + e.toString());			// log Exception
    		
            ErrorHandling(e, SrvPrb);	// process Exception
            m_szReplyData = null;
    				    
            return 8;
         }
        
		 	if (m_JdbcInfo.fields[m_JdbcInfo.nRqId] != null) 	// Free field info structure
		 	{
			 	for (int i = 0; i < m_JdbcInfo.fields[m_JdbcInfo.nRqId].length; i++) m_JdbcInfo.fields[m_JdbcInfo.nRqId][i] = null;
			 	m_JdbcInfo.fields[m_JdbcInfo.nRqId] = null;
		 	}		 	

			if (nNumCols == 0)											// If no columns
			{
            String szAnswer = "00000000000000EXHD001600000000";								// Set replied parameter message:
            // Bytes 0-7   000000000 records fetched as result
            // Bytes 8- 10 000       X'00' (reserved)
            // Byte  11    EXHD      This record contains a DSH
            // Byte  12    00        EXHD fetched flag
            // Bytes 13-16 0016      Length of DSH
            // Bytes 17-20 0000      X'0000'
			    m_szReplyParameter = szAnswer.toCharArray();						// Send only reply parameter
			    m_lRepliedParmLength = m_szReplyParameter.length;
			    SrvPrb.InitPrb(0, (short)m_lRepliedParmLength , (short)0);
             return 0;
         }
			else if (nNumCols != 0)	   		            // Else if any columns
			{
			 	m_JdbcInfo.fields[m_JdbcInfo.nRqId] = new FLDDEF[nNumCols];
			
			 	for (int i = 0; i < nNumCols; i++) m_JdbcInfo.fields[m_JdbcInfo.nRqId][i] = new FLDDEF();
		 	}

      	LogPrintln(3, "Build_Full_DSH: Column info");
            
         // Get column descriptions from JDBC and fill fields array
			int nCol = 0;
         for (nCol = 0; nCol < nNumCols; nCol++)
         {
            Rsh.nNumberFDH++;														// Increase number of FDHs in RSH
            if (Fdh != null) Fdh.nOffsetNext = nData - Fdh.nOwnOffset;	// Set forward pointer of previous FDH
            else Rsh.nOffsetFirstFDH = nData - Rsh.nOwnOffset;					// or RSH pointer to FDHs
                    
            Fdh = new FDH();
            Fdh.nOffsetNext = 0;		// Default: No more FDHs
            if (RSMD != null)
				{
               try
                  {
                     String szLogColType = "Unknown";
                     String szColumnName = RSMD.getColumnName(nCol + 1);
                     int nColumnType = RSMD.getColumnType(nCol + 1);
                     int nColumnSize = RSMD.getPrecision(nCol + 1);
                     int nColumnScale = RSMD.getScale(nCol + 1);
                     int nColumnNullable = RSMD.isNullable(nCol + 1);
                     if (nColumnSize == 0) nColumnSize = RSMD.getColumnDisplaySize(nCol + 1);
                     if (nColumnNullable != ResultSetMetaData.columnNoNulls) nColumnNullable = ResultSetMetaData.columnNullable;
                     else nColumnNullable = ResultSetMetaData.columnNoNulls;
                     m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_datatype = (short)nColumnType;
                     m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_columnsize = nColumnSize;
                     m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_decimaldigits = (short)nColumnScale;
                     m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_nullable = (short)nColumnNullable;
						   m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = nColumnSize;
						   switch (nColumnType)
						   {
				      case java.sql.Types.TINYINT:
				      {
					      szLogColType = "TINYINT";
								Fdh.nSqlFieldLength = 2;										// Set length to 2 bytes
								Fdh.sSqlDataType = DB2_SMALL;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 2;
								break;
					   }
                     case java.sql.Types.BIT:
                     {
					      szLogColType = "BIT";
								Fdh.nSqlFieldLength = 2;										// Set length to 2 bytes
								Fdh.sSqlDataType = DB2_SMALL;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 2;
								break;
					   }
							 case java.sql.Types.BOOLEAN:
							 {
							    szLogColType = "BOOLEAN";
								Fdh.nSqlFieldLength = 2;										// Set length to 2 bytes
								Fdh.sSqlDataType = DB2_SMALL;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 2;
								break;
							 }
							 case java.sql.Types.SMALLINT:
							 {
							    szLogColType = "SMALLINT";
								Fdh.nSqlFieldLength = 2;										// Set length to 2 bytes
								Fdh.sSqlDataType = DB2_SMALL;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 2;
								break;
							 }
							 case java.sql.Types.INTEGER:
						    {
							    szLogColType = "INTEGER";
								Fdh.nSqlFieldLength = 4;										// Set length to 4 bytes
								Fdh.sSqlDataType = DB2_INTEGER;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 4;
								break;
							}
							case java.sql.Types.BIGINT:
						    {
							    szLogColType = "BIGINT";
								Fdh.nSqlFieldLength = 4;										// Set length to 4 bytes
								Fdh.sSqlDataType = DB2_INTEGER;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 4;
								break;
							}
							 case java.sql.Types.REAL:
							 {
							    szLogColType = "REAL";
								Fdh.nSqlFieldLength = 8;										// Set length to 8 bytes
								Fdh.sSqlDataType = DB2_FLOAT;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 8;
								break;
							 }
							 case java.sql.Types.FLOAT:
							 {
							    szLogColType = "FLOAT";
								Fdh.nSqlFieldLength = 8;										// Set length to 8 bytes
								Fdh.sSqlDataType = DB2_FLOAT;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 8;
								break;
							}
							case java.sql.Types.DOUBLE:
						    {
							    szLogColType = "DOUBLE";
								Fdh.nSqlFieldLength = 8;										// Set length to 8 bytes
								Fdh.sSqlDataType = DB2_FLOAT;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 8;
							 	break;
							}

							case java.sql.Types.NUMERIC:
							 {
							    szLogColType = "NUMERIC";
								Fdh.nSqlFieldLength = nColumnSize * 256 + nColumnScale;	// number of total digits, number of digits after decimal point
								Fdh.sSqlDataType = DB2_PACK;

								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = nColumnSize / 2 + 1;
						 	    break;
							 }
							 case java.sql.Types.DECIMAL:
							 {
							    szLogColType = "DECIMAL";
								Fdh.nSqlFieldLength = nColumnSize * 256 + nColumnScale;	// number of total digits, number of digits after decimal point
							 	Fdh.sSqlDataType = DB2_PACK;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = nColumnSize / 2 + 1;
								break;
							 }
							 case java.sql.Types.CHAR:
							 {
							    szLogColType = "CHAR";
								Fdh.nSqlFieldLength = nColumnSize;				// fixed length character string, length
							 	Fdh.sSqlDataType = DB2_CHAR;
							 	break;
							 }
							case java.sql.Types.VARCHAR:
							{
							    szLogColType = "VARCHAR";
								Fdh.nSqlFieldLength = nColumnSize;				// variable length character string, max length
								Fdh.sSqlDataType = DB2_VCHAR;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len += 2;
								break;
							}
							case java.sql.Types.LONGVARCHAR:		// LVCHAR goes for DATA descriptions
							{
							    szLogColType = "LONGVARCHAR";
							 	if (nColumnSize > 0x7ffd) nColumnSize = 0x7ffd;	// max.length 32.765 bytes
								Fdh.nSqlFieldLength = nColumnSize;				// character for data descriptions, max length
							 	Fdh.sSqlDataType = DB2_LVCHAR;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_columnsize = nColumnSize;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = nColumnSize;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len += 2;
								break;
							}
							case java.sql.Types.VARBINARY:
							{
							    szLogColType = "VARBINARY";
								Fdh.nSqlFieldLength = nColumnSize;				// variable length graphic string, max length
								Fdh.sSqlDataType = DB2_VGRAPH;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len += 2;
							 	break;
							}
							case java.sql.Types.LONGVARBINARY:
							{
							    szLogColType = "LONGVARBINARY";
							 	if (nColumnSize > 0x7ffd) nColumnSize = 0x7ffd;	// max.length 32.765 bytes
								Fdh.nSqlFieldLength = nColumnSize;				// variable length byte string, max length
							 	Fdh.sSqlDataType = DB2_VGRAPH;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_columnsize = nColumnSize;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = nColumnSize;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len += 2;
								break;
							}
							case java.sql.Types.DATE:
							{
							    szLogColType = "DATE";
								Fdh.nSqlFieldLength = 10;						// 10 bytes date representation
							 	Fdh.sSqlDataType = DB2_DATE;
							 	m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 10;
							 	break;
							}
							case java.sql.Types.TIME:
							{
							    szLogColType = "TIME";
								Fdh.nSqlFieldLength = 8;						// 8 bytes time representation
								Fdh.sSqlDataType = DB2_TIME;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 8;
								break;
							}
							case java.sql.Types.TIMESTAMP:
							{
							    szLogColType = "TIMESTAMP";
								Fdh.nSqlFieldLength = 26;						// 26 bytes timestamp representation
								Fdh.sSqlDataType = DB2_TIMESTP;
								m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len = 26;
								break;
							}
							default:
							{
								String szMessage = "Bad column type " + Integer.toString(nColumnType) + " in column " + Integer.toString(nCol) + ".";
								LogPrintln(1, szMessage);
								ErrorHandling(szMessage, SrvPrb);
								m_szReplyData = null;
                        return 8;
							}
						}
						m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type = Fdh.sSqlDataType;
						m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_DB2_type += nColumnNullable;
						
						if (m_Server.m_Logger.m_nLogLevel >= 3)
						{
                     StringBuffer szLog = new StringBuffer("Column ");
                     szLog.append(nCol + 1); szLog.append(":");
                     szLog.append(" type="); szLog.append(m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_datatype);
                     szLog.append(", typename="); szLog.append(szLogColType);
                     szLog.append(", size="); szLog.append(m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_columnsize);
                     szLog.append(", scale="); szLog.append(m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_decimaldigits);
                     szLog.append(", nullable="); szLog.append(m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_nullable);
                     szLog.append(", db2_len="); szLog.append(m_JdbcInfo.fields[m_JdbcInfo.nRqId][nCol].fld_db2_len);
                     LogPrintln(3, szLog.toString());
						}
						
						Fdh.szFieldName = szColumnName.toCharArray();					// Store Column name in FDH
						Fdh.byteFieldNameLength = (byte)szColumnName.length();
						Fdh.nSize = FDH.SIZE + Fdh.byteFieldNameLength;

						Fdh.sSqlDataType += nColumnNullable;
						
						if (m_JdbcInfo.nOutCcsId[m_JdbcInfo.nRqId] != 0)			// If a coded character set id is specified add it
						{
							int nOutCcsId = m_JdbcInfo.nOutCcsId[m_JdbcInfo.nRqId];
							Fdh.sCcsId = (short)nOutCcsId;		// Coded character set id
							Fdh.nSize += 2;
                  }	
						
						Fdh.nOwnOffset = nData;												// Create new FDH
						Fdh.nOffsetNext = nData + Fdh.nSize - Fdh.nOwnOffset;		// always create forward pointer
                              
						if (nCol == nNumCols - 1) Fdh.nOffsetNext = 0;					// But only for intermediate FDHs				
						cData = Fdh.ConvertToCharArray(cData, nData);					// Write FDH as character array to cData
						nData += Fdh.nSize;															// Advance by length of FDH
               }
               catch (SQLException e)
               {
                  LogPrintln(1, "Retrieving column meta data failed.");
                  LogPrintln(1, " Reason: " + e.toString());

                  ErrorHandling(e, SrvPrb);
                  m_szReplyData = null;

                  return 8;
               }
            }
         }
    		Rsh.nOffsetFirstVRH = nData - Rsh.nOwnOffset;		// Set RSH pointer to offset of first VRH
         cData = Rsh.ConvertToCharArray(cData, Rsh.nOwnOffset);		// Update RSH info
		  
         m_lRepliedDataLength = nData;

         return 0;		
      }

   	return 0;
   }
    	
   int Build_Follow_DSH(SRVPRB SrvPrb)
   {
      if (m_szReplyData != null) m_szReplyData = null;
	   m_szReplyData = new char[BUFFER_SIZE];

	   if (m_szReplyData != null)
	   {
	      char cData[] = m_szReplyData;
			int nData = 0;
		
		  	DSH Dsh = new DSH();
			Dsh.nOwnOffset = nData;							// Create new DSH
			Dsh.nSize = DSH.SIZE;								// Set length of DSH
			Dsh.nOffsetNext = 0;
			Dsh.nNumberRSH = 1;
			Dsh.nOffsetFirstRSH = Dsh.nSize;
			Dsh.SetEyeCatcher("DSH ");
		  
			cData = Dsh.ConvertToCharArray(cData, nData);
			nData += Dsh.nSize;								// Advance by length of DSH
		  
			RSH Rsh = new RSH();
			Rsh.nOwnOffset = nData;							// Create new RSH
			Rsh.nSize = RSH.SIZE;								// Set length of RSH
			Rsh.nOffsetNext = 0;							// Initialize RSH members
			Rsh.nNumberFDH = 0;
			Rsh.nOffsetFirstFDH = 0;
			Rsh.nOffsetFirstVRH = 0;
			Rsh.nNumberVRH = 0;

			cData = Rsh.ConvertToCharArray(cData, nData);		// Write RSH as character array to cData
			nData += Rsh.nSize;									// Advance by sizeof RSH
         Rsh.nOffsetFirstVRH = nData - Rsh.nOwnOffset;		// Set RSH pointer to offset of first VRH
         cData = Rsh.ConvertToCharArray(cData, Rsh.nOwnOffset);		// Update RSH info
		  
		  	m_lRepliedDataLength = nData;
		}
      return 0;
   }

   boolean SqlHeadersToHostFormat(char cData[])
   {
      DSH DshTemp = new DSH();	// Read data from client char[] (contains only SQL elements)
      RSH RshTemp = new RSH();	// and translate to host DSH element format
      FDH FdhTemp = new FDH();	// without changing fields unless necessary without blanking out any part
      VRH VrhTemp = new VRH();	// of the character array
      int nLength = 0;
	    
      if (cData == null) return false;

      DSH Dsh = new DSH(cData, 0);		// Create first DSH from start of buffer
		do
      {	
         DshTemp.nSize = Dsh.nSize;	// Save internal DSH variables in temporary structure
         DshTemp.nOffsetNext = Dsh.nOffsetNext;
         DshTemp.nNumberRSH = Dsh.nNumberRSH;
         DshTemp.nOffsetFirstRSH = Dsh.nOffsetFirstRSH;
         System.arraycopy(Dsh.szEyeCatcher, 0, DshTemp.szEyeCatcher, 0, Dsh.szEyeCatcher.length);

		  	Dsh.nSize = Utils.Halfword2Short((short)Dsh.nSize) & 0xffff;	// Convert member bytes to host format
         Dsh.nOffsetNext = Utils.Halfword2Short((short)Dsh.nOffsetNext) & 0xffff;
         Dsh.nNumberRSH = Utils.Halfword2Short((short)Dsh.nNumberRSH) & 0xffff;
         Dsh.nOffsetFirstRSH = Utils.Halfword2Short((short)Dsh.nOffsetFirstRSH) & 0xffff;
         Dsh.nVersion = Utils.Halfword2Short((short)Dsh.nVersion) & 0xffff;
		  	Utils.ascii2ebcdic(Dsh.szEyeCatcher, 4, 0);
		  
		  	Dsh.ConvertToCharArray(cData, Dsh.nOwnOffset);	// Store changes in buffer
         if (DshTemp.szEyeCatcher[0] != 'D' || DshTemp.szEyeCatcher[1] != 'S' || DshTemp.szEyeCatcher[2] != 'H') return false;
		  
			if (DshTemp.nNumberRSH != 0 && DshTemp.nOffsetFirstRSH != 0)	// If DSH contains any RSH structures
			{
				RSH Rsh = new RSH(cData, DshTemp.nOffsetFirstRSH + Dsh.nOwnOffset, DshTemp.nVersion);
         		for (long lRSH = 0; lRSH < DshTemp.nNumberRSH; lRSH++) // For every RSH in this DSH
			 	{
			 		RshTemp.nSize = Rsh.nSize;
			 		RshTemp.nNumberFDH = Rsh.nNumberFDH;
			 		RshTemp.nNumberVRH = Rsh.nNumberVRH;
			 		RshTemp.nOffsetFirstFDH = Rsh.nOffsetFirstFDH;
			 		RshTemp.nOffsetFirstVRH = Rsh.nOffsetFirstVRH;
			 		RshTemp.nOffsetNext = Rsh.nOffsetNext;
			 		
         			Rsh.nSize = Utils.Halfword2Short((short)Rsh.nSize) & 0xffff;
					Rsh.nNumberFDH = Utils.Halfword2Short((short)Rsh.nNumberFDH) & 0xffff;
					Rsh.nNumberVRH = Utils.Halfword2Short((short)Rsh.nNumberVRH) & 0xffff;
					Rsh.nOffsetFirstFDH = Utils.Halfword2Short((short)Rsh.nOffsetFirstFDH) & 0xffff;
		      	Rsh.nOffsetFirstVRH = Utils.Halfword2Short((short)Rsh.nOffsetFirstVRH) & 0xffff;
         			Rsh.nOffsetNext = Utils.Halfword2Short((short)Rsh.nOffsetNext) & 0xffff;
		  		
	 			Rsh.ConvertToCharArray(cData, Rsh.nOwnOffset);
         		
         			if (RshTemp.nNumberFDH != 0 && RshTemp.nOffsetFirstFDH != 0)	// If any FDH for this RSH structure
         			{
         				FDH Fdh = new FDH(cData, Rsh.nOwnOffset + RshTemp.nOffsetFirstFDH);        				
						for (long lFDH = 0; lFDH < RshTemp.nNumberFDH; lFDH++) // For every FDH in this RSH
						{
               			FdhTemp.nSize = Fdh.nSize;
	               		FdhTemp.byteFieldNameLength = Fdh.byteFieldNameLength;
    	           			FdhTemp.nOffsetNext = Fdh.nOffsetNext;
        	       			FdhTemp.sSqlDataType = Fdh.sSqlDataType;
            	   			FdhTemp.nSqlFieldLength = Fdh.nSqlFieldLength;
         	      			
            	   			Fdh.nSize = Utils.Halfword2Short((short)Fdh.nSize) & 0xffff;
               			Fdh.nSqlFieldLength = Utils.Halfword2Short((short)Fdh.nSqlFieldLength) & 0xffff;
         	      			Fdh.nOffsetNext = Utils.Halfword2Short((short)Fdh.nOffsetNext) & 0xffff;
               			Fdh.sSqlDataType = Utils.Halfword2Short(Fdh.sSqlDataType);
               			Fdh.sCcsId = Utils.Halfword2Short(Fdh.sCcsId);
		         				Utils.ascii2ebcdic(Fdh.szFieldName, Fdh.byteFieldNameLength, 0);
         				Fdh.ConvertToCharArray(cData, Fdh.nOwnOffset);
					  		
				  			if (lFDH < RshTemp.nNumberFDH - 1)
				  			{														
				  				Fdh = new FDH(cData, Fdh.nOwnOffset + FdhTemp.nOffsetNext);    
				  			}	
				  		}
         			}
					  
					  if (RshTemp.nNumberVRH != 0 && RshTemp.nOffsetFirstVRH != 0)
					  {
	                  VRH Vrh = new VRH(cData, Rsh.nOwnOffset + RshTemp.nOffsetFirstVRH);        				
		   					for (long lVRH = 0; lVRH < RshTemp.nNumberVRH; lVRH++)	// for each VRH in this RSH
							{
								VrhTemp.byteDataLength = Vrh.byteDataLength;
					   			VrhTemp.byteFlags = Vrh.byteFlags;
					  			VrhTemp.nDataLength = Vrh.nDataLength;
						  		VrhTemp.sDataLength = Vrh.sDataLength;
	       	      			Vrh.sDataLength = Utils.Halfword2Short(Vrh.sDataLength);
         	      			Vrh.nDataLength = Utils.Fullword2Int(Vrh.nDataLength);
         	      			
         	      			if ((VrhTemp.byteFlags & 0x03) == 0) nLength = (VrhTemp.byteDataLength & 0xff) + 2;		// Length of VRH including header
         	      			else if ((VrhTemp.byteFlags & 0x03) == 1) nLength = (VrhTemp.sDataLength & 0xffff) + 3;
						  		else if ((VrhTemp.byteFlags & 0x03) == 3) nLength = (VrhTemp.nDataLength & 0xffffffff) + 5;
			         				Vrh.ConvertToCharArray(cData, Vrh.nOwnOffset);
						  		
						  		if (lVRH < RshTemp.nNumberVRH - 1)
						  		{
						  			try
						  			{
				  					   Vrh = new VRH(cData, Vrh.nOwnOffset + nLength);
				  					}
				  					catch (Exception e)
				  					{
							         LogPrintln(1, "Converting VRH failed.");
							 
            				      LogPrintln(1, " Reason: " + e.toString());
	       				         return false;		//return error
         				      }
				         	}
					  		}	
					  }

			  			if (lRSH < DshTemp.nNumberRSH - 1)		// If more than one RSH structure			
			  			{
				    		Rsh = new RSH(cData, Rsh.nOwnOffset + RshTemp.nOffsetNext, DshTemp.nVersion);
				 		}
			 	}
			 }
				  
      	if (DshTemp.nOffsetNext != 0)								// If more than one DSH structure
     	   	Dsh = new DSH(cData, Dsh.nOwnOffset + DshTemp.nOffsetNext);	// Process next DSH if available
      	else Dsh = null;											// else break; out of all loops
      } while(Dsh != null);
	  
      return true;
   }
   
	void ErrorHandling(Exception e, SRVPRB SrvPrb)	// Process Exception
	{
	 	LogStackPrintln("ServerThread : Caught exception: " + e.toString(), e);			// Log exception
	 	String szMessage = "[JDBC] SQLException: " + e.toString();
	 	m_szReplyParameter = szMessage.toCharArray();
	 	m_lRepliedParmLength = szMessage.length();
	 	SrvPrb.InitPrb(TCA_JDBC_ERROR, (short)m_lRepliedParmLength , (short)0);
	}					

	void ErrorHandling(String szMessage, SRVPRB SrvPrb)
	{
	 	m_szReplyParameter = szMessage.toCharArray();
	 	m_lRepliedParmLength = szMessage.length();
	 	SrvPrb.InitPrb(TCA_JDBC_ERROR, (short)m_lRepliedParmLength , (short)0);

	}					
  
   int ReceiveData(InputStream FromClient, byte ptr[], int nLen)
   {
      int rc = 0;
      try
      {
         for (int i = 0; i < nLen; i++) ptr[i] = 0;
         int nRead = 0;
         while (nRead < nLen && rc != -1)		// Receive data from client until all nLen bytes are in,
         {										// whether they come in pieces or after the read timeout
            try { rc = FromClient.read(ptr, nRead, nLen - nRead); if (rc > 0) nRead += rc; }
            catch (InterruptedIOException e) {}	// Timeout on socket read: keep waiting
         }
         if (rc != -1) rc = nRead;
         if (rc == -1)					// If -1 returned then Socket to client was closed
         {
            LogPrintln(1, "Socket to client was closed.");	// Log closing socket
            try
            {
               m_SocketToClient.close();
            }
            catch (IOException e)
            {
               LogPrintln(1, "m_SocketToClient.close() failed: " + e.toString());
            }
            m_SocketToClient = null;
         }
         else
         {
            LogPrintBytes("Data from client,", ptr, rc);	// Log received request
         }
      }
      catch (InterruptedIOException e) {}		// Timeout on socket read
      catch (IOException e)
      {
         LogPrintln(1, "Reading data from client failure: " + e.toString());	// Log read error
         rc = -1;
      }
      catch (Exception e)						// Any other error:
      {
		 	LogStackPrintln("ServerThread : Caught exception: " + e.toString(), e);	// Log exception
		 	rc = -1;								// prevent looping
      }
      if (rc <= -1 && m_JdbcInfo != null) Cleanup(false);	// Free memory for all request ids
      return rc;
   }
   
   void SendData(OutputStream ToClient, byte ptr[], int nLen)
   {
      int rc = 0; 
      try
      {
         LogPrintBytes("Data to client,", ptr, nLen);	// Log reply
         ToClient.write(ptr, 0, nLen);	// Reply with byte array
         ToClient.flush();
         m_lBytesSent += nLen;		// Increase output bytes counter
      }
      catch (InterruptedIOException e) {}	// Timeout on socket write
      catch (IOException e)
      {
         LogPrintln(1, "Sending data to client failure: " + e.toString());	// Log write error
      }
      catch (Exception e)
      {
         LogStackPrintln("ServerThread : Caught exception: " + e.toString(), e);	// Log exception
      }
   }
   
   void Free()	// Called on exit
	{
      LogPrintln(1, "ServerThread ended");	// Log ending thread
      m_Server.m_ThreadList.RemoveEntry(this);	// Remove this thread from thread list
	}

	void CloseConnections()
	{
      try
      {
         if (m_SocketToClient != null) m_SocketToClient.close();
      }
      catch (IOException e)
      {
         LogPrintln(1, "IOException: " + e.toString());	// Log exception
      }
      m_SocketToClient = null;
   }

	String RequestStatus()
	{
		String szStatus = "";

		szStatus = m_Server.m_ThreadList.MakeStatus();

		LogPrintln(1, "Status: " + szStatus);

		return szStatus;
	}
	
	void RequestStop()
	{
	   System.out.println("Server received stop signal.");

		m_Server.Stop();	// Invoke server stop routine
	}
	
	void RequestTerminate()
	{
		m_Server.Terminate();	// Invoke server terminate routine
	}

	void RequestSetOption(String szData)
	{
		if (szData == null || szData.length() == 0) return;
		
		String szOption = szData.substring(0, 4);
		int nOption = 0;
		try { nOption = Integer.parseInt(szOption); }
		catch (Exception e) {}
		if (nOption == Server.OPTION_LOGLEVEL)	// If set log level option
		{
			String szLogLevel = szData.substring(4, 5);
			if (szLogLevel.charAt(0) == ' ') return;

			int nLogLevel = -1;			
			try { nLogLevel = Integer.parseInt(szLogLevel); }
			catch (Exception e) {}
			if (nLogLevel != -1)
			{
		   		LogPrintln(1, "Setting log level to " + Integer.toString(nLogLevel));
		   		m_Server.m_Logger.m_nLogLevel = nLogLevel;
		   		m_Server.m_IniChecker.PutLogLevel(m_Server.m_Logger.m_nLogLevel);
		   		m_Server.m_IniChecker.SaveIni();
       			LogPrintln(1, "Log level set to " + Integer.toString(nLogLevel));
       		}
       	}
		else if (nOption == Server.OPTION_CONSOLELOG)			// If set console log option
		{
			String szConsoleLog = szData.substring(4, 5);
			if (szConsoleLog.charAt(0) == ' ') return;
			
			m_Server.m_bConsoleLog = szConsoleLog.equals("Y");
       		LogPrintln(1, "Setting console log to '" + szConsoleLog + "'");
       		m_Server.m_IniChecker.PutConsoleLog(m_Server.m_bConsoleLog);
       		m_Server.m_IniChecker.SaveIni();
       		LogPrintln(1, "Console log set to '" + szConsoleLog + "'");
        	if (szConsoleLog.equals("Y"))
          	 m_Server.m_Logger.WriteConsoleLog("Console log activated.");
        	else
	         m_Server.m_Logger.WriteConsoleLog("Console log deactivated.");
      }
	}

	void LogPrint(int nType, String szMsg)
   {
      m_Logger.WriteLog(nType, "[" + m_szClientAddress + ":" + m_szClientPort + "] : " + szMsg);	// Log message with client info
   }	

	void LogPrintln(int nType, String szMsg)
   {
      m_Logger.WriteLog(nType, "[" + m_szClientAddress + ":" + m_szClientPort + "] : " + szMsg + "\n");	// Log message with client info
   }	

	void LogPrintBytes(String szMsg, byte Bytes[], int nLength)
   {
      m_Logger.WriteBytes("[" + m_szClientAddress + ":" + m_szClientPort + "] : " + szMsg, Bytes, nLength);	// Log bytes with client info
   }	

	void LogStackPrintln(String szMsg, Exception e)
   {
      m_Logger.WriteExStack("[" + m_szClientAddress + ":" + m_szClientPort + "] : " + szMsg, e);	// Log exception stack with client info
   }	

	void LogStackPrintln(String szMsg, Error e)
   {
      m_Logger.WriteExStack("[" + m_szClientAddress + ":" + m_szClientPort + "] : " + szMsg, e);	// Log exception stack with client info
   }
}
