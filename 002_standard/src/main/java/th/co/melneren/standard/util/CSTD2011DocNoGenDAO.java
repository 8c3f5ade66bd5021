/*
 * Reads, advances and resets document-number sequence rows through a SQL adapter on a connection
 * the caller supplies. getDocNoInf locks the TB_M_SEQ row for a sequence code and copies it into a
 * CSTD2011DocNoVO, together with values the query derives: the date part, the sequence placeholder
 * and the next number zero-padded to the width of the X run in the format. getDocNoInfHist does
 * the same against TB_M_HIST_SEQ, choosing the row by a twelve-month window or by the tail of
 * HISTORY_KEY. updateDocNoInf then advances or resets a row, and a reset also copies the VO into
 * TB_M_HIST_SEQ. The FOR UPDATE locks last until the transaction on _conn ends, so the read and
 * the later update have to run on that same connection and transaction.
 */
package th.co.melneren.standard.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;

public class CSTD2011DocNoGenDAO implements ISTD2011DocNoGenDAO {
	
	/**
	 * The constructor sets both fields and every statement uses them; no method here opens,
	 * commits or closes the connection.
	 */
	CSTD0061DirectSQLAdapter _dbAdapter = null;
	java.sql.Connection _conn = null;
	
	public CSTD2011DocNoGenDAO(CSTD0061DirectSQLAdapter pDbAdapter, java.sql.Connection pConn){
		_dbAdapter = pDbAdapter;
		_conn = pConn;
	}
	
