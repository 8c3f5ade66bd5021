package th.co.melneren.standard.util;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.log.CSTD0050CommonLogger;

/**
 *<p><strong>CSTD0065DateUtil</strong>manipulate date data.</p>
 * 
 * @see #isDateSequence(Date, Date)
 * @see #isDateSequence(String, String)
 */
public class CSTD0065DateUtil {

    /**
     * One formatter is shared by the whole class. Every use holds its lock; methods that switch its
     * pattern restore the default pattern before returning, so the others keep the default pattern.
     */
    private static SimpleDateFormat df = new SimpleDateFormat(CSTD0067Constant.stDateFormat);
    private static CSTD0064DateDAO oDateDAO = new CSTD0064DateDAO();
	
    /**
     * <p><strong>convert</strong></p>
     * @param stDate
     * @throws ParseException
     * @return <code>java.util.Date</code> object
     */
    public static Date convert(String stDate) throws ParseException{
		// Null or empty input gives null rather than a ParseException.
		synchronized(df){
			return((stDate==null || stDate.length()==0)?null:df.parse(stDate));
		}
	}
	
    /**
     * <p><strong>convert</strong></p>
     * @param stDate
     * @param stFormat
     * @throws ParseException
     * @return <code>java.util.Date</code> object
     */
    public static Date convert(String stDate, String stFormat) throws ParseException{
    	synchronized(df){
	    	df.applyPattern(stFormat);
	    	Date dtResutl = (stDate==null || stDate.length()==0)?null:df.parse(stDate);
	    	// Restoring the default here keeps callers that use df without the lock on the default
	    	// pattern.
	    	df.applyPattern(CSTD0067Constant.stDateFormat);
	    	return(dtResutl);
    	}
	}

    public static java.sql.Date convertToSQLDate(String stDate) throws ParseException{
		synchronized(df){
			return((stDate==null || stDate.length()==0)?null:new java.sql.Date(df.parse(stDate).getTime()));
		}
	}

    public static java.sql.Date convertToSQLDate(String stDate, String stFormat) throws ParseException{
    	synchronized(df){
	    	df.applyPattern(stFormat);
	    	java.sql.Date dtResutl = (stDate==null || stDate.length()==0)?null:new java.sql.Date(df.parse(stDate).getTime());
	    	df.applyPattern(CSTD0067Constant.stDateFormat);
	    	return(dtResutl);
    	}
	}
	   
    /**
     * <p><strong>convert</strong></p>
     * @param dtDate
     * @return java.sql.Date object
     */
    public static java.sql.Date convert(java.util.Date dtDate){
        return (dtDate==null)?null:new java.sql.Date(dtDate.getTime());
    }
  
    /**
     * <p><strong>format</strong></p>
     * @param dtDate
     * @return String that formatted by default format
     */
    public static String format(java.util.Date dtDate){
    	// Null formats as "", not null.
    	synchronized(df){
    		return dtDate==null?"":df.format(dtDate);
    	}
    }
    
	/**
	 * <p><strong>format</strong></p>
	 * @param dtDate
	 * @param stFormat
	 * @return String that formatted by given format
	 */
	public static String format(java.util.Date dtDate, String stFormat){
		synchronized(df){
			df.applyPattern(stFormat);
			String stResult = dtDate==null?"":df.format(dtDate);
			df.applyPattern(CSTD0067Constant.stDateFormat);
			return stResult;
		}
	}	    
    /**
     * <p><strong>isDateSequence</strong></p>
     * <p>To check date sequence with given date</p>
     * @param dtFrom  - start date
     * @param dtEnd  - end date
     * @return boolean
     */
    public static boolean isDateSequence(Date dtFrom, Date dtEnd){
        // Equal dates count as in sequence; a null date throws NullPointerException.
        return dtFrom.compareTo(dtEnd) <= 0;
    }
	
    /**
     * <p><strong>isDateSequence</strong></p>
     * <p>To check date sequence with given date</p>
     * @param stDateFrom  - start date
     * @param stDateEnd  - end date
	 * @throws ParseException 
     * @return boolean
     */
    public static boolean isDateSequence(String stDateFrom, String stDateEnd) throws ParseException{
        // Both strings must be in the default pattern.
        synchronized(df){
            return df.parse(stDateFrom).compareTo(df.parse(stDateEnd)) <= 0;
        }
    }

    /**
     * <p><strong>isDateSequence</strong></p>
     * <p>To check date sequence with given date with given Format</p>
     * @param stDateFrom  - start date
     * @param stDateEnd  - end date
     * @param stFormat   - Date Format
	 * @throws ParseException 
     * @return boolean
     */
    public static boolean isDateSequence(String stDateFrom, String stDateEnd, String stFormat) throws ParseException{
    	synchronized(df){
    		df.applyPattern(stFormat);
	    	boolean bResult = df.parse(stDateFrom).compareTo(df.parse(stDateEnd)) <= 0;
    		df.applyPattern(CSTD0067Constant.stDateFormat);
    		return bResult;
    	}
    }

    /**
     * <p><strong>isDateSequence</strong></p>
     * <p>To check date sequence with given date</p>
     * @param stTableName  - table name
     * @param stDateEndColumn  - date end column name
     * @param oWhereClauseParams  - where clause fields and parameters
     * @throws SQLException
     * @return boolean
     */
    public static boolean isDateSequence(String stTableName,
        String stDateEndColumn,
        Object[] oWhereClauseParams)
        throws SQLException
    {
        // The Date values in oWhereClauseParams[1] come back rewritten as strings.
        return(oDateDAO.isDateSequence(stTableName, stDateEndColumn,
            oWhereClauseParams));
    }

