package th.co.melneren.standard.batch.download;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.exception.CSTD0058BusinessError;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;
import th.co.melneren.standard.util.CSTD0069MessageResolver;

/**
 * This java class is used for generating the excel report by downloading the
 * data from the oracle database. It takes the arguments from the command line:
 * module id, function id and document id.
 * 
 */

public class CSTD0092ExcelDownloadBatch implements Runnable {
	/**
	 * Configuration resolver use to resolve the value from config file.
	 */
	protected static CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();
	/**
	 * The default download directory to keep the excel report.
	 */
	String downloadDir = resolver.getProperty("download_default");

	/**
	 * Module id for logging
	 */
	protected String moduleId = "";
	/**
	 * Function id for logging
	 */
	protected String functionId = "";

	protected static String batchName = "On Demand Excel Download Batch";
	/**
	 * Separator used to split EXT_XLS_PARAMS into the external generator's arguments.
	 */
	protected static String parameterSeparator = "|";

	/**
	 * The time (in millisecond) to check if the download process is completed
	 * or timed out or a cancel request is created.
	 */
	protected static short CHECK_INTERVAL = 5000;

	protected CSTD0092AbstractFileGenerator xlsGenerator;
	protected CSTD0092ExcelDownloadStatusDTO requestDTO = null;

	/**
	 * These flags are written by the worker thread and read by the parent's polling loop.
	 */
	protected boolean processFinished = false;
	protected boolean anyError = false;
	protected boolean timeOut = false;
	protected boolean cancelled = false;

	/**
	 * The parent thread and the worker thread share this single connection for every status query
	 * and update.
	 */
	protected Connection con = null;
	protected Date dtStart;
	protected String appId;
	protected String docId;
	protected long execTimeOut;
	protected String _csvFlag = null;

	/**
	 * The main method of this class.
	 * 
	 * @param args Input argument from command line. The required parameters are
	 *             (by order): 1)Module id 2)Function id 3)Document id; an
	 *             optional 4th parameter is the CSV flag.
	 */
	public static void main(String args[]) {
		// Create a processing instance. 
		CSTD0092ExcelDownloadBatch downloader = new CSTD0092ExcelDownloadBatch();

		// Get the document ID, Module ID and the Function ID from command line
		// argument
		try {
			// With fewer than three arguments the batch exits with status 1 before any database
			// access. Arguments after the fourth are ignored.
			if (args != null && args.length >= 3) {
				downloader.moduleId = args[0];
				downloader.functionId = args[1];
				downloader.docId = args[2];
				if (args.length > 3) {
					CSTD0050CommonLogger.log("STD", "STD009",
							"SYSTEM", "===> args[3] : " + args[3],
							CSTD0067Constant.INFO, CSTD0092ExcelDownloadBatch.class);
					downloader.setCsvFlag(args[3]);
				}
			} else {
				CSTD0050CommonLogger.log("", "",
						"",
						"Invalid argument when calling CSTD0092ExcelDownloadBatch, module id , function id and Doc Id must specified",
						CSTD0067Constant.ERROR, CSTD0092ExcelDownloadBatch.class);
				System.exit(1);
			}
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}

		downloader.executeDownload();
	}

