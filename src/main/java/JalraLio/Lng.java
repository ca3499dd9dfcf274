package JalraLio;

public class Lng {
	
	static final String m_szReplace = IniChecker.PROD_NAME;

	/**
	 * Language codes stored in m_LanguageId and matched by LoadString. The values 1 to 8 must stay
	 * distinct. The field's initial value 0 matches none of them, so LoadString falls back to
	 * German until Init has run.
	 */
	static final int LANG_GERMAN = 1;
	static final int LANG_ENGLISH = 2;
	static final int LANG_FRENCH = 3;
	static final int LANG_ITALIAN = 4;
	static final int LANG_AMERICAN = 5;
	static final int LANG_PORTUGUESE = 6;
	static final int LANG_ESPANIOL = 7;
	static final int LANG_DUTCH = 8;
	
	/**
	 * Shared by all instances and read by the static LoadString. In this class only Init writes
	 * it, so the last Lng to run Init or ReInit decides the language for the whole program.
	 */
	static int m_LanguageId;
	
	/**
	 * IniChecker handed to the constructor, kept so that ReInit can read its language key again
	 * later.
	 */
	public IniChecker m_IniChecker;	
	int m_nMessageBoxReturn;
	
	// Allgemein
	public static final int STR_FILE = 1;
	/**
	 * These ids, together with STR_FILE above, are the case labels of every per-language switch.
	 * Each must stay unique across the class, since two equal constants in one switch do not
	 * compile. An id that a table has no case for yields that table's fallback text.
	 */
	public static final int STR_OK = 2;
	public static final int STR_CANCEL = 3;
	public static final int STR_EXIT = 4;
	public static final int STR_CLOSE = 5;
	public static final int STR_YES = 6;
	public static final int STR_NO = 7;
	
	// Menu
	public static final int STR_MENU_ABOUT = 20;

	// ***** Typen von MessageBoxen
	public static final int STR_MSG_ERROR = 100;
	/**
	 * Message-box captions for error, information and abort, kept in the 100 block apart from the
	 * general ids 1 to 7 and the menu id 20.
	 */
	public static final int STR_MSG_INFO = 101;
	public static final int STR_MSG_ABORT = 102;
		
	// Messagetitle
	public static final int QUAROLIX_MESSAGE_TITLE = 200;
	// Fehlermeldungen
	public static final int QUAROLIX_STOP_RUNNING_THREADS = 201;
	// Container Layeritem
	public static final int QUAROLIX_QUAROLIX = 202;
	/**
	 * Server window, settings and about-dialog ids continue the 200 block begun by the title and
	 * thread-stop message above. Several of their texts carry $+LF+$, %s or %APP% markers.
	 */
	public static final int QUAROLIX_SETTINGS = 203;
	public static final int ABOUT_ABOUT_QUAROLIX = 204;
	public static final int QUAROLIX_HOST = 205;
	public static final int QUAROLIX_PORT = 206;
	public static final int QUAROLIX_LOGGING = 207;
	public static final int QUAROLIX_CONNECTED_USERS = 208;
	public static final int QUAROLIX_DISCONNECT_SEL_USER = 209;
	public static final int QUAROLIX_MB_DISCONNECT_SEL_USER = 210;
	public static final int QUAROLIX_DISCONNECT_ALL_USER = 211;
	public static final int QUAROLIX_MB_DISCONNECT_ALL_USER = 212;
	public static final int QUAROLIX_START = 213;
	public static final int QUAROLIX_STOP = 214;
	public static final int QUAROLIX_LOG_TO = 215;
	public static final int QUAROLIX_ABOUT_QUAROLIX = 216;
	public static final int QUAROLIX_LISTEN_ON_PORT = 217;
	public static final int QUAROLIX_HOST_CONNECTION = 218;
	public static final int QUAROLIX_SERVER_PORT = 219;
	public static final int QUAROLIX_QUAROLIX_SETTINGS = 220;
	