    /**
     * <p><strong>getCurrentDate</strong></p>
     * @return String
     * @see CSTD0061DirectSQLAdapter
     */
    public static String getCurrentDate(){
		String stResult = null;
		try {
			// The date comes from the database, not the JVM clock; an SQLException is logged and
			// null returned.
			stResult = CSTD0061DirectSQLAdapter.getInstance().getCurrentDate(CSTD0067Constant.stDateFormat);
		} catch (SQLException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
        return(stResult);
    }
    
    public static String getCurrentDateWithFormat(String format) throws SQLException{
		String stResult = null;
			// Unlike getCurrentDate, an SQLException reaches the caller here.
			stResult = CSTD0061DirectSQLAdapter.getInstance().getCurrentDate(format);
        return(stResult);
    }    
	
    /**
     * <p><strong>getCreateChangeDate</strong></p>
     * @return java.sql.Date object
     */
    public static java.sql.Date getCreateChangeDate(){
		synchronized(df){
			df.applyPattern("dd/MM/yyyy HH:mm:ss");
			java.sql.Date dtReturn = null;
			
			try {
				// Formatting then parsing through this pattern drops milliseconds: 10:15:30.789
				// becomes 10:15:30.000.
				dtReturn = new java.sql.Date(df.parse(df.format(new java.util.Date())).getTime());
			} catch (ParseException e) {
				CSTD0050CommonLogger.logStackTrace(e);
			}
			// The default pattern is restored even after a ParseException, because the catch does
			// not return.
			df.applyPattern(CSTD0067Constant.stDateFormat);
			return dtReturn;
		}
    }
	
    /**
     * <p><strong>getDateBefore</strong></p>
     * @param dtDate
     * @return The date which is the given number of days before given date
     */
    public static Date getDateBefore(Date dtDate, int days){
		Calendar cal = Calendar.getInstance();
		cal.setTime(dtDate);
		// Negated so that adding moves backwards: 3 days before the 10th is the 7th; a negative
		// count moves forward.
		days = 0 - days;
		cal.add(Calendar.DAY_OF_MONTH, days);
		return(cal.getTime());
	}
    
    /**
     * <p><strong>getNextDays</strong></p>
     * @param dtDate
     * @return next <code>dtDate</code>
     */
    public static Date getNextDays(Date dtDate, int days){
		Calendar cal = Calendar.getInstance();
		cal.setTime(dtDate);
		// Calendar carries across month and year ends: one day after 31 January is 1 February.
		cal.add(Calendar.DAY_OF_MONTH, days);
		return(cal.getTime());
	}

	/**
	 * <p><strong>getNextDays</strong></p>
	 * @param stDate
	 * @return next <code>stDate</code>
	 */
	public static String getNextDays(String stDate, int days){
		String stResult = null;
		Calendar cal = Calendar.getInstance();
		
		try {
			// Input and output both use the default pattern; a parse failure is logged and null
			// returned.
			synchronized(df){
				java.util.Date dtDate = new java.util.Date(df.parse(stDate).getTime());
				cal.setTime(dtDate);
				cal.add(Calendar.DAY_OF_MONTH, days);
				stResult = df.format(cal.getTime());
			}
		} catch (ParseException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
		return(stResult);
	}

	/**
	 * <p><strong>getTitleCurrentDate</strong></p>
	 * @return current date in "DD MON YYYY" format, upper case
	 * @throws SQLException
	 */
	public static String getTitleCurrentDate() throws SQLException{
		String stResult = "";
			// The pattern goes to the database adapter, not to df; the result is upper-cased so
			// the month abbreviation is in capitals.
			stResult = CSTD0061DirectSQLAdapter.getInstance().getCurrentDate("DD MON YYYY");
		return stResult.toUpperCase();
	}
	/**
	 * <p><strong>formatDate</strong></p>
	 * @param stDate
	 * @return &lt;DD/MM/YYYY&gt; if stDate has 8 characters, or stDate otherwise.
	 */
	public static String formatDate(String stDate){
		// Only strings of exactly 8 characters are split 2/2/4, with no check of the digits:
		// "12345678" gives "12/34/5678".
		if(stDate!=null && stDate.length()==8){
			return (new StringBuffer().append(stDate.substring(0,2))
				.append('/').append(stDate.substring(2,4))
				.append('/').append(stDate.substring(4,8))).toString();
		}
		else{
			return stDate;
		}
	}
    /**
     * <p><strong>getCurrentTime</strong></p>
     * @return String
     * @see CSTD0061DirectSQLAdapter
     */
    public static String getCurrentTime(){
		String stResult = null;
		try {
			// The time comes from the database, formatted with the Java time pattern turned into an
			// Oracle mask (HH becomes HH24, :mm becomes :mi); an SQLException is logged and null returned.
			stResult = CSTD0061DirectSQLAdapter.getInstance().getCurrentTime(
					CSTD0067Constant.stTimeFormat.replaceAll("HH", "HH24").replaceAll(":mm", ":mi"));
		} catch (SQLException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
        return(stResult);
    }
}