	/**
	 * Fills the caller's VO from the first matching row. When no row matches, the VO is left
	 * exactly as passed in, so with a fresh VO getSeqCode() stays null.
	 */
	public void getDocNoInf(String strSeqCD, CSTD2011DocNoVO cDOCNOINF) throws SQLException, Exception{
		StringBuffer strbSql = new StringBuffer();
		strbSql.append("SELECT SEQ_KEY, CURRENT_VALUE, START_VALUE, DOC_NO_FORMAT,");
		strbSql.append("\t   START_MONTH, TO_CHAR(UPDATE_DT, 'DD/MM/YYYY') UPDATE_DT, ");
		// Only the keys YY, YYMM and YYMMDD produce a date part; any other SEQ_KEY gives a null
		// DATEINDOCNO.
		strbSql.append("\t   DECODE(SEQ_KEY,");
		// YY is the fiscal year: a date before START_MONTH belongs to the year before.
		strbSql.append("\t \t\t\t'YY', TO_CHAR(CASE WHEN TO_NUMBER(TO_CHAR(UPDATE_DT,'MM')) < START_MONTH THEN ADD_MONTHS(UPDATE_DT, -12) ELSE UPDATE_DT END,'YY'),");
		strbSql.append("\t \t\t\t'YYMM', TO_CHAR(UPDATE_DT,'YYMM'),");
		strbSql.append("\t \t\t\t'YYMMDD', TO_CHAR(UPDATE_DT,'YYMMDD')) DATEINDOCNO,");
		// Cuts the text from '{X' through 'X}'. For the format PO{XXXX}, '{X' is at 3 and 'X}' is
		// at 7, so the length is 7+2-3=6 and the result is {XXXX}.
		strbSql.append("  SUBSTR(DOC_NO_FORMAT, INSTR(DOC_NO_FORMAT,'{X'), INSTR(DOC_NO_FORMAT,'X}') + 2 - INSTR(DOC_NO_FORMAT,'{X')) SEQNOFORMAT, ");
		// The width is the last X position minus the first plus one. For PO{XXXX} that is 7-4+1=4,
		// so a CURRENT_VALUE of 41 yields 0042. Oracle LPAD cuts a longer value down to that
		// width.
		strbSql.append("       LPAD(TO_CHAR(CURRENT_VALUE + 1),INSTR(DOC_NO_FORMAT,'X',-1) - INSTR(DOC_NO_FORMAT,'X')+1,'0') SEQINDOCNO, ");
		strbSql.append("\t   TO_CHAR(Create_DT, 'DD/MM/YYYY') Create_DT , Create_BY, Update_BY, SEQ_CODE, ");
		// START_VALUE padded to the same width, giving the number to show when the sequence
		// restarts.
		strbSql.append("  LPAD(TO_CHAR(START_VALUE),INSTR(DOC_NO_FORMAT,'X',-1) - INSTR(DOC_NO_FORMAT,'X')+1,'0') SEQINDOCNO2 ");
		strbSql.append("FROM TB_M_SEQ ");
		strbSql.append("WHERE SEQ_CODE = ? ");
		// Locks the row, so a second caller reading the same code waits until this transaction
		// commits or rolls back, and two callers do not both read the same CURRENT_VALUE.
		strbSql.append("FOR UPDATE");
		
		try{
			// String.valueOf turns a null code into the text "null", which is bound as an ordinary
			// value.
			ArrayList al = _dbAdapter.executeQuery(_conn,strbSql.toString(),new Object[] { String.valueOf(strSeqCD) });
			if(!al.isEmpty()){
				Object[] obRow = (Object[])al.get(0);
				
				cDOCNOINF.setSeqKey((obRow[0] == null) ? null : String.valueOf(obRow[0]));
				// A null numeric column becomes -1, the same as the VO's default.
				cDOCNOINF.setCurrenValue((obRow[1] == null) ? -1 : Integer.parseInt(String.valueOf(obRow[1])));
				cDOCNOINF.setStartValue((obRow[2] == null) ? -1 : Integer.parseInt(String.valueOf(obRow[2])));
				cDOCNOINF.setDocNoFormat((obRow[3] == null) ? null : String.valueOf(obRow[3]));
				cDOCNOINF.setStartMonth((obRow[4] == null) ? -1 : Integer.parseInt(String.valueOf(obRow[4])));
				cDOCNOINF.setUpdateDT((obRow[5] == null) ? null : String.valueOf(obRow[5]));
				cDOCNOINF.setDateInDocNo((obRow[6] == null) ? null : String.valueOf(obRow[6]));
	            cDOCNOINF.setSeqNoFormat((obRow[7] == null) ? null : String.valueOf(obRow[7]));
	            cDOCNOINF.setSeqInDocNo((obRow[8] == null) ? null : String.valueOf(obRow[8]));
	            cDOCNOINF.setCreatedDT((obRow[9] == null) ? null : String.valueOf(obRow[9]));
	            cDOCNOINF.setCreatedBY((obRow[10] == null) ? null : String.valueOf(obRow[10]));
	            cDOCNOINF.setUpdatedBY((obRow[11] == null) ? null : String.valueOf(obRow[11]));
	            cDOCNOINF.setSeqCode((obRow[12] == null) ? null : String.valueOf(obRow[12]));
	            cDOCNOINF.setSeqInDocNo2((obRow[13] == null) ? null : String.valueOf(obRow[13]));
			}
		}catch (java.sql.SQLException SQLexc){
			throw SQLexc;
		}catch (Exception exc) {
			throw exc;
		}
	}