	public void executeDownload()
	{
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getInstance();
		try {
			dtStart = new Date();

			// Connect to the database.
			con = adapter.getConnection();

			// Generate an application id so the batch log can be group by its id.
			appId = getApplicationId();
			// Log the batch start.
			logStart();

			// Load the download request from tb_l_excel_download_status table
			requestDTO = getDownloadRequest(docId);

			// A DOC_ID with no row ends the run as an error. The finally block still logs the end
			// and exits with status 1.
			if (requestDTO == null) {
				anyError = true;
				log("MSTD7055BERR", toArrayList(docId),
						CSTD0067Constant.ERROR);
				return;
			}

			// Set the default value if some properties are equal to zero.
			if (requestDTO.getMaxExecTime() == 0) {
				// max_exec_time is in minutes and is used only when the request row holds 0. A
				// value that is not a number throws NumberFormatException, which the generic
				// handler below turns into an ERROR status. With the 480 default the timeout is
				// 480 * 60000 = 28,800,000 ms.
				if (resolver.getProperty("max_exec_time") != null && !"".equals(resolver.getProperty("max_exec_time")))
					requestDTO.setMaxExecTime(Integer.parseInt(resolver.getProperty("max_exec_time")));
				else
					requestDTO.setMaxExecTime(480);
			}

			// Used only when MAX_XLS_SIZE in the request row is 0. The fallback is 10.
			if (requestDTO.getMaxXLSSize() == 0) {
				if (resolver.getProperty("max_xls_size") != null && !"".equals(resolver.getProperty("max_xls_size")))
					requestDTO.setMaxXLSSize(Integer.parseInt(resolver.getProperty("max_xls_size")));
				else
					requestDTO.setMaxXLSSize(10);
			}

			// Get the max execution time (in millisecond)
			execTimeOut = requestDTO.getMaxExecTime() * 1000 * 60;

			// Prepare the thread to actually process the download.
			Thread t = new Thread(this);

			// Check if the request if cancelled by the user.
			if (!isCancelled()) {
				// Update the status to "Processing"
				updateStatus(CSTD0092AbstractFileGenerator.PROCESSING);

				// Start the thread.
				t.start();

				// Do not end the process parent until all thread done.
				while (!(processFinished)) {
					// If exceed the max execute time.
					if (isTimeOut()) {
						anyError = true;
						// timeOut is set before the interrupt. The worker's error handlers then
						// skip writing ERROR, and the TIMEOUT status is written once the loop
						// ends.
						timeOut = true;
						t.interrupt();
						log("MSTD7056BERR", toArrayList(batchName),
								CSTD0067Constant.ERROR);
						xlsGenerator.cleanUpFiles();
					}
					// If the user want to cancel it.
					if (isCancelled()) {
						// As with timeout, the flag is set before the interrupt so that CANCEL,
						// not ERROR, ends up in the status table.
						cancelled = true;
						t.interrupt();
						log("MSTD7057BINF", toArrayList(batchName),
								CSTD0067Constant.INFO);
						xlsGenerator.cleanUpFiles();
					}
					// Timeout and cancel are checked only once per CHECK_INTERVAL (5000 ms).
					// Detection can lag by up to 5 seconds, and the loop can run up to 5 seconds
					// after the worker finishes.
					Thread.sleep(CHECK_INTERVAL);
				}
			} else {
				// The request was cancelled before processing started.
				cancelled = true;
				updateStatus(CSTD0092AbstractFileGenerator.CANCEL);
				log("MSTD7057BINF", toArrayList(batchName),
						CSTD0067Constant.INFO);
				// no generator has run yet, so there are no files to clean up
				return;
			}

			// Reached only after the worker has set processFinished. Timeout is checked before
			// cancel, so a request that hit both is recorded as TIMEOUT.
			if (timeOut) {
				updateStatus(CSTD0092AbstractFileGenerator.TIMEOUT);
				updateFileCount(0);
			} else if (cancelled) {
				updateStatus(CSTD0092AbstractFileGenerator.CANCEL);
				updateFileCount(0);
			}
		} catch (SQLException e) {
			anyError = true;
			CSTD0050CommonLogger.logStackTrace(e);
			logCommonException(e);
			try
			{
				if (!cancelled && !timeOut) {
					updateStatus(CSTD0092AbstractFileGenerator.ERROR);
				}
				updateFileCount(0);
			} catch (SQLException e1) {
				CSTD0050CommonLogger.logStackTrace(e);
			}
			xlsGenerator.cleanUpFiles();
		} catch (Exception e) {
			anyError = true;
			CSTD0050CommonLogger.logStackTrace(e);
			logSystemException(e);
			try
			{
				if (!cancelled && !timeOut) {
					updateStatus(CSTD0092AbstractFileGenerator.ERROR);
				}
				updateFileCount(0);
			} catch (SQLException e1) {
				CSTD0050CommonLogger.logStackTrace(e);
			}
			xlsGenerator.cleanUpFiles();
		} finally {
			// Send the email if a PIC email is set and no error found
			if (requestDTO != null) {
				// Mail goes out only when a PIC email is set and anyError is still false.
				if (requestDTO.getPicEmail() != null && !"".equals(requestDTO.getPicEmail())
						&& !anyError) {
					sendEmail();
				}
			}

			// Log the end of the batch execution.
			logEnd();

			// The JVM is ended explicitly in every path, including the early returns above. Exit
			// status 1 means any error was flagged, 0 means none.
			if (anyError) {
				System.exit(1);
			} else {
				System.exit(0);
			}
		}

	}