	// IP-Adressen
	public static final int QUAROLIX_ADDRESS_ADD = 230;
	/**
	 * Address-list and connection ids run from 230 to 249, with 239 unassigned, so a new id in
	 * this group can take 239 or a value above 249.
	 */
	public static final int QUAROLIX_ADDRESS_EDIT = 231;
	public static final int QUAROLIX_ADDRESS_DELETE = 232;
	public static final int QUAROLIX_IP_ADDRESS = 233;
	public static final int QUAROLIX_SUBNET_MASK = 234;
	public static final int QUAROLIX_ADD_ADDRESS = 235;
	public static final int QUAROLIX_EDIT_ADDRESS = 236;
	public static final int QUAROLIX_OUT_OF_RANGE = 237;
	public static final int QUAROLIX_ADDRESS_LIST = 238;
	public static final int QUAROLIX_CB_SUBNET = 240;
	public static final int QUAROLIX_CB_RANGE = 241;
	public static final int QUAROLIX_MB_CHANGE_TYPE = 242;
	public static final int QUAROLIX_IP_ADDRESS_FROM = 243;
	public static final int QUAROLIX_IP_ADDRESS_TO = 244;
	public static final int QUAROLIX_LOGDIR = 245;
	public static final int QUAROLIX_HOST_ADDRESS = 246;
	public static final int QUAROLIX_HOST_PORT = 247;
	public static final int QUAROLIX_DISCONNECT = 248;
	public static final int QUAROLIX_ALLOWED_CLIENTS = 249;
	

	

	/**
	 * Runs Init at once, so creating any Lng also sets the static language that LoadString uses
	 * everywhere.
	 */
	public Lng (IniChecker Inichecker) {
		Init(Inichecker);
	}

	/**
	 * Laedt die language ids
	 * Dafuer muss das LanguageKey vorher gelesen worden sein!
	 */
	void Init (IniChecker Inichecker) {
		// Stored before the key is read so that ReInit can call Init again with the same
		// IniChecker.
		m_IniChecker = Inichecker;
		// A null key throws a NullPointerException at the length check below, since no null test
		// comes first.
		String szLng = m_IniChecker.GetLanguage();
		
		// An empty key becomes "D", so charAt(0) below never sees an empty string and the language
		// becomes German.
		if(szLng.length()==0) szLng = "D";

		// Only the first character counts, and the match is case-sensitive. For example "EN"
		// selects English through 'E', while "en" falls to default and gives German. 'H' selects
		// Dutch and 'S' Spanish.
		switch(szLng.charAt(0)) {
		case 'A':
			m_LanguageId = LANG_AMERICAN;
			break;

		case 'D':
			m_LanguageId = LANG_GERMAN;
			break;

		case 'F':
			m_LanguageId = LANG_FRENCH;
			break;

		case 'E':
			m_LanguageId = LANG_ENGLISH;
			break;
			
		case 'P':
			m_LanguageId = LANG_PORTUGUESE;
			break;
			
		case 'S':
			m_LanguageId = LANG_ESPANIOL;
			break;
			
		case 'H':
			m_LanguageId = LANG_DUTCH;
			break;
			
		case 'I':
			m_LanguageId = LANG_ITALIAN;
			break;
			
		// Any unlisted letter also gives German, so after Init m_LanguageId always holds one of
		// the eight codes and never stays 0.
		default:
			m_LanguageId = LANG_GERMAN;
			break;
		}
	}
	
	/**
	 * Rereads the language key from the stored IniChecker. Strings already returned by LoadString
	 * keep their old language; only later calls see the new one.
	 */
	public void ReInit() {
		Init(m_IniChecker);
	}
	
	/**
	 * Looks up nStringId in the table for the current language, then expands tokens. For example,
	 * with English active ABOUT_ABOUT_QUAROLIX gives "About %APP%", and BBUReplace turns it into
	 * "About " followed by m_szReplace. The $+LF+$ and %s markers come back unchanged.
	 */
	public static String LoadString (int nStringId) {
		String szString;
		
		switch(m_LanguageId) {
			case LANG_GERMAN:
				szString = GermanLoadString(nStringId);
				break;
				
			case LANG_ENGLISH:
				szString = EnglishLoadString(nStringId);
				break;
				
			case LANG_FRENCH:
				szString = FrenchLoadString(nStringId);
				break;
				
			case LANG_ITALIAN:
				szString = ItalianLoadString(nStringId);
				break;
				
			case LANG_AMERICAN:
				szString = AmericanLoadString(nStringId);
				break;
				
			case LANG_PORTUGUESE:
				szString = PortugueseLoadString(nStringId);
				break;
				
			case LANG_ESPANIOL:
				szString = EspaniolLoadString(nStringId);
				break;
				
			case LANG_DUTCH:
				szString = DutchLoadString(nStringId);
				break;
				
			// Reached when m_LanguageId holds none of the eight codes, as before any Lng has run
			// Init, so German also serves as the fallback here.
			default:
				szString = GermanLoadString(nStringId);
		}
		
		// Every table's result passes through here, so the tokens work in all languages. The
		// unknown-id marker holds no tokens and passes through unchanged.
		szString = BBUReplace(szString);
		
		return(szString);
	}
	
