/*
 * Exports the result of a stored SQL statement to one spreadsheet or CSV file per page of rows. It
 * counts the rows by wrapping the statement in a count query and divides by the configured
 * rows_perpage to get the page count. For each page it wraps the statement in a rownum-bounded
 * query and hands it to the common Excel generator. If the generator rejects a paged query with
 * MSTD0043AERR, the run switches to a SELECT * form and the generator's complex-SQL path for that
 * page and every later one. Each written file name is passed to the inherited
 * registerNewExcelFile.
 */
package th.co.melneren.standard.batch.download;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.download.CSTD0092CommonExcelGenerator;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0065DateUtil;

/**
 * Download excel file generator 
 * 
 *
 */
public class CSTD0092SQLExcelGenerator extends CSTD0092AbstractFileGenerator{
	/**
	 * Set when the first argument is "C"; it switches the extension to csv, the generator file
	 * mode to "C" and the start cell to 0,0.
	 */
	private boolean _isCSVFlag = false;
	private static final String BLANK = " ";
	private static final String FROM_KEYWORD = "FROM";
	private static final String SELECT_KEYWORD = "SELECT";
	
	public void executeGenerate(String[] args) throws CSTD0056CommonException {
		
		CSTD0061DirectSQLAdapter db = CSTD0061DirectSQLAdapter.getInstance();
		try {
			boolean isComplexSQL = false;
			String fileExtension = "xls";
			// Only args[0] is checked; any other first value keeps xls output.
			if (args != null && "C".equals(args[0])){
				_isCSVFlag = true;
				fileExtension="csv";
				CSTD0050CommonLogger.log("", "", "", "Generate CSV files using ODB..", CSTD0067Constant.INFO, CSTD0092SQLExcelGenerator.class);
			}
			con = db.getConnection();
			int numOfPage = 0;
			// The stored statement is wrapped as a derived table so the count covers its whole
			// result; the first returned element is parsed as the row count.
			ArrayList al = db.executeQuery(con,"select count(1) from (" + requestDTO.getSqlStmt() +")", null);
			int rowPerPage = Integer.parseInt(resolver.getProperty("rows_perpage"));
			int numOfRecord = Integer.parseInt(al.get(0).toString());
			// Ceiling division, e.g. 2,501 rows at 1,000 per page gives 2 plus 1, so 3 files,
			// while 2,000 rows gives exactly 2.
			numOfPage = numOfRecord / rowPerPage;
			numOfPage = (numOfRecord % rowPerPage == 0) ? numOfPage : numOfPage + 1;

			String overrideFolder = null; 
			if ((requestDTO.getOverridePath()!= null) && (requestDTO.getOverridePath().trim().length()>0)) {
				overrideFolder = requestDTO.getOverridePath();
				super.overrideDownloadDir(overrideFolder);
			}
			
			// if recordset is <<empty>> ... then return
			if (numOfRecord == 0)
				return;
			
			String sqlStatement = requestDTO.getSqlStmt();
			
			// Pages are numbered from 1, e.g. page 3 at 1,000 per page covers rows 2,001 to 3,000.
			for (int i = 1; i <= numOfPage; i++) {
				int nFirstRow = (i - 1) * rowPerPage + 1;
				int nLastRow = nFirstRow + rowPerPage - 1;

				// Generate SQL Statement that support Pagination
				// SELECT * FROM 
				// ( paging..t, rownum r FROM
				// (real sql ) WHERE rownum <= last )
				// WHERE paging..r >= first
				StringBuffer stQueryWithPaging = new StringBuffer();

				// The outer select list is the statement's own column text from getColumnName, so
				// the added rownum marker column stays out of the output; the inner filter stops
				// at nLastRow and the outer one drops rows before nFirstRow.
				stQueryWithPaging
						.append("SELECT ")
						.append(getColumnName(sqlStatement))
						.append(" FROM ")
						.append("( SELECT t.*, rownum ")
						.append(CSTD0092CommonExcelGenerator.ROWNUM_MARKER)
						.append(" FROM ( ")
						.append(sqlStatement)
						.append("\t")
						.append(
							") t")
						.append(
							" WHERE rownum <=")
						.append(
							nLastRow)
						.append(
							" ) WHERE ")
						.append(
							CSTD0092CommonExcelGenerator.ROWNUM_MARKER)
						.append(
							" >=")
						.append(
							nFirstRow);

				// create Excel using common Excel generator
				CSTD0092CommonExcelGenerator generator =
					new CSTD0092CommonExcelGenerator();
				generator.setReportTitle(requestDTO.getReportName());
				if( _isCSVFlag){
					generator.setFileMode("C");
					generator.setStartCell(0,0);
				}else
					generator.setStartCell(
							requestDTO.getStartRow(),
							requestDTO.getStartColumn());
				generator.setCriterias(generateCriteria(requestDTO.getCriteriaLegend()));
				generator.setRowsPerPage(rowPerPage);
				// Function id, a timestamp, then "R_" and the page number, so page 2 ends in
				// "_R_2".
				String fileName =
					requestDTO.getFunctionId()
						+ "_"
						+ CSTD0065DateUtil.format(
							new Date(),
							"yyyyMMddHHmmss_")
						+ "R_"
						+ i;
				log("MSTD7058BINF",toArrayList(i+" of "+numOfPage+" file(s) : " + fileName + "." + fileExtension),CSTD0067Constant.INFO);
				generator.setFilename(fileName);
				// Each file holds a single page, so the generator's current page is always 1.
				generator.setCurrentPage(1);
				
				if (overrideFolder != null)
					generator.setFilepath(overrideFolder);
				// Once isComplexSQL is true it stays true, so the plain paged query is tried only
				// until the first MSTD0043AERR.
				if (!isComplexSQL) {
					try {
						generator.createExcel(
							stQueryWithPaging.toString(),
							null);
					} catch (CSTD0056CommonException ce) {
						if (ce.getMessage().equalsIgnoreCase("MSTD0043AERR"))
							isComplexSQL = true;
						else
							throw ce;
					}
				}

				// SELECT * keeps the rownum marker column in the result handed to the complex-SQL
				// path.
				if (isComplexSQL){
					stQueryWithPaging = new StringBuffer();

					// Generate SQL Statement that support Pagination
					// SELECT * FROM 
					// ( paging..t, rownum r FROM
					// (real sql ) WHERE rownum <= last )
					// WHERE paging..r >= first
					stQueryWithPaging
							.append("SELECT *")
							.append(" FROM ")
							.append("( SELECT t.*, rownum ")
							.append(CSTD0092CommonExcelGenerator.ROWNUM_MARKER)
							.append(" FROM ( ")
							.append(sqlStatement)
							.append("\t")
							.append(
								") t")
							.append(
								" WHERE rownum <=")
							.append(
								nLastRow)
							.append(
								" ) WHERE ")
							.append(
								CSTD0092CommonExcelGenerator.ROWNUM_MARKER)
							.append(
								" >=")
							.append(
								nFirstRow);					
					generator.createExcelForComplexSQL(
						stQueryWithPaging.toString(),
						null,
						null);
				}
				registerNewExcelFile(fileName + "." + fileExtension);
				generator = null;
				System.gc();
			} //end for

		} catch (SQLException e) {
			CSTD0054ErrorUtil.handleCommonException(e);
		}

	}