	/**
	 * The run method of this thread. It performs the actual file generation of
	 * the download request.
	 */
	public void run() {
		try {
			// The external generator takes precedence. The SQL generator is used only when
			// SQL_STMT is set and EXT_XLS_GEN is null.
			if (requestDTO.getSqlStmt() != null && requestDTO.getExtXLSGenerator() == null) { // standard
				// use
				// CSTD0092SQLExcelGenerator
				xlsGenerator = new CSTD0092SQLExcelGenerator();

				// Set the connection.
				xlsGenerator.setCon(con);

				// Set the module id and function id
				xlsGenerator.setModuleId(moduleId);
				xlsGenerator.setFunctionId(functionId);
				xlsGenerator.setDocId(docId);
				xlsGenerator.setAppId(appId);

				// Set the download request
				xlsGenerator.setRequestDTO(requestDTO);

				// Create new ZIP file for writing if not exist yet
				if (xlsGenerator.getZos() == null) {
					// The new-file flag is set before createZipFile is called.
					xlsGenerator.setNewZipFile(true);
					xlsGenerator.setZos(xlsGenerator.createZipFile());
				}

				// Actually execute the file generation.
				if (_csvFlag != null && "C".equals(_csvFlag)) {
					// Only the flag value "C" is passed to the generator. Any other fourth
					// argument behaves as if none were given.
					xlsGenerator.executeGenerate(new String[] { _csvFlag });
				} else {
					xlsGenerator.executeGenerate(null);
				}
			} else if (requestDTO.getExtXLSGenerator() != null) {
				String extXLSGenClassName = requestDTO.getExtXLSGenerator();
				String extXLSParams = requestDTO.getExtXLSParams();

				try {
					Class extXLSGen = Class.forName(extXLSGenClassName);
					// The configured class needs an accessible no-argument constructor and must
					// extend CSTD0092AbstractFileGenerator.
					xlsGenerator = (CSTD0092AbstractFileGenerator) extXLSGen.newInstance();
				} catch (Exception e) {
					// The configured class could not be loaded or is not a file generator,
					// so use an empty generator to let the error handling and clean up work.
					xlsGenerator = new CSTD0092AbstractFileGenerator() {
						public void executeGenerate(String parameters[]) throws CSTD0056CommonException {
						}
					};

					// Rethrown as a plain Exception so the generic handler logs it and records the
					// ERROR status.
					throw new Exception(e.getClass() + " : " + e.getMessage());
				}

				// Set the connection.
				xlsGenerator.setCon(con);

				// Set the module id and function id
				xlsGenerator.setModuleId(moduleId);
				xlsGenerator.setFunctionId(functionId);
				xlsGenerator.setDocId(docId);
				xlsGenerator.setAppId(appId);

				// Set the download request
				xlsGenerator.setRequestDTO(requestDTO);

				// Create new ZIP file for writing if not exist yet
				if (xlsGenerator.getZos() == null) {
					xlsGenerator.setNewZipFile(true);
					xlsGenerator.setZos(xlsGenerator.createZipFile());
				}

				// Actually execute the file generation.
				xlsGenerator.executeGenerate(convertToArray(extXLSParams));
			}

			// Zero generated Excel files counts as NO_DATA_FOUND rather than FINISHED. The zip
			// count is reset to 0 and the files are removed.
			if (0L == xlsGenerator.getTotalXLSFile()) {
				updateStatus(CSTD0092AbstractFileGenerator.NO_DATA_FOUND);
				updateFileCount(0);
				xlsGenerator.setTotalZipFile(0);
				xlsGenerator.cleanUpFiles();
			} else {
				// Close the last zip file when process was done.
				if (xlsGenerator.getZos() != null) {
					// The last zip is closed before FINISHED is written, so the status never
					// reports files that are still open.
					xlsGenerator.closeZipFile();

					// Update the status if and only if it execute the upper block successfully
					updateStatus(CSTD0092AbstractFileGenerator.FINISHED);
					updateFileCount(xlsGenerator.getTotalZipFile());
				}
			}
		} catch (CSTD0056CommonException e) {
			anyError = true;
			// Only the first error in the list is logged, with its substitution values.
			CSTD0058BusinessError be = (CSTD0058BusinessError) e.getErrorList().getErrorList().get(0);
			ArrayList<String> args = new ArrayList<String>();
			if (be.getSubstitutionValues() != null) {
				for (int i = 0; i < be.getSubstitutionValues().length; i++) {
					args.add(be.getSubstitutionValues()[i]);
				}
			}
			log(be.getErrorkey(), args, CSTD0067Constant.ERROR);
			CSTD0050CommonLogger.logStackTrace(e);
			try
			{
				// A TIMEOUT or CANCEL decided by the parent thread must not be overwritten by the
				// error that the interrupt causes here.
				if (!cancelled && !timeOut) {
					updateStatus(CSTD0092AbstractFileGenerator.ERROR);
				}
				updateFileCount(0);
			} catch (SQLException e1) {
				CSTD0050CommonLogger.logStackTrace(e);
			}
			xlsGenerator.cleanUpFiles();
		} catch (SQLException e) {
			anyError = true;
			logCommonException(e);
			CSTD0050CommonLogger.logStackTrace(e);
			try
			{
				if (!cancelled && !timeOut) {
					updateStatus(CSTD0092AbstractFileGenerator.ERROR);
				}
				updateFileCount(0);
			} catch (SQLException e1) {
				CSTD0050CommonLogger.logStackTrace(e);
			}
			xlsGenerator.cleanUpFiles();
		} catch (Exception e) {
			anyError = true;
			logSystemException(e);
			CSTD0050CommonLogger.logStackTrace(e);
			try
			{
				if (!cancelled && !timeOut) {
					updateStatus(CSTD0092AbstractFileGenerator.ERROR);
				}
				updateFileCount(0);
			} catch (SQLException e1) {
				CSTD0050CommonLogger.logStackTrace(e);
			}
			// No generator is made for a request with neither SQL nor an external generator.
			if (xlsGenerator != null) {
				xlsGenerator.cleanUpFiles();
			}
		} finally {
			// processFinished is set last and in every path, which is what lets the parent's wait
			// loop end.
			if (xlsGenerator != null) {
				xlsGenerator.deleteFileFromList(xlsGenerator.getExcelFileList());
			}

			// Let the waiting parent process know the generation is done.
			processFinished = true;
		}
	}

