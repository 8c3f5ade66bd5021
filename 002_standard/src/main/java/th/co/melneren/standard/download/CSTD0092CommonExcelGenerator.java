/*
 * Turns the rows of a SQL query into a downloadable spreadsheet or CSV file. createExcel and
 * createExcelForComplexSQL fill in paging defaults from configuration, fetch one page through the
 * adapter, and default the file name, path, mode and title from the table named after FROM. They
 * then hand the result set to arrangeCSVFile or to the jxl-based arrangeTheExcelFile, which writes
 * to the given stream or to a file. The column metadata arrays and the row-number marker index are
 * instance fields, filled by whichever writer reads the header and then reused for the data rows.
 * The POI-based overloads build an HSSF sheet by writing the title, then the criteria, then the
 * header, then the records, in that order. Each run ends by closing the connection and setting the
 * field to null.
 */
package th.co.melneren.standard.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.Pattern;
import jxl.write.DateFormat;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0065DateUtil;
import th.co.melneren.standard.util.CSTD0067StringUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * This class is served as the common generator.
 * It will help developer to create the excel file without manually set the excel format.
 */
public class CSTD0092CommonExcelGenerator {
    private static String DEFAULT_XLS_TEMPLATE_20000 = "templates/20000Data.xls";
	private static String DEFAULT_XLS_TEMPLATE_30000 = "templates/30000Data.xls";
	private static String DEFAULT_XLS_TEMPLATE_40000 = "templates/40000Data.xls";
	private static String DEFAULT_XLS_TEMPLATE_50000 = "templates/50000Data.xls";
	private static String DEFAULT_XLS_TEMPLATE_60000 = "templates/60000Data.xls";
	
    /**
     * Base name without extension; ".xls" or ".csv" is appended when writing, and when blank
     * createExcel sets it to the table name plus "_" plus the database timestamp.
     */
    String strFileName;
    String strReportTitle;
    /**
     * Search criteria printed under the title, one upper-cased entry per row; blank entries are
     * skipped.
     */
    String[] arrCriterias;
    String strFilePath;
    /**
     * Zero means the value comes from the "page_default" configuration key at the next createExcel
     * call; refreshValue puts it back to zero.
     */
    int intCurrentPage;
    /**
     * Zero means "rows_perpage" from configuration is used; it also caps maxRecords for the CSV
     * line-break rule.
     */
    int intRowPerpage;
    /**
     * Exactly "C" selects CSV; any other value, and the default "E", produces an .xls workbook.
     */
    String strFileMode;
    /**
     * Zero-based sheet row of the title cell; criteria and header rows are placed relative to it.
     */
    int intStartRow;
    /**
     * Zero-based column of the title and of the first data column; each later column is offset
     * from it by its result-set index.
     */
    int intStartColumn;
    Hashtable objMetadata;
    /**
     * Created fresh by each POI arrangeTheExcelFile overload; the POI style helpers and writers
     * need it to be set first.
     */
    HSSFWorkbook hssfWB;
    /**
     * Token after the last standalone "FROM" word of the statement, set by resolveTableName and
     * kept from any earlier run when no FROM is found.
     */
    String strTablename;
    HSSFSheet sheet;
    /**
     * Sheet row of the column header in the POI path, as returned by writeCriteria.
     */
    int intStartRowAfterCriteria;
    /**
     * Parallel arrays indexed by zero-based column (JDBC index minus one), filled from
     * ResultSetMetaData or set by a subclass before the list-based writers run.
     */
    protected String[] columnNames;
    protected int[] columnScales;
    protected int[] columnWidth;
    protected int[] columnTypes;
    /**
     * First data row in the POI path, always one row below intStartRowAfterCriteria.
     */
    int intStartRowAfterHeader;   
    HSSFCellStyle cstyle;
    /**
     * Adapter that runs the paged queries and reads the database clock; chosen in the
     * constructors.
     */
    CSTD0061DirectSQLAdapter adapter=null;
    /**
     * Source of the configuration keys page_default, rows_perpage, nodata and download_default.
     */
    CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();
    /**
     * Closed and set to null when a run finishes, except after the 904/918 error branch of
     * createExcel, so a second run on the same instance needs setDBParams or a new instance.
     */
    Connection objConnection=null;
    
    /**
     * Column name matched without regard to case; the matching column is left out of the header
     * and out of the rows by the writers that check _rownummarker.
     */
    public static String ROWNUM_MARKER = "RN";
    /**
     * Index of the marker column, or -1 when none has been seen; header writers set it and
     * refreshValue does not reset it.
     */
    private int _rownummarker = -1;
    
    
    
    /**
     * Instance for common use(UNMANAGED)
     * @return CSTD0092CommonExcelGenerator
     */
    public static CSTD0092CommonExcelGenerator getInstance(){
    	// Each call builds a new generator that gets its own connection from the adapter.
    	return new CSTD0092CommonExcelGenerator();
    }
    
