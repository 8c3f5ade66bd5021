/*
 * Stores uploaded files on a remote file server over FTP or SCP/SFTP and records each one in
 * TB_M_UPLOAD_FILE, then serves or removes them by their generated file ID. Each public operation
 * pairs a database step with a remote transfer that passes through a local temporary directory:
 * upload writes the form file to the temp directory, pushes it to the server and only then commits
 * the inserted row; download pulls the file into the temp directory and streams it to the HTTP
 * response; delete flags the row and commits only once the remote delete succeeds. One lazily
 * created instance holds the server settings and a single FTP client, and the synchronized public
 * methods keep calls on that client from overlapping.
 */
package th.co.melneren.standard.file;

import com.trilead.ssh2.SCPClient;
import com.trilead.ssh2.SFTPv3Client;
import com.trilead.ssh2.SFTPv3DirectoryEntry;
import com.trilead.ssh2.SFTPv3FileAttributes;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.struts.upload.FormFile;

import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0065DateUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;
import th.co.melneren.standard.util.CSTD2011DocNoGenUtil;

/**
 * Uploads, downloads and deletes files on the file server via FTP or SFTP,
 * keeping the file information in TB_M_UPLOAD_FILE.
 */
public class CSTD0070FTPFile {
	/**
	 * Extensions, separated by the pipe character, whose images are scaled down before storage;
	 * uploadFile matches them ignoring case.
	 */
	private static final String IMAGE_FILE_TO_RESIZE = "jpg|jpeg|png";
	/**
	 * Sequence code passed to the document number generator when a new file ID is made.
	 */
	private static final String FILE_SEQ_CD = "F";
	/**
	 * Regular expression for a literal pipe, because String.split takes a pattern and an unescaped
	 * pipe would split between every character.
	 */
	private static final String EXT_SEP = "\\|";
	
	/**
	 * Configuration keys looked up through the resolver; the constructor requires the server, user
	 * and password keys to be non-empty.
	 */
	private static final String FILE_UPLOAD_DEFAULT = "file_upload_default";
	private static final String FILE_UPDOWN_TEMP_DEFAULT = "file_updown_temp_default";
	private static final String FILE_NOT_EXIST = "target_file_not_exist";
	private static final String FTP_TIMEOUT = "ftp_timeout";
	private static final String FTP_SERVER_NAME = "ftp_server_name";
	private static final String FTP_USER_NAME = "ftp_user_name";
	private static final String FTP_PASSWORD = "ftp_password";
	
	/**
	 * Configuration keys whose values are pipe-separated extension lists used to classify an
	 * upload as image, sound or video.
	 */
	private static final String IMAGE_FILE_TYPE_EXT = "image_file_type_ext";
	private static final String SOUND_FILE_TYPE_EXT = "sound_file_type_ext";
	private static final String VIDEO_FILE_TYPE_EXT = "video_file_type_ext";
	
	/**
	 * Configuration keys for per-category size limits, given in megabytes and turned into
	 * kilobytes by multiplying by 1024.
	 */
	private static final String LIMIT_SIZE_IMAGE = "limit_size_image";
	private static final String LIMIT_SIZE_SOUND = "limit_size_sound";
	private static final String LIMIT_SIZE_VIDEO = "limit_size_video";
	private static final String LIMIT_SIZE_OTHER = "limit_size_other";
	
	/**
	 * Copy buffer size used whenever a caller passes a buffer size of zero or less.
	 */
	private static final int DEF_BUF_SIZE = 512;
	private static final int DEF_TIMEOUT = 5 * 60 * 1000;// 5 minutes in milliseconds
	
	/**
	 * Fallback megabyte limits used when the matching limit key is missing or not an integer.
	 */
	private static final int DEF_LIMIT_SIZE_IMAGE = 1;
	private static final int DEF_LIMIT_SIZE_SOUND = 3;
	private static final int DEF_LIMIT_SIZE_VIDEO = 5;
	private static final int DEF_LIMIT_SIZE_OHTER = 3;

	/**
	 * Bounding box for resized images; each side is reduced only when it exceeds these values.
	 */
	private static final int DEF_SCALED_WIDTH = 320;
	private static final int DEF_SCALED_HEIGHT = 240;
	
	/**
	 * Reads settings once per instance; because the instance is a singleton, the server settings
	 * read in the constructor stay fixed while it lives.
	 */
	private CSTD0068ConfigurationResolver objConResolver = null;
	/**
	 * Supplies connections for the insert and update transactions and runs the select queries.
	 */
	private CSTD0061DirectSQLAdapter objAdapter = null;
	/**
	 * Single shared instance created on the first getInstance call.
	 */
	private static CSTD0070FTPFile objInstance = null;
	// one client for the one instance: the public transfer methods are synchronized on it
	private FTPClient objFTPClient = null;
	
	/**
	 * Server host and credentials shared by the FTP and SSH paths; the password is masked in every
	 * login error message.
	 */
	private String strFTPServerName = null;
	private String strFTPUserName = null;
	private String strFTPPassword = null;
	
	/**
	 * Timeout in milliseconds, used as the FTP default timeout and as both the SSH connect and key
	 * exchange timeouts.
	 */
	private int iTimeout = 0;
	
	/**
	 * Synchronized so two first callers cannot each build an instance; a constructor failure
	 * leaves the field null, so the next call retries.
	 */
	public static synchronized CSTD0070FTPFile getInstance() throws CSTD0056CommonException{
		if(objInstance == null){
			objInstance = new CSTD0070FTPFile();
		}
		return objInstance;
	}
	
	/**
	 * Reads and checks the server settings up front so that later transfers can assume host, user
	 * and password are present.
	 */
	private CSTD0070FTPFile() throws CSTD0056CommonException {
		objConResolver = new CSTD0068ConfigurationResolver();
		objAdapter = CSTD0061DirectSQLAdapter.getExtendedInstance();
		objFTPClient = new FTPClient();
		
		// An empty or missing host, user or password each raise a distinct error before any
		// connection is attempted.
		strFTPServerName = objConResolver.getProperty(FTP_SERVER_NAME);		
		if ((strFTPServerName == null) || (strFTPServerName.length() == 0)){
			throw CSTD0054ErrorUtil.generateError("MSTD1030AERR", null);
		}//end if
		
		strFTPUserName = objConResolver.getProperty(FTP_USER_NAME);
		if ((strFTPUserName == null) || (strFTPUserName.length() == 0)){
			throw CSTD0054ErrorUtil.generateError("MSTD1031AERR", null);
		}//end if
		
		strFTPPassword = objConResolver.getProperty(FTP_PASSWORD);
		if ((strFTPPassword == null) || (strFTPPassword.length() == 0)){
			throw CSTD0054ErrorUtil.generateError("MSTD1032AERR", null);
		}//end if
		
		// Falls back to the default when the key is absent or non-numeric, so a value such as
		// "abc" gives 300000 ms.
		iTimeout = getPropertyAsInt(FTP_TIMEOUT,DEF_TIMEOUT);
		objFTPClient.setDefaultTimeout(iTimeout); 
	}//end constructor CSTD0070FTPFile
	
	/**
	 * Description :<BR>
	 * Upload the target file.<BR>
	 * Note :<BR>
	 * @param objFormFile
	 * @param strUserID
	 * @param strCompanyCd
	 * @param iBuffBlockSize
	 * @param useFTP
	 * @return
	 * @throws CSTD0056CommonException
	 */