	/**
	 * Converts String argument to argument for Batch.
	 */
	protected String[] convertToArray(String extXLSParams) {
		if (extXLSParams != null && !"".equals(extXLSParams)) {
			// Split the parameter string into the string array.
			ArrayList<String> al = new ArrayList<String>();
			// Splits on each "|" and keeps empty pieces. For example "a||b" gives ["a","","b"],
			// "|a" gives ["","a"], and "a|b|" gives ["a","b",""]. The trailing empty entry is
			// added explicitly because the loop stops once the remainder is empty.
			while (extXLSParams.length() > 0) {
				int l = extXLSParams.indexOf(parameterSeparator);
				if (l == -1) {
					al.add(extXLSParams);
					break;
				} else {
					al.add(extXLSParams.substring(0, l));
					extXLSParams = extXLSParams.substring(l + 1);
					if (extXLSParams.equals("")) {
						al.add("");
					}
				}
			}

			// Create array with the same size as the array list
			String[] args = new String[al.size()];

			// Copies the contents of the arraylist to the string array
			int i = 0;
			for (Iterator iterator = al.iterator(); iterator.hasNext(); i++) {
				args[i] = (String) iterator.next();
			}

			return args;
		} else {
			// A null or empty parameter string gives an empty array, never null.
			return new String[0];
		}
	}

