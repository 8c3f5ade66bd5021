/*
 * Named constants for an ASCII file generator: element and attribute names read from an XML format
 * definition, record delimiters and record IDs, field widths with padding and alignment for header
 * and trailer values, defaults, process status codes, and names for transport, e-mail, charset and
 * line-feed options. It holds constants only and has no behaviour.
 */
package th.co.melneren.standard.generateascii;

public class CSTD0095ASCIIConstant
{
	
	/*** XML Format related elements or attributes ***/
	
	public static final String ALIGNMENT_LEFT = "left";
	/**
	 * The alignment constants below reuse these two values, so any alignment setting can be
	 * compared with ALIGNMENT_LEFT or ALIGNMENT_RIGHT.
	 */
	public static final String ALIGNMENT_RIGHT = "right";
	
	/* Sending properties */
	
	public static final String CONNECTION_ELEMENT = "connection";
	
	public static final String URL_ATTR = "url";
	public static final String DRIVER_CLASS_ATTR = "driverClass";
	public static final String DB_USER_ATTR = "userID";
	/**
	 * Has the same value as PASSWORD under transport, so a plain string comparison cannot tell the
	 * two contexts apart.
	 */
	public static final String DB_PASSWORD_ATTR = "password";

	
	public static final String CREATE_DIR = "create-dir";
	public static final String SEND_DIR = "send-dir";
	
	/**
	 * Names the switch that decides whether a file with no data records may still be sent.
	 */
	public static final String ALLOW_SENDING_EMPTY_DATA = "allow-sending-empty-data";
	
	/* Format related */
	
	/* Header Related */
	
	public static final String HEADER_ELEMENT = "header";
	/**
	 * Attribute names such as type, name, seq, format, value, align and padding-char are plain
	 * strings, so any element's parser can look them up by the same key.
	 */
	public static final String DELIMITER_ATTR = "delimiter";
	public static final String COLUMN_ATTR = "column";
	public static final String TYPE_ATTR = "type";
	public static final String NAME_ATTR = "name";
	public static final String SEQ_ATTR = "seq";
	public static final String FORMAT_ATTR = "format";
	public static final String VALUE_ATTR = "value";
	public static final String ALIGN_ATTR = "align";
	public static final String PADDING_CHAR_ATTR = "padding-char";
	
	/* Trailer Related */
	
	public static final String TRAILER_ELEMENT = "trailer";
	public static final String LENGTH_ATTR = "length";
	
	/* Data Related */
	
	public static final String DATA_ELEMENT = "data";
	public static final String PRECISION_ATTR = "precision";
	
	/**
	 * Header and trailer fields are both separated by "#", while data fields use "|".
	 */
	public static final String HEADER_DELIMITER = "#";
	public static final String REQUEST_IDENTIFIER =  "D";
	public static final String TRAILER_DELIMITER = "#";
	public static final String DATA_DELIMITER = "|";
	
	/*** XML Format related elements or attributes finish here ***/
	
	public static final String FILE_DELIMITER = "_";
	
	public static final String SYSTEM_FROM = "from-system";
	/**
	 * from-system is 3 characters wide, space-padded and left-aligned: the value comes first and
	 * the padding fills to the right, so "AB" would become "AB ".
	 */
	public static final int SYSTEM_FROM_VAL_LEN = 3;
	public static final char SYSTEM_FROM_PADDING_CHAR = ' ';
	public static final String SYSTEM_FROM_ALIGNMENT = ALIGNMENT_LEFT;
	
	public static final String SYSTEM_TO = "to-system";
	public static final int SYSTEM_TO_VAL_LEN = 3;
	public static final char SYSTEM_TO_PADDING_CHAR = ' ';
	public static final String SYSTEM_TO_ALIGNMENT = ALIGNMENT_LEFT;
	
	// SYSTEM_IDENTIFIER
	public static final String SYSTEM_IDENTIFIER = "system-identifier";
	public static final String SYSTEM_IDENTIFIER_ALIGNMENT = ALIGNMENT_LEFT;
	/**
	 * The system identifier is 7 wide and padded with '-' rather than a space, unlike the
	 * interface identifier below.
	 */
	public static final int SYSTEM_IDENTIFIER_VAL_LEN = 7;
	public static final char SYSTEM_IDENTIFIER_PADDING_CHAR = '-';
	
	// INTERFACE_IDENTIFIER
	public static final String INTERFACE_IDENTIFIER = "interface-identifier";
	public static final int INTERFACE_IDENTIFIER_VAL_LEN = 7;
	public static final char INTERFACE_IDENTIFIER_PADDING_CHAR = ' ';
	public static final String INTERFACE_IDENTIFIER_ALIGNMENT = ALIGNMENT_LEFT;
	
	// RECORD_LENGTH
	public static final int RECORD_LENGTH_LEN = 5;
	public static final char RECORD_LENGTH_PADDING_CHAR = '0';
	public static final String RECORD_LENGTH_ALIGNMENT = ALIGNMENT_RIGHT;
	
	// RECORD_COUNT
	public static final String RECORD_COUNT_LENGTH_ATTR = "record-count-length";
	/**
	 * Record count is 7 digits with the same zero padding, so 42 records would read "0000042".
	 */
	public static final int RECORD_COUNT_LEN = 7;
	public static final char RECORD_COUNT_PADDING_CHAR = '0';
	public static final String RECORD_COUNT_ALIGNMENT = ALIGNMENT_RIGHT;
	
	public static final String DATA_SOURCE = "data-source";
	/**
	 * The accepted data-source types are sql, plsql and table; TYPE has the same value as
	 * TYPE_ATTR.
	 */
	public static final String SQLSTYPE = "sql";
	public static final String PLSQLSTYPE = "plsql";
	public static final String TABLESTYPE = "table";
	public static final String TYPE = "type";
	
