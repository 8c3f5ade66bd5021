/*
 * Base class for batch jobs that write Excel workbooks into a download directory and pack them
 * into one or more zip archives. It records progress in TB_L_EXCEL_DOWNLOAD_STATUS and
 * TB_L_EXCEL_DOWNLOAD_FILE. A subclass implements executeGenerate. It must set the request, docId
 * and connection, then call createZipFile to open the first archive before calling
 * registerNewExcelFile for each workbook. registerNewExcelFile rolls over to a new archive when
 * the size limit is passed, and closeZipFile marks an archive FINISHED. excelFileList and
 * zipFileList keep every file name so that cleanup can delete them all.
 */
package th.co.melneren.standard.batch.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.exception.CSTD0058BusinessError;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0065DateUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

public abstract class CSTD0092AbstractFileGenerator {

	/**
	 * Shared by all instances. It supplies download_default for the directory and undefined_err
	 * for generated errors.
	 */
	protected static CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();

	/**
	 * Resolved when the instance is created. setRequestDTO can replace it with a nonblank override
	 * path, so the request must be set before any file is written or read.
	 */
	protected String downloadDir = resolver.getProperty("download_default");

	protected String moduleId = "";

	protected String functionId = "";

	/**
	 * Status codes written to the STATUS columns. insertDetailZipRecord writes PROCESSING,
	 * updateDetailZipRecord writes FINISHED, and the error paths write ERROR.
	 */
	public static String ON_QUEUE = "1";

	public static String PROCESSING = "2";

	public static String FINISHED = "3";

	public static String CANCEL = "4";

	public static String TIMEOUT = "5";

	public static String ERROR = "6";

	public static String DELETE = "7";

	public static String NO_DATA_FOUND = "8";

	/**
	 * Used twice as a multiplier to turn getMaxXLSSize() into a byte limit; a value of 5 gives 5 *
	 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static short KILOBYTES_SIZE = 1024;

	protected long totalXLSFile;

	protected CSTD0092ExcelDownloadStatusDTO requestDTO = null;

	protected boolean processFinished = false;

	protected boolean anyError = false;

	protected Connection con = null;

	protected Date dtStart;

	protected String appId;

	protected String docId;

	/**
	 * Number of archives opened so far. It also serves as FILE_NO in TB_L_EXCEL_DOWNLOAD_FILE and
	 * as the number after _R_ in the zip file name.
	 */
	protected int totalZipFile = 0;

	protected ZipOutputStream zos = null;

	/**
	 * Running byte total of the workbooks in the current archive. It is reset to the size of the
	 * file that starts a new archive.
	 */
	protected long totalXLSFileSize = 0;

	/**
	 * Stays true until the first workbook is added. While it is true, registerNewExcelFile never
	 * rolls over, so the first workbook always goes into the archive that is already open.
	 */
	protected boolean isNewZipFile = true;

	protected ArrayList excelFileList = new ArrayList();

	protected ArrayList zipFileList = new ArrayList();

	/**
	 * Override the download directory if needed.
	 * 
	 * @param value
	 */
	protected void overrideDownloadDir(String value) {
		if (value != null)
			downloadDir = value;
	}

	/**
	 * Runs the file generation with the given arguments.
	 */
	public abstract void executeGenerate(String[] args)
			throws CSTD0056CommonException;

	protected void insertDetailZipRecord(String zipFileName) throws SQLException {
		/**
		 * Inserts a row into TB_L_EXCEL_DOWNLOAD_FILE for the new zip file,
		 * marking it as PROCESSING.
		 */
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter
				.getInstance();

		// Bind values in column order. FILE_NO is the current totalZipFile, and EXEC_START_DT is
		// dtStart, which createZipFile sets just before this call.
		Object fields[] = {
				requestDTO.getDocId(),
				new Integer(totalZipFile),
				zipFileName,
				CSTD0065DateUtil.format(dtStart, "dd/MM/yyyy HH:mm:ss"),
				PROCESSING, "SYSTEM" };

		String query = new StringBuffer(
				"insert into tb_l_excel_download_file ").append(
				"(DOC_ID,FILE_NO,FILE_NAME,EXEC_START_DT,STATUS,UPDATE_BY,UPDATE_DT) ").append(
				"values (?,?,?,TO_DATE(?,'dd/MM/yyyy hh24:mi;ss'),?,?,sysdate)").toString();
		adapter.executeUpdate(con, query, fields);

		/**
		 * Sets FILE_CNT on TB_L_EXCEL_DOWNLOAD_STATUS to the current zip file
		 * number. (FILE_CNT on TB_L_EXCEL_DOWNLOAD_STATUS = FILE_NO on
		 * TB_L_EXCEL_DOWNLOAD_FILE)
		 */
		query = new StringBuffer("update tb_l_excel_download_status ").append(
				"set FILE_CNT = ?,UPDATE_BY = ?, UPDATE_DT = sysdate ").append(
				" where DOC_ID = ?").toString();
		// After the second archive is opened, FILE_CNT on the status row becomes 2.
		Object[] fields_2 = { new Integer(totalZipFile),
				"SYSTEM", requestDTO.getDocId() };
		adapter.executeUpdate(con, query, fields_2);
	}

