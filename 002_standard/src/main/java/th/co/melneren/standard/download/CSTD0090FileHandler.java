/*
 * Exports a query result to the HTTP response as an Excel (.xls) workbook or as a CSV download.
 * Each public method runs either "select * from" a checked table name or a given SQL statement
 * through the shared adapter. It then reads column names, JDBC types and scales from the adapter's
 * metadata and writes one output row per result row. Excel rows get per-column cell styles and
 * typed cell values, while CSV rows are quoted, joined with commas and streamed as UTF-8. The
 * workbook, current sheet, current row and result list are instance fields, so cell-writing
 * helpers rely on sheet and row being set first, and repeated calls on one instance keep adding
 * sheets to the same workbook.
 */
package th.co.melneren.standard.download;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0067StringUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

public class CSTD0090FileHandler {
	Connection conn =null;
	HSSFWorkbook wb = new HSSFWorkbook();
	HSSFSheet sheet =null;
	HSSFCell cell;
	HSSFCellStyle cstyle;
	HSSFRow row;
	CSTD0068ConfigurationResolver prop = new CSTD0068ConfigurationResolver();
	CSTD0061DirectSQLAdapter adapter =CSTD0061DirectSQLAdapter.getInstance();
	ArrayList al;
	private static final int MAX_EXCEL_ROW = 65535;
	/**
	 * One identifier part is either an unquoted name (a letter or underscore, then letters,
	 * digits, _, $ or #) or a double-quoted name with no quote inside it.
	 */
	private static final String IDENTIFIER_PART = "(?:[A-Za-z_][A-Za-z0-9_$#]*|\"[^\"]+\")";
	/**
	 * Parts are joined by dots, so TB_A, SCHEMA.TB_A and "My Table" match, while "TB_A; x" fails
	 * on the space and the semicolon.
	 */
	private static final Pattern TABLE_NAME_PATTERN =
		Pattern.compile(IDENTIFIER_PART + "(?:\\." + IDENTIFIER_PART + ")*");
	
	/**
	 * Check that the table name is a plain or schema-qualified identifier
	 * @param tableName
	 * @return tableName
	 */
	private String checkTableName(String tableName){
		// The whole trimmed string must match, so spaces, semicolons or comment marks inside the
		// name are rejected before the name is joined into SQL. Null is rejected too.
		if(tableName == null || !TABLE_NAME_PATTERN.matcher(tableName.trim()).matches()){
			throw new IllegalArgumentException("Invalid table name: " + tableName);
		}
		// Returns the trimmed form, so "  TB_A " is queried as TB_A. The caller still names the
		// sheet from its own untrimmed argument.
		return tableName.trim();
	}
	
	/**
	 * Assign column name
	 * @param columnNames
	 */
	private void assignColumnName(String[] columnNames){
		// Row 0 holds the header, which is why the data loops start at row 1 and row index equals
		// list index plus one.
		row=sheet.createRow(0);
		for (int iCol=0;iCol<columnNames.length;iCol++){
			row.createCell((short)iCol).setCellValue(columnNames[iCol]);
		}
	}
	
	
	private void assignColumnName(String[] columnNames,int startCell){
		// Header at fixed row 4, shifted right by startCell; with startCell 2 the first name lands
		// in column index 2 (column C).
		row=sheet.createRow(4);
		for (int iCol=0;iCol<columnNames.length;iCol++){
			row.createCell((short)(startCell+iCol)).setCellValue(columnNames[iCol]);
		}
	}
	
	/**
	 * Names are joined with commas and the last one ends with CRLF; names are neither quoted nor
	 * escaped, and an empty array gives "".
	 */
	private String assignColumnNameCSV(String[] columnNames){
		String strValue="";
		for (int iCol=0;iCol<columnNames.length;iCol++){
	        if (iCol < columnNames.length - 1) {
	          strValue = strValue + columnNames[iCol] + ",";
	        }else{
	        	strValue = strValue + columnNames[iCol] + "\r\n";
	        }
        }
		
		return strValue;
	
	}
	
