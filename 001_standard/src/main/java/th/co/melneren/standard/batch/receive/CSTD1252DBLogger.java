/*
 * Writes batch log rows and reads a process number and the database clock through one lazily
 * created instance. Each public method is synchronized, puts a connection into the shared con
 * field when it is null or closed, runs one statement through a new CSTD0061DirectSQLAdapter, and
 * releases the connection in finally. Errors are printed or dropped, so callers get an empty
 * string or no row instead of an exception.
 */
package th.co.melneren.standard.batch.receive;

import java.sql.Connection;
import java.sql.ResultSet;

import th.co.melneren.standard.db.CSTD0061DBConnectionManager;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;

public class CSTD1252DBLogger {
		private Connection con = null;
		private th.co.melneren.standard.db.CSTD0061DirectSQLAdapter adapter;
		private th.co.melneren.standard.db.CSTD0061DBConnectionManager conManager = null;
		
		private static CSTD1252DBLogger me = null;

		public static CSTD1252DBLogger getInstance() {
			if (me == null) {
				me = new CSTD1252DBLogger();
			}
			return me;
		}
		
		/**
		 * If the manager cannot be obtained, the error is only printed and conManager stays null.
		 * Later acquires then fail inside getConnection and leave con null.
		 */
		public CSTD1252DBLogger() {
			try {
				conManager = CSTD0061DBConnectionManager.getInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		private void getConnection() {
			try {
				
				if (con == null || con.isClosed()){
				con = conManager.acquire();
				}
			} catch (Exception ex ) {
				ex.printStackTrace();
				con = null;
			}
		}
		
		private void closeConnection() {
			try {
				if (con != null && !con.isClosed()){
					conManager.release(con);
				}
			} catch (Exception e) {
				e.toString();
			}
		}
		
		private void commit() {
			try {
				if (con == null) {
					return;
				}
				if (con.isClosed()) {
					return;
				}
				con.commit();
			} catch (Exception e) {
				return;
			}
		}
			
		/**
		 * Expects 15 values in column order, and the database sets PROC_TIME from sysdate. The
		 * insert is committed explicitly, and a commit failure is ignored.
		 */
		public synchronized void logBatchMessage(String ls_Params[]){

			try{
					getConnection();

					String strQuery="INSERT INTO TB_L_BATCH_LOGS (MODULE_ID, FUNCTION_ID, FILE_ID, FILE_NAME, USER_NAME, CATEGORY_CD, STAGE, PROC_TIME, ERR_TYPE, ERR_CD, INFO_TXT, RECORD_NO, STMT_NO, TTL_REC_CNT, TTL_ERR_CNT, APL_ID ) " +
						"VALUES  (?, ?, ?, ?, ?, ?, ?, sysdate, ?, ?, ?, ?, ?, ?, ?, ?)";
						adapter = new th.co.melneren.standard.db.CSTD0061DirectSQLAdapter();
					adapter.executeUpdate(con, strQuery, ls_Params, false);			
					this.commit();
			}
			catch(Exception e){
				e.printStackTrace();
			} finally {
				this.closeConnection();
			}
		}
	
		/**
		 * Returns the next SEQ_PROCESS_NO value as text, or an empty string when the query fails
		 * or returns no row.
		 */
		public synchronized String getAPL_ID(){
			String ls_APL_ID = new String();
			String strQuery="SELECT SEQ_PROCESS_NO.nextval from dual";
			try{
				getConnection();
				adapter=new th.co.melneren.standard.db.CSTD0061DirectSQLAdapter();
				ResultSet rs=adapter.executeQueryToResulSet(con,strQuery);			
				if(rs.next()){
					ls_APL_ID=rs.getString(1);
				}
			}
			catch(Exception ae)
			{
				ae.printStackTrace();
			} finally {
				this.closeConnection();
			}
			return ls_APL_ID;
		}
	
		/**
		 * The format is an Oracle to_char pattern, so yyyyMMddHH24MISS gives 14 digits on a
		 * 24-hour clock. Any error yields an empty string.
		 */
		private String getDBDate(String ls_DateFormat) {
			String strDate = new String();
			String strQuery = new StringBuffer(" select to_char(sysdate, '").append(ls_DateFormat).append("') from dual ").toString();
			try{
					getConnection();
					adapter=new th.co.melneren.standard.db.CSTD0061DirectSQLAdapter();
					ResultSet rs=adapter.executeQueryToResulSet(con,strQuery);
					if(rs.next()){
						strDate = rs.getString(1);
					}								
					
			}
			catch(Exception ae)
			{
				ae.toString();
			}
			finally{
				this.closeConnection();
			}									
			return strDate;		
		}

		public synchronized String getDate() {
			return getDBDate("yyyyMMdd");		
		}		
		
		public synchronized String getDateTime() {
			return getDBDate("yyyyMMddHH24MISS");		
		}		
	
		public synchronized String getLogDateTime() {
			return getDBDate("yyyy-MM-dd HH24:MI:SS");
		}
}