	/**
	 * Updates the related detail data row regarding to the closed Zip file
	 * 
	 * @param zipFileName
	 * @param totalZipFile
	 * @throws SQLException
	 */
	protected void updateDetailZipRecord(String zipFileName, int totalZipFile)
			throws SQLException {
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter
				.getInstance();

		// The size is read from disk, so this must run only after the stream is closed, as it does
		// in closeZipFile.
		double zipFileSize = new File(new StringBuffer(String.valueOf(downloadDir)).append(
				File.separator).append(zipFileName).toString()).length();
		Object[] fields = {
				new Double(zipFileSize),
				FINISHED,
				"SYSTEM",
				requestDTO.getDocId(),
				new Integer(totalZipFile) };
		String query = new StringBuffer(
				"update tb_l_excel_download_file ")
				.append(" set FILE_SIZE=?, EXEC_END_DT=sysdate, STATUS=?, UPDATE_BY=?, UPDATE_DT=sysdate ").append(
						"where DOC_ID=? and FILE_NO=?").toString();

		adapter.executeUpdate(con, query, fields);
	}

	protected void updateStatus(String status) throws SQLException {
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter
				.getUnmanagedTrxExtendedInstance();
		// Matches on the docId field set by setDocId, not on requestDTO.
		String query = "update tb_l_excel_download_status set STATUS =? where DOC_ID=?";
		Object fields[] = { status, docId };
		adapter.executeUpdate(con, query, fields);
	}

	protected void createNoDataExcelFile(String emptyXLSFileName)
			throws IOException {
		HSSFWorkbook hssfWB = new HSSFWorkbook();

		// Sheet names are limited to 31 characters
		String sheetName = ((requestDTO.getReportName().length() >= 32) ? requestDTO
				.getReportName().substring(0, 31)
				: requestDTO.getReportName());

		// A 40-character report name becomes its first 31 characters; a name of 31 characters is
		// kept whole.
		HSSFSheet sheet = hssfWB.createSheet(sheetName);

		// The start row index is used as both the row and the column, so a start row of 2 puts the
		// message in cell C3.
		HSSFRow row = sheet.createRow(requestDTO.getStartRow());
		row.createCell((short) requestDTO.getStartRow()).setCellValue(
				"NO DATA FOUND.");

		FileOutputStream fos = new FileOutputStream(new File(new StringBuffer(
				String.valueOf(downloadDir)).append(File.separator).append(emptyXLSFileName)
				.toString()));

		hssfWB.write(fos);
		fos.flush();
		fos.close();
	}

	public void registerNewExcelFile(String fileName)
			throws CSTD0056CommonException {
		try {
			// The count and the name list are updated before the size check, so the cleanup below
			// also deletes a file that fails here.
			totalXLSFile++;

			excelFileList.add(fileName);

			long fileSize = new File(new StringBuffer(String.valueOf(downloadDir)).append(
					File.separator).append(fileName).toString()).length();
			totalXLSFileSize += fileSize;

			// Trace with a limit of 5,242,880 bytes and two 3 MB files. The first file goes into
			// the open archive. The second lifts the total to about 6 MB, so the current archive
			// is closed, a new one is opened, the file is added there, and the total is reset to 3
			// MB. A single file over the limit also starts a new archive unless it is the first
			// workbook.
			if (fileSize > (requestDTO.getMaxXLSSize() * KILOBYTES_SIZE * KILOBYTES_SIZE)) {
				if (!isNewZipFile) {
					closeZipFile();
					zos = createZipFile();
				}

				addToZipFile(fileName, zos);
				isNewZipFile = false;
				totalXLSFileSize = fileSize;
			} else if (totalXLSFileSize > (requestDTO.getMaxXLSSize()
					* KILOBYTES_SIZE * KILOBYTES_SIZE)) {
				if (!isNewZipFile) {
					closeZipFile();
					zos = createZipFile();
				}

				addToZipFile(fileName, zos);
				isNewZipFile = false;
				totalXLSFileSize = fileSize;
			} else {
				// Under the limit, the file joins the archive currently held in zos.
				addToZipFile(fileName, zos);
				isNewZipFile = false;
			}

		} catch (SQLException e) {
			anyError = true;
			logCommonException(e);
			CSTD0050CommonLogger.logStackTrace(e);

			// Marks the whole request as ERROR before removing every workbook and archive created
			// so far.
			try {
				updateStatus(ERROR);
			} catch (SQLException e1) {
				CSTD0050CommonLogger.logStackTrace(e);
			}

			deleteFileFromList(excelFileList);
			closeZipOutputStream();
			deleteFileFromList(zipFileList);
		} catch (Exception e) {
			anyError = true;
			logSystemException(e);
			CSTD0050CommonLogger.logStackTrace(e);

			try {
				updateStatus(ERROR);
			} catch (SQLException e1) {
				CSTD0050CommonLogger.logStackTrace(e);
			}

			deleteFileFromList(excelFileList);
			closeZipOutputStream();
			deleteFileFromList(zipFileList);

			// Unlike the SQLException path, this path rethrows other failures as a common
			// exception built from the undefined_err message key.
			throw CSTD0054ErrorUtil.generateError(resolver
					.getProperty("undefined_err"), e.getMessage());
		}

	}