	/**
	 * This method will prepare create Excel file and execute with table name
	 * @param tableName
	 * @param response
	 * @throws Exception
	 * @see CSTD0056CommonException, Exception
	 */
	public void createExcel( String tableName,HttpServletResponse response) throws Exception{
		try{
			// An invalid name throws IllegalArgumentException here, which reaches the generic
			// catch and is rethrown unchanged.
			al = adapter.executeQuery("select * from "+checkTableName(tableName),null);
			// The metadata is read right after the query, so it must describe the query just run
			// by the shared adapter.
			Hashtable hashMetadata = adapter.getMetaData();
			String[] columns = (String[])hashMetadata.get("columns");
			int[] types = (int[])hashMetadata.get("types");
			int[] scale = (int[])hashMetadata.get("scale");
			// One style per result column, created before the empty-result check.
			HSSFCellStyle[] styles=createStyleFormat(types,scale); 
			sheet =wb.createSheet(tableName.toUpperCase());
		
			 // With no rows the "nodata" error is thrown before anything is written to the
			 // response; the finally block still runs.
			 if(al.size() ==0){
				 	throw CSTD0054ErrorUtil.generateError(prop.getProperty("nodata"),"Data");
			 }else if(al.size()>0){
				assignColumnName(columns);
				 for(int i=1;i<=al.size();i++){
					 // A one-column query yields bare values, which asRow wraps into one-element
					 // rows.
					 Object[] obj = asRow(al.get(i-1));
					 row=sheet.createRow(i);
					 for(int j=0;j<obj.length;j++){
					 	
					 	// Null and empty-string values create no cell, so those cells stay blank.
					 	if(obj[j]== null || "".equals(obj[j])){
					 		
					 	}else{
						 	if(scale[j]>0){
						 		setCellValue(j,obj[j],types[j],scale[j],styles[j]);
						 	}else{			
						 		setCellValue(j,obj[j],types[j],scale[j],styles[j]);
						 	}
						 	}
					 }
				 }
			}
			// The workbook is sent only after every row is filled; the file-name prefix comes from
			// the "xls" property.
			writeToResponse(wb,response,  prop.getProperty("xls"));
		 }catch(SQLException e){
			 // SQLExceptions go to handleCommonException instead of being rethrown here.
			 CSTD0054ErrorUtil.handleCommonException(e);
		 }catch(CSTD0056CommonException common){
			 throw common;
		 }catch(Exception e){
			 throw e;
		 }finally{
			 // Clearing empties the shared list after each call but leaves the field pointing at
			 // it.
			 if(al!=null)
				al.clear(); 
		 }
	}
	/**
	 * This method will prepare create Excel file and execute with sql statement and parameter 
	 * @param sqlStatement
	 * @param oParams
	 * @param response
	 * @throws Exception
	 * @see CSTD0056CommonException, Exception
	 */
	public void createExcel( String sqlStatement,Object oParams,HttpServletResponse response) throws Exception{
		try{
			// The statement and its parameters go to the adapter as given; no name check applies
			// on this path.
			al = adapter.executeQuery(sqlStatement,oParams);
			Hashtable hashMetadata = adapter.getMetaData();
			String[] columns = (String[])hashMetadata.get("columns");
			int[] types = (int[])hashMetadata.get("types");
			int[] scale = (int[])hashMetadata.get("scale");
			HSSFCellStyle[] styles=createStyleFormat(types,scale); 
			sheet =wb.createSheet("QUERY RESULT");
		
			 if(al.size() ==0){
				 	throw CSTD0054ErrorUtil.generateError(prop.getProperty("nodata"),"Data");
			 }else if(al.size()>0){
				assignColumnName(columns);
				 for(int i=1;i<=al.size();i++){
					 Object[] obj = asRow(al.get(i-1));
					 row=sheet.createRow(i);
					 for(int j=0;j<obj.length;j++){
					 	// Only null is skipped here, so an empty string still creates a cell
					 	// holding "".
					 	if(obj[j]!=null){
						 	if(scale[j]>0){
						 		setCellValue(j,obj[j],types[j],scale[j],styles[j]);
						 	}else{			
						 		setCellValue(j,obj[j],types[j],scale[j],styles[j]);
						 	}
					 	}
					 }
				 }
			}
			writeToResponse(wb,response, prop.getProperty("xls"));
		 }catch(SQLException e){
			 CSTD0054ErrorUtil.handleCommonException(e);
		 }catch(CSTD0056CommonException common){
			 throw common;
		 }catch(Exception e){
			 throw e;
		 }finally{
			 if(al!=null)
				al.clear(); 
		 }
	}
	
