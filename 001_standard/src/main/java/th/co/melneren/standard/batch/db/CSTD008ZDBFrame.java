/*
 * Keeps one pooled JDBC connection for a batch framework that queues, schedules and tracks jobs in
 * Oracle tables: the batch master TB_M_BATCH, the request queue TB_R_BATCH_QUEUE, the status log
 * TB_L_BATCH_STATUS_LOG, the TB_M_SYSTEM settings and the TB_R_DAEMON flag. The constructor gets
 * the connection with retries and checks the schema once. The two flags it sets then decide which
 * optional columns each insert, select and filter uses. Requests are inserted into the queue and
 * picked by priority up to a free-slot limit, guarded by a per-batch running count that is updated
 * only when UPDATE_DT still matches. Dependencies given to setDependentBatchList hold back batches
 * whose prerequisites are running, and each write commits at once on the shared connection.
 */
package th.co.melneren.standard.batch.db;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import th.co.melneren.standard.batch.constants.CSTD0080Constant;
import th.co.melneren.standard.batch.daemon.CSTD0081BatchDaemonVO;
import th.co.melneren.standard.batch.queue.CSTD0080BatchInfoVO;
import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;

/**
 * Every method runs on the single connection held in con, so an instance serves one caller at a
 * time and must be released with release() once it is no longer needed.
 */
public class CSTD008ZDBFrame {
	// **************************************************************************
	// * Instance Variables
	// **************************************************************************

	private Connection con = null;
	/**
	 * Set at the end of initialize, so it is non-null after construction; the null checks before
	 * each query re-fetch the shared adapter instance if it was ever cleared.
	 */
	private CSTD0061DirectSQLAdapter db = null;

	// Status for Batch
	public static int STATUS_UNKNOWN = -1;
	/**
	 * Codes returned by getBatchStatus; each maps to a substring of the MESSAGE text written by
	 * setBatchStatus.
	 */
	public static int STATUS_SUCCESSFULLY_COMPLETED = 0;
	public static int STATUS_POSTED_FOR_WORK = 1;
	public static int STATUS_PROCESSING = 2;
	public static int STATUS_PROBLEM_ENCOUNTERED = 3;
	public static int STATUS_QUEUE = 4;

	// BFW connection Retry
	public static int BFW_DEFAULT_RETRY_COUNT = 5;
	/**
	 * Delay in milliseconds between connection attempts in initialize; with the default count of 5
	 * a failing database costs 5 sleeps of 5000 ms, 25 seconds in all, before the constructor
	 * throws.
	 */
	public static int BFW_DEFAULT_RETRY_DELAY = 5000;

	/**
	 * True when TB_M_BATCH has a SUPPORT_ID column; decides whether queries add SUPPORT_ID
	 * columns, filters and parameters, and whether PROJECT_CODE is written to the queue and log.
	 */
	public boolean supportidinMasterExists = false;
	/**
	 * True only when TB_R_BATCH_QUEUE has both DESCRIPTION and APP_ID; most writers consult it
	 * only inside the support-id branch, so it has no effect on their SQL when SUPPORT_ID is
	 * absent.
	 */
	public boolean descritpioninMasterExists = false;
	
	/**
	 * Turns the shared Java date and time patterns into an Oracle TO_CHAR mask, for example a time
	 * pattern HH:mm:ss becomes HH24:mi:ss:ff3 with milliseconds added. getBatchInfo and the two
	 * running-count updates must use this same mask so the UPDATE_DT string they compare matches
	 * exactly.
	 */
	private static final String DATE_TIME_FORMAT = CSTD0067Constant.stDateFormat + " "
            + CSTD0067Constant.stTimeFormat.replaceAll("HH", "HH24").replaceAll(":mm", ":mi") + ":ff3";
	
	/**
	 * Keys of batches that must wait. setDependentBatchList rebuilds it from the batches now
	 * running, and updateDependentBatchList adds to it as getAllBatchToRunList picks batches.
	 */
	private ArrayList arrDependentBatchList = null;
	
	/**
	 * Maps a batch key to an ArrayList of keys of batches that depend on it; set together with
	 * arrDependentBatchList, so whenever this is non-null the list is too.
	 */
	HashMap hmDependentBatchConfig = null;

	/******
	 * Constructor for CSTD008ZDBFrame(). Public. Default Retry Count
	 */
	public CSTD008ZDBFrame() throws Exception {
		// Uses the default of 5 attempts spaced 5000 ms apart.
		initialize(BFW_DEFAULT_RETRY_COUNT, BFW_DEFAULT_RETRY_DELAY);
	}

	/******
	 * Constructor for CSTD008ZDBFrame(). Public.
	 */
	public CSTD008ZDBFrame(int retryCount, int retryDelay) throws Exception {
		initialize(retryCount, retryDelay);
	}

	/******
	 * Initialize CSTD008ZDBFrame. Private.
	 */
	private void initialize(int retryCount, int retryDelay) throws Exception {
		// Kept so the fatal message can report how many attempts were made after retryCount has
		// counted down to zero.
		int orgRetryCount = retryCount;
		while (retryCount > 0) {
			try {
				// Only an exception counts as a failed attempt; it triggers the sleep and
				// decrement in the catch block.
				con = this.getConnection();
				if (con != null) {

					// The schema probes run once, on the first working connection, so both flags
					// are set before any query builder reads them.
					this.supportidinMasterExists = this.checkSupportIDInBatchMasterFieldExists();
					this.descritpioninMasterExists = this.checkDescriptionInBatchQueueFieldExists();					

					break;
				}
			} catch (Exception ex) {
				System.out.println("***Encountered connection problem" + ex.getMessage() + ". Retrying in "
						+ String.valueOf(retryDelay) + " ms");
				Thread.sleep(retryDelay);
				retryCount--;
			}
			// Checked after each failed attempt: with retryCount 1, one failure sleeps, drops the
			// count to 0 and throws here instead of looping again.
			if (retryCount == 0) {
				String fatal = "***FATAL error encountered, getConnection() failed after "
						+ String.valueOf(orgRetryCount) + " times. Exiting application.";
				System.out.println(fatal);
				throw new Exception(fatal);
			}

		}
		// Assigned only after a connection exists; a constructor that throws leaves no usable
		// instance.
		db = CSTD0061DirectSQLAdapter.getInstance();
		retryCount = orgRetryCount;
	}

	/******
	 * DBFrame release(). Public Release DB. Put down connection.
	 */
	public void release() {
		// Hands the instance connection back to the connection manager; the con field itself is
		// left as it is.
		releaseConnection(con);
	}