	public synchronized String uploadFile(FormFile objFormFile, String strUserID,
			String strCompanyCd, int iBuffBlockSize,
			boolean useFTP)
			throws CSTD0056CommonException {
		// Returns the new file ID; the database insert stays uncommitted until the remote transfer
		// finishes, so a failure at any step rolls the row back and the caller sees no record of a
		// file that was never stored.
		ArrayList alImageExtList = null;
		ArrayList alSoundExtList = null;
		ArrayList alVideoExtList = null;
		ArrayList alSqlParams = null;
		boolean bImageContain = false;
		boolean bSoundContain = false;
		boolean bVideoContain = false;
		Connection objCon = null;
		int iFileSize = 0;
		int iLimitFileSizeKB = 0;
		int iLimitSizeImage = 0;
		int iLimitSizeSound = 0;
		int iLimitSizeVideo = 0;
		int iLimitSizeOther = 0;
		String[] alstrMsgArgs = null;
		String strExtension = null;
		String strFileID = null;
		String strFileName = null;
		String strFileSize = null;
		String strSqlInsert = null;
		String strUpLocation = null;
		String strTempUpLocation = null;
		
		boolean bImageResize = false;
		
		try {			
			// Check file selection ?				
			if (objFormFile == null) {
				throw CSTD0054ErrorUtil
						.generateError("MSTD1028AERR", null);
			}// end if
			
			// Check file size ?
			iFileSize = objFormFile.getFileSize();
			// A zero-byte upload is rejected with the same error as no file at all.
			if (iFileSize == 0) {
				throw CSTD0054ErrorUtil
						.generateError("MSTD1028AERR", null);
			}// end if
			
			// Define each extension list.
			alImageExtList = getFileTypeExt(IMAGE_FILE_TYPE_EXT);
			// An extension not configured for any category, or a category whose key is unset,
			// leaves the lists empty and the file falls into the other category.
			alSoundExtList = getFileTypeExt(SOUND_FILE_TYPE_EXT);
			alVideoExtList = getFileTypeExt(VIDEO_FILE_TYPE_EXT);
			
			// Get Limit file size from properties file
			iLimitSizeImage = getPropertyAsInt(LIMIT_SIZE_IMAGE,
					DEF_LIMIT_SIZE_IMAGE);
			// Each limit is read on every upload, so configuration changes take effect without a
			// new instance.
			iLimitSizeSound = getPropertyAsInt(LIMIT_SIZE_SOUND,
					DEF_LIMIT_SIZE_SOUND);
			iLimitSizeVideo = getPropertyAsInt(LIMIT_SIZE_VIDEO,
					DEF_LIMIT_SIZE_VIDEO);
			iLimitSizeOther = getPropertyAsInt(LIMIT_SIZE_OTHER,DEF_LIMIT_SIZE_OHTER);
			
			// Check file type from file extension
			strFileName = objFormFile.getFileName();
			// The extension comes back upper-case, matching the upper-cased entries in the
			// configured lists.
			strExtension = getExtention(strFileName);
			// Categories are checked in order image, sound, video, so an extension listed in more
			// than one category takes the first match.
			bImageContain = alImageExtList.contains(strExtension);
			if (!bImageContain) {
				bSoundContain = alSoundExtList.contains(strExtension);
			}// end if				
			if ((!bImageContain) && (!bSoundContain)) {
				bVideoContain = alVideoExtList.contains(strExtension);
			}// end if
			// Only images can be resized; for example "Photo.PNG" gives extension "PNG", which
			// matches "png" ignoring case and turns resizing on, while a configured image type
			// such as gif would be stored unchanged.
			if (bImageContain) {
				// Converts the megabyte limit to kilobytes, so an image limit of 1 allows 1024 KB.
				iLimitFileSizeKB = iLimitSizeImage * 1024;
				String []imagetoresizelist = IMAGE_FILE_TO_RESIZE.split(EXT_SEP);
				for(int i=0;i < imagetoresizelist.length ;i++){
					if(imagetoresizelist[i].equalsIgnoreCase(strExtension)){
						bImageResize = true;
						break;
					}
				}				
			} else if (bSoundContain) {
				iLimitFileSizeKB = iLimitSizeSound * 1024;
			} else if (bVideoContain) {
				iLimitFileSizeKB = iLimitSizeVideo * 1024;
			} else {
				iLimitFileSizeKB = iLimitSizeOther * 1024;
			}// end if
			
			// Check limit file size
			// Note:iLimitFileSizeKB,iFileSize(KB Unit)
			iFileSize /= 1024;
			strFileSize = String.valueOf(iFileSize);
			// The byte count was divided by 1024 with integer division just above, so 1,049,599
			// bytes becomes 1024 KB and still passes a 1024 KB limit; only a size strictly above
			// the limit is rejected, and the error reports both values in KB.
			if (iLimitFileSizeKB < iFileSize) {
				alstrMsgArgs = new String[2];
				alstrMsgArgs[0] = String.valueOf(iFileSize);
				alstrMsgArgs[1] = String.valueOf(iLimitFileSizeKB);
				throw CSTD0054ErrorUtil.generateError(
						"MSTD1033AERR",alstrMsgArgs,0);
			}// end if
				
			// To generate the target location of file
			strUpLocation = objConResolver.getProperty(FILE_UPLOAD_DEFAULT);
			// The stored location is the configured upload root plus the upper-cased company code
			// and a separator, for example a root of /data/upload and company abc give
			// /data/upload/ABC/ on a host using "/" as separator.
			if ((strUpLocation == null) || (strUpLocation.length() == 0)) {
				throw CSTD0054ErrorUtil
						.generateError("MSTD1034AERR", null);
			}
			// Adds a trailing separator so the company code is not glued to the last directory
			// name.
			if (!strUpLocation.endsWith(File.separator)) {
				strUpLocation = new StringBuffer(String.valueOf(strUpLocation)).append(
						File.separator).toString();
			}// end if	
			
			// strCompanyCd must be non-null here; a null value fails in toUpperCase and ends up as
			// the generic error from the last catch.
			strUpLocation = new StringBuffer(String.valueOf(strUpLocation)).append(
					strCompanyCd.toUpperCase()).append(
					File.separator).toString();

			// To generate the location of temporary file.
			strTempUpLocation = objConResolver.getProperty(FILE_UPDOWN_TEMP_DEFAULT);
			// The temp directory is shared with downloadFile; the uploaded bytes wait there under
			// the file ID until the transfer removes them.
			if ((strTempUpLocation == null)
					|| (strTempUpLocation.length() == 0)) {
				throw CSTD0054ErrorUtil
						.generateError("MSTD1029AERR", null);
			}// end if
			
			// The temp path gets a trailing separator because the file ID is appended to it
			// directly.
			if (!strTempUpLocation.endsWith(File.separator)) {
				strTempUpLocation = new StringBuffer(String.valueOf(strTempUpLocation)).append(
						File.separator).toString();
			}// end if
			
			// To gerate the File ID.
			strFileID = generateFileID();
				
			// To Save file information.
			objCon = objAdapter.getConnection();
			// Auto-commit is turned off so the row can be rolled back if writing or transferring
			// the file fails afterwards.
			objCon.setAutoCommit(false);
			strSqlInsert = generateInsertSQLStatement();
			// The parameter order must match the placeholders in the insert statement; the user ID
			// appears twice because it fills both UPLOAD_BY and UPDATE_BY.
			alSqlParams = new ArrayList();
			alSqlParams.add(strFileID);
			alSqlParams.add(strFileName);
			alSqlParams.add(strFileSize);
			alSqlParams.add(strUpLocation);
			alSqlParams.add(strUserID);
			alSqlParams.add(strUserID);
			// The row records the path prefix where the file will live, and the file ID is its
			// name there; downloads and deletes rebuild the full path from these two values.
			objAdapter.executeUpdate(objCon, strSqlInsert, alSqlParams
					.toArray());
			
			// To upload the target file.
			uploadTargetFile(objFormFile, strFileID, strFileName, strTempUpLocation,iBuffBlockSize,bImageResize);
				
			// To transfer the target file to DB server via FTP or SFTP.
			if(useFTP)
				transferTargetFileToDBServer(strFileID, strTempUpLocation,strUpLocation);
			else
				transferTargetFileToDBServerViaSFTP(strFileID, strTempUpLocation,strUpLocation);
			// Commit comes last, after the remote copy has been verified, so a committed row
			// always follows a successful transfer on this path.
			objCon.commit();
		} catch(CSTD0056CommonException ce) {
			// Rollback failures are swallowed so the original exception is the one rethrown.
			try {
				if (objCon != null) {
					objCon.rollback();
				}// end if
			} catch(SQLException e) {
				// Ignore it
			}// end try-catch(SQLException)
			CSTD0050CommonLogger.logStackTrace(ce);
			throw ce;
		} catch(SQLException se) {
			try {
				if (objCon != null) {
					objCon.rollback();
				}// end if
			} catch(SQLException e) {
				// Ignore it
			}// end try-catch(SQLException)
			CSTD0050CommonLogger.logStackTrace(se);
			// SQL errors are passed to the shared handler rather than rethrown here; the method
			// then goes on to return the file ID.
			CSTD0054ErrorUtil.handleCommonException(se);
		} catch(Exception e) {
			try {
				if (objCon != null) {
					objCon.rollback();
				}// end if
			} catch(SQLException e1) {
				// Ignore it
			}// end try-catch(SQLException)
			CSTD0050CommonLogger.logStackTrace(e);
			// Any other failure, including runtime exceptions such as a null company code, becomes
			// the generic error carrying the original message.
			throw CSTD0054ErrorUtil.generateError("MSTD0067AERR",
					e.getMessage());
		}// end try-catch(CSTD0056CommonException)
		finally {
			try {
				// The connection is closed on every path, whether committed or rolled back.
				if ((objCon != null) && (!objCon.isClosed())) {
					objCon.close();
					objCon = null;
				}//end if
			} catch (SQLException e) {
				// Ignore it
			}//end try-catch(SQLException)
		}// end try-catch(Exception)
			
		// The returned ID is the key callers later give to downloadFile and deleteFile.
		return strFileID;			
	}// end uploadFile
	
