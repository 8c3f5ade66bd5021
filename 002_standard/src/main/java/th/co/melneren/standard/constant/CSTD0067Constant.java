/*
 * Holds shared constants: action and mode names, form names, system parameter keys, logger levels
 * and codes, and database and mail configuration keys. It also holds date and time formats, read
 * once from CSTD0068ConfigurationResolver when the class is initialized. Most members are final
 * literals that the compiler copies into the classes that use them, so changing one needs those
 * classes recompiled. The few non-final statics are read at runtime and can be reassigned by any
 * class.
 */
package th.co.melneren.standard.constant;

import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * Common constants used in the application.
 */
public class CSTD0067Constant {
    /**
     * Not final; the static block fills it from the date_format setting, or dd/MM/yyyy when that
     * is null. Any class may reassign it later.
     */
    public static String stDateFormat;
    /**
     * Filled the same way from time_format, with HH:mm:ss as the fallback.
     */
    public static String stTimeFormat;
    /**
     * Read as a java.text.DecimalFormat pattern, this groups integer digits by three and shows up
     * to 14 fraction digits without trailing zeros, so 1234.5 gives 1,234.5.
     */
    public final static String stNumberFormat = "###,###.##############";
    /**
     * Read as a DecimalFormat pattern, it has no grouping and always shows two decimals, so 1234.5
     * gives 1234.50.
     */
    public final static String stCurrencyFormat = "######.00";
    public final static int intMaxFractionDigits = 2;

    public final static String FIRST_ACTION = "FIRST";
    public final static String DATE_CHANGE = "D_HODTCHG";
    public final static String DATE_CREATE = "D_HODTCRE";
    public final static String PREV_ACTION = "PREV";
    public final static String NEXT_ACTION = "NEXT";
    public final static String LAST_ACTION = "LAST";
    public final static String MENU_NAVIGATION = "MENU";

    public final static String SAVE_ADD_ACTION = "SAVE_ADD";
    public final static String SAVE_MODIFY_ACTION = "SAVE_MODIFY";
    public final static String DELETE_ACTION = "DELETE";
    public final static String MODIFY_ACTION = "MODIFY";
    public final static String ABORT_ACTION = "ABORT";
    /**
     * The value is CLOSED, not CLOSE, so compare against this constant rather than a literal
     * matching the field name.
     */
    public final static String CLOSE_ACTION = "CLOSED";
    public final static String DUPLICATE_ACTION = "DUPLICATE";
    /**
     * Shares its value with ADD_MODE, as VIEW_ACTION does with VIEW_MODE and MODIFY_ACTION with
     * MODIFY_MODE, so comparing strings cannot tell an action from a mode.
     */
    public final static String ADD_ACTION = "ADD";
    public final static String USER_INFO = "USER_INFO";
    public final static String VIEW_ACTION = "VIEW";
    public final static String VALIDATE = "VALIDATE";
    public final static String PRINT = "PRINT";
    public final static String RETRIEVE_ACTION = "RETRIEVE";
    public final static String CONNECTIONS = "CONNECTIONS";
    public final static String KEY_SEPARATOR = "#";
    public final static String SESSION_LISTENER = "SESSION_LISTENER";

    // Constant for system parameter
    public final static String GROUP_ID = "groupid";
    public final static String PROC_TYPE = "proc_type";
    public final static String STATUS = "status";
    public final static String SUBSYSTEM = "subsystem";
    
   // Constant for cache data
    public final static String COMP_CODE_CACHE = "compcode";
    public final static String GROUP_CACHE     = "group";
    
    
    // Form Name List
    public final static String INV_VAL_POST_HAISEN_FORM = "InvValPostHaisenForm";
    public final static String INV_VAL_POST_INV_FORM = "InvValPostInvoiceForm";
    public final static String INV_VAL_POST_HEADER_FORM = "InvValPostHeader";
    public final static String XDOCK_BVER_RET_FORM = "BVesreinvForm";    
    public final static String ORDER_UPLOAD_FORM = "OrderUploadForm";
    public final static String INV_UPLOAD_FORM = "TempCsvUploadForm";
    public final static String ORDER_UPLOAD_LOG_FORM = "OrderUploadMsgsForm";    
    public final static String INV_UPLOAD_LOG_FORM = "TempCsvUploadMsgsForm";  
    public final static String SLR_INV_HEADER_FROM = "SlrInvHeaderForm";
    public final static String SLR_INV_GOODS_FORM = "GoodsVOForm";

