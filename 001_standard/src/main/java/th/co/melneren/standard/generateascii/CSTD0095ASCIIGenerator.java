package th.co.melneren.standard.generateascii;

import com.trilead.ssh2.SCPClient;
import com.trilead.ssh2.SFTPv3Client;
import com.trilead.ssh2.SFTPv3DirectoryEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.SocketTimeoutException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.dto.CSTD0067PLSQLDTO;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0065DateUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;
import th.co.melneren.standard.util.CSTD0069MessageResolver;

/**
 * ASCIIGenerator is used to generate to a specified file base on the setting
 * defined in an XML. However, the data contents can only come from a pl/sql
 * block, a table or directly specifying a sql script using SELECT clause in the
 * XML.
 * 
 * After the file generation is successful, the file will be located inside a
 * "sending folder" which is a subdirectory below sending root folder as defined
 * in the standard.properties
 * 
 * For generating a file base on a stored procedure, the stored procedure should
 * use standard: refcursor as the OUT parameter.
 */

public class CSTD0095ASCIIGenerator {

	/**
	 * Root element of the generator XML
	 */
	protected Element elRoot = null;

	/**
	 * Database initialization parameter
	 */
	private String strUri;

	/**
	 * Database initialization parameter
	 */
	private String strDriver;

	/**
	 * Database initialization parameter
	 */
	private String strUsername;

	/**
	 * Database initialization parameter
	 */
	private String strPassword;

	/**
	 * Source type is either PLSQL, SQL, or Table. This value is derived by this
	 * ASCIIGenerator.
	 */
	protected String strSourceType;

	/**
	 * Source statement either is PLSQL, SQL or Table name. This value is
	 * derived by this ASCIIGenerator.
	 */
	protected String strSourceStatement;

	/**
	 * The JDBC Connection that will be used to execute SQL query.
	 */
	protected Connection con;

	/**
	 * Resolver is used to obtain entries from the standard.properties file.
	 */
	protected CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();

	/**
	 * SQL Adapter is an instance that will be used to perform SQL query.
	 */
	protected CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter
			.getInstance();

	/**
	 * The length of the data specs. This length will be used for Header
	 * Section, if it is available.
	 */
	protected int intRecordLength = 0;

	/**
	 * The ResultSet from the SQL query, pl/sql or just plain table name.
	 */
	protected ResultSet asciiRS;

	/**
	 * Number of records that have been generated so far.
	 */
	protected int recordNum = 0;

	/**
	 * This member variable contains the timestamp at the start of the
	 * ASCIIGenerator execution.
	 */
	protected Timestamp startTime = null;

	/**
	 * This member variable contains the timestamp at the end of the
	 * ASCIIGenerator execution. If an error occurs, it still set to the time at
	 * the end.
	 */
	protected Timestamp endTime = null;

	/**
	 * Error variable is used to indicate that an error has been occurred during
	 * the execution.
	 */
	protected boolean error = false;

	/**
	 * System identifier of this "from system". The value is obtained from the
	 * system-identifier tag of the generator XML.
	 */
	protected String systemIdentifier = null;

	/**
	 * This member variable stores the application ID so it does not have to be
	 * passed around from one method to the others.
	 */
	protected String appId = "";

	/**
	 * This member variable stores the function ID so it does not have to be
	 * passed around from one method to the others.
	 */
	protected String funcId = "";

	/**
	 * This member variable stores the module ID so it does not have to be
	 * passed around from one method to the others. Module ID delimits the
	 * messages.properties file per module.
	 */
	protected String modId = "";

	/**
	 * Company ID, appended to the sending root folder when it is set.
	 */
	protected String companyID = "";

	/**
	 * User ID is used by the logging mechanism.
	 */
	protected String userId = "SYSTEM";

	/**
	 * List of String object that serves as a place holder to every method
	 * (inside this class) that used the logging mechanism.
	 */
	protected ArrayList msgArgs = new ArrayList();

	/**
	 * Indicate that warning flag has been set. By default, this flag will not
	 * be set. It will be set if while execution some warning information has
	 * been logged.
	 */
	protected boolean warnFlag = false;

	/**
	 * Header delimiter
	 */
	protected String headerDelimiter = "#";

	/**
	 * Data delimiter
	 */
	protected String dataDelimiter = "|";

	/**
	 * Length of the data delimiter
	 */
	protected int dataDelimiterLen = dataDelimiter.length();

	/**
	 * Trailer delimiter
	 */
	protected String trailerDelimiter = "#";

	/**
	 * Length of the record count as specified in the trailer.
	 */
	protected int recCountLen = 7;

	/**
	 * Delimiter is at the start of the line
	 */
	protected boolean dataDelimiterAtStart = false;

	/**
	 * Delimiters is putted between columns
	 */
	protected boolean dataDelimiterInBetween = true;

	/**
	 * Delimiter is at the end of the line
	 */
	protected boolean dataDelimiterAtEnd = true;

	/**
	 * Set it true to trim the content.
	 */
	protected boolean dataTrim = false;

	/**
	 * A sub directory name in the sending root folder where the file to be
	 * created before moved to the send folder.
	 */
	protected String createDirName;

	/**
	 * Directory name where all the files to be sent are located. This directory
	 * resides under the configured root folder.
	 */
	protected String sendDirName;

	/**
	 * After resolving the sending root folder as defined by
	 * ascii_sending_root_dir property entries in standard.properties, the value
	 * will be stored in this member variable
	 */
	protected String strRootDir;

	/**
	 * new line sign
	 */
	protected String strLineFeed;

	/**
	 * Set the <code>userId</code> variable.
	 * 
	 * @param userId
	 *            This value replaces the default userId, SYSTEM.
	 */
	public void setUserId(String userId) {
		if (userId != null) {
			this.userId = userId;
		}
	}

	/**
	 * Retrieve the <code>userId</code>.
	 * 
	 * @return The <code>userId</code>.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Start the main process of generating file. This is the public method to
	 * be called, but still uses the logic of the ASCIIGenerator generateASCIIFile
	 * method. XML setting will be used as information source, and standard.properties
	 * as the place where it defines specific setting. After running, the
	 * generated ASCII file still resides in a temporary sending folder.
	 * Some logging will be put in the centralized log table.
	 * 
	 * @param strFilename
	 *            The XML file name containing settings.
	 * @param params This parameter will be used whenever the data source comes from PL/SQL or SQL statement
	 * @param companyid this parameter keeps company ID.
	 * @exception CSTD0056CommonException
	 *                Error message that maybe issued during file generation
	 */
	public String generateASCIIFile(String strFilename,
			CSTD0067PLSQLDTO[] params,
			String appId, String moduleId, String funcId, String companyid)
			throws CSTD0056CommonException {
		// A null company ID keeps the one already set.
		if (companyid != null) {
			companyID = companyid;
		}

		return generateASCIIFile(strFilename, params, appId, moduleId, funcId);
	}

	/**
	 * Start the main process of generating file. This is the public method to
	 * be called, but still uses the logic of the ASCIIGenerator generateASCIIFile
	 * method. XML setting will be used as information source. After running,
	 * the generated ASCII file still resides in a temporary sending folder.
	 * 
	 * @param strFilename
	 *            The XML file name containing settings.
	 * @exception CSTD0056CommonException
	 *                Error message that maybe issued during file generation
	 */
	public String generateASCIIFile(String strFilename,
			CSTD0067PLSQLDTO[] params,
			String appId, String moduleId, String funcId)
			throws CSTD0056CommonException {
		if (appId != null) {
			this.appId = appId;
		}
		// Module and function IDs are required and are checked before anything is logged. A
		// missing one throws RuntimeException, not CSTD0056CommonException.
		if (moduleId != null) {
			this.modId = moduleId;
			if (funcId != null) {
				this.funcId = funcId;
			} else {
				throw (new RuntimeException("Function ID must be set"));
			}
		} else {
			throw (new RuntimeException("Module ID must be set"));
		}

		return generateASCIIFile(strFilename, params);
	}

	/**
	 * Start the main process of generating file. XML setting will be used as
	 * information source, and standard.properties as the place where it defines
	 * specific setting. After running, the generated ASCII file still resides in
	 * a temporary sending folder.
	 * 
	 * 
	 * @param strFilename
	 *            The XML file name containing settings.
	 * @param params This parameter will be used whenever the data source comes from PL/SQL or SQL statement
	 * @exception CSTD0056CommonException
	 *                Error message that maybe issued during file generation
	 */
	protected String generateASCIIFile(String strFilename,
			CSTD0067PLSQLDTO[] params) throws CSTD0056CommonException {
		// clear arguments out.
		msgArgs.clear();
		msgArgs.add("ASCII File Generation");

		CSTD0050CommonLogger.log(appId, modId, funcId,
				userId, "MSTD7000BINF",
				// Start of ASCIIGenerator
				"S", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH, getClass());
		String fullPathFileNameSend = null;
		boolean bEmailSent = false;
		try {
			// The connection is built first because startTime, endTime and the file name timestamp
			// all come from the database clock.
			buildConnection();
			startTime = getTimestamp();

			// Begin processing ASCII file
			msgArgs.clear();
			msgArgs.add(strFilename);
			CSTD0050CommonLogger.log(appId, modId, funcId,
					userId, "MSTD7031BINF", // ASCII template file specified
					"P", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH, getClass());

			// load the content of strFileName
			load(strFilename);

			// resolve_system_identifier
			resolveSystemIdentifier();

			// resolve and validate ascii_sending_root_dir property
			strRootDir = resolver.getProperty("ascii_sending_root_dir");
			if (strRootDir == null) {
				throw (new RuntimeException(
						"ascii_sending_root_dir has not been set in the standard.properties"));
			} else {
				// the company ID becomes a sub folder of the sending root
				if (companyID != null && companyID.trim().length() > 0) {
					if (strRootDir.endsWith(File.separator) == false) {
						strRootDir = strRootDir + File.separator;
					}
					strRootDir = strRootDir + companyID + File.separator;
				}

				// Slashes in the property value become the platform separator.
				strRootDir = normalizeFileLocation(strRootDir);

				File root = new File(strRootDir);
				if (!root.exists()) {
					throw (new RuntimeException("Specified sending folder root: "
							+ strRootDir
							+ " as stated in standard.properties is not exist",
							null));
				} else {
					if (root.isDirectory() == false) {
						throw (new RuntimeException("Specified sending folder "
								+ "root: " + strRootDir
								+ " as stated in standard.properties"
								+ " is not a directory"));
					}
				} // if root is not exist
			} // if ascii_sending_root_dir is not set in standard.properties

			Element createDirElement = elRoot.getChild("create-dir");
			if (createDirElement == null) {
				throw (new RuntimeException("create-dir" + " tag has not been set in the " + strFilename));
			}
			createDirName = createDirElement.getAttributeValue("name");
			if (createDirName == null) {
				throw (new RuntimeException("name" + " attribute for "
						+ "create-dir" + " tag has not been set in the "
						+ strFilename));
			}
			// normalize directory name
			createDirName = normalizeFileLocation(createDirName);

			// Folder names are appended without a separator. strRootDir must therefore end with
			// one, which it does when a company ID is set, or the create-dir name must start with
			// one: "root/" and "create" give "root/create". mkdir makes only one level, so the
			// parent must already exist.
			File obDir = new File(strRootDir + createDirName);
			String allowSendingEmptyData = createDirElement
					.getAttributeValue(
							"allow-sending-empty-data");
			if (obDir.exists() == false || obDir.isDirectory() == false) {
				if (obDir.mkdir() == false) {
					throw (new RuntimeException("Unable to create create directory: "
							+ obDir.getAbsolutePath()));
				}
			} // if directory not exist

			// create send directory
			Element sendDirElement = elRoot.getChild("send-dir");
			if (sendDirElement == null) {
				throw (new RuntimeException("send-dir" + " tag has not been set in the " + strFilename));
			}
			sendDirName = sendDirElement.getAttributeValue("name");
			if (sendDirName == null) {
				throw (new RuntimeException("name" + " attribute for "
						+ "send-dir" + " tag has not been set in the "
						+ strFilename));
			}

			// normalize directory name
			sendDirName = normalizeFileLocation(sendDirName);

			File obSDir = new File(strRootDir + sendDirName);
			if (obSDir.exists() == false || obSDir.isDirectory() == false) {
				if (obSDir.mkdir() == false) {
					throw (new RuntimeException("Unable to create send directory: "
							+ obSDir.getAbsolutePath()));
				}
			} // if directory not exist

			// Now, resolve the type and statement inside the data-source tag.
			resolveTheSourceType();

			// reading data spec from XML files
			List dataSpecList = readDataSpecList();

			// Choose implementation based on the strSourceType
			if (strSourceType.equals("sql")) {
				// execute the sql query as stated in the data-source body
				msgArgs.clear();
				msgArgs.add("SQL");
				msgArgs.add(strSourceStatement);
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId, "MSTD7032BINF", // Generating file using
												// Source and
												// Statement specified
						"P", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_FILE, getClass());
				asciiRS = adapter.executeQueryToResultSet(con,
						strSourceStatement, params);
			} else if (strSourceType.equals("plsql")) {
				// Execute Formula from the data-source
				msgArgs.clear();
				msgArgs.add("PL/SQL");
				msgArgs.add(strSourceStatement);
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId, "MSTD7032BINF", // Generating file using
												// Source and
												// Statement specified
						"P", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_FILE, getClass());
				asciiRS = executePLSQL(con, strSourceStatement, params, true);
			} else if (strSourceType.equals("table")) {
				msgArgs.clear();
				msgArgs.add("Table");
				msgArgs.add(strSourceStatement);
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId, "MSTD7032BINF", // Generating file using
												// Source and
												// Statement specified
						"P", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_FILE, getClass());
				StringBuffer sbSqlStatement = new StringBuffer("SELECT ");
				Iterator it = dataSpecList.iterator();
				while (it.hasNext()) {
					sbSqlStatement.append(((DataSpec) it.next()).getName());
					sbSqlStatement.append(", ");
				}
				// This removes the trailing ", " after the last column, so the data tag must hold
				// at least one field. Fields A and B on table T give "SELECT A, B FROM T". Columns
				// follow XML order here, while output order follows seq.
				sbSqlStatement.setLength(sbSqlStatement.length() - 2);
				sbSqlStatement.append(" FROM ").append(strSourceStatement);