	public static String BBUReplace(String szString) {
		int nIndex = -1;
		
		// Each pass searches from index 0, so this requires m_szReplace not to contain "%APP%";
		// otherwise the loop keeps finding the token it just inserted.
		while((nIndex=szString.indexOf("%APP%")) != -1) {
			szString = (szString.substring(0,nIndex)).concat(m_szReplace).concat(szString.substring(nIndex+5));
		}
		// Runs only after all %APP% tokens are replaced, so a "%COMP%" that arrives inside
		// m_szReplace is expanded here as well.
		while((nIndex=szString.indexOf("%COMP%")) != -1) {
			szString = (szString.substring(0,nIndex)).concat(IniChecker.COMP_NAME).concat(szString.substring(nIndex+6));
		}
		// Last of the three passes. Text inserted here is not scanned again for %APP% or %COMP%.
		while((nIndex=szString.indexOf("%COPYRIGHT%")) != -1) {
			szString = (szString.substring(0,nIndex)).concat(IniChecker.COPYRIGHT).concat(szString.substring(nIndex+11));
		}
		
		return szString;
	}

	//##########################################################################################
	/**
	 * GermanLoadString
	 * 
	 *  Language: German
	 */
	static String GermanLoadString (int nStringId) {
		// Used for keys starting with 'D', for empty, unlisted or lowercase keys, and by
		// LoadString before Init has run. Its set of cases is the full list of ids declared above.
		switch (nStringId) {

		// ALLGEMEIN
		case STR_FILE: return("Datei");
		case STR_OK: return("OK");
		case STR_CANCEL: return("Abbrechen");
		case STR_EXIT: return("Beenden");
		case STR_CLOSE: return("Schlie\u00dfen");
		case STR_YES: return("Ja");
		case STR_NO: return("Nein");
		
		// Menu
		case STR_MENU_ABOUT: return("\u00DCber");

		// MSGBOX
		case STR_MSG_ERROR: return("Fehler");
		case STR_MSG_INFO: return("Information");
		case STR_MSG_ABORT: return("Abbruch");
		
		// info 
			// QUAROLIX
		case QUAROLIX_MESSAGE_TITLE: return("%APP% JServer");
		// The $+LF+$ markers in this and later texts are not touched by BBUReplace and reach the
		// caller exactly as written.
		case QUAROLIX_STOP_RUNNING_THREADS: return("Es sind verbundene Benutzer vorhanden.$+LF+$Soll die Verbindung trotzdem getrennt werden?");
		case QUAROLIX_QUAROLIX: return("%APP% JServer");
		case QUAROLIX_SETTINGS: return("Einstellungen");
		case ABOUT_ABOUT_QUAROLIX: return("\u00DCber %APP%");
		case QUAROLIX_HOST: return("Host:");
		case QUAROLIX_PORT: return("Port:");
		case QUAROLIX_LOGGING: return("Protokollieren");
		case QUAROLIX_CONNECTED_USERS: return("Verbundene Benutzer");
		case QUAROLIX_DISCONNECT_SEL_USER: return("Benutzer trennen");
		case QUAROLIX_MB_DISCONNECT_SEL_USER: return("Den ausgew\u00e4hlten Benutzer trennen?");
		case QUAROLIX_DISCONNECT_ALL_USER: return("Alle Benutzer trennen");
		case QUAROLIX_MB_DISCONNECT_ALL_USER: return("Alle Benutzer trennen?");
		case QUAROLIX_START: return("Start");
		case QUAROLIX_STOP: return("Stop");
		case QUAROLIX_LOG_TO: return("nach: ");
		case QUAROLIX_ABOUT_QUAROLIX: return("%APP%$+LF+$JServer$+LF+$%s$+LF+$%COPYRIGHT% der$+LF+$%COMP%");
		case QUAROLIX_LISTEN_ON_PORT: return("Server-Port");
		case QUAROLIX_HOST_CONNECTION: return("Host-Verbindung ");
		case QUAROLIX_SERVER_PORT: return("Server-Port:");
		case QUAROLIX_QUAROLIX_SETTINGS: return("Server-Einstellungen");
			// Adressen
		case QUAROLIX_ADDRESS_ADD: return("Hinzuf\u00fcgen");
		case QUAROLIX_ADDRESS_EDIT: return("Bearbeiten");
		case QUAROLIX_ADDRESS_DELETE: return("L\u00f6schen");
		case QUAROLIX_IP_ADDRESS: return("IP-Adresse");
		case QUAROLIX_SUBNET_MASK: return("Subnet Mask");
		case QUAROLIX_ADD_ADDRESS: return("IP-Adresse hinzuf\u00fcgen");
		case QUAROLIX_EDIT_ADDRESS: return("IP-Adresse bearbeiten");
		case QUAROLIX_OUT_OF_RANGE: return("Ein eingegebener Wert liegt nicht innerhalb des zul\u00e4ssigen Intervalls (0 - 255)");
		case QUAROLIX_ADDRESS_LIST: return("IP-Adressen Liste");
		case QUAROLIX_CB_SUBNET: return("IP-Adresse/Subnet Mask");
		case QUAROLIX_CB_RANGE: return("IP-Adressen-Bereich");
		case QUAROLIX_MB_CHANGE_TYPE: return("Durch diese Aktion wird die Liste zur\u00fcckgesetzt.$+LF+$Aktion ausf\u00fchren?");
		case QUAROLIX_IP_ADDRESS_FROM: return("von IP-Adresse");
		case QUAROLIX_IP_ADDRESS_TO: return("bis IP-Adresse");
		case QUAROLIX_LOGDIR: return("Verzeichnis f\u00fcr Protokoll-Datei");
		case QUAROLIX_HOST_ADDRESS: return("Host-Adresse");
		case QUAROLIX_HOST_PORT: return("Host-Port");
		case QUAROLIX_DISCONNECT: return("Trenne");
		case QUAROLIX_ALLOWED_CLIENTS: return("Max. zul\u00e4ssige Benutzer");
			
		default:
			// An id with no case here, such as one added to the constants but not to this table,
			// returns this marker instead of throwing.
			return("<<< Unknown String Id >>>");
		}
	}
	