    public final static String OLD_MOD_PART = "oldpart";
    public final static String ADMIN_GROUP = "ADMIN";

    public final static int QUERY_FAILED = 0;
    public final static int QUERY_SUCCESS = 1;
    public final static String READ_WRITE = "RW";
    public final static String READ = "RD";
    public final static String NONE = "NO";
    public final static String LOCK_ID = "LOCK_ID";

    public static final String TMAP_COMP_CODE = "TMX";
    public final static String ADD_MODE = "ADD";
    public final static String NEW_MODE = "NEW";
    public final static String VIEW_MODE = "VIEW";
    public final static String MODIFY_MODE = "MODIFY";
    public final static String ADD_LAST_PAGE = "ADD_LAST_PAGE";
    /**
     * Public and not final, like the paths, timeout and RETRIEVAL_KEYS below. Any class can
     * overwrite them at runtime, and every later reader sees the new value.
     */
    public static String APP_CONTEXT = "/guide/";
    public static String APP_NAME = "Developer Guide";
    public final static String RETRIEVAL_MODE = "RETRIEVAL";

    public final static String LOGOUT = "logout";

    public final static String FWD_NAME = "fwdname";

    /**
     * Ends in a slash, so a file name can be appended directly to form a full path.
     */
    public static String REPORT_TEMPLATE_PATH = "/usr/iplanet/ias6/ias/APPS/modules/template/";
    public static String EXCEL_PATH = "/usr/iplanet/ias6/ias/APPS/modules/excel/";

    /**
     * Evaluates to 14400, counted in seconds.
     */
    public static int MAX_INACTIVE_INTERVAL = 4 * 60 * 60; // 4 hours
    public static String RETRIEVAL_KEYS = "RETRIEVAL_KEYS";
    public final static int DEFAULT_ROWS_PER_PAGE = 10;
    
    // FTP and LDAP system parameter keys
    public static final String PAR_FTP_SERVER     = "FTP_SERVER";
    public static final String PAR_FTP_USERID     = "FTP_USERID";
    public static final String PAR_FTP_PASSWD     = "FTP_PASSWD";
    /**
     * Several key values are abbreviated differently from their field names, such as LDAP_SERVR
     * and LDAP_ADMDN, so lookups must use these constants and not the field names written out.
     */
    public static final String PAR_LDAP_SERVER    = "LDAP_SERVR";
    public static final String PAR_LDAP_PORT      = "LDAP_PORT";
    public static final String PAR_LDAP_ADMIN_DN  = "LDAP_ADMDN";
    public static final String PAR_LDAP_ADMIN_PW  = "LDAP_ADMPW";
    public static final String PAR_LDAP_APP_DN    = "LDAP_APPDN";
    public static final String PAR_LDAP_BASE_DN   = "LDAP_BASDN";    
    public static final String DIR_USER_PROFILE   = "USER-PROFILE";
    
    public final static String TMT_COMPANY_NAME = "Sample Automotive Corporation";

    // Constant for user data to login's page
    public final static String ODB_USER_ID = "USER_ID";
    public final static String ODB_COMPANY_CODE = "COMP_CODE";
    public final static String ODB_LOCATION_CODE = "LOC_CODE";
    public final static String ODB_DEF_LANG = "DEF_LANG";
    public final static String ODB_REQ_PARAM = "REQ_PARAM";
    public final static String ODB_INTERFACE_NAME = "INTERFACE_NAME";
    
    // Logger
    public static final int DEBUG = 1;
    /**
     * Levels rise from DEBUG 1 to FATAL 5, so a test such as level >= WARN selects WARN, ERROR and
     * FATAL.
     */
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int FATAL = 5;
    public static final int DEST_FILE = 1;
    public static final int DEST_DB = 2;
    /**
     * Numerically DEST_BOTH equals DEST_FILE | DEST_DB, since 1 | 2 = 3.
     */
    public static final int DEST_BOTH = 3;