				asciiRS = adapter.executeQueryToResultSet(con, sbSqlStatement
						.toString(), params);
			}

			// open the ASCII File as specified in the first parameter
			CSTD0050CommonLogger.log(appId, modId, funcId,
					userId, "MSTD7033BINF", // Creating temporary file
					"P", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH, getClass());
			String strAsciiFilename = resolveAsciiFileName();

			// open file for writing
			String tmpFullPathFileName = strRootDir + createDirName
					+ File.separatorChar + "TMPC_" + System.currentTimeMillis()
					+ '_' + strAsciiFilename;
			File crTmpFile = new File(tmpFullPathFileName);
			OutputStream os = new FileOutputStream(crTmpFile);

			// UTF-8 is used unless ascii-charset gives a non-empty charset. An unknown charset
			// name makes OutputStreamWriter throw after the temp file has been created.
			String strCharset = "UTF-8";
			Element charset = elRoot.getChild("ascii-charset");
			if (charset != null) {
				String strNewCharset = charset
						.getAttributeValue("charset");
				if (strNewCharset != null && !strNewCharset.equalsIgnoreCase(""))
					strCharset = strNewCharset;
			}

			PrintWriter pw = new PrintWriter(new OutputStreamWriter(
					os, strCharset));
			msgArgs.clear();
			msgArgs.add("interface file using ");
			msgArgs.add(strCharset);
			CSTD0050CommonLogger.log(appId, modId, funcId,
					userId, "MSTD7061BINF", // ASCII being created
					"P", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_FILE, getClass());

			// // Generate Header and Data Contents

			// initialize the new-line sign
			Element override = elRoot.getChild("override");
			// linefeed may be DOS, UNIX or MAC, in any case. Any other value, or none, uses the
			// platform line separator.
			if (override != null) {
				strLineFeed = override.getAttributeValue("linefeed");
			}

			String strHeaderSection = generateHeaderSection(strAsciiFilename);
			boolean headerNull = strHeaderSection == null;
			if (!headerNull) {
				pw.print(strHeaderSection);
			}

			// Open the asciiRS and iterate the records, for every record
			// fetched then write it to the PrintWriter
			writeDataContent(asciiRS, dataSpecList, headerNull, pw);
			asciiRS.close();

			// For certain function, they want to send header and trailer even
			// though no data found.
			if ((Boolean.TRUE.toString().equals(allowSendingEmptyData) == false)
					&& recordNum <= 0) {
				pw.close();
				os.close();
				crTmpFile.delete();

				int nStatus = 2;
				if (Boolean.FALSE.toString().equals(allowSendingEmptyData)) {
					nStatus = 4;
					error = true;
				}
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId, "MSTD7035BINF", // no data found
						"P", msgArgs, nStatus, CSTD0067Constant.DEST_BOTH, getClass());
			} else {
				String strTrailerSection = generateTrailerSection(strHeaderSection);
				if (strTrailerSection != null) {
					// The trailer gets its own line only when something comes before it, so a file
					// with neither header nor records starts with the trailer.
					if (recordNum > 0 || strHeaderSection != null) {
						writeLineFeed(pw);
					}
					pw.print(strTrailerSection);
				}
				// end a last line if any
				writeLnAfterLastRecord(pw);
				pw.close();
				os.close();

				// // End of Generate Header and Data Contents

				// Backup old temporary file name
				msgArgs.clear();
				msgArgs.add(tmpFullPathFileName);
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId, "MSTD7034BINF", // temporary file
												// created
						"P", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH, getClass());

				// generate full path filename for sending
				String tmpFullPathFileNameSend = strRootDir + sendDirName
						+ File.separatorChar + "TMPS_"
						+ System.currentTimeMillis() + '_' + strAsciiFilename;
				File snTmpFile = new File(tmpFullPathFileNameSend);

				// Rename the ASCII temporary file TMPC_ to send, from created
				// creating folder to sending folder.
				msgArgs.clear();
				msgArgs.add(tmpFullPathFileName);
				msgArgs.add(tmpFullPathFileNameSend);
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId, "MSTD7054BINF", // Renaming: oldname to:
												// newname
						"P", msgArgs, CSTD0067Constant.DEBUG, CSTD0067Constant.DEST_FILE, getClass());
				// The file moves in two renames: TMPC_ in the create folder, then TMPS_ in the
				// send folder, then the final name. The final name therefore appears only after
				// the file is fully written and closed. Both folders sit under strRootDir.
				if (crTmpFile.renameTo(snTmpFile) == false) {
					throw (new RuntimeException("Unable to move: "
							+ tmpFullPathFileName + " to: "
							+ tmpFullPathFileNameSend));
				}// if can not rename

				// Backup old temporary file name rename TMPS_ to the original
				// filename
				fullPathFileNameSend = strRootDir + sendDirName
						+ File.separatorChar + strAsciiFilename;
				File snFile = new File(fullPathFileNameSend);
				msgArgs.clear();
				msgArgs.add(tmpFullPathFileNameSend);
				msgArgs.add(fullPathFileNameSend);
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId, "MSTD7054BINF", // Renaming: oldname to:
												// newname
						"P", msgArgs, CSTD0067Constant.DEBUG, CSTD0067Constant.DEST_FILE, getClass());
				if (snTmpFile.renameTo(snFile) == false) {
					throw (new RuntimeException("Unable to move: "
							+ tmpFullPathFileNameSend + " to: "
							+ fullPathFileNameSend));
				}// if can not rename
				// The success mail goes out before the transfer. If sendEmail throws, or the transfer
				// fails, bEmailSent is false and the finally block sends with the current error flag.
				try {
					sendEmail(error, fullPathFileNameSend);
					bEmailSent = true;
				} catch (RuntimeException re) {
					System.out.println(re.getMessage());
				}

				// send the file to remote server
				sendFile(fullPathFileNameSend, strFilename);

				// remove the reference
				snFile = null;
				snTmpFile = null;
				tmpFullPathFileName = null;
				dataSpecList = null;
			}// if recordcount is empty or not.

			CSTD0050CommonLogger.log(appId, modId, funcId,
					userId, "MSTD7036BINF", // File generated
					"P", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH, getClass());

			// Auto-commit is off, so any changes made by the source query or PL/SQL are committed
			// only here, after the file is written and sent. Any exception before this point rolls
			// them back.
			con.commit();

			msgArgs.clear();
			msgArgs.add("ASCII File Generation");
			msgArgs.add("N/A");
			msgArgs.add("N/A");
			msgArgs.add("N/A");

			// remove references
			pw = null;
			os = null;
			crTmpFile = null;
			strHeaderSection = null;
		} catch (Exception e2) {
			error = true;
			bEmailSent = false;
			if (con != null) {
				try {
					CSTD0050CommonLogger
							.log(
									appId,
									modId,
									funcId,
									userId,
									"MSTD7053BINF", // Rollback operation
													// performed
									"P",
									msgArgs,
									2,
									3, getClass());
					con.rollback();
				} catch (SQLException e) {
					msgArgs.clear();
					msgArgs.add(e.getMessage());
					CSTD0050CommonLogger.log(appId, modId, funcId,
							userId,
							"MSTD7030BCRI", // Unknown Error
							"P", msgArgs, CSTD0067Constant.FATAL, CSTD0067Constant.DEST_BOTH, getClass());
				}
			}
			e2.printStackTrace();

			// logs the error message
			msgArgs.clear();
			msgArgs.add(e2.getMessage());
			CSTD0050CommonLogger.log(appId, modId, funcId,
					userId,
					"MSTD7030BCRI", // Unknown Error
					"P", msgArgs, CSTD0067Constant.FATAL, CSTD0067Constant.DEST_BOTH, getClass());

			// msgArgs is refilled with the four finish-log arguments because the finally block
			// logs the end message with it.
			msgArgs.clear();
			msgArgs.add("ASCII File Generation");
			msgArgs.add("N/A");
			msgArgs.add("N/A");
			msgArgs.add("N/A");

			// Throws the exception to the caller.
			if (e2 instanceof CSTD0056CommonException) {
				throw (CSTD0056CommonException) e2;
			} else {
				// Other exceptions are wrapped keeping only their message. The stack trace has
				// already been printed above.
				throw (new CSTD0056CommonException(e2.getMessage()));
			}
		}// outer most try-catch clause.
		finally {
			try {
				if (bEmailSent == false) {
					sendEmail(error, fullPathFileNameSend);
				}
			} catch (RuntimeException re) {
				System.out.println(re.getMessage());
			}
			try {
				// no connection could be opened: there is no database clock to read
				if (con != null) {
					endTime = getTimestamp();
				}
			} catch (SQLException e2) {
				msgArgs.clear();
				msgArgs.add(e2.getMessage());
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId,
						"MSTD7030BCRI", // Unknown Error
						"P", msgArgs, CSTD0067Constant.FATAL, CSTD0067Constant.DEST_BOTH, getClass());
			}
			try {
				// The hook runs on every exit, success or failure. Anything it throws is logged
				// and swallowed so the connection is still closed.
				executeBeforeExit(params);
			} catch (Throwable e1) {
				msgArgs.clear();
				msgArgs.add(e1.getMessage());
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId,
						"MSTD7030BCRI", // Unknown Error
						"P", msgArgs, CSTD0067Constant.FATAL, CSTD0067Constant.DEST_BOTH, getClass());
			}
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					msgArgs.clear();
					msgArgs.add(e.getMessage());
					CSTD0050CommonLogger.log(appId, modId, funcId,
							userId,
							"MSTD7030BCRI", // Unknown Error
							"P", msgArgs, CSTD0067Constant.FATAL, CSTD0067Constant.DEST_BOTH, getClass());
				} finally {
					con = null;
				}
			}

			CSTD0069MessageResolver messageResolver = 
				new CSTD0069MessageResolver();
			// warnFlag is checked before error, so a run that logged a warning reports the warning
			// finish message even when error is also set.
			if (warnFlag) {
				String messageID = "MSTD7003BINF";
				try {
					// Only the id is used and the resolved text is discarded. If the lookup
					// throws, the fallback id set above stays.
					messageID = messageResolver.
							getMessage("MSTD7068BINF", null);
					// WARNING PROCESS IS NOT STANDARDIZED(IN CASE NO MESSAGE
					// FOUND IN DATABASE);
					messageID = "MSTD7068BINF";
				}catch (Exception error) {
					error.printStackTrace();
				}
				
				CSTD0050CommonLogger.log(appId, modId, funcId,
						userId, messageID,
						// Finish of ASCIIGenerator with
						// warning
						"E", msgArgs, CSTD0067Constant.WARN, CSTD0067Constant.DEST_BOTH, getClass());				
			} else {
				if (error) {
					String messageID = "MSTD7002BINF";
					try {
						messageID = messageResolver.
								getMessage("MSTD7067BERR", null);
						// ERROR PROCESS IS NOT STANDARDIZED(IN CASE NO MESSAGE
						// FOUND IN DATABASE);
						messageID = "MSTD7067BERR";
					}catch (Exception error) {
						error.printStackTrace();
					}
					
					CSTD0050CommonLogger.log(appId, modId, funcId,
							userId, messageID, // Finish of ASCIIGenerator with
									// error
							"E", msgArgs, CSTD0067Constant.ERROR, CSTD0067Constant.DEST_BOTH, getClass());
				} else {
					String messageID = "MSTD7001BINF";
					try {
						messageID = messageResolver.
								getMessage("MSTD7066BINF", null);
						// SUCCESS PROCESS IS NOT STANDARDIZED(IN CASE NO MESSAGE
						// FOUND IN DATABASE);
						messageID = "MSTD7066BINF";
					}catch (Exception error) {
						error.printStackTrace();
					}
					
					CSTD0050CommonLogger.log(appId, modId, funcId,
							userId, messageID, // Finish of ASCIIGenerator with
									// successful operation
							"E", msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH, getClass());
				}// if error from ASCII generator
			}
		}

		return fullPathFileNameSend;
	}

	/**
	 * Upload or transfer the file to remote server. The type of transfer is
	 * determined by the transport type parameter regardless even if sending
	 * handler has been given or not. While source of transfer method is defined
	 * by the sending handler attribute value. If it is null, SFTP or FTP
	 * transfer function will be used. Otherwise, it will simply execute the
	 * shell.
	 * 
	 * @param fullPathFileNameSend
	 *            Source file name.
	 * @param xmlConfFile
	 *            XML definition file..
	 * @exception CSTD0056CommonException
	 *                may throws either SQL exception or any unrelated exception
	 *                wrapped with CSTD0056CommonException.
	 * @exception IOException
	 *                input/output error encountered
	 * @exception InterruptedException
	 *                some threads encountered interruption.
	 */
	protected void sendFile(String fullPathFileNameSend, String xmlConfFile)
			throws IOException, CSTD0056CommonException,
			InterruptedException {

		// check if there is transport node
		Element transportElement = elRoot.getChild("transport");
		File flFileNameSend = new File(fullPathFileNameSend);
		String fileName = flFileNameSend.getName();
		String fileDir = flFileNameSend.getParent();

		// With no transport tag the file stays in the send folder and nothing is transferred.
		if (transportElement == null) {
			return;
		}
		// check transport type
		// determine FTP or SFTP or Gateway or MQ
		String transportType = transportElement.getAttributeValue("type");
		// The type is matched case-insensitively against ftp, gateway, pm4data or sftp. Anything
		// else throws.
		if (transportType == null) {
			throw (new RuntimeException("type" + " attribute for " + "transport"
					+ " tag has not been set in the " + xmlConfFile));
		} else {
			// FTP parameters
			if ("ftp".equalsIgnoreCase(transportType)) {

				String destAddress = transportElement
						.getAttributeValue("destination-address");
				String user = transportElement.getAttributeValue("user");
				String password = transportElement.getAttributeValue("password");

				String destDir = transportElement
						.getAttributeValue("destination-dir");
				if (destAddress == null || user == null || password == null) {
					throw (new RuntimeException("FTP destination information "
							+ "not completed in" + xmlConfFile));
				} else {
					if (destDir == null) {
						destDir = "";
					}

					String sendingHandler = transportElement
							.getAttributeValue("sending-handler");
					if (sendingHandler == null) {
						// use default sending method
						ftpTransfer(fullPathFileNameSend, destAddress, user,
								password, destDir, null, modId, funcId);
					} else {
						// use scripting approach
						ftpShellTransfer(fileDir, fileName,
										sendingHandler, destAddress, user,
										password, destDir);
					} // if sending-handler is null or not

				} // if destination information is complete or not
			} else if ("gateway".equalsIgnoreCase(transportType)) {

				String sendingHandler = transportElement
						.getAttributeValue("sending-handler");
				if (sendingHandler != null) {
					gatewayTransfer(fileName, sendingHandler);
				} else {
					throw (new RuntimeException("No sending-handler "
							+ "attribute defined in " + xmlConfFile));
				}// if there is a sending-handler defined or not

			} else if ("pm4data".equalsIgnoreCase(transportType)) {
				String sendingHandler = transportElement
						.getAttributeValue("sending-handler");
				if (sendingHandler != null) {
					mqTransfer(fileName, sendingHandler);
				} else {
					throw (new RuntimeException("No sending-handler "
							+ "attribute defined in " + xmlConfFile));
				}// if there is a sending-handler defined or not
			} else if ("sftp".equalsIgnoreCase(transportType)) {
				String destAddress = transportElement
						.getAttributeValue("destination-address");
				String user = transportElement.getAttributeValue("user");

				String destDir = transportElement
						.getAttributeValue("destination-dir");
				// SFTP needs host and user. The password is optional and is never passed to a
				// sending-handler script.
				if (destAddress == null || user == null) {
					throw (new RuntimeException("FTP destination information "
							+ "not completed in" + xmlConfFile));
				} else {
					if (destDir == null) {
						destDir = "";
					}

					String sendingHandler = transportElement
							.getAttributeValue("sending-handler");
					if (sendingHandler == null) {
						// use default sending method
						String password = transportElement
								.getAttributeValue("password");

						sftpTransfer(fullPathFileNameSend, destAddress, user,
								password, destDir, null, modId, funcId);
					} else {
						// use scripting approach
						sftpShellTransfer(fileDir, fileName, sendingHandler,
										destAddress, user, destDir);
					} // if sending-handler is null or not

				}
			} else {
				throw (new RuntimeException("Invalid transport type defined in "
						+ xmlConfFile));
			}
		} // if transport type is null
	}

	/**
	 * Transfer the file from local to remote server using Full Gateway. There
	 * is some scripting approach involved.
	 * 
	 * @param fullPathFileNameSend
	 *            Source file name
	 * @param sendingHandler
	 *            Name of the sending script.
	 * 
	 * @exception CSTD0056CommonException
	 *                may throws either SQL exception or any unrelated exception
	 *                wrapped with CSTD0056CommonException.
	 * @exception IOException
	 *                input/output error encountered
	 * @exception InterruptedException
	 *                some threads encountered interruption.
	 */
	protected void gatewayTransfer(String fullPathFileNameSend,
			String sendingHandler) throws CSTD0056CommonException,
			IOException, InterruptedException {
		this.msgArgs.clear();
		this.msgArgs.add(fullPathFileNameSend);
		this.msgArgs.add("destination server ");
		this.msgArgs.add("Gateway");
		CSTD0050CommonLogger.log(this.appId, this.modId, this.funcId,
				this.getUserId(), "MSTD7060BINF", // "Transfering"
				"P", this.msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH,
				CSTD0095ASCIIGenerator.class);

		int nResult = 0;
		// the company ID is passed to the script when it is set
		if (companyID != null && companyID.trim().length() > 0) {
			// The script receives only the file name, not its folder, plus the company ID when it
			// is set.
			nResult = executeScript(new String[] { sendingHandler,
					fullPathFileNameSend, companyID });
		} else {
			nResult = executeScript(new String[] { sendingHandler,
					fullPathFileNameSend });
		}

		if (nResult != 0) {
			throw (new RuntimeException("Unable to transfer "
					+ fullPathFileNameSend + " using Full Gateway."));
		}
	}

	/**
	 * Transfer the file from local to remote server using MQ (PM4Data) through
	 * the sending script.
	 */
	protected void mqTransfer(String fullPathFileNameSend,
			String sendingHandler) throws CSTD0056CommonException,
			IOException, InterruptedException {
		this.msgArgs.clear();
		this.msgArgs.add(fullPathFileNameSend);
		this.msgArgs.add("destination server ");
		this.msgArgs.add("PM4Data");
		CSTD0050CommonLogger.log(this.appId, this.modId, this.funcId,
				this.getUserId(), "MSTD7060BINF", // "Transfering"
				"P", this.msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH,
				CSTD0095ASCIIGenerator.class);

		int nResult = 0;
		// the company ID is passed to the script when it is set
		if (companyID != null && companyID.trim().length() > 0) {
			nResult = executeScript(new String[] { sendingHandler,
					fullPathFileNameSend, companyID });
		} else {
			nResult = executeScript(new String[] { sendingHandler,
					fullPathFileNameSend });
		}

		if (nResult != 0) {
			throw (new RuntimeException("Unable to transfer "
					+ fullPathFileNameSend + " using MQ."));
		}
	}

	/**
	 * Transfers the file via FTP by executing the sending-handler script.
	 */
	protected void ftpShellTransfer(String filepath, String filename, String sendingHandler, String ftpUri, String ftpUser, String ftpPasswd, String ftpFolder)
			throws CSTD0056CommonException, IOException, InterruptedException {
		this.msgArgs.clear();
		this.msgArgs.add(new StringBuffer(String.valueOf(filepath))
				.append(File.separator).append(filename).toString());
		this.msgArgs.add("destination server ");
		this.msgArgs.add("FTP");
		CSTD0050CommonLogger.log(this.appId, this.modId, this.funcId,
				this.getUserId(), "MSTD7060BINF", // "Transfering"
				"P", this.msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH,
				CSTD0095ASCIIGenerator.class);

		int nResult = 0;
		if (companyID != null && companyID.trim().length() > 0) {
			// The script receives, in order: handler, host, user, password, local folder, file
			// name, remote folder, then the company ID only when it is set.
			nResult = executeScript(new String[] {sendingHandler, ftpUri, ftpUser, ftpPasswd, filepath, filename, ftpFolder, companyID });
		} else {
			nResult = executeScript(new String[] {sendingHandler, ftpUri, ftpUser, ftpPasswd, filepath, filename, ftpFolder });
		}
		
		if (nResult != 0) {
			throw (new RuntimeException("Unable to transfer " + filename
					+ " to " + ftpUri + " using FTP."));
		}
	}

	/**
	 * Transfers the file via SFTP by executing the sending-handler script.
	 */
	protected void sftpShellTransfer(String filepath, String filename,
			String sendingHandler, String ftpUri, String ftpUser,
			String ftpFolder)
			throws CSTD0056CommonException, IOException, InterruptedException {
		this.msgArgs.clear();
		this.msgArgs.add(new StringBuffer(String.valueOf(filepath))
				.append(File.separator).append(filename).toString());
		this.msgArgs.add("destination server ");
		this.msgArgs.add("SFTP");
		CSTD0050CommonLogger.log(this.appId, this.modId, this.funcId,
				this.getUserId(), "MSTD7060BINF", // "Transfering"
				"P", this.msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH,
				CSTD0095ASCIIGenerator.class);

		int nResult = 0;
		if (companyID != null && companyID.trim().length() > 0) {
			// Same order as the FTP script, without the password.
			nResult = executeScript(new String[] { sendingHandler,
					ftpUri, ftpUser, filepath, filename,
					ftpFolder, companyID });
		} else {
			nResult = executeScript(new String[] { sendingHandler,
					ftpUri, ftpUser, filepath, filename,
					ftpFolder });
		}
		if (nResult != 0) {
			throw (new RuntimeException("Unable to transfer " + filename
					+ " to " + ftpUri + " using SFTP."));
		}
	}
	
	/**
	 * Transfer the file from local to remote server using FTP.
	 * 
	 * @param absFileName
	 *            Source file name.
	 * @param ftpUri
	 *            destination address or URL.
	 * @param ftpUser
	 *            user ID to be supplied to the FTP server
	 * @param ftpPasswd
	 *            password
	 * @param ftpFolder
	 *            destination directory.
	 * @param appId
	 *            Application ID used for logging
	 * @param modId
	 *            Module ID used for logging
	 * @param funcId
	 *            Function ID used for logging
	 * @exception CSTD0056CommonException
	 *                may throws either SQL exception or any unrelated exception
	 *                wrapped with CSTD0056CommonException.
	 * @exception IOException
	 *                input/output error encountered
	 */
	protected void ftpTransfer(String absFileName, String ftpUri,
			String ftpUser, String ftpPasswd, String ftpFolder,
			String appId, String modId, String funcId)
			throws CSTD0056CommonException, IOException {
		this.msgArgs.clear();
		this.msgArgs.add(absFileName);
		this.msgArgs.add(ftpUri);
		this.msgArgs.add("FTP");

		CSTD0050CommonLogger.log(appId, modId, funcId, this.getUserId(),
				"MSTD7060BINF", // "Transfering {0} to {1} using {2}"
				"P", this.msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH,
				CSTD0095ASCIIGenerator.class);

		// invoke the sendFileToFTPServer
		boolean bSuccess = sendFileToFTPServer(absFileName, ftpUri, ftpUser,
				ftpPasswd, ftpFolder);
		if (bSuccess) {
			bSuccess = true;
		} else {
			throw (new RuntimeException("Unable to transfer " + absFileName
					+ " to " + ftpUri + " using FTP due to unknown reason"));
		}// if transfer is successful or not.
	}

	protected void sftpTransfer(String absFileName, String ftpUri,
			String ftpUser, String ftpPasswd, String ftpFolder,
			String appId, String modId, String funcId)
			throws CSTD0056CommonException, IOException {
		this.msgArgs.clear();
		this.msgArgs.add(absFileName);
		this.msgArgs.add(ftpUri);
		this.msgArgs.add("SFTP");

		CSTD0050CommonLogger.log(appId, modId, funcId, this.getUserId(),
				"MSTD7060BINF", // "Transfering {0} to {1} using {2}"
				"P", this.msgArgs, CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH,
				CSTD0095ASCIIGenerator.class);

		// invoke the sendFileToSFTPServer
		boolean bSuccess = sendFileToSFTPServer(absFileName, ftpUri, ftpUser,
				ftpPasswd, ftpFolder);
		if (bSuccess) {
			bSuccess = true;
		} else {
			throw (new RuntimeException("Unable to transfer " + absFileName
					+ " to " + ftpUri + " using FTP due to unknown reason"));
		}// if transfer is successful or not.
	}

	/**
	 * Sending the full path file name given in absoluteFileName to the
	 * destFolder in the FTP server ftpUri using user ftpUser and password
	 * ftpPasswd.
	 * 
	 * @param absoluteFileName
	 *            absolute file name.
	 * @param ftpUri
	 *            FTP address
	 * @param ftpUser
	 *            user ID
	 * @param ftpPasswd
	 *            password
	 * @param destFolder
	 *            destination folder.
	 * @return <code>true</code> if the file successfully sent, otherwise
	 *         <code>false</code>
	 * @exception IOException
	 *                input/output error encountered.
	 */
	public boolean sendFileToFTPServer(String absoluteFileName, String ftpUri,
			String ftpUser, String ftpPasswd, String destFolder)
			throws IOException {

		boolean result = false;

		// Instantiate the FTPClient class
		FTPClient ftp = new FTPClient();

		// Connect to the FTP server
		ftp.connect(ftpUri);

		// Test success connection
		int reply = ftp.getReplyCode();
		// Failing to get a positive connect reply or to log in yields false, which ftpTransfer
		// turns into a RuntimeException.
		if (FTPReply.isPositiveCompletion(reply)) {

			// Attempt to login in to the FTP server
			if (ftp.login(ftpUser, ftpPasswd)) {
				// Enter the FTP local passive mode
				ftp.enterLocalPassiveMode();
				// Set the received file type mode
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				File file = new File(absoluteFileName);

				// Opens a stream to read the file
				// contained within the string absoluteFileName.
				InputStream is = new FileInputStream(absoluteFileName);
				try {
					// Moves to the destFolder; when it is not there, nothing is stored
					boolean inDestFolder = ftp.changeWorkingDirectory(destFolder);

					String oriFileName = file.getName();
					String tmpFileName = "TMPFTP_" + oriFileName;

					// Reads from is and stores the data
					// in the filename
					result = inDestFolder && ftp.storeFile(tmpFileName, is);

					if (result) {
						// The file is uploaded under a TMPFTP_ name and renamed only after
						// storeFile succeeds, so the real name never shows a partial file. The
						// returned result reflects the upload only.
						ftp.rename(tmpFileName, oriFileName);
					}
				} finally {
					is.close();
				}
			}
			ftp.disconnect();
		}
		return result;
	}

	/**
	 * Searches the specified file name directory if in SFTP connection which
	 * opened from Trilead, internally using the SFTPv3Client.
	 * 
	 * @param sftpv3Client
	 *            SFTP client object.
	 * @param strLocation
	 *            location of the file.
	 * @param strFileID
	 *            file name:
	 * @return <code>true</code> if file name found in the specified directory
	 *         name, otherwise return <code>false</code>.
	 * @exception CSTD0056CommonException
	 *                Any exception thrown wrapped into this exception.
	 */
	private boolean isFileExistViaSFTP(SFTPv3Client sftpv3Client,
			String strLocation, String strFileID)
			throws CSTD0056CommonException {
		boolean isFileExist = false;
		SFTPv3DirectoryEntry sftpv3DirEntry = null;
		Vector dirContentList = null;

		try {
			dirContentList = sftpv3Client.ls(strLocation);
			for (int i = 0; i < dirContentList.size(); i++) {
				sftpv3DirEntry = (SFTPv3DirectoryEntry) dirContentList.get(i);
				// The match is exact and case-sensitive on the bare file name. Listing errors
				// count as not found.
				if (strFileID.equals(sftpv3DirEntry.filename)) {
					isFileExist = true;
				} // if directory entry name is the same as file id.
			} // for i
		} catch (SocketTimeoutException se) {
			CSTD0050CommonLogger.logStackTrace(se);
		} catch (IOException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
		return isFileExist;
	}

	/**
	 * Sending the full path file name given in absoluteFileName to the
	 * destFolder in the SFTP server ftpUri using user ftpUser and password
	 * ftpPasswd.
	 * 
	 * @param absoluteFileName
	 *            absolute file name.
	 * @param ftpUri
	 *            SFTP address
	 * @param ftpUser
	 *            user ID
	 * @param ftpPasswd
	 *            password
	 * @param destFolder
	 *            destination folder.
	 * @return <code>true</code> if the file successfully sent, otherwise
	 *         <code>false</code>
	 * @exception IOException
	 *                input/output error encountered.
	 */
	public boolean sendFileToSFTPServer(String absoluteFileName, String ftpUri,
			String ftpUser, String ftpPasswd, String destFolder)
			throws IOException {

		boolean result = false;

		// SSH connection and the SCP/SFTP clients opened on it
		com.trilead.ssh2.Connection conn = null;
		SCPClient scpClient = null;
		SFTPv3Client sftpv3Client = null;

		try {

			// Create a new SSH connection
			conn = new com.trilead.ssh2.Connection(ftpUri);

			// Connect to the host
			conn.connect();

			// Authenticate to the SCP host
			boolean isAuthenticated = conn.authenticateWithPassword(ftpUser,
					ftpPasswd);

			// If connection is authenticated, initiate SCP file transfer
			if (isAuthenticated) {

				scpClient = conn.createSCPClient();

				// transfer the local file to the remote destination folder
				scpClient.put(absoluteFileName, destFolder, "0644");

				// SFTP protocol setting
				sftpv3Client = new SFTPv3Client(conn);

				// check whether a specified file is
				// successfully sent to SFTP server
				result = isFileExistViaSFTP(sftpv3Client, destFolder,
						new File(absoluteFileName).getName());
				if (result == false) {
					System.out.println("File was not sent successfully.");
				}
			}
			// If failed to connect to SFTP server
			else {
				System.out.println("Failed to login to SFTP server.");
			}

		} catch (SocketTimeoutException se) {
			CSTD0050CommonLogger.logStackTrace(se);
		} catch (IOException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		} catch (Exception e) {
			CSTD0050CommonLogger.logStackTrace(e);
		} finally {

			scpClient = null;

			if (sftpv3Client != null) {
				sftpv3Client.close();
			}

			if (conn != null) {
				conn.close();
			}

		}// try catch

		return result;
	}

	/**
	 * <p>
	 * Description: Call to a shell script and execute it, logging the script
	 * output.
	 * </p>
	 * 
	 * @param cmd
	 *            parameter
	 * @return the exit value of the script, 0 on success.
	 * @exception IOException
	 *                <p>
	 *                Throwed by the process's output stream for writing data.
	 *                </p>
	 * @exception CSTD0056CommonException
	 *                Any exception thrown wrapped into this exception.
	 */
	protected int executeScript(String[] cmd) throws IOException,
			CSTD0056CommonException, InterruptedException {
		String outline;
		InputStream ip = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		int nResult = -1;

		try {
			Runtime rt = Runtime.getRuntime();
			// exec with an array passes each element as one argument with no shell parsing, so
			// values containing spaces reach the script intact.
			Process p = rt.exec(cmd);
			ip = p.getInputStream();
			isr = new InputStreamReader(ip);
			br = new BufferedReader(isr);
			// only the script name is logged, the arguments may contain passwords
			CSTD0050CommonLogger
					.log(this.modId, this.funcId, "SYSTEM",
							new StringBuffer("SHELL executed: ").append(
									cmd[0]).toString(),
							2, getClass());
			// Standard output is read to the end, one logged line at a time, before waitFor.
			// Callers treat exit value 0 as success.
			while ((outline = br.readLine()) != null) {
				CSTD0050CommonLogger.log(this.modId, this.funcId, "SYSTEM",
						new StringBuffer("read line: ").append(outline)
								.toString(), CSTD0067Constant.INFO,
						getClass());
			} // while ouline is not null
			p.waitFor();
			nResult = p.exitValue();
			CSTD0050CommonLogger.log(this.modId, this.funcId, "SYSTEM",
					new StringBuffer("nResult = ").append(nResult).toString(),
					CSTD0067Constant.INFO, getClass());
		} finally {
			if (br != null) {
				br.close();
			}

			if (isr != null) {
				isr.close();
			}

			if (ip != null) {
				ip.close();
			}
		} // try
		return nResult;
	}

	/**
	 * Protected constructor; instances are obtained through getInstance().
	 */
	protected CSTD0095ASCIIGenerator() {
	}

	/**
	 * Static method that returns instance of the class ASCIIGenerator.
	 * 
	 * @return instance of the class ASCIIGenerator.
	 */
	public static synchronized CSTD0095ASCIIGenerator getInstance() {
		// Each call makes a new instance. recordNum, intRecordLength, error, warnFlag and
		// companyID are never reset, so each instance should run only one generation.
		return new CSTD0095ASCIIGenerator();
	}

	/**
	 * Loads the XML input template defining the ASCII file format. This is how
	 * the class ASCIIGenerator knows whether to use which field and in what
	 * sequence.
	 * 
	 * @param strAsciiSpecFile
	 *            The XML file name containing ASCII file format definition.
	 * @exception Exception
	 *                An error happened loading the resource. If this exception
	 *                is caught in the method generateASCIIFile it is simply
	 *                logged and the process execution stops.
	 */
	protected void load(String strAsciiSpecFile) throws Exception {
		SAXBuilder builder = new SAXBuilder(false);

		// The template is read from the classpath, not from the file system.
		InputStream isTemplate = getClass().getClassLoader()
				.getResourceAsStream(strAsciiSpecFile);

		if (isTemplate != null) {
			elRoot = builder.build(isTemplate).getRootElement();
		} else {
			throw (new RuntimeException(
					new StringBuffer("File not found: ").append(
							strAsciiSpecFile).toString()));
		}
	}

	/**
	 * This class will be used to compare the value of the seq attribute of one
	 * element to the other element.
	 */
	protected static class DataSpecComparator implements Comparator {

		/**
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object arg0, Object arg1) {
			int seq0 = ((DataSpec) arg0).seq;
			int seq1 = ((DataSpec) arg1).seq;
			// Orders fields by seq, ascending.
			return (seq0 < seq1 ? -1 : (seq0 == seq1 ? 0 : 1));
		}

		public static DataSpecComparator COMPARATOR = new DataSpecComparator();
	}

	/**
	 * DataSpecification contained inside XML file.
	 */
	protected class DataSpec {
		/**
		 * seq attribute in the field definition.
		 */
		private int seq;

		/**
		 * name attribute in the field definition.
		 */
		private String name;

		/**
		 * length attribute in the field definition.
		 */
		private int length;

		/**
		 * format attribute in the field definition.
		 */
		private String format;

		/**
		 * align attribute in the field definition. Possible value: left, right
		 * , null
		 */
		private String align;

		/**
		 * padding-char attribute in the field definition.
		 */
		private char paddingChar;

		/**
		 * trim flag of the field.
		 */
		private boolean trim;

		/**
		 * null-val attribute in the field definition.
		 */
		private String nullVal;

		/**
		 * Constructor with all the parameters as data or value.
		 * 
		 * @param seq
		 *            seq attribute value in the field definition.
		 * @param name
		 *            name attribute in the field definition.
		 * @param length
		 *            length attribute in the field definition.
		 * @param format
		 *            format attribute in the field definition.
		 * @param align
		 *            align attribute in the field definition.
		 * @param paddingChar
		 *            padding-char attribute in the field definition.
		 * @param nullVal
		 *            null-val attribute in the field definition.
		 */
		public DataSpec(int seq, String name, int length, String format,
				String align, char paddingChar, String nullVal) {
			this.seq = seq;
			this.name = name;
			this.length = length;
			this.format = format;
			this.align = align;
			this.paddingChar = paddingChar;
			this.nullVal = nullVal;

		}

		/**
		 * Retrieves the name of this <code>DataSpec</code>
		 * 
		 * @return The name of this <code>DataSpec</code>
		 */
		public String getName() {
			return name;
		}

		/**
		 * Creates text representation of this <code>DataSpec</code>.
		 * 
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return new StringBuffer("seq: ").append(seq).append('\n').append(
					"name: ").append(name).append('\n').append("length: ")
					.append(length).append('\n').append("format: ").append(
							format == null ? "none" : format)
					.append("align: ").append(align).append('\n').append(
							"paddingChar: ").append(paddingChar).append('\n')
					.append("trim: ").append(trim).append('\n').append(
							"nullVal: ").append(
							nullVal == null ? "none" : nullVal).toString();
		}
	}

	/**
	 * This method sends and email based on specified email tag at the generator
	 * script XML file. The value of the "to", "cc", "subject-success",
	 * "subject-error", "body-success", "body-error" are coming from the
	 * "email" tag in the generator script XML file.
	 * <p>
	 * To specify multiple recipients, the "," delimiter should be used. Spaces
	 * are allowed between each reipient.
	 * </p>
	 * @param bErrorEncountered whether the error encountered or not.
	 * @param fileToSend the generated file, attached when attach-file is true.
	 * @exception RuntimeException
	 *                various reason can be put here.
	 */
	protected void sendEmail(boolean bErrorEncountered, String fileToSend) throws RuntimeException {
		Element elMail = elRoot.getChild("email");
		ArrayList processedList = null;

		String emailTo;
		String emailCC;
		String emailSubject;
		String emailBody;
		int iResult;
		
		boolean bAttachFile = false;
		String attachFile = null;

		if (elMail != null) {
			String sendIfErrorFlag = elMail.getAttributeValue(
					"send-if-error");
			String attachFileFlag = elMail.getAttributeValue(
					"attach-file");
			if(attachFileFlag != null && attachFileFlag.equalsIgnoreCase("true")){
				bAttachFile = true;
			}
			// When send-if-error is absent, error mails are still sent. Only a present value other
			// than "true" suppresses them.
			if (sendIfErrorFlag != null) {
				if (bErrorEncountered) {
					if (sendIfErrorFlag.equalsIgnoreCase("true")) {
						bErrorEncountered = true;
					}else {
						return;
					}
				}
			}
			// create the "to" using arrayToString
			// value
			// can be single recipient or multiple
			// separated by comma
			processedList = (ArrayList) this.collectXMLValues(elMail,
					"to", false);
			// Each to element's text is trimmed and all are joined by ",", so two to elements "a"
			// and "b" give "a,b". Having none throws.
			if (processedList.size() > 0) {
				emailTo = this.convertArrayToString(processedList, ",");
			} else {
				throw (new RuntimeException(
						"to entries are empty/undefined."));
			}

			// create the "cc" using arrayToString
			// value
			// can be single recipient or multiple
			// separated by comma
			processedList = (ArrayList) this.collectXMLValues(elMail,
					"cc", false);
			if (processedList.size() > 0) {
				emailCC = this.convertArrayToString(processedList, ",");
			} else {
				emailCC = "";
			}

			if (bErrorEncountered == false) {
				// compose email default subject and message
				processedList = (ArrayList) this.collectXMLValues(elMail,
						"subject-success", false);
				if (processedList.size() == 0) {
					// With no subject-success element the list is empty, so the subject becomes "
					// File generation successful" with a leading space.
					emailSubject = new StringBuffer(this.convertArrayToString(
							processedList, " ")).append(" ").append(
							"File generation successful").toString();
				} else {
					emailSubject = this.convertArrayToString(processedList, " ");
				}

				processedList = (ArrayList) this.collectXMLValues(elMail,
						"body-success", false);
				if (processedList.size() == 0) {
					emailBody = new StringBuffer(
							"File generation has been created successfully for Function ID: ")
							.append(funcId).toString();
				} else {
					emailBody = this.convertArrayToString(processedList, " ");
				}
				
				// Only success mails carry the attachment, and only when attach-file is "true" in
				// any case.
				if(bAttachFile){
					attachFile = fileToSend;
				}
			} else {
				// compose error subject
				processedList = (ArrayList) this.collectXMLValues(elMail,
						"subject-error", false);
				if (processedList.size() == 0) {
					emailSubject = new StringBuffer(this.convertArrayToString(
							processedList, " ")).append(" ").append(
							"File generation error").toString();
				} else {
					emailSubject = this.convertArrayToString(processedList, " ");
				}

				// compose error message
				processedList = (ArrayList) this.collectXMLValues(elMail,
						"body-error", false);
				if (processedList.size() == 0) {
					emailBody = new StringBuffer(
							"File generation encountered an error for Function ID: ")
							.append(funcId).toString();
				} else {
					emailBody = this.convertArrayToString(processedList, " ");
				}
			}

			iResult = 1;
			try {
				sendMail(resolver, emailSubject, emailTo, emailCC, emailBody, attachFile);
				iResult = 0;
			} // try to send the mail
			catch (Exception e) {
				e.printStackTrace();
			}

			if (iResult != 0) {
				throw (new RuntimeException(
						"Error encountered in sending email."));
			}
		}
	}
	
	/** 
     * The following method sends an email using the JavaMail API.
     * @param resolverSTD - class object to call STD properties.
     * @param ls_Subject  - the email subject
     * @param ls_MailTo   - email addresses, separated by commas
     * @param ls_MailCc   - email address for the CC: header
     * @param body        - the email body
     * @param attachment  - file to attach, or null for none
     * @exception Exception - exception thrown from JavaMail API sending mail.
     */
    public void sendMail(CSTD0068ConfigurationResolver resolverSTD, String ls_Subject,
                         String ls_MailTo, String ls_MailCc, String body, String attachment)
    throws Exception 
    {
        System.out.println("Sending mail using javamail");
        String smtpHost = resolverSTD.getProperty("smtp");
        String mailFrom = resolverSTD.getProperty("mail_from");
        
        // These settings go into the JVM-wide System properties, not into a private copy.
        Properties props = System.getProperties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", smtpHost);
        
        Session session = Session.getDefaultInstance(props, null);
        try {
        	MimeMessage msg = new MimeMessage(session);
        	msg.setHeader("Content-Type", "text/html; charset=utf-8");
        	msg.setFrom(new InternetAddress(mailFrom));
        		
        	InternetAddress[] toAddress = InternetAddress.parse(ls_MailTo);
        	msg.setRecipients(Message.RecipientType.TO, toAddress);
        	
        	// An empty CC string parses to no addresses.
        	InternetAddress[] ccAddress = InternetAddress.parse(ls_MailCc);
        	msg.setRecipients(Message.RecipientType.CC, ccAddress);
        	
        	msg.setSubject(ls_Subject);
        	
        	BodyPart messageBodyPart = new MimeBodyPart();
        	
        	StringBuffer message = new StringBuffer(body);
        	message.append("\n\nThis is an automatically generated email, please do not reply.");
        	message.append("\n\n");
        	
			messageBodyPart.setText(message.toString());	    			

        	Multipart multipart = new MimeMultipart();
        	multipart.addBodyPart(messageBodyPart);
		    
        	if(attachment != null){
        	    BodyPart attachmentPart = new MimeBodyPart();
    	    	DataSource source = new FileDataSource(attachment);
    	    	attachmentPart.setDataHandler(new DataHandler(source));
    	    	// The attachment name is the text after the last backslash or slash: "dir\\F_D"
    	    	// and "dir/F_D" give "F_D".
    	    	attachmentPart.setFileName(attachment.substring(Math.max(attachment.lastIndexOf("\\"), attachment.lastIndexOf("/"))+1));
    	    	multipart.addBodyPart(attachmentPart);

        	}
    	     
    	    msg.setContent(multipart);

        	// Send message
        	Transport.send(msg);
        	System.out.println("Sent message successfully....");
        	
        } 
        catch (MessagingException mex) {
        	mex.printStackTrace();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }  
    }

	/**
	 * Converts the list parameter to a string by separating each entries with a
	 * delim parameter.
	 * 
	 * @param list
	 *            Collection of string
	 * @param delimiter
	 *            delimiter to separate every element in the list
	 * @return A string which is the concatenation of the element.
	 */
	private String convertArrayToString(List list, String delimiter) {
		Iterator listIterator;
		StringBuffer sbReturn = new StringBuffer();
		if (list != null) {
			if (delimiter == null) {
				delimiter = " ";
			}
			listIterator = list.iterator();
			while (listIterator.hasNext()) {
				sbReturn.append((String) listIterator.next());
				if (listIterator.hasNext() == true) {
					sbReturn.append(delimiter);
				}
			}
		}
		return sbReturn.toString();
	}

	/**
	 * This method collects the element text for an element which is inside the
	 * "parent" element with the tag name given in the parameter elementName.
	 * This method will ensures that the element parameter is not null.
	 * 
	 * @param parent
	 *            parent element.
	 * @param elementName
	 *            name of the elements contained inside the parent, from which
	 *            the value will be read.
	 * @param quoteAsString
	 *            Enclose the XML property value with double-quote.
	 * @return The list containing the value of the element, whose name is
	 *         elementName.
	 */
	private List collectXMLValues(Element parent, String elementName,
			boolean quoteAsString) {
		List listResult = new ArrayList();
		Element elField = null;
		List listSource = null;
		Object xmlObject = null;
		Iterator childIt;

		if (elementName == null || parent == null) {
			return listResult;
		}

		// Tag names match case-insensitively and each text node is trimmed. quoteAsString wraps
		// each value in double quotes.
		childIt = parent.getContent().iterator();
		while (childIt.hasNext()) {
			xmlObject = childIt.next();
			if (xmlObject instanceof Element) {
				elField = (Element) xmlObject;
				if (elementName.equalsIgnoreCase(elField.getName())) {
					listSource = elField.getContent();
					for (int i = 0; i < listSource.size(); i++) {
						Object obj = listSource.get(i);
						if (obj instanceof Text) {
							if (quoteAsString) {
								listResult.add(new StringBuffer("\"").append(
										((Text) obj).getText().toString()
												.trim()).append("\"")
										.toString());
							} else {
								listResult.add(((Text) obj).getText()
										.toString().trim());
							}
						} // if obj is instanceof Text
					}// for i
				}// if it is equals to the elementName
			}// if it is an element
		}// while hasNext
		return listResult;
	}

	/**
	 * This method reads and put the xml value inside a DataSpec instance. The
	 * method will throws exceptions if necessary, for example, the mandatory
	 * attribute is not there. Through some of the field value, the
	 * intRecordLength is also calculated. The length of the record will be used
	 * in the header section.
	 * 
	 * @return a list of DataSpec instance.
	 */
	protected List readDataSpecList() throws CSTD0056CommonException {
		List dataSpecList;
		Element elChild = elRoot.getChild("data");
		String sSeq;
		int seq;
		String name;
		String format;
		Element elField;
		String sLength;
		int length;
		String align;
		char paddingChar;
		String sPaddingChar;
		int pcl;
		String nulVal;
		String st;

		if (elChild == null) {
			throw (new RuntimeException("data tag not set in XML"));
		}

		// dataDelimiter
		dataDelimiter = elChild.getAttributeValue("delimiter");
		if (dataDelimiter == null) {
			dataDelimiter = "|";
		} else {
			dataDelimiterLen = dataDelimiter.length();
		}
		// delimiter-at-start is on only for exactly "true". delimiter-in-between and
		// delimiter-at-end stay true unless the attribute is present, and any present value other
		// than "true" turns them off.
		dataDelimiterAtStart = "true".equals(elChild
				.getAttributeValue("delimiter-at-start"));
		st = elChild.getAttributeValue("delimiter-in-between");
		if (st != null) {
			dataDelimiterInBetween = "true".equals(st);
		}
		st = elChild.getAttributeValue("delimiter-at-end");
		if (st != null) {
			dataDelimiterAtEnd = "true".equals(st);
			st = null;
		}

		dataTrim = "true".equals(elChild.getAttributeValue("trim"));

		dataSpecList = new ArrayList();

		Iterator childIt = elChild.getContent().iterator();
		while (childIt.hasNext()) {
			Object xmlObject = childIt.next();
			// Every child element of data counts as a field, whatever its tag name. Text and
			// comments are skipped.
			if (xmlObject instanceof Element) {
				elField = (Element) xmlObject;
				sSeq = elField.getAttributeValue("seq");
				// seq defaults to 0, so fields with no seq sort before those with a positive seq.
				seq = 0;
				if (sSeq != null) {
					try {
						seq = Integer.parseInt(sSeq);
					} catch (NumberFormatException e) {
						throw (new RuntimeException("seq"
								+ " has been set with non integer value: "
								+ sSeq));
					} finally {
						sSeq = null;
					}
				} // if seq attribute as defined in field tag has been defined

				name = elField.getAttributeValue("name");
				if (name == null) {
					throw (new RuntimeException("name is not defined"));
				}

				format = elField.getAttributeValue("format");

				sLength = elField.getAttributeValue("length");
				length = 0;
				if (sLength == null) {
					throw (new RuntimeException("length is not defined"));
				} else {
					try {
						length = Integer.parseInt(sLength);
					} catch (NumberFormatException e) {
						throw (new RuntimeException("length"
								+ " has been set with non integer value: "
								+ sLength));
					} finally {
						sLength = null;
					}
				} // if sLength is null

				// The match is case-insensitive. Any value other than left or right becomes null
				// and is decided later by the column type.
				align = elField.getAttributeValue("align");
				if (align != null) {
					if ("left".equalsIgnoreCase(align)) {
						align = "left";
					} else if ("right".equalsIgnoreCase(align)) {
						align = "right";
					} else {
						align = null;
					}
				} // if align is not null

				// padding-char must be exactly one character. If it is absent, a space is used.
				sPaddingChar = elField.getAttributeValue("padding-char");
				paddingChar = ' ';
				if (sPaddingChar != null) {
					pcl = sPaddingChar.length();
					if (pcl > 1) {
						throw (new RuntimeException("padding-char"
								+ " attribute must contain one character, invalid value: "
								+ sPaddingChar));
					} else if (pcl == 0) {
						throw (new RuntimeException(
								"padding-char attribute may not empty"));
					} else {
						paddingChar = sPaddingChar.charAt(0);
					} // if pcl > 1 , pcl == 0, else
				} // if padding-char is defined or not

				nulVal = elField.getAttributeValue("null-val");

				// The record length adds field widths plus delimiters. Fields of length 10, 5 and
				// 8, with "|" in between and at the end, give 23 + 2 + 1 = 26, written in the
				// header as "00026".
				intRecordLength += length;

				dataSpecList.add(new DataSpec(seq, name, length, format, align,
						paddingChar, nulVal));

				// remove references
				sLength = null;
				align = null;
				sPaddingChar = null;
				nulVal = null;
				name = null;
				format = null;
			} // if it is an element
			xmlObject = null;
		} // while
		if (dataDelimiterAtStart) {
			intRecordLength += dataDelimiterLen;
		}
		if (dataDelimiterInBetween) {
			intRecordLength += dataDelimiterLen * (dataSpecList.size() - 1);
		}
		if (dataDelimiterAtEnd) {
			intRecordLength += dataDelimiterLen;
		}

		// counter references
		elChild = null;
		return dataSpecList;
	}

	/**
	 * Writes a End-of-record line feed to the file, under pwTemp PrintWriter.
	 * This method should check whether the OS system line feed should be used
	 * or customized line feed.
	 * 
	 * @param pwTemp
	 *            a PrintWriter representing the file.
	 * @exception Exception
	 *                reasons are not specified yet.
	 */
	private void writeLineFeed(PrintWriter pwTemp) throws Exception {
		if (pwTemp == null) {
			return;
		}
		if (strLineFeed != null) {
			if (strLineFeed.equalsIgnoreCase("DOS"))
				pwTemp.print("\r\n");
			else if (strLineFeed.equalsIgnoreCase("UNIX")) {
				pwTemp.print("\n");
			} else if (strLineFeed.equalsIgnoreCase("MAC")) {
				pwTemp.print("\r");
			} else {
				pwTemp.println();
			}// if strLineFeed.equalsIgnoreCase("DOS")
		} else {
			pwTemp.println();
		}// if new line sign is given or not
	}

	/**
	 * Writes the data content to the pw PrintWriter. The source of data fields
	 * are coming from the parameter asciiRs (ResultSet), while the formatting,
	 * datatype, padding char, etc are coming from the datSpecList.
	 * 
	 * @param asciiRs
	 *            ResultSet containing data contents.
	 * @param dataSpecList
	 *            A List containing data that defines the format of the data,
	 *            data type, etc.
	 * @param headerNotExists
	 *            Indicate whether Header Section generated or not. This
	 *            parameter can not be simply grabbed, because it may still be
	 *            NULL even though it is generated, but the function has been
	 *            given or decided that no header should be generated.
	 * @param pw
	 *            PrintWriter where the content needs to be written. Normally,
	 *            it is a file with some assumptions.
	 * @exception Exception
	 *                various reasons can be put here.
	 */
	protected void writeDataContent(ResultSet asciiRs, List dataSpecList,
			boolean headerNotExists, PrintWriter pw) throws Exception {
		Iterator it;
		DataSpec ds;
		boolean start;
		Object fieldVal;
		String formatted;
		boolean dontWriteLn;

		ResultSetMetaData rsmd = asciiRs.getMetaData();
		String columnName;
		int columnCount = rsmd.getColumnCount();
		int i;
		String columnTypeClassName;
		Class columnTypeClass;
		boolean isNumber;
		for (i = 1; i <= columnCount; i++) {
			columnName = rsmd.getColumnName(i);
			// traverse dataSpecList
			ds = null;
			it = dataSpecList.iterator();
			while (it.hasNext()) {
				ds = (DataSpec) it.next();
				if (ds.name.equalsIgnoreCase(columnName)) {
					break;
				}
				ds = null;
			} // while hasNext
			if (ds != null) {

				columnTypeClassName = rsmd.getColumnClassName(i);
				// where columnName is matchable with the name of DataSpec
				// element
				columnTypeClass = Class.forName(columnTypeClassName);

				// determine whether the columnTypeClass is kind of Number
				isNumber = Number.class.isAssignableFrom(columnTypeClass);

				// An align given in the XML wins. Otherwise numeric columns are aligned right and
				// all others left.
				if (ds.align == null) {
					// if the column is a number then it is right
					// aligned, otherwise left aligned.
					if (isNumber) {
						// A number with no format is printed by toString, so its width follows the
						// value. This logs a warning and sets warnFlag, which later turns the
						// finish log into the warning message.
						ds.align = "right";
						if (ds.format == null) {
							// since no format defined for a number,
							// that is not a good design, and we don't want
							// to explode something later, just throws a
							// warning.
							msgArgs.clear();
							msgArgs.add(columnName);
							CSTD0050CommonLogger.log(appId,
									modId,
									funcId,
									userId,
									"MSTD7037BWRN", // The column
													// is recognized
													// as a number
													// but format
													// is not set for
													// it.
									"P",
									msgArgs,
									CSTD0067Constant.WARN,
									CSTD0067Constant.DEST_BOTH,
									getClass());
							warnFlag = true;
						} // if format is not defined for a number
					} else {
						ds.align = "left";
					} // end if else
				}// if ds.align is null
			} // if there is a corresponding dataSpec mapped to this
			// column
		} // for i

		// The sort by seq runs after the column scan and before any record is written.
		// Collections.sort is stable, so fields with equal seq, including those with no seq (0),
		// keep their XML order.
		Collections.sort(dataSpecList, DataSpecComparator.COMPARATOR);

		// A line feed is written before each record rather than after it, so the data never ends
		// the file with a line feed. With no header, the first record starts the file with no
		// leading line feed.
		dontWriteLn = headerNotExists;
		while (asciiRs.next()) {
			if (dontWriteLn) {
				dontWriteLn = false;
			} else {
				// add line feed here, for every new records.
				writeLineFeed(pw);
			}
			recordNum++;

			start = true;
			it = dataSpecList.iterator();
			while (it.hasNext()) {

				if (start) {
					if (dataDelimiterAtStart) {
						pw.print(dataDelimiter);
					}
					start = false;
				}

				ds = (DataSpec) it.next();
				// Every field name must be a column of the result set, because each value is
				// fetched by name for every record.
				fieldVal = asciiRs.getObject(ds.name);
				formatted = applyFormat(fieldVal, ds.format, ds.nullVal);
				formatted = alignLength(formatted, ds.align, ds.length,
						ds.paddingChar);
				if (dataTrim) {
					// Trimming runs after padding, so with a space padding char the fixed width is
					// lost: "AB" padded to "AB   " comes back as "AB".
					formatted = formatted.trim();
				}
				if (ds.trim) {
					formatted = formatted.trim();
				}
				pw.print(formatted);
				if (it.hasNext()) {
					if (dataDelimiterInBetween) {
						pw.print(dataDelimiter);
					}
				} else {
					if (dataDelimiterAtEnd) {
						pw.print(dataDelimiter);
					}
				} // not at last
			} // while hasNext
		} // while there are records
	}

	/**
	 * Aligns the String string to the left or right by making the length
	 * exactly as len.
	 * 
	 * @param string
	 *            String to be aligned.
	 * @param align
	 *            Alignment left or right.
	 * @param len
	 *            Length of the String string after alignment
	 * @param paddingChar
	 *            In case the length after formatting is shorter than len, some
	 *            padding char will be used to pad it. In case the formatted
	 *            length greater than len, the string will be truncated.
	 * @return Already aligned of the length of the string is len
	 */
	public static String alignLength(String string, String align, int len,
			char paddingChar) {
		int formattedLen;
		StringBuffer sb;

		formattedLen = string.length();
		// Shorter strings are padded, for example "42", right, 5, '0' gives "00042". A string
		// already of length len is returned unchanged. The string must not be null.
		if (formattedLen < len) {
			sb = new StringBuffer(string);
			// align is compared by reference. Every value that reaches here is the literal "left",
			// the literal "right" or null, and anything other than the literal "left" is padded
			// and cut on the left, the same as right alignment.
			if (align == "left") {
				while (sb.length() < len) {
					sb.append(paddingChar);
				} // while
			} else {
				while (sb.length() < len) {
					sb.insert(0, paddingChar);
				} // while
			} // if align is left or not
			string = sb.toString();
			sb = null;
		} else if (formattedLen > len) {
			if (align == "left") {
				string = string.substring(0, len);
			} else {
				// Right alignment keeps the tail, so "12345678" cut to 7 gives "2345678". Left
				// alignment keeps the head and gives "1234567".
				string = string.substring(formattedLen - len);
			}
		} // if
		return string;
	}

	/**
	 * Static method for applying format to some data and converting to null
	 * if the VO equals to null
	 * 
	 * @param objValue
	 *            The data that has to be formatted, the parameter is of Object
	 *            type, however the class implementation of the object maybe
	 *            <code>String</code>, <code>Date</code>, <code>Timestamp</code>,
	 *            <code>Number</code>, and maybe other classes that might be
	 *            introduced in the future.
	 * @param format
	 *            The format pattern of the data.
	 * @param nullVal
	 *            The String representation for objValue in case objValue equals
	 *            to null.
	 * @return The String representation of the formatted data.
	 * @exception CSTD0056CommonException
	 *                Any exception thrown wrapped into this exception.
	 */
	public static String applyFormat(Object objValue, String format,
			String nullVal) throws CSTD0056CommonException {

		String strNewValue = null;

		if (objValue == null) {
			// A null value becomes null-val, or an empty string, which alignLength then pads to
			// full width.
			strNewValue = (nullVal == null ? "" : nullVal);
		} else {
			// A Timestamp becomes a java.sql.Date with the same milliseconds, so it takes the date
			// formatting below, "yyyyMMdd" by default.
			if (objValue instanceof Timestamp) {
				objValue = new Date(((Timestamp) objValue).getTime());
			}

			if (objValue instanceof Number) {
				if (format == null) {
					strNewValue = objValue.toString().trim();
				} else {
					// format is a DecimalFormat pattern: "#,##0.00" on 1234.5 gives "1,234.50". An
					// invalid pattern throws IllegalArgumentException.
					strNewValue = new DecimalFormat(format)
							.format(objValue);
				} // if format is null
			} else if (objValue instanceof Date) {
				if (format == null) {
					strNewValue = CSTD0065DateUtil.format(
						(Date) objValue, "yyyyMMdd");
				} else {
					strNewValue = CSTD0065DateUtil.format(
						(Date) objValue, format);
				}// if format is null
			} else {
				strNewValue = objValue.toString();
			}// if objValue is number or not
		}// if objValue is null or not.

		return strNewValue;
	}

	/**
	 * Retrieves the system date from Oracle. It executes the query
	 * "select sysdate from dual"
	 * 
	 * @return current system date and time.
	 * @exception SQLException
	 *                Any SQL exception thrown up to the caller.
	 */
	protected Timestamp getTimestamp() throws SQLException {
		Statement st = null;
		ResultSet rs = null;
		Timestamp timestamp = null;

		try {
			st = con.createStatement();
			// This is an Oracle-specific query. Only the first row is read.
			rs = st.executeQuery("select sysdate from dual");
			rs.next();
			timestamp = rs.getTimestamp(1);
		} // try
		finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (RuntimeException re) {
				}
			} // if rs is not null
			if (st != null) {
				try {
					st.close();
				} catch (RuntimeException re) {
				}
			} // if st is not null
		} // try
		return timestamp;
	}

	/**
	 * This method will generate the ASCII file name in the format
	 * <system_id>_<current_date>_D with current_date format yyyyMMddHHmmss,
	 * taken from the database system date.
	 * 
	 * @return the ASCII file name which consists of system id and current date
	 *         time in the format <system_id>_<current_date>_D
	 * @exception SQLException
	 *                Any SQL exception thrown up to the caller.
	 * @exception CSTD0056CommonException
	 *                Any exception thrown wrapped into this exception.
	 */
	protected String resolveAsciiFileName() throws SQLException,
			CSTD0056CommonException {
		String strTimestamp = CSTD0065DateUtil.format(
			getTimestamp(), "yyyyMMddHHmmss");

		// This gives names like "AB-----_" plus 14 digits plus "_D", 24 characters in all. The
		// time comes from the database, not the local clock.
		return new StringBuffer(systemIdentifier).append("_").append(
				strTimestamp).append("_").append("D").toString();
	}

	/**
	 * Resolve and get the system it value from the XML, this value will be
	 * stored in the member variable systemIdentifier.
	 */
	protected void resolveSystemIdentifier() {
		Element systemIdent = elRoot.getChild("system-identifier");
		if (systemIdent == null) {
			throw (new RuntimeException("system-identifier tag has not been set"));
		}
		systemIdentifier = systemIdent.getAttributeValue("value");
		if (systemIdentifier == null) {
			throw (new RuntimeException("value" + " attribute has not been set for "
					+ "system-identifier" + " tag"));
		}
		systemIdent = null;

		// adjust the system ident
		systemIdentifier = alignLength(systemIdentifier, "left", 7, '-');
	}

	private static String COUNT_ERR_MSG = new StringBuffer("count").append(
			" attribute in the ").append("add-line-after-last-record").append(" has been set with non integer value: ").toString();

	/**
	 * Writes a line alter the last record.
	 * <p>
	 * e.g. in some reason, we need to create HTML like:<br>
	 * &lt;HTML&gt;&lt;BODY bgColor = #ffffff&gt;&lt;P&gt;&lt;PRE&gt;<br>
	 * [DATA_CONTENT]<br>
	 * &lt;/PRE&gt;&lt;/BODY&gt;&lt;/HTML&gt;
	 * </p>
	 * 
	 * @param pw
	 *            the PrintWriter, representing the file stream.
	 */
	protected void writeLnAfterLastRecord(PrintWriter pw) {

		String strCount;
		int count;

		Element addLine = elRoot.getChild("add-line-after-last-record");

		if (addLine != null) {
			strCount = addLine.getAttributeValue("count");
			count = 1;
			if (strCount != null) {
				try {
					count = Integer.parseInt(strCount);
				} catch (NumberFormatException e) {
					throw (new RuntimeException(COUNT_ERR_MSG + strCount));
				} finally {
					addLine = null;
					strCount = null;
				} // try
			} // if strCount != null
			// count defaults to 1, and zero or a negative value writes nothing. Count 3 writes
			// three line feeds after the last record or trailer.
			if (count > 0)
				do {
					try {
						writeLineFeed(pw);
					} catch (Exception e) {
						CSTD0050CommonLogger.logStackTrace(e);
					}
				} while (--count > 0);
		} // if addLine is not null
	}

	/**
	 * This method generates the Header Section. The systemIdentifier has to be
	 * generated before this method is executed and plugged in to the method
	 * parameter strAsciiFilename. The real header format is treated the same
	 * way. They will be converted to the proper format in this method. At this
	 * point, the specific information is not ensured that the program can parse
	 * it, like convention or known standard.
	 * 
	 * @param strAsciiFilename
	 *            Part of the ASCII File name that should exist in the Header,
	 *            it is called as <From_System>_<YYYYMMDDHH24MISS>_<ID>, and the
	 *            extension has not been added. This specific information is
	 *            ensured that can be parsed using convention or known standard
	 *            format such as [<anything>_]YYYYMMDDHH24MISS[<anything>].[<any
	 *            extension>]
	 * @return null if Header Section no longer required, otherwise a valid
	 *         String value that represents the Header Section. Only
	 *         header/trailer delimiter is allowed at the start and at the end of
	 *         the String.
	 * @exception SQLException
	 *                Any SQL exception thrown up to the caller.
	 * @exception CSTD0056CommonException
	 *                Any exception thrown wrapped into this exception.
	 */
	protected String generateHeaderSection(String strAsciiFilename)
			throws SQLException, CSTD0056CommonException {

		Element elChild = elRoot.getChild("header");
		String strHeaderSection = null;
		Element systemFrom;
		Element systemTo;
		Element interfaceIdent;
		String strSystemFrom;
		String strSystemTo;
		String strInterfaceIdent;
		String strRecordLength;

		// With no header tag, null is returned, no header line is written and the trailer count
		// drops by one.
		if (elChild != null) {
			headerDelimiter = elChild.getAttributeValue("delimiter");
			if (headerDelimiter == null) {
				headerDelimiter = "#";
			} // if delimiter is null

			// reading and verifying the source system
			strSystemFrom = null;
			systemFrom = elChild.getChild("from-system");
			if (systemFrom == null) {
				throw (new RuntimeException("from-system" + " tag has not been set inside "
						+ "header" + " tag"));
			} else {
				strSystemFrom = systemFrom.getAttributeValue("value");
				if (strSystemFrom == null) {
					throw (new RuntimeException("value"
							+ " attribut has not been set for " + "from-system"
							+ " tag"));
				}
			}
			systemFrom = null;

			// reading and verifying destination system
			systemTo = elChild.getChild("to-system");
			strSystemTo = null;
			if (systemTo == null) {
				throw (new RuntimeException("to-system" + " tag has not been set inside "
						+ "header" + " tag"));
			} else {
				strSystemTo = systemTo.getAttributeValue("value");
				if (strSystemTo == null) {
					throw (new RuntimeException("value"
							+ " attribut has not been set for " + "to-system"
							+ " tag"));
				}
			}
			systemTo = null;

			// reading and verifying interface identifieer
			interfaceIdent = elChild.getChild("interface-identifier");
			strInterfaceIdent = null;
			if (interfaceIdent == null) {
				throw (new RuntimeException(
						"interface-identifier" + " tag has not been set inside "
								+ "header" + " tag"));
			} else {
				strInterfaceIdent = interfaceIdent.getAttributeValue("value");
				if (strInterfaceIdent == null) {
					throw (new RuntimeException("value"
							+ " attribut has not been set for " + "interface-identifier"
							+ " tag"));
				}
			}
			interfaceIdent = null;

			strSystemFrom = alignLength(strSystemFrom, "left", 3, ' ');
			strSystemTo = alignLength(strSystemTo, "left", 3, ' ');
			strInterfaceIdent = alignLength(strInterfaceIdent, "left", 7,
					' ');

			strRecordLength = String.valueOf(intRecordLength);
			strRecordLength = alignLength(strRecordLength, "right", 5,
					'0');

			strHeaderSection = new StringBuffer(headerDelimiter).append("H")
					.append(headerDelimiter).append(strSystemFrom).append(
							headerDelimiter).append(strSystemTo).append(
							headerDelimiter).append(strAsciiFilename).append(
							headerDelimiter).append(strInterfaceIdent).append(
							headerDelimiter).append(strRecordLength).append(
							headerDelimiter).toString();

			// remove references.
			elChild = null;
			strSystemFrom = null;
			strSystemTo = null;
			strInterfaceIdent = null;
			strRecordLength = null;
		}// if header elements is not null
		return strHeaderSection;
	}

	/**
	 * This method generates the Trailer Section. There is at least one
	 * assumption that whenever the Header Section is turned on, then the trailer
	 * should think of it. If it is not already prepared, some calculation is
	 * implemented there (e.g. for incrementing record counts). Some
	 * regular/valid string format is taken derived from the former.
	 * 
	 * @param strHeaderSection
	 *            the Header Section itself, this is required to know whether a
	 *            header is exist or not.
	 * @return null if Trailer Section not required, otherwise a valid string
	 *         that represents the Trailer Section. Only header/trailer
	 *         delimiter is allowed at the start and at the end of the string.
	 */
	protected String generateTrailerSection(String strHeaderSection) {
		Element elChild = elRoot.getChild("trailer");
		String strTrailerSection = null;
		String strRecordCount;

		if (elChild != null) {

			trailerDelimiter = elChild.getAttributeValue("delimiter");
			if (trailerDelimiter == null) {
				trailerDelimiter = "#";
			} // if delimiter is null

			String sRecCountLen = elChild
					.getAttributeValue("record-count-length");
			if (sRecCountLen != null) {
				try {
					// A non-integer record-count-length throws NumberFormatException naming the
					// attribute.
					recCountLen = Integer.parseInt(sRecCountLen);
				} catch (NumberFormatException e) {
					throw (new NumberFormatException("record-count-length"
							+ " attribute in " + "trailer"
							+ " tag has been set with non integer value: "
							+ sRecCountLen));
				} finally {
					sRecCountLen = null;
				}

			} // if the record count digit count is not null

			// convert and pad the record count
			strRecordCount = String.valueOf((strHeaderSection == null ? 1 : 2)
					+ recordNum);

			strRecordCount = alignLength(strRecordCount, "right",
					recCountLen, '0');

			// generate the format
			strTrailerSection = new StringBuffer(trailerDelimiter)
					.append("T").append(trailerDelimiter).append(strRecordCount)
					.append(trailerDelimiter).toString();

			// remove references
			strRecordCount = null;
			elChild = null;
		}
		return strTrailerSection;
	}

	/**
	 * Source data come from either SQL select statement, PL/SQL, or just a
	 * Table. This method will retrieve the information inside the data-source
	 * and obtain the type and statement.
	 * 
	 * @exception CSTD0056CommonException
	 *                Any exception wrapped into this exception.
	 */
	protected void resolveTheSourceType() throws CSTD0056CommonException {
		Element elChild = elRoot.getChild("data-source");
		if (elChild == null) {
			throw (new RuntimeException("data-source has not been set in the xml"));
		} else {
			strSourceType = elChild.getAttributeValue("type");
			// A missing type means table.
			if (strSourceType == null || "table".equalsIgnoreCase(strSourceType)) {
				strSourceType = "table";
			} else if ("sql".equalsIgnoreCase(strSourceType)) {
				strSourceType = "sql";
			} else if ("plsql".equalsIgnoreCase(strSourceType)) {
				strSourceType = "plsql";
			} else {
				throw (new RuntimeException("type" + " attribute of "
						+ "data-source" + " tag has been set with unrecognized value: "
						+ strSourceType));
			}
		} // if type is null

		List listSource = elChild.getContent();
		Object obj;
		for (int i = 0; i < listSource.size(); i++) {
			obj = listSource.get(i);
			if (obj instanceof Text) {
				// The first text node of data-source is the statement, trimmed. A blank one
				// throws.
				strSourceStatement = ((Text) obj).getText().toString()
						.trim();
				if ("".equals(strSourceStatement)) {
					throw (new RuntimeException("data-source tag body has not been set"));
				}
				break;
			} // if obj is instance of Text
		}// for i
		elChild = null;
	}

	/**
	 * Executes an PL/SQL statement..
	 * 
	 * @param stQuery
	 *            String representation of the PL/SQL statement.
	 * @param obParams
	 *            CSTD0067PLSQLDTO array that will act as the input and output
	 *            value parameters for the PL/SQL statement.
	 * @param bType
	 *            a dummy parameter, it currently does not used.
	 * @return a ResultSet representing the return value of the PL/SQL query,
	 *         standard procedure.
	 * @exception SQLException
	 *                Exception thrown by the JDBC methods or even if some
	 *                important parameter is missing.
	 */
	protected ResultSet executePLSQL(Connection con, String stQuery,
			CSTD0067PLSQLDTO[] obParams, boolean bType)
			throws SQLException {
		// For executing and getting result;
		CallableStatement call = null;
		ResultSet rs = null;
		// The statement is wrapped as "{? = call <statement>}", so data-source must name a
		// function returning a cursor. Its own placeholders take the params from position 2, so
		// "PKG.F(?, ?)" with two params binds them at 2 and 3.
		call = con.prepareCall(new StringBuffer("{").append("? = call ").append(
				stQuery).append("}").toString());
		// -10 is the Oracle REF CURSOR type
		call.registerOutParameter(1, -10);
		CSTD0067PLSQLDTO dto;
		int i;
		// parameters start at position 2, after the returned cursor
		int obParamsLen = (obParams == null ? 0 : obParams.length);
		for (i = 0; i < obParamsLen; i++) {
			// Every parameter is bound as an input value here, whatever flag it carried before.
			obParams[i].setRegistredIn(true);
			setPLSQLParam(call, obParams[i], i + 2);
		}// for all parameters
		call.execute();

		// get rs and result parameters!
		rs = (ResultSet) call.getObject(1);
		for (i = 0; i < obParamsLen; i++) {
			dto = obParams[i];
			// Only parameters not flagged as input are read back into their DTO.
			if (!dto.isRegistredIn()) {
				dto.setData(call.getObject(i + 2));
			} // if
		} // for
		return rs;
	}

	/**
	 * Sets the data fieldVal to call CallableStatement parameter, with 1-based
	 * positional.
	 * 
	 * @param call
	 *            CallableStatement fill the fieldVal.
	 * @param obParam
	 *            <code>CSTD0067PLSQLDTO</code>, the source of data to be
	 *            filled with.
	 * @param intIndex
	 *            index of the fieldVal to be filled.
	 * @throws SQLException
	 *             database-related exception maybe thrown.
	 */
	private void setPLSQLParam(CallableStatement call, CSTD0067PLSQLDTO obParam,
			int intIndex) throws SQLException {
		Object obData = obParam.getData();

		// The bind type follows the Java class of the data. Null data falls through to the last
		// branch.
		if (obData instanceof String) {
			if (obParam.isRegistredIn()) {
				call.setString(intIndex, obParam.getString());
			} else {
				call.registerOutParameter(intIndex, java.sql.Types.VARCHAR);
			}
		} else if (obData instanceof Long) {
			if (obParam.isRegistredIn()) {
				call.setLong(intIndex, obParam.getLong());
			} else {
				call.registerOutParameter(intIndex, java.sql.Types.NUMERIC);
			}
		} else if (obData instanceof Double) {
			if (obParam.isRegistredIn()) {
				call.setDouble(intIndex, obParam.getDouble());
			} else {
				call.registerOutParameter(intIndex, java.sql.Types.NUMERIC);
			}
		} else if (obData instanceof java.util.Date) {
			if (obParam.isRegistredIn()) {
				call.setDate(intIndex, obParam.getDate());
			} else {
				call.registerOutParameter(intIndex, java.sql.Types.DATE);
			}
		} else {
			if (obParam.isRegistredIn()) {
				call.setObject(intIndex, obParam.getData());
			} else {
				call.registerOutParameter(intIndex, java.sql.Types.OTHER);
			}
		}
	}

	/**
	 * Build up the connection. This will open internal database connection as
	 * specified in standard.properties.
	 * 
	 * @exception SQLException
	 *                various reasons can be put here.
	 * @exception ClassNotFoundException
	 *                database driver class not found in the class path.
	 */
	protected void buildConnection() throws ClassNotFoundException,
			SQLException {
		retrieveDBParameters();

		Class.forName(strDriver);
		con = DriverManager.getConnection(strUri, strUsername, strPassword);

		// With auto-commit off, the source statement's changes stay in one transaction that
		// generateASCIIFile commits or rolls back.
		con.setAutoCommit(false);
	}

	/**
	 * Retrieve the database connection parameters from standard.properties.
	 * This includes URI, Driver, Username and Password.
	 */
	private void retrieveDBParameters() {
		strUri = resolver.getProperty("uri");
		strDriver = resolver.getProperty("driver");
		strUsername = resolver.getProperty("username");
		strPassword = resolver.getProperty("db_password");
	}

	/**
	 * Uses the local file location separator to replace the <code>/</code>.
	 * This method will be primarily used to process some configuration
	 * property value. It assumes that the directory separator used in the
	 * property configuration file is in <code>/</code> to ensure the
	 * configuration file is independent.
	 * 
	 * @param fileLocation
	 *            directory to be processed.
	 * @return String representation of directory location path name.
	 */
	protected static String normalizeFileLocation(String fileLocation) {
		// Only '/' is replaced, so "a/b" becomes "a\b" on Windows.
		return fileLocation.replace('/', File.separatorChar);
	}

	/**
	 * A place holder to any other activity to be performed before the process
	 * exits, even in case when an error occurred.
	 * 
	 * @param params
	 *            <code>CSTD0067PLSQLDTO</code> array, as an input parameter to
	 *            PL/SQL or SQL statement.
	 */
	protected void executeBeforeExit(CSTD0067PLSQLDTO[] params) {
	}
}
