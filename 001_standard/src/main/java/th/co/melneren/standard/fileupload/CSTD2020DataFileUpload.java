package th.co.melneren.standard.fileupload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.struts.upload.DiskFile;
import org.apache.struts.upload.FormFile;

import th.co.melneren.standard.batch.queue.CSTD0080BatchInfoVO;
import th.co.melneren.standard.batch.queue.CSTD0080BatchQueueRequest;
import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0065DateUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;
import th.co.melneren.standard.util.CSTD0199RandomUtil;

/**
 * This class is a wrapper as well as controller to Apache POI library that is
 * used to perform read operation on the Excel (xls) file. This class should be
 * used when it is required to read *.xls content and convert each column to have
 * separator of asked-for length.
 * <P>
 * The operation should be performed as following instruction.
 * </P>
 * <OL>
 * <LI>Get singleton instance of <code>CSTD2020DataFileUpload</code></LI>
 * <LI>Call <code>doUpload</code> or <code>doUploadMultiple</code> with the file-id and the uploaded files</LI>
 * </OL>
 * 
 */
public class CSTD2020DataFileUpload {

	/** Singleton instance. */
	protected static CSTD2020DataFileUpload objInstance = null;

	/** Default buffer size for data transfering. */
    protected static final int DEF_BUF_SIZE = 512;

    /** Left alignment. */
    protected static final String ALIGNMENT_LEFT = "left";
    
    /** Right alignment. */
    protected static final String ALIGNMENT_RIGHT = "right";

    /** Default limit size in megabytes. */
    protected static final int DEF_LIMIT_SIZE = 3;
    
    /** File not exist. */
    protected static final String FILE_NOT_EXIST = "file_not_exist";
   
    /** Query string. */
    protected static final String QUERY_FOR_POPULATING_INSERTED_TABLENAME = new StringBuffer("SELECT VALUE FROM TB_M_SYSTEM ")
    	.append("WHERE CATEGORY = 'COMMON' AND ")
    	.append("SUB_CATEGORY = 'INTRFC_FILE_ID' AND CD = ? ")
    	.toString();
    /** The string will be replaced with company code. */
    protected static final String REPLACED_COMP_CD = "<COMP_CD>";
    
    /** File ID. */
    protected static final String FILE_ID_REPLACED = "[FILE_ID]";
    
    /** Target system. */
    protected static final String TO_SYSTEM_REPLACED = "[TO_SYSTEM]";
    
    /** Source system. */
    protected static final String FROM_SYSTEM_REPLACED = "[FROM_SYSTEM]";
    
    /** Company. */
    protected static final String COMPANY_REPLACED = "[COMPANY]";
    
    /** Year pattern. */
    protected static final String YYYY_REPLACED = "[YYYY]";
    
    /** Month pattern. */
    protected static final String MM_REPLACED = "[MM]";
    
    /** Day pattern. */
    protected static final String DD_REPLACED = "[DD]";
    
    /** Hour. */
    protected static final String HH_REPLACED = "[HH]";
    
    /** Minute. */
    protected static final String MI_REPLACED = "[MI]";
    
    /** Second. */
    protected static final String SS_REPLACED = "[SS]";
    
    /** Database adaptor. */
    protected CSTD0061DirectSQLAdapter adapter = null;
    
    /** Resource resolver. */
    protected CSTD0068ConfigurationResolver resolver = null;
    
    /** Column strings. */
    protected StringBuffer stringPerColumn = null;

    /** Temp path folder. */
    protected String tempPathFolder = null;

    /** Archive .xls folder. */
    protected String xlsArchivePathFolder = null;

    /** Input folder. */
    protected String inputPathFolder = null;

    /** Batch ID. */
    protected String batchId = null;
    
    /** Module ID. */
    protected String modulId = null;
    
    /** project name. */
    protected String projectId = null;

    /** complete input path folder. */
    protected StringBuffer completeInputPathFolder = new StringBuffer();

    /** complete archive path folder. */
    protected StringBuffer completeXlsArchivePathFolder = new StringBuffer();
    
    /**
     * Holds "<projectId>:<config[1]>" from the latest upload and is sent as the first batch
     * parameter.
     */
    protected String regionalProjectId = null;
    
    /** File size limit in kilobytes. */
    protected int fileLimitSize = 0;

    // flags of overriding parts of common properties
    /** Override flag. */
    protected static String OVERRIDE_ASCII_SEPARATOR_FLAG = "override_default_ascii_file_separator";
    
    /** Override flag. */
    protected static String OVERRIDE_ASCII_PAD_CHAR_FLAG = "override_default_ascii_file_pad_char";
    
    /** Default separator. */
    protected String _defaultSeparator = "|";
    
    /** Default pad. */
    protected String _defaultPad = " ";

	/**
	 * Static method being invoked to return its singleton instance. Attempt to
	 * instantiate the class if, it has not been done yet.
	 * 
	 * @return the singleton instance of <code>CSTD2020DataFileUpload</code>.
	 * @throws CSTD0056CommonException
	 */
	public static synchronized CSTD2020DataFileUpload getInstance() throws CSTD0056CommonException {
		// Creation is guarded by the synchronized method, so only one instance is built. All state
		// kept in fields is then shared by every caller.
		if (objInstance == null) {
			objInstance = new CSTD2020DataFileUpload();
		}
		return objInstance;
	}

	/**
	 * Constructor
	 * 
	 * @throws CSTD0056CommonException
	 */
	public CSTD2020DataFileUpload() throws CSTD0056CommonException {
		// One database adapter serves all configuration and metadata queries of this instance.
		this.adapter = CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();
		this.resolver = new CSTD0068ConfigurationResolver();
		this.stringPerColumn = new StringBuffer();

		// Temporary, input and archive folders, batch id and project id are mandatory; a missing
		// or empty value fails construction with MSTD1030AERR.
		this.tempPathFolder = this.resolver.getProperty("temporary_upload_folder");
		if (this.tempPathFolder == null || this.tempPathFolder.length() == 0) {
			throw CSTD0054ErrorUtil.generateError("MSTD1030AERR", null);
		} else {
			// A trailing separator is added because folder paths are later joined to file names by
			// plain concatenation, e.g. "/data/tmp" becomes "/data/tmp/".
			if (!this.tempPathFolder.endsWith(File.separator)) {
				this.tempPathFolder = new StringBuffer(this.tempPathFolder).append(File.separator).toString();
			}
		}

		this.inputPathFolder = this.resolver.getProperty("input_path_folder");
		if (this.inputPathFolder == null || this.inputPathFolder.length() == 0) {
			throw CSTD0054ErrorUtil.generateError("MSTD1030AERR", null);
		} else {
			if (!this.inputPathFolder.endsWith(File.separator)) {
				this.inputPathFolder = new StringBuffer(this.inputPathFolder).append(File.separator).toString();
			}
		}

		this.xlsArchivePathFolder = this.resolver.getProperty("xls_archive_folder");
		if (this.xlsArchivePathFolder == null || this.xlsArchivePathFolder.length() == 0) {
			throw CSTD0054ErrorUtil.generateError("MSTD1030AERR", null);
		} else {
			if (!this.xlsArchivePathFolder.endsWith(File.separator)) {
				this.xlsArchivePathFolder = new StringBuffer(this.xlsArchivePathFolder).append(File.separator).toString();
			}
		}

		this.batchId = this.resolver.getProperty("file_upload_batchId");
		if (this.batchId == null || this.batchId.length() == 0) {
			throw CSTD0054ErrorUtil.generateError("MSTD1030AERR", null);
		}
		
		this.modulId = this.resolver.getProperty("file_upload_modulId");
		if (this.batchId == null || this.batchId.length() == 0) {
			throw CSTD0054ErrorUtil.generateError("MSTD1030AERR", null);
		}

		this.projectId = this.resolver.getProperty("project_id");
		if (this.projectId == null || this.projectId.length() == 0) {
			throw CSTD0054ErrorUtil.generateError("MSTD1030AERR", null);
		}
		
		// set the limit size (configured in megabytes, kept in kilobytes)
		String fileLimitSizeStr = this.resolver.getProperty("file_limit_size");
		if (fileLimitSizeStr == null || fileLimitSizeStr.length() == 0) {
			// The limit is configured in megabytes and kept in kilobytes. The default 3 gives 3072
			// KB. Uploads compare size/1024 with integer division, so a 3,148,799-byte file (3074
			// KB floored to 3074? no: 3,148,799 / 1024 = 3074 remainder) is checked by its floored
			// kilobytes, and one of 3,148,800 bytes (3075 KB) is rejected.
			this.fileLimitSize = DEF_LIMIT_SIZE * 1024;
		} else {
			// A non-numeric value fails here with NumberFormatException rather than a common
			// exception.
			this.fileLimitSize = Integer.parseInt(fileLimitSizeStr) * 1024;
		}
		
		String tmp = null;
		tmp = this.resolver.getProperty(OVERRIDE_ASCII_SEPARATOR_FLAG);
		if (tmp != null) {
			// The separator may be any length, e.g. "||", and is written between columns as is.
			this._defaultSeparator= tmp; // accepting any length of the separator itself
		}
		tmp = this.resolver.getProperty(OVERRIDE_ASCII_PAD_CHAR_FLAG);
		if (tmp != null) {
			// The pad override is checked after trimming and must not exceed one character, or
			// MSTD0044AERR is raised.
			if (tmp.trim().length() > 1) {
				String[] errArgs = {OVERRIDE_ASCII_PAD_CHAR_FLAG, "the length to use for padding should not be greater than one character."};
				throw CSTD0054ErrorUtil.generateError("MSTD0044AERR", errArgs, 1);
			}
			this._defaultPad = tmp;
		}
	}
	