	//##########################################################################################
	/**
	 * EnglishLoadString
	 * 
	 *  Language: English
	 */

	static String EnglishLoadString(int nStringId) {
		// Selected by keys starting with 'E'. Covers the same ids as the German table. An id added
		// to the constants needs a case here too, or it shows the unknown-id marker.
		switch (nStringId) {

			// ALLGEMEIN
			case STR_FILE: return("File");
			case STR_OK: return("OK");
			case STR_CANCEL: return("Cancel");
			case STR_EXIT: return("Exit");
			case STR_CLOSE: return("Close");
			case STR_YES: return("Yes");
			case STR_NO: return("No");
			
			// Menu
			case STR_MENU_ABOUT: return("About");
	
			// MSGBOX
			case STR_MSG_ERROR: return("Error");
			case STR_MSG_INFO: return("Information");
			case STR_MSG_ABORT: return("Abort");

			// info 
				// QUAROLIX
			case QUAROLIX_MESSAGE_TITLE: return("%APP% JServer");
			case QUAROLIX_STOP_RUNNING_THREADS: return("There are connected users.$+LF+$Disconnecting?");
			case QUAROLIX_QUAROLIX: return("%APP% JServer");
			case QUAROLIX_SETTINGS: return("Settings");
			case ABOUT_ABOUT_QUAROLIX: return("About %APP%");
			case QUAROLIX_HOST: return("Host:");
			case QUAROLIX_PORT: return("Port:");
			case QUAROLIX_LOGGING: return("Write log");
			case QUAROLIX_CONNECTED_USERS: return("Connected users");
			case QUAROLIX_DISCONNECT_SEL_USER: return("Disconnect user");
			case QUAROLIX_MB_DISCONNECT_SEL_USER: return("Disconnect the selected user?");
			case QUAROLIX_DISCONNECT_ALL_USER: return("Disconnect all users");
			case QUAROLIX_MB_DISCONNECT_ALL_USER: return("Disconnect all users?");
			case QUAROLIX_START: return("Start");
			case QUAROLIX_STOP: return("Stop");
			case QUAROLIX_LOG_TO: return("to: ");
			case QUAROLIX_ABOUT_QUAROLIX: return("%APP%$+LF+$JServer$+LF+$%s$+LF+$%COPYRIGHT% by$+LF+$%COMP%");
			case QUAROLIX_LISTEN_ON_PORT: return("Server port");
			case QUAROLIX_HOST_CONNECTION: return("Host connection ");
			case QUAROLIX_SERVER_PORT: return("Server port:");
			case QUAROLIX_QUAROLIX_SETTINGS: return("Server settings");
				// Adressen
			case QUAROLIX_ADDRESS_ADD: return("Add");
			case QUAROLIX_ADDRESS_EDIT: return("Edit");
			case QUAROLIX_ADDRESS_DELETE: return("Remove");
			case QUAROLIX_IP_ADDRESS: return("IP address");
			case QUAROLIX_SUBNET_MASK: return("Subnet mask");
			case QUAROLIX_ADD_ADDRESS: return("Add an IP address");
			case QUAROLIX_EDIT_ADDRESS: return("Edit an IP address");
			case QUAROLIX_OUT_OF_RANGE: return("There's a value which is not inside the valid range (0 - 255)");
			case QUAROLIX_ADDRESS_LIST: return("IP address list");
			case QUAROLIX_CB_SUBNET: return("IP address/Subnet mask");
			case QUAROLIX_CB_RANGE: return("IP address range");
			case QUAROLIX_MB_CHANGE_TYPE: return("Performing this action results in a reset of the list.$+LF+$Continue anyway?");
			case QUAROLIX_IP_ADDRESS_FROM: return("from IP address");
			case QUAROLIX_IP_ADDRESS_TO: return("to IP address");
			case QUAROLIX_LOGDIR: return("Directory for log file");
			case QUAROLIX_HOST_ADDRESS: return("Host address");
			case QUAROLIX_HOST_PORT: return("Host port");
			case QUAROLIX_DISCONNECT: return("Disconnecting");
			case QUAROLIX_ALLOWED_CLIENTS: return("Max. allowed clients");
			
			default:
				return("<<< Unknown String Id >>>");
		}
	}