	/**
	 * The bind values are collected in alSQLQueryPara in the same order as the ? marks appear in
	 * the SQL, and the two must stay in step.
	 */
	public void getDocNoInfHist(String strSeqCD, CSTD2011DocNoVO cDOCNOINFhist, String stInputedDate, int iStartMonth) throws SQLException, Exception{
		StringBuffer strbSqlHist = new StringBuffer();
		ArrayList alSQLQueryPara = new ArrayList();
        strbSqlHist.append("SELECT SEQ_KEY, CURRENT_VALUE, START_VALUE, DOC_NO_FORMAT,");
        strbSqlHist.append("\t   START_MONTH, HISTORY_KEY, ");
        strbSqlHist.append("                DECODE(SEQ_KEY,");
        strbSqlHist.append("                   'YY', TO_CHAR(");
        strbSqlHist.append(" \t\t\t\t\t\t\t\t CASE");
        // The year is that of the period start. With START_MONTH 4, key 15/06/2024 gives "24" and
        // 15/02/2024 gives "23". A key in the start month itself counts to its own year.
        strbSqlHist.append("    \t\t\t\t\t\t\t\tWHEN START_MONTH <= to_number(SUBSTR(HISTORY_KEY,4,2)) THEN  TO_DATE(HISTORY_KEY,'DD/MM/YYYY')");
        strbSqlHist.append("    \t\t\t\t\t\t\t\tELSE ADD_MONTHS(TO_DATE(HISTORY_KEY,'DD/MM/YYYY'), - 12)");
        strbSqlHist.append("  \t\t\t\t\t\t\t\t END");
        strbSqlHist.append("\t\t\t\t\t\t\t\t\t,'YY'),");
        strbSqlHist.append("                   'YYMM', TO_CHAR(TO_DATE(HISTORY_KEY,'DD/MM/YYYY'),'YYMM'),");
        strbSqlHist.append("                   'YYMMDD', TO_CHAR(TO_DATE(HISTORY_KEY,'DD/MM/YYYY'),'YYMMDD')) DATEINDOCNO, ");
        strbSqlHist.append("  SUBSTR(DOC_NO_FORMAT, INSTR(DOC_NO_FORMAT,'{X'), INSTR(DOC_NO_FORMAT,'X}') + 2 - INSTR(DOC_NO_FORMAT,'{X')) SEQNOFORMAT, ");
        // Unlike getDocNoInf, this query returns no start-value padding and no create or update
        // columns.
        strbSqlHist.append("  LPAD(TO_CHAR(CURRENT_VALUE + 1),INSTR(DOC_NO_FORMAT,'X',-1) - INSTR(DOC_NO_FORMAT,'X')+1,'0') SEQINDOCNO, SEQ_CODE ");
        strbSqlHist.append("FROM TB_M_HIST_SEQ ");
        strbSqlHist.append("WHERE SEQ_CODE = ? ");
        alSQLQueryPara.add(String.valueOf(strSeqCD)); //seq CD
        
        // An iStartMonth of -1 switches from the yearly window to a plain text match on
        // HISTORY_KEY.
        if(iStartMonth != -1){
            // ค้นหา History ของปีที่เริ่มจาก StartMonth และครอบคลุมวันที่ที่รับเข้ามา
            strbSqlHist.append(" AND SEQ_KEY = 'YY' ");
            // The window runs from day 1 of the start month to the day before the same day twelve
            // months later, both ends included. With iStartMonth 4 and key 15/06/2024, it is
            // 01/04/2024 to 31/03/2025.
            strbSqlHist.append(" AND TO_DATE(?,'DD/MM/YYYY') BETWEEN ");
            // This value is added right after the sequence code because its ? is the second mark
            // in the SQL.
            alSQLQueryPara.add(stInputedDate);
            // The month is written into the SQL from iStartMonth, while the year comes from the
            // row's key. With 4 and year 2024, TO_DATE('4/2024','MM/YYYY') is 01/04/2024.
            strbSqlHist.append(" TO_DATE('").append(iStartMonth).append("/' ||");
            strbSqlHist.append("  CASE");
            strbSqlHist.append("    WHEN START_MONTH <= to_number(SUBSTR(HISTORY_KEY,4,2)) THEN  SUBSTR(HISTORY_KEY,7,4)");
            strbSqlHist.append("    ELSE to_char(to_number(SUBSTR(HISTORY_KEY,7,4)) - 1)");
            strbSqlHist.append("  END");
            strbSqlHist.append(",'MM/YYYY') ");
            strbSqlHist.append(" AND ADD_MONTHS(TO_DATE('").append(iStartMonth).append("/' || ");
            strbSqlHist.append("  CASE");
            strbSqlHist.append("    WHEN START_MONTH <= to_number(SUBSTR(HISTORY_KEY,4,2)) THEN  SUBSTR(HISTORY_KEY,7,4)");
            strbSqlHist.append("    ELSE to_char(to_number(SUBSTR(HISTORY_KEY,7,4)) - 1)");
            strbSqlHist.append("  END");
            // Twelve months on, minus one day, gives 31/03/2025 for the example above.
            strbSqlHist.append(",'MM/YYYY'),12) - 1 ");
        }else{
        	// เทียบวันที่ที่รับเข้ามากับส่วนท้ายของ HISTORY_KEY (DD/MM/YYYY)
        	strbSqlHist.append(" AND SUBSTR(HISTORY_KEY,11-").append(stInputedDate.length()).append(",");
        	strbSqlHist.append(stInputedDate.length()).append(") = ? ");
        	alSQLQueryPara.add(stInputedDate);
        }
        strbSqlHist.append("FOR UPDATE");
        
        try{
        		// If several history rows match, all of them are locked but only the first fills
        		// the VO.
        		ArrayList al = _dbAdapter.executeQuery(_conn,strbSqlHist.toString(),alSQLQueryPara.toArray());
				if(!al.isEmpty()){
					Object[] obRow = (Object[])al.get(0);
					
					cDOCNOINFhist.setSeqKey((obRow[0] == null) ? null : String.valueOf(obRow[0]));
					cDOCNOINFhist.setCurrenValue((obRow[1] == null) ? -1 : Integer.parseInt(String.valueOf(obRow[1])));
					cDOCNOINFhist.setStartValue((obRow[2] == null) ? -1 : Integer.parseInt(String.valueOf(obRow[2])));
					cDOCNOINFhist.setDocNoFormat((obRow[3] == null) ? null : String.valueOf(obRow[3]));
					cDOCNOINFhist.setStartMonth((obRow[4] == null) ? -1 : Integer.parseInt(String.valueOf(obRow[4])));
					cDOCNOINFhist.setHistoryKey((obRow[5] == null) ? null : String.valueOf(obRow[5]));
	                cDOCNOINFhist.setDateInDocNo((obRow[6] == null) ? null : String.valueOf(obRow[6]));
	                cDOCNOINFhist.setSeqNoFormat((obRow[7] == null) ? null : String.valueOf(obRow[7]));
	                cDOCNOINFhist.setSeqInDocNo((obRow[8] == null) ? null : String.valueOf(obRow[8]));
	                cDOCNOINFhist.setSeqCode((obRow[9] == null) ? null : String.valueOf(obRow[9]));				
				}
        }catch (java.sql.SQLException SQLexc){
			throw SQLexc;
		}catch (Exception exc) {
			throw exc;
		}
	}