	/**
	 * Description :<BR>
	 * Download the target file.<BR>
	 * Note :<BR>
	 * @param strFileID
	 * @param objRes
	 * @param iBuffBlockSize
	 * @param useFTP
	 * @throws CSTD0056CommonException
	 */
	public synchronized void downloadFile(String strFileID, HttpServletResponse objRes, int iBuffBlockSize, boolean useFTP)
			throws CSTD0056CommonException {
		// Reads the stored location and original name for an ID not flagged as deleted, copies the
		// file into the temp directory under a time-stamped name, then streams it to the response
		// as an attachment named after the original file.
		ArrayList alSqlParams = null;
		ArrayList alRet = null;
		int iSize = 0;
		String strUpLocation = null;
		String strTempDownLocation = null;
		String strOriginalFileName = null;
		String strSqlSelect = null;
		String strTempFileName = null;
		Object[] objArray = null;
		
		try {
			// Get Data from DB.
			strSqlSelect = generateSelectSQLStatement();
			// A single parameter fills the FILE_ID placeholder of the select statement.
			alSqlParams = new ArrayList();
			alSqlParams.add(strFileID);
			alRet = objAdapter.executeQuery(strSqlSelect, alSqlParams
					.toArray());
				
			// No row means the ID is unknown or its row is already flagged deleted; both raise the
			// same error.
			iSize = alRet.size();
			if (iSize < 1) {
				// No data
				throw CSTD0054ErrorUtil.generateError(
						"MSTD1039AERR", strFileID);
			}// end if
				
			// Retrieve the file information.
			objArray = (Object[]) alRet.get(0);
			// Column order follows the select statement: location first, original file name
			// second.
			strUpLocation = (String) objArray[0];
			strOriginalFileName = (String) objArray[1];
				
			// Retrieve the location of temporary file.
			strTempDownLocation = objConResolver
					.getProperty(FILE_UPDOWN_TEMP_DEFAULT);
			// The same temp key as uploads; a missing value raises a download-specific error
			// before any connection is made.
			if ((strTempDownLocation == null)
					|| (strTempDownLocation.length() == 0)) {
				throw CSTD0054ErrorUtil
						.generateError("MSTD1041AERR", null);
			}// end if
			// The time-stamped temp file name is appended straight to this path, hence the
			// trailing separator.
			if (!strTempDownLocation.endsWith(File.separator)) {
				strTempDownLocation = new StringBuffer(
						String.valueOf(strTempDownLocation)).append(File.separator)
						.toString();
			}// end if
				
			// To transfer the target file from DB server via FTP or SFTP.
			if(useFTP)
				strTempFileName = transferTargetFileFromDBServer(strFileID, strUpLocation,strTempDownLocation);
			else
				strTempFileName = transferTargetFileFromDBServerViaSFTP(strFileID, strUpLocation,strTempDownLocation);
			
			// To download the target file.
			downloadTargetFile(objRes, strTempFileName,strOriginalFileName, strTempDownLocation,iBuffBlockSize);				
		} catch(CSTD0056CommonException ce) {
			CSTD0050CommonLogger.logStackTrace(ce);
			throw ce;
		} catch(SQLException se) {
			CSTD0050CommonLogger.logStackTrace(se);
			// SQL errors go to the shared handler instead of being rethrown directly.
			CSTD0054ErrorUtil.handleCommonException(se);
		} catch(Exception e) {
			// Extra handle for run time exception.
			CSTD0050CommonLogger.logStackTrace(e);
			throw CSTD0054ErrorUtil.generateError("MSTD0067AERR",
					e.getMessage());
		}// end try-catch(Exception)				
	}//end downloadFile
	
	/**
	 * Description :<BR>
	 * Delete the target file.<BR>
	 * Note :<BR>
	 * @param strFileID
	 * @param strUserID
	 * @param useFTP
	 * @return
	 * @throws CSTD0056CommonException
	 */
	public synchronized boolean deleteFile(String strFileID, String strUserID, boolean useFTP)
			throws CSTD0056CommonException {
		// Flags the row as deleted inside a transaction, then removes the remote file; the update
		// is committed in the finally block only when the remote delete reports success, otherwise
		// the connection is closed without committing.
		ArrayList alSqlParams = null;
		ArrayList alRet = null;
		Connection objCon = null;
		int iSize = 0;
		String strSqlSelect = null;
		String strSqlUpdate = null;
		String strLocation = null;
		boolean isDeletionSucceed = false;
		Object[] objArray = null;
		
		try {
			// Get Data from DB.
			strSqlSelect = generateSelectSQLStatement();
			alSqlParams = new ArrayList();
			alSqlParams.add(strFileID);
			alRet = objAdapter.executeQuery(strSqlSelect, alSqlParams
					.toArray());
				
			// Deleting an unknown or already deleted ID raises the same error as a failed download
			// lookup.
			iSize = alRet.size();
			if (iSize < 1) {
				// No data
				throw CSTD0054ErrorUtil.generateError(
						"MSTD1039AERR", strFileID);
			}// end if
				
			// Retrieve the file information.
			objArray = (Object[]) alRet.get(0);
			// Only the location is needed because the remote file name is the file ID itself.
			strLocation = (String) objArray[0];
							
			// To mark the file as deleted.
			objCon = objAdapter.getConnection();
			// The flag update must stay uncommitted until the remote delete outcome is known.
			objCon.setAutoCommit(false);
			strSqlUpdate = generateUpdateSQLStatement();
			alSqlParams = new ArrayList();
			// Parameter order follows the update statement: updater first, then the file ID in the
			// WHERE clause.
			alSqlParams.add(strUserID);
			alSqlParams.add(strFileID);
			objAdapter.executeUpdate(objCon, strSqlUpdate,
					alSqlParams.toArray());				
				
			// To delete the target file from DB server via FTP or SFTP.
			if(useFTP)
				isDeletionSucceed = deleteTargetFile(strFileID, strLocation);
			else
				isDeletionSucceed = deleteTargetFileViaSFTP(strFileID, strLocation);
		} catch(CSTD0056CommonException ce) {
			// A failed remote delete rolls the flag back, so the row stays visible to later
			// lookups.
			try {
				if (objCon != null) {
					objCon.rollback();
				}// end if
			} catch(SQLException e) {
			// Ignore it
			}//end try-catch(SQLException)
			CSTD0050CommonLogger.logStackTrace(ce);
			throw ce;
		} catch(SQLException se) {
			try {
				if (objCon != null) {
					objCon.rollback();
				}// end if
			} catch(SQLException e) {
				// Ignore it
			}//end try-catch(SQLException)
			CSTD0050CommonLogger.logStackTrace(se);
			CSTD0054ErrorUtil.handleCommonException(se);
		} catch(Exception e) {
			try {
				if (objCon != null) {
					objCon.rollback();
				}// end if
			} catch(SQLException e1) {
				// Ignore it
			}//end try-catch(SQLException)
			CSTD0050CommonLogger.logStackTrace(e);
			throw CSTD0054ErrorUtil.generateError("MSTD0067AERR",
					e.getMessage());
		} finally {
			// Commit and close share one try block, so a failed commit skips the close call.
			if (objCon != null) {
				try {
					// Both delete helpers return true or raise, so on the normal path the flag
					// update is committed.
					if (isDeletionSucceed) {
						objCon.commit();
					}// end if
					objCon.close();
				} catch(SQLException e) {
					// Ignore it
				}// end try-catch(SQLException)
				objCon = null;
			}// end if
		}// end try-catch(Exception)
		// Reports whether the remote file was removed; false also follows an SQL error handled by
		// the shared handler.
		return isDeletionSucceed;
	}// end deleteFile
	
