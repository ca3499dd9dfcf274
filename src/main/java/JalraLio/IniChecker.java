/*
 * Locates, loads and saves the server's key/value configuration file, and offers typed getters and
 * setters for its entries. Init picks the file: an absolute path is opened directly, and otherwise
 * the class path entries, the user home, the Java home and the system class loader's resources are
 * tried in that order until one succeeds. A successful GetIni or resource lookup leaves an open
 * stream in m_InStream and the matching name in m_szIniName. LoadIni then parses that stream into
 * m_Properties and closes it. The getters and setters act on m_Properties in memory, and only
 * SaveIni writes them back to m_szIniName, while m_szSearchInfo collects a newline-terminated
 * trace of each search step.
 */
package JalraLio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class IniChecker
{
    /**
     * Holds the parsed entries and is null when no file was found or parsing failed; the Get and
     * Put methods use it without a null check, so they need a successful load first.
     */
    Properties m_Properties;
    URLConnection m_URLConnection;
    InputStream m_InputStream;
    
    static final String PROD_NAME = "tcACCESS";
    static final String PROD_NAME_EXT = PROD_NAME.concat(" OST Server");
    static final String COMP_NAME = "Acme Data Ltd.";
    static final String COPYRIGHT = "Copyright ".concat(getCopyRightDate());
    static final String COPYRIGHT_BY = COPYRIGHT.concat(" by ").concat(COMP_NAME);
    static final String INI_NAME = "jalralio.ini";
    /**
     * Built from INI_NAME by upper-casing the first and sixth characters, "j"+"alra"+"l"+"io.ini"
     * becoming "J"+"alra"+"L"+"io.ini", which gives "JalraLio.ini". The file searches try this
     * spelling second, for case-sensitive file systems.
     */
    static final String INI_NAME_2 = INI_NAME.substring(0,1).toUpperCase().concat(INI_NAME.substring(1,5)).concat(INI_NAME.substring(5,6).toUpperCase()).concat(INI_NAME.substring(6));
    /**
     * Third spelling tried, "JALRALIO.INI"; it is used only when no explicit file name was given.
     */
    static final String INI_NAME_3 = INI_NAME.toUpperCase();
    
    static final String HEADER = "Java ".concat(PROD_NAME).concat(" Open Systems Transparency Server");
    
    /**
     * Cleared for good once SaveIni cannot open its output stream or once GetIniFromResource has
     * run, whether or not that lookup succeeded.
     */
    boolean m_bCanWrite;
    /**
     * True only after a stream to the file was obtained; Init sets it provisionally before
     * searching and clears it again if every location fails.
     */
    boolean m_bIniFound;
    
    /**
     * Stream left open by the last successful GetIni or resource lookup; LoadIni reads it and
     * closes it.
     */
    InputStream m_InStream;
    /**
     * Non-null only during SaveIni; it is reset afterwards so each save opens the file afresh.
     */
    OutputStream m_OutStream;
    
    /**
     * When true, methods print diagnostic traces to standard output.
     */
    boolean m_bInfo;
    String  m_szLineSeparator;
    
    String  m_szIniName;    //name of ini file
    String  m_szIniPath;    //path of ini file
    
    /**
     * Init does not reset this, so a second Init call appends its trace to the earlier one.
     */
    String  m_szSearchInfo = "";


  /**
   * Runs the whole search and load; no exception reports failure, so callers check m_bIniFound and
   * m_Properties afterwards.
   */
  IniChecker(boolean bInfo, String szIniFile)
  {
      Init(bInfo, szIniFile);
  }
  
  /**
   * Resets the flags and streams, finds the file, then derives m_szIniPath and loads m_Properties.
   * A null szIniFile means the three default spellings are tried, and a relative name is looked up
   * under each search location.
   */
  void Init(boolean bInfo, String szIniFile)
  {
      m_bCanWrite = true;
      m_bIniFound = false;
      m_InStream = null;
      m_OutStream = null;
      m_bInfo = bInfo;
      m_szLineSeparator = System.getProperty("line.separator");
      if(szIniFile != null)
      {
          File file = new File(szIniFile);
          // An absolute path is tried only as given; if it cannot be opened the method returns at
          // once, without the other locations, leaving m_bIniFound false and m_Properties null.
          if(file.isAbsolute())         //path is absolute
          {
              m_szSearchInfo = m_szSearchInfo.concat("Searching for specified configuration file '").concat(szIniFile).concat("'.").concat("\n");
              m_bIniFound = GetIni(szIniFile);
              if(m_bIniFound == false)
              {
                  m_szSearchInfo = m_szSearchInfo.concat("Specified configuration file NOT found!").concat("\n");
                  file = null;
                  m_Properties = null;
                  return;
              }
          }//file is absolute
          file = null;
      }//szIniFile != null
      
      //User hasn't specified a configuration file using an absolute path
      if(m_bIniFound == false)
      {
          // Set before the search and cleared only if every location fails, so after this block it
          // mirrors the search result.
          m_bIniFound = true;
          if(szIniFile != null)
          {
              m_szSearchInfo = m_szSearchInfo.concat("Configuration file specified. Using name '").concat(szIniFile).concat("'").concat("\n");
          }
          else
          {
              m_szSearchInfo = m_szSearchInfo.concat("Configuration file NOT specified. Using default name '").concat(INI_NAME).concat("'").concat("\n");
          }
          // The && chain short-circuits, so the first location that returns true stops the rest
          // and the resource loader, which disables saving, is reached only when the three
          // file-system searches fail. For example, a file in the user home but not on the class
          // path means GetIniFromJavaHome and GetIniFromResource never run.
          if((GetIniFromClassPath(szIniFile) == false)            &&
             (GetIniFromUserHome(szIniFile)  == false)            &&
             (GetIniFromJavaHome(szIniFile)  == false)            &&
             (GetIniFromResource(szIniFile)  == false))
          {
              m_bIniFound = false;
              System.out.println(PROD_NAME.concat(" OST Server: Unable to find configuration file '").concat((szIniFile == null) ? INI_NAME : szIniFile).concat("'."));
          }
      }
      
      m_Properties = null;
      
      if(m_bIniFound == true)
      {
          // m_szIniName is whatever name the successful search stored; after a resource hit it is
          // the bare resource name, so the absolute path is resolved against the working
          // directory.
          File file = new File(m_szIniName);
          m_szIniPath = file.getAbsolutePath();
          String szFile = file.getName();
          // Strips the file name so that only the directory, with its trailing separator, remains.
          // For example "/opt/app/jalralio.ini" becomes "/opt/app/". The result is the default
          // LogDir.
          m_szIniPath = m_szIniPath.replaceFirst(szFile, "");
          file = null;
          // Reached both from the absolute-path branch and from the search; in either case
          // m_InStream is the stream that step opened.
          m_Properties = LoadIni();
          if(m_Properties == null)
          {
              System.out.println(PROD_NAME.concat(" OST Server: Unable to load configuration file '".concat(m_szIniName).concat("'.")));
          }
      }
  }
  
  /**
   * Returns null when no stream was opened or when parsing throws. An empty file gives an empty
   * Properties object. An opened stream is closed.
   */
  Properties LoadIni()
  {
      Properties Props = null;
      
      if(m_InStream != null)
      {
          Props = new Properties();
          try
          {
              Props.load(m_InStream);
          }
          catch(Exception e)
          {
              Props = null;
          }
          try
          {
              m_InStream.close();
          }
          catch(IOException e)
          {
              // Ignore
          }
      }
      return Props;
  }

  /**
   * Writes m_Properties back to m_szIniName and returns true only if storing completed; it needs a
   * non-null m_Properties. Writing is skipped entirely once m_bCanWrite is false, and the method
   * then returns false.
   */
  public boolean SaveIni()
  {
      boolean bSaved = false;
      
      if(m_bCanWrite == true)
      {
          try
          {
              // Opening a FileOutputStream truncates an existing file before anything is stored.
              m_OutStream = new FileOutputStream(m_szIniName);
          }
          catch(Exception e)
          {
              if(m_bInfo == true)
              {
                  System.out.println("IniChecker::SaveIni --> caught Exception: ".concat(e.toString()));
              }
          }
          // A failed open leaves m_OutStream null, which clears m_bCanWrite so later calls do not
          // try again.
          if(m_OutStream == null)
          {
              m_bCanWrite = false;
          }
          else
          {
              if(m_bInfo == true)
              {
                  System.out.println("IniChecker::SaveIni --> got OutputStream ".concat(m_OutStream.toString()).concat(" for '").concat(m_szIniName).concat("'"));
              }
          }
      }
      
      if(m_OutStream != null)
      {
          try
          {
              String szJdk = null;
              try
              {
                  szJdk = System.getProperty("java.version", null);
              }
              catch(Exception e)
              {
                  szJdk = null;
              }
              
              // This is a string comparison, not a numeric one. "1.1.8" sorts before "1.2" and
              // takes the save branch, while "1.8" or "17" sort after it ('7' is above '.') and
              // take store, as does a missing version.
              if((szJdk != null) && (szJdk.compareTo("1.2") < 0))
              {
                  //store is available in JDK1.2 and above only
                  m_Properties.save(m_OutStream, HEADER);
              }
              else
              {
                  m_Properties.store(m_OutStream, HEADER);
              }
              
              bSaved = true;
          }
          catch(Exception e)
          {
              if(m_bInfo == true)
              {
                  System.out.println("IniChecker::SaveIni --> caught Exception: ".concat(e.toString()));
              }
          }
          try
          {
              m_OutStream.close();
          }
          catch(IOException e)
          {
              if(m_bInfo == true)
              {
                  System.out.println("IniChecker::SaveIni --> caught Exception: ".concat(e.toString()));
              }
          }
      }
      // Cleared even on failure, so the next call either opens a new stream or, with writing
      // disabled, returns false straight away.
      m_OutStream = null;
      
      return bSaved;
  }

  /**
   * Last fallback: asks the system class loader for the given name, or else for the three default
   * spellings in turn. A stream that is found becomes m_InStream for LoadIni.
   */
  boolean GetIniFromResource(String szIniFile)
  {
      boolean bFound = false;
      
      if(m_bInfo == true)
      {
          System.out.println("IniChecker::GetIniFromResource --> Searching configuration file");
      }
      
      m_szSearchInfo = m_szSearchInfo.concat("Searching configuration file via resourceloader.").concat("\n");
      
      try
      {
          if(szIniFile != null)
          {
              m_szIniName = szIniFile;
              m_InStream = ClassLoader.getSystemResourceAsStream(szIniFile);
          }
          else
          {
              // m_szIniName is set before each attempt, so after a miss it holds the last spelling
              // tried.
              m_szIniName = INI_NAME;
              m_InStream = ClassLoader.getSystemResourceAsStream(INI_NAME);
              if(m_InStream == null)
              {
                  m_szIniName = INI_NAME_2;
                  m_InStream = ClassLoader.getSystemResourceAsStream(INI_NAME_2);
              }
              if(m_InStream == null)
              {
                  m_szIniName = INI_NAME_3;
                  m_InStream = ClassLoader.getSystemResourceAsStream(INI_NAME_3);
              }
          }
          
          if(m_InStream != null)
          {
              bFound = true;
              if(m_bInfo == true)
              {
                  System.out.println("IniChecker::GetIniFromResource --> m_InStream: ".concat(m_InStream.toString()));
              }
          }
      }
      catch(Exception e)
      {
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromResource --> Exception caught: ".concat(e.toString()));
          }
      }
      // Runs on success and failure alike, so after this method SaveIni never writes.
      if(m_bCanWrite == true)
      {
          m_bCanWrite = false;
      }
      if(bFound == false)
      {
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromResource --> Configuration file NOT found via resourceloader");
          }
          m_szSearchInfo = m_szSearchInfo.concat("Configuration file NOT found via resourceloader!").concat("\n");
      }
      return bFound;
  }
  
  /**
   * Treats each entry of java.class.path, split on path.separator, as a directory and tries the
   * file there, stopping at the first entry where GetIni succeeds. A failure reading the property
   * ends the search with false, and that message is printed whatever m_bInfo says.
   */
  boolean GetIniFromClassPath(String szIniFile)
  {
      boolean bFound = false;
      
      String szClassPath = ".";
      String szSeparator = System.getProperty("path.separator");
      
      m_szSearchInfo = m_szSearchInfo.concat("Searching configuration file in classpath.").concat("\n");
      
      try
      {
          szClassPath = System.getProperty("java.class.path");
      }
      catch(Exception e)
      {
          m_szSearchInfo = m_szSearchInfo.concat("NOT allowed to retrieve classpath!").concat("\n");
          System.out.println("IniChecker::GetIniFromClassPath --> NOT allowed to retrieve classpath!");
          return bFound;
      }
      
      if(szClassPath != null)
      {
          m_szSearchInfo = m_szSearchInfo.concat("Classpath: ").concat(szClassPath).concat("\n");
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromClassPath --> classpath: ".concat(szClassPath));
          }
          
          // Each pass takes the text before the next separator and keeps the rest; the last entry,
          // with no separator after it, empties szClassPath and ends the loop. With ';' as
          // separator, "lib;C:\app\JalraLio.jar" gives "lib" and then "C:/app/JalraLio.jar".
          while(szClassPath.length() > 0)
          {
              int nIndex = szClassPath.indexOf(szSeparator);
              String szFullIniName;
              
              if(nIndex != -1)
              {
                  String szPath = szClassPath.substring(0, nIndex);
                  szClassPath = szClassPath.substring(nIndex+1);
                  szFullIniName = szPath.replace('\\', '/');
              }
              else
              {
                  if(szClassPath.length() > 0)
                  {
                      szFullIniName = szClassPath.replace('\\', '/');
                  }
                  else
                  {
                      szFullIniName = "";
                  }
                  szClassPath = "";
                  
              }
                  
              // Empty entries, as produced by two separators in a row, are skipped.
              if(szFullIniName.length() > 0)
              {
                  if(szFullIniName.endsWith("JalraLio.jar"))
                  {
                      // Cuts the jar's name, so "C:/app/JalraLio.jar" becomes "C:/app/" and the
                      // file is looked for next to the jar.
                      szFullIniName = szFullIniName.substring(0, szFullIniName.length() - "JalraLio.jar".length());
                  }
                  
                  // Makes the file name join as a child, so "C:/app" becomes "C:/app/" and then
                  // "C:/app/jalralio.ini".
                  if(szFullIniName.endsWith("/") == false)
                  {
                      szFullIniName = szFullIniName.concat("/");
                  }
                  
                  // An explicit name is tried only as given; without one, the three spellings are
                  // tried in order, starting with the lower-case one.
                  if(szIniFile != null)
                  {
                      bFound = GetIni(szFullIniName.concat(szIniFile));
                  }
                  else
                  {
                      bFound = GetIni(szFullIniName.concat(INI_NAME));
                      if(bFound == false)
                      {
                          bFound = GetIni(szFullIniName.concat(INI_NAME_2));
                      }
                      if(bFound == false)
                      {
                          bFound = GetIni(szFullIniName.concat(INI_NAME_3));
                      }
                  }
                  if(bFound == true)
                  {
                      break;
                  }
              }
          }
      }
      else
      {
          m_szSearchInfo = m_szSearchInfo.concat("Classpath = null!").concat("\n");
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromClassPath --> classpath = null");
          }
      }
      
      if(bFound == false)
      {
          m_szSearchInfo = m_szSearchInfo.concat("Configuration file NOT found in classpath!").concat("\n");
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromClassPath --> configuration file NOT found in classpath");
          }
      }
      else
      {
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromClassPath --> configuration file found in classpath: ".concat(m_szIniName));
          }
      }
      return bFound;
  }
  
  /**
   * Looks in the single directory named by java.home: backslashes become '/', a trailing '/' is
   * added, then the given name or the three default spellings are tried through GetIni. A blocked
   * property read returns false at once, and a null or empty value counts as not found.
   */
  boolean GetIniFromJavaHome(String szIniFile)
  {
      boolean bFound = false;
      
      String szJavaHome = ".";
      
      m_szSearchInfo = m_szSearchInfo.concat("Searching configuration file in java home.").concat("\n");
      
      try
      {
          szJavaHome = System.getProperty("java.home");
      }
      catch(Exception e)
      {
          m_szSearchInfo = m_szSearchInfo.concat("NOT allowed to retrieve java home directory!").concat("\n");
          System.out.println("IniChecker::GetIniFromJavaHome --> NOT allowed to retrieve java home directory!");
          return bFound;
      }
      
      if(szJavaHome != null)
      {
          m_szSearchInfo = m_szSearchInfo.concat("Java home: ").concat(szJavaHome).concat("\n");
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromJavaHome --> java home: ".concat(szJavaHome));
          }
          
          if(szJavaHome.length() > 0)
          {
              String szFullIniName = szJavaHome.replace('\\', '/');
              
              if(szFullIniName.endsWith("/") == false)
              {
                  szFullIniName = szFullIniName.concat("/");
              }
              
              if(szIniFile != null)
              {
                  bFound = GetIni(szFullIniName.concat(szIniFile));
              }
              else
              {
                  bFound = GetIni(szFullIniName.concat(INI_NAME));
                  if(bFound == false)
                  {
                      bFound = GetIni(szFullIniName.concat(INI_NAME_2));
                  }
                  if(bFound == false)
                  {
                      bFound = GetIni(szFullIniName.concat(INI_NAME_3));
                  }
              }
          }
      }
      else
      {
          m_szSearchInfo = m_szSearchInfo.concat("Java home = null!").concat("\n");
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromJavaHome --> javahome = null");
          }
      }
      
      if(bFound == false)
      {
          m_szSearchInfo = m_szSearchInfo.concat("Configuration file NOT found in java home!").concat("\n");
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromJavaHome --> configuration file NOT found in java home");
          }
      }
      else
      {
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromJavaHome --> configuration file found in java home: ".concat(m_szIniName));
          }
      }
      return bFound;
  }
  
  /**
   * Same steps as GetIniFromJavaHome, applied to the user.home directory; Init tries it before the
   * Java home.
   */
  boolean GetIniFromUserHome(String szIniFile)
  {
      boolean bFound = false;
      
      String szUserHome = ".";
      
      m_szSearchInfo = m_szSearchInfo.concat("Searching configuration file in user home.").concat("\n");
      
      try
      {
          szUserHome = System.getProperty("user.home");
      }
      catch(Exception e)
      {
          m_szSearchInfo = m_szSearchInfo.concat("NOT allowed to retrieve user home directory!").concat("\n");
          System.out.println("IniChecker::GetIniFromUserHome --> NOT allowed to retrieve user home directory!");
          return bFound;
      }
      
      if(szUserHome != null)
      {
          m_szSearchInfo = m_szSearchInfo.concat("User home: ").concat(szUserHome).concat("\n");
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromUserHome --> user home: ".concat(szUserHome));
          }
          
          if(szUserHome.length() > 0)
          {
              String szFullIniName = szUserHome.replace('\\', '/');
              
              if(szFullIniName.endsWith("/") == false)
              {
                  szFullIniName = szFullIniName.concat("/");
              }
              
              if(szIniFile != null)
              {
                  bFound = GetIni(szFullIniName.concat(szIniFile));
              }
              else
              {
                  bFound = GetIni(szFullIniName.concat(INI_NAME));
                  if(bFound == false)
                  {
                      bFound = GetIni(szFullIniName.concat(INI_NAME_2));
                  }
                  if(bFound == false)
                  {
                      bFound = GetIni(szFullIniName.concat(INI_NAME_3));
                  }
              }
          }
      }
      else
      {
          m_szSearchInfo = m_szSearchInfo.concat("User home = null!").concat("\n");
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromUserHome --> userhome = null");
          }
      }
      
      if(bFound == false)
      {
          m_szSearchInfo = m_szSearchInfo.concat("Configuration file NOT found in user home!").concat("\n");
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromUserHome --> configuration file NOT found in user home");
          }
      }
      else
      {
          if(m_bInfo == true)
          {
              System.out.println("IniChecker::GetIniFromUserHome --> configuration file found in user home: ".concat(m_szIniName));
          }
      }
      return bFound;
  }
  
  /**
   * Opens szIniFile as a file stream and on success stores the stream in m_InStream and the name
   * in m_szIniName, which LoadIni and SaveIni then use. On failure neither field changes; a
   * missing file or other I/O error is silently treated as not found, and only a SecurityException
   * is printed, regardless of m_bInfo.
   */
  boolean GetIni(String szIniFile)
  {
      boolean bFound = false;
      
      try
      {
          m_InStream = new FileInputStream(szIniFile);
          if(m_InStream != null)
          {
              bFound = true;
              m_szIniName = szIniFile;
              if(m_bInfo == true)
              {
                  System.out.println("IniChecker::GetIni --> got InputStream ".concat(m_InStream.toString()).concat(" for '").concat(m_szIniName).concat("'"));
              }
          }
      }
      catch(FileNotFoundException e){}
        catch(IOException e){}
      catch(SecurityException SE)
      {
          System.out.println("IniChecker::GetIni --> SecurityException: ".concat(SE.toString()));
      }
      return bFound;
  }
  
  /**
   * Like every Put method, changes made through this class stay in memory until SaveIni succeeds;
   * a missing Language entry gives "D".
   */
  public String GetLanguage()
  {
      return(m_Properties.getProperty("Language", "D"));
  }

  public void PutLanguage(String szLanguage)
  {
      m_Properties.put("Language", szLanguage);
  }
  
  public void PutServerPort(int nPort)
  {
      m_Properties.put("ServerPort", Integer.toString(nPort));
  }
  
  /**
   * A missing entry gives 5000, but a present non-numeric value such as "50x0" gives 0 through
   * StringToInteger, not the default.
   */
  public int GetServerPort()
  {
      String szPort = m_Properties.getProperty("ServerPort", "5000");
      return(StringToInteger (szPort));
  }
  
  public String GetClientType()
  {
      return(m_Properties.getProperty("ClientType", "M"));
  }
  
  public void PutClientType(String szClientType)
  {
      m_Properties.put("ClientType", szClientType);
  }

  /**
   * Stored under its own key; PutClientFromNumber and RemoveClientFromNumber do not keep it in
   * step with the ClientN entries.
   */
  public int GetClientCount()
  {
      String szCount = m_Properties.getProperty("Clients", "0");
      return(StringToInteger(szCount));
  }
  
  public void PutClientCount(int nCount)
  {
      m_Properties.put("Clients", Integer.toString(nCount));
  }
  
  /**
   * The key is "Client" plus the decimal number, so 3 reads "Client3"; a missing entry gives an
   * empty string.
   */
  public String GetClientFromNumber(int nNumber)
  {
      return(m_Properties.getProperty("Client".concat(Integer.toString(nNumber)), ""));
  }
  
  public void PutClientFromNumber(int nNumber, String szClient)
  {
      m_Properties.put("Client".concat(Integer.toString(nNumber)), szClient);
  }
  
  /**
   * Removes only this one key, leaving the Clients count and higher-numbered entries as they are,
   * so a gap such as Client1, Client3 can arise.
   */
  public void RemoveClientFromNumber(int nNumber)
  {
      m_Properties.remove("Client".concat(Integer.toString(nNumber)));
  }
  
  /**
   * A missing entry gives 1000, and an unparseable one gives 0.
   */
  public int GetMaxClients()
  {
      return(StringToInteger(m_Properties.getProperty("MaxClients", "1000")));
  }
  
  public void PutMaxClients(int nMaxClients)
  {
      m_Properties.put("MaxClients", Integer.toString(nMaxClients));
  }
  
  public void PutServerSsl(boolean bUseSsl)
  {
      m_Properties.put("SSL", bUseSsl? "Y": "N");
  }
  
  /**
   * Only an exact "Y" gives true; "y", "yes" or a missing entry give false.
   */
  public boolean GetServerSsl()
  {
      String szSsl = m_Properties.getProperty("SSL", "");
      if(szSsl.equals("Y"))
      {
          return(true);
      }
      else
      {
          return(false);
      }
  }

  public int GetLogLevel()
  {
    return StringToInteger(m_Properties.getProperty("LogLevel", "0"));
  }

  public void PutLogLevel(int nLogLevel)
  {
    m_Properties.put("LogLevel", Integer.toString(nLogLevel));
  }

  /**
   * Defaults to the directory of the loaded configuration file, as derived in Init, including its
   * trailing separator.
   */
  public String GetLogDir()
  {
    return(m_Properties.getProperty("LogDir", m_szIniPath));
  }

  public void PutLogDir(String szLogDir)
  {
    m_Properties.put("LogDir", szLogDir);
  }
  
  public void PutConsoleLog(boolean bConsoleLog)
  {
      m_Properties.put("ConLog", bConsoleLog? "Y": "N");
  }
  
  /**
   * Same exact-"Y" rule as GetServerSsl, applied to the ConLog entry.
   */
  public boolean GetConsoleLog()
  {
      String szConsoleLog = m_Properties.getProperty("ConLog", "");
      if(szConsoleLog.equals("Y"))
      {
          return(true);
      }
      else
      {
          return(false);
      }
  }
  
  /**
   * Parses a decimal int; any NumberFormatException, including for null, empty or out-of-range
   * text such as "3000000000", yields 0.
   */
  int StringToInteger (String Str)
  {
    int n = 0;
    try
    {
      n = Integer.valueOf(Str);
    }
    catch (NumberFormatException e) {
    }
    return n;
  }
  
  /**
   * Returns the current calendar year in the default time zone as a decimal string.
   */
  public static String getCopyRightDate()
  {
      Date date = new Date(System.currentTimeMillis());
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      String szCOPYRIGHTDATE = Integer.toString(cal.get(Calendar.YEAR));
      return(szCOPYRIGHTDATE);
  }
}
