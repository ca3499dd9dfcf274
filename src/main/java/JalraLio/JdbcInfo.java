package JalraLio;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class manages the JDBC driver
 */
class JdbcInfo {
	/**
	 * Define the maximum number of concurrent SQL statements
	 */
	final static int MAX_STMT = 5;

	/**
	 * The JDBC specific driver and connection information
	 */
	ServerThread serverThread;
	Driver driver;
	Connection connection;
	Statement statement[];						// Maximum 1 statement for each request id
	String szConnectUrl;
	String szConnectUrlSave;
	String szDriverName;
	String szDriverMessage;

	/**
	 * Information format [Idx]
	 */
	String szSql[];								// Sql statement to run
	String szSqlSave[];							// Previous sql statement
	int    nRqId;								// The request id

	/**
	 * Useful options format [Idx]
	 */
	boolean bUseDSH[];
	boolean bNoDescribe[];
	boolean bReturnRecords[];
	int    nMaxRecords[];						// Maximum record bufferring
	int    nInCcsId[];							// The input Ccsid
	int    nOutCcsId[];							// The output Ccsid

	/**
	 * Save field information format [Idx]
	 */
	FLDDEF fields[][];							// Save the information about the fields to put out
	char   cSaveRowBuffer[][];
	int    nSaveRowBufferBytes[];

	/**
	 * Constructor
	 */
	public JdbcInfo(ServerThread serverThread) {
		this.serverThread = serverThread;
		szSql = new String[MAX_STMT];
		szSqlSave = new String[MAX_STMT];
		bUseDSH = new boolean[MAX_STMT];
		bNoDescribe = new boolean[MAX_STMT];
		bReturnRecords = new boolean[MAX_STMT];
		nMaxRecords = new int[MAX_STMT];
		nInCcsId = new int[MAX_STMT];
		nOutCcsId = new int[MAX_STMT];
		statement = new Statement[MAX_STMT];
		fields = new FLDDEF[MAX_STMT][];
		cSaveRowBuffer = new char[MAX_STMT][];
		nSaveRowBufferBytes = new int[MAX_STMT];

		Clear();
	}

	/**
	 * Reset everything so it can be reused.
	 */
	void Clear() {
		driver = null;
		connection = null;
		nRqId = 0;
		szConnectUrl = "";
		szConnectUrlSave = "";
		szDriverName = "";
		for (int i = 0; i < MAX_STMT; i++) {
			szSql[i] = "";
			szSqlSave[i] = "";
			bUseDSH[i] = false;
			bNoDescribe[i] = false;
			bReturnRecords[i] = false;
			nMaxRecords[i] = 0;
			nInCcsId[i] = 0;
			nOutCcsId[i] = 0;
			statement[i] = null;
			fields[i] = null;
			cSaveRowBuffer[i] = null;
			nSaveRowBufferBytes[i] = 0;
		}
	}

	/**
	 * Process RQ= request id
	 * Use the request parameter string and extract the request id.
	 */
	void GetRqId(String szRequestParameter) {
		int nIndex;
		nIndex = szRequestParameter.indexOf("RQ=");
		if (nIndex != -1) {
			String szRQID = szRequestParameter.substring(nIndex+3);
			nIndex = szRQID.indexOf(",");
			if (nIndex != -1)
				szRQID = szRQID.substring(0, nIndex);
			try { nRqId = Integer.parseInt(szRQID); }
			catch (NumberFormatException NFE) { nRqId = 0; }
			if (nRqId < 0 || nRqId >= MAX_STMT)
				nRqId = 0;
		}
	}

	/**
	 * Process MRn Maximum record hold size
	 * Use the request parameter string and extract the maximum number of records to hold.
	 */
	void GetMaxRecords(String szRequestParameter) {
		int nIndex;
		String szMaxRecords = "0";
		nIndex = szRequestParameter.indexOf("MR=");
		if (nIndex != -1) {
			szMaxRecords = szRequestParameter.substring(nIndex+3);
			nIndex = szMaxRecords.indexOf(",");
			if (nIndex != -1)
				szMaxRecords = szMaxRecords.substring(0, nIndex);
		}
		try { nMaxRecords[nRqId] = Integer.parseInt(szMaxRecords); }
		catch (NumberFormatException NFE) { nMaxRecords[nRqId] = 0; }
		if (nMaxRecords[nRqId] == 0)
			nMaxRecords[nRqId] = 99999999;
	}

	/**
	 * Process DRV Driver name
	 * Use the request parameter string and extract the driver name.
	 */
	void GetDriverName(String szRequestParameter) {
		int nIndex;
		nIndex = szRequestParameter.indexOf("DRV=");
		if (nIndex != -1) {
			szDriverName = szRequestParameter.substring(nIndex+4);
			nIndex = szDriverName.indexOf(";");
			if (nIndex == -1 || (szDriverName.indexOf(",") != -1 && szDriverName.indexOf(",") < nIndex))	// ',' where there is no ';' or it comes first
				nIndex = szDriverName.indexOf(",");
			if (nIndex != -1)
				szDriverName = szDriverName.substring(0, nIndex);
		}
	}