	/**
	 * Builds one style per column. NUMERIC with scale 2 gets "###,##0.00", so 1234.5 displays as
	 * 1,234.50. NUMERIC with scale 0 gets "###,###", DATE uses the shared date pattern, and every
	 * other type keeps a plain new style.
	 */
	private HSSFCellStyle[] createStyleFormat(int [] types,int[]scale){
		HSSFCellStyle[] styles=new HSSFCellStyle[scale.length];
			for(int i=0;i<scale.length;i++){
				HSSFDataFormat df = wb.createDataFormat();				
				HSSFCellStyle style = wb.createCellStyle();
				if(types[i]==Types.NUMERIC){
					if(scale[i]>0){
						String numberPattern="###,##0."; 
						  for(int j=0;j<scale[i];j++){
							  numberPattern=numberPattern+"0";
						  }
						  style.setDataFormat(df.getFormat(numberPattern)); 
					 }else{
						 String numberPattern="###,###"; 
						 style.setDataFormat(df.getFormat(numberPattern)); 
					 }
				}else if(types[i]== Types.DATE){
					String datePattern=CSTD0067Constant.stDateFormat;
					style.setDataFormat(df.getFormat(datePattern));
				}
				styles[i]=style;
			}
		return styles;
	}
	/**
	 * This method will prepare create CSV file and execute with table name
	 * @param tableName
	 * @param response
	 * @throws Exception
	 */
	public void createCSV( String tableName,HttpServletResponse response) throws Exception{
		String strValue="";
		String currentDate = "";
		String stFileName = "";
		try{
			// The database timestamp alone forms the file name, since stFileName starts empty,
			// giving "<timestamp>.csv".
			currentDate = CSTD0061DirectSQLAdapter.getInstance().getCurrentDate("yyMMddHH24mi");
			// The CSV headers are set before the query runs, so a failing query or an empty result
			// still leaves these headers on the response.
			response.setContentType("application/csv; charset=UTF-8");
			stFileName = stFileName + currentDate + ".csv";
			response.setHeader("Content-Disposition", "attachment;filename=" + stFileName);
			ServletOutputStream out = response.getOutputStream();
			al = adapter.executeQuery("select * from "+checkTableName(tableName),null);
			Hashtable hashMetadata = adapter.getMetaData();
			String[] columns = (String[])hashMetadata.get("columns");
			int[] types = (int[])hashMetadata.get("types");
			int[] scale = (int[])hashMetadata.get("scale");
			// No rows: the error is thrown after the headers are set but before any body bytes are
			// written.
			if(al.size() ==0){ 
				 	throw CSTD0054ErrorUtil.generateError(prop.getProperty("nodata"),"Data");
			 }else if(al.size()>0){
				strValue=assignColumnNameCSV(columns);
				// The header line is flushed at once, ahead of the data rows.
				out.write(strValue.getBytes("UTF-8"));
				out.flush();
				for(int i=1;i<=al.size();i++){
				strValue="";
				 Object[] obj = asRow(al.get(i-1));
					for(int j=0;j<obj.length;j++){
						
						String stNewValue = "";
						// Each value is wrapped in quotes with inner quotes doubled, so ab"c
						// becomes "ab""c" and null becomes "".
						stNewValue = "\"" + CSTD0067StringUtil.replaceAll(fReadObject(obj[j]),"\"","\"\"") + "\"";
						
						if(stNewValue != null){
							if(j < obj.length-1){
								if(obj[j]!= null){
									// Columns with a positive scale use the unquoted result of
									// setCellValue(Object,int,int), which is fixed-decimal text
									// for NUMERIC and the raw value otherwise.
									if(scale[j]>0){
										strValue = strValue + setCellValue(obj[j],scale[j],types[j]) +",";
									}else{
										strValue = strValue + stNewValue +",";
									}
								}else{
									strValue = strValue + stNewValue + ",";
								}
							}else{
								if(obj[j]!= null){
									if(scale[j]>0){
										strValue = strValue + setCellValue(obj[j],scale[j],types[j]);
									}else{
										strValue = strValue + stNewValue;
									}
								}else{
									strValue = strValue + stNewValue;
								}
							}
						}
						
					}
					if(i<=al.size()){
						strValue = strValue + "\r\n";
					}
					out.write(strValue.getBytes("UTF-8"));
					// Rows are flushed in batches of 100; rows after the last multiple of 100 are
					// not flushed by this method.
					if((i%100)==0){
						out.flush();
					}
				 	
				}
			}
		  }catch(SQLException e){
			 CSTD0054ErrorUtil.handleCommonException(e);
		 }catch(CSTD0056CommonException common){
			 throw common;
		 }catch(Exception e){
			 throw e;
		 }finally{
			 if(al!=null)
				al.clear();
		 }
	}
	/**
	 * This method will prepare create CSV file and execute with sql statement and parameter 
	 * @param sqlStatement
	 * @param oParams
	 * @param response
	 * @throws Exception
	 * @see CSTD0056CommonException, Exception
	 */
	public void createCSV( String sqlStatement,Object oParams,HttpServletResponse response) throws Exception{
		String strValue="";
		String currentDate = "";
		String stFileName = "";
		try{
			currentDate = CSTD0061DirectSQLAdapter.getInstance().getCurrentDate("yyMMddHH24mi");
			response.setContentType("application/csv; charset=UTF-8");
			stFileName = stFileName + currentDate + ".csv";
			response.setHeader("Content-Disposition", "attachment;filename=" + stFileName);
			ServletOutputStream out = response.getOutputStream();
			// Same flow as the table-name form, but the caller's statement and parameters are run
			// directly.
			al = adapter.executeQuery(sqlStatement,oParams);
			Hashtable hashMetadata = adapter.getMetaData();
			String[] columns = (String[])hashMetadata.get("columns");
			int[] types = (int[])hashMetadata.get("types");
			int[] scale = (int[])hashMetadata.get("scale");
			if(al.size() ==0){ 
				 	throw CSTD0054ErrorUtil.generateError(prop.getProperty("nodata"),"Data");
			 }else if(al.size()>0){
				strValue=assignColumnNameCSV(columns);
				out.write(strValue.getBytes("UTF-8"));
				out.flush();
				for(int i=1;i<=al.size();i++){
				strValue="";
				Object[] obj = asRow(al.get(i-1));
					for(int j=0;j<obj.length;j++){
						
						String stNewValue = "";
						stNewValue = "\"" + CSTD0067StringUtil.replaceAll(fReadObject(obj[j]),"\"","\"\"") + "\"";
						
						if(stNewValue != null){
							if(j < obj.length-1){
								if(obj[j]!= null){ 
									if(scale[j]>0){
										strValue = strValue + setCellValue(obj[j],scale[j],types[j]) +",";
									}else{
										strValue = strValue + stNewValue +",";
									}
								}else{
									strValue = strValue + stNewValue + ",";
								}
							}else{
								if(obj[j]!= null){
									if(scale[j]>0){
										strValue = strValue + setCellValue(obj[j],scale[j],types[j]);
									}else{
										strValue = strValue + stNewValue;
									}
								}else{
									strValue = strValue + stNewValue;
								}
							}
						}
						
					}
					if(i<=al.size()){
						strValue = strValue + "\r\n";
					}
					out.write(strValue.getBytes("UTF-8"));
					if((i%100)==0){
						out.flush();
					}
				 	
				}
			}
		  }catch(SQLException e){
			 CSTD0054ErrorUtil.handleCommonException(e);
		 }catch(CSTD0056CommonException common){
			 throw common;
		 }catch(Exception e){
			 throw e;
		 }
	}