	/**
	 * Splits the legend on commas, one criterion per token; a null or empty legend gives null, and
	 * StringTokenizer skips empty tokens, so "a,,b" gives two entries.
	 */
	private String[] generateCriteria(String criteriaLegend) {
		if ((criteriaLegend != null) && !"".equals(criteriaLegend)) {
			StringTokenizer st = new StringTokenizer(criteriaLegend,",");
			int numOfCriteria = st.countTokens();
			String[] criteria = new String[numOfCriteria];
			int i = 0;
			while (st.hasMoreElements()) {
				criteria[i] = st.nextToken();
				i++;
			}
			return criteria;
		} 
		return null;
	}

	private ArrayList toArrayList(String s){
		ArrayList ls = new ArrayList();
		ls.add(s);
		return ls;
	}
	
	/**
	 * Collects the words before the first word equal to FROM, ignoring ones equal to SELECT, so
	 * "SELECT a, b FROM t" gives "a, b " with a trailing space. Splitting is on spaces only, so a
	 * FROM joined to a tab or newline is not recognised as the keyword.
	 */
	private String getColumnName(String strSql)
	{	
		StringTokenizer tkn = new StringTokenizer(strSql, BLANK);
		StringBuffer buff = new StringBuffer();	
		while(tkn.hasMoreTokens())
		{
			String nextToken = tkn.nextToken();
			if(nextToken.equalsIgnoreCase(FROM_KEYWORD))
			{
				break;
				// If found FROM KEY WORD then break
			}
			if(!nextToken.equalsIgnoreCase(SELECT_KEYWORD))
			{
				buff.append(nextToken).append(BLANK);
			}
		}
		return buff.toString();
	}
}