	/**
	 * 
	 * The method is used to upload the file and request the batch that loads its data.
	 * 
	 * @param fileId - the file-id, searched inside DB for detail
	 * dealing process.
	 * @param formFile - the data source file
	 * @param screenId - screenID of calling screen
	 * @param userId - the batch executed user
	 * @param iBuffSize - buffer size used for the upload
	 * @throws CSTD0056CommonException
	 *
	 */
	// synchronized: the one shared instance keeps each upload's paths, ids and buffers in fields
	public synchronized void doUpload(String fileId, FormFile formFile, String screenId, String userId, int iBuffSize) throws CSTD0056CommonException {
		
		int iFileSize = 0;
		String filename = null;
		String fromSystem = null;
		String toSystem = null;
		String tableName = null;
		String regexName = null;
		String companyCd = null;
		String originalFilename = null;
		String[] alstrMsgArgs = null;
		String strFileList = null;
		
		log(CSTD0067Constant.DEBUG, "******* Begin : doUpload..");
		try {
			
			if (formFile == null)
            {
				// File not found
				throw CSTD0054ErrorUtil.generateError("MSTD1028AERR", null);
            }
			
			iFileSize = formFile.getFileSize();
			
			filename = getBaseFileName(formFile.getFileName());
			
			// if the file name is empty
            if (filename == null || filename.length()==0)
            {
            	//File not found
            	throw CSTD0054ErrorUtil.generateError("MSTD1028AERR", null);
            }

			originalFilename = getBaseFileName(formFile.getFileName());
			
			log(CSTD0067Constant.DEBUG, new StringBuffer("******* FileName : ").append(originalFilename).toString());
			
			// if the file size has overdo the limitation
            if (fileLimitSize < (iFileSize/1024))
			{
            	// The file size is larger than configured one
				int iFileSizeInKb = iFileSize/1024;
				alstrMsgArgs = new String[2];
				alstrMsgArgs[0] = String.valueOf(iFileSizeInKb);
				alstrMsgArgs[1] = String.valueOf(fileLimitSize);

				throw CSTD0054ErrorUtil.generateError("MSTD1033AERR", alstrMsgArgs, 0);
			}
			
            // A zero-byte upload passes the size limit and is rejected only here.
            if (iFileSize ==0)
            {
            	// file is empty
            	throw CSTD0054ErrorUtil.generateError("MSTD1058AERR",filename, 0);
            }
            
            // This also enforces the allowed types. XLS and TXT keep their base name; any other
            // name is accepted only with content type text/plain and is treated as text.
            String[] fileInfo = getOnlyFilenameAndExtention(formFile);
            
            StringBuffer filenameOnly = new StringBuffer(fileInfo[0]);
            
            String fileExtension = fileInfo[1];
            
            //get from db
            String[] config = getConfig(fileId);
            companyCd = config[0];
            // The batch receives this as "<projectId>:<config[1]>", e.g. "P:R". It is kept in a
            // field that the batch request methods read.
            regionalProjectId = new StringBuffer(projectId).append(":").append(config[1]).toString();
            fromSystem = config[2];
            toSystem = config[3];
            // Six entries mean a rename pattern is configured. The stored file then takes the
            // pattern name instead of the uploaded base name, while the archive copy keeps the
            // original name.
            if(config.length>5){
            	// rename the file with the configured pattern
            	filename = renameBasedOnPattern(config[4], fileId, companyCd,fromSystem,toSystem);
            	filenameOnly.setLength(0);
            	filenameOnly.append(filename);                
            	tableName = config[5];
            }else{
            	tableName = config[4];
            }
            
            //set path for input files
            completeInputPathFolder.setLength(0);
			// The resulting path is <input folder>datafileupload/<fromSystem>/, created on demand
			// below.
			completeInputPathFolder.append(inputPathFolder)
			.append("datafileupload").append(File.separator).append(fromSystem).append(File.separator);
			
			int replacedCompCdLength = REPLACED_COMP_CD.length();
			// Only the first "<COMP_CD>" in the folder path is replaced by the company code from
			// the configuration.
			int replacedCompCdIndex = completeInputPathFolder.indexOf(REPLACED_COMP_CD);
			if (replacedCompCdIndex>=0) {
				completeInputPathFolder.replace(replacedCompCdIndex, replacedCompCdIndex+replacedCompCdLength, companyCd);
			}
						
			if (completeInputPathFolder != null && !completeInputPathFolder.toString().equalsIgnoreCase("")) {
				// create if not exist
				File upLocation = new File(completeInputPathFolder.toString());
				if (!upLocation.exists()) {
					upLocation.mkdirs();
				}
			}
			
			//set path for XLS archive
			completeXlsArchivePathFolder.setLength(0);
			completeXlsArchivePathFolder.append(xlsArchivePathFolder);
			replacedCompCdIndex = completeXlsArchivePathFolder.indexOf(REPLACED_COMP_CD);
			if (replacedCompCdIndex>=0) {
				completeXlsArchivePathFolder.replace(replacedCompCdIndex, replacedCompCdIndex+replacedCompCdLength, companyCd);
			}
			
			formFile.getContentType();
			
			//only file end name with .xls
			if("XLS".equals(fileExtension)){
				//upload 
	            uploadTargetFile(formFile, originalFilename, tempPathFolder, iBuffSize);
				
				// transfer
				String asciiFilename = writeDataContent(originalFilename, tableName);
				//ascii file
				transferTargetFileToServer(asciiFilename, filenameOnly.toString()
						,tempPathFolder, completeInputPathFolder.toString());
				
				// original file
				transferTargetFileToServer(originalFilename, originalFilename
						,tempPathFolder, completeXlsArchivePathFolder.toString());
				
				// For Excel uploads the batch is given the converted text file's name, not the
				// .xls name.
				strFileList = filenameOnly.toString();
				
			}else if("TXT".equals(fileExtension)||"".equals(fileExtension)){
				// Text uploads are stored in the temporary folder under their final name, so the
				// move keeps the same name.
				uploadTargetFile(formFile, filenameOnly.toString(), tempPathFolder, iBuffSize);
				
				// original file
				transferTargetFileToServer(filenameOnly.toString(), filenameOnly.toString()
						,tempPathFolder, completeInputPathFolder.toString());
				
				strFileList = filenameOnly.toString();
				
			}else{
				//File type is mismatched. Please confirm whether type of configured file and uploaded file are the same.
	           	throw CSTD0054ErrorUtil.generateError("MSTD7013BERR",new String[]{originalFilename, "excel", "ascii", "text"}, 0);
			}
			
			// The list of stored names is written to a file with a random 6-character name, copied
			// into the input folder, and passed to the batch after "-l".
			String rFilename = CSTD0199RandomUtil.random(6, true, true);
			File w_file = createTextFile(strFileList, rFilename);
			DiskFile w_diskfile = new DiskFile(w_file.getPath());
			w_diskfile.setContentType("text/plain");
			w_diskfile.setFileName(rFilename);
			w_diskfile.setFileSize(1000);
			
			uploadTargetFile(w_diskfile, rFilename, completeInputPathFolder.toString(), iBuffSize);
			//call batch
			callOnDemandBatch(screenId, userId, fileId, rFilename);
		} catch (CSTD0056CommonException e) {
			
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		}
		
		log(CSTD0067Constant.DEBUG, "******* End : doUpload..");
	}

