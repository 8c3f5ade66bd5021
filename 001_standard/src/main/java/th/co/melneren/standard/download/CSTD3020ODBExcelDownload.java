/*
 * Queues an Excel or CSV download request. It generates a document ID, inserts a status row in
 * state ON_QUEUE holding the query and output options, and optionally adds one role row per
 * allowed role. It then posts a batch request carrying module, function and document ID, plus "C"
 * for CSV, to the batch framework. Everything shares one connection with auto-commit off. The work
 * is committed only after the batch post succeeds and is rolled back on failure. The isCSVType
 * instance flag is set by requestCSVDownload and cleared after every request.
 */
package th.co.melneren.standard.download;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import th.co.melneren.standard.batch.queue.CSTD0080BatchInfoVO;
import th.co.melneren.standard.batch.queue.CSTD0080BatchQueueRequest;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.download.vo.CSTD3020ODBExcelDownloadVO;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;
import th.co.melneren.standard.util.CSTD2011DocNoGenUtil;

/**
 * This utility is responsible for sending the requests
 * and records to be processed.
 */
public class CSTD3020ODBExcelDownload {
	/**
	 * Status codes stored as one-character strings; only ON_QUEUE is written by this class.
	 */
	public static final char ON_QUEUE = '1';
	public static final char PROCESSING = '2';
	public static final char DOWNLOAD = '3';
	public static final char CANCEL_USER = '4';
	public static final char CANCEL_SYSTEM = '5';
	public static final char DELETED = '6';
	public static final char ERROR = '7';
	
	/**
	 * Configuration key of the download batch ID.
	 */
	public static final String ODB_EXCEL_BATCH_ID = "download_batch_id";
	/**
	 * System id
	 */
	public static final String PRJ_CD_CONFIG = "sysid";

	/**
	 * Sequence code passed to the document number generator together with the current date.
	 */
	protected static final String DOC_SEQ_CD = "D";
	protected CSTD0061DirectSQLAdapter _adapter = null;
	protected boolean isCSVType = false;

	/**
	 * Constructor
	 */
	public CSTD3020ODBExcelDownload() {
		_adapter = CSTD0061DirectSQLAdapter.getExtendedInstance();
	}

	/**
	 * Will generate a unique DOC ID to be used in pairing the records from
	 * 			TB_L_EXCEL_DOWNLOAD_STATUS 
	 * 					and 
	 * 			TB_L_EXCEL_DOWNLOAD_DATA.
	 * 
	 * @return
	 * @throws CSTD0056CommonException
	 */
	public String generateDocID() throws CSTD0056CommonException {
		// A null or blank generated ID is turned into an MSTD1009AERR error, so callers always get
		// a non-empty ID.
		String docID = "";

		CSTD2011DocNoGenUtil docGen = new CSTD2011DocNoGenUtil();

		try {
			docID = docGen.genDOCNO(DOC_SEQ_CD, new Date());
		} catch (CSTD0056CommonException ex) {
			throw ex;
		}

		if(docID == null || docID.trim().length() == 0) {
			throw CSTD0054ErrorUtil.generateError("MSTD1009AERR", "Unable to generate Doc ID.");
		}
		
		return docID;
	}

	public String requestCSVDownload(CSTD3020ODBExcelDownloadVO downloadParams, String userID) throws CSTD0056CommonException {
		// The flag is read when building the batch parameters and reset in the finally block, so
		// only this call produces a CSV request.
		isCSVType = true;
		return requestExcelDownload(downloadParams, userID);
	}

	/**
	 * @param downloadParams 	Information needed for XLS Generation
	 * @param userID 			ID of the user
	 * @return DOC NO Number
	 */
	public String requestExcelDownload(CSTD3020ODBExcelDownloadVO downloadParams, String userID) throws CSTD0056CommonException {
		// The document ID is generated before the transaction begins, so it is consumed even if
		// queuing later fails.
		String docID = generateDocID();
		return requestExcelDownload(downloadParams, userID, docID);
	}

