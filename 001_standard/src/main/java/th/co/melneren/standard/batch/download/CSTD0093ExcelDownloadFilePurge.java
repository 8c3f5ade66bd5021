/*
 * A command-line batch that deletes old Excel download files and their status rows. main reads -s
 * (system id) and -t (age in days) with Getopt, then purgeRecords lists the files of requests
 * older than the cutoff whose status is not '1'. It deletes each of those files from the
 * download_default directory, then deletes the old status rows in one committed statement. Every
 * log line carries an application id taken once from a database sequence. Failed setters or a
 * failed purge set _anyError, which picks the error end message; the process exits 0 only when
 * purgeRecords returns normally.
 */
package th.co.melneren.standard.batch.download;

import gnu.getopt.Getopt;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;
import th.co.melneren.standard.util.CSTD0069MessageResolver;

/**
 * Excel Download File Purger
 * 
 *
 */
public class CSTD0093ExcelDownloadFilePurge {
	/**
	 * Left at 0 when -t is not given, which puts the cutoff at the current time.
	 */
	private int _ageInDays = 0;
	private String _system = null;
	/**
	 * The transaction is not managed by the adapter here, so purgeRecords turns off autocommit and
	 * commits itself.
	 */
	private CSTD0061DirectSQLAdapter _adapter = null;
	private String _appid = null;
	private String _batchName = "Excel Download File Purging";
	private boolean _anyError = false;

	/**
	 * Constructor 
	 */
	public CSTD0093ExcelDownloadFilePurge() {
		//Prepare components
		_adapter = CSTD0061DirectSQLAdapter.getUnmanagedTrxInstance();
	}
	
	public String getBatchName() {
		return _batchName;
	}
	
	//<---------- Section for common function ---------->
	/** Common start log method */
	public void logStart() {
		log("MSTD7000BINF",new String[] {_batchName},CSTD0067Constant.INFO,"S");
		
	}

	/** Common End log method */
	public void logEnd() {
		String endMessage = "MSTD7001BINF";
		String[] args = new String[] {_batchName,"N/A","N/A","N/A"};
		if (_anyError)
			endMessage = "MSTD7002BINF";
		 
		// The code passed to log is the ID chosen here whenever the resolver call succeeds; the
		// MSTD7001BINF or MSTD7002BINF choice above is kept only if creating or querying the
		// resolver throws.
		String newMessageID = _anyError ? "MSTD7067BERR" : "MSTD7066BINF";
		CSTD0069MessageResolver messageResolver;
		try {
			messageResolver = new CSTD0069MessageResolver();
			endMessage = messageResolver.getMessage(newMessageID,null);
			endMessage = newMessageID;
		} catch (Exception error){
			error.printStackTrace();
						
		}
		
		log(endMessage,args,CSTD0067Constant.INFO,"E");
	}
	
	/** Log Stack Trace */
	 private void logStackTrace(Throwable e) {
	 	CSTD0050CommonLogger.logStackTrace(e);
	 }
	 
	 /** Log Info level */
	  private void logInfo(String msgCode, String[] args) {
		log(msgCode, args, CSTD0067Constant.INFO, "P");
	}

	 /** Log Sever Level */
	 private void logError(String msgCode, String[] args) {
		log(msgCode, args, CSTD0067Constant.ERROR, "P");
	 }
	 
	 /** Log this program */
	 private void logDebug(String msgCode, String[] args) {
		log(msgCode, args, CSTD0067Constant.DEBUG, "P");
	}