	/*******************************************************************************
	 * Connecting with database==============================================
	 * ==================================
	 */
	/****** DBFrame getConnection(). This method is in public. */
	public Connection getConnection() throws Exception {
		Connection connect = null;
		try {
			// Takes a connection from the singleton manager; errors are printed and rethrown so
			// initialize can count them as failed attempts.
			connect = CSTD008ZConnectionManager.getInstance().acquire();

			return connect;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/****** DBFrame releaseConnection(). This method is in public. */
	public void releaseConnection(Connection con) {
		// A null connection is ignored, and release errors are swallowed so callers can release
		// during cleanup without extra handling.
		if (con != null)
			try {
				CSTD008ZConnectionManager.getInstance().release(con);
				con = null;
			} catch (Exception ex) {
				con = null;
			}
	}

	/**
	 * get whether support id exists in table
	 * 
	 * @return
	 */
	public boolean getsupportidinMasterExists() {
		return this.supportidinMasterExists;
	}

	/**
	 * get whether description field exists in tb_r_batch_queue
	 * 
	 * @return
	 */
	public boolean getDescriptionInMasterExists() {
		return this.descritpioninMasterExists;
	}

	/*******************************************************************************
	 * Batch==========================================================================
	 */
	/*******************************************************************************
	 * getBatchStatus==============================================================
	 */
	public int getBatchStatus(String queueNo) {
		// Stays STATUS_UNKNOWN for a null queue number, an empty result, a query error or a
		// message that matches none of the known phrases.
		int status = STATUS_UNKNOWN;

		if (queueNo != null) {
			StringBuffer sbQuery = new StringBuffer();
			// The inner union joins the latest status-log row for the sequence number with the
			// latest queue row for the same number. The log row carries an empty REQUEST_DATE,
			// which Oracle treats as NULL and sorts first under DESC, so a logged status comes
			// before the QUEUE row when both exist.
			sbQuery.append(" SELECT STATUS ");
			sbQuery.append("  FROM (   ");
			sbQuery.append(" SELECT ");
			sbQuery.append("		s.SEQ_NO       AS SEQ_NO, ");
			sbQuery.append(" b.PROJECT_CODE AS PROJECT_CODE,");
			sbQuery.append(" b.BATCH_ID     AS BATCH_ID,  ");
			sbQuery.append(" b.BATCH_NAME   AS BATCH_NAME, ");
			sbQuery.append(" s.message      AS STATUS, ");
			sbQuery.append(" s.REQUEST_BY   AS REQUEST_BY, ");
			sbQuery.append(" ''             AS REQUEST_DATE, ");
			sbQuery.append(" TO_CHAR(s.RUN_DATE,'DD/MM/YYYY HH24.MI.SS')     AS RUN_DATE ");
			sbQuery.append(" FROM TB_M_BATCH b, ");
			sbQuery.append(" (select * from tb_l_batch_status_log ");
			sbQuery.append(" where (run_date, seq_no) in ");
			sbQuery.append(
					" (select max(run_date), t.seq_no  from tb_l_batch_status_log t group by t.seq_no) ");
			sbQuery.append("  ) s  ");
			sbQuery.append("  WHERE b.BATCH_ID=s.BATCH_ID AND s.SEQ_NO=?");
			sbQuery.append(" UNION ");
			sbQuery.append(" SELECT q.queue_no AS SEQ_NO,");
			sbQuery.append(" B.PROJECT_CODE,B.BATCH_ID,");
			sbQuery.append(" B.BATCH_NAME,'QUEUE' AS MESSAGE,Q.REQUEST_BY,");
			sbQuery.append(
					" TO_CHAR(Q.REQUEST_DATE,'DD/MM/YYYY HH24.MI.SS') AS REQUEST_DATE ,");
			sbQuery.append(" '' AS RUN_DATE ");
			sbQuery.append(" FROM TB_M_BATCH B,(select * from tb_r_batch_queue ");
			sbQuery.append(" where (request_date, queue_no) in ");
			sbQuery.append(
					" (select max(request_date), t.queue_no  from tb_r_batch_queue t group by t.queue_no) ");
			sbQuery.append(" ) q ");
			sbQuery.append(" WHERE B.BATCH_ID=Q.BATCH_ID and q.queue_no = ? ");
			sbQuery.append(" ) ORDER BY REQUEST_DATE DESC,RUN_DATE DESC ");
			try {
				// The same queue number binds both placeholders, one in each half of the union.
				Object[] params = new Object[2];
				params[0] = queueNo;
				params[1] = queueNo;
				if (this.db == null) {
					this.db = CSTD0061DirectSQLAdapter.getInstance();
				}
				ArrayList result = this.db.executeQuery(con, sbQuery.toString(), params);
				// Only the first row is read; an empty result makes get(0) throw, which the catch
				// below turns into STATUS_UNKNOWN.
				String resStatus = (String) result.get(0);
				if (resStatus != null) {
					// Matched as substrings in this order, so a message such as "... SUCCESSFULLY
					// COMPLETED ..." maps to 0, and a QUEUE row maps to no code.
					if (resStatus.indexOf("SUCCESSFULLY COMPLETED") >= 0) {
						status = STATUS_SUCCESSFULLY_COMPLETED;
					} else if (resStatus.indexOf("POSTED FOR WORK") >= 0) {
						status = STATUS_POSTED_FOR_WORK;
					} else if (resStatus.indexOf("PROCESSING") >= 0) {
						status = STATUS_PROCESSING;
					} else if (resStatus.indexOf("PROBLEM ENCOUNTERED") >= 0) {
						status = STATUS_PROBLEM_ENCOUNTERED;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	// ====================================================================
	public int getQueueNo() {
		int queue = 0;
		StringBuffer sbQuery = new StringBuffer();
		// Draws the next value of the Oracle sequence SEQ_QUEUE; each call uses up a number even
		// if the caller never posts with it.
		sbQuery.append("select SEQ_QUEUE.nextval from dual ");
		try {
			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}
			ArrayList result = this.db.executeQuery(con, sbQuery.toString(), null);

			if (!result.isEmpty()) {
				// Oracle NUMBER values come back as BigDecimal and are narrowed to int here.
				queue = ((BigDecimal) result.get(0)).toBigInteger().intValue();
			}

			return queue;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Returns 0 on any failure, so callers cannot tell a failure from an empty result.
			return 0;
		}
	}

	// ====================================================================
	public int getNoOfRunningBatch(String supportID) {
		int runningCount = 0;
		// Sums RUNNING_COUNT over the master rows that match; without a SUPPORT_ID column the
		// supportID argument is ignored and all batches are summed.
		StringBuffer query = new StringBuffer("select sum(RUNNING_COUNT) from TB_M_BATCH ");
		Object[] oParams = null;
		// With a support id, only that support group is counted; with null, only batches that have
		// no support id are counted.
		if (this.supportidinMasterExists) {
			if (supportID != null) {
				// if supportID is not null, retrieve the total running count
				// based on the supportID matching
				oParams = new Object [1];
				oParams[0] = supportID;
				query.append(" where support_id = ?");
			} else {
				// if supportID is null, retrieve the total running count
				// of batches without a supportID in master
				query.append(" where support_id is null or support_id = ''");
			}
		}
		try {
			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}
			ArrayList result = this.db.executeQuery(con, query.toString(), oParams);
			if (result.isEmpty()) {
				return runningCount;
			}
			try {
				// SUM over no matching rows yields NULL, so the cast value is null and
				// toBigInteger throws; the empty catch then leaves the count at 0.
				runningCount = ((BigDecimal) result.get(0)).toBigInteger().intValue();
			} catch (Exception ex) {
			}
			return runningCount;
		} catch (Exception ex) {
			// Query errors also report 0 running batches, which lets the schedulers treat every
			// slot as free.
			return 0;
		}
	}

	// ====================================================================

	/**
	 * getSupportIDInQueue
	 * 
	 * @return : ArrayList
	 */
	public ArrayList getSupportIDInQueue() {

		ArrayList supportIDs = null;
		// Returns the adapter result list as is, or null when the query fails.
		String query = "select distinct support_id from tb_r_batch_queue where support_id is not null or support_id != ''";

		try {
			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}

			supportIDs = this.db.executeQuery(con, query, null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return supportIDs;

	}

	/********
	 * postBatch(). Public This method is for Post Batch to batch fw to run. param
	 * batch info. return true or false.
	 */
	public boolean postBatch(CSTD0080BatchInfoVO batchInfo) {
		boolean status = false;
		CSTD0080BatchInfoVO batchobj = null;
		// Posting needs both a request and a live connection; otherwise false is returned with
		// nothing written.
		if ((batchInfo != null) && (con != null)) {
			try {
				// The batch must already be registered in the master with the request's batch id,
				// and with its project code and support id when those are set; a lookup error is
				// printed and treated as not found.
				batchobj = this.getBatchInfo(batchInfo);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (batchobj != null) { // batchobj
				StringBuffer sbQuery = new StringBuffer();
				sbQuery.append("insert into TB_R_BATCH_QUEUE ");
				// Three column sets match the schema flags: 5 bound values for the base table, 7
				// with SUPPORT_ID and PROJECT_CODE, 9 when DESCRIPTION and APP_ID also exist.
				// REQUEST_DATE is always the database sysdate.
				if (this.supportidinMasterExists) {
					if (this.descritpioninMasterExists) {
						// if support id exists in master, then include it in
						// the
						// insert in table: single / cascade

						sbQuery.append(
								" (REQUEST_ID, BATCH_ID, REQUEST_DATE, REQUEST_BY, PARAMETERS, QUEUE_NO, SUPPORT_ID, PROJECT_CODE, DESCRIPTION, APP_ID) ");
						sbQuery.append(" values (?, ?, sysdate, ?, ?, ?, ?, ?, ?, ?) ");
					} else {
						// if support id exists in master, then include it in
						// the
						// insert in table: single / cascade

						sbQuery.append(
								" (REQUEST_ID, BATCH_ID, REQUEST_DATE, REQUEST_BY, PARAMETERS, QUEUE_NO, SUPPORT_ID, PROJECT_CODE) ");
						sbQuery.append(" values (?, ?, sysdate, ?, ?, ?, ?, ?) ");
					}
				} else {
					sbQuery.append(
							" (REQUEST_ID, BATCH_ID, REQUEST_DATE, REQUEST_BY, PARAMETERS, QUEUE_NO) ");
					sbQuery.append(" values (?, ?, sysdate, ?, ?, ?) ");
				}

				try {
					Object[] params = null;

					if (this.supportidinMasterExists) {
						if (this.descritpioninMasterExists) {
							// Array sizes must equal the placeholder count of the SQL chosen
							// above, 9, 7 or 5, or the bind fails.
							params = new Object[9];
						} else {
							params = new Object[7];
						}
					} else {
						params = new Object[5];
					}

					params[0] = batchInfo.getRequestID();
					params[1] = batchInfo.getBatchID();
					params[2] = batchInfo.getRequestBy();
					params[3] = batchInfo.getParameters();
					// The queue number comes from the request object; QUEUE_NO is later the key
					// for deleteBatchQueue and the SEQ_NO used in the status log.
					params[4] = new Integer(batchInfo.getQueueNo());

					if (this.supportidinMasterExists) {
						// if support id exists in master, then include it in
						// the
						// insert in table: single / cascade
						params[5] = batchInfo.getSupportID();
						params[6] = batchInfo.getProjectCode();

						if (this.descritpioninMasterExists) {
							params[7] = batchInfo.getDescription();
							params[8] = batchInfo.getAppID();
						}
					}

					if (this.db == null) {
						this.db = CSTD0061DirectSQLAdapter.getInstance();
					}

					// Commits at once, so the request is visible to the picker on any other
					// connection; any failure leaves status false.
					this.db.executeUpdate(con, sbQuery.toString(), params, false);
					con.commit();
					status = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { // batchobj
				System.out.println(
						"Error: Cannot match batchid and/or support id to be posted in Batch Master.");
				status = false;
			}
		}
		return status;
	}

	/**
	 * Empty Batch status log before re-running a standalone job
	 * 
	 * @param seqno
	 */
	public void cleanupBatchStatusLog(Integer seqno) {

		StringBuffer sbDelete = new StringBuffer();
		Object[] params = new Object[1];

		// Removes every status-log row for the sequence number, so getBatchStatus no longer finds
		// an old status when a job is re-run.
		sbDelete.append("delete from TB_L_BATCH_STATUS_LOG ");
		sbDelete.append(" where SEQ_NO = ?");

		params[0] = seqno;

		try {
			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}

			this.db.executeUpdate(con, sbDelete.toString(), params, false);
			con.commit();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 
	 * @param batchInfo
	 *            : batch info obj
	 * @param message
	 *            : Post for work , Processing , Successfully Completed, Problem
	 *            Encountered
	 * 
	 */
	public void setBatchStatus(CSTD0080BatchInfoVO batchInfo, String message) {
		// Writes one status-log row keyed by SEQ_NO = queue number; getBatchStatus later reads the
		// newest row for that number.
		if ((batchInfo != null) && (con != null)) {
			try {
				StringBuffer sbInsert = new StringBuffer();
				Object[] params = null;
				sbInsert.append("insert into TB_L_BATCH_STATUS_LOG ");
				// Column sets follow the schema flags: 5 bound values, 8 with SUPPORT_ID,
				// PARAMETERS and PROJECT_CODE, or 10 with DESCRIPTION and APP_ID too; RUN_DATE is
				// database sysdate.
				if (this.supportidinMasterExists) {
					if (this.descritpioninMasterExists) {
						// if support id exists in master, then include it in
						// the
						// log in table: single / cascade
						params = new Object[10];
						sbInsert.append(
								" (BATCH_ID, REQUEST_ID, MESSAGE, REQUEST_BY, RUN_DATE, SEQ_NO, SUPPORT_ID, PARAMETERS, PROJECT_CODE, DESCRIPTION, APP_ID) ");
						sbInsert.append(" values ");
						sbInsert.append("(?, ?, ?, ?, sysdate, ?, ?, ?, ?, ?, ?) ");
					}else{
						// if support id exists in master, then include it in
						// the
						// log in table: single / cascade
						params = new Object[8];
						sbInsert.append(
								" (BATCH_ID, REQUEST_ID, MESSAGE, REQUEST_BY, RUN_DATE, SEQ_NO, SUPPORT_ID, PARAMETERS, PROJECT_CODE) ");
						sbInsert.append(" values ");
						sbInsert.append("(?, ?, ?, ?, sysdate, ?, ?, ?, ?) ");
					}

				} else {

					params = new Object[5];
					sbInsert.append(
							" (BATCH_ID, REQUEST_ID, MESSAGE, REQUEST_BY, RUN_DATE, SEQ_NO) ");
					sbInsert.append(" values ");
					sbInsert.append("(?, ?, ?, ?, sysdate, ?) ");
				}

				params[0] = batchInfo.getBatchID();
				params[1] = batchInfo.getRequestID();
				// Post for work , Processing , Successfully Completed,
				// Problem Encountered
				params[2] = message;
				params[3] = batchInfo.getRequestBy();
				params[4] = new Integer(batchInfo.getQueueNo());

				if (this.supportidinMasterExists) {
					// if support id exists in master, then include it in
					// the
					// log in table: single / cascade
					params[5] = batchInfo.getSupportID();
					// The log stores the display form of the parameters, while postBatch stores
					// the raw form in the queue.
					params[6] = batchInfo.getParametersForDisplay();
					params[7] = batchInfo.getProjectCode();
					
					if(this.descritpioninMasterExists) {
						params[8] = batchInfo.getDescription();
						params[9] = batchInfo.getAppID();
					}
				}

				if (this.db == null) {
					this.db = CSTD0061DirectSQLAdapter.getInstance();
				}

				this.db.executeUpdate(con, sbInsert.toString(), params, false);
				con.commit();
			} catch (Exception ex) {
				// Failures are only printed, so a status row can go unwritten without the caller
				// knowing.
				ex.printStackTrace();
			}
		}
	}

	// ====================================================================
	/**
	 * Delete queue table based on the Queue number
	 * 
	 * @param queueNo
	 * @throws Exception
	 */
	public void deleteBatchQueue(int queueNo) throws Exception {
		try {

			StringBuffer sbDelete = new StringBuffer();
			String[] params = new String[1];

			sbDelete.append("delete from tb_r_batch_queue ");
			sbDelete.append(" where QUEUE_NO = ? ");

			// The queue number is bound as a String and converted by the database for the
			// comparison with QUEUE_NO.
			params[0] = Integer.toString(queueNo);

			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}

			this.db.executeUpdate(con, sbDelete.toString(), params, false);
			con.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown after printing, so the caller sees the failure.
			throw ex;
		}
	}

	/**
	 * Flushed down Batch table on first load on startup
	 * 
	 * @throws Exception
	 */
	public void deleteBatchQueue() throws Exception {
		try {

			StringBuffer sbDelete = new StringBuffer();

			// No WHERE clause: every queued request is removed, which is meant for a clean start.
			sbDelete.append("delete from tb_r_batch_queue ");

			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}
			System.out.println("Flushing down Batch Queue...");
			this.db.executeUpdate(con, sbDelete.toString(), null, false);
			con.commit();
			System.out.println("...flushed down completely.");
		} catch (Exception ex) {
			System.out.println("...incomplete flushed down process.");
			throw ex;
		}
	}

	/******
	 * Reset the running count of all batches in master on startup
	 * 
	 * @return boolean, always false
	 * @throws Exception
	 */
	public boolean resetBatchStatusRunning() throws Exception {
		boolean bStatus = false;

		try {
			StringBuffer sbUpdate = new StringBuffer();

			// Sets RUNNING_COUNT to 0 on every master row, so work left running at shutdown no
			// longer blocks non-concurrent batches.
			sbUpdate.append("update tb_m_batch set RUNNING_COUNT = 0 ");

			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}
			System.out.println("Resetting Flush Count...");

			this.db.executeUpdate(con, sbUpdate.toString(), null, false);
			con.commit();
			System.out.println("... reset successfull.");

		} catch (Exception ex) {
			System.out.println("... incomplete Reset process.");
			throw ex;
		}

		return bStatus;
	}

	/******
	 * Increment Running count on Master Table
	 * 
	 * @param Batch
	 *            info
	 * @return true/false
	 * @throws Exception
	 */
	public boolean incrementBatchStatusRunning(CSTD0080BatchInfoVO batchInfo) throws Exception {
		boolean bStatus = false;

		if (batchInfo != null) {
			try {
				// Reads the current count and the UPDATE_DT string that serves as the version for
				// the update below; an unregistered batch returns false with nothing changed.
				CSTD0080BatchInfoVO tmpBatchInfo = getBatchInfo(batchInfo);

				if (tmpBatchInfo != null) {
					StringBuffer sbUpdate = new StringBuffer();
					Object[] params = new Object[4];

					sbUpdate.append(
							"update tb_m_batch set RUNNING_COUNT = ?, UPDATE_BY = 'STANDARD', UPDATE_DT = systimestamp ");
					// The update applies only if UPDATE_DT still formats to the value read
					// earlier. If another process changed the row in between, no row matches and
					// the update is skipped instead of overwriting its count.
					sbUpdate.append("where BATCH_ID = ? and PROJECT_CODE = ? and ? = TO_CHAR(UPDATE_DT, '");
					sbUpdate.append(CSTD008ZDBFrame.DATE_TIME_FORMAT);
					sbUpdate.append("') ");

					// if support id exists in master, check if the support
					// id specified match the support id in master data

					if (this.supportidinMasterExists) {
						// When the request has a support id, a 5-element array replaces the
						// 4-element one; element 4 is filled now and elements 0 to 3 just below.
						if (batchInfo.getSupportID() != null) {
							params = new Object[5];
							sbUpdate.append(" and SUPPORT_ID = ? ");
							params[4] = batchInfo.getSupportID();
						} else {
							sbUpdate.append(" and SUPPORT_ID is null ");
						}
					}
					// Example: a stored count of 2 is written as 3.
					params[0] = new Integer(tmpBatchInfo.getRunningCount() + 1);
					params[1] = batchInfo.getBatchID();
					params[2] = batchInfo.getProjectCode();
					params[3] = tmpBatchInfo.getUpdateDate();

					if (this.db == null) {
						this.db = CSTD0061DirectSQLAdapter.getInstance();
					}

					// Exactly one affected row means the versioned update won; any other count is
					// logged and false is returned with nothing committed.
					if (this.db.executeUpdateConcurrent(con, sbUpdate.toString(), params) == 1) {
						con.commit();
						bStatus = true;
					} else {
						System.out.println(
								"Update problem occurred on Increment Running Count to BFW. ");
					}

				}
			} catch (Exception ex) {
				throw ex;
			}
		}

		return bStatus;
	}

	/**
	 * Registar Batch job in BFW master
	 * 
	 * @param Batch
	 *            info
	 * @return true/false
	 * @throws Exception
	 */
	public boolean registerBatch(CSTD0080BatchInfoVO batchInfo) throws Exception {
		boolean bStatus = false;
		int runCnt = 0;

		if (batchInfo != null) {
			try {

				// This decremented value is not used in the insert; RUNNING_COUNT is always
				// inserted as the literal 0.
				runCnt = batchInfo.getRunningCount();
				runCnt--;

				StringBuffer sbInsert = new StringBuffer();
				// 7 bound values, or 8 when SUPPORT_ID exists; the literal 0 and the systimestamp
				// and 'STANDARD' values in the SQL take no placeholders.
				Object[] params = new Object[7];

				if (this.supportidinMasterExists) {
					params = new Object[8];
				}

				params[0] = batchInfo.getBatchID();
				params[1] = batchInfo.getProjectCode();
				params[2] = batchInfo.getBatchName();
				params[3] = new Integer(batchInfo.getPriority());
				// The flag is stored inverted: a concurrent batch gets CONCURRENCY_FLAG 0 and a
				// non-concurrent one gets 1.
				if (batchInfo.getConcurrent()) {
					// true
					params[4] = new Integer(0);
				} else {
					// false
					params[4] = new Integer(1);
				}
				params[5] = batchInfo.getRunAs();
				params[6] = batchInfo.getShell();

				if (this.supportidinMasterExists) {
					// if support id exists in master, then include it in
					// the
					// insert
					params[7] = batchInfo.getSupportID();
				}

				sbInsert.append("insert into tb_m_batch ");
				sbInsert.append(
						" (BATCH_ID, PROJECT_CODE, BATCH_NAME, PRIORITY_LEVEL,  CONCURRENCY_FLAG, RUNNING_COUNT, RUN_AS, SHELL, ");

				if (this.supportidinMasterExists) {
					sbInsert.append(
							" CREATE_DT, CREATE_BY, UPDATE_DT, UPDATE_BY, SUPPORT_ID )");
					sbInsert.append(
							" values (?, ?, ?, ?, ?, 0, ?, ?, systimestamp, 'STANDARD', systimestamp, 'STANDARD', ?) ");
				} else {
					sbInsert.append(" CREATE_DT, CREATE_BY, UPDATE_DT, UPDATE_BY )");
					sbInsert.append(
							" values (?, ?, ?, ?, ?, 0, ?, ?, systimestamp, 'STANDARD', systimestamp, 'STANDARD') ");
				}

				if (this.db == null) {
					this.db = CSTD0061DirectSQLAdapter.getInstance();
				}

				// A key clash or other insert error passes to the caller through the rethrow
				// below.
				this.db.executeUpdate(con, sbInsert.toString(), params, false);
				con.commit();

				bStatus = true;

			} catch (Exception ex) {
				throw ex;
			}
		}

		return bStatus;
	}

	/******
	 * Decrement Running count on Master Table
	 * 
	 * @param Batch
	 *            info
	 * @return true/false
	 * @throws Exception
	 */
	public boolean decrementBatchStatusRunning(CSTD0080BatchInfoVO batchInput) throws Exception {

		boolean bStatus = false;
		int runCnt = 0;
		if (batchInput != null) {
			try {
				// The current count and UPDATE_DT version come from the master row that matches
				// the request's batch id, project code and support id.
				CSTD0080BatchInfoVO batchInfo = getBatchInfo(batchInput);
				if (batchInfo != null) {
					runCnt = batchInfo.getRunningCount();
					// Never goes below zero: a stored 0 decrements to -1 and is written back as 0,
					// and a stored 3 becomes 2.
					if (--runCnt < 0) {
						runCnt = 0;
					}

					StringBuffer sbUpdate = new StringBuffer();
					Object[] params = new Object[4];
					sbUpdate.append(
							"update tb_m_batch set RUNNING_COUNT = ?, UPDATE_BY = 'STANDARD', UPDATE_DT = systimestamp  ");
					// Same UPDATE_DT version check as in incrementBatchStatusRunning, using the
					// same format mask so the strings compare equal.
					sbUpdate.append("where BATCH_ID = ? and PROJECT_CODE = ? and ? = TO_CHAR(UPDATE_DT, '");
					sbUpdate.append(CSTD008ZDBFrame.DATE_TIME_FORMAT);
					sbUpdate.append("') ");

					// if support id exists in master, check if the support
					// id specified match the support id in master data

					if (this.supportidinMasterExists) {
						if (batchInput.getSupportID() != null) {
							params = new Object[5];
							sbUpdate.append(" and SUPPORT_ID = ? ");
							params[4] = batchInput.getSupportID();
						} else {
							sbUpdate.append(" and SUPPORT_ID is null ");
						}
					} else {
						params = new Object[4];
					}
					params[0] = new Integer(runCnt);
					params[1] = batchInput.getBatchID();
					params[2] = batchInput.getProjectCode();
					params[3] = batchInfo.getUpdateDate();

					if (this.db == null) {
						this.db = CSTD0061DirectSQLAdapter.getInstance();
					}

					// Fails softly with false when a concurrent change made the version check
					// miss; exceptions still propagate.
					if (this.db.executeUpdateConcurrent(con, sbUpdate.toString(), params) == 1) {
						con.commit();
						bStatus = true;
					} else {
						System.out.println(
								"Update problem occurred on Decrement Running Count to BFW. ");
					}
				}
			} catch (Exception ex) {
				throw ex;
			}
		}

		return bStatus;
	}

	// ====================================================================
	// get next queue on the top of the list
	// ====================================================================
	/******
	 * Get next queue to run
	 * 
	 * @param limit
	 *            maximum number of running batches
	 * @return batch info of the next queue, or null
	 * @throws Exception
	 */
	public CSTD0080BatchInfoVO getNextBatchToRun(int limit) throws Exception {
		CSTD0080BatchInfoVO batchInfo = null;
		StringBuffer sbQuery = null;

		try {
			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}

			// Counts only batches without a support id, as getNoOfRunningBatch(null) does.
			int nRunCnt = this.getNoOfRunningBatch(null);
			// Runs only when fewer than limit batches are busy: with limit 3, a count of 2 goes
			// ahead and a count of 3 returns null.
			if ((nRunCnt == 0) || ((nRunCnt > 0) && (nRunCnt < limit))) {
				sbQuery = new StringBuffer();
				sbQuery.append(
						"select a.QUEUE_NO, a.BATCH_ID, a.REQUEST_ID, a.REQUEST_DATE, a.REQUEST_BY, ");
				sbQuery.append(" a.PARAMETERS, b.SHELL from tb_r_batch_queue a, tb_m_batch b ");
				sbQuery.append(" where a.BATCH_ID = b.BATCH_ID ");
				// Highest priority first, then the oldest queue number within the same priority.
				sbQuery.append(" order by b.PRIORITY_LEVEL DESC, a.QUEUE_NO ASC ");

				CSTD0080BatchInfoVO tmpInfo = null;
				ArrayList result = this.db.executeQuery(con, sbQuery.toString(), null);
				Iterator batchrequest = result.iterator();
				Object[] batchobj = null;
				while (batchrequest.hasNext()) {
					batchInfo = new CSTD0080BatchInfoVO();
					batchobj = (Object[]) batchrequest.next();
					batchInfo.setBatchID((String) batchobj[1]);
					// Looked up by batch id alone, so with a SUPPORT_ID column only master rows
					// with a null support id match, and the oldest such row by CREATE_DT is used.
					tmpInfo = getBatchInfo(batchInfo);

					if (tmpInfo != null) {
						// Takes the first request whose batch is idle or concurrent. A busy
						// non-concurrent batch is skipped and the scan goes on, so the result is
						// null if no row qualifies.
						if ((tmpInfo.getRunningCount() == 0) || (tmpInfo.getConcurrent())) {
							batchInfo = tmpInfo;
							batchInfo.setRequestID((String) batchobj[2]);
							batchInfo.setRequestDate((Date) batchobj[3]);
							batchInfo.setRequestBy((String) batchobj[4]);
							batchInfo.setParameters((String) batchobj[5]);
							batchInfo.setShell((String) batchobj[6]);
							// The request fields from the queue row are copied onto the master
							// copy, so the returned object carries both master settings and
							// request data.
							batchInfo.setQueueNo(((BigDecimal) batchobj[0]).toBigInteger().intValue());
							break;
						} else {
							batchInfo = null;
						}
					} else {
						batchInfo = null;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			batchInfo = null;
			// Errors are rethrown after printing; the caller gets an exception, not a null.
			throw ex;
		}
		return batchInfo;
	}

	/*
	 * get list of Batch to run
	 */
	public CSTD0080BatchInfoVO[] getAllBatchToRunList(int limit, String supportid) throws Exception {
		CSTD0080BatchInfoVO batchInfo = null;
		ArrayList batchInfoList = null;
		CSTD0080BatchInfoVO[] finalBatchList = null;
		StringBuffer sbQuery = null;
		Object[] oParams = null;
		HashMap tmpBatchNotToRun = null;
		
		try {
			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}

			// Counts the running batches for this support id, or those with no support id when
			// supportid is null, so each support group has its own limit.
			int nRunCnt = this.getNoOfRunningBatch(supportid);
			if ((nRunCnt == 0) || ((nRunCnt > 0) && (nRunCnt < limit))) {
				sbQuery = new StringBuffer();
				sbQuery.append(
						"select distinct a.QUEUE_NO, a.BATCH_ID, a.REQUEST_ID, a.REQUEST_DATE, a.REQUEST_BY, ");
				sbQuery.append(" a.PARAMETERS, b.SHELL, b.PROJECT_CODE  ");

				if (this.supportidinMasterExists) {
					sbQuery.append( ", a.support_id" );
					
					if (this.descritpioninMasterExists) {
						sbQuery.append( ", a.description, a.app_id" );
					}					
				}

				sbQuery.append(
						", b.PRIORITY_LEVEL from tb_r_batch_queue a, tb_m_batch b where a.BATCH_ID = b.BATCH_ID ");

				if (this.supportidinMasterExists) {
					// in case that they are two batches from different
					// project code has the same batch id, try to differentiate
					// them
					// in active check, so a project wouldn't use the project
					// code of another project
					// ie. P0 != P1
					sbQuery.append(" and (a.PROJECT_CODE = b.PROJECT_CODE or a.PROJECT_CODE IS NULL) ");

					if (supportid != null) {
						oParams = new Object[1];
						oParams[0] = supportid;
						// Both the queue row and the master row must carry the requested support
						// id; with null, both must have none.
						sbQuery.append(" AND a.SUPPORT_ID = b.SUPPORT_ID AND a.SUPPORT_ID = ?");
					} else {
						sbQuery.append(" AND (a.SUPPORT_ID IS NULL AND b.SUPPORT_ID IS NULL) ");
					}
				}

				// Highest priority first, then the earliest request date, then the lowest queue
				// number.
				sbQuery.append(" order by b.PRIORITY_LEVEL DESC, a.REQUEST_DATE, a.QUEUE_NO ASC ");

				CSTD0080BatchInfoVO tmpInfo = null;
				ArrayList result = this.db.executeQuery(con, sbQuery.toString(), oParams);
				Iterator batchrequest = result.iterator();
				Object[] batchobj = null;
				int iProcessListToExecute = 0;
				int iProcessListFilledUpIndex = 0;
				int iProcessOnQueue = result.size();

				// Free slots: with limit 5 and 2 running there are 3. When 10 requests are queued
				// at most 3 are picked, and when only 2 are queued the cap below lowers the target
				// to 2.
				iProcessListToExecute = limit - nRunCnt;
				
				// No list is built when no slot is free or the queue is empty, so the method then
				// returns null, not an empty array.
				if( iProcessListToExecute >0 && iProcessOnQueue > 0 ) {
					

					if ( iProcessOnQueue < iProcessListToExecute )
							iProcessListToExecute = iProcessOnQueue;

					// Per-call record of non-concurrent batch keys already picked, so a second
					// queued request for the same batch waits until a later call.
					tmpBatchNotToRun = new HashMap ();
					batchInfoList = new ArrayList();
					
					do {
						// Stops when the queue rows run out even if slots remain; the continue
						// statements below also jump to the loop test without adding to the picked
						// count.
						if(!batchrequest.hasNext())
							break;
                        batchInfo = null;
						batchobj = (Object[]) batchrequest.next();
						CSTD0080BatchInfoVO batchInput = new CSTD0080BatchInfoVO();
						batchInput.setBatchID((String) batchobj[1]);
						batchInput.setProjectCode((String) batchobj[7]);
						
						// The support id is set on the lookup only when filtering by one;
						// otherwise it stays null and getBatchInfo matches master rows without a
						// support id.
						if( this.supportidinMasterExists
							&& ( supportid != null )
						)
							batchInput.setSupportID( (String)batchobj[8] );							
							
						
						// A request whose master row is not found gets a null here and is skipped
						// without using a slot.
						tmpInfo = getBatchInfo( batchInput );
						
						if( tmpInfo != null ) {
						
							// A non-concurrent batch that is already running is left in the queue.
							if( ( tmpInfo.getRunningCount() != 0 ) 
									&& (! tmpInfo.getConcurrent()) ) {
									batchInfo = null;
									continue;
							} else if( tmpBatchNotToRun.get( tmpInfo.getBatchUniqueKey() ) !=  null ) {
									// skip non concurrent and already included
									continue;
							}
							else if( isDependentBatch(tmpInfo.getBatchUniqueKey()) ) {
								
								// Skip because of dependency
								StringBuffer dependentBatchInfo = new StringBuffer();
								dependentBatchInfo.append(new StringBuffer(" Queue No: ").append(batchobj[0]).toString());
								if( tmpInfo.getProjectCode() != null) {
									dependentBatchInfo.append(new StringBuffer(" Project Code: ").append(tmpInfo.getProjectCode()).toString());
								}
								if( tmpInfo.getBatchID() != null) {
									dependentBatchInfo.append(new StringBuffer(" Batch ID: ").append(tmpInfo.getBatchID()).toString());
								}
								if( tmpInfo.getSupportID() != null ) {
									dependentBatchInfo.append(new StringBuffer(" Support ID: ").append(tmpInfo.getSupportID()).toString());
								}
								System.out.println( new StringBuffer("Skipping ").append(dependentBatchInfo).append(" bacause of batch dependency.").toString() );								
                                continue;
							}
							
							// Once a batch is picked, the batches that depend on it are added to
							// the dependent list, so later rows in this same pass that depend on
							// it are skipped.
							updateDependentBatchList(tmpInfo.getBatchUniqueKey());
							// Only non-concurrent batches are recorded; a concurrent batch may be
							// picked once for each of its queued requests.
							if( ! tmpInfo.getConcurrent() )
								tmpBatchNotToRun.put( tmpInfo.getBatchUniqueKey(), tmpInfo.getBatchID() );
							
							batchInfo = tmpInfo;
							batchInfo.setQueueNo(((BigDecimal) batchobj[0]).toBigInteger()
									.intValue());

							batchInfo.setRequestID((String) batchobj[2]);
							batchInfo.setRequestDate((Date) batchobj[3]);
							batchInfo.setRequestBy((String) batchobj[4]);
							batchInfo.setParameters((String) batchobj[5]);
							batchInfo.setShell((String) batchobj[6]);
							// Project code and the optional support, description and app id values
							// come from the queue row, overriding the copies read from the master.
							batchInfo.setProjectCode((String) batchobj[7]);

							if (this.supportidinMasterExists) {
								batchInfo.setSupportID((String) batchobj[8]);
								if (this.descritpioninMasterExists) {
									batchInfo.setDescription((String) batchobj[9]);
									batchInfo.setAppID((String) batchobj[10]);
								}								
							}

							batchInfoList.add(batchInfo);
							
							iProcessListFilledUpIndex++;
						}
				
					} while( iProcessListFilledUpIndex < iProcessListToExecute );

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			batchInfo = null;
			throw ex;
		}

		// Copies the picked requests into an array in pick order, which is the priority order of
		// the query.
		if (batchInfoList != null) {
			finalBatchList = new CSTD0080BatchInfoVO[batchInfoList.size()];

			for (int i = 0; i < batchInfoList.size(); i++) {
				finalBatchList[i] = (CSTD0080BatchInfoVO) batchInfoList.get(i);
			}

			return finalBatchList;
		}

		return finalBatchList;
	}
	
	public void setDependentBatchList(HashMap config)
	{
		// Rebuilds the dependent list from scratch each call; a null config leaves both the
		// previous config and list in place.
		ArrayList arrRunningBatchKeyList=new ArrayList();
		ArrayList arrRunningBatchList=null;
		ArrayList tmpDependentBatch=new ArrayList();
		StringBuffer sbQuery = new StringBuffer();
		try{
			
			if( config != null )
			{

				hmDependentBatchConfig = config;
				
				arrDependentBatchList = new ArrayList();
				
					// keys of all running batches: PROJECT_CODE + BATCH_ID + SUPPORT_ID (optional)
					sbQuery.append("SELECT PROJECT_CODE,BATCH_ID");
					if(supportidinMasterExists){
						sbQuery.append(" ,SUPPORT_ID");
					}
					sbQuery.append(" FROM TB_M_BATCH WHERE RUNNING_COUNT <> 0");
					// Uses db directly; it is set by the constructor, so it is non-null here.
					arrRunningBatchList = db.executeQuery(con,sbQuery.toString(),null);
					
					Iterator itrAllRunningBatch = arrRunningBatchList.iterator();
					Object[] objAllRunningBatch = null;
					while(itrAllRunningBatch.hasNext() )
					{						
						// 100 ms pause per running batch row
						Thread.sleep(100);

						objAllRunningBatch = (Object[])itrAllRunningBatch.next();
						// Three columns means the support-id column was selected; a null support
						// id adds nothing to the key.
						if(objAllRunningBatch.length==3)
						arrRunningBatchKeyList.add(new StringBuffer(objAllRunningBatch[0].toString()).append(objAllRunningBatch[1].toString()).append(objAllRunningBatch[2]==null?"":objAllRunningBatch[2].toString()).toString());
						else
						arrRunningBatchKeyList.add(new StringBuffer(objAllRunningBatch[0].toString()).append(objAllRunningBatch[1].toString()).toString());
					}
				
					// collect the batches that depend on the running ones
					String strRunningBatch="";					
					for(int i=0;i<arrRunningBatchKeyList.size() ;++i)
					{
						strRunningBatch = (String)arrRunningBatchKeyList.get(i);
						// Running batches with no entry in the config hold back nothing.
						tmpDependentBatch=(ArrayList)hmDependentBatchConfig.get(strRunningBatch);
						
						if(tmpDependentBatch==null)
						continue;
						
						for(int ii=0;ii<tmpDependentBatch.size();++ii)
						{
							// The contains check keeps each dependent key once, even when several
							// running batches list it.
							if(!arrDependentBatchList.contains(tmpDependentBatch.get(ii)))
							{
								arrDependentBatchList.add(tmpDependentBatch.get(ii));
							}
						}
					}//for	
			
			}
	   }//try
		catch(Exception e)
		{
			// Errors are only printed, leaving the dependent list as far as it was built.
			e.printStackTrace();
		}
	}
	
	private void updateDependentBatchList(String strODBUniqueKey)
	{
		ArrayList tmpDependentBatch=new ArrayList();
			
			// Does nothing until setDependentBatchList has set a config; since that method sets
			// both fields together, arrDependentBatchList is non-null whenever this check passes.
			if( hmDependentBatchConfig != null 
				&&	hmDependentBatchConfig.containsKey(strODBUniqueKey) ) 
			{
				tmpDependentBatch=(ArrayList)hmDependentBatchConfig.get(strODBUniqueKey);
				
				if(tmpDependentBatch == null )
							return ;
				
				for(int ii=0;ii< tmpDependentBatch.size();++ii)
				{
					if(! arrDependentBatchList.contains(tmpDependentBatch.get(ii)) )
					{
						arrDependentBatchList.add( tmpDependentBatch.get(ii) );
					}
				}//for	
			}
	}
	
	/**
	 * Check whether the batch key is in the dependent batch list
	 * 
	 * @param strODBUniqueKey
	 * 
	 * @return true if the batch must wait for a running batch
	 */
	private boolean isDependentBatch(String strODBUniqueKey)
	{
		// Returns false before setDependentBatchList has run, so no dependency checks apply until
		// then.
		if(arrDependentBatchList != null
		   && arrDependentBatchList.contains(strODBUniqueKey)
		 )
			return true;
		
		return false;
	}

	/**
	 * check if <fieldname> field exists on given <tablename>,
	 * 
	 * 
	 * @return : boolean
	 */
	private boolean checkIfExtraFieldExists(String  fieldname, String tablename) {

		boolean exists = false;

		ResultSet rs = null;

		try {

			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}

			// rownum = 1 is Oracle syntax that limits the read to at most one row; the column
			// metadata is available even when the table is empty. The table name is built into the
			// SQL text, not bound.
			rs = this.db.executeQueryToResultSet(con,
					"select * from " + tablename + " where rownum = 1", null);

			ResultSetMetaData meta = rs.getMetaData();

			for (int i = 0; i < meta.getColumnCount(); i++) {

				// JDBC column indexes start at 1, hence i + 1; names are compared ignoring case.
				if (meta.getColumnName((i + 1)).equalsIgnoreCase(fieldname)) {
					exists = true;
					break;
				}
			}

		} catch (Exception ex) {
			// Any error, such as a missing table, makes the check report false.
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception ex) {
				}
			}
		}

		return exists;
	}
	
	/**
	 * check if the support id field is avail on table tb_m_batch which to be
	 * used on running specific BFW support ID for single or cascade run.
	 * 
	 * 
	 * @return : boolean
	 */
	public boolean checkSupportIDInBatchMasterFieldExists() {

		return checkIfExtraFieldExists("support_id", "tb_m_batch");

	}

	/**
	 * check if the description field is avail on table tb_r_batch_queue 
	 * 
	 * 
	 * @return : boolean
	 */	
	public boolean checkDescriptionInBatchQueueFieldExists() {

		// Needs both DESCRIPTION and APP_ID on the queue table; one of the two alone counts as
		// absent, because the writers always insert the pair together.
		if (checkIfExtraFieldExists("description", "tb_r_batch_queue") &&  checkIfExtraFieldExists("app_id", "tb_r_batch_queue" ))
			return true;
		
		return false;

	}	

	/******
	 * getBatchInfo is to get info of batch.
	 * 
	 * @param inputBatch
	 *            batch to look up
	 * @return CSTD0080BatchInfoVO, or null if not found
	 */
	public CSTD0080BatchInfoVO getBatchInfo(CSTD0080BatchInfoVO inputBatch) throws Exception {
		CSTD0080BatchInfoVO batchInfo = null;

		StringBuffer sbQuery = new StringBuffer();
		ArrayList queryParams = new ArrayList();
		sbQuery.append(
				"select BATCH_ID,PROJECT_CODE,BATCH_NAME,SHELL,PRIORITY_LEVEL,CONCURRENCY_FLAG,RUNNING_COUNT,RUN_AS, TO_CHAR(UPDATE_DT, '");
		sbQuery.append(CSTD008ZDBFrame.DATE_TIME_FORMAT);
		sbQuery.append("') ");

		if (this.supportidinMasterExists) {
			sbQuery.append(" ,SUPPORT_ID");
		}

		// Batch id is always matched; project code only when the caller set one. With a SUPPORT_ID
		// column, a null support id matches only master rows without one.
		sbQuery.append(" from tb_m_batch where BATCH_ID = ?");
		queryParams.add(inputBatch.getBatchID());
		
		if (inputBatch.getProjectCode() != null) {
			sbQuery.append(" and PROJECT_CODE = ?");
			queryParams.add(inputBatch.getProjectCode());
		}
		sbQuery.append(" ");

		if (this.supportidinMasterExists) {

			if (inputBatch.getSupportID() != null) {
				sbQuery.append(" and SUPPORT_ID = ?");
				queryParams.add(inputBatch.getSupportID());
			} else {
				sbQuery.append(" and SUPPORT_ID is null ");
			}
		}

		// When several master rows match, the oldest by CREATE_DT is the one returned.
		sbQuery.append(" order by CREATE_DT asc");

		try {

			if (this.db == null) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}

			ArrayList result = this.db.executeQuery(con, sbQuery.toString(), queryParams.toArray());
			Iterator batch = result.iterator();
			Object[] batchobj = null;

			if (batch.hasNext()) {
				batchInfo = new CSTD0080BatchInfoVO();
				batchobj = (Object[]) batch.next();
				batchInfo.setBatchID((String) batchobj[0]);
				batchInfo.setProjectCode((String) batchobj[1]);
				batchInfo.setBatchName((String) batchobj[2]);
				batchInfo.setShell((String) batchobj[3]);
				batchInfo.setPriority(((BigDecimal) batchobj[4]).toBigInteger().intValue());
				// The raw CONCURRENCY_FLAG number is handed to the value object, which decides how
				// it maps to getConcurrent.
				batchInfo.setConcurrent(((BigDecimal) batchobj[5]).toBigInteger().intValue());
				batchInfo.setRunningCount(((BigDecimal) batchobj[6]).toBigInteger().intValue());
				batchInfo.setRunAs((String) batchobj[7]);
				// UPDATE_DT formatted with DATE_TIME_FORMAT; the running-count updates bind this
				// string back as their version check.
				batchInfo.setUpdateDate((String) batchobj[8]);

				if (this.supportidinMasterExists) {
					batchInfo.setSupportID((String) batchobj[9]);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			batchInfo = null;
			throw ex;
		}
		return batchInfo;
	}
	
	/**
	 * get Monitoring batch configuration value 
	 * @param strCategory
	 * @param strSubCategory
	 * @return object of CSTD0081BatchDaemonVO
	 * @throws SQLException
	 */
	public CSTD0081BatchDaemonVO getValueFromSystemMaster(String strCategory, String strSubCategory)
			throws SQLException {
		ArrayList result = null;
		CSTD0081BatchDaemonVO batchDaemonVO = null;
		StringBuffer sbQuery = new StringBuffer();
		Object[] params = new Object[2];
		sbQuery.append("SELECT CD,VALUE FROM TB_M_SYSTEM");
		sbQuery.append(" WHERE CATEGORY=?");
		// Loads both the rows for the given sub-category and the shared COMMON rows. When both
		// define the same CD, the row that comes later in the result overwrites the earlier one.
		sbQuery.append(" AND (SUB_CATEGORY=? OR SUB_CATEGORY='COMMON')");
		sbQuery.append(" ORDER BY CD");
		params[0] = strCategory;
		params[1] = strSubCategory;

		if (db == null) {
			db = CSTD0061DirectSQLAdapter.getInstance();
		}

		// get result from 'select'
		result = db.executeQuery(con, sbQuery.toString(), params);

		// Returns null when no row matches, not an object with empty fields.
		if ((result != null) && (result.size() > 0)) {
			batchDaemonVO = new CSTD0081BatchDaemonVO();
			Iterator itrMonitoringConfig = result.iterator();
			Object[] objMonitoringConfig = null;
			while (itrMonitoringConfig.hasNext()) {
				objMonitoringConfig = (Object[]) itrMonitoringConfig.next();
				String strCD = (String) objMonitoringConfig[0];
				String strValue = (String) objMonitoringConfig[1];
				if (strCD != null) {
					if (strCD.equalsIgnoreCase(CSTD0080Constant.BFW_MAIL_FROM)) {
						batchDaemonVO.setMailFrom(strValue);
					} else if (strCD.equalsIgnoreCase(CSTD0080Constant.BFW_MAIL_TO)) {
						batchDaemonVO.setMailTO(strValue);
					} else if (strCD.equalsIgnoreCase(CSTD0080Constant.BFW_MAIL_CC)) {
						batchDaemonVO.setMailCC(strValue);
					} else if (strCD.equalsIgnoreCase(CSTD0080Constant.BFW_MAIL_BCC)) {
						batchDaemonVO.setMailBCC(strValue);
					} else if (strCD.equalsIgnoreCase(CSTD0080Constant.BFW_MAIL_SUBJECT)) {
						batchDaemonVO.setMailSubject(strValue);
					} else if (strCD.equalsIgnoreCase(CSTD0080Constant.BFW_MAIL_BODY)) {
						// Both lower- and upper-case <br> tags become the platform line separator,
						// so a stored body with <br> tags yields a multi-line mail body.
						strValue = strValue.replaceAll("<br>", System.getProperty("line.separator"));
						strValue = strValue.replaceAll("<BR>", System.getProperty("line.separator"));
						batchDaemonVO.setMailBody(strValue);
					} else if (strCD.equalsIgnoreCase(CSTD0080Constant.BFW_MONITORING_INTERVAL)) {
						// The interval values must be plain integers; any other text makes
						// Integer.parseInt throw a NumberFormatException out of this method.
						batchDaemonVO.setInterval(Integer.parseInt(strValue));
					} else if (strCD.equalsIgnoreCase(CSTD0080Constant.BFW_MONITORING_RESEND_INTERVAL)) {
						batchDaemonVO.setResendInterval(Integer.parseInt(strValue));
					}
				}
			}
		}

		return batchDaemonVO;
	}
	
	/**
	 * get last posting time
	 * 
	 * @return Date
	 * @throws SQLException
	 */
	public Date getLastPostingTime()
			throws SQLException {
		Date lastPostingDate = null;
		ArrayList result = null;
		StringBuffer sbQuery = new StringBuffer();

		// MAX over the posted-for-work log rows gives one row, with a null value when nothing has
		// been posted, so the method then returns null.
		sbQuery.append("SELECT MAX(RUN_DATE) ");
		sbQuery.append("FROM TB_L_BATCH_STATUS_LOG ");
		sbQuery.append("WHERE MESSAGE='POSTED FOR WORK'");

		if (db == null) {
			db = CSTD0061DirectSQLAdapter.getInstance();
		}

		// get result from 'select'
		result = db.executeQuery(con, sbQuery.toString(), null);

		if (result != null) {
			Object objMonitoringConfig = result.get(0);
			lastPostingDate = (Date) objMonitoringConfig;
		}

		return lastPostingDate;
	}

        /**
         * Return the number of requests in the batch queue.
         * 
	 * @return int
	 * @throws SQLException
	 */
	public int getODBOnQueueCount()
			throws SQLException {
		ArrayList result = null;
                int cntODB = 0;
		StringBuffer sbQuery = new StringBuffer();

		sbQuery.append("SELECT COUNT(1) ");
		sbQuery.append("FROM TB_R_BATCH_QUEUE ");                

		if (db == null) {
			db = CSTD0061DirectSQLAdapter.getInstance();
		}

		// get result from 'select'
		result = db.executeQuery(con, sbQuery.toString(), null);

		// COUNT always returns one row; the value is parsed from its string form and is 0 when the
		// queue is empty.
		if ( ( result != null ) && ( ( Integer.parseInt( result.get(0).toString()) ) > 0 ) ) {
			cntODB = Integer.parseInt( result.get(0).toString());                       
		}

		return cntODB;
	}
	
        /**
	 * Return the current database timestamp as a string.
         * 
	 * @return String
	 * @throws SQLException
	 */
	public String getDBTime()
			throws SQLException {
		String oldestQueueDate = null;
		ArrayList result = null;
		StringBuffer sbQuery = new StringBuffer();

		// The ff6 mask keeps microseconds; compareOldestQueueToTimeCheck parses strings in this
		// same mask, so a value from here can be passed to it as the checkpoint.
		sbQuery.append("SELECT TO_CHAR(SYSTIMESTAMP,'dd-mm-yy hh24.mi.ss.ff6') ");
		sbQuery.append("FROM DUAL ");                

		if (db == null) {
			db = CSTD0061DirectSQLAdapter.getInstance();
		}

		// get result from 'select'
		result = db.executeQuery(con, sbQuery.toString(), null);

		if (result != null) {
			Object objMonitoringConfig = result.get(0);
			oldestQueueDate = (String) objMonitoringConfig;
		}

		return oldestQueueDate;
	}
        
        /**
	 * Check for a pending request in the queue 
	 * requested at or after strTimeCheck.
         * 
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean compareOldestQueueToTimeCheck(String strTimeCheck)
			throws SQLException {
		String oldestQueueDate = null;
		ArrayList result = null;
                boolean isMoreThan = true;
		StringBuffer sbQuery = new StringBuffer();
		Object[] params = new Object[1];

		// MIN over the requests at or after the checkpoint is null when none exist, which this
		// method turns into false.
		sbQuery.append("SELECT TO_CHAR(MIN(REQUEST_TIME))");
		sbQuery.append("FROM TB_R_BATCH_QUEUE ");                
                sbQuery.append("WHERE REQUEST_TIME >= TO_TIMESTAMP(?,'dd-mm-yy hh24.mi.ss.ff6') ");
                params[0] = strTimeCheck;
                
		if (db == null) {
			db = CSTD0061DirectSQLAdapter.getInstance();
		}

		// get result from 'select'
		result = db.executeQuery(con, sbQuery.toString(), params);

		if (result != null) {
			Object objMonitoringConfig = result.get(0);
                        oldestQueueDate = (String) objMonitoringConfig;                        
                        
                        // An empty string is treated like null, both meaning no request at or
                        // after the checkpoint.
                        if(( oldestQueueDate == null )
                            || ( oldestQueueDate.equals("") ) ) { 
                            // null means no record at or after timeCheck
                            isMoreThan = false;
                        }
		} else {
                    // null means no record at or after timeCheck
                    isMoreThan = false;                    
                }

		return isMoreThan;
	}        
        
        /**
         * Check for pre-existing batch deamon in DB. 
         * Return true if exists, else false.
         * @return
         */
    
    public boolean hasDaemonRunning() 
                throws SQLException {
            ArrayList result = null;
            StringBuffer sbQuery = new StringBuffer();
            
            // Any row in TB_R_DAEMON counts as a daemon already running, whatever server it names.
            sbQuery.append("SELECT COUNT(1) ");
            sbQuery.append("FROM TB_R_DAEMON ");                
            
            if (db == null) {
                db = CSTD0061DirectSQLAdapter.getInstance();
            }
            
            // get result from 'select'
            result = db.executeQuery(con, sbQuery.toString(), null);
            
            if ( ( result != null ) && ( ( Integer.parseInt( result.get(0).toString()) ) > 0 ) ) {
                return true;
            }
            
            return false;
        }
        
       /**
        * Create Deamon Flag. This is only running when Daemon starts running
        * @return
        * @throws Exception
        */
        public boolean createDaemonFlag() throws Exception {
        boolean bStatus = false;
        try{
            StringBuffer sbInsert = new StringBuffer();
            sbInsert.append("INSERT INTO TB_R_DAEMON (SERVER_NAME,START_DATE) ");
            sbInsert.append("values (?,systimestamp)");
            
            Object[] params = new Object[1];
            
            // Stores the local host name with the database timestamp; a host-name lookup failure
            // is rethrown unchanged and nothing is inserted.
            params[0] = InetAddress.getLocalHost().getHostName();
            
            // Uses db directly; it is set by the constructor.
            db.executeUpdate(con, sbInsert.toString(), params, false);
            con.commit();
            
            bStatus = true;
        }catch (UnknownHostException uhe) {
            throw uhe;
        }  catch (Exception e) {
                e.printStackTrace();
                throw e;
        }
        return bStatus;
        }
        
	/**
	 * Delete deamon record
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	public boolean deleteDaemonFlag() throws Exception {
	boolean bStatus = false;
	// Deletes every daemon row, not only the one for this host, so hasDaemonRunning reports false
	// afterwards.
	String strDelete = "delete from TB_R_DAEMON";
		try{
			if( this.db==null ) {
				this.db = CSTD0061DirectSQLAdapter.getInstance();
			}			

			db.executeUpdate(con, strDelete.toString(), null,false);
			con.commit();
			
			bStatus = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}	
		return bStatus;
	}	
}