	/**
	 * Chooses the cell kind from the JDBC type. TIMESTAMP is written as text and DATE as a styled
	 * date. DOUBLE, NUMERIC, FLOAT, BIGINT and DECIMAL are parsed from toString into a double, so
	 * non-numeric text throws NumberFormatException. VARCHAR and any other type are written as
	 * text. Only DATE and NUMERIC cells receive the column style.
	 */
	private void setCellValue(int intCell,Object value,int type,int scale,HSSFCellStyle style){
		if(type==Types.TIMESTAMP){
			row.createCell((short)intCell).setCellValue(value.toString());
		}else if(type==Types.DATE){
			HSSFCell mycell = row.createCell((short)intCell);
				mycell.setCellValue((Date)value);
				mycell.setCellStyle(style);
		}else if(type==Types.DOUBLE){
			row.createCell((short)intCell).setCellValue(Double.parseDouble(value.toString()));
		}else if(type==Types.NUMERIC){
			HSSFCell mycell = row.createCell((short)intCell);
			mycell.setCellValue(Double.parseDouble(value.toString()));
			mycell.setCellStyle(style);
		}else if(type==Types.FLOAT){
			row.createCell((short)intCell).setCellValue(Double.parseDouble(value.toString()));	
		}else if(type==Types.VARCHAR){
			row.createCell((short)intCell).setCellValue(value.toString());	
		}else if(type==Types.BIGINT){
			row.createCell((short)intCell).setCellValue(Double.parseDouble(value.toString()));	
		}else if(type==Types.DECIMAL){
			row.createCell((short)intCell).setCellValue(Double.parseDouble(value.toString()));	
		}else{
			row.createCell((short)intCell).setCellValue(value.toString());	
		}
	}
	