	/**
	 * Get application id.
	 * 
	 * @return Unique application id.
	 */
	protected String getApplicationId() throws SQLException {
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();
		String query = "select SEQ_PROCESS_NO.nextval from dual";
		ArrayList al = adapter.executeQuery(con, query, null);
		// The first row of the sequence query becomes the id that groups every log entry of this
		// run.
		return al.get(0).toString();

	}

	/**
	 * Get request for download.
	 * 
	 * @return DTO of download request.
	 */
	protected CSTD0092ExcelDownloadStatusDTO getDownloadRequest(String docId) throws SQLException {
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();

		String stQuery = "select DOC_ID,MODULE_ID,FUNCTION_ID,REPORT_NAME,START_ROW,START_COLUMN,"
				+ "MAX_EXE_TIME,MAX_XLS_SIZE,PIC_EMAIL,CRITERIA_LEGEND,SQL_STMT,EXT_XLS_GEN,EXT_XLS_PARAMS,"
				+ "STATUS,REQUEST_BY,REQUEST_DT,UPDATE_BY,UPDATE_DT,OVERRIDE_PATH from tb_l_excel_download_status where DOC_ID=?";

		ArrayList<CSTD0092ExcelDownloadStatusDTO> downloadReqList = adapter.executeQuery(con, stQuery, docId,
				CSTD0092ExcelDownloadStatusDTO.class.getName());

		if (downloadReqList != null && downloadReqList.size() > 0) {
			// Only the first row for the DOC_ID is used.
			return downloadReqList.get(0);
		}
		return null;
	}

	/**
	 * Update the status in the database.
	 * 
	 * @param status Status of download process
	 * @throws SQLException
	 */
	protected void updateStatus(String status) throws SQLException {
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();

		String query = "update tb_l_excel_download_status set STATUS =? where DOC_ID=?";

		adapter.executeUpdate(con, query, new Object[] { status, docId });

		// CANCEL, TIMEOUT and ERROR are compared ignoring case, NO_DATA_FOUND exactly. In all four
		// cases the file rows for this DOC_ID are removed.
		if (status.equalsIgnoreCase(CSTD0092AbstractFileGenerator.CANCEL.toString())
				|| CSTD0092AbstractFileGenerator.NO_DATA_FOUND.equals(status)
				|| status.equalsIgnoreCase(CSTD0092AbstractFileGenerator.TIMEOUT.toString())
				|| status.equalsIgnoreCase(CSTD0092AbstractFileGenerator.ERROR.toString())) {
			// Delete data from tb_l_excel_download_file when cancelled, no data found,
			// timeout or error
			String delete = "delete from tb_l_excel_download_file where DOC_ID = ?";

			adapter.executeUpdate(con, delete, new Object[] { docId });
		}

	}

	/**
	 * Update the file count in the database.
	 * 
	 * @param fileCount Number of generated files
	 * @throws SQLException
	 */
	protected void updateFileCount(int fileCount) throws SQLException {
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();

		String query = "update tb_l_excel_download_status set FILE_CNT =? where DOC_ID=?";

		adapter.executeUpdate(con, query, new Object[] { new Integer(fileCount), docId });
	}