    /**
     * Default Constructor, if the constructor with connection
     * was not applied, the constructor will create new connection
     */
    public CSTD0092CommonExcelGenerator(){
        // The extended unmanaged adapter is preferred; if getting it throws, the plain instance is
        // used instead.
        try{
            adapter = CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();
        }catch(Exception ex){
            adapter = CSTD0061DirectSQLAdapter.getInstance();
        }
        
        try{
            // If getting a connection fails, the exception is only printed and objConnection stays
            // null.
            this.objConnection = adapter.getConnection();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Instantiate the new CSTD0092CommonExcelGenerator (MANAGED)
     * @param con Connection
     * @return CSTD0092CommonExcelGenerator
     */
    public static CSTD0092CommonExcelGenerator getInstance(Connection con){
    	// The supplied connection becomes objConnection, so createExcel will close it at the end
    	// of the run, unless its 904/918 branch is taken.
    	return new CSTD0092CommonExcelGenerator(con);
    }
    
    /**
     * Constructor for common use
     * @param con Connection
     */
    public CSTD0092CommonExcelGenerator(Connection con){
        // Uses the same adapter choice as the no-argument constructor; only the connection source
        // differs.
        try{
            adapter = CSTD0061DirectSQLAdapter.getUnmanagedTrxExtendedInstance();
        }catch(Exception ex){
            adapter = CSTD0061DirectSQLAdapter.getInstance();
        }
        
        try{
            this.objConnection = con;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Most of usage with this one
     * This one for the use Non-Setting Properties
     * SQL Statement can be either Simple or Complex SQL
     * @param strSqlStatement String
     * @param params Object[]
     * @throws CSTD0056CommonException
     * @return String
     */
    public String createExcel(String strSqlStatement,Object[] params) throws CSTD0056CommonException{
    	// A null stream makes the Excel path write strFilePath/strFileName.xls to disk; in CSV
    	// mode the stream is not used at all.
    	return createExcel(strSqlStatement, params, null);
    }
    
    /**
     * Set the OutputStream for download
     * @param strSqlStatement String
     * @param params Object[]
     * @param out OutputStream
     * @throws CSTD0056CommonException
     * @return String
     */
    public java.lang.String createExcel(java.lang.String strSqlStatement,Object[] params,OutputStream out) throws CSTD0056CommonException{
        // Runs one export: resolve paging, fetch one page, check for data, default the names,
        // write the file, then close the result set and connection in finally.
        ResultSet records = null;
        String strCurrentDateTime = null;
        
        // Set only for SQL error codes 904 and 918, and read in finally.
        boolean isComplexSQL = false;        
        
        try {
            // A page or row count of zero is replaced by the configuration value; new Integer
            // throws NumberFormatException when that value is not numeric, and nothing here
            // catches it.
            intCurrentPage = ((intCurrentPage==0)?(new Integer(resolver.getProperty("page_default"))).intValue():intCurrentPage);
            intRowPerpage = ((intRowPerpage==0)?(new Integer(resolver.getProperty("rows_perpage"))).intValue():intRowPerpage);
            
            // MaxRecords by Oracle.
            int maxRecords = adapter.getMaxPage(objConnection, strSqlStatement, params, intRowPerpage) * intRowPerpage;
            // Pages times rows, capped at one page; e.g. 3 pages of 100 rows gives 300, cut to
            // 100, and 0 pages gives 0.
            if(maxRecords > intRowPerpage) maxRecords = intRowPerpage;
            // Fetches only page intCurrentPage of intRowPerpage rows, with the cursor placed
            // before the first row.
            records = adapter.executeQueryToResultSet(objConnection, false, strSqlStatement, params, intRowPerpage, intCurrentPage, 20);
            
            // A null result set, or a cursor reported as both first and last, raises the error
            // whose code comes from the "nodata" key.
            if(records==null||records.isFirst()&&records.isLast()){
                throw CSTD0054ErrorUtil.generateError(resolver.getProperty("nodata"),"Data");
            }
                        
            try{
                // If reading the database time fails, it is only logged; strCurrentDateTime stays
                // null and StringBuffer.append writes "null", e.g. "EMP_null".
                strCurrentDateTime = adapter.getCurrentDate(objConnection, "yyMMddHH24miss");                
            }catch(SQLException e){
                CSTD0050CommonLogger.logStackTrace(e);
            }
            // Must run before the defaults below, because both the file name and the title fall
            // back to strTablename.
            resolveTableName(strSqlStatement);
            
            // If the filename, filepath are not set, prepare to load the default.
            strFileName = (strFileName==null||strFileName.trim().length()==0)?new StringBuffer(String.valueOf(strTablename)).append("_").append(strCurrentDateTime).toString():strFileName;
            // An unset path takes the "download_default" configuration value, and the file is
            // created under it.
            strFilePath = (strFilePath==null||strFilePath.trim().length()==0)?resolver.getProperty("download_default"):strFilePath;
            strFileMode=(strFileMode==null||strFileMode.trim().length()==0)?"E":strFileMode;
            // The title is also used as the sheet name, cut to 31 characters by getSheetName.
            strReportTitle = (strReportTitle==null||strReportTitle.trim().length()==0)?strTablename:strReportTitle;
            
            
            // To arrange the excel file            
            if(strFileMode.equals("C")){
               arrangeCSVFile(records, maxRecords);
            }else{
                arrangeTheExcelFile(records, maxRecords, out);
            }
        }catch(SQLException sqle){    
            /*
                * SQL Error - -904=invalid identifier //-918=ambiguous column name
                */
            if(sqle.getErrorCode() == 904 || sqle.getErrorCode() == 918){
                // The flag set here keeps the connection open in finally; MSTD0043AERR is raised
                // with no statement text.
                isComplexSQL = true;
                throw CSTD0054ErrorUtil.generateError("MSTD0043AERR", "SQL Statement");
            }
            else{
                // Every other SQL error is logged and raised as MSTD0063AERR with the statement
                // text as its argument.
                CSTD0050CommonLogger.logStackTrace(sqle);
                throw CSTD0054ErrorUtil.generateError("MSTD0063AERR",strSqlStatement);
            }
        }catch(CSTD0056CommonException e){
            // Application errors, including the no-data error, pass through unchanged after
            // finally has run.
            throw e;
        }finally{
            try{
                // A failure to close is only logged, so it cannot hide the exception from the try
                // block.
                if(records!=null) records.close();
            }catch(SQLException ex){
                CSTD0050CommonLogger.logStackTrace(ex);
            }catch(NullPointerException npe){
                
            }
            
            try {                
                // The connection is left open when the statement failed as complex SQL
                if (objConnection!=null&&!objConnection.isClosed()&&(!isComplexSQL)) {
                    // Setting the field to null makes the next isClosed check skip it.
                    objConnection.close();
                    objConnection = null;
                }
            } catch (SQLException ex) {
                CSTD0050CommonLogger.logStackTrace(ex);
            }
        }
        // The returned name has no extension; the caller adds ".xls" or ".csv" to find the file.
        return strFileName;
    }
    
    /**
     * Same as createExcel, but the statement is run as complex SQL.
     * @param strSqlStatement
     * @param params
     * @param out
     * @return
     * @throws CSTD0056CommonException
     */
    public java.lang.String createExcelForComplexSQL(java.lang.String strSqlStatement,Object[] params,OutputStream out) throws CSTD0056CommonException{
        // Same flow as createExcel, but the query runs through the adapter's complex-SQL method
        // and every SQL error is treated the same way.
        ResultSet records = null;
        String strCurrentDateTime = null;
        
        try {
            intCurrentPage = ((intCurrentPage==0)?(new Integer(resolver.getProperty("page_default"))).intValue():intCurrentPage);
            intRowPerpage = ((intRowPerpage==0)?(new Integer(resolver.getProperty("rows_perpage"))).intValue():intRowPerpage);
               
            // MaxRecords by Oracle.
            int maxRecords = adapter.getMaxPage(objConnection, strSqlStatement, params, intRowPerpage) * intRowPerpage;
            if(maxRecords > intRowPerpage) maxRecords = intRowPerpage;
            // Uses the same page, row and trailing argument values as createExcel; only the
            // adapter method differs.
            records = adapter.executeQueryToResultSetForComplexSQL(objConnection, false, strSqlStatement, params, intRowPerpage, intCurrentPage, 20);
            
            if(records==null||records.isFirst()&&records.isLast()){
                throw CSTD0054ErrorUtil.generateError(resolver.getProperty("nodata"),"Data");
            }
            
            try{
                strCurrentDateTime = adapter.getCurrentDate(objConnection, "yyMMddHH24miss");
            }catch(SQLException e){
                CSTD0050CommonLogger.logStackTrace(e);
            }
            resolveTableName(strSqlStatement);
            
            // If the filename, filepath are not set, prepare to load the default.
            strFileName = (strFileName==null||strFileName.trim().length()==0)?new StringBuffer(String.valueOf(strTablename)).append("_").append(strCurrentDateTime).toString():strFileName;
            strFilePath = (strFilePath==null||strFilePath.trim().length()==0)?resolver.getProperty("download_default"):strFilePath;
            strFileMode=(strFileMode==null||strFileMode.trim().length()==0)?"E":strFileMode;            
            strReportTitle = (strReportTitle==null||strReportTitle.trim().length()==0)?strTablename:strReportTitle;
            
            // To arrange the excel file            
            if(strFileMode.equals("C")){
                arrangeCSVFile(records,maxRecords);
            }else{
            	arrangeTheExcelFile(records, maxRecords, out);
            }            
        }catch(SQLException sqle){
            // Every SQLException, including codes 904 and 918, becomes MSTD0063AERR carrying the
            // statement text; the cause is not logged here.
            throw CSTD0054ErrorUtil.generateError("MSTD0063AERR", strSqlStatement);
        }catch(CSTD0056CommonException e){
            throw e;
        }finally{
            try{
                if(records!=null) records.close();
            }catch(SQLException ex){
                CSTD0050CommonLogger.logStackTrace(ex);
            }
            
            try {
                // With no complex-SQL flag, the connection is always closed here, whether the run
                // succeeded or failed.
                if (objConnection!=null&&!objConnection.isClosed()) {
                    objConnection.close();
                    objConnection = null;
                }
            } catch (SQLException ex) {
                CSTD0050CommonLogger.logStackTrace(ex);
            }
        }
        return strFileName;
    }

    
    /**
     * Builds one jxl cell format per column; the array length comes from scale, so types must be
     * at least as long.
     */
    private WritableCellFormat[] createWritableCellFormatMatrix(int[] types, int[] scale) {	
		WritableCellFormat[] styles = new WritableCellFormat[scale.length];
		
		for (int i = 0; i < scale.length; i++){
			// Only NUMERIC, DATE and TIMESTAMP columns get a format; every other type leaves a
			// null entry in the array.
			String numberPattern = "###,##0";
			
			switch (types[i]) {
			case java.sql.Types.NUMERIC: {
				if (scale[i] > 0) {
					numberPattern = "###,##0.";

					// One zero per decimal place, e.g. scale 2 gives "###,##0.00" and scale 0
					// gives "###,##0".
					for (int j = 0; j < scale[i]; j++) {
						numberPattern += "0";
					}

					styles[i] = new WritableCellFormat(
							new jxl.write.NumberFormat(numberPattern));
				} else {
					numberPattern = "###,##0";
					styles[i] = new WritableCellFormat(
							new jxl.write.NumberFormat(numberPattern));
				}
			} break;
			// DATE and TIMESTAMP formats use the project-wide date and time patterns, with a
			// single space between them for timestamps.
			case java.sql.Types.DATE:
				styles[i] = new WritableCellFormat(new DateFormat(
						CSTD0067Constant.stDateFormat));
				break;
			case java.sql.Types.TIMESTAMP:
				styles[i] = new WritableCellFormat(new DateFormat(
						CSTD0067Constant.stDateFormat + " "
								+ CSTD0067Constant.stTimeFormat));
                break;
            default: break;
            }
        }        
        return styles;
    }
    
    /**
     * Builds one POI cell style per column; each call adds new style records to hssfWB, so it
     * needs the workbook to exist.
     */
    private HSSFCellStyle[] createStyleFormat(int[] types, int[] scale) {
        
        HSSFCellStyle[] styles = new HSSFCellStyle[scale.length];        
        for (int i = 0; i < scale.length; i++){
            HSSFDataFormat df= hssfWB.createDataFormat();
            HSSFCellStyle style = hssfWB.createCellStyle();
	        // Only NUMERIC columns get a number format; every other column gets a style with no
	        // format set.
	        if (types[i] == java.sql.Types.NUMERIC){

		        if (scale[i] > 0 ){
		            // E.g. scale 3 gives "###,##0.000", so 1234.5 shows as 1,234.500.
		            String numberPattern = "###,##0.";
		            for(int j=0;j<scale[i];j++){
		                numberPattern += "0";
		            }	   	            
		            style.setDataFormat(df.getFormat(numberPattern));
		        }else{
		            String numberPattern = "###,##0";
		            style.setDataFormat(df.getFormat(numberPattern));
		        }
	        }
            styles[i] = style;
        }        
        return styles;
    }
    
    /**
     * Opens a connection through DriverManager when none is open.
     */
    public void setDBParams(String strDriverName,String strUriName,String strUserName,String strPassword) throws CSTD0056CommonException{
    	// Loads the driver class and opens a connection only when none is open; driver or connect
    	// errors are logged, not thrown.
    	try{            
    		Class.forName(strDriverName);
            if(objConnection==null||objConnection.isClosed()){
                objConnection = DriverManager.getConnection(strUriName , strUserName, strPassword );
            }        
        }catch(ClassNotFoundException e){            
            CSTD0050CommonLogger.logStackTrace(e);
        }catch(SQLException e){            
            CSTD0050CommonLogger.logStackTrace(e);
        }
    }
    
    public void setFilename(String strFilename){
        // The name is used as given, without an extension; the writers add ".xls" or ".csv".
        strFileName = strFilename;
    }
    
    public void setReportTitle(String strReportTitle){
        this.strReportTitle = strReportTitle;
    }
    
    public void setCriterias(String[] criterias){
        // The array is kept as given, not copied; entries are upper-cased only when written.
        arrCriterias = criterias;
    }
    
    public void setFilepath(String strFilepath){
        strFilePath = strFilepath;
    }
    
    public void setCurrentPage(int intCurrentPage){
        this.intCurrentPage = intCurrentPage;
    }
    
    public void setRowsPerPage(int intRowsPerpage){
        // Zero puts the configuration default back in place at the next createExcel call.
        intRowPerpage = intRowsPerpage;
    }
    
    // C = CSV mode -- E = Excel mode
    public void setFileMode(String strFileMode){
        this.strFileMode = strFileMode;
    }
    
    /**
     * Row first, then column; both are zero-based and place the title cell.
     */
    public void setStartCell(int intStartRow,int intStartColumn){
        this.intStartColumn = intStartColumn;
        this.intStartRow = intStartRow;
    }
    
    /**
     * POI export from a list of Object[] rows; columnNames, columnTypes and columnScales must
     * already be set, because the header and styles are built from them.
     */
    protected String arrangeTheExcelFile(ArrayList alRecords) throws SQLException,CSTD0056CommonException{
        hssfWB = new HSSFWorkbook();        
        sheet = hssfWB.createSheet();
        // A new workbook with a single sheet whose name is the title cut to 31 characters.
        hssfWB.setSheetName(0, getSheetName(strReportTitle));
        // To write the Report Title.
        writeReportTitle();
        
        // To write the Search Criterias.
        intStartRowAfterCriteria = writeCriteria();
                
        // To write the column header name.
        assignColumnHeader();
        
        // To write the records
        writeRecords(alRecords);
        
        // E.g. path "/data" and name "EMP_x" give "/data" + separator + "EMP_x.xls".
        File fileObject = new File(new StringBuffer(String.valueOf(strFilePath)).append(File.separator).append(strFileName).append(".xls").toString());
        try {
            FileOutputStream fos = new FileOutputStream(fileObject);
            // Write failures are only logged, and the method still returns the file name.
            hssfWB.write(fos);
            fos.close();
        } catch (FileNotFoundException e2) {
            CSTD0050CommonLogger.logStackTrace(e2);
        } catch (IOException e) {
            CSTD0050CommonLogger.logStackTrace(e);
        }
        
        try {
            // Closes the generator's connection even though this overload never queries the
            // database itself.
            if (objConnection!=null&&!objConnection.isClosed()) {
                objConnection.close();
                objConnection = null;
            }
        } catch (SQLException e1) {
            CSTD0050CommonLogger.logStackTrace(e1);
        }
        
        return strFileName;
    }
    
    /**
     * POI export from a result set; writeRecords reads the metadata itself and writes the header,
     * so no arrays need to be set first.
     */
    protected String arrangeTheExcelFile(ResultSet records) throws SQLException,CSTD0056CommonException{
        hssfWB = new HSSFWorkbook();        
        sheet = hssfWB.createSheet();
        hssfWB.setSheetName(0, getSheetName(strReportTitle));
        // To write the Report Title.
        writeReportTitle();
        
        // To write the Search Criterias.
        intStartRowAfterCriteria = writeCriteria();
        
        // To write the records (the column header is written by writeRecords)
        writeRecords(records);
        
        // Same file location rule as the list overload; the file is overwritten if it already
        // exists.
        File fileObject = new File(new StringBuffer(String.valueOf(strFilePath)).append(File.separator).append(strFileName).append(".xls").toString());
        try {
            FileOutputStream fos = new FileOutputStream(fileObject);
            hssfWB.write(fos);
            fos.close();
        } catch (FileNotFoundException e2) {
            CSTD0050CommonLogger.logStackTrace(e2);
        } catch (IOException e) {
            CSTD0050CommonLogger.logStackTrace(e);
        }
        
        try {
            if (objConnection!=null&&!objConnection.isClosed()) {
                objConnection.close();
                objConnection = null;
            }
        } catch (SQLException e1) {
            CSTD0050CommonLogger.logStackTrace(e1);
        }
        
        return strFileName;
    }
    
    /**
     * jxl export used by both createExcel methods: title, then criteria, then header, then one
     * sheet row per record, starting at the configured start cell.
     */
    protected String arrangeTheExcelFile(ResultSet records,int maxRecords,OutputStream out) throws SQLException,CSTD0056CommonException{

        WritableWorkbook book = null;
        WritableSheet wsheet = null;
        Object objField = null;
        
        try{
            // With a stream the workbook goes to the caller's output; without one it is created as
            // strFilePath/strFileName.xls.
            if(out !=null)
               book = Workbook.createWorkbook(out);
            else
               book = Workbook.createWorkbook(new File(new StringBuffer(String.valueOf(strFilePath)).append(File.separator).append(strFileName).append(".xls").toString()));
                
            wsheet = book.createSheet( getSheetName(strReportTitle),0);
            
            // jxl cells are addressed as (column, row), so x is the column and y the row.
            int x = intStartColumn;
            int y = (intStartRow);
            
            WritableCellFormat titleFormat = new WritableCellFormat
            (new WritableFont(WritableFont.ARIAL, 18, WritableFont.BOLD));
            wsheet.addCell(new Label(x, y, strReportTitle.toUpperCase(), titleFormat));
            // Leaves one blank row, e.g. a title at row 0 puts the first criterion at row 2.
            y+=2;
            
            WritableCellFormat criteriaFormat = new WritableCellFormat
            (new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));      
            
            criteriaFormat.setBackground(Colour.GRAY_25);
            
            // Only non-blank criteria move y down, so criteria rows are packed together with no
            // gaps.
            if(arrCriterias!=null&&arrCriterias.length>0){
                for(int i=0;i<arrCriterias.length;i++){
                    if(arrCriterias[0]!=null&&arrCriterias[i].trim().length()>0){
                        wsheet.addCell(new jxl.write.Label(x,y,arrCriterias[i].toUpperCase(),criteriaFormat));
                        y = y+1;
                    }
                }
            }            
            
            //      Write Header
            if(records.next()){
                // To write the column header name.
                ResultSetMetaData rsmd = records.getMetaData();
                // The metadata is read after the first next(), so the do-while below writes that
                // first row instead of skipping it.
                int nColumnCount = rsmd.getColumnCount();
                columnNames = new String[nColumnCount];
                columnTypes = new int[nColumnCount];
                columnWidth = new int[nColumnCount];
                columnScales = new int[nColumnCount];  
                
                // JDBC columns are numbered from 1, and the arrays from 0.
                for(int i=0;i<nColumnCount;i++){                    
                    columnNames[i]=rsmd.getColumnName(i+1);
                    columnTypes[i]=rsmd.getColumnType(i+1);
                    columnWidth[i]=rsmd.getColumnDisplaySize(i+1);
                    columnScales[i]=rsmd.getScale(i+1);
                }
                
                WritableCellFormat headerFormat = new WritableCellFormat
                (new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
                headerFormat.setBackground(Colour.GRAY_25, Pattern.SOLID);
                
                // The marker column is skipped but not removed, so with columns ID, RN, NAME and x
                // = 0 the sheet has ID in column 0, an empty column 1, and NAME in column 2.
                int currentColumnWidth = 0;
                for(int iCol=0; iCol<columnNames.length; iCol++){
                    // Determine row number marker
                    if (ROWNUM_MARKER.equalsIgnoreCase(columnNames[iCol])){
                        _rownummarker = iCol;
                    }                	
                	
                	if(iCol != _rownummarker){
                    	wsheet.addCell(new jxl.write.Label(x+iCol,y,columnNames[iCol],headerFormat));
                    	// Width in characters is the larger of the name length and the display
                    	// size, plus 5; e.g. NAME with display size 30 gives 35.
                    	currentColumnWidth = columnNames[iCol].length();
                    	
                    	if(columnWidth[iCol] > currentColumnWidth)
                        	currentColumnWidth = columnWidth[iCol];
                    	
                    	wsheet.setColumnView(x+iCol, currentColumnWidth+5);   //Set Column Width
                	}
                }
                // Data starts on the row right after the header.
                y++;
                
                //Declare Matrix of format for constant
                WritableCellFormat[] styles = createWritableCellFormatMatrix(columnTypes, columnScales);             
                // The first pass handles the row that the header check already moved to.
                do{
                    for(int col=0;col<nColumnCount;col++){
                    	if(col != _rownummarker){
                        	switch (columnTypes[col]){
                            	case Types.NUMERIC:
                            		// NUMERIC and INTEGER values are read with getDouble, so SQL
                            		// NULL is written as 0.
                            		wsheet.addCell(new jxl.write.Number(x+col, y, records.getDouble(col+1), styles[col]));
                            		break;
                            	case Types.INTEGER:
                            		wsheet.addCell(new jxl.write.Number(x+col, y, records.getDouble(col+1), styles[col]));                    
                            		break;                    
                            	case Types.VARCHAR:
                            		wsheet.addCell(new Label(x+col, y, records.getString(col+1)));
                            		break;
                            	case Types.DATE:
                            		// These two column names are written as the driver's raw
                            		// string; other dates become formatted text labels, not Excel
                            		// date cells.
                            		if("D_HODTCRE".equals(columnNames[col])||"D_HODTCHG".equals(columnNames[col])){
                                    	objField = records.getString(col+1);
                            		}else{
                                    	objField = CSTD0065DateUtil.format(records.getDate(col+1),CSTD0067Constant.stDateFormat);
                            		}
                                
                                	wsheet.addCell(new Label(x+col, y, objField.toString(), styles[col])); 
                                	break;
                            case Types.TIMESTAMP:
                                // A NULL timestamp writes no cell, so that position stays empty.
                                Object objTemp = records.getObject(col+1);
                                if(objTemp!=null){
                                    if("D_HODTCRE".equals(columnNames[col])||"D_HODTCHG".equals(columnNames[col])){
                                        objField = records.getString(col+1);
                                    }else{
                                        // The timestamp's milliseconds are wrapped in a
                                        // java.sql.Date for the date-and-time formatter.
                                        objField = CSTD0065DateUtil.format(new java.sql.Date(records.getTimestamp(col+1).getTime()),(CSTD0067Constant.stDateFormat + " " + CSTD0067Constant.stTimeFormat));
                                    }
                                    
                                    wsheet.addCell(new Label(x+col, y, objField.toString(), styles[col]));
                                }
                                
                                break;
                                
                            case Types.CLOB:                                
                                Clob objClob = records.getClob(col+1);
                                // CLOB positions start at 1, so this reads the whole value into
                                // one text cell; a NULL CLOB gives an empty one.
                                String clob = objClob == null ? "" : objClob.getSubString(1, (int)objClob.length());
                                wsheet.addCell(new Label(x+col, y, clob));                                
                                break;
                                
                            default:
                                // Any other type, including CHAR and Oracle-specific types, is
                                // written as text through getString.
                                wsheet.addCell(new Label(x+col, y, records.getString(col+1)));
                                break;          
                            
                        } // end switch
                    }//if 
                    } //end for

                    // One sheet row per record, with no check against maxRecords.
                    y++;
                }while(records.next());
            }///// END WRITING RECORD
            
        } catch (Exception e){
            // Any failure while building the sheet becomes MSTD0041AERR, carrying the file name
            // and the message.
            e.printStackTrace();
            throw CSTD0054ErrorUtil.generateError("MSTD0041AERR", new String[]{strFileName,e.getMessage()}, 0);
        } finally { 
            // The workbook is written and closed even after a failure; if this step also throws,
            // its error replaces the one raised from the catch block.
            if(book != null) {
                try {
                    book.write();
                    book.close();
                } catch (Exception e) {
                    throw CSTD0054ErrorUtil.generateError("MSTD0041AERR", new String[]{strFileName,e.getMessage()}, 0);
                }
            }
        }
        
        return strFileName;
    }
    
    
    
    
       


    
    /**
     * Splits on single spaces only, so "FROM" next to a tab or newline is not found; each match
     * overwrites the last, so the last FROM wins.
     */
    private void resolveTableName(String sqlStatement){
        String[] arrSql = sqlStatement.split(" ");
        for(int i=0;i<arrSql.length;i++){
            // E.g. main's nested query holds "FROM (" twice and then "FROM TEST_TABLE", so
            // strTablename ends as TEST_TABLE.
            if(arrSql[i].toUpperCase().equals("FROM")){
                strTablename = arrSql[i+1];
            }
        }
    }
    
    private void writeReportTitle(){
        // To write the Report Title.
        HSSFRow rowTitle = null;
        // A new title style is added to the workbook on every call.
        HSSFCellStyle reportTitleStyle = getReportTitleStyle();
        if(strFileName!=null||strFileName.trim().length()>0){
            // The title goes at (intStartRow, intStartColumn); the short casts limit both
            // positions to the short range.
            rowTitle = sheet.createRow((short)intStartRow  );
            HSSFCell titleCell = rowTitle.createCell((short)intStartColumn);
            titleCell.setCellStyle(reportTitleStyle);
            // Marks the text as UTF-16 so characters outside Latin-1 are kept in the cell.
            titleCell.setEncoding(HSSFCell.ENCODING_UTF_16);
            titleCell.setCellValue(strReportTitle.toUpperCase());
        }
    }
    
    /**
     * Writes criteria starting two rows under the title, and returns the row where the column
     * header goes.
     */
    private int writeCriteria(){
        // To write the Search Criterias.
        HSSFRow rowCriteria = null;
        // Criterion i goes at row intStartCriteria + i, so a blank entry leaves an empty row,
        // unlike the jxl writer.
        int intStartCriteria = intStartRow+2;
        HSSFCell cellCriteria = null;
        HSSFCellStyle headerStyle=getReportHeaderStyle();
        
        if(arrCriterias!=null&&arrCriterias.length>0){
            for(int i=0;i<arrCriterias.length;i++){
                if(arrCriterias[0]!=null&&arrCriterias[i].trim().length()>0){
                    rowCriteria = sheet.createRow(i+intStartCriteria);                            
                    cellCriteria = rowCriteria.createCell((short)intStartColumn );
                    cellCriteria.setEncoding(HSSFCell.ENCODING_UTF_16);
                    cellCriteria.setCellValue(arrCriterias[i].toUpperCase());
                    // Each criterion gets its own new style and font, with the grey fill colour
                    // but no fill pattern, unlike getReportHeaderStyle.
                    headerStyle = hssfWB.createCellStyle();
                    HSSFFont headerFont = hssfWB.createFont();
                    headerFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                    headerFont.setFontHeightInPoints((short)10);
                    headerFont.setColor(HSSFColor.BLACK.index);
                    headerStyle.setFont(headerFont);
                    headerStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
                    cellCriteria.setCellStyle(headerStyle);
                }
            }
        }
        // E.g. title row 0 with 3 criteria uses rows 2 to 4 and returns 6, leaving row 5 blank;
        // with no criteria it returns 2.
        return arrCriterias!=null&&arrCriterias.length>0?(arrCriterias.length+intStartCriteria)+1:intStartCriteria;
    }
    
    /**
     * Writes the header row for the POI path and sets _rownummarker and intStartRowAfterHeader as
     * it goes.
     */
    private void assignColumnHeader(){        
        HSSFRow rowHeader = null;
        // Without criteria, row intStartRow + 2 is the same value writeCriteria returned, so both
        // branches match intStartRowAfterCriteria.
        if(arrCriterias!=null && arrCriterias.length != 0)
           rowHeader = sheet.createRow((short)intStartRowAfterCriteria );
        else
           rowHeader = sheet.createRow((short)intStartRow+2);
        // The record writers start on this row, one below the header.
        intStartRowAfterHeader = intStartRowAfterCriteria+1;
        HSSFCellStyle headerStyle = getReportHeaderStyle();
        HSSFCell cellHeader = null;
        // Columns are not shifted past the marker, so its sheet column keeps no header cell.
        for(int iCol=0;iCol<columnNames.length;iCol++){
            // Determine row number marker
            if (ROWNUM_MARKER.equalsIgnoreCase(columnNames[iCol])){
                _rownummarker = iCol;
            }            
            
            if(iCol != _rownummarker){
            // Width in 1/256 character units from calculateTheCellWidth, e.g. "NAME" gives 4 × 338
            // = 1352.
            int intColumnWidth = calculateTheCellWidth(columnNames[iCol]);
            cellHeader = rowHeader.createCell((short)(intStartColumn+iCol));
            sheet.setColumnWidth((short)(intStartColumn+iCol),(short)intColumnWidth);
            cellHeader.setEncoding(HSSFCell.ENCODING_UTF_16);
            cellHeader.setCellValue(columnNames[iCol]);
            cellHeader.setCellStyle(headerStyle);
        }
        }
    }
    
    /**
     * Each call adds a new style and font to hssfWB: bold 10-point black text on solid 25% grey.
     */
    private HSSFCellStyle getReportHeaderStyle(){
        // Get Header Style
        HSSFCellStyle headerStyle = hssfWB.createCellStyle();
        HSSFFont headerFont = hssfWB.createFont();
        headerFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        headerFont.setFontHeightInPoints((short)10);
        headerFont.setColor(HSSFColor.BLACK.index);
        headerStyle.setFont(headerFont);
        headerStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        headerStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        return headerStyle;
    }
    
    /**
     * Each call adds a new bold 18-point style to hssfWB; the title cell is its only user here.
     */
    private HSSFCellStyle getReportTitleStyle() {
        HSSFCellStyle reportTitleStyle = hssfWB.createCellStyle();
        HSSFFont reportTitleFont = hssfWB.createFont();
        reportTitleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        reportTitleFont.setFontHeightInPoints((short)18);
        reportTitleStyle.setFont(reportTitleFont);
        return reportTitleStyle;
    }
    
    /**
     * Builds the whole CSV in memory from the result set, then writes it as UTF-8 with a
     * byte-order mark to strFilePath/strFileName.csv.
     */
    protected void arrangeCSVFile(ResultSet records,int maxRecords) throws CSTD0056CommonException{
        StringBuffer sb = new java.lang.StringBuffer();
        try{
            // Nothing is appended when the result set has no rows, but the file is still created.
            if(records.next()){
                int nRowCount = 0;
                Object objField = null;
                
                ResultSetMetaData rsmd = records.getMetaData();
                columnNames = new String[rsmd.getColumnCount()];
                columnTypes = new int[rsmd.getColumnCount()];
                columnWidth = new int[rsmd.getColumnCount()];
                columnScales = new int[rsmd.getColumnCount()];
                
                for(int i=0;i<rsmd.getColumnCount();i++){                    
                    columnNames[i]=rsmd.getColumnName(i+1);
                    columnTypes[i]=rsmd.getColumnType(i+1);
                    columnWidth[i]=rsmd.getColumnDisplaySize(i+1);
                    columnScales[i]=rsmd.getScale(i+1);
                }
                // Also sets _rownummarker, which the row loop below uses to skip that column.
                String strCSVHeader = assignColumnNameCSV(columnNames);
                
                sb.append(strCSVHeader);
                
                do{                                
                for(int i=1;i<=columnTypes.length;i++){
                    int j = i-1;
                    String strCSVRecord = null;
                    objField = records.getObject(i);
                    // SQL NULL becomes an empty string, which is later written as an empty quoted
                    // field "".
                    if(objField==null)objField = "";
                    if(j != _rownummarker){                   	
	                    
	                    // Only timestamp columns holding a JDBC Date, Timestamp or
	                    // oracle.sql.TIMESTAMP value are turned into date-and-time text.
	                    if(columnTypes[j] == Types.TIMESTAMP){
	                        if((objField!=null && objField instanceof java.sql.Date)||(objField instanceof java.sql.Timestamp)||(objField instanceof oracle.sql.TIMESTAMP)){                        
	                        	objField = CSTD0065DateUtil.format(new java.sql.Date(records.getTimestamp(i).getTime()),(CSTD0067Constant.stDateFormat +" "+ CSTD0067Constant.stTimeFormat));
	                        }else if(objField==null){
	                            objField = "";
	                        }
	                             
	                    }
                    
	                    // A comma follows every written field except the last; e.g. with columns
	                    // A, B, C, RN and the marker last, A and B get commas, C does not, and RN
	                    // is skipped.
	                    if(((_rownummarker == -1) && (j<columnTypes.length - 1)) 
	                    || ((_rownummarker != -1) && (j<columnTypes.length - 2))){                    	
		                    // Scaled NUMERIC values become fixed-decimal text, e.g. 1234.5 at
		                    // scale 2 gives 1234.50; quotes are doubled, so a"b becomes "a""b".
		                    strCSVRecord = "" + setCellValue(objField,columnScales[j],columnTypes[j]);
		                    strCSVRecord = (objField==null)?"":"\"" + CSTD0067StringUtil.replaceAll(strCSVRecord,"\"","\"\"") + "\"";
		                    strCSVRecord = strCSVRecord + ",";	                    
	                    }else{
	                    	strCSVRecord = setCellValue(objField,columnScales[j],columnTypes[j]).toString();
	                    	strCSVRecord = (objField==null)?"":"\"" + CSTD0067StringUtil.replaceAll(strCSVRecord,"\"","\"\"") + "\"";
	                    }
	                    sb.append(strCSVRecord);
                    }

                }                
                // A row ends with CRLF only while its zero-based count is below maxRecords, e.g.
                // maxRecords 2 with 3 rows gives CRLF after the first two only.
                if(nRowCount<maxRecords) sb.append("\r\n");
                nRowCount++;
                }while(records.next());
                
            }
            
            File fileObject = new File(new StringBuffer(String.valueOf(strFilePath)).append(File.separator).append(strFileName).append(".csv").toString());
            try {
                FileOutputStream fos = new FileOutputStream(fileObject);
                // Add BOM into outputstream to make UTF-8 character display correctly in MS-Excel
                byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
                fos.write(bom);
                // With no rows, only the three BOM bytes are written.
                if(sb!=null&&sb.length()>0){
                    fos.write(sb.toString().getBytes("UTF-8"));
                    fos.close();
                }
            } catch (FileNotFoundException e2) {
                CSTD0050CommonLogger.logStackTrace(e2);
            } catch (IOException e) {
                CSTD0050CommonLogger.logStackTrace(e);
            }
        }catch(SQLException se){
            // SQL errors become an application exception through generateErrorSQL.
            throw CSTD0054ErrorUtil.generateErrorSQL(se);
        }
    }
    
    /**
     * POI record writer: reads the first row, fills the metadata arrays, writes the header, builds
     * styles, then fills one sheet row per record.
     */
    private void writeRecords(ResultSet records)throws CSTD0056CommonException{
        HSSFRow rowBody = null;
        HSSFCellStyle[] styles = null;
        String columnName = null;
        Object objField = null;
        int rowCount=0;
        try{
            if(records.next()){
                ResultSetMetaData rsmd = records.getMetaData();
                // These arrays replace any set by a subclass, so the header and styles follow the
                // query's actual columns.
                columnNames = new String[rsmd.getColumnCount()];
                columnTypes = new int[rsmd.getColumnCount()];
                columnWidth = new int[rsmd.getColumnCount()];
                columnScales = new int[rsmd.getColumnCount()];
                
                for(int i=0;i<rsmd.getColumnCount();i++){
                    columnNames[i]=rsmd.getColumnName(i+1);
                    columnTypes[i]=rsmd.getColumnType(i+1);
                    columnWidth[i]=rsmd.getColumnDisplaySize(i+1);
                    columnScales[i]=rsmd.getScale(i+1);
                    
                }            
                
                // Write the header
                assignColumnHeader();
                
                styles = createStyleFormat(columnTypes,columnScales);    
                
                do{                                
                    // An existing sheet row at this index is reused, not recreated, so cells
                    // already written on it are kept.
                    rowBody = sheet.getRow(intStartRowAfterHeader+rowCount);            
                    if(rowBody==null){
                        rowBody = sheet.createRow((short)intStartRowAfterHeader+rowCount);
                    }
                    // No marker check here: every column is read and written, including the marker
                    // column that assignColumnHeader left without a header.
                    for(int i=1;i<=columnTypes.length;i++){
                        int j = i-1;
                        columnName = columnNames[j];
                        
                        switch (columnTypes[j]){
                            case Types.NUMERIC:
                                // Scaled numbers are read as Double and whole numbers as Long, so
                                // large integers are not routed through floating point.
                                if(rsmd.getScale(i)>0){
                                    objField = new Double(records.getDouble(i));
                                }else{
                                    objField = new Long(records.getLong(i));
                                }
                                // wasNull answers for the column just read: a NULL number stays empty
                                if (records.wasNull())
                                    objField = null;
                                break;
                                
                            case Types.INTEGER:
                                // getInt returns 0 for SQL NULL, and no wasNull check follows, so
                                // NULL integers show as 0.
                                objField = new Integer(records.getInt(i));
                                break;                            
                                
                            case Types.VARCHAR:
                                objField = records.getString(i);
                                break;                            
                                
                            case Types.DATE:
                                if("D_HODTCRE".equals(columnName)||"D_HODTCHG".equals(columnName)){
                                    objField = records.getString(i);
                                }else{
                                    objField = CSTD0065DateUtil.format(records.getDate(i),CSTD0067Constant.stDateFormat);
                                }                                
                                break;                            
                                
                            case Types.TIMESTAMP:
                                Object objTemp = records.getObject(i);
                                // Values of the three date classes become formatted text; any
                                // other value is kept as returned, and null leaves the cell empty.
                                if(objTemp!=null&&(objTemp instanceof java.sql.Date)||(objTemp instanceof java.sql.Timestamp)||(objTemp instanceof oracle.sql.TIMESTAMP)){
                                    if("D_HODTCRE".equals(columnName)||"D_HODTCHG".equals(columnName)){
                                        objField = records.getString(i);
                                    }else{
                                        objField = CSTD0065DateUtil.format(new java.sql.Date(records.getTimestamp(i).getTime()),(CSTD0067Constant.stDateFormat + " " + CSTD0067Constant.stTimeFormat));
                                    }
                                }else{
                                    objField = records.getObject(i);
                                }                                
                                break;                            
                                
                            case Types.CLOB:
                                objField = records.getClob(i);
                                // A CLOB is read in full from position 1 into a String; its length
                                // is cast to int.
                                if (objField != null)
                                    objField = ((Clob)objField).getSubString(1, (int)((Clob)objField).length());
                                break;                            
                                
                            default:
                                objField = records.getString(i);
                                break;                            
                        }//End Switch
                        
                        // Null and empty values create no cell, so the cell stays blank.
                        if(objField!=null&&!("".equals(objField))){
                            // Scaled numbers go through formatBigDecimal first, which rounds them
                            // to the scale; e.g. 3.14159 at scale 2 is stored as 3.14.
                            if(columnScales[j]>0&&columnTypes[j]==Types.NUMERIC){

                                setCellValue(intStartColumn+j,formatBigDecimal(objField,columnScales[j]),columnTypes[j],columnScales[j],styles[j],rowBody);

                            }else
                            setCellValue(intStartColumn+j,objField,columnTypes[j],columnScales[j],styles[j],rowBody);
                            
                        }         
                        
                        
                    }//End For
                    
                    rowCount++;
                }while(records.next());
            }
        }catch(SQLException se){
            throw CSTD0054ErrorUtil.generateErrorSQL(se);
        }
    }
    
    /**
     * Writes list rows to the POI sheet; columnTypes and columnScales must already be set, and
     * each element's array is matched to them by index.
     */
    private void writeRecords(ArrayList alRecords)throws CSTD0056CommonException{        
        
        HSSFRow rowBody = null;
        HSSFCellStyle[] styles = createStyleFormat(columnTypes,columnScales);
        // Element i always goes to header row plus 1 plus i, so an element that is not an Object[]
        // leaves an empty row.
        for(int i=0;i<alRecords.size();i++){
            Object objRecord = alRecords.get(i);
            Object obj[] = null;
            
            rowBody = sheet.getRow(intStartRowAfterHeader+i);
            
            if(rowBody==null){
                rowBody = sheet.createRow((short)intStartRowAfterHeader+i);
            }
            
            if(objRecord instanceof Object[]){
                obj = (Object[])alRecords.get(i);
                for(int j=0;j<obj.length;j++){
                    // The marker column is skipped, and its sheet column stays empty because j is
                    // not shifted.
                    if(j != _rownummarker){                	
	                    if(obj[j]!=null&&!("".equals(obj[j]))){
	                        if(columnScales[j]>0&&columnTypes[j]==Types.NUMERIC){
	
	                            setCellValue(intStartColumn+j,formatBigDecimal(obj[j],columnScales[j]),columnTypes[j],columnScales[j],styles[j],rowBody);
	
	                        }else
	                        	setCellValue(intStartColumn+j,obj[j],columnTypes[j],columnScales[j],styles[j],rowBody);
	                        
	                    }         
                    }
                }
            }
        }
        
    }
    
    /**
     * Turns a number into fixed-decimal text without grouping; null, and any non-empty value that
     * is not a Double, Long, Integer or BigDecimal, gives an empty string.
     */
    private String formatBigDecimal(Object obj,int intScale){
        
        if(!(obj instanceof Double)&&!(obj instanceof Long)&&!(obj instanceof Integer)
            &&!(obj instanceof java.math.BigDecimal)&&(obj==null||!"".equals(obj))) return "";
        
        String strRet = "";
        String strPattern = "";
        if(intScale>0){
            strPattern=".";
            for(int intLen=0; intLen<intScale; intLen++){
                strPattern += "0";
            }
        }        
        // E.g. scale 2 gives "########0.00", so 1234.5 becomes "1234.50"; scale 0 gives
        // "########0".
        strPattern = "########0" + strPattern;
        DecimalFormat dfText = new DecimalFormat(strPattern); 
        // DecimalFormat rounds half-even by default, so the extra digits beyond the scale are
        // rounded away.
        strRet = dfText.format(obj);
        
        return strRet;
    }
    
    
    
    /**
     * Creates the cell at column intCell and stores the value based on its SQL type; value must be
     * non-null, because each branch calls toString on it.
     */
    private void setCellValue(int intCell,Object value,int type, int scale, HSSFCellStyle style, HSSFRow row){

        // Date and timestamp values arrive as formatted text and are stored as strings, not Excel
        // dates.
        if(type == Types.TIMESTAMP){
            row.createCell ((short)intCell).setCellValue(value.toString());
        }        
        else if(type == Types.DATE){
            row.createCell ((short)intCell).setCellValue(value.toString());
        }        
        else if((type == Types.NUMERIC) || (type == Types.DOUBLE)){
            // NUMERIC and DOUBLE are the only types that get the column style, so grouping and
            // decimal places show only for them.
            HSSFCell mycell = row.createCell ((short)intCell);
            
            if(value!=null&&!("".equals(value)))
                mycell.setCellValue(Double.parseDouble(value.toString()));
            
            mycell.setCellStyle(style);
        }        
        else if(type == Types.FLOAT){
            // FLOAT, BIGINT and DECIMAL are stored as doubles with no style, so they show in
            // Excel's general format.
            row.createCell ((short)intCell).setCellValue(Double.parseDouble(value.toString()));
        }        
        
        else if(type == Types.VARCHAR){
            HSSFCell cell = row.createCell((short)intCell);
            cell.setEncoding(HSSFCell.ENCODING_UTF_16);
            // VARCHAR and every type not listed above are stored as UTF-16 text.
            cell.setCellValue(value.toString());
        }
        else if(type == Types.BIGINT){
            row.createCell ((short)intCell).setCellValue(Double.parseDouble(value.toString()));
        }        
        else if(type == Types.DECIMAL){
            row.createCell ((short)intCell).setCellValue(Double.parseDouble(value.toString()));
        }        
        else{
            HSSFCell cell = row.createCell((short)intCell);
            cell.setEncoding(HSSFCell.ENCODING_UTF_16);
            cell.setCellValue(value.toString());
        }
    }
    
    
    /**
     * Header width in 1/256 character units: 338 per character, capped at 32 characters, so at
     * most 10816.
     */
    private short calculateTheCellWidth(String strColumnName){
        short shWidth = 0;
        shWidth = (short)(338 * ((strColumnName.length()>=32)?32:strColumnName.length()));
        
        return shWidth;
    }
    
    /**
     * CSV writer for list rows; columnNames, columnScales and columnTypes must already be set, and
     * unlike the result-set version no byte-order mark is written.
     */
    protected void arrangeCSVFile(ArrayList alRecords){
        StringBuffer sb = new StringBuffer();
        // Sets _rownummarker as a side effect, which the loop below uses.
        String strCSVHeader = assignColumnNameCSV(columnNames);// to write the names of the fieldname
        sb.append(strCSVHeader);
        Object obj = null;
        
        for(int i=0;i<alRecords.size();i++){
            obj = alRecords.get(i);
            
            // Elements that are not Object[] produce no line at all.
            if(obj instanceof Object[]){
                Object[] record = (Object[])alRecords.get(i);
                String strCSVRecord = null;
                for(int j=0;j<record.length;j++){
                    // A null value writes an empty field, so the later fields keep their columns.
                    if(j != _rownummarker){
                        
                    	// Same comma rule as the result-set writer: a comma after every field
                    	// except the last one written.
                    	if(((_rownummarker == -1) && (j<record.length - 1)) 
                    	   ||((_rownummarker != -1) && (j<record.length - 2))){	
	                        strCSVRecord = "" + setCellValue(record[j],columnScales[j],columnTypes[j]);
	                        strCSVRecord = (record[j]==null)?"":"\"" + CSTD0067StringUtil.replaceAll(strCSVRecord,"\"","\"\"") + "\"";
	                        strCSVRecord = strCSVRecord + ",";	                    
                    	}else{
                    		strCSVRecord = "" + setCellValue(record[j],columnScales[j],columnTypes[j]);
                    		strCSVRecord = (record[j]==null)?"":"\"" + CSTD0067StringUtil.replaceAll(strCSVRecord,"\"","\"\"") + "\"";
                    		// Prevention of comma sign in text value
                        }
                        sb.append(strCSVRecord);
                    }
                }
                // The condition is true for every index, so every row ends with CRLF, the last one
                // included.
                if(i<alRecords.size()) sb.append("\r\n");
            }        
        }
        
        
        File fileObject = new File(new StringBuffer(String.valueOf(strFilePath)).append(File.separator).append(strFileName).append(".csv").toString());
        try {
            FileOutputStream fos = new FileOutputStream(fileObject);
            // An empty buffer writes no bytes, leaving an empty file.
            if(sb!=null&&sb.length()>0){
                fos.write(sb.toString().getBytes("UTF-8"));
                fos.close();
            }
            
        } catch (FileNotFoundException e2) {
            CSTD0050CommonLogger.logStackTrace(e2);
        } catch (IOException e) {
            CSTD0050CommonLogger.logStackTrace(e);
        }
    }
    
    /**
     * Only non-empty scaled NUMERIC values are changed, e.g. 7L at scale 2 becomes "7.00";
     * everything else is returned unchanged for the caller to turn into text.
     */
    private Object setCellValue(Object value,int scale,int columnTypes){
        if(scale>0&&columnTypes==Types.NUMERIC&&value!=null&&!("".equals(value)))
            return formatBigDecimal(value,scale);
        
        return value;
    }
    
    /**
     * Builds the CSV header line and records the marker column's index in _rownummarker, so it
     * must run before any row is written.
     */
    private String assignColumnNameCSV(String[] columnNames){
        String strValue="";
        for(int iCol=0;iCol<columnNames.length;iCol++){
            // Determine row number marker
            if (ROWNUM_MARKER.equalsIgnoreCase(columnNames[iCol])){
                _rownummarker = iCol;
            }
            // Names are joined with commas, and the last column ends the line with CRLF.
            if(iCol != _rownummarker){
                if(iCol<columnNames.length -1){
                    strValue = strValue + columnNames[iCol] + ",";
                }else{
                    strValue = strValue + columnNames[iCol] + "\r\n";
                }
            }else{
                int lastCommaIdx = strValue.lastIndexOf(",");
                int strValueLenth = strValue.length(); // index range = {0..length-1}
            	
            	// When the marker is the last column, the comma left after the previous name is
            	// swapped for CRLF; e.g. A, B, RN gives "A,B" and a line break.
            	if(lastCommaIdx == (strValueLenth - 1)){
            		strValue = strValue.substring(0, lastCommaIdx)+"\r\n";            		
            	}
            }
        }
        return strValue;
    }
    
    /**
     * Excel sheet names allow at most 31 characters, so a title of 32 or more is cut to its first
     * 31.
     */
    private String getSheetName(String strReportTitle){
        String strSheetName = null;
        
        strSheetName = (strReportTitle.length()>=32)?strReportTitle.substring(0, 31):strReportTitle;
        
        return strSheetName;
    } 
    
    /**
     * Resets paging and the start cell so the next run uses configuration defaults and the
     * top-left origin; the file name, path, title, criteria and mode are kept.
     */
    public void refreshValue(){
        intCurrentPage = 0;
        intRowPerpage = 0;
        intStartColumn = 0;
        intStartRow = 0;
    }
    
    public static void main(String[] args){
    	// The no-argument constructor gets the connection from the adapter.
    	CSTD0092CommonExcelGenerator generator = new CSTD0092CommonExcelGenerator();
        // An Oracle rownum window over rows 1 to 100; STD_RN does not equal RN, even ignoring
        // case, so it is exported as an ordinary column.
        String stQuery = "SELECT * " +
        "FROM ( " +
        "SELECT t.*, rownum STD_RN " +
        "FROM ( " +
        "SELECT ID,NAME,ADDRESS,CREATED_DT,CREATED_BY,UPDATE_DT,UPDATE_BY,AGE FROM TEST_TABLE " +
        "\t) t " +
        "WHERE rownum <=100 " +
        ") " +
        "WHERE STD_RN >=1";
        try{
            // CSV mode, so the result is a .csv named TEST_TABLE_ plus the database timestamp,
            // under the download_default path.
            generator.setFileMode("C");            
            generator.createExcel(stQuery,null);
        }catch(Exception e){
            CSTD0050CommonLogger.logStackTrace(e);
        }        
    }
}
