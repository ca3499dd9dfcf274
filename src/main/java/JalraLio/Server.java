/*
 * Acts both as the launcher of the server and as a command-line client for a copy already running
 * on this host. The constructor parses the arguments and loads the configuration through
 * IniChecker. It then builds the language, logger and thread list and runs at most one action,
 * checked in the order start, stop, status, set option. Each client action opens a plain or SSL
 * socket to the local host on the configured port and sends a fixed request key string. It then
 * polls for the reply with 1 second read timeouts for up to 5 seconds. StartServer calls start()
 * to launch the socket loop only when its probe ends in an exception; Stop shuts that loop down
 * again, and Terminate saves the configuration and exits.
 */
package JalraLio;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class Server {

  public final static String  INTERN_MAIN_VERSION  = "MAINVERSION_9";
  public final static String  INTERN_SUB_VERSION   = "SUBVERSION_0";


  public final static String INTERN_REVISION = "$Rev: 12 $";

  // external version: built from INTERN_MAIN_VERSION, INTERN_SUB_VERSION and the revision number of INTERN_REVISION
  // e.g.: INTERN_MAIN_VERSION = "MAINVERSION_8", INTERN_SUB_VERSION = "SUBVERSION_0"
  //       with revision $Rev: 15 $ gives the external version "8.0.15"
  public final static String STR_SERVER_MAIN_VERSION   = INTERN_MAIN_VERSION.substring("MAINVERSION_".length());
  public final static String STR_SERVER_SUB_VERSION    = INTERN_SUB_VERSION.substring("SUBVERSION_".length());
  public final static String STR_SERVER_SERVICE_PACK   = "0";
  public final static String STR_SERVER_BUILD          = "150113";
  public final static String STR_SERVER_REVISION       = INTERN_REVISION.substring("$Rev: ".length(), INTERN_REVISION.length() - " $".length());
  public final static String STR_SERVER_VERSION        = STR_SERVER_MAIN_VERSION.concat(".").concat(STR_SERVER_SUB_VERSION).concat(".").concat(STR_SERVER_REVISION);

  // length of option id
  public final static int LENGTH_OF_OPTION           =     4;
  // option values
  public final static int OPTION_LOGLEVEL             =     1;
  /**
   * This value and OPTION_LOGLEVEL are single bits, so both can be held in m_nOptionToSet at once.
   * RequestSetOption tests bit 1 and then bit 2.
   */
  public final static int OPTION_CONSOLELOG           =     2;

  IniChecker    m_IniChecker        = null;
  Lng           m_Lng               = null;
  ServerLogger  m_Logger            = null;
  boolean   m_bSsl                  = false;
  boolean   m_bInfo                 = false;
  /**
   * Nothing in this class sets either flag, so the wait loop in start() ends only when other code
   * does. Being volatile, each poll sees the latest write made by another thread.
   */
  volatile boolean m_bSocketLoopOk  = false;
  volatile boolean m_bSocketLoopKo  = false;
  boolean   m_bConsoleLog           = false;
  int       m_nServerPort           = 0;
  int       m_nMaxClients           = 0;
  /**
   * Raised only through the synchronized IncreaseRequestCounter, so increments from concurrent
   * threads are not lost.
   */
  int       m_nRequestCounter       = 0;
  /**
   * Bit set built from /LL: (bit 1) and /CL: (bit 2). Giving both, for example "/LL:2 /CL:Y",
   * yields 3, and two separate set-option connections follow.
   */
  int       m_nOptionToSet          = 0;
  SocketLoop  m_SocketLoop = null;
  ThreadList  m_ThreadList = null;
  End       m_End = null;
  String    m_szLangId = null;
  String    m_szIniFile = null;
  /**
   * Stays null unless /I: names a non-empty file, and is passed to ServerLogger as is.
   */
  String    m_szLogFile = null;

  // options
  boolean  m_bStartServer         = false;
  boolean  m_bStopServer          = false;
  boolean  m_bStatusRequest       = false;
  boolean  m_bSetOptionRequest    = false;
  String   m_szLogLevel           = null;
  String   m_szConsoleLog         = null;

  /**
   * All the work, including any System.exit, happens inside the constructor.
   */
  public static void main(String[] args) {
    new Server(args);
  }

  Server(String[] args) {
    // With no arguments, parsing and the help check are skipped. No action flag is set, so after
    // logging the header the constructor makes no request.
    if (args != null && args.length > 0) {
      for (int i = 0; i < args.length; i++) {
        if (args[i].equalsIgnoreCase("-start")) {
          m_bStartServer = true;
        }
        else if (args[i].equalsIgnoreCase("-stop")) {
          m_bStopServer = true;
        }
        else if (args[i].equalsIgnoreCase("-status")) {
          m_bStatusRequest = true;
        }
        else if (args[i].equalsIgnoreCase("-setoption")) {
          m_bSetOptionRequest = true;
        }
        else if (args[i].equalsIgnoreCase("/D")) {
          m_bInfo = true;
        }
        else if (args[i].toUpperCase().startsWith("/L:")) {
          if (args[i].length() >= 4)
            m_szLangId = args[i].substring(3,4);
          else
            m_szLangId = "E";
        }
        else if (args[i].toUpperCase().startsWith("/I:")) {
          // store ini file name (perhaps with path)
          m_szIniFile = args[i].substring(3);
          // A bare "/I:" counts as no file name, so IniChecker searches in its default way and no
          // log file name is derived.
          if (m_szIniFile != null && m_szIniFile.length() == 0)
            m_szIniFile = null;

          // if full file name is specified, extract the filename
          // and give it to logger as name
          if (m_szIniFile != null) {
            String szIniFile = m_szIniFile;
            File file = new File(m_szIniFile);

            // Any path is cut down to its file name, because the log is written to LogDir, by
            // default the ini's own folder: "conf/srv.ini" and "./srv.ini" log to "srv.log" there.
            szIniFile = file.getName();
            file = null;

            // Cuts at the first dot, so "srv.prod.ini" gives "srv.log".
            int nIndex = szIniFile.indexOf(".");
            m_szLogFile = nIndex >= 0 ? szIniFile.substring(0, nIndex) : szIniFile;

            m_szLogFile = m_szLogFile.concat(".log");
          }
        }
        else if (args[i].toUpperCase().startsWith("/LL:")) {
          // The level is one character: "/LL:25" keeps "2", and a bare "/LL:" sends "1".
          m_nOptionToSet |= OPTION_LOGLEVEL;
          if (args[i].length() >= 5)
            m_szLogLevel = args[i].substring(4,5);
          else
            m_szLogLevel = "1";
        }
        else if (args[i].toUpperCase().startsWith("/CL:")) {
          // Same single-character rule as /LL:; a bare "/CL:" sends "N".
          m_nOptionToSet |= OPTION_CONSOLELOG;
          if (args[i].length() >= 5)
            m_szConsoleLog = args[i].substring(4,5);
          else
            m_szConsoleLog = "N";
        }
        else if (args[i].toUpperCase().startsWith("/H")
                || args[i].toUpperCase().startsWith("/?")
                || args[i].toUpperCase().startsWith("-H")
                || args[i].toUpperCase().startsWith("-?")
                || !args[i].startsWith("/")
                ) {
          // Any argument not starting with "/" that is not one of the four dash commands shows
          // help and exits, for example "start" without the dash. Unknown slash arguments such as
          // "/X" are passed over silently.
          DisplayHelp();
          System.exit(0);
        }
      }

      // Arguments were given but none of them chose an action.
      if (!m_bStartServer && !m_bStopServer && !m_bStatusRequest && !m_bSetOptionRequest) {
        DisplayHelp();
        System.exit(0);
      }
    }

    // /D is handed on here; when the file is not found, the search details it collects are printed
    // below.
    m_IniChecker = new IniChecker(m_bInfo, m_szIniFile);

    // Exits with code 1 before any logger exists, so this message reaches only the console.
    if (!m_IniChecker.m_bIniFound) {
      if (m_IniChecker.m_szSearchInfo.length() != 0) {
        System.out.println("\nInformation for locating configuration file:");
        System.out.println(m_IniChecker.m_szSearchInfo);
      }

      System.out.println(IniChecker.PROD_NAME_EXT
                              .concat(" ")
                              .concat(STR_SERVER_VERSION)
                              .concat("\nConfiguration file '")
                              .concat(m_szIniFile == null ? IniChecker.INI_NAME : m_szIniFile)
                              .concat("' not found. No further processing."));
      System.exit(1);
    }

    // language id explicitly specified
    if (m_szLangId != null)
      m_IniChecker.PutLanguage(m_szLangId);

    // Built after the possible PutLanguage call, so a /L: choice is already in the configuration
    // when the language is loaded; the logger in turn needs this Lng.
    m_Lng = new Lng(m_IniChecker);
    m_Logger = new ServerLogger(m_IniChecker, m_Lng, m_szLogFile);

    m_ThreadList = new ThreadList(this);

    // These four settings come from the configuration file; none can be given on the command line.
    m_bSsl          = m_IniChecker.GetServerSsl();
    m_nServerPort   = m_IniChecker.GetServerPort();
    m_nMaxClients   = m_IniChecker.GetMaxClients();
    m_bConsoleLog   = m_IniChecker.GetConsoleLog();

    // check for jdk 1.4 and above
    String szJavaVersion = System.getProperty("java.version");
    // This is a string comparison. "1.3.1" sorts before "1.4" and turns SSL off, while "1.8.0_202"
    // and "11" sort after it, so the configured value stands.
    if (szJavaVersion.compareTo("1.4") < 0)
      m_bSsl = false;

    LogPrintln(1, "--------------------------------------------------------------------------------");
    LogPrintln(1, IniChecker.PROD_NAME_EXT
        .concat(" ")
        .concat(STR_SERVER_VERSION));
    LogPrintln(1, IniChecker.COPYRIGHT_BY);
    LogJavaProperties();

    LogPrintln(1, "Specified configuration file '".concat(m_szIniFile==null ? "null" : m_szIniFile).concat("'"));
    LogPrintln(1, "Server : using configuration file '".concat(m_IniChecker.m_szIniName).concat("'"));

    // Only the first flag set in this order runs: "-stop -start" still starts.
    if (m_bStartServer) {
      StartServer();
    }
    else if (m_bStopServer) {
      StopServer();
    }
    else if (m_bStatusRequest) {
      RequestStatus();
    }
    else if (m_bSetOptionRequest) {
      RequestSetOption();
    }
  }

  void DisplayHelp() {
    String szServer = IniChecker.PROD_NAME_EXT
                  .concat(" ")
                  .concat(STR_SERVER_VERSION);

    System.out.println();
    System.out.println(szServer);
    System.out.println(IniChecker.COPYRIGHT_BY);

    System.out.println();
    System.out.println("Options:");
    System.out.println("-start        : start the server");
    System.out.println("-stop         : stop the server");
    System.out.println("-status       : display the server status");
    System.out.println("Parameter:");
    System.out.println("/?            : show this help");
    System.out.println("/I:INIfile    : use the specified configuration file");
  }

  /**
   * Runs the server in this process. It starts the socket loop thread and then polls every 100 ms
   * until it reports success or failure. There is no time limit on this wait.
   */
  public void start() {
    System.out.println(IniChecker.PROD_NAME_EXT
        .concat(" ")
        .concat(STR_SERVER_VERSION));
    System.out.println(IniChecker.COPYRIGHT_BY);
    System.out.println();

    System.out.println("Starting server ...");

    m_SocketLoop = new SocketLoop(this);
    m_SocketLoop.start();

    // wait until started or end
    while (!m_bSocketLoopOk && !m_bSocketLoopKo) {
      try { Thread.sleep(100); } catch (InterruptedException e){}
    }

    // m_End is created only in this branch, and Stop relies on it.
    if (m_bSocketLoopOk) {
      m_End = new End(this);
      m_End.start();
      try { Thread.sleep(200); } catch (InterruptedException e){}

      System.out.println("Using configuration file '".concat(m_IniChecker.m_szIniName).concat("'."));

      // A level of 0 means the logging notice is left out of the console output.
      if (m_Logger.m_nLogLevel >= 1) {
        System.out.println("Logging is activated (Level = ".concat(Integer.toString(m_Logger.m_nLogLevel)).concat(", Logfile = '".concat(m_Logger.m_szLogFile).concat("')")));
      }

      System.out.println("Server started.");
      LogPrintln(1, "Server started.");
    }
    else if (m_bSocketLoopKo) {
      System.out.println("Starting server failed!");
      System.out.println(" See log file ".concat(m_Logger.m_szLogFile).concat(" for more details."));

      // A level of 0 is lifted to 1 just for the two failure lines, and the stored level is put
      // back afterwards.
      int nStoreLogLevel = m_Logger.m_nLogLevel;

      if (m_Logger.m_nLogLevel == 0)
        m_Logger.m_nLogLevel = 1;

      LogPrintln(1, m_Logger.m_szCriticalFailure.toString());
      LogPrintln(1, "Server : start failed.");

      m_Logger.m_nLogLevel = nStoreLogLevel;
    }
  }

  /**
   * Needs a start() that reached the success branch, since m_End is assigned only there. Open
   * client threads are closed first, then the loop's stop flag is set and End is ended. Always
   * returns true.
   */
  public boolean Stop() {
    if (m_ThreadList.m_nThreads > 0)
      m_ThreadList.CloseAllThreads();

    m_SocketLoop.m_fStopThread = true;
    m_End.end();

    // Blocks without limit, checking every 100 ms, until the socket loop reports its thread as
    // stopped.
    while (!m_SocketLoop.IsThreadStopped()) {
      try { Thread.sleep(100); } catch (InterruptedException e){}
    }

    m_SocketLoop = null;
    m_End = null;

    LogPrintln(1, "Server stopped.");
    System.out.println("Server stopped.");

    return true;
  }

  /**
   * Saves the configuration before logging and exiting with code 0, so the save happens even
   * though the process ends right after.
   */
  void Terminate() {
    m_IniChecker.SaveIni();
    LogPrintln(1, "Server terminates.");

    System.exit(0);
  }

  /**
   * Asks a running instance for its status text. The reply starts with 8 bytes: a decimal length
   * followed by that many bytes of text, or else the start of an SRVPRB error header.
   */
  void RequestStatus() {
    LogPrintln(1, "Server : status request received.");

    try {
      // Connect to local server
      Socket s = (m_bSsl ? SSLSocketFactory.getDefault() : SocketFactory.getDefault()).createSocket(InetAddress.getLocalHost(), m_nServerPort);

      // Each read below waits at most 1 second. The loops retry such reads until 5 seconds have
      // passed since lStart.
      if (s != null) {
        // Set socket timeout for all read actions
        s.setSoTimeout(1000);

        PrintWriter socketOut = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
        InputStream socketIn = s.getInputStream();

        if (socketOut != null && socketIn != null) {
          // send request key as string
          socketOut.print("$$$INTERNAL_STATUS_REQUEST$$$                                   ");
          // Flushed so the key leaves at once; the server only answers once it has the request.
          socketOut.flush();

          boolean bNoAnswer = false;

          // The first read may return fewer than 8 bytes; the loop below stops as soon as any byte
          // arrives.
          byte bStatusLength[] = new byte[8];
          int nRead = 0;

          // get status information length at first (only 8 bytes)
          // and ignore possible read timeout error
          try { nRead = socketIn.read(bStatusLength, 0, bStatusLength.length); } catch (java.net.SocketTimeoutException e) { }

          // Taken after the first read, so the first try can add up to 1 second to the 5 second
          // window.
          long lStart = System.currentTimeMillis();

          // wait for status information to come (or for max 5 seconds)
          while (nRead <= 0) {
            // ignore possible read timeout error
            try { nRead = socketIn.read(bStatusLength, 0, bStatusLength.length); } catch (java.net.SocketTimeoutException e) { }

            if (System.currentTimeMillis() > lStart + 5000) {
              bNoAnswer = true;
              break;
            }
          }

          // A socket accepted the connection but sent nothing within 5 seconds, so it is reported
          // as some other program.
          if (bNoAnswer) {
            System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
            System.out.println("Server is not running.");
            System.out.println("There is a server socket listening on port ".concat(Integer.toString(m_nServerPort)).concat(",\nbut it seems not to be the ").concat(IniChecker.PROD_NAME_EXT).concat("."));
            LogPrintln(1, "Server is not running.");
            LogPrintln(1, "There is a server socket listening on port ".concat(Integer.toString(m_nServerPort)).concat(", but it seems not to be the ").concat(IniChecker.PROD_NAME_EXT).concat("."));
          }
          else {
            // For example, the bytes "00000120" parse to 120, and 120 bytes of status text are
            // read below.
            int nStatusLength = 0;

            // get status information length
            try { nStatusLength = Integer.parseInt(new String(bStatusLength)); }
            catch (Exception e)
            {
              // The first 8 bytes were not a decimal number, so they are taken as the start of an
              // SRVPRB header. Reads in this branch have no local timeout catch, so a timeout here
              // ends in the outer handler.
              String szRplyPrm  = "";

              // header
              byte bHeader[] = new byte[SRVPRB.SIZEOF];

              // server returned connect error (header)
              nRead = socketIn.read(bHeader, 8, bHeader.length-8);

              lStart = System.currentTimeMillis();

              // wait for status information to come (or for max 5 seconds)
              while (nRead <= 0) {
                nRead = socketIn.read(bHeader, 8, bHeader.length-8);

                if (System.currentTimeMillis() > lStart + 5000) {
                  break;
                }
              }

              // Puts the 8 bytes already read back in front, which rebuilds the whole header in
              // one buffer for PrbFromBuffer.
              System.arraycopy(bStatusLength, 0, bHeader, 0, 8);

              // RplyPrmLen from this header sets how many message bytes follow. A value of 0
              // leaves the message empty, and "Connection was refused by server" is reported
              // instead.
              SRVPRB SrvPrb = SRVPRB.PrbFromBuffer(bHeader, SRVPRB.HOST_2_PC);	// convert header to problem structure

              // available parameter ?
              if (SrvPrb.RplyPrmLen != 0) {
                byte[] bRplyPrm = new byte[SrvPrb.RplyPrmLen];

                nRead = socketIn.read(bRplyPrm, 0, SrvPrb.RplyPrmLen);

                lStart = System.currentTimeMillis();

                // wait for status information to come (or for max 5 seconds)
                while (nRead <= 0) {
                  nRead = socketIn.read(bRplyPrm, 0, SrvPrb.RplyPrmLen);

                  if (System.currentTimeMillis() > lStart + 5000) {
                    break;
                  }
                }

                char cRplyPrm[] = new char[bRplyPrm.length];

                for (int i = 0; i < bRplyPrm.length; i++) {
                  // Masking with 0xff maps each byte to 0..255 rather than sign-extending, so byte
                  // -1 becomes char 255 and not 65535.
                  cRplyPrm[i] = (char) (bRplyPrm[i] & 0xff);
                }

                // Runs over the array, which is then turned into the message text, so the
                // conversion must happen before new String.
                Utils.ebcdic2ascii(cRplyPrm, cRplyPrm.length, 0);

                szRplyPrm = new String(cRplyPrm);
              }

              System.out.println("Requesting status information failed.");

              if (szRplyPrm.length() != 0) {
                LogPrintln(1, "Server : Requesting status information failed (".concat(szRplyPrm).concat(")."));
                System.out.println(szRplyPrm);
              }
              else {
                LogPrintln(1, "Server : Requesting status information failed (Connection was refused by server).");
                System.out.println(" Connection was refused by server.");
              }
            }

            // A length of 0, or the error branch above, prints no status text.
            if (nStatusLength != 0) {
              byte bStatus[] = new byte[nStatusLength];

              nRead = socketIn.read(bStatus, 0, bStatus.length);
              int nTotal = Math.max(nRead, 0);
              // The text may come in pieces; each read adds to what is in. lStart is not reset
              // before this loop, so the 5 second deadline still counts from the length read.
              while (nTotal < bStatus.length) {
                nRead = socketIn.read(bStatus, nTotal, bStatus.length - nTotal);
                if (nRead > 0) nTotal += nRead;

                if (System.currentTimeMillis() > lStart + 5000)
                  break;
              }

              // The whole buffer is used. If the deadline passed first, the bytes that never
              // arrived are still zero when printed.
              String szStatus = new String(bStatus, 0, bStatus.length);
              System.out.println(szStatus);
            }
          }

          // Reached only on a normal return; an exception skips these closes and goes to a handler
          // below.
          socketOut.close();
          socketIn.close();
          s.close();
        }
      }
    } catch (java.net.ConnectException ce) {
      // Nothing listens on the port, so this is the ordinary report that the server is down.
      System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
      System.out.println("Server is not running.");

      LogPrintln(1, "Server is not running.");
    } catch (Exception e) {
      System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
      System.out.println("Requesting status information failed.");
      System.out.println(" See log file ".concat(m_Logger.m_szLogFile).concat(" for more details."));

      // Same temporary lift of a zero log level as in start(), so the exception gets recorded.
      int nStoreLogLevel = m_Logger.m_nLogLevel;

      if (m_Logger.m_nLogLevel == 0)
        m_Logger.m_nLogLevel = 1;

      LogPrintln(1, "Server : requesting status information failed.");
      LogPrintln(1, "Exception caught:");
      LogPrintln(1, e.toString());

      m_Logger.m_nLogLevel = nStoreLogLevel;
    }
  }

  /**
   * Sends one request per option bit set in m_nOptionToSet, each on its own connection, and prints
   * whether the server answered "OK".
   */
  void RequestSetOption() {
    LogPrintln(1, "Server : set option request received.");

    String szOption = "";
    String szValue  = "";
    String szFiller = "";

    // nOption walks the bits 1 and 2, while nOptions only counts the two passes.
    int nOption = 1;
    int nOptions = 1;

    while (nOptions <= 2) {
      szOption = "";
      szValue  = "";

      // Masking with a bit that is not set gives 0, which matches neither constant, so szValue
      // stays empty and this pass sends nothing.
      if ((m_nOptionToSet&nOption) == OPTION_LOGLEVEL) {
        LogPrintln(1, " Setting option 'LOGLEVEL'.");
        szValue = m_szLogLevel;
      }
      else if ((m_nOptionToSet&nOption) == OPTION_CONSOLELOG) {
        LogPrintln(1, " Setting option 'CONSOLELOG'.");
        szValue = m_szConsoleLog;
      }

      if (szValue.length() != 0) {
        // Pads the option number to LENGTH_OF_OPTION digits, so 1 becomes "0001" and 2 becomes
        // "0002".
        szOption = Integer.toString(nOption);
        while (szOption.length() < LENGTH_OF_OPTION)
          szOption = "0".concat(szOption);
      }

      // The value is always one character here, so the filler is 27 spaces. With the 32-character
      // key and 4 digits, that makes a 64-character request such as key + "0001" + "3" + spaces.
      szFiller = "                                ".substring(0, 28-szValue.length());

      // Both are empty exactly when the bit for this pass is not set.
      if (szOption.length() != 0 && szValue.length() != 0) {
        try {
          // Connect to local server
          Socket s = (m_bSsl ? SSLSocketFactory.getDefault() : SocketFactory.getDefault()).createSocket(InetAddress.getLocalHost(), m_nServerPort);

          if (s != null) {
            // Set socket timeout for all read actions
            s.setSoTimeout(1000);

            PrintWriter socketOut = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
            InputStream socketIn = s.getInputStream();

            if (socketOut != null && socketIn != null) {
              // send request key and option as string
              socketOut.print("$$$INTERNAL_SETOPTION_REQUEST$$$".concat(szOption).concat(szValue).concat(szFiller));
              socketOut.flush();

              boolean bNoAnswer = false;

              byte[] bOk = new byte[2];
              int nRead = 0;

              // get "Ok" as information and ignore possible read timeout errors
              try { nRead = socketIn.read(bOk, 0, bOk.length); } catch (java.net.SocketTimeoutException e) { }

              long lStart = System.currentTimeMillis();

              // wait for "Ok" to come (or for max 5 seconds)
              while (nRead <= 0) {
                // ignore possible read timeout errors
                try { nRead = socketIn.read(bOk, 0, bOk.length); } catch (java.net.SocketTimeoutException e) { }

                if (System.currentTimeMillis() > lStart + 5000) {
                  bNoAnswer = true;
                  break;
                }
              }

              if (bNoAnswer) {
                System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
                System.out.println("Server is not running.");
                System.out.println("There is a server socket listening on port ".concat(Integer.toString(m_nServerPort)).concat(",\nbut it seems not to be the ").concat(IniChecker.PROD_NAME_EXT).concat("."));
                LogPrintln(1, "Server is not running.");
                LogPrintln(1, "There is a server socket listening on port ".concat(Integer.toString(m_nServerPort)).concat(", but it seems not to be the ").concat(IniChecker.PROD_NAME_EXT).concat("."));
              }
              else {
              	// Any two bytes other than "OK" count as failure, including a reply cut to one
              	// byte, where the second byte stays zero.
              	String szResult = new String(bOk);

              	if (szResult.equals("OK"))
              		System.out.println("Option set.");
              	else
              		System.out.println("Setting option failed.");
              }

              socketOut.close();
              socketIn.close();
              s.close();
            }
          }
        }
        catch (java.net.ConnectException ce) {
          System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
          System.out.println("Server is not running.");

          LogPrintln(1, "Server is not running.");
        } catch (Exception e) {
          System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
          System.out.println("Setting option failed.");

          int nStoreLogLevel = m_Logger.m_nLogLevel;

          if (m_Logger.m_nLogLevel == 0)
            m_Logger.m_nLogLevel = 1;

          LogPrintln(1, "Server : Setting option failed.");
          LogPrintln(1, "Exception caught:");
          LogPrintln(1, e.toString());

          m_Logger.m_nLogLevel = nStoreLogLevel;
        }
      }

      // Doubling moves to the next bit: 1, then 2. The loop ends after the second pass.
      nOptions++;
      nOption *= 2;
    }
  }

  /**
   * First asks the running instance how many requests are active and asks for confirmation if
   * there are any. Then, on the same connection, it sends the stop request and, after an "OK", the
   * termination request.
   */
  void StopServer() {
    LogPrintln(1, "Server : stop request received.");

    try {
      // Connect to local server
      Socket s = (m_bSsl ? SSLSocketFactory.getDefault() : SocketFactory.getDefault()).createSocket(InetAddress.getLocalHost(), m_nServerPort);

      if (s != null) {
        // Set socket timeout for all read actions
        s.setSoTimeout(1000);

        PrintWriter socketOut = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
        InputStream socketIn = s.getInputStream();

        if (socketOut != null && socketIn != null) {
          // send request key as string
          socketOut.print("$$$INTERNAL_COUNT_REQUEST$$$                                    ");
          socketOut.flush();

          boolean bNoAnswer = false;

          // Eight ASCII digits are expected, such as "00000003" for three active requests.
          // Anything that does not parse leads to the header branch below.
          byte bCount[] = new byte[8];
          int nRead = 0;

          // get number of active connections at first (only 8 bytes)
          // and ignore possible read timeout error
          try { nRead = socketIn.read(bCount, 0, bCount.length); } catch (java.net.SocketTimeoutException e) { }

          long lStart = System.currentTimeMillis();

          // wait for number of active connections to come (or for max 5 seconds)
          while (nRead <= 0) {
            // ignore possible read timeout error
            try { nRead = socketIn.read(bCount, 0, bCount.length); } catch (java.net.SocketTimeoutException e) { }

            if (System.currentTimeMillis() > lStart + 5000) {
              bNoAnswer = true;
              break;
            }
          }

          // Stays true unless there is no answer, an error header comes back, or the user
          // declines.
          boolean bStop = true;
          int nActiveRequests = 0;

          if (bNoAnswer) {
            System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
            System.out.println("Server is not running.");
            System.out.println("There is a server socket listening on port ".concat(Integer.toString(m_nServerPort)).concat(",\nbut it seems not to be the ").concat(IniChecker.PROD_NAME_EXT).concat("."));
            LogPrintln(1, "Server is not running.");
            LogPrintln(1, "There is a server socket listening on port ".concat(Integer.toString(m_nServerPort)).concat(", but it seems not to be the ").concat(IniChecker.PROD_NAME_EXT).concat("."));
            bStop = false;
          }
          else {
            System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
            System.out.println("Server is running.");

            // get number of active connections
            try { nActiveRequests = Integer.parseInt(new String(bCount)); }
            catch (Exception e)
            {
              // Handled like the error header in RequestStatus. bStop is cleared at the end, so no
              // stop request is sent.
              String szRplyPrm  = "";

              // header
              byte bHeader[] = new byte[SRVPRB.SIZEOF];

              // server returned connect error (header)
              nRead = socketIn.read(bHeader, 8, bHeader.length-8);

              lStart = System.currentTimeMillis();

              // wait for status information to come (or for max 5 seconds)
              while (nRead <= 0) {
                nRead = socketIn.read(bHeader, 8, bHeader.length-8);

                if (System.currentTimeMillis() > lStart + 5000) {
                  break;
                }
              }

              System.arraycopy(bCount, 0, bHeader, 0, 8);

              SRVPRB SrvPrb = SRVPRB.PrbFromBuffer(bHeader, SRVPRB.HOST_2_PC);	// convert header to problem structure

              // available parameter ?
              if (SrvPrb.RplyPrmLen != 0) {
                byte[] bRplyPrm = new byte[SrvPrb.RplyPrmLen];

                nRead = socketIn.read(bRplyPrm, 0, SrvPrb.RplyPrmLen);

                // lStart is not reset before this loop, so its 5 seconds still count from the
                // start of the header wait.
                while (nRead <= 0) {
                  nRead = socketIn.read(bRplyPrm, 0, SrvPrb.RplyPrmLen);

                  if (System.currentTimeMillis() > lStart + 5000) {
                    break;
                  }
                }

                char cRplyPrm[] = new char[bRplyPrm.length];

                for (int i = 0; i < bRplyPrm.length; i++) {
                  cRplyPrm[i] = (char) (bRplyPrm[i] & 0xff);
                }

                Utils.ebcdic2ascii(cRplyPrm, cRplyPrm.length, 0);

                szRplyPrm = new String(cRplyPrm);
              }

              System.out.println("Stopping server failed.");

              if (szRplyPrm.length() != 0) {
                LogPrintln(1, "Server : Stopping server failed (".concat(szRplyPrm).concat(")."));
                System.out.println(szRplyPrm);
              }
              else {
                LogPrintln(1, "Server : Stopping server failed (Connection was refused by server).");
                System.out.println(" Connection was refused by server.");
              }

              bStop = false;
            }
          }

          // With no active requests the stop goes ahead without asking.
          if (nActiveRequests > 0) {
            if (nActiveRequests == 1)
              System.out.println("There is 1 active request.");
            else
              System.out.println("There are ".concat(Integer.toString(nActiveRequests)).concat(" active requests."));
            System.out.println("Really stopping the server (Type 'y' and press 'Enter') ?");

            try {
              byte[] bArray = new byte[256];
              // Reads at most 256 bytes from the console. Any input starting with "y" or "Y"
              // continues, and an empty read (end of input) keeps bStop true as well.
              int nRc = System.in.read(bArray);

              if (nRc > 0) {
                String szInput = new String(bArray, 0, nRc);

                // any input other than "y" ?
                if (!szInput.toLowerCase().startsWith("y")) {
                  bStop = false;
                }
              }
            } catch (java.io.IOException e) { }
          }

          // The stop key goes on the same connection as the count request, so the server must
          // accept a second request on it.
          if (bStop) {
            System.out.println("Sending stop signal ...");

            // send request key as string
            socketOut.print("$$$INTERNAL_STOP_REQUEST$$$                                     ");
            socketOut.flush();

            // get "Ok" as information
            byte[] bOk = new byte[2];
            // These reads are not wrapped like the first ones. A timeout here goes to the outer
            // handler and is reported as "Stop request failed."
            nRead = socketIn.read(bOk, 0, bOk.length);

            lStart = System.currentTimeMillis();

            // wait for "Ok" to come (or for max 5 seconds)
            while (nRead <= 0) {
              nRead = socketIn.read(bOk, 0, bOk.length);

              if (System.currentTimeMillis() > lStart + 5000)
                break;
            }

            String szResult = new String(bOk);

            // The termination request is sent only after an "OK". Nothing is read back afterwards
            // before the streams are closed.
            if (szResult.equals("OK")) {
              System.out.println("Server stopped.");

              socketOut.print("$$$INTERNAL_TERM_REQUEST$$$                                     ");
              socketOut.flush();
            }
            else {
              System.out.println("Stopping server failed.");
            }
          }

          socketOut.close();
          socketIn.close();
        }

        // Closes the socket after the streams; unlike the other client actions, it does so even
        // when the stream check fails.
        s.close();
      }
    } catch (java.net.ConnectException ce) {
      System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
      System.out.println("Server is not running.");

      LogPrintln(1, "Server is not running.");
    } catch (Exception e) {
      System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
      System.out.println("Stop request failed.");
      System.out.println(" See log file ".concat(m_Logger.m_szLogFile).concat(" for more details."));

      int nStoreLogLevel = m_Logger.m_nLogLevel;

      if (m_Logger.m_nLogLevel == 0)
        m_Logger.m_nLogLevel = 1;

      LogPrintln(1, "Server : stop request failed.");
      LogPrintln(1, "Exception caught:");
      LogPrintln(1, e.toString());

      m_Logger.m_nLogLevel = nStoreLogLevel;
    }
  }

  /**
   * Probes the port with an "is started" request. Any exception in the probe, not only a refused
   * connection, falls through to start() and launches the server in this process.
   */
  void StartServer() {
    LogPrintln(1, "Server : start request received.");

    try {
      // Connect to local server
      Socket s = (m_bSsl ? SSLSocketFactory.getDefault() : SocketFactory.getDefault()).createSocket(InetAddress.getLocalHost(), m_nServerPort);

      if (s != null) {
        // Set socket timeout for all read actions
        s.setSoTimeout(1000);

        PrintWriter socketOut = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
        InputStream socketIn = s.getInputStream();

        if (socketOut != null && socketIn != null) {
          // send request key as string
          socketOut.print("$$$INTERNAL_ISSTARTED_REQUEST$$$                                ");
          socketOut.flush();

          boolean bNoAnswer = false;

          // Three bytes are expected, to be compared with "YES".
          byte[] bYes = new byte[3];
          int nRead = 0;

          // get "Yes, server already running" as information
          // and ignore possible read timeout errors
          try { nRead = socketIn.read(bYes, 0, bYes.length); } catch (java.net.SocketTimeoutException e) { }

          long lStart = System.currentTimeMillis();

          // wait for "Yes, server already running" to come (or for max 5 seconds)
          while (nRead <= 0) {
            // ignore possible read timeout errors
            try { nRead = socketIn.read(bYes, 0, bYes.length); } catch (java.net.SocketTimeoutException e) { }

            if (System.currentTimeMillis() > lStart + 5000) {
              bNoAnswer = true;
              break;
            }
          }

          // A silent listener blocks the start: the user is told and the program waits for Enter,
          // then returns without starting.
          if (bNoAnswer) {
            System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
            System.out.println("There is already a server socket listening on port ".concat(Integer.toString(m_nServerPort)).concat(".\nUnable to start the ").concat(IniChecker.PROD_NAME_EXT).concat("."));
            LogPrintln(1, "There is already a server socket listening on port ".concat(Integer.toString(m_nServerPort)).concat(". Unable to start the ").concat(IniChecker.PROD_NAME_EXT).concat("."));

            System.out.println("");
            System.out.println("Press <ENTER> to return to console ...");

            System.in.read();
          }
          else {
          	// A three-byte answer other than "YES" prints nothing and does not start the server
          	// either.
          	String szResult = new String(bYes);

          	if (szResult.equals("YES")) {
	            System.out.println(IniChecker.PROD_NAME_EXT.concat(" ").concat(STR_SERVER_VERSION));
	            System.out.println("Server is already running.");
	            LogPrintln(1, "Server is already running.");

	            System.out.println("");
	            System.out.println("Press <ENTER> to return to console ...");

	            System.in.read();
          	}
          }

          socketOut.close();
          socketIn.close();
        }

        s.close();
      }
    } catch (Exception e) {
      // A refused connection means the port is free, so the server is started here.
      start();
    }
  }

  /**
   * The ++ is a read and a write, so locking on this Server keeps increments from concurrent
   * threads from overwriting each other.
   */
  synchronized void IncreaseRequestCounter() {
    m_nRequestCounter ++;               // increase request counter
  }

  void LogPrint(int nType, String szMsg) {
    m_Logger.WriteLog(nType, szMsg);
  }

  void LogPrintln(int nType, String szMsg) {
    // String.valueOf turns a null message into "null", so the concat does not throw.
    m_Logger.WriteLog(nType, String.valueOf(szMsg).concat("\n"));
  }

  // put properties to the log
  void LogJavaProperties() {
    String szJavaVersion = "";
    String szJavaVendor = "";
    String szJavaHome = "";
    String szOsName = "";
    String szOsArch = "";
    String szOsVersion = "";
    String szClassPath = "";
    String szUserHome = "";

    // Each property sits in its own try, so a refused property, or a null one that makes concat
    // throw, logs the "NOT allowed" line and the rest are still logged.
    try {
      szJavaVersion = System.getProperty("java.version");
      LogPrintln(1, "Java version: ".concat(szJavaVersion));
    } catch (Exception e) { LogPrintln(1, "NOT allowed to retrieve java version!"); }

    try {
      szJavaVendor = System.getProperty("java.vendor");
      LogPrintln(1, "Java vendor: ".concat(szJavaVendor));
    } catch (Exception e) { LogPrintln(1, "NOT allowed to retrieve java vendor!"); }

    try {
      szJavaHome = System.getProperty("java.home");
      LogPrintln(1, "Java Home: ".concat(szJavaHome));
    } catch (Exception e) { LogPrintln(1, "NOT allowed to retrieve java home directory!"); }

    try {
      szOsName = System.getProperty("os.name");
      LogPrintln(1, "Operating system: ".concat(szOsName));
    } catch (Exception e) { LogPrintln(1, "NOT allowed to retrieve Operating system!"); }

    try {
      szOsArch = System.getProperty("os.arch");
      LogPrintln(1, "Operating system architecture: ".concat(szOsArch));
    } catch (Exception e) { LogPrintln(1, "NOT allowed to retrieve Operating system architecture!"); }

    try {
      szOsVersion = System.getProperty("os.version");
      LogPrintln(1, "Operating system version: ".concat(szOsVersion));
    } catch (Exception e) { LogPrintln(1, "NOT allowed to retrieve Operating system version!"); }

    try {
      szClassPath = System.getProperty("java.class.path");
      LogPrintln(1, "Classpath: ".concat(szClassPath));
    } catch (Exception e) { LogPrintln(1, "NOT allowed to retrieve classpath!"); }

    try {
      szUserHome = System.getProperty("user.home");
      LogPrintln(1, "User Home: ".concat(szUserHome));
    } catch (Exception e) { LogPrintln(1, "NOT allowed to retrieve user home directory!"); }
  }
}