	/**
	 * 
	 * The method is used to upload the files and request the batch that loads their data.
	 * 
	 * @param fileId - the file-id, searched inside DB for detail
	 * dealing process.
	 * @param formFileList - the data source files
	 * @param screenId - screenID of calling screen
	 * @param userId - the batch executed user
	 * @param iBuffSize - buffer size used for the upload
	 * @return <code>true</code> if the batch request is accepted
	 * @throws CSTD0056CommonException
	 *
	 */
	public synchronized boolean doUploadMultiple(String fileId, List formFileList, String screenId, String userId, int iBuffSize) throws CSTD0056CommonException {
		
		int iFileSize = 0;
		String filename = null;
		String fromSystem = null;
		String toSystem = null;
		String tableName = null;
		String regexName = null;
		String companyCd = null;
		String originalFilename = null;
		String[] alstrMsgArgs = null;
		StringBuffer strFileList = new StringBuffer();
		FormFile formFile;	
		log(CSTD0067Constant.DEBUG, "******* Begin : doUpload..");
		boolean result = false;
		try {
			
			// The first failing file stops the whole request. Files already moved in earlier
			// iterations stay in their target folders, and no batch is requested.
			for (int i = 0; i < formFileList.size(); i++) {
				formFile = (FormFile)formFileList.get(i);
				
				if (formFile == null)
	            {
					// File not found
					throw CSTD0054ErrorUtil.generateError("MSTD1028AERR", null);
	            }
				
				iFileSize = formFile.getFileSize();
				
				filename = getBaseFileName(formFile.getFileName());
				
				// if the file name is empty
	            if (filename == null || filename.length()==0)
	            {
	            	//File not found
	            	throw CSTD0054ErrorUtil.generateError("MSTD1028AERR", null);
	            }

				originalFilename = getBaseFileName(formFile.getFileName());
				
				log(CSTD0067Constant.DEBUG, new StringBuffer("******* FileName : ").append(originalFilename).toString());
				
				// if the file size has overdo the limitation
	            if (fileLimitSize < (iFileSize/1024))
				{
	            	// The file size is larger than configured one
					int iFileSizeInKb = iFileSize/1024;
					alstrMsgArgs = new String[2];
					alstrMsgArgs[0] = String.valueOf(iFileSizeInKb);
					alstrMsgArgs[1] = String.valueOf(fileLimitSize);

					throw CSTD0054ErrorUtil.generateError("MSTD1033AERR", alstrMsgArgs, 0);
				}
				
	            if (iFileSize ==0)
	            {
	            	// file is empty
	            	throw CSTD0054ErrorUtil.generateError("MSTD1058AERR",filename, 0);
	            }
	            
	            String[] fileInfo = getOnlyFilenameAndExtention(formFile);
	            
	            StringBuffer filenameOnly = new StringBuffer(fileInfo[0]);
	            
	            String fileExtension = fileInfo[1];
	            
	            //get from db
	            String[] config = getConfig(fileId);
	            companyCd = config[0];
	            regionalProjectId = new StringBuffer(projectId).append(":").append(config[1]).toString();
	            fromSystem = config[2];
	            toSystem = config[3];
	            if(config.length>5){
	            	// rename the file with the configured pattern and its index
	            	filename = renameBasedOnPattern(config[4], fileId, companyCd,fromSystem,toSystem);
	            	filenameOnly.setLength(0);
	            	// The loop index is appended so files renamed from the same pattern stay
	            	// distinct, e.g. pattern result "X" gives "X_0", "X_1".
	            	filenameOnly.append(filename).append("_").append(i);                
	            	tableName = config[5];
	            }else{
	            	tableName = config[4];
	            }
	            
	            //set path for input files
	            completeInputPathFolder.setLength(0);
				completeInputPathFolder.append(inputPathFolder)
				.append("datafileupload").append(File.separator).append(fromSystem).append(File.separator);
				
				int replacedCompCdLength = REPLACED_COMP_CD.length();
				int replacedCompCdIndex = completeInputPathFolder.indexOf(REPLACED_COMP_CD);
				if (replacedCompCdIndex>=0) {
					completeInputPathFolder.replace(replacedCompCdIndex, replacedCompCdIndex+replacedCompCdLength, companyCd);
				}
							
				if (completeInputPathFolder != null && !completeInputPathFolder.toString().equalsIgnoreCase("")) {
					// create if not exist
					File upLocation = new File(completeInputPathFolder.toString());
					if (!upLocation.exists()) {
						upLocation.mkdirs();
					}
				}
				
				//set path for XLS archive
				completeXlsArchivePathFolder.setLength(0);
				completeXlsArchivePathFolder.append(xlsArchivePathFolder);
				replacedCompCdIndex = completeXlsArchivePathFolder.indexOf(REPLACED_COMP_CD);
				if (replacedCompCdIndex>=0) {
					completeXlsArchivePathFolder.replace(replacedCompCdIndex, replacedCompCdIndex+replacedCompCdLength, companyCd);
				}
				
				formFile.getContentType();
				
				//only file end name with .xls
				if("XLS".equals(fileExtension)){
					//upload 
		            uploadTargetFile(formFile, originalFilename, tempPathFolder, iBuffSize);
					
					// transfer
					String asciiFilename = writeDataContent(originalFilename, tableName);
					//ascii file
					transferTargetFileToServer(asciiFilename, filenameOnly.toString()
							,tempPathFolder, completeInputPathFolder.toString());
					
					// original file
					transferTargetFileToServer(originalFilename, originalFilename
							,tempPathFolder, completeXlsArchivePathFolder.toString());
					
					// Stored names are joined with ';' in upload order, e.g. "X_0;X_1". This list
					// is what the batch receives through the list file.
					if(strFileList.length() != 0){
						strFileList.append(";");
						strFileList.append(filenameOnly.toString());
					}else{
						strFileList.append(filenameOnly.toString());
					}
					
				}else if("TXT".equals(fileExtension)||"".equals(fileExtension)){
					uploadTargetFile(formFile, filenameOnly.toString(), tempPathFolder, iBuffSize);
					
					// original file
					transferTargetFileToServer(filenameOnly.toString(), filenameOnly.toString()
							,tempPathFolder, completeInputPathFolder.toString());
					
					if(strFileList.length() != 0){
						strFileList.append(";");
						strFileList.append(filenameOnly.toString ());
					}else{
						strFileList.append(filenameOnly.toString());
					}
				}else{
					//File type is mismatched. Please confirm whether type of configured file and uploaded file are the same.
		           	throw CSTD0054ErrorUtil.generateError("MSTD7013BERR",new String[]{originalFilename, "excel", "ascii", "text"}, 0);
				}
			}
			
			String rFilename = CSTD0199RandomUtil.random(6, true, true);
			File w_file = createTextFile(strFileList.toString(), rFilename);
			DiskFile w_diskfile = new DiskFile(w_file.getPath());
			w_diskfile.setContentType("text/plain");
			w_diskfile.setFileName(rFilename);
			w_diskfile.setFileSize(1000);
			
			// The list file goes into the input folder built in the last loop iteration.
			uploadTargetFile(w_diskfile, rFilename, completeInputPathFolder.toString(), iBuffSize);
			//call batch
			result = callOnDemandBatchMultiple(screenId, userId, fileId, rFilename);
		} catch (CSTD0056CommonException e) {
			
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		}
		
		log(CSTD0067Constant.DEBUG, "******* End : doUpload..");
		
		// Because callOnDemandBatchMultiple either returns true or throws, a normal return here is
		// always true.
		return result;
	}