    public static final String TRANSPORT_TYPE = "transport_type";
    public static final String SMTP = "smtp";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String ACCOUNT_ALIAS = "account_alias";
    public static final String SUBJECT = "subject";
    public static final String CONNECTOR = "connector";

    public static final String SQL_HANDLER = "sql_handler";
    public static final String DATA_SOURCE = "datasource";
    public static final String USERNAME = "username";
    public static final String USER = "user";
    public static final String DB_PASSWORD = "db_password";
    public static final String URI = "uri";
    public static final String DRIVER = "driver";
    /**
     * Both values end in a dot, so any suffix appended to them forms a complete key.
     */
    public static final String SQL_ADAPTER_PROPERTIES_PROPERTY = "sql_adapter.properties.property.";
    public static final String SQL_ADAPTER_PROPERTIES_VALUE = "sql_adapter.properties.value.";
    
    public static final String BFW_DATA_SOURCE = "bfw_datasource";
    public static final String BFW_USERNAME = "bfw_username";
    public static final String BFW_DB_PASSWORD = "bfw_db_password";
    public static final String BFW_URI = "bfw_uri";

    /**
     * Single-letter codes for the same five severities as the int levels above; nothing in this
     * class maps one set onto the other.
     */
    public static final String LOG_INFO = "I";
    public static final String LOG_WARNING = "W";
    public static final String LOG_ERROR = "E";
    public static final String LOG_FATAL = "F";
    public static final String LOG_DEBUG = "D";
    public final static String ERR_CONCURRENT_UPD = "concurrency_by_updated";
    public final static String ERR_CONCURRENT_DEL = "concurrency_by_deleted";
    public final static String ERR_CONCURRENT_LOCK = "concurrency_by_locked";
    public final static String DATA_USED = "data_used";
    public final static String CON_FAILED = "con_failed";
    public final static String UNDEFINED_ERR = "undefined_err";
    public final static String NO_DATA = "nodata";
    public final static String DB_SPECIFIC_ERR = "prefix_err_db";
    public final static String MAX_CON = "maxcon";
    public final static String MIN_CON = "mincon";
    public final static String LOG_PROPERTIES = "log_properties";
    public final static String SUBSYSTEM_NAME = "STD";
    public final static String PROVIDER_URL = "provider_url";
    public final static String INITIAL_CONTEXT_FACTORY = "initial_context_factory";
    public static final String DUPLICATION_ERR = "duplication_err";
    public static final String DUPLICATION_CODE = "duplication_code";
    public static final String CSV_CONTENT_TYPE = "csv_content_type";
    public static final String XLS_CONTENT_TYPE = "xls_content_type";
    public static final String TXT_CONTENT_TYPE = "txt_content_type";
    public static final String MESSAGE_RESOURCE = "message_resource";
    
    /**
     * Option markers in command-line form, kept as exact strings including the leading dash.
     */
    public static final String USER_ID_PARAM_SIGN = "-u";
    public static final String USER_FILE_NAME_SIGN = "-f";
    public static final String USER_LIST_FILE_NAME_SIGN = "-l";
    public static final String DEFAULT_TEMP_FOLDER = "datafileupload";
    
    public static final String MAIL_FROM = "mail_from";

    static {

        // Runs once, at class initialization. Reading one of the inlined final literals does not
        // trigger it, but reading stDateFormat or stTimeFormat does. Only a null result selects a
        // default; any other returned string is used as given. If the resolver throws here, class
        // initialization fails.
        CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();
        String dateFormat = resolver.getProperty("date_format");
        String timeFormat = resolver.getProperty("time_format");
        if (dateFormat == null) {
            stDateFormat = "dd/MM/yyyy";
        } else {
            stDateFormat = dateFormat;
        }
        if (timeFormat == null) {
            stTimeFormat = "HH:mm:ss";
        } else {
            stTimeFormat = timeFormat;
        }
    }
}