	/**
	 * Check if the download request is being cancelled.
	 * 
	 * @return true if it is cancelled.
	 * @throws SQLException
	 */
	protected boolean isCancelled() throws SQLException {
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();

		String status = "";

		String query = "select STATUS from tb_l_excel_download_status where DOC_ID=?";

		ArrayList al = adapter.executeQuery(con, query, docId);

		if (al != null && al.size() > 0) {
			status = al.get(0).toString();
		}

		// A missing row or empty status counts as not cancelled.
		return CSTD0092AbstractFileGenerator.CANCEL.equalsIgnoreCase(status);
	}

	/**
	 * Check if the download process is continue longer than the schedule timeout.
	 * 
	 * @return true if the download process is timeout.
	 */
	protected boolean isTimeOut() {
		Date now = new Date();

		// Elapsed time runs from dtStart, set at the start of executeDownload. It therefore also
		// includes the connection and request-loading time.
		if (now.getTime() - dtStart.getTime() > execTimeOut)
			return true;
		else
			return false;
	}

	protected void sendEmail() {
		String mailSubject = null;
		String[] sendMailResult = new String[2];
		try {
			String mailSenderShell = resolver.getProperty("mail_sender");
			String mailFrom = resolver.getProperty("mail_from");
			String mailTo = requestDTO.getPicEmail();

			// This local message resolver hides the static configuration resolver. That is why
			// mail_sender and mail_from are read above this line.
			CSTD0069MessageResolver resolver = new CSTD0069MessageResolver();

			String mailBody1 = null;
			ArrayList arrMailParms = new ArrayList();
			arrMailParms.add(requestDTO.getDocId());
			arrMailParms.add(requestDTO.getReportName());

			mailSubject = resolver.getMessage("STD.BSTD0092.ExcelDownloadBatch.Mail.Subject", arrMailParms);
			mailBody1 = resolver.getMessage("STD.BSTD0092.ExcelDownloadBatch.Mail.Body1", arrMailParms);

			if (mailSenderShell == null || "".equals(mailSenderShell)) {
				throw new RuntimeException(
						"Mail sending setting not configured properly in Standard.properties file");
			}
			if ((mailSubject == null) || ("".equals(mailSubject))
					|| (mailFrom == null) || ("".equals(mailFrom))
					|| (mailBody1 == null) || ("".equals(mailBody1))) {
				throw new RuntimeException(
						"Mail sending setting not configured properly in Standard.properties file");
			}

			// Each value is passed as a separate process argument, so the subject and body reach
			// the script without being split on spaces.
			String cmd[] = new String[] { mailSenderShell, mailTo, mailSubject, mailBody1 };
			int intSendMailResult = executeScript(cmd);
			sendMailResult[0] = Integer.toString(intSendMailResult);
			sendMailResult[1] = mailSubject;

		} catch (Exception e) {
			CSTD0050CommonLogger.logStackTrace(e);
			log("MSTD7029BERR", toArrayList(e.getMessage()), CSTD0067Constant.WARN);
		}
	}

	protected int executeScript(String cmd[]) throws Exception {
		InputStream ip = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		int nResult = -1;
		Runtime rt;
		Process p;
		String outline;
		try {
			rt = Runtime.getRuntime();
			p = rt.exec(cmd);
			ip = p.getInputStream();
			isr = new InputStreamReader(ip);
			br = new BufferedReader(isr);
			// Standard output is drained to end of stream before waitFor, so the script cannot
			// stall on a full output pipe.
			while ((outline = br.readLine()) != null) {
				CSTD0050CommonLogger.log(moduleId, functionId, "SYSTEM",
						"read line: " + outline, CSTD0067Constant.INFO, this.getClass());
			}
			p.waitFor();
			nResult = p.exitValue();
			CSTD0050CommonLogger.log(moduleId, functionId, "SYSTEM",
					"nResult = " + nResult, CSTD0067Constant.INFO, this.getClass());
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
		}
		return nResult;
	}

	/**
	 * Convert Single String into Array List
	 * 
	 * @param s The single String.
	 * @return The ArrayList that has single element correspond to the argument.
	 */
	protected ArrayList toArrayList(String s) {
		ArrayList ls = new ArrayList();
		ls.add(s);
		return ls;
	}