	private void log(
		String msgCode,
		String[] args,
		int logType,
		String process) {
		//Excepion should be ignored due to it is just logging 
		try {
			ArrayList arguments = null;
			// Fetched on the first log call, which is logStart, and reused after that.
			if (_appid == null)
				_appid = getAppID();
	
			if (args != null) {
				arguments = new ArrayList();
				for (int i = 0; i < args.length; i++) {
					arguments.add(args[i]);
				}
			}
	
			CSTD0050CommonLogger.log(
				_appid,
				"STD",
				"STD009",
				"SYSTEM",
				msgCode,
				process,
				arguments,
				logType,
				CSTD0067Constant.DEST_BOTH,
				this.getClass());
		} catch (CSTD0056CommonException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}

	/**
	 * Returns the sequence's next value, "nosequenceno" on SQLException, or null if the query
	 * returns no rows.
	 */
	private String getAppID() {
		String appid = null;
		String query = "select SEQ_PROCESS_NO.nextval from dual";

		try {
			ArrayList al = _adapter.executeQuery(query);
			if (al!=null && al.size()>0)
				appid = al.get(0).toString();
		} catch (SQLException se) {
			appid = "nosequenceno";
		}

		return appid;
	}
	//<---------- end common function ---------->
	
	/**
	 * Set the number of days as age
	 * @param value String represents number of days as age
	 */
	public void setAgeInDays(String value) throws Exception {
		try {
			// A non-numeric value sets _anyError and rethrows, which sends main to its catch block
			// before any purge.
			_ageInDays = Integer.parseInt(value);
		} catch (Exception ex) {
			_anyError = true;
			throw ex;
		}
	}

	/**
	 * Set the system value 
	 * @param value
	 */
	public void setSystem(String value) throws Exception {
		// main calls this only when -s is present, so a missing -s leaves _system null without an
		// error.
		if (value != null) {
			_system = value;
		} else {
			_anyError = true;
			throw new Exception("System ID value is empty.");
		}
	}
	
	public String getTargetDirectory() {
		String target = null;
		CSTD0068ConfigurationResolver resolver = null;
		resolver = new CSTD0068ConfigurationResolver();
		// purgeRecords joins this path to file names by plain concatenation, so it needs its own
		// trailing separator.
		target = resolver.getProperty("download_default");
	
		return target;
	}	

	public void purgeRecords() throws Exception {
		
		Calendar cal = Calendar.getInstance();
		int age = (_ageInDays * -1);
		
		//Calculate the maximum reduce date (now - age(days))
		//
		//Assume today is 1st January 2006 and Age is 7 days
		//The reduce minimum date is 25th December 2005
		//Thus report that generated before 25th December will be 
		//purged
		//
		cal.add(Calendar.DATE,age); 
		// The time of day is kept, e.g. -t 7 run at noon on the 10th gives a cutoff of noon on the
		// 3rd.
		Date minDateToPurge = cal.getTime();	
		
		StringBuffer sbQuery = new StringBuffer();
		
		// Files of old requests whose status is not '1'
		sbQuery.append("select a.DOC_ID, b.FILE_NAME ");
		sbQuery.append("from TB_L_EXCEL_DOWNLOAD_STATUS a left outer join TB_L_EXCEL_DOWNLOAD_FILE b ");
		sbQuery.append("on a.DOC_ID = b.DOC_ID ");
		// The outer join gives one row per file, or a single row with a null FILE_NAME for a
		// request without files; requests with status '1' are left out.
		sbQuery.append("where a.REQUEST_DT < ? and a.STATUS <> '1' ");

		List params = new ArrayList();
		params.add(minDateToPurge);
		
		String targetDirectory = getTargetDirectory();
		Connection con = null;
		try {
			con = _adapter.getConnection();
			ArrayList records = _adapter.executeQuery(con,sbQuery.toString(),params.toArray());
			// The count logged is the number of joined rows, including requests without a file.
			logInfo("MSTD7061BINF",new String[]{String.valueOf(records.size()),"files"});			
			for (int i = 0; i < records.size(); i++) {
				Object[] detailsList = (Object[])records.get(i);
				String filename = (String)detailsList[1];
				if (filename != null && filename.trim().length()>0) {				
					try {
						System.out.println(targetDirectory + filename);
						File fileToDelete = new File(targetDirectory + filename);						
						// forceDelete throws when the file cannot be removed, including when it is
						// missing; that case is only logged at debug level and the loop goes on.
						FileUtils.forceDelete(fileToDelete);
					} catch (Exception ex) {
						logDebug("MSTD7010BERR",new String[]{filename,targetDirectory});
					} 
				}
			}

			StringBuffer sbDelete = new StringBuffer();
			// Unlike the select, this has no STATUS condition, so every status row older than the
			// cutoff is removed.
			sbDelete.append("delete from TB_L_EXCEL_DOWNLOAD_STATUS where REQUEST_DT < ?");

			con.setAutoCommit(false);
			_adapter.executeUpdate(con,sbDelete.toString(),params.toArray());
			con.commit();
		} catch (Exception e) {
			// Flags the run as failed, logs the message and rethrows to main; the finally block
			// closes the connection and ignores close errors.
			_anyError = true;
			logError("MSTD8002SERR",new String[]{e.getMessage()});
			throw e;
		} finally {
			if (con != null) {
				try {
					con.close();
					con = null;
				} catch (Exception e) {
				}
			}
		}
	}

	/** Excel download file purging executor */
	public static void main(String[] args) {
		CSTD0093ExcelDownloadFilePurge purger =
			new CSTD0093ExcelDownloadFilePurge();
		purger.logStart();
		int success = 1;
		try {
			// Both options need an argument; other options reach the switch and match no case.
			String strOptstring = "s:t:";
			Getopt opt = new Getopt(purger.getBatchName(), args, strOptstring);
			int i;
			while ((i = opt.getopt()) != -1) {
				switch (i) {
					case 's' : //System ID
						{
							purger.setSystem(opt.getOptarg());
						} break;
					case 't' : //age in days
						{
							purger.setAgeInDays(opt.getOptarg());
						} break;
				}
			}
			purger.purgeRecords();
			success = 0;
		} catch (Exception ex) {
			purger.logStackTrace(ex);
			success = 1;
		} finally {
			// The end log and the exit run whether the purge succeeded or threw.
			purger.logEnd();
			System.exit(success);
		}
	}
}