	//##########################################################################################
	/**
	 * FrenchLoadString
	 * 
	 *  Language: French
	 */
	static String FrenchLoadString(int nStringId) {
		// Selected by keys starting with 'F'; same id set as the German table. Accented letters
		// are written as Unicode escapes, as in the German table.
		switch (nStringId) {

			// ALLGEMEIN
			case STR_FILE: return("Fichier");
			case STR_OK: return("OK");
			case STR_CANCEL: return("Annuler");
			case STR_EXIT: return("Sortie");
			case STR_CLOSE: return("Fermer");
			case STR_YES: return("Oui");
			case STR_NO: return("Non");
			
			// Menu
			case STR_MENU_ABOUT: return("Aide");
	
			// MSGBOX
			case STR_MSG_ERROR: return("Erreur");
			case STR_MSG_INFO: return("Information");
			case STR_MSG_ABORT: return("Finir");

			// info 
				// QUAROLIX
			case QUAROLIX_MESSAGE_TITLE: return("%APP% JServer");
			case QUAROLIX_STOP_RUNNING_THREADS: return("Il y'a des utilisateurs.$+LF+$D\u00e9connecter?");
			case QUAROLIX_QUAROLIX: return("%APP% JServer");
			case QUAROLIX_SETTINGS: return("Param\u00e8tres");
			case ABOUT_ABOUT_QUAROLIX: return("Au sujet de %APP%");
			case QUAROLIX_HOST: return("H\u00f4te:");
			case QUAROLIX_PORT: return("Port:");
			case QUAROLIX_LOGGING: return("Ecriture log");
			case QUAROLIX_CONNECTED_USERS: return("Utilisateurs en connexion");
			case QUAROLIX_DISCONNECT_SEL_USER: return("D\u00e9connecter utilisateur");
			case QUAROLIX_MB_DISCONNECT_SEL_USER: return("D\u00e9connecter utilisateur choisi ?");
			case QUAROLIX_DISCONNECT_ALL_USER: return("D\u00e9connecter tous les utilisateurs");
			case QUAROLIX_MB_DISCONNECT_ALL_USER: return("D\u00e9connecter tous les utilisateurs ?");
			case QUAROLIX_START: return("D\u00e9marrer");
			case QUAROLIX_STOP: return("Arr\u00eater");
			case QUAROLIX_LOG_TO: return("dans: ");
			case QUAROLIX_ABOUT_QUAROLIX: return("%APP%$+LF+$JServer$+LF+$%s$+LF+$%COPYRIGHT% par$+LF+$%COMP%");
			case QUAROLIX_LISTEN_ON_PORT: return("Server port");
			case QUAROLIX_HOST_CONNECTION: return("Connexion H\u00f4te ");
			case QUAROLIX_SERVER_PORT: return("Port serveur:");
			case QUAROLIX_QUAROLIX_SETTINGS: return("Param\u00e8tres Serveur");
				// Adressen
			case QUAROLIX_ADDRESS_ADD: return("Ajouter");
			case QUAROLIX_ADDRESS_EDIT: return("Modifier");
			case QUAROLIX_ADDRESS_DELETE: return("Effacer");
			case QUAROLIX_IP_ADDRESS: return("Adresse IP");
			case QUAROLIX_SUBNET_MASK: return("Mask du Subnet");
			case QUAROLIX_ADD_ADDRESS: return("Ajouter une adresse IP");
			case QUAROLIX_EDIT_ADDRESS: return("Modifier une Adresse IP");
			case QUAROLIX_OUT_OF_RANGE: return("Un Valeur est hors des valeurs valides (0 - 255)");
			case QUAROLIX_ADDRESS_LIST: return("Liste des adresses IP");
			case QUAROLIX_CB_SUBNET: return("Adresse IP/mask du Subnet");
			case QUAROLIX_CB_RANGE: return("Domaine d'adresses IP");
			case QUAROLIX_MB_CHANGE_TYPE: return("Cette action va effacer la liste.$+LF+$Voulez vous continuer l'ex\u00e9cution?");
			case QUAROLIX_IP_ADDRESS_FROM: return("de l'adresse IP");
			case QUAROLIX_IP_ADDRESS_TO: return("\u00e0 l'adresse IP");
			case QUAROLIX_LOGDIR: return("R\u00e9pertoire pour le fichier log");
			case QUAROLIX_HOST_ADDRESS: return("Adresse h\u00f4te");
			case QUAROLIX_HOST_PORT: return("Porte h\u00f4te");
			case QUAROLIX_DISCONNECT: return("D\u00e9connexion en cours");
			case QUAROLIX_ALLOWED_CLIENTS: return("Max. nombre de clients");
			
			default:
				return("<<< Unknown String Id >>>");
		}
	}
	