	/**
	 * These one-letter IDs mark header and trailer records.
	 */
	public static final String HEADER_RECORD_ID = "H";
	public static final String TRAILER_RECORD_ID = "T";
	
	public static final String SENDING_DEFAULT_DIR = "ascii_sending_root_dir";
	/**
	 * Oracle-style date mask for the database, while FILE_TIMESTAMP_FORMAT expresses the same
	 * 14-digit layout in Java SimpleDateFormat letters.
	 */
	public static final String DATETIME = "YYYYMMDDHH24MISS";
	
	/**
	 * Text defaults to left alignment and numbers to right alignment, both padded with a space;
	 * dates default to 8 digits in yyyyMMdd order.
	 */
	public static final String DEFAULT_ALIGNMENT = ALIGNMENT_LEFT;
	public static final String DEFAULT_NUMERIC_ALIGNMENT = ALIGNMENT_RIGHT;
	public static final char DEFAULT_PAD_CHAR = ' ';
	public static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";
	
	/**
	 * Oracle query for the database server's current time.
	 */
	public static final String DB_TIME_QUERY = "select sysdate from dual";
	
	public static final String FILE_TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
	
	/* Process Management related */
	public static final String DEFAULT_APPLICATION_ID = "";
	/**
	 * Application, module, function and company IDs default to empty strings, while the user
	 * defaults to "SYSTEM".
	 */
	public static final String DEFAULT_MODULE_ID = "";
	public static final String DEFAULT_FUNCTION_ID = "";
	public static final String DEFAULT_COMPANY_ID = "";
	public static final String DEFAULT_USER_ID = "SYSTEM";
	
	public static final String PROCESS_NAME = "ASCII File Generation";
	/**
	 * Process status codes are S, P and E, for start, in progress and end.
	 */
	public static final String PROCESS_STATUS_START = "S";
	public static final String PROCESS_STATUS_PROCESS = "P";
	public static final String PROCESS_STATUS_END = "E";
	
	public static final String DELIMITER_AT_START = "delimiter-at-start";
	public static final String DELIMITER_AT_END = "delimiter-at-end";
	public static final String DELIMITER_IN_BETWEEN = "delimiter-in-between";
	public static final String TRIM_ATTR = "trim";
	public static final String NULL_VALUE_ATTR = "null-val";
	public static final String ADD_LINE_AFTER_LAST_RECORD = "add-line-after-last-record"; // this will add "\n" after adding the last record to ascii file
	public static final String COUNT_ATTR = "count";
	

	// Transport related
	
	public static final String TRANSPORT = "transport";
	
	public static final String DESTINATION_ADDRESS = "destination-address";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String DESTINATION_DIR = "destination-dir";
	
	/**
	 * Transport kinds are ftp, gateway and pm4data, with sftp defined under the sending section.
	 */
	public static final String FTP = "ftp";
	public static final String GATEWAY = "gateway";
	public static final String PM4DATA = "pm4data";
	
	// FOR SENDING
	
	public static final String SENDING_HANDLER = "sending-handler";
	/**
	 * CSTD0095ASCIIGeneratorBridge cuts a user ID passed with "-u" down to this many characters.
	 */
	public static final int USER_ID_LENGTH = 10;
	
	public static final String SFTP = "sftp";
	
	// E-mail parameters
	public static final String EMAIL_ELEMENT = "email";
	/**
	 * Attribute names on the email element; EMAIL_DEFAULT_SEND_MAIL_SCRIPT names the shell script
	 * used when none is configured.
	 */
	public static final String EMAIL_SENDIFERROR_ATTRIB = "send-if-error";
	public static final String EMAIL_ATTACHFILE_ATTRIB = "attach-file";
	public static final String EMAIL_DEFAULT_SEND_MAIL_SCRIPT = "SendMailWithAttachments.sh";						

	public static final String EMAIL_TO_ELEMENT = "to";
	public static final String EMAIL_CC_ELEMENT = "cc";	
	public static final String EMAIL_SUBJECT_SUCCESS_ELEMENT = "subject-success";	
	public static final String EMAIL_SUBJECT_ERROR_ELEMENT = "subject-error";	
	public static final String EMAIL_BODY_SUCCESS_ELEMENT = "body-success";
	public static final String EMAIL_BODY_ERROR_ELEMENT = "body-error";
	
	public static final String EMAIL_DEFAULT_SUBJECT_SUCCESS = "File generation successful";
	public static final String EMAIL_DEFAULT_SUBJECT_ERROR = "File generation error";
	/**
	 * The default bodies end in ": " so that a function ID can be appended directly.
	 */
	public static final String EMAIL_DEFAULT_BODY_SUCCESS = "File generation has been created successfully for Function ID: ";
	public static final String EMAIL_DEFAULT_BODY_ERROR = "File generation encountered an error for Function ID: ";

	/* Charset related */
	public static final String DEFAULT_CHARSET="UTF-8";
	public static final String ASCII_CHARSET = "ascii-charset";
	public static final String CHARSET = "charset";
	public static final String OVERRIDE = "override";	

	/* Line feed options */
	public static final String USE_LINEFEED = "linefeed";
	/**
	 * Each line-feed option maps to a line separator: DOS gives "\r\n", UNIX gives "\n" and MAC
	 * gives "\r".
	 */
	public static final String USE_LINEFEED_DOS = "DOS";
	public static final String USE_LINEFEED_UNIX = "UNIX";
	public static final String USE_LINEFEED_MAC = "MAC";
	public static final String LINEFEED_DOS = "\r\n";
	public static final String LINEFEED_UNIX = "\n";
	public static final String LINEFEED_MAC = "\r";
}