	/**
	 * Creates a new zip file in the download directory and records it.
	 */
	public ZipOutputStream createZipFile() throws IOException, SQLException {
		// The counter moves first so that the file name, the FILE_NO row and the later update all
		// share the same number.
		totalZipFile++;

		// Each zip file gets its own start time
		this.dtStart = new Date();

		// Name pattern: functionId, then a yyyyMMddHHmmss timestamp, then _R_ and the archive
		// number. The second archive, for example, ends in _R_2.zip.
		String zipFileName = new StringBuffer(String.valueOf(requestDTO.getFunctionId()))
				.append("_").append(
						CSTD0065DateUtil.format(new Date(), "yyyyMMddHHmmss"))
				.append("_R_").append(totalZipFile).append(".zip").toString();

		// The database row is inserted before the file is opened, so a failed insert leaves no
		// file on disk.
		insertDetailZipRecord(zipFileName);

		File zipFile = new File(new StringBuffer(String.valueOf(downloadDir)).append(
				File.separator).append(zipFileName).toString());
		zos = new ZipOutputStream(new FileOutputStream(zipFile));
		zos.setLevel(Deflater.BEST_COMPRESSION);
		zos.setMethod(Deflater.DEFLATED);
		// Appended last, so closeZipFile and addToZipFile find the current archive as the list's
		// final element.
		zipFileList.add(zipFileName);
		return zos;
	}

	public void closeZipFile() throws IOException, SQLException {
		// The current archive is the last name that createZipFile added.
		String zipFileName = zipFileList.get(zipFileList.size() - 1).toString();

		zos.flush();
		zos.close();
		zos = null;

		/**
		 * Record the size of the closed zip file and set its status to
		 * FINISHED.
		 */
		updateDetailZipRecord(zipFileName, totalZipFile);
	}

	public void closeZipOutputStream() {
		try {
			if (zos != null) {
				// Closing unfinished zip output stream
				zos.putNextEntry(new ZipEntry(""));
				zos.flush();
				zos.close();
			}
		} catch (IOException e) {
			// Ignored
		}
	}

	public void addToZipFile(String fileName, ZipOutputStream zos)
			throws IOException {
		// The log arguments name the file and the current archive, so zipFileList must not be
		// empty here.
		ArrayList args = new ArrayList();
		args.add(fileName);
		args.add(zipFileList.get(zipFileList.size() - 1));
		log("MSTD7059BINF", args, CSTD0067Constant.INFO);

		File file = new File(new StringBuffer(String.valueOf(downloadDir)).append(
				File.separator).append(fileName).toString());
		// Each entry uses only the simple file name and keeps the file's modification time.
		ZipEntry zipEntry = new ZipEntry(file.getName());
		zipEntry.setTime(file.lastModified());

		int fileLength = (int) file.length();
		FileInputStream fis = null;

		fis = new FileInputStream(file);

		// The whole workbook is loaded into memory and written as one entry.
		byte[] wholeFile = new byte[fileLength];
		fis.read(wholeFile);
		fis.close();

		zos.putNextEntry(zipEntry);
		zos.write(wholeFile, 0, fileLength);
		zos.closeEntry();

	}