	protected void logSystemException(Exception e) {
		try {
			CSTD0054ErrorUtil.handleSystemException(e);
		} catch (CSTD0056CommonException e1) {
			CSTD0058BusinessError be = (CSTD0058BusinessError) e1.getErrorList().getErrorList().get(0);
			ArrayList<String> args = new ArrayList<String>();
			if (be.getSubstitutionValues() != null) {
				for (int i = 0; i < be.getSubstitutionValues().length; i++) {
					args.add(be.getSubstitutionValues()[i]);
				}
			}

			log(be.getErrorkey(), args, CSTD0067Constant.ERROR);
		}
	}

	protected void logCommonException(SQLException e) {
		try {
			CSTD0054ErrorUtil.handleSystemException(e);
		} catch (CSTD0056CommonException e1) {
			CSTD0058BusinessError be = (CSTD0058BusinessError) e1.getErrorList().getErrorList().get(0);
			ArrayList<String> args = new ArrayList<String>();
			if (be.getSubstitutionValues() != null) {
				for (int i = 0; i < be.getSubstitutionValues().length; i++) {
					args.add(be.getSubstitutionValues()[i]);
				}
			}

			log(be.getErrorkey(), args, CSTD0067Constant.ERROR);
		}
	}

	protected void log(String msgCode, ArrayList args, int logType) {
		try {
			CSTD0050CommonLogger.log(appId, moduleId, functionId, "SYSTEM",
					msgCode, "P", args, logType, CSTD0067Constant.DEST_BOTH,
					this.getClass());
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}

	protected void logStart() {
		try {
			ArrayList<String> args = new ArrayList<String>();
			args.add(batchName);
			CSTD0050CommonLogger.log(appId, moduleId, functionId, "SYSTEM",
					"MSTD7000BINF", "S", args,
					CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH,
					this.getClass());
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}

	protected void logEnd() {
		try {
			ArrayList<String> args = new ArrayList<String>();
			args.add(batchName);
			if (anyError) {
				args.add("N/A");
				args.add("N/A");
				args.add("N/A");
				String messageID = "MSTD7002BINF";
				try {
					// getMessage is called only to check that the new message code resolves. When
					// it does, MSTD7067BERR replaces MSTD7002BINF. When it throws, the older code
					// stays in use.
					messageID = messageResolver.getMessage("MSTD7067BERR", null);
					messageID = "MSTD7067BERR";
				} catch (Exception error) {
					error.printStackTrace();
				}
				CSTD0050CommonLogger.log(appId, moduleId, functionId, "SYSTEM",
						messageID, "E", args,
						CSTD0067Constant.ERROR, CSTD0067Constant.DEST_BOTH,
						this.getClass());
			} else {
				// a request cancelled before it started has no generator
				args.add((xlsGenerator == null ? 0 : xlsGenerator.getTotalXLSFile()) + " excel file generated in "
						+ (xlsGenerator == null ? 0 : xlsGenerator.getTotalZipFile()) + " zip file.");
				args.add("N/A");
				args.add("N/A");
				String messageID = "MSTD7001BINF";
				try {
					// Same check as the error branch: MSTD7066BINF is used only if the resolver
					// can load it, otherwise MSTD7001BINF.
					messageID = messageResolver.getMessage("MSTD7066BINF", null);
					messageID = "MSTD7066BINF";
				} catch (Exception error) {
					error.printStackTrace();
				}
				CSTD0050CommonLogger.log(appId, moduleId, functionId, "SYSTEM",
						messageID, "E", args,
						CSTD0067Constant.INFO, CSTD0067Constant.DEST_BOTH,
						this.getClass());
			}
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}

	protected void setCsvFlag(String csvFlag) {
		this._csvFlag = csvFlag;
	}

	protected String getCsvFlag() {
		return _csvFlag;
	}

	/**
	 * Initialised when the instance is created and used by logEnd to check the newer end-message
	 * codes.
	 */
	protected CSTD0069MessageResolver messageResolver = new CSTD0069MessageResolver();

}