	/**
	 * Returns fixed-decimal text only for NUMERIC columns with a positive scale; any other value
	 * is returned unchanged.
	 */
	private Object setCellValue(Object value,int scale,int types){

		if(scale>0 && types==Types.NUMERIC){
			return formatBigDecimal(value,scale);
		}else{	
			return value;
		}
	}
	
	/**
	 * The file name is the prefix, then the database timestamp, then ".xls". If the timestamp
	 * query fails, the error is only logged, and the null timestamp appears as the text null in
	 * the name.
	 */
	private void writeToResponse(HSSFWorkbook report,HttpServletResponse response,String stFileName) throws IOException{
		
		String currentDate = null;
		try {
			currentDate = CSTD0061DirectSQLAdapter.getInstance().getCurrentDate("yyMMddHH24mi");
		} catch (SQLException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
        response.setContentType("application/vnd.ms-excel");
        stFileName = stFileName + currentDate + ".xls";
        response.setHeader("Content-Disposition","attachment;filename=" + stFileName);
        ServletOutputStream fileOut = response.getOutputStream();
        // Serializes the whole workbook to the servlet stream and flushes it; the stream is not
        // closed here.
        report.write(fileOut); 
        fileOut.flush();
        
	}

	/**
	 * Writes a complete CSV string in one call, named with a longer timestamp pattern than the
	 * streaming CSV methods use.
	 */
	private void writeToResponse(String strValue,HttpServletResponse response,String stFileName) throws IOException{
		
        String currentDate = null;
		try {
			currentDate = CSTD0061DirectSQLAdapter.getInstance().getCurrentDate("yyyyMMddHH24miss");
		} catch (SQLException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
        response.setContentType("application/csv; charset=UTF-8");
        stFileName = stFileName + currentDate + ".csv";
        response.setHeader("Content-Disposition","attachment;filename=" + stFileName);
        ServletOutputStream fileOut = response.getOutputStream();
        fileOut.write(strValue.getBytes("UTF-8"));
        fileOut.flush();
        
	}
	
	
	/**
	 * Format value to big decimal pattern
	 * @param Object obj Object to convert
	 * @param int intScale scale value
	 * @return
	 * @see DecimalFormat
	 */
	private String formatBigDecimal(Object obj, int intScale) {
		// Builds "########0." followed by one zero per scale digit. Scale 3 gives "########0.000",
		// so 1234.5 becomes "1234.500", with no grouping separator. DecimalFormat rounds HALF_EVEN
		// and uses the default locale's decimal separator.
		String strRet = "";
		String strPattern = "";
		for (int intLen = 0; intLen < intScale; intLen++) {
			strPattern += "0";
		}
		strPattern = "########0." + strPattern;
		DecimalFormat dfText = new DecimalFormat(strPattern);
		strRet = dfText.format(obj);
		return strRet;
	}
	/**
	 * Prepare data for create report
	 * @param sqlStatement String
	 * @param response HttpServletResponse
	 * @param startCell int
	 * @param strExcelName String
	 * @param strReportTitle String
	 * @param tableName String
	 * @param headerReport String[]
	 * @throws CSTD0056CommonException
	 */
	public void createExcel(String sqlStatement, HttpServletResponse response,int startCell,String strExcelName,
							String strReportTitle, String tableName,String[] headerReport) throws CSTD0056CommonException{
		try{
			// This query is run without parameters; this form of executeQuery also gives the
			// "scale" metadata read below.
			al = adapter.executeQuery(sqlStatement, null);
			Hashtable hashMetadata = adapter.getMetaData();
			String[] columns = (String[])hashMetadata.get("columns");
			int[] types = (int[])hashMetadata.get("types");
			int[] scale = (int[])hashMetadata.get("scale");
			HSSFCellStyle[] styles=createStyleFormat(types,scale); 
			// The sheet takes the report title as its name.
			sheet =wb.createSheet(strReportTitle);
		
			 if(al.size() ==0){
				 	throw CSTD0054ErrorUtil.generateError(prop.getProperty("nodata"),"Data");
			 }else if(al.size()>0){
			 	// The header comes from headerReport, not from the query's column names: the title
			 	// goes in row 0 and the names in row 1.
			 	assignReportHeader(startCell,strReportTitle,headerReport); // assign header
			 	
				 for(int i=1;i<=al.size();i++){
					 Object[] obj = asRow(al.get(i-1));
					 
					 // Data rows follow the column names (row 1), from column startCell as they do.
					 row=sheet.createRow(i+1);
					 for(int j=0;j<obj.length;j++){
					 	if(obj[j]!=null){
						 	if(scale[j]>0){
						 		// The value must be a BigDecimal; 12.3456 with scale 2 becomes
						 		// "12.35", and setCellValue parses it back to 12.35 for numeric
						 		// types. Any other class throws ClassCastException, which the
						 		// generic catch wraps.
						 		setCellValue(j+startCell,formatBigDecimal((BigDecimal) obj[j],scale[j]),types[j],scale[j],styles[j]);
						 	}else{			
						 		setCellValue(j+startCell,obj[j],types[j],scale[j],styles[j]);
						 	}
					 	}
					 }
				 }
			}
			writeToResponse(wb,response,  prop.getProperty("xls"));
		 }catch(SQLException e){
			 CSTD0054ErrorUtil.handleCommonException(e);
		 }catch(CSTD0056CommonException common){
			 throw common;
		 }catch(Exception e){
			 // Unlike the other export methods, unexpected exceptions are wrapped as error
			 // MSTD0063AERR carrying the original message.
			 throw CSTD0054ErrorUtil.generateError("MSTD0063AERR",e.getMessage());
		 }finally{
			 if(al!=null)
				al.clear(); 
		 }
	}

	/**
	 * The title sits alone in row 0 at column startCell, and the column names fill row 1 from
	 * startCell onward.
	 */
	private void assignReportHeader(int startCell, String strReportTitle, String[] columnNames){
		// Header report title.
		row=sheet.createRow(0);
		row.createCell((short)startCell).setCellValue(strReportTitle);
		//assign column name
		row=sheet.createRow(1);
		for (int i=0;i<columnNames.length;i++){
			row.createCell((short)(i+startCell)).setCellValue(columnNames[i]);
        }
	}
	
	/**
     * Purpose: Read data from object with support null.
     * @param objString String
     * @return String
     */
    private String fReadObject(Object objString)
    {
        // Null becomes an empty string, which the CSV methods then render as "".
        if(objString == null)
            return "";
        else
            return objString.toString();
    }							
	
    /**
     * Runs the SQL-based Excel and CSV exports on a fixed query with null parameters and a null
     * response, printing any exception.
     */
    public static void main(String[] args) {
    	
    	CSTD0090FileHandler handler = new CSTD0090FileHandler();
    	
    	String stQuery = "select * from TB_R_PART_RECEIVE t";
    	
    	
    	try{
    		handler.createExcel(stQuery, null, null);
    		handler.createCSV (stQuery, null, null);
    	}catch(Exception e){
    		
    		e.printStackTrace();
    	}
    	
	}


	/**
	 * A row of the adapter's result: a one-column query gives bare values, not arrays.
	 */
	private static Object[] asRow(Object row) {
		// An Object[] passes through unchanged; any other value, including null, becomes a
		// one-element row, so "A" gives ["A"] and null gives [null].
		return (row instanceof Object[]) ? (Object[]) row : new Object[] {row};
	}
}