	/**
	 * Process URL Connect URL
	 * Use the request parameter string and extract the connect URL.
	 */
	void GetConnectUrl(String szRequestParameter) {
		int nIndex;
		nIndex = szRequestParameter.indexOf("URL=");
		if (nIndex != -1) {
			szConnectUrl = szRequestParameter.substring(nIndex+4);
			nIndex = szConnectUrl.indexOf(";");
			if (nIndex == -1)					// Fall back to ',' as separator
				nIndex = szConnectUrl.indexOf(",");
			if (nIndex != -1)
				szConnectUrl = szConnectUrl.substring(0, nIndex);
		}
	}

	/**
	 * Process IE and OE
	 * Use the request parameter string and extract the input CCSID and the output CCSID.
	 * If the output is not specified, use the input.
	 */
	void GetCcsIds(String szRequestParameter) {
		int nIndex;
		String szCcsId = "0";

		// Get the input CCSID
		nIndex = szRequestParameter.indexOf("IE=");
		if (nIndex != -1) {
			szCcsId = szRequestParameter.substring(nIndex+3);
			nIndex = szCcsId.indexOf(",");
			if (nIndex != -1)
				szCcsId = szCcsId.substring(0, nIndex);
		}
		try { nInCcsId[nRqId] = Integer.parseInt(szCcsId); }
		catch (NumberFormatException NFE) { nInCcsId[nRqId] = 0; }

		// Get the output CCSID
		szCcsId = "0";
		nIndex = szRequestParameter.indexOf("OE=");
		if (nIndex != -1) {
			szCcsId = szRequestParameter.substring(nIndex+3);
			nIndex = szCcsId.indexOf(",");
			if (nIndex != -1)
				szCcsId = szCcsId.substring(0, nIndex);
		}
		try { nOutCcsId[nRqId] = Integer.parseInt(szCcsId); }
		catch (NumberFormatException NFE) { nOutCcsId[nRqId] = 0; }
		if (nOutCcsId[nRqId] == 0)
			nOutCcsId[nRqId] = nInCcsId[nRqId];
	}

	/**
	 * Process the SQ= sql sent in
	 */
	void GetSqlStatement(String szRequestParameter, String szRequestData, byte[] bRequestData) {
		int nIndex;
		int i;

		// Get the sql statement from the request parameters
		nIndex = szRequestParameter.indexOf("SQ=");
		if (nIndex != -1) {
			szSql[nRqId] = szRequestParameter.substring(nIndex+3);
			nIndex = szSql[nRqId].indexOf(",");
			if (nIndex != -1)
				szSql[nRqId] = szSql[nRqId].substring(0, nIndex);
		}

		// Get the sql statement from the request data
		if (szSql[nRqId].length() == 0) {
			switch (nInCcsId[nRqId]) {
				case 1200:	// UCS-2
					szSql[nRqId] = szRequestData;
					break;
				case 1201:	// UCS-2 reverse
					char[] cData;
					cData = new char[bRequestData.length / 2];	// Two bytes a character, high byte first
					for (i = 0; i < cData.length; i++)
						cData[i] = (char)(((bRequestData[2*i] & 0xff) << 8) + (bRequestData[2*i+1] & 0xff));
			        szSql[nRqId] = new String(cData);
			    	break;
				case 1208:	// UTF-8
					try { szSql[nRqId] = new String(bRequestData, "UTF-8"); }
					catch (Exception E) { szSql[nRqId] = ""; }
					break;
				default:
					cData = szRequestData.toCharArray();
			        Utils.ebcdic2ascii(cData, cData.length, nInCcsId[nRqId]);
			        szSql[nRqId] = new String(cData);
			}
			if (szSql[nRqId].length() > 0 && szSql[nRqId].charAt(szSql[nRqId].length()-1) == '\0')
				szSql[nRqId] = szSql[nRqId].substring(0, szSql[nRqId].length()-1);
		}
	}