	/**
	 * Each name is resolved against downloadDir. The delete result is not checked, so missing
	 * files are passed over silently.
	 */
	public void deleteFileFromList(ArrayList fileList) {
		Iterator iterator = fileList.iterator();
		String s;
		File temp;

		while (iterator.hasNext()) {
			s = (String) iterator.next();
			temp = new File(new StringBuffer(String.valueOf(downloadDir))
					.append(File.separator).append(s).toString());
			temp.delete();
		}
	}

	/**
	 * Deletes the workbooks first. It then finishes the open archive stream before deleting the
	 * archive files.
	 */
	public void cleanUpFiles() {
		deleteFileFromList(excelFileList);
		closeZipOutputStream();
		deleteFileFromList(zipFileList);
	}

	protected void logSystemException(Exception e) {
		try {
			CSTD0054ErrorUtil.handleSystemException(e);
		} catch (CSTD0056CommonException e1) {
			// Only the first business error of the converted exception is logged, with its key and
			// substitution values as the message arguments.
			CSTD0058BusinessError be = (CSTD0058BusinessError) e1
					.getErrorList().getErrorList().get(0);
			ArrayList args = new ArrayList();

			if (be.getSubstitutionValues() != null)
				for (int i = 0; i < be.getSubstitutionValues().length; i++) {
					args.add(be.getSubstitutionValues()[i]);
				}

			log(be.getErrorkey(), args, CSTD0067Constant.ERROR);
		}
	}

	/**
	 * Same conversion and logging as logSystemException, applied to an SQLException.
	 */
	protected void logCommonException(SQLException e) {
		try {
			CSTD0054ErrorUtil.handleSystemException(e);
		} catch (CSTD0056CommonException e1) {
			CSTD0058BusinessError be = (CSTD0058BusinessError) e1
					.getErrorList().getErrorList().get(0);

			ArrayList args = new ArrayList();

			if (be.getSubstitutionValues() != null)
				for (int i = 0; i < be.getSubstitutionValues().length; i++) {
					args.add(be.getSubstitutionValues()[i]);
				}
			log(be.getErrorkey(), args, CSTD0067Constant.ERROR);
		}
	}

	/**
	 * A logging failure is written out as a stack trace and never reaches the batch work.
	 */
	protected void log(String msgCode, ArrayList args, int logType) {
		try {
			// Logs under the appId, moduleId and functionId set on this instance, as user SYSTEM,
			// to both destinations.
			CSTD0050CommonLogger.log(this.appId, this.moduleId,
					this.functionId, "SYSTEM", msgCode, "P", args, logType,
					CSTD0067Constant.DEST_BOTH, this.getClass());
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public Connection getCon() {
		return con;
	}

	public void setCon(Connection con) {
		this.con = con;
	}

	public Date getDtStart() {
		return dtStart;
	}

	public void setDtStart(Date dtStart) {
		this.dtStart = dtStart;
	}

	public CSTD0092ExcelDownloadStatusDTO getRequestDTO() {
		return requestDTO;
	}

	/**
	 * Must be called before other work, since most methods read requestDTO. A nonblank override
	 * path here replaces downloadDir.
	 */
	public void setRequestDTO(CSTD0092ExcelDownloadStatusDTO requestDTO) {
		this.requestDTO = requestDTO;

		if ((requestDTO.getOverridePath() != null)
				&& (requestDTO.getOverridePath().trim().length() > 0))
			overrideDownloadDir(requestDTO.getOverridePath());
	}

	public ArrayList getZipFileList() {
		return zipFileList;
	}

	public void setZipFileList(ArrayList zipFileList) {
		this.zipFileList = zipFileList;
	}

	public ArrayList getExcelFileList() {
		return excelFileList;
	}

	public void setExcelFileList(ArrayList excelFileList) {
		this.excelFileList = excelFileList;
	}

	public boolean isNewZipFile() {
		return isNewZipFile;
	}

	public void setNewZipFile(boolean newZipFile) {
		isNewZipFile = newZipFile;
	}

	public long getTotalXLSFileSize() {
		return totalXLSFileSize;
	}

	public void setTotalXLSFileSize(long totalXLSFileSize) {
		this.totalXLSFileSize = totalXLSFileSize;
	}

	public ZipOutputStream getZos() {
		return zos;
	}

	public void setZos(ZipOutputStream zos) {
		this.zos = zos;
	}

	public int getTotalZipFile() {
		return totalZipFile;
	}

	public void setTotalZipFile(int totalZipFile) {
		this.totalZipFile = totalZipFile;
	}

	public long getTotalXLSFile() {
		return totalXLSFile;
	}

	public void setTotalXLSFile(long totalXLSFile) {
		this.totalXLSFile = totalXLSFile;
	}

}