	/**
	 * Flags 1, 4 and 7 each build one statement. Any other flag leaves strbSql empty, so nothing
	 * runs.
	 */
	public void updateDocNoInf(CSTD2011DocNoVO clsDOCINF, int intChkFLG) throws SQLException, Exception{
		
		StringBuffer strbSql = new StringBuffer();
		ArrayList alSQLUpdatePara = new ArrayList();
		try{
			/**
			 * ถ้า Seq Code เป็น null ให้ return การทำงาน
			 */
			if(clsDOCINF.getSeqCode() == null){
				return;
			}
				
			switch(intChkFLG){
            case 1 : // Next Seq
    			// UPDATE_DT is parsed from the VO's history key as DD/MM/YYYY, so the caller must
    			// put a date string there before calling.
    			strbSql.append("UPDATE TB_M_SEQ SET CURRENT_VALUE = CURRENT_VALUE +1, ");
    			strbSql.append("       UPDATE_DT = TO_DATE(?, 'DD/MM/YYYY') ");
    			strbSql.append("WHERE SEQ_CODE = (?) ");
    			alSQLUpdatePara.add(clsDOCINF.getHistoryKey());
    			alSQLUpdatePara.add(clsDOCINF.getSeqCode()); //seq CD
                break;
            
            case 4 : // Init Seq
				// Resets CURRENT_VALUE to START_VALUE. The history insert below runs before this
				// update executes, so it records the values the VO was read with.
				strbSql.append("UPDATE TB_M_SEQ SET CURRENT_VALUE = START_VALUE, UPDATE_DT = TO_DATE(");
				strbSql.append("?,'DD/MM/YYYY') ");
				strbSql.append("WHERE SEQ_CODE = (?) ");
				alSQLUpdatePara.add(clsDOCINF.getHistoryKey());
				alSQLUpdatePara.add(clsDOCINF.getSeqCode()); //seq CD
				/**
				 * Insert this Current Data to TB_M_HIST_SEQ
				 */
				insertDocNoInf(clsDOCINF, intChkFLG);
				break;
				
            case 7: // Next Seq of TB_M_HIST_SEQ
                // Only the history row with both the same code and the same key moves forward, and
                // its update date is the database time.
                strbSql.append("UPDATE TB_M_HIST_SEQ SET CURRENT_VALUE = CURRENT_VALUE +1, UPDATE_DT = SYSDATE ");
    			strbSql.append("WHERE SEQ_CODE = (?) ");
				strbSql.append("AND HISTORY_KEY = (?) ");
				alSQLUpdatePara.add(clsDOCINF.getSeqCode()); //seq CD
				alSQLUpdatePara.add(clsDOCINF.getHistoryKey()); //seq HIST
                break;
			}
			
			if(strbSql.length() > 0)
			{
				_dbAdapter.executeUpdate(_conn,strbSql.toString(),alSQLUpdatePara.toArray());
			}
		}catch(Exception exc){
			throw exc;
		}
	
	}
	