	/**
	 * Connect to the database using the URL.
	 */
	boolean Connect() {
		szDriverMessage = "";

		// Logging at debug
		if (serverThread.m_Logger.m_nLogLevel == 3) {
			Enumeration Drivers = DriverManager.getDrivers();
			if (Drivers != null) {
				StringBuffer szBuffer = new StringBuffer();
				while (Drivers.hasMoreElements()) {
					Object obj = Drivers.nextElement();
					if (obj != null) {
						szBuffer.append(obj.getClass().getName());
						szBuffer.append("\n");
					}
				}
				serverThread.LogPrintln(3, "Registered JDBC Driver :");
				serverThread.LogPrintln(3, szBuffer.toString());
			}
		}

		// Logging at info
		serverThread.LogPrintln(1, "Trying to connect to driver '".concat(szDriverName).concat("'"));
		serverThread.LogPrintln(1, " using URL '".concat(szConnectUrl).concat("'"));

		// Be sure a driver has been specified
		if (szDriverName == null || szDriverName.length() == 0) {
			serverThread.LogPrintln(1, "Connect: Driver has not been specified.");
			szDriverMessage = "Driver has not been specified (No value for key 'DRV=').";
			return false;
		}

		// Be sure a URL has been specified
		if (szConnectUrl == null || szConnectUrl.length() == 0) {
			serverThread.LogPrintln(1, "Connect: Connecion URL has not been specified.");
			szDriverMessage = "Connecion URL has not been specified (No value for key 'URL=').";
			return false;
		}

		try {
			// Ensure all driver manager's messages are directed to null output
			if (System.getProperty("java.version").compareTo("1.2") < 0)
				DriverManager.setLogStream(null);
			else
				DriverManager.setLogWriter(null);

			// Load the specified driver
			Class.forName(szDriverName);

			// Logging at debug
			if (serverThread.m_Logger.m_nLogLevel == 3) {
				Enumeration Drivers = DriverManager.getDrivers();
				if (Drivers != null) {
					StringBuffer szBuffer = new StringBuffer();
					while (Drivers.hasMoreElements()) {
						Object obj = Drivers.nextElement();
						if (obj != null) {
							szBuffer.append(obj.getClass().getName());
							szBuffer.append("\n");
						}
					}
					serverThread.LogPrintln(1, "Registered JDBC Driver :");
					serverThread.LogPrintln(1, szBuffer.toString());
				}
			}

			// Get a reference to the driver
			driver = DriverManager.getDriver(szConnectUrl);

			// Did we get a reference?
			if (driver == null) {
				serverThread.LogPrintln(1, "Connect: unable to get driver from DriverManager.");
				szDriverMessage = "Unable to get driver '".concat(szDriverName).concat("' from DriverManager.");
				return false;
			}

			// Establish a connection to the data source
			connection = driver.connect(szConnectUrl, new Properties());

			// Was a connection established?
			if (connection == null) {
				serverThread.LogPrintln(1, "Connect: unable to connect.");
				szDriverMessage = "Unable to connect to driver with URL '".concat(szConnectUrl).concat("'.");
				return false;
			}

			// Logging at info
			serverThread.LogPrintln(1, "Connection established: ".concat(connection.toString()));
			serverThread.LogPrintln(1, "Connected to driver: ".concat(driver.toString()));

			// Print the connection meta data
			DatabaseMetaData DBMD;
			DBMD = connection.getMetaData();
			if (DBMD != null) {
				serverThread.LogPrintln(1, " Driver: ".concat(DBMD.getDriverName()));
				serverThread.LogPrintln(1, " Version: ".concat(DBMD.getDriverVersion()));
			}
		}
		catch(Exception e) {
			serverThread.LogPrintln(1, "Connect: connecting failed");
			serverThread.LogStackPrintln("Caught exception: ".concat(e.toString()), e);
			szDriverMessage = "Unable to connect.\n[JDBC] SQLException: ".concat(e.toString());
			return false;
		}
		catch (Error err) {
			serverThread.LogPrintln(1, "Connect: connecting failed");
			serverThread.LogStackPrintln("Caught error: ".concat(err.toString()), err);
			szDriverMessage = "Unable to connect.\n[JDBC] SQLException: ".concat(err.toString());
			return false;
		}

		// Save the last successful connect url
		szConnectUrlSave = szConnectUrl;
		return true;
	}

	/**
	 * Disconnect from the driver
	 */
	void Disconnect() {
		if (connection != null)
			serverThread.LogPrintln(1, "Trying to disconnect from driver '".concat(connection.toString()).concat("'"));
		for (int i = 0; i < MAX_STMT; i++) {
			if (statement[i] != null) {
				try { statement[i].close(); }
				catch (SQLException SQLE) {
					serverThread.LogPrintln(1, "Disconnect: Statement.close() failed.");
					serverThread.LogPrintln(1, " Reason: ".concat(SQLE.toString()));
				}
				statement[i] = null;
			}
		}
		if (connection != null) {
			try { connection.close(); serverThread.LogPrintln(1, "Connection closed"); }
			catch (SQLException SQLE) {
				serverThread.LogPrintln(1, "Disconnect: Connection.close() failed");
				serverThread.LogPrintln(1, " Reason: ".concat(SQLE.toString()));
			}
			connection = null;
		}
	}
}