	/**
	 * Upload
	 * 
	 * @param objFormFile
	 * @param strFileName
	 * @param strUploadLocation
	 * @param iBuffSize
	 * @throws CSTD0056CommonException
	 */
	protected void uploadTargetFile(FormFile objFormFile, String strFileName, String strUploadLocation, int iBuffSize)
			throws CSTD0056CommonException {
		log(CSTD0067Constant.DEBUG, "******* Begin : uploadTargetFile..");
		
		int bytesRead = 0;
        InputStream inStream = null;
        FileOutputStream fouStream = null;
        BufferedInputStream buinStream = null;
        BufferedOutputStream buoutStream = null;
        byte[] byBuffer = null;
        // Zero or negative sizes fall back to 512 bytes.
        if (iBuffSize <= 0)
        {
        	// set to default value
        	iBuffSize = DEF_BUF_SIZE;
        }
        
        // create a new buffer size
        byBuffer = new byte[iBuffSize];

        // The form file is destroyed in finally whether or not the copy succeeded, so it cannot be
        // read again after this call.
        try
        {
        	// create the inputstream
        	inStream = objFormFile.getInputStream();
        	// create buffer inputstream
        	buinStream = new BufferedInputStream(inStream);

        	// create outputstream
        	
            fouStream = new FileOutputStream(new StringBuffer(strUploadLocation).append(strFileName).toString());
            // create buffered stream
            buoutStream = new BufferedOutputStream(fouStream);

			while ((bytesRead = buinStream.read(byBuffer)) != -1) {
				// write the buffer to stream
				buoutStream.write(byBuffer, 0, bytesRead);
			}

			// flush out
			buoutStream.flush();
		} catch (FileNotFoundException fe) {
			CSTD0050CommonLogger.logStackTrace(fe);
			// The message code for a missing file is itself read from the "file_not_exist"
			// property.
			throw CSTD0054ErrorUtil.generateError(this.resolver.getProperty("file_not_exist"), strFileName);
		} catch (IOException ie) {
			CSTD0050CommonLogger.logStackTrace(ie);
			CSTD0054ErrorUtil.handleSystemException(ie);
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (buinStream != null) {
					buinStream.close();
				}
				if (fouStream != null) {
					fouStream.close();
				}
				if (buoutStream != null) {
					buoutStream.close();
				}
			} catch (IOException ie) {
				// we just ignore the streams may not have been opened.
			}
			// and destroy the source file as we had send
			// the data to the file locally
			objFormFile.destroy();
		}
		log(CSTD0067Constant.DEBUG, "******* End : uploadTargetFile..");
	}

	/**
	 * Extract only file base name and extension
	 * 
	 * @param formFile
	 * @return index 0 is filename and index 1 is fileExtension
	 * @throws CSTD0056CommonException
	 */
	protected String[] getOnlyFilenameAndExtention(FormFile formFile) throws CSTD0056CommonException{
		log(CSTD0067Constant.DEBUG, "******* Begin : getOnlyFilenameAndExtention..");
		int iPos = 0;
		String[] returnObj = new String[2];
		
		//method for get content type
		String contentType = formFile.getContentType();
		log(CSTD0067Constant.DEBUG, new StringBuffer("******* contentType : ").append(contentType).toString());
		
		String strFileName = getBaseFileName(formFile.getFileName());
		
		// The extension is taken after the last dot and upper-cased, so "Data.xls" gives {"Data",
		// "XLS"}.
		iPos = strFileName.lastIndexOf('.');
		
		if (iPos != -1){
			String onlyFilename = strFileName.substring(0, iPos);
            String fileExtension = strFileName.substring(iPos + 1,
					strFileName.length()).toUpperCase();
            
			// Any other extension keeps the full name with an empty extension, e.g. "Data.csv"
			// gives {"Data.csv", ""}, and is accepted only when the content type is text/plain.
			if(!"XLS".equals(fileExtension) && !"TXT".equals(fileExtension)){
				if(!"text/plain".equals(contentType)){
					//File type is mismatched. Please confirm whether type of configured file and uploaded file are the same.
				   	throw CSTD0054ErrorUtil.generateError("MSTD7013BERR",new String[]{strFileName, "excel", "ascii", "text"}, 0);
				}
				returnObj[0] = strFileName;
				returnObj[1] = "";
			}else{
				returnObj[0] = onlyFilename;
				returnObj[1] = fileExtension;
			}
		}else{
			// A name with no dot is handled the same way: it is accepted only as text/plain, the
			// full name is kept, and the extension is empty.
			if(!"text/plain".equals(contentType)){
				//File type is mismatched. Please confirm whether type of configured file and uploaded file are the same.
			   	throw CSTD0054ErrorUtil.generateError("MSTD7013BERR",new String[]{strFileName, "excel", "ascii", "text"}, 0);
			}
			returnObj[0] = strFileName;
			returnObj[1] = "";
		}
		log(CSTD0067Constant.DEBUG, "******* End : getOnlyFilenameAndExtention..");
		return returnObj;
	}
	
	/**
	 * It is used to query DB to load the information in <code>TB_M_SYSTEM</code> with the file-id
	 * and then retrieve the table-name as return result. In addition, it will populate the error
	 * if it cannot load the configuration.
	 * 
	 * @param fileId - the asking file-id
	 * @return <code>String[]</code> return based on fileID and show what table that can be
	 * inserted into.
	 * @throws CSTD0056CommonException
	 */
	protected String[] getConfig(String fileId) throws CSTD0056CommonException {
		
		log(CSTD0067Constant.DEBUG, "******* Begin : getConfig..");
		String tablename = null;
		String resultStr = null;
		String fileConfigStr = null;
		String[] configStr = new String[2];
		String[] tempConfig = null;
		String[] configuration = null;
		try {
			List resultList = this.adapter.executeQuery(QUERY_FOR_POPULATING_INSERTED_TABLENAME, fileId);
			// if the returned table name is null
			if (resultList == null || resultList.size() == 0) {
				throw CSTD0054ErrorUtil.generateError("MSTD1057AERR", new String[] { fileId, "CD/VALUE" }, 0);
			}
			
			resultStr = (String)resultList.get(0);
			
			if(resultStr!=null && resultStr.length()>0){
				// VALUE has the form "<config>#<table>". Fewer than two parts after splitting on
				// '#' is incomplete and raises MSTD1057AERR.
				configStr = resultStr.split("#");
				if(configStr==null || configStr.length<2){
	            	// the configured value is incomplete
	            	throw CSTD0054ErrorUtil.generateError("MSTD1057AERR",new String[]{fileId,"VALUE"}, 0);
				}
				fileConfigStr = configStr[0];
				tablename = configStr[1];
			}
			// A null or empty VALUE leaves tablename null and also ends here with MSTD1057AERR.
			if (tablename == null || tablename.trim().length() == 0) {
				throw CSTD0054ErrorUtil.generateError("MSTD1057AERR", new String[] { fileId, "VALUE" }, 0);
			}
            
            // keep only the part after the colon
            int colonIndex = tablename.indexOf(":");
			if(colonIndex != -1){
				// For a table part such as "S:TB_X" only "TB_X" is kept. A part such as "S:"
				// splits to a single element, and the resulting index error is reported through
				// the generic MSTD0067AERR branch.
				String[] tableInfo = tablename.split(":");
				tablename = tableInfo[1];
			}
			if (tablename == null || tablename.trim().length() == 0) {
				throw CSTD0054ErrorUtil.generateError("MSTD1057AERR", new String[] { fileId, "VALUE" }, 0);
			}
			
			// The config part needs at least four ':'-separated items. For example,
			// "C1:P1:SRC:DST#TB_X" gives {C1, P1, SRC, DST, TB_X}. With a fifth item
			// "C1:P1:SRC:DST:PAT#TB_X" the result is {C1, P1, SRC, DST, PAT, TB_X}.
			tempConfig = fileConfigStr.split(":");
			if(tempConfig==null || tempConfig.length<4){
            	// the configured value is incomplete
            	throw CSTD0054ErrorUtil.generateError("MSTD1057AERR",new String[]{fileId,"VALUE"}, 0);
			}
          
            int tempConfigSize = tempConfig.length;
            
            // The array is one longer than the config items so the table name fits at the end.
            // Callers detect a rename pattern by length greater than 5, with the pattern at index
            // 4 and the table at index 5.
            configuration = new String[tempConfigSize + 1];
            
            configuration[0] = tempConfig[0];
            configuration[1] = tempConfig[1];
            configuration[2] = tempConfig[2];
            configuration[3] = tempConfig[3];
            
            if(tempConfigSize>4){
            	configuration[4] = tempConfig[4];
            	configuration[5] = tablename;
            }else{
            	configuration[4] = tablename;
            }
		} catch (CSTD0056CommonException e) {
			// rethrow exception
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		} catch (SQLException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			CSTD0054ErrorUtil.handleCommonException(e);
		} catch (Exception e) {
			CSTD0050CommonLogger.logStackTrace(e);
			throw CSTD0054ErrorUtil.generateError("MSTD0067AERR", e.getMessage());
		}
		log(CSTD0067Constant.DEBUG, "******* End : getConfig..");
		return configuration;
	}

	/**
	 * The method is used to get the metadata of the table concerned
	 * @param tableName - the table name that requests the metadata.
	 * @return <code>ResultSetMetaData</code> - metadata of the asking table.
	 */
	protected ResultSetMetaData getMetaData(String tableName) throws SQLException {
		log(CSTD0067Constant.DEBUG, "******* Begin : getMetaData..");
		ResultSetMetaData rsmd = null;
		ResultSet rs = null;
		Connection conn = null;

		try {

			conn = adapter.getConnection();
			String queryStr = null;
			// A table entry containing "SELECT" is used as the whole query; otherwise every column
			// of the named table is read, in table order.
			if(tableName.indexOf("SELECT") != -1){
				queryStr = new StringBuffer().append(tableName).toString();
			} else{
				queryStr = new StringBuffer().append("SELECT * FROM ").append(tableName).toString();
			}
			
			rs = adapter.executeQueryToResulSet(conn, queryStr);

			// A copy of the metadata, as the result set and connection are closed below
			javax.sql.rowset.CachedRowSet copy = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
			copy.setMaxRows(1);
			copy.populate(rs);
			rsmd = copy.getMetaData();
		} finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		log(CSTD0067Constant.DEBUG, "******* End : getMetaData..");
		return rsmd;
	}
	
	/**
	 * The method will call the <code>getMetaData</code> to get later the table
	 * information and convert to another format. In this case, it converted to
	 * file text with separator.
	 * 
	 * @param filename
	 *            - The name of asking text-file
	 * @param tablename
	 *            - the table name to generate the file
	 * @throws CSTD0056CommonException
	 */
	protected String writeDataContent(String filename, String tablename) throws CSTD0056CommonException {
		log(CSTD0067Constant.DEBUG, "******* Begin : writeDataContent..");
		String asciiFilename = null;
		Class columnTypeClass; // column data type
		String[] columnName;
		int[] columnPrecision; // length or precision 
		int[] columnScale; // to identify between integer and decimal
		String[] columnDataType;
		int[] columnDataLength;
		String[] alignment;
		boolean[] isNumber; // check between numbers and others.
		ResultSetMetaData rsmd = null;
		int columnCount = 0;
		try 
		{
			rsmd = getMetaData(tablename);
			if(rsmd == null){
				throw CSTD0054ErrorUtil.generateError("MSTD1056AERR", null);
			}
			columnCount = rsmd.getColumnCount();

			columnName = new String[columnCount];
			columnDataType = new String[columnCount];
			columnDataLength = new int[columnCount];
			columnPrecision = new int[columnCount];
			columnScale = new int[columnCount];
			columnTypeClass = null;
			isNumber = new boolean[columnCount];
			alignment = new String[columnCount];
			
			// JDBC metadata columns are 1-based; the arrays are 0-based.
			for (int i = 1; i <= columnCount; i++) {
			    columnName[i-1] = rsmd.getColumnName(i);
			    
			    columnDataType[i-1] = rsmd.getColumnClassName(i);
			    
			    // The display size becomes the fixed width each data cell is padded to or checked
			    // against.
			    columnDataLength[i-1] = rsmd.getColumnDisplaySize(i);
			    
			    columnPrecision[i-1] = rsmd.getPrecision(i);
			        			    
			    columnScale[i-1] = rsmd.getScale(i);
			    columnTypeClass = Class.forName(columnDataType[i-1]);
			    // Columns whose Java class is a Number subtype, such as BigDecimal, are
			    // right-aligned; all others are left-aligned.
			    isNumber[i-1] = Number.class.isAssignableFrom(columnTypeClass);
			    if(isNumber[i-1]){
			        alignment[i-1] = ALIGNMENT_RIGHT;//right
			    }else{
			        alignment[i-1] = ALIGNMENT_LEFT;//left
			    }
			}

			asciiFilename = writeDataFromExcel( filename, columnCount, 
					columnName, columnDataType, columnDataLength, alignment);

		} catch (SQLException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			CSTD0054ErrorUtil.handleCommonException(e);
		} catch (ClassNotFoundException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			CSTD0054ErrorUtil.handleSystemException(e);
		}
		log(CSTD0067Constant.DEBUG, "******* End : writeDataContent..");
		return asciiFilename;
	}
	
	/**
	 * Converts the first sheet of the uploaded Excel file into a separated text file.
	 * 
	 * @param filename
	 * @param columnCount
	 * @param columnNames
	 * @param dataTypes
	 * @param columnDataLengths
	 * @param alignments
	 * @return the name of the generated text file
	 * @throws CSTD0056CommonException
	 */	
	protected String writeDataFromExcel(String filename, int columnCount, String[] columnNames, 
	        String[] dataTypes, int[] columnDataLengths, String[] alignments) throws CSTD0056CommonException {
		log(CSTD0067Constant.DEBUG, "******* Begin : writeDataFromExcel..");

		InputStream is = null;
		HSSFWorkbook workbook = null;
		HSSFRow row = null;
	    int rowIndex = -1;
	    HSSFCell cell = null;
	    String cellValue = null;
	    OutputStream os = null;
	    BufferedInputStream bis = null;
	    HSSFSheet sheet = null;
	    Iterator rowIterator = null;
	    File crTmpFile = null;
	    String filenameToDisplayKeeper = null;
	    PrintWriter pw = null;
	    boolean isErrorExist = false;
	    POIFSFileSystem poifs = null;
	    
	    // The name must be non-empty. The text output takes the name minus its last four
	    // characters, e.g. "data.xls" becomes "data", so a name shorter than four characters fails
	    // with an index error.
	    if(filename == null || filename.length()==0) {
	    	//File not found
	        throw CSTD0054ErrorUtil.generateError("MSTD1028AERR", null);
	    }

		//create the filename of ascii extension
		String asciiFilename = filename.substring(0, filename.length()-4);
	    try {
	    	filenameToDisplayKeeper = filename; 
    		is = new FileInputStream(new StringBuffer(tempPathFolder).append(filename).toString());
    		bis = new BufferedInputStream(is);

			poifs = new POIFSFileSystem(bis);
			workbook = new HSSFWorkbook(poifs);
			//we will read only from first sheet of the book.
			sheet = workbook.getSheetAt(0); 
			rowIterator = sheet.rowIterator();
			filenameToDisplayKeeper = asciiFilename;
			crTmpFile = new File(new StringBuffer(tempPathFolder).append(asciiFilename).toString());
            os = new FileOutputStream (crTmpFile);
            pw = new PrintWriter(new OutputStreamWriter(os,"UTF-8"));
            
            int minColIx = 0;
            int maxColIx = 0;
            
            // getLastRowNum is zero-based. A value of 0 means the sheet has at most one row and is
            // reported as empty (MSTD1058AERR). Values 1 or 2 mean at most three rows and raise
            // MSTD1049AERR. Conversion needs at least four rows: the skipped first row, the header
            // row and data rows.
            int rowNumber = sheet.getLastRowNum();
            if(rowNumber == 0){
            	throw CSTD0054ErrorUtil.generateError("MSTD1058AERR",filename, 0);
            }else if(rowNumber <= 2){
            	throw CSTD0054ErrorUtil.generateError("MSTD1049AERR",filename, 0);
            }
            
            while(rowIterator.hasNext()){
                row = (HSSFRow)rowIterator.next();
                rowIndex++;//row continue to increase regardless of valid or non-valid
                if(rowIndex < 1){//skip the first line
                	continue;
                }
                
                // header and data in each line
				// from the first column, so empty leading cells keep their place
				minColIx = 0;
				// Only as many columns as the table has are read; cells to the right of the last
				// table column are ignored.
				maxColIx = columnCount - 1;
				for (int colIx = minColIx; colIx <= maxColIx; colIx++) {
					cell = row.getCell((short) colIx);
					if (cell != null
							&& (dataTypes[colIx].equals("java.lang.String") || cell
									.getCellType() == HSSFCell.CELL_TYPE_STRING)) {
						cell.setEncoding(HSSFCell.ENCODING_UTF_16);

						cellValue = cell.getStringCellValue();
					} else if (cell != null
							&& (dataTypes[colIx].equals("java.math.BigDecimal") || cell
									.getCellType() == HSSFCell.CELL_TYPE_NUMERIC
									|| cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA)) {
						cell.setEncoding(HSSFCell.ENCODING_UTF_16);
						// Numeric cells (and a formula's result) are rendered by Double.toString,
						// so 12 becomes "12.0" and large values may appear in exponent form, e.g.
						// "1.0E7", before padding and the length check. A date in a date or
						// timestamp column is written in the default date format.
						if ((dataTypes[colIx].equals("java.sql.Timestamp") || dataTypes[colIx].equals("java.sql.Date"))
								&& HSSFDateUtil.isCellDateFormatted(cell)) {
							cellValue = CSTD0065DateUtil.format(cell.getDateCellValue());
						} else {
							cellValue = Double.toString(cell.getNumericCellValue());
						}
					} else if (cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
						cellValue = String.valueOf(cell.getBooleanCellValue());
					} else //blank cell (or an error cell)
					{
						cellValue = "";
					}

					// Row 1 is the header. Each cell must equal the table column name at the same
					// position, ignoring case, or the whole file is rejected with MSTD1048AERR.
					// Nothing is written for this row.
					if (rowIndex == 1) {
						if (!columnNames[colIx].equalsIgnoreCase(cellValue)) {
							// layout mismatched
							throw CSTD0054ErrorUtil.generateError("MSTD1048AERR", null);
						}
					} else if (rowIndex > 1) {
						// Date and timestamp columns are written exactly as read, without padding
						// or length check.
						if (dataTypes[colIx].equals("java.sql.Timestamp")
								|| dataTypes[colIx].equals("java.sql.Date")) {
							// do nothing
						} else {
							// begin pad or truncate
							cellValue = alignLength(cellValue.trim(), columnNames[colIx],
									alignments[colIx], columnDataLengths[colIx], _defaultPad);
							// end pad or truncate
						}
						// begin write
						pw.print(cellValue);
						if (colIx == maxColIx && rowIndex != rowNumber) {
							pw.println();
						} else if (colIx != maxColIx) {
							pw.print(_defaultSeparator);
						}
					}
				}
			} 
            
            // Nothing is sent to the text file until this flush or the close in finally.
            pw.flush();
         }
        catch(FileNotFoundException fe){
        	isErrorExist = true;
        	CSTD0050CommonLogger.logStackTrace(fe);
			throw CSTD0054ErrorUtil.generateError(this.resolver.getProperty(FILE_NOT_EXIST), new StringBuffer(tempPathFolder).append(filenameToDisplayKeeper).toString());
        }catch(IOException ioe){
        	isErrorExist = true;
        	CSTD0050CommonLogger.logStackTrace(ioe);
        	CSTD0054ErrorUtil.handleSystemException(ioe);
        }catch(CSTD0056CommonException toex){
        	isErrorExist = true;
        	throw toex;
        }catch(Exception e){
        	isErrorExist = true;
        	CSTD0050CommonLogger.logStackTrace(e);
			throw CSTD0054ErrorUtil.generateError("MSTD0067AERR", e.getMessage());
        }
        finally{
            if(pw != null){
                pw.close();
                pw = null;
            }
            
            // The writer is closed first so the partial text file can be deleted when any error
            // occurred during conversion.
            if(isErrorExist && crTmpFile != null && crTmpFile.exists()) {
                // some or complete error
                crTmpFile.delete();
            }
            
            try {
                if (is != null) is.close();
                if (os != null) os.close();
                if (bis != null) bis.close();
            } catch (IOException e) {
                // we just ignore
            } finally {
                is = null;
                os = null;
                bis = null;
            }
        }
	    log(CSTD0067Constant.DEBUG, "******* End : writeDataFromExcel..");
	    return asciiFilename;
	}
    
    
    /**
	 * The method is to align the length of the field after getting from table
	 * also to validate it with the length to check whether the length exceeds
	 * length of DB or not.
	 * 
	 * @param fieldValue
	 *            - the value of field
	 * @param columnName
	 *            - name of field the similar to that on table
	 * @param align
	 *            - how the field be aligned left or right
	 * @param len
	 *            - the length max to compare
	 * @param paddingChar
	 *            - the padding characters in case the length is lower than
	 *            standard
	 * @return <code>String</code> - after appending the required number of
	 *         character per string.
	 */
	protected String alignLength(String fieldValue, String columnName, String align, int len, String paddingChar)
			throws CSTD0056CommonException {
		// A value shorter than len is padded to len, e.g. "AB" with len 5 and pad " " gives "AB
		// " (left) or "   AB" (right). A value of exactly len is returned unchanged, and a longer
		// one raises MSTD0051AERR naming the column and len.
		int formattedLen = fieldValue.length();
		if (formattedLen < len) {
			// stringPerColumn is one buffer of the shared instance and is reused for every cell.
			stringPerColumn.setLength(0);
			stringPerColumn.append(fieldValue);
			// Alignment is compared by reference, so align must be one of the ALIGNMENT_ constants
			// themselves, not an equal string built elsewhere. Anything else pads on the left.
			if (align == ALIGNMENT_LEFT) { 
				while (stringPerColumn.length() < len) {
					//format the string to left side by extention pad string to right side
					stringPerColumn.append(paddingChar);
				}
			} else { 
				while (stringPerColumn.length() < len) {
					//format the string to right side by extention pad string to left side
					stringPerColumn.insert(0, paddingChar);
				}
			}

			fieldValue = stringPerColumn.toString();
		} else if (formattedLen > len) {
			throw CSTD0054ErrorUtil.generateError("MSTD0051AERR", new String[] { columnName,
					String.valueOf(len).toString() }, 0);
		}
		return fieldValue;
	}
	
	/**
	 * The method is used to perform one time of online batch-execution. It will
	 * mostly invoke the <code>CSTD0080BatchQueueRequest</code> and there the
	 * registration process will be dealt with later.
	 * 
	 * @param screenId
	 *            - the screen ID who fires this event.
	 * @param userId
	 *            - the user-id who used the screen to execute on-demand batch.
	 * @param fileId
	 *            - user gives this screen specifies the file-id earlier
	 * @throws CSTD0056CommonException
	 */
	protected void callOnDemandBatch(String screenId, String userId, String fileId)
			throws CSTD0056CommonException {
		log(CSTD0067Constant.DEBUG, "******* Begin : callOnDemandBatch..");
		CSTD0080BatchInfoVO batch = new CSTD0080BatchInfoVO();
		batch.setRequestID(screenId);
		batch.setBatchID(this.batchId);
		batch.setRequestBy(userId);
        ArrayList paramList = new ArrayList(5);
        // regionalProjectId is whatever the last upload set; this variant does not build it.
        paramList.add(regionalProjectId);
        paramList.add(this.modulId);
        paramList.add(fileId);
        paramList.add("-u");
        paramList.add(userId);
        batch.setParameters(paramList);

		CSTD0080BatchQueueRequest queue = new CSTD0080BatchQueueRequest();
		boolean isSuccess = queue.postBatch(batch);

		if (isSuccess) {
			// Request is accepted
			log(CSTD0067Constant.DEBUG, "******* End : callOnDemandBatch is success..");
			// Both outcomes end in an exception. An accepted request raises the information
			// message MSTD0099AINF, so doUpload never returns normally once a request has been
			// posted, and callers must treat that code as the success signal.
			throw CSTD0054ErrorUtil.generateError("MSTD0099AINF", null);
		} else {
			// Request is not accepted
			log(CSTD0067Constant.DEBUG, "******* End : callOnDemandBatch is failed..");
			throw CSTD0054ErrorUtil.generateError("MSTD1046AERR", null);
		}
	}
	
	/**
	 * Parameter order seen by the batch: regionalProjectId, module id, file id, "-u", user, "-l",
	 * list file name.
	 */
	protected void callOnDemandBatch(String screenId, String userId, String fileId, String fileName)
			throws CSTD0056CommonException {
		log(CSTD0067Constant.DEBUG, "******* Begin : callOnDemandBatch..");
		CSTD0080BatchInfoVO batch = new CSTD0080BatchInfoVO();
		batch.setRequestID(screenId);
		batch.setBatchID(this.batchId);
		batch.setRequestBy(userId);
        ArrayList paramList = new ArrayList(5);
        paramList.add(regionalProjectId);
        paramList.add(this.modulId);
        paramList.add(fileId);
        paramList.add("-u");
        paramList.add(userId);
        paramList.add("-l");
        paramList.add(fileName);
        batch.setParameters(paramList);

		CSTD0080BatchQueueRequest queue = new CSTD0080BatchQueueRequest();
		boolean isSuccess = queue.postBatch(batch);

		if (isSuccess) {
			// Request is accepted
			log(CSTD0067Constant.DEBUG, "******* End : callOnDemandBatch is success..");
			// As in the three-argument form, acceptance is reported by throwing MSTD0099AINF and
			// rejection by throwing MSTD1046AERR; the method has no normal return.
			throw CSTD0054ErrorUtil.generateError("MSTD0099AINF", null);
		} else {
			// Request is not accepted
			log(CSTD0067Constant.DEBUG, "******* End : callOnDemandBatch is failed..");
			throw CSTD0054ErrorUtil.generateError("MSTD1046AERR", null);
		}
	}
	
	protected boolean callOnDemandBatchMultiple(String screenId, String userId, String fileId)
	throws CSTD0056CommonException {
		log(CSTD0067Constant.DEBUG, "******* Begin : callOnDemandBatch..");
		CSTD0080BatchInfoVO batch = new CSTD0080BatchInfoVO();
		batch.setRequestID(screenId);
		batch.setBatchID(this.batchId);
		batch.setRequestBy(userId);
		ArrayList paramList = new ArrayList(3);
		paramList.add(regionalProjectId);
		paramList.add(this.modulId);
		paramList.add(fileId);
		paramList.add("-u");
		paramList.add(userId);
		batch.setParameters(paramList);
		
		boolean result = false;
		CSTD0080BatchQueueRequest queue = new CSTD0080BatchQueueRequest();
		boolean isSuccess = queue.postBatch(batch);
		
		if (isSuccess) {
			// Request is accepted
			log(CSTD0067Constant.DEBUG, "******* End : callOnDemandBatch is success..");
			result = true;
			return result;
		} else {
			// Request is not accepted
			log(CSTD0067Constant.DEBUG, "******* End : callOnDemandBatch is failed..");
			// This method either returns true or throws MSTD1046AERR, so it never returns false.
			throw CSTD0054ErrorUtil.generateError("MSTD1046AERR", null);
		}
	}

	protected boolean callOnDemandBatchMultiple(String screenId, String userId, String fileId, String fileName)
			throws CSTD0056CommonException {
		log(CSTD0067Constant.DEBUG, "******* Begin : callOnDemandBatch..");
		CSTD0080BatchInfoVO batch = new CSTD0080BatchInfoVO();
		batch.setRequestID(screenId);
		batch.setBatchID(this.batchId);
		batch.setRequestBy(userId);
		ArrayList paramList = new ArrayList(3);
		paramList.add(regionalProjectId);
		paramList.add(this.modulId);
		paramList.add(fileId);
		paramList.add("-u");
		paramList.add(userId);
		paramList.add("-l");
		paramList.add(fileName);
		batch.setParameters(paramList);
		
		boolean result = false;
		CSTD0080BatchQueueRequest queue = new CSTD0080BatchQueueRequest();
		boolean isSuccess = queue.postBatch(batch);
		
		if (isSuccess) {
			// Request is accepted
			log(CSTD0067Constant.DEBUG, "******* End : callOnDemandBatch is success..");
			result = true;
			return result;
		} else {
			// Request is not accepted
			log(CSTD0067Constant.DEBUG, "******* End : callOnDemandBatch is failed..");
			// Returns true on acceptance and throws MSTD1046AERR otherwise; false is never
			// returned.
			throw CSTD0054ErrorUtil.generateError("MSTD1046AERR", null);
		}
	}

	/**
	 * Copies the file from the temporary location to the target location and
	 * removes the source once the copy is not empty.
	 */
	protected void transferTargetFileToServer(String originalFilename, String destFilename, String strTempUpLocation, String strUpLocation)
			throws CSTD0056CommonException {
		log(CSTD0067Constant.DEBUG, "******* Begin : transferTargetFileToServer..");
	    BufferedInputStream in = null;
	    BufferedOutputStream out = null;
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    
	    // Both locations are plain prefixes, so each must already end with a separator, e.g.
	    // "/tmp/" + "a.txt".
	    File sourceFile = new File(new StringBuffer(strTempUpLocation).append(originalFilename).toString());
	    File destFile = new File(new StringBuffer(strUpLocation).append(destFilename).toString());
	    
	    try{
		    try {
			    // An empty source is rejected before any destination stream is opened.
			    if (sourceFile.length() == 0) {
					// File is empty
					throw CSTD0054ErrorUtil.generateError("MSTD1058AERR", originalFilename, 0);
		        }
			    
			    fis = new FileInputStream(sourceFile);
			    fos = new FileOutputStream(destFile);
			    
			    if (!destFile.exists()) {
		            // file doesn't exist
			    	destFile.createNewFile();
		        }
			    
			    in = new BufferedInputStream(fis);
			    out = new BufferedOutputStream(fos);
			    
			    byte[] buf = new byte[1024];
		        int len;
		        while ((len = in.read(buf)) > 0) {
		            out.write(buf, 0, len);
		            out.flush();
		        }
			}catch(IOException ioe) {
				CSTD0050CommonLogger.logStackTrace(ioe);
				CSTD0054ErrorUtil.handleSystemException(ioe);
			}
	    } finally{
		    try {
		        if (out != null) {
		        	out.close();
		        }
		        if (in != null) {
		        	in.close();
		        }
		        if (fis != null) {
		        	fis.close();
		        }
		        if (fos != null) {
		        	fos.close();
		        }
		    }
		    catch(IOException ioe) {
		    	//ignore
		    }
		    
		    // This check runs in finally, so a throw here replaces any exception raised during the
		    // copy, including the empty-source error above, whenever the destination is missing or
		    // empty. The source is deleted only after a non-empty copy exists.
		    if (destFile.exists()&&destFile.length()>0) {
		        //succeeded to copy
		        sourceFile.delete();
		    } else {
		        //did not succeed to copy
			      throw CSTD0054ErrorUtil.generateError("MSTD1059AERR", new String[]{originalFilename, strTempUpLocation, strUpLocation}, 0);
		    }
	    }
		log(CSTD0067Constant.DEBUG, "******* End : transferTargetFileToServer..");
	}
    
	/**
	 * Not implemented; always returns <code>null</code>.
	 * @param regex
	 * @param orinalName
	 * @return
	 */
	protected String renameBasedOnRegex(String regex, String orinalName){
		String newName = null;
		
		return newName;
	}
	
	/**
	 * The method is used to replace the VALUE of previous getConfig that has
	 * kind of wildcard for replacement. It is optional, based on user's
	 * configuration.
	 * 
	 * @param pattern
	 *            - the received value from <code>getConfig</code>
	 * @return <code>String</code> - the new name with the placeholders replaced.
	 */
	protected String renameBasedOnPattern(String pattern, String fileId, String companyName, String fromSystem, String toSystem){
		log(CSTD0067Constant.DEBUG, "******* Begin : renameBasedOnPattern..");
			
		StringBuffer copyStr = new StringBuffer(pattern);
		int beginIdx = 0;
		int endIdx = 0;
		// Each placeholder is replaced at its first occurrence only. For example,
		// "[FILE_ID]_[COMPANY]" with F01 and C1 gives "F01_C1".
		if (copyStr.indexOf(FILE_ID_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(FILE_ID_REPLACED);
			endIdx = beginIdx + FILE_ID_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, fileId);
		}
		if (pattern.indexOf(FROM_SYSTEM_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(FROM_SYSTEM_REPLACED);
			endIdx = beginIdx + FROM_SYSTEM_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, fromSystem);
		}
		if (pattern.indexOf(TO_SYSTEM_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(TO_SYSTEM_REPLACED);
			endIdx = beginIdx + TO_SYSTEM_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, toSystem);
		}
		if (pattern.indexOf(COMPANY_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(COMPANY_REPLACED);
			endIdx = beginIdx + COMPANY_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, companyName);
		}
		
		// One timestamp is taken so that all date and time placeholders come from the same
		// instant. Its 14 characters are cut as year 0-4, month 4-6, day 6-8, hour 8-10, minute
		// 10-12 and second 12-14.
		String dateStr = CSTD0065DateUtil.format(new Date(), "yyyyMMddhhmmss");
		
		if (pattern.indexOf(YYYY_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(YYYY_REPLACED);
			endIdx = beginIdx + YYYY_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, dateStr.substring(0, 4));
		}
		if (pattern.indexOf(MM_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(MM_REPLACED);
			endIdx = beginIdx + MM_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, dateStr.substring(4, 6));
		}
		if (pattern.indexOf(DD_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(DD_REPLACED);
			endIdx = beginIdx + DD_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, dateStr.substring(6, 8));
		}
		if (pattern.indexOf(HH_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(HH_REPLACED);
			endIdx = beginIdx + HH_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, dateStr.substring(8, 10));
		}
		if (pattern.indexOf(MI_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(MI_REPLACED);
			endIdx = beginIdx + MI_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, dateStr.substring(10, 12));
		}
		if (pattern.indexOf(SS_REPLACED) != -1) {
			beginIdx = copyStr.indexOf(SS_REPLACED);
			endIdx = beginIdx + SS_REPLACED.length();
			copyStr.replace(beginIdx, endIdx, dateStr.substring(12, 14));
		}
		
		log(CSTD0067Constant.DEBUG, "******* End : renameBasedOnPattern..");
		
		return copyStr.toString();
	}
	
	/**
	 * It is for the logging activity with message and level
	 */
	protected void log(int logLevel, String message) {
		try {
			// A logging failure is only reported as a stack trace and never reaches the caller.
			CSTD0050CommonLogger.log("CSTD202", "CSTD2020", "", message, logLevel, this.getClass());
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}
	
	/**
	 * Returns only the last name element of the given file name, without any
	 * directory part sent along with it.
	 */
	private static String getBaseFileName(String name) {
		if (name == null) {
			return null;
		}
		// Both '/' and '\' are treated as separators, so "C:\docs\a.xls" and "dir/a.xls" both give
		// "a.xls". "." and ".." become "", which callers reject as file not found.
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String baseName = (idx >= 0) ? name.substring(idx + 1) : name;
		if (".".equals(baseName) || "..".equals(baseName)) {
			return "";
		}
		return baseName;
	}

	/**
	 * Writes the data into a new text file.
	 * 
	 * @param data
	 * @param filename
	 * @return the written file
	 */
	protected File createTextFile(String data, String filename) {
		Writer writer = null;
		File file = null;
		
      try {
          // A bare name resolves against the process working directory. I/O errors are printed but
          // not rethrown, and the File is returned either way.
          file = new File(filename); 
          writer = new BufferedWriter(new FileWriter(file)); 
                     
          writer.write(data);
          
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      } finally {
          try {
              if(writer != null) writer.close();
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
      return file;
	}

	/**
	 * Test Driver.
	 * 
	 * @param args
	 *            String[]
	 */
	public static void main(String[] args) {
		try	{
			// Only builds the instance, which checks that the required properties are present; the
			// outcome is discarded.
			getInstance();
		}catch(CSTD0056CommonException e){
         	//do nothing
		}
	}
}