	/**
	 * Builds the extension list for one category from its configuration value; an unset or empty
	 * value gives an empty list rather than null, so callers can call contains safely.
	 */
	private ArrayList getFileTypeExt(String strFileType) {
		ArrayList alExtList = null;
		int i = 0;
		int iMax = 0;
		String[] alstrExt = null;
		String strExt = null;
		
		alExtList = new ArrayList();
		
		// The property holds extensions separated by pipes, for example "jpg|gif" becomes [JPG,
		// GIF].
		strExt = objConResolver.getProperty(strFileType);
		if ((strExt == null) || (strExt.length() == 0)) {
			return alExtList;
		}// end if
		
		alstrExt = strExt.split(EXT_SEP);
		iMax = alstrExt.length;
		for (i = 0; i < iMax; i++) {
			// Entries are upper-cased to match the form returned by getExtention; surrounding
			// spaces are kept, so " gif" would never match.
			alExtList.add(alstrExt[i].toUpperCase());
		}// end for
		return alExtList;
	}// end getFileTypeExt
	
	/**
	 * Reads an integer setting, using the default for a missing, empty or non-numeric value; a
	 * negative number is accepted as written.
	 */
	private int getPropertyAsInt(String strKey, int iDefValue) {
		int iRet = 0;
		String strValue = null;
		
		strValue = objConResolver.getProperty(strKey);
		if ((strValue == null) || (strValue.length() == 0)) {
			iRet = iDefValue;
		}else{						
			try {
				// Leading or trailing spaces make parseInt fail, which also falls back to the
				// default.
				iRet = Integer.parseInt(strValue);
			} catch(NumberFormatException ne) {
				iRet = iDefValue;
			}// end try-catch(NumberFormatException)
				
		}// end if
			
		return iRet;
	}// end getPropertyAsInt
	
	/**
	 * Returns the upper-cased text after the last dot: "report.final.pdf" gives "PDF", while
	 * "README" and "name." both give an empty string that matches no configured list.
	 */
	private String getExtention(String strFileName) {
		int iPos = 0;
		String strRet = "";
		// lastIndexOf is used so only the final suffix counts when the name has several dots.
		iPos = strFileName.lastIndexOf('.');
		if (iPos != -1) {
			strRet = strFileName.substring(iPos + 1,strFileName.length());
		}// end if
		return strRet.toUpperCase();
	}// end getExtention
	
	/**
	 * Asks the document number generator for a new ID under the file sequence code and today's
	 * date; a null or blank result raises an error instead of inserting a row without a key.
	 */
	private String generateFileID() throws CSTD0056CommonException{
		String strFileID = null;
		CSTD2011DocNoGenUtil objDocGen = null;
		objDocGen = new CSTD2011DocNoGenUtil();
		// The ID doubles as the remote file name, so it must be a valid file name on the server.
		strFileID = objDocGen.genDOCNO(FILE_SEQ_CD,new Date());
		if ((strFileID == null) || (strFileID.trim().length() == 0)){
			throw CSTD0054ErrorUtil.generateError("MSTD1027AERR",null);
		}//end if
		return strFileID;
	}//end generateFileID
	
	/**
	 * Builds the insert for a new upload; the six placeholders take ID, original name, size in KB,
	 * location, uploader and updater, while both timestamps come from SYSDATE on the database
	 * side.
	 */
	private String generateInsertSQLStatement() {
		StringBuffer sbRet = null;
		sbRet = new StringBuffer();
		sbRet.append("INSERT INTO TB_M_UPLOAD_FILE (");
		sbRet.append("FILE_ID, ORIGINAL_FILE_NAME, ");
		sbRet.append("FILE_SIZE, FILE_LOCATION, ");
		sbRet.append("UPLOAD_BY, UPLOAD_DT, ");
		sbRet.append("UPDATE_BY, UPDATE_DT");
		sbRet.append(") ");
		sbRet.append("VALUES (");
		sbRet.append("?, ?,");
		sbRet.append("?, ?,");
		sbRet.append("?, SYSDATE,");
		sbRet.append("?, SYSDATE)");	
		return sbRet.toString();
	}// end generateInsertSQLStatement
		
	/**
	 * Returns location and original name for one ID, skipping rows whose DELETE_FLAG is not 'N'.
	 */
	private String generateSelectSQLStatement() {
		StringBuffer sbRet = null;
		sbRet = new StringBuffer();
		sbRet.append("SELECT FILE_LOCATION, ORIGINAL_FILE_NAME ");
		sbRet.append("FROM TB_M_UPLOAD_FILE ");
		sbRet.append("WHERE FILE_ID = ? AND ");
		// Only rows with flag 'N' are found, so a file deleted by deleteFile can no longer be
		// downloaded or deleted again.
		sbRet.append("DELETE_FLAG = 'N' ");
		return sbRet.toString();
	}// end generateSelectSQLStatement
		
	/**
	 * Soft-deletes a row by setting its flag to 'Y' and stamping the updater and update time; the
	 * row itself is kept.
	 */
	private String generateUpdateSQLStatement() {
		StringBuffer sbRet = null;
		sbRet = new StringBuffer();
		sbRet.append("UPDATE TB_M_UPLOAD_FILE ");
		sbRet.append("SET DELETE_FLAG = 'Y', ");
		sbRet.append("UPDATE_BY = ?, UPDATE_DT = SYSDATE ");
		// The WHERE clause has no flag condition, but deleteFile only reaches this update after
		// the select has found a row still flagged 'N'.
		sbRet.append("WHERE FILE_ID = ? ");
		return sbRet.toString();
	}// end generateUpdateSQLStatement
	/**
	 * Description :<BR>
	 * Upload the target file to the temporary path.<BR>
	 * Note :<BR>
	 * @param objFormFile
	 * @param strFileID
	 * @param strFileName
	 * @param strUploadLocation
	 * @param iBuffSize
	 * @param bResize
	 * @throws CSTD0056CommonException
	 */
	private void uploadTargetFile(FormFile objFormFile, String strFileID,
			String strFileName,String strUploadLocation,
			int iBuffSize,boolean bResize)
			throws CSTD0056CommonException {
		// Writes the uploaded content into the temp directory under the file ID, either
		// byte-for-byte or, for resizable images, as a re-encoded scaled image; the form file is
		// destroyed afterwards in both cases.
		int icon = 0;
		InputStream inStream = null;
		FileOutputStream fouStream = null;
		BufferedInputStream buinStream = null;
		BufferedOutputStream buoutStream = null;
		byte [] byBuffer = null;
		BufferedImage buImage = null;
		
		if (iBuffSize <= 0) {
			// Apply the default value.
			iBuffSize = DEF_BUF_SIZE;
		}// end if
		
		// The buffer size only sets how many bytes are copied per read; it does not limit the file
		// size.
		byBuffer = new byte[iBuffSize];
			
		try {
			inStream = objFormFile.getInputStream();
			// Non-resized files are copied byte for byte, so their size matches the size recorded
			// in the database row.
			if(!bResize){
				buinStream = new BufferedInputStream(inStream);
				// The temp file name is the bare file ID, which the transfer step rebuilds to find
				// and later delete it.
				fouStream = new FileOutputStream(new StringBuffer(String.valueOf(strUploadLocation)).append(strFileID).toString());
				buoutStream = new BufferedOutputStream(fouStream);
				// read returns -1 at end of stream; only the count actually read is written, so
				// the last partial block is not padded.
				while ((icon = buinStream.read(byBuffer)) != -1) {
					buoutStream.write(byBuffer, 0, icon);
				}// end while							
				buoutStream.flush();
				buinStream.close();
				buoutStream.close();
			}else{
				// The extension comes back upper-case; the writer lookup below relies on ImageIO
				// matching format names ignoring case.
				String extension = getExtention(strFileName);
				buImage = resizeUseScaleMode(inStream,extension);
				// The resized image goes to the same temp name the plain copy would use, so the
				// transfer step does not need to know whether resizing happened.
				ImageOutputStream imageStream = ImageIO.createImageOutputStream(new File(new StringBuffer(String.valueOf(strUploadLocation)).append(strFileID).toString()));
				ImageWriter writer = null;
				// The writer is picked by the file's own format, so a PNG stays PNG and a JPEG
				// stays JPEG.
				Iterator it = ImageIO.getImageWritersByFormatName(extension);
				// next throws if no writer exists for the format; the resulting runtime exception
				// is left for the caller's generic handler.
				writer = (ImageWriter) it.next();
				writer.setOutput(imageStream);
				
				// Explicit compression mode at quality 1.0 requests the highest quality setting
				// for the re-encoded image.
				JPEGImageWriteParam jpgWriter = new JPEGImageWriteParam(Locale.getDefault());
				jpgWriter.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
				// Quality runs from 0.0 to 1.0; the top value favours image quality over file
				// size.
				jpgWriter.setCompressionQuality(1f);
				
				writer.write(null,new IIOImage(buImage, null, null),jpgWriter);
				imageStream.flush();
				writer.dispose();
				imageStream.close();
			}
			// destroy releases the form file's own storage once its content has been saved
			// locally.
			objFormFile.destroy();			
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		} catch (FileNotFoundException fe) {
			CSTD0050CommonLogger.logStackTrace(fe);
			// The message key is itself read from configuration, and the original file name is
			// given as its argument.
			throw CSTD0054ErrorUtil.generateError(objConResolver.getProperty(FILE_NOT_EXIST),strFileName);
		} catch (IOException ie) {
			CSTD0050CommonLogger.logStackTrace(ie);
			// Other I/O failures are passed to the system-exception handler rather than wrapped
			// here.
			CSTD0054ErrorUtil.handleSystemException(ie);
		}// end try-catch					
	}// end uploadTargetFile
	