	/**
	 * @param downloadParams 	Information needed for XLS Generation
	 * @param userID 			ID of the user
	 * @param docID				Generated Doc No.
	 * @return DOC NO Number
	 */
	protected String requestExcelDownload(CSTD3020ODBExcelDownloadVO downloadParams, String userID, String docID) 
											throws CSTD0056CommonException {
		Connection connection = null;
		
		try {
			connection = _adapter.getConnection();
			// Auto-commit is off so the status row, the role rows and the batch post succeed or
			// fail together.
			connection.setAutoCommit(false);		

			StringBuffer sbInsert = new StringBuffer();
			
			sbInsert.append("insert into TB_L_EXCEL_DOWNLOAD_STATUS ");
			sbInsert.append("(DOC_ID, FUNCTION_ID, MODULE_ID, REPORT_NAME, ");
			sbInsert.append("SQL_STMT, STATUS, EXT_XLS_GEN, EXT_XLS_PARAMS, REQUEST_BY, REQUEST_DT, ");
			sbInsert.append("UPDATE_BY, UPDATE_DT "); 
			sbInsert.append(", MAX_EXE_TIME, MAX_XLS_SIZE, PIC_EMAIL, START_ROW,  "); 
			sbInsert.append("START_COLUMN, CRITERIA_LEGEND, OVERRIDE_PATH  ");  
			sbInsert.append(") values ("); 
			// The statement lists 19 columns but only 17 placeholders, because REQUEST_DT and
			// UPDATE_DT come from SYSDATE. The 17 params added below must stay in exactly this
			// column order.
			sbInsert.append("?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE, ?, SYSDATE ");
			sbInsert.append(", ?, ?, ?, ?, ?, ?, ?)");
			
			List params = new ArrayList();
			params.add(docID);
			params.add(downloadParams.getFunctionid());
			params.add(downloadParams.getModuleid());
			params.add(downloadParams.getReportName());
			params.add(downloadParams.getSqlstatement());
			params.add(String.valueOf(ON_QUEUE));
			params.add(downloadParams.getExtXLSClass());
			params.add(downloadParams.getExtXLSParam());
			// userID is added twice, once for REQUEST_BY and once for UPDATE_BY.
			params.add(userID);
			params.add(userID);
			// Numeric options are bound as their string forms.
			params.add(String.valueOf(downloadParams.getMaxExeTime()));
			params.add(String.valueOf(downloadParams.getMaxXLSSize()));
			params.add(downloadParams.getEmail());
			params.add(String.valueOf(downloadParams.getStartRow()));
			params.add(String.valueOf(downloadParams.getStartColumn()));
			params.add(downloadParams.getCriteria());
			params.add(downloadParams.getOverridePath());

			_adapter.executeUpdate(connection, sbInsert.toString(), params.toArray());
			/* Accessible by Role */
			if(downloadParams.getRoleId() != null && !downloadParams.getRoleId().isEmpty()) {
				/* CHECK IF TABLE TB_R_ODB_ROLES IS EXISTING */
				ArrayList result = checkExistingTable(new Object[]{ODB_ROLES_TABLE});
				
				// Role rows are written only when the roles table is found in TABS. Each map value
				// that is an Object[] yields one row per element: document ID, role text and
				// sysdate. Other values are skipped.
				if(result != null && !result.isEmpty()) {
					Iterator roleIterator = downloadParams.getRoleId().values().iterator();
					while (roleIterator.hasNext()) {
						Object object = roleIterator.next();
						if(object instanceof Object[]) {
							Object[] roles = (Object[]) object;
							for(int i = 0; i < roles.length; i++) {
								sbInsert = new StringBuffer();
								params = new ArrayList();
								sbInsert.append(" INSERT INTO ").append(ODB_ROLES_TABLE).append(" VALUES (?, ?, sysdate) ");
								params.add(docID); params.add(roles[i].toString());
								_adapter.executeUpdate(connection, sbInsert.toString(), params.toArray());
							}	
						}
					}
				}				
			}
			
			CSTD0068ConfigurationResolver resolver = null;
			resolver = new CSTD0068ConfigurationResolver();
			
			CSTD0080BatchInfoVO batch = new CSTD0080BatchInfoVO();
			// A non-blank override batch ID takes precedence over the configured
			// download_batch_id.
			String batchID = downloadParams.getOverrideBatchID();
			if(batchID == null || batchID.trim().length() == 0) {
				batchID = resolver.getProperty(ODB_EXCEL_BATCH_ID);
			}
			String supportID = downloadParams.getOverrideSupportID();
			if(supportID != null && supportID.trim().length() > 0) {
				batch.setSupportID(supportID);
			}

			batch.setRequestID(downloadParams.getScreenid());
			batch.setBatchID(batchID);
			batch.setRequestBy(userID);
			// The project code always comes from the "sysid" configuration key.
			batch.setProjectCode(resolver.getProperty(PRJ_CD_CONFIG));
			
			ArrayList batchParams = new ArrayList();
			batchParams.add(downloadParams.getModuleid());
			batchParams.add(downloadParams.getFunctionid());
			batchParams.add(docID);
			// The batch parameters are, in order, module ID, function ID, document ID and, for CSV
			// only, "C".
			if(isCSVType) batchParams.add("C");
						
			batch.setParameters(batchParams);

			CSTD0080BatchQueueRequest queue = new CSTD0080BatchQueueRequest();
			// Inserts are committed only after the batch framework accepts the request; otherwise
			// they are rolled back before the error is raised.
			if(!queue.postBatch(batch)) {
				connection.rollback();
				throw CSTD0054ErrorUtil.generateError("MSTD1009AERR", "Unable to post in Batch Framework.");
			}
				
			connection.commit();
		} catch(CSTD0056CommonException ce) {
			throw ce;
		} catch(SQLException se) {
			if(connection != null) {
				try{connection.rollback();}catch(SQLException ex){/*No Implementation*/}
			}
			throw CSTD0054ErrorUtil.generateError("MSTD1009AERR", se.getMessage());
		}
		catch (Exception se) {
			if(connection != null) {
				try{connection.rollback();}catch(SQLException ex){/*No Implementation*/}
			}
			throw CSTD0054ErrorUtil.generateError("MSTD1009AERR", se.getMessage());
		}
		finally {
			// The connection is closed and isCSVType is reset on every path, so the next call on
			// this instance defaults to Excel.
			if(connection != null) {
				try{connection.close();}catch(SQLException ex){/*No Implementation*/}
				connection = null;
			}
			isCSVType = false;
		}
		
		return docID;
	}
	/**
	 * This method checks whether odb roles table is existing in the database.
	 * 
	 * @param parameter Contains the table name
	 * @return the matching rows
	 */
	public ArrayList checkExistingTable(Object[] parameter) throws SQLException {
			// Uses its own connection, separate from the caller's transaction, and closes it in
			// finally. The parameter array binds the single TABLE_NAME placeholder, and the rows
			// returned by executeQuery are returned as they are.
			Connection connection = _adapter.getConnection();
			try {
				StringBuffer stringQuery = new StringBuffer();
				stringQuery.append(" SELECT ");
				stringQuery.append(" TABLE_NAME ");
				stringQuery.append(" FROM ");
				stringQuery.append(" TABS ");
				stringQuery.append(" WHERE ");
				stringQuery.append(" 1=1 ");
				stringQuery.append(" AND TABLE_NAME = ? ");
				
				return _adapter.executeQuery(connection, stringQuery.toString(), parameter);
				
			} finally {
				if (connection != null && !connection.isClosed()) {
					connection.close();
					connection = null;
				}
			}
	}
	/**
	 * Odb roles table
	 */
	protected String ODB_ROLES_TABLE = "TB_R_ODB_ROLES";
}