	/**
	 * Builds SQL only for flag 4. Numbers are written into the SQL text and strings are bound. The
	 * seven binds fill SEQ_CODE, SEQ_KEY, DOC_NO_FORMAT, CREATE_DT, CREATE_BY, UPDATE_BY and
	 * HISTORY_KEY in that order, so HISTORY_KEY gets the VO's update date.
	 */
	private void insertDocNoInf(CSTD2011DocNoVO clsDOCNOINF, int intChkFLG) throws SQLException, Exception{
		StringBuffer strbSql = new StringBuffer();
		Object[] obInsertPara = null;
		try
		{
			switch(intChkFLG){
				case 4: // Init Seq
					/**
					 * ถ้า Seq Code เป็น null ให้ return การทำงาน
					 */
					if(clsDOCNOINF.getSeqCode() == null){
						return;
					}
					strbSql.append("INSERT INTO TB_M_HIST_SEQ");
					strbSql.append( " (\t\t\t\t\tSEQ_CODE,");
					strbSql.append( "  \t\t\t\t\tSEQ_KEY,");
					strbSql.append( "  \t\t\t\t\tCURRENT_VALUE,");
					strbSql.append( "  \t\t\t\t\tSTART_VALUE,");
					strbSql.append( "  \t\t\t\t\tDOC_NO_FORMAT,");
					strbSql.append( "  \t\t\t\t\tSTART_MONTH,");
					strbSql.append( "  \t\t\t\t\tCREATE_DT,");
					strbSql.append( "  \t\t\t\t\tCREATE_BY,");
					strbSql.append( "  \t\t\t\t\tUPDATE_DT,");
					strbSql.append( "  \t\t\t\t\tUPDATE_BY,");
					strbSql.append( "  \t\t\t\t\tHISTORY_KEY ) ");
					strbSql.append(" VALUES (");
					strbSql.append("?, ");
					strbSql.append("?, ");
					// A value of -1 that came from a null column is inserted as -1.
					strbSql.append(" ").append(clsDOCNOINF.getCurrenValue()).append(", ");
					strbSql.append(" ").append(clsDOCNOINF.getStartValue()).append(", ");
					strbSql.append("?, ");
					strbSql.append(" ").append(clsDOCNOINF.getStartMonth()).append(", ");
					strbSql.append("TO_DATE(?,'DD/MM/YYYY'), ");
					strbSql.append("?, ");
					strbSql.append("SYSDATE, ");
					strbSql.append("?, ");
					strbSql.append("?) ");
					// String.valueOf stores a null getter result as the text "null". CREATE_DT has
					// to parse as DD/MM/YYYY or the insert fails.
					obInsertPara = new Object[] {
							String.valueOf(clsDOCNOINF.getSeqCode()),
							String.valueOf(clsDOCNOINF.getSeqKey()),
							String.valueOf(clsDOCNOINF.getDocNoFormat()),
							String.valueOf(clsDOCNOINF.getCreatedDT()),
							String.valueOf(clsDOCNOINF.getCreatedBY()),
							String.valueOf(clsDOCNOINF.getUpdatedBY()),
							String.valueOf(clsDOCNOINF.getUpdateDT()) };
					break;
			}

			_dbAdapter.executeUpdate(_conn,strbSql.toString(),obInsertPara);

		}catch(java.sql.SQLException exc){
			throw exc;
		}
	}
}