	//##########################################################################################
	/**
	 * ItalianLoadString
	 * 
	 *  Language: Italy
	 */
	static String ItalianLoadString(int nStringId) {
		// Selected by keys starting with 'I'; same id set as the German table, with the same
		// unknown-id marker as its fallback.
		switch (nStringId) {

			// ALLGEMEIN
			case STR_FILE: return("File");
			case STR_OK: return("OK");
			case STR_CANCEL: return("Annulla");
			case STR_EXIT: return("Esci");
			case STR_CLOSE: return("Chiudi");
			case STR_YES: return("Si");
			case STR_NO: return("No");
			
			// Menu
			case STR_MENU_ABOUT: return("Help");
	
			// MSGBOX
			case STR_MSG_ERROR: return("Errore");
			case STR_MSG_INFO: return("Informazione");
			case STR_MSG_ABORT: return("Annulla");

			// info 
				// QUAROLIX
			case QUAROLIX_MESSAGE_TITLE: return("%APP% JServer");
			case QUAROLIX_STOP_RUNNING_THREADS: return("Ci sono degli utenti connessi.$+LF+$Disconnettere comunque?");
			case QUAROLIX_QUAROLIX: return("%APP% JServer");
			case QUAROLIX_SETTINGS: return("Impostazioni");
			case ABOUT_ABOUT_QUAROLIX: return("Informazioni su %APP%");
			case QUAROLIX_HOST: return("Host:");
			case QUAROLIX_PORT: return("Porta:");
			case QUAROLIX_LOGGING: return("Protocollare");
			case QUAROLIX_CONNECTED_USERS: return("Utenti connessi");
			case QUAROLIX_DISCONNECT_SEL_USER: return("Disconnettere utenti");
			case QUAROLIX_MB_DISCONNECT_SEL_USER: return("Disconnettere l'utente selezionato?");
			case QUAROLIX_DISCONNECT_ALL_USER: return("Disconnettere tutti gli utenti");
			case QUAROLIX_MB_DISCONNECT_ALL_USER: return("Disconnettere tutti gli utenti?");
			case QUAROLIX_START: return("Avvio");
			case QUAROLIX_STOP: return("Termina");
			case QUAROLIX_LOG_TO: return("in: ");
			case QUAROLIX_ABOUT_QUAROLIX: return("%APP%$+LF+$JServer$+LF+$%s$+LF+$%COPYRIGHT% di$+LF+$%COMP%");
			case QUAROLIX_LISTEN_ON_PORT: return("Server port");
			case QUAROLIX_HOST_CONNECTION: return("Host connection ");
			case QUAROLIX_SERVER_PORT: return("Server port:");
			case QUAROLIX_QUAROLIX_SETTINGS: return("Impostazioni server");
				// Adressen
			case QUAROLIX_ADDRESS_ADD: return("Aggiungi");
			case QUAROLIX_ADDRESS_EDIT: return("Modifica");
			case QUAROLIX_ADDRESS_DELETE: return("Elimina");
			case QUAROLIX_IP_ADDRESS: return("Indirizzo IP");
			case QUAROLIX_SUBNET_MASK: return("Subnet Mask");
			case QUAROLIX_ADD_ADDRESS: return("Aggiungere indirizzo IP");
			case QUAROLIX_EDIT_ADDRESS: return("Modificare indirizzo IP");
			case QUAROLIX_OUT_OF_RANGE: return("Un valore immesso non \u00e8 all'interno dell'intervallo consentito (0 - 255)");
			case QUAROLIX_ADDRESS_LIST: return("Elenco indirizzi IP");
			case QUAROLIX_CB_SUBNET: return("Indirizzo IP/Subnet Mask");
			case QUAROLIX_CB_RANGE: return("Area indirizzi IP");
			case QUAROLIX_MB_CHANGE_TYPE: return("Quest'azione risetta l'elenco.$+LF+$Eseguire l'azione?");
			case QUAROLIX_IP_ADDRESS_FROM: return("da indirizzo IP");
			case QUAROLIX_IP_ADDRESS_TO: return("fino a indirizzo IP");
			case QUAROLIX_LOGDIR: return("Percorso del file di protocollo");
			case QUAROLIX_HOST_ADDRESS: return("Indirizzo host");
			case QUAROLIX_HOST_PORT: return("Host-Port");
			case QUAROLIX_DISCONNECT: return("Disconnetti");
			case QUAROLIX_ALLOWED_CLIENTS: return("Nr. mass. di utenti ammessi");
			
			default:
				return("<<< Unknown String Id >>>");
		}
	}
	