	/**
	 * Description :<BR>
	 * Tranfer the taget file to the 'File Upload'.<BR>
	 * Note :<BR>
	 * @param strFileID
	 * @param strTempUpLocation
	 * @param strUpLocation
	 * @throws CSTD0056CommonException
	 */
	private void transferTargetFileToDBServer(String strFileID, String strTempUpLocation, String strUpLocation) throws CSTD0056CommonException {
		// Connects and logs in to the FTP server, stores the temp file under the file ID in the
		// upload location, then lists that directory to confirm the file is there with the same
		// byte size; the temp file is removed only after this check passes.
		boolean isFileExist = false;
		BufferedInputStream buinStream = null;
		FTPFile[] alFtpFile = null;
		int i = 0;
		int iMax = 0;
		int iRet = 0;
		InputStream inStream = null;
		long lFileSize = 0;
		String[] alstrMsgArgs = null;
		
		try {
			// To connect to target server.
			objFTPClient.connect(strFTPServerName);
			// connect can succeed at the socket level while the server refuses service, so the
			// reply code is checked before login.
			iRet = objFTPClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(iRet)) {
				objFTPClient.disconnect();
				throw CSTD0054ErrorUtil.generateError("MSTD1035AERR",strFTPServerName);
			}// end if
				
			// To login to target server.
			if (!objFTPClient.login(strFTPUserName, strFTPPassword)) {
				// The password is replaced by asterisks in the error arguments so the message
				// never shows it.
				alstrMsgArgs = new String[3];
				alstrMsgArgs[0] = strFTPServerName;
				alstrMsgArgs[1] = strFTPUserName;
				alstrMsgArgs[2] = "********";
				throw CSTD0054ErrorUtil.generateError("MSTD1036AERR",alstrMsgArgs,0);
			}// end if
			
			// Get the local file size to verify the upload.
			inStream = new FileInputStream(new StringBuffer(String.valueOf(strTempUpLocation)).append(strFileID).toString());
			// available on a file stream is used as the local byte count that the remote listing
			// must match after the store.
			lFileSize = inStream.available();
				
			// Passive mode and binary type are set before storing; binary mode keeps the bytes
			// unchanged, which the size check depends on.
			buinStream = new BufferedInputStream(inStream);
			objFTPClient.enterLocalPassiveMode();
			objFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			objFTPClient.storeFile(new StringBuffer(String.valueOf(strUpLocation)).append(strFileID).toString(), buinStream);
			buinStream.close();
				
			// Comfirm upload a target file.				
			objFTPClient.changeWorkingDirectory(strUpLocation);
				
			// The listing is taken after changing into the upload directory, so it covers only
			// that directory.
			alFtpFile = objFTPClient.listFiles();
			iMax = alFtpFile.length;
			// The entry is found by exact, case-sensitive name match against the file ID.
			for (i = 0; i < iMax; i++) {
				if (strFileID.equals(alFtpFile[i].getName())) {
					isFileExist = true;
					// For example a local size of 20480 with a listed size of 20000 raises the
					// size-mismatch error with arguments "20000" and "20480", and the temp file is
					// kept.
					if (lFileSize != alFtpFile[i].getSize()) {
						alstrMsgArgs = new String[2];
						alstrMsgArgs[0] = String.valueOf(alFtpFile[i].getSize());
						alstrMsgArgs[1] = String.valueOf(lFileSize);
						throw CSTD0054ErrorUtil.generateError("MSTD1037AERR",alstrMsgArgs,0);
					}// end if
					break;
				}// end if
			}// end for
				
			// No matching entry means the store did not leave a file behind, so the upload fails
			// and the database insert is rolled back by the caller.
			if (!isFileExist) {
				throw CSTD0054ErrorUtil.generateError("MSTD1038AERR",null);
			}// end if
			// Delete a temporary file.
			new File(new StringBuffer(String.valueOf(strTempUpLocation)).append(strFileID).toString()).delete();
			
		} catch(CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		} catch(SocketTimeoutException se){
			CSTD0050CommonLogger.logStackTrace(se);
			throw CSTD0054ErrorUtil.generateError("MSTD1042AERR",String.valueOf(iTimeout));
		} catch(UnknownHostException ue) {
			CSTD0050CommonLogger.logStackTrace(ue);
			throw CSTD0054ErrorUtil.generateError("MSTD1035AERR",strFTPServerName);
		} catch (FileNotFoundException fe) {
			CSTD0050CommonLogger.logStackTrace(fe);
			throw CSTD0054ErrorUtil.generateError(objConResolver.getProperty(FILE_NOT_EXIST),strFileID);
		} catch (IOException ie) {
			CSTD0050CommonLogger.logStackTrace(ie);
			CSTD0054ErrorUtil.handleSystemException(ie);
		} finally {
			// To logout and disconnect the connection.
			try {
				// Logout and disconnect run on every path, each with its own ignored failure, so
				// the shared client is left disconnected for the next call.
				objFTPClient.logout();
			} catch(Exception e) {
				// Ignore it.
			}// end try-catch
				
			// Disconnect is attempted only when still connected, since the early reply-code check
			// may already have closed the client.
			if (objFTPClient.isConnected()) {
				try {
					objFTPClient.disconnect();
				} catch(Exception e) {
					// Ignore it
				}// end try-catch
			}// end if
		}// end try-catch(Exception)
	}// end transferTargetFileToDBServer
	
	/**
	 * SSH counterpart of the FTP upload: authenticates with the same credentials, copies the temp
	 * file over SCP with mode 0644, then confirms through an SFTP listing that the file exists;
	 * unlike the FTP path, sizes are not compared.
	 */
	private void transferTargetFileToDBServerViaSFTP(String strFileID, String strTempUpLocation, String strUpLocation) throws CSTD0056CommonException {
		boolean isFileExist = false;
		BufferedInputStream buinStream = null;
		FTPFile[] alFtpFile = null;
		int i = 0;
		int iMax = 0;
		int iRet = 0;
		InputStream inStream = null;
		long lFileSize = 0;
		String[] alstrMsgArgs = null;
		
		com.trilead.ssh2.Connection conn = null;
		SCPClient scpClient = null;
		SFTPv3Client sftpv3Client = null;
		SFTPv3DirectoryEntry sftpv3DirEntry = null;
		SFTPv3FileAttributes attribute = null;
		
		try {
			// A fresh SSH connection is made per call and closed in the finally block, so the
			// shared FTP client is not involved.
			conn = new com.trilead.ssh2.Connection(strFTPServerName);
			// Both connect and key-exchange timeouts use the configured value in milliseconds.
			conn.connect(null,iTimeout,iTimeout);
			// Only password authentication is attempted; a false result raises the login error
			// with the password masked.
			boolean isAuthenticated = conn.authenticateWithPassword(strFTPUserName, strFTPPassword);
			if(!isAuthenticated){
				alstrMsgArgs = new String[3];
				alstrMsgArgs[0] = strFTPServerName;
				alstrMsgArgs[1] = strFTPUserName;
				alstrMsgArgs[2] = "********";
				throw CSTD0054ErrorUtil.generateError("MSTD1036AERR",alstrMsgArgs,0);
			}
			
			scpClient = conn.createSCPClient();
			// The temp file is sent under the name strFileID into strUpLocation, matching the name
			// later rebuilt for downloads.
			scpClient.put(new StringBuffer(String.valueOf(strTempUpLocation)).append(strFileID).toString(), 
					strFileID, strUpLocation, "0644");
			
			// The SFTP channel runs over the same authenticated connection and is used only to
			// list the directory.
			sftpv3Client = new SFTPv3Client(conn);
			
			// Comfirm upload a target file.				
			sftpv3Client.ls(strUpLocation);
			// Only presence is checked here; a missing entry raises the same error as the FTP
			// path.
			isFileExist = isFileExistViaSFTP(sftpv3Client, strUpLocation, strFileID);
			if(!isFileExist){
				throw CSTD0054ErrorUtil.generateError("MSTD1038AERR",null);
			}
			// Delete a temporary file.
			new File(new StringBuffer(String.valueOf(strTempUpLocation)).append(strFileID).toString()).delete();		
			
		}catch (SocketTimeoutException se) {
			// SocketTimeoutException is caught before IOException because it is a subclass and
			// needs its own timeout message.
			CSTD0050CommonLogger.logStackTrace(se);
			throw CSTD0054ErrorUtil.generateError("MSTD1042AERR",String.valueOf(iTimeout));
		} catch (IOException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			CSTD0054ErrorUtil.handleSystemException(e);
		}catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		}catch (Exception e) {
			CSTD0050CommonLogger.logStackTrace(e);
			CSTD0054ErrorUtil.handleSystemException(e);
		}finally{
			// The SFTP channel is closed before the connection it runs over.
			scpClient = null;
			if(sftpv3Client != null)
				sftpv3Client.close();
			if(conn != null)
				conn.close();
		}
	}// end transferTargetFileToDBServerViaSFTP
	
	/**
	 * Description :<BR>
	 * Tranfer the taget file from the 'File Upload'.<BR>
	 * Note :<BR>
	 * @param strFileID
	 * @param strUpLocation
	 * @param strTempDownLocation
	 * @throws CSTD0056CommonException
	 */
	private String transferTargetFileFromDBServer(String strFileID,
			String strUpLocation, String strTempDownLocation)
			throws CSTD0056CommonException {
		// Downloads the remote file over FTP into the temp directory under the file ID plus a
		// date-time suffix and returns that temp name, so concurrent downloads of one file at
		// different moments do not overwrite each other's copy.
		String[] alstrMsgArgs = null;
		FileOutputStream fouStream = null;
		int iRet = 0;
		String strDateTime = null;
		
		try {
			// To connect to target server.
			objFTPClient.connect(strFTPServerName);
			// A negative reply code after connect disconnects at once and raises the connect
			// error.
			iRet = objFTPClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(iRet)) {
				objFTPClient.disconnect();
				throw CSTD0054ErrorUtil.generateError("MSTD1035AERR",strFTPServerName);
			}// end if
				
			// To login to target server.
			if (!objFTPClient.login(strFTPUserName, strFTPPassword)) {
				alstrMsgArgs = new String[3];
				alstrMsgArgs[0] = strFTPServerName;
				alstrMsgArgs[1] = strFTPUserName;
				alstrMsgArgs[2] = "********";
				throw CSTD0054ErrorUtil.generateError("MSTD1036AERR",alstrMsgArgs,0);
			}// end if
				
			// Passive mode and binary type are set before any listing or retrieve so the bytes
			// arrive unchanged.
			objFTPClient.enterLocalPassiveMode();
			objFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			
			// To put the date and time to the end of filename.
			// --> Date Time FORMAT "yyyyMMddhhssmm"
			strDateTime = CSTD0065DateUtil.format(Calendar.getInstance().getTime(),"yyyyMMddhhssmm");
			// The temp name is the file ID followed by the formatted time; the same string is
			// rebuilt in the return statement.
			fouStream = new FileOutputStream(new StringBuffer(String.valueOf(strTempDownLocation)).append(strFileID).append(strDateTime).toString());
			
			// To check file exist							
			isFileExist(objFTPClient, strUpLocation, strFileID);

			// To download the target file.
			boolean isRetrieveSuccess = objFTPClient.retrieveFile(new StringBuffer(
					String.valueOf(strUpLocation)).append(strFileID).toString(),
					fouStream);
			
			// retrieveFile returning false means the server refused the transfer; the error names
			// the file ID.
			if (!isRetrieveSuccess) {
				throw CSTD0054ErrorUtil.generateError("MSTD1060AERR",strFileID);
			}// end if				
			
		} catch (SocketTimeoutException se) {
			CSTD0050CommonLogger.logStackTrace(se);
			throw CSTD0054ErrorUtil.generateError("MSTD1042AERR",String.valueOf(iTimeout));
		} catch (UnknownHostException ue) {
			CSTD0050CommonLogger.logStackTrace(ue);
			throw CSTD0054ErrorUtil.generateError("MSTD1035AERR",strFTPServerName);
		} catch (IOException ie) {
			CSTD0050CommonLogger.logStackTrace(ie);
			CSTD0054ErrorUtil.handleSystemException(ie);
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		} finally {
			// To logout and disconnect the connection.
			try {
				// The output stream is closed before logout in the same try, so the downloaded
				// bytes are flushed to disk whether or not logout succeeds.
				if(fouStream != null)
					fouStream.close();	
				objFTPClient.logout();
			} catch(Exception e) {
				// Ignore it.
			}// end try-catch
			
			if (objFTPClient.isConnected()) {
				try {
					objFTPClient.disconnect();
				} catch(Exception e) {
					// Ignore it
				}// end try-catch
			}// end if
		}// end try-catch(Exception)
		
		// The caller passes this name to downloadTargetFile, which reads and then deletes the temp
		// file.
		return new StringBuffer(String.valueOf(strFileID)).append(strDateTime).toString();
	}// end transferTargetFileFromDBServer
	
	/**
	 * SSH counterpart of the FTP download: authenticates, then copies the remote file over SCP
	 * into a time-stamped temp file and returns that temp name; there is no separate existence
	 * check, a missing file is recognised from the error text.
	 */
	private String transferTargetFileFromDBServerViaSFTP(String strFileID,
			String strUpLocation, String strTempDownLocation)
			throws CSTD0056CommonException {
		String[] alstrMsgArgs = null;
		FileOutputStream fouStream = null;
		BufferedOutputStream bouStream = null;
		int iRet = 0;
		String strDateTime = null;
		
		com.trilead.ssh2.Connection conn = null;
		SCPClient scpClient = null;
		SFTPv3Client sftpv3Client = null;
		SFTPv3DirectoryEntry sftpv3DirEntry = null;
		SFTPv3FileAttributes attribute = null;
		
		try {
			conn = new com.trilead.ssh2.Connection(strFTPServerName);
			conn.connect(null,iTimeout,iTimeout);
			boolean isAuthenticated = conn.authenticateWithPassword(strFTPUserName, strFTPPassword);
			if(!isAuthenticated){
				alstrMsgArgs = new String[3];
				alstrMsgArgs[0] = strFTPServerName;
				alstrMsgArgs[1] = strFTPUserName;
				alstrMsgArgs[2] = "********";
				throw CSTD0054ErrorUtil.generateError("MSTD1036AERR",alstrMsgArgs,0);
			}
			
			scpClient = conn.createSCPClient();
			
			// Uses the same date-time pattern as the FTP path so temp names look the same for both
			// transports.
			strDateTime = CSTD0065DateUtil.format(Calendar.getInstance().getTime(),"yyyyMMddhhssmm");			
			
			// The buffered stream wraps the file stream and is closed first in the finally block
			// so its buffer is written out.
			fouStream = new FileOutputStream(new StringBuffer(String.valueOf(strTempDownLocation)).append(strFileID).append(strDateTime).toString());
			bouStream = new BufferedOutputStream(fouStream);
			// The remote path is the stored location plus the file ID, exactly as written by the
			// upload.
			scpClient.get(new StringBuffer(String.valueOf(strUpLocation)).append(strFileID).toString(), bouStream);				
			
		} catch (SocketTimeoutException se) {
			CSTD0050CommonLogger.logStackTrace(se);
			throw CSTD0054ErrorUtil.generateError("MSTD1042AERR",String.valueOf(iTimeout));
		} catch (IOException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			// An I/O error whose cause mentions "No such file" is reported as the file-not-found
			// error instead of a generic system error.
			if(e.getCause() != null && e.getCause().toString().indexOf("No such file") != -1){
				throw CSTD0054ErrorUtil.generateError("MSTD1060AERR",strFileID);
			}
			CSTD0054ErrorUtil.handleSystemException(e);
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		} finally {
			// Streams are closed before the connection, and any close failure is ignored so it
			// cannot replace the original exception.
			try{
				if(bouStream != null){
					bouStream.close();
					bouStream = null;
				}
				if(fouStream != null){
					fouStream.close();
					fouStream = null;
				}
				scpClient = null;
				if(sftpv3Client != null)
					sftpv3Client.close();
				if(conn != null)
					conn.close();
			}catch (IOException e) {
				// Ignore this exception
			}
		}
		
		// The returned temp name is rebuilt from the same ID and date-time used for the output
		// file.
		return new StringBuffer(String.valueOf(strFileID)).append(strDateTime).toString();
	}// end transferTargetFileFromDBServerViaSFTP
	
	/**
	 * Description :<BR>
	 * Download the target file from the 'File Upload'.<BR>
	 * Note :<BR>
	 * @param objRes
	 * @param strFileName
	 * @param strOriginalFileName
	 * @param strTempDownLocation
	 * @param iBuffSize
	 * @throws CSTD0056CommonException
	 */
	private void downloadTargetFile(HttpServletResponse objRes,
			String strFileName, String strOriginalFileName,
			String strTempDownLocation, int iBuffSize)throws CSTD0056CommonException {
		// Streams the temp copy to the HTTP response as application/octet-stream with an
		// attachment header carrying the original file name, then deletes the temp copy.
		int icon = 0;
		FileInputStream finStream = null;
		BufferedInputStream buinStream = null;
		ServletOutputStream svStream = null;
		byte [] byBuffer = null;
		
		// Any non-positive buffer size falls back to the default of 512 bytes.
		if (iBuffSize <= 0) {
			// Apply the default value.
			iBuffSize = DEF_BUF_SIZE;
		}// end if
		
		byBuffer = new byte[iBuffSize];
			
		try {
			// The temp file name comes from the transfer step and includes the date-time suffix.
			finStream = new FileInputStream(new StringBuffer(String.valueOf(strTempDownLocation)).append(strFileName).toString());
			buinStream = new BufferedInputStream(finStream);
			// Headers are set before getOutputStream is obtained, since they cannot change once
			// the body has started.
			objRes.setContentType("application/octet-stream");
			// Keep quotes and line breaks out of the header value.
			String strSafeFileName = (strOriginalFileName == null) ? null
					: strOriginalFileName.replaceAll("[\\r\\n\"]", "_");
			// For example an original name of say "hi".txt becomes say _hi_.txt inside the quotes;
			// a null name is appended as the text null.
			objRes.setHeader("Content-Disposition", new StringBuffer(
					"attachment; filename=\"").append(strSafeFileName).append("\"").toString());
			
			// Bytes are copied in buffer-sized blocks until read returns -1.
			svStream = objRes.getOutputStream();
			while ((icon = buinStream.read(byBuffer)) != -1) {
				svStream.write(byBuffer, 0, icon);
			}// end while

			svStream.flush();
			// The temp file is deleted only after a complete copy; an I/O error on the way leaves
			// it in place.
			buinStream.close();
			svStream.close();
			
			// Delete a temporary file.			
			new File(new StringBuffer(String.valueOf(strTempDownLocation)).append(strFileName).toString()).delete();
		} catch (FileNotFoundException fe) {
			// A missing temp file maps to the configured not-exist message key with the temp name
			// as argument.
			CSTD0050CommonLogger.logStackTrace(fe);
			throw CSTD0054ErrorUtil.generateError(objConResolver.getProperty(FILE_NOT_EXIST),strFileName);
		} catch (IOException ie) {
			CSTD0050CommonLogger.logStackTrace(ie);
			CSTD0054ErrorUtil.handleSystemException(ie);
		}// end try-catch
	}// end downloadTargetFile
	
	/**
	 * Description :<BR>
	 * Delete the taget file from the 'File Upload'.<BR>
	 * Note :<BR>
	 * @param srtFileID
	 * @param strLocation
	 * @throws CSTD0056CommonException
	 */
	private boolean deleteTargetFile(String srtFileID, String strLocation) throws CSTD0056CommonException {
		// Deletes the remote file over FTP after confirming it is listed in its directory,
		// returning true only when the server reports the delete as successful; a refused delete
		// raises an error.
		boolean isSucceed = false;
		int iRet = 0;
		String[] alstrMsgArgs = null;
		
		try {
			// To connect to target server.
			objFTPClient.connect(strFTPServerName);
			iRet = objFTPClient.getReplyCode();
			// A negative reply after connect disconnects immediately and raises the connect error.
			if (!FTPReply.isPositiveCompletion(iRet)) {
				objFTPClient.disconnect();
				throw CSTD0054ErrorUtil.generateError("MSTD1035AERR",strFTPServerName);
			}// end if
			
			// To login to target server.
			if (!objFTPClient.login(strFTPUserName, strFTPPassword)) {
				alstrMsgArgs = new String[3];
				alstrMsgArgs[0] = strFTPServerName;
				alstrMsgArgs[1] = strFTPUserName;
				alstrMsgArgs[2] = "********";			
				throw CSTD0054ErrorUtil.generateError("MSTD1036AERR",alstrMsgArgs,0);
			}// end if
				
			// Passive mode is set before the listing that isFileExist performs.
			objFTPClient.enterLocalPassiveMode();
				
			// To check file exist.							
			isFileExist(objFTPClient, strLocation, srtFileID);
			
			// To delete the target file.
			isSucceed = objFTPClient.deleteFile(new StringBuffer(String.valueOf(strLocation)).append(srtFileID).toString());
			// A false result from deleteFile raises the delete error, so the method never returns
			// false on this path.
			if (!isSucceed) {
				throw CSTD0054ErrorUtil
						.generateError("MSTD1040AERR", srtFileID);
			}// end if				
			
		} catch(SocketTimeoutException se) {
			CSTD0050CommonLogger.logStackTrace(se);
			throw CSTD0054ErrorUtil.generateError("MSTD1042AERR",String.valueOf(iTimeout));
		} catch(UnknownHostException ue) {
			CSTD0050CommonLogger.logStackTrace(ue);
			throw CSTD0054ErrorUtil.generateError("MSTD1035AERR",strFTPServerName);
		} catch(FileNotFoundException fe) {
			CSTD0050CommonLogger.logStackTrace(fe);
			throw CSTD0054ErrorUtil.generateError(objConResolver.getProperty(FILE_NOT_EXIST),srtFileID);
		} catch(IOException ie) {
			CSTD0050CommonLogger.logStackTrace(ie);
			CSTD0054ErrorUtil.handleSystemException(ie);
		} catch(CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		} finally {
			// To logout and disconnect the connection.
			try {
				// Logout and disconnect always run so the shared client starts disconnected on the
				// next call.
				objFTPClient.logout();
			} catch(Exception e) {
				// Ignore it.
			}// end try-catch
			
			if (objFTPClient.isConnected()) {
				try {
					objFTPClient.disconnect();
				} catch(Exception e) {
					// Ignore it
				}// end try-catch
			}// end if
		}// end try-catch(Exception)		
		// Reaching here normally means the delete succeeded, unless an I/O error was handled
		// without being rethrown.
		return isSucceed;				
	}// end deleteTargetFile
	
	/**
	 * SSH counterpart of the FTP delete: removes the file through SFTP and then lists the
	 * directory again, treating success as the file no longer being listed.
	 */
	private boolean deleteTargetFileViaSFTP(String strFileID, String strLocation) throws CSTD0056CommonException {
		boolean deletionFlag = false;
		int iRet = 0;
		String[] alstrMsgArgs = null;
		
		com.trilead.ssh2.Connection conn = null;
		SCPClient scpClient = null;
		SFTPv3Client sftpv3Client = null;
		SFTPv3DirectoryEntry sftpv3DirEntry = null;
		SFTPv3FileAttributes attribute = null;
		
		try {
			conn = new com.trilead.ssh2.Connection(strFTPServerName);
			conn.connect(null,iTimeout,iTimeout);
			boolean isAuthenticated = conn.authenticateWithPassword(strFTPUserName, strFTPPassword);
			if(!isAuthenticated){
				alstrMsgArgs = new String[3];
				alstrMsgArgs[0] = strFTPServerName;
				alstrMsgArgs[1] = strFTPUserName;
				alstrMsgArgs[2] = "********";
				throw CSTD0054ErrorUtil.generateError("MSTD1036AERR",alstrMsgArgs,0);
			}
			
			scpClient = conn.createSCPClient();
			
			sftpv3Client = new SFTPv3Client(conn);
			// rm on a missing path raises an IOException, which is mapped below to the not-found
			// error when its message mentions "No such file".
			sftpv3Client.rm(new StringBuffer(String.valueOf(strLocation)).append(strFileID).toString());
			
			// The listing is repeated after removal, so success is judged by absence rather than
			// by rm returning without error.
			deletionFlag = isDeletionSFTPSuccess(sftpv3Client, strLocation, strFileID);
			
			if (!deletionFlag) {
				throw CSTD0054ErrorUtil
						.generateError("MSTD1040AERR", strFileID);
			}// end if
		} catch(SocketTimeoutException se) {
			CSTD0050CommonLogger.logStackTrace(se);
			throw CSTD0054ErrorUtil.generateError("MSTD1042AERR",String.valueOf(iTimeout));
		} catch(IOException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			// Here the message is inspected, while the SFTP download path inspects the exception's
			// cause.
			if(e.getMessage() != null && e.getMessage().indexOf("No such file") != -1){
				throw CSTD0054ErrorUtil.generateError("MSTD1060AERR",strFileID);
			}
			CSTD0054ErrorUtil.handleSystemException(e);
		}catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		}finally{
			// The SFTP channel and SSH connection are closed on every path; close failures are not
			// caught here.
			scpClient = null;
			if(sftpv3Client != null)
				sftpv3Client.close();
			if(conn != null)
				conn.close();
		}	
		// Normal completion always returns true, since a remaining file raises an error first.
		return deletionFlag;
	}// end deleteTargetFileViaSFTP
	
	/**
	 * Decodes the image and scales it by one common factor so that it fits within 320 by 240,
	 * never enlarging it; an image already inside the box keeps its size.
	 */
	private BufferedImage resizeUseScaleMode(InputStream inStream, String extension) throws CSTD0056CommonException 
	{ 
	    BufferedImage buImage = null;
	    BufferedImage buscImage = null;	   
	    int iWidthBu = 0; 
		int iHeightBu = 0;
	    int iWidth = 0;
	    int iHeight = 0;
	    double dWidth = 0;
	    double dHeight = 0;
		try{
			// ImageIO.read returns null when no installed reader recognises the data; the null
			// then fails on getWidth and is reported as the generic error through the Throwable
			// catch.
			buImage = ImageIO.read(inStream);
			
			iWidth = buImage.getWidth();
			iHeight = buImage.getHeight();
			
			// The width ratio stays 1 unless the width exceeds 320, for example a 640-wide image
			// gives 0.5.
			if (iWidth > DEF_SCALED_WIDTH){
				dWidth = (double)DEF_SCALED_WIDTH / buImage.getWidth();
				iWidthBu = DEF_SCALED_WIDTH;
			}else{
				dWidth = 1;
				iWidthBu = iWidth;
			}
			
			// Likewise for the height against 240, for example 300 high gives 0.8.
			if (iHeight > DEF_SCALED_HEIGHT){
				dHeight = (double)DEF_SCALED_HEIGHT / buImage.getHeight();
				iHeightBu = DEF_SCALED_HEIGHT;
			}else{
				dHeight = 1;
				iHeightBu = iHeight;
			}
			// one ratio for both sides keeps the picture's proportions
			double dRatio = Math.min(dWidth, dHeight);
			// Using the smaller ratio, a 1000 by 300 image takes min(0.32, 0.8) = 0.32 and becomes
			// 320 by 96; Math.max keeps each side at least 1 pixel for very thin images.
			iWidthBu = Math.max(1, (int) Math.round(iWidth * dRatio));
			iHeightBu = Math.max(1, (int) Math.round(iHeight * dRatio));
					
		    
			// PNG output gets an ARGB buffer so transparency survives the redraw.
			if("png".equalsIgnoreCase(extension)){
				buscImage = new BufferedImage(iWidthBu,iHeightBu,
				          BufferedImage.TYPE_INT_ARGB);
			}else{
				// a custom image type (an embedded colour profile) cannot be made anew
				buscImage = new BufferedImage(iWidthBu,iHeightBu,
						  buImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : buImage.getType());
			}
			
		    // Area-averaging scaling is drawn into the new buffer, which fixes the output size at
		    // the computed dimensions.
		    buscImage.getGraphics().drawImage(
		              buImage.getScaledInstance(
		                      iWidthBu,
		                      iHeightBu,
		                      Image.SCALE_AREA_AVERAGING), 
		                      0,
		                      0,
		                      iWidthBu,
		                      iHeightBu,
		                      null);	
		   
		}catch (IOException ie) {
			CSTD0050CommonLogger.logStackTrace(ie);
			CSTD0054ErrorUtil.handleSystemException(ie);
		}catch(Throwable t){
			// Any other failure, including runtime errors, becomes the generic error carrying the
			// throwable's text.
			t.printStackTrace();
			CSTD0050CommonLogger.logStackTrace(t);
			throw CSTD0054ErrorUtil.generateError("MSTD0067AERR",t.toString());
		}
	    
	    // Null is returned only if the I/O handler above returns instead of throwing.
	    return buscImage;  
	}
	
	/**
	 * Changes the FTP client's working directory to the location and raises the not-found error
	 * unless an entry named exactly as the file ID is listed there; on success it returns nothing.
	 */
	private void isFileExist(FTPClient objFTPClient, String strUpLocation, String strFileID) throws CSTD0056CommonException {
		FTPFile[] alFtpFile = null;
		boolean isFileExist = false;
		
		try {
			// The directory change result is not checked, so a wrong location shows up as a
			// listing without the file and hence as not found.
			objFTPClient.changeWorkingDirectory(strUpLocation);
			
			alFtpFile = objFTPClient.listFiles();
			int iMax = alFtpFile.length;
			
			// The loop stops at the first exact, case-sensitive match.
			for (int i = 0; i < iMax; i++) {
				if (strFileID.equals(alFtpFile[i].getName())) {
					isFileExist = true;
					break;
				}// end if
			}// end for
			
			// Raising here stops the caller before retrieve or delete is attempted.
			if (!isFileExist) {
				throw CSTD0054ErrorUtil.generateError("MSTD1060AERR",strFileID);
			}// end if			
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		}catch (SocketTimeoutException se) {
			CSTD0050CommonLogger.logStackTrace(se);
			throw CSTD0054ErrorUtil.generateError("MSTD1042AERR",String.valueOf(iTimeout));
		} catch (IOException e){
			CSTD0050CommonLogger.logStackTrace(e);
			CSTD0054ErrorUtil.handleSystemException(e);
		}
	}
	
	/**
	 * Returns whether the directory listing contains an entry named exactly as the file ID; every
	 * entry is checked, and the result is true as soon as any one matches.
	 */
	private boolean isFileExistViaSFTP(SFTPv3Client sftpv3Client, String strLocation, String strFileID) throws CSTD0056CommonException {
		boolean isFileExist = false;		
		
		SFTPv3DirectoryEntry sftpv3DirEntry = null;
		Vector dirContentList = null;
		
		try {
			// The listing returns a raw Vector whose elements are cast to directory entries.
			dirContentList = sftpv3Client.ls(strLocation);
			
			// The loop does not stop on a match, which does not change the result.
			for(int i=0; i < dirContentList.size(); i++) {
				sftpv3DirEntry = (SFTPv3DirectoryEntry) dirContentList.get(i);
				if(strFileID.equals(sftpv3DirEntry.filename)) {
					isFileExist = true;
				}
			}			
			
		} catch(SocketTimeoutException se) {
			CSTD0050CommonLogger.logStackTrace(se);
			throw CSTD0054ErrorUtil.generateError("MSTD1042AERR",String.valueOf(iTimeout));
		} catch(IOException e){
			CSTD0050CommonLogger.logStackTrace(e);
			CSTD0054ErrorUtil.handleSystemException(e);
		}
		
		// I/O errors are handed to the system handler; if it returns, the result is false.
		return isFileExist;
	}
	
	/**
	 * Inverts the existence check: true means the file is no longer listed after removal.
	 */
	private boolean isDeletionSFTPSuccess(SFTPv3Client sftpv3Client, String strLocation, String strFileID) throws CSTD0056CommonException {		
		boolean isFileStillExist = isFileExistViaSFTP(sftpv3Client, strLocation, strFileID);		
		return !isFileStillExist;
	}
	
	/**
	 * Command-line entry that builds the singleton from configuration and pushes one local file to
	 * the server over SCP/SFTP.
	 */
	public static void main (String[] args) {
		CSTD0070FTPFile ftpFile;
		try {
			ftpFile = CSTD0070FTPFile.getInstance();
			// Calls the private SFTP upload directly with a local directory and a remote path, so
			// no database row is written.
			ftpFile.transferTargetFileToDBServerViaSFTP("STDI313.xls", "C:\\", "/home/ORG/STD/perm_data/COMPANY/");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}// end class