	//##########################################################################################
	/**
	 * AmericanLoadString
	 * 
	 *  Language: USA
	 */

	static String AmericanLoadString(int nStringId) {
		// Selected by keys starting with 'A'. Every entry matches EnglishLoadString, so a text
		// changed in one table must be changed in the other to keep the two alike.
		switch (nStringId) {

			// ALLGEMEIN
			case STR_FILE: return("File");
			case STR_OK: return("OK");
			case STR_CANCEL: return("Cancel");
			case STR_EXIT: return("Exit");
			case STR_CLOSE: return("Close");
			case STR_YES: return("Yes");
			case STR_NO: return("No");
			
			// Menu
			case STR_MENU_ABOUT: return("About");
	
			// MSGBOX
			case STR_MSG_ERROR: return("Error");
			case STR_MSG_INFO: return("Information");
			case STR_MSG_ABORT: return("Abort");

			// info 
				// QUAROLIX
			case QUAROLIX_MESSAGE_TITLE: return("%APP% JServer");
			case QUAROLIX_STOP_RUNNING_THREADS: return("There are connected users.$+LF+$Disconnecting?");
			case QUAROLIX_QUAROLIX: return("%APP% JServer");
			case QUAROLIX_SETTINGS: return("Settings");
			case ABOUT_ABOUT_QUAROLIX: return("About %APP%");
			case QUAROLIX_HOST: return("Host:");
			case QUAROLIX_PORT: return("Port:");
			case QUAROLIX_LOGGING: return("Write log");
			case QUAROLIX_CONNECTED_USERS: return("Connected users");
			case QUAROLIX_DISCONNECT_SEL_USER: return("Disconnect user");
			case QUAROLIX_MB_DISCONNECT_SEL_USER: return("Disconnect the selected user?");
			case QUAROLIX_DISCONNECT_ALL_USER: return("Disconnect all users");
			case QUAROLIX_MB_DISCONNECT_ALL_USER: return("Disconnect all users?");
			case QUAROLIX_START: return("Start");
			case QUAROLIX_STOP: return("Stop");
			case QUAROLIX_LOG_TO: return("to: ");
			case QUAROLIX_ABOUT_QUAROLIX: return("%APP%$+LF+$JServer$+LF+$%s$+LF+$%COPYRIGHT% by$+LF+$%COMP%");
			case QUAROLIX_LISTEN_ON_PORT: return("Server port");
			case QUAROLIX_HOST_CONNECTION: return("Host connection ");
			case QUAROLIX_SERVER_PORT: return("Server port:");
			case QUAROLIX_QUAROLIX_SETTINGS: return("Server settings");
				// Adressen
			case QUAROLIX_ADDRESS_ADD: return("Add");
			case QUAROLIX_ADDRESS_EDIT: return("Edit");
			case QUAROLIX_ADDRESS_DELETE: return("Remove");
			case QUAROLIX_IP_ADDRESS: return("IP address");
			case QUAROLIX_SUBNET_MASK: return("Subnet mask");
			case QUAROLIX_ADD_ADDRESS: return("Add an IP address");
			case QUAROLIX_EDIT_ADDRESS: return("Edit an IP address");
			case QUAROLIX_OUT_OF_RANGE: return("There's a value which is not inside the valid range (0 - 255)");
			case QUAROLIX_ADDRESS_LIST: return("IP address list");
			case QUAROLIX_CB_SUBNET: return("IP address/Subnet mask");
			case QUAROLIX_CB_RANGE: return("IP address range");
			case QUAROLIX_MB_CHANGE_TYPE: return("Performing this action results in a reset of the list.$+LF+$Continue anyway?");
			case QUAROLIX_IP_ADDRESS_FROM: return("from IP address");
			case QUAROLIX_IP_ADDRESS_TO: return("to IP address");
			case QUAROLIX_LOGDIR: return("Directory for log file");
			case QUAROLIX_HOST_ADDRESS: return("Host address");
			case QUAROLIX_HOST_PORT: return("Host port");
			case QUAROLIX_DISCONNECT: return("Disconnecting");
			case QUAROLIX_ALLOWED_CLIENTS: return("Max. allowed clients");
			
			default:
				return("<<< Unknown String Id >>>");
		}
	}
	
	static String PortugueseLoadString(int nStringId) {
		// Selected by keys starting with 'P'. Only STR_FILE has its own case. Every other id,
		// known or not, returns the literal "Default" instead of the unknown-id marker the other
		// tables use.
		switch (nStringId) {
	
		// ALLGEMEIN
			case STR_FILE: return("Portugisisches Hallo");
			
			default:
				return("Default");
		}
	}
	
	static String EspaniolLoadString(int nStringId) {
		// Selected by keys starting with 'S'. It has the same shape as the Portuguese table: only
		// STR_FILE has a case, and all else returns "Default".
		switch (nStringId) {
	
		// ALLGEMEIN
			case STR_FILE: return("Spanisches Hallo");
			
			default:
				return("Default");
		}
	}
	
	static String DutchLoadString(int nStringId) {
		// Selected by keys starting with 'H'. Only STR_FILE has a case; all other ids return
		// "Default".
		switch (nStringId) {
	
		// ALLGEMEIN
			case STR_FILE: return("Rudi Carell");
			
			default:
				return("Default");
		}
	}

}
