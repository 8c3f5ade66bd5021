package th.co.melneren.standard.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * OracleAdapter is extended from CSTD0061DirectSQLAdapter
 * Add public access methods for access from outside called easily
 */

public class CSTD0061OracleAdapter extends CSTD0061DirectSQLAdapter {

	// Create only one instance of class CSTD0061OracleAdapter

	private static CSTD0061OracleAdapter objInstance = null;
	/**
	 * This is a separate singleton created with managed transactions turned off. It is never the
	 * same object as objInstance.
	 */
	private static CSTD0061OracleAdapter unmanagedTrxInstance = null;


	/**
	 * Create a single instance
	 *
	 */
	public static synchronized CSTD0061DirectSQLAdapter getInstance() {
    	if(objInstance == null) {
	        	objInstance = new CSTD0061OracleAdapter();
    	}

	    // The shared resolver is created only when it is absent.
	    if (resolver == null) {
	        resolver = new CSTD0068ConfigurationResolver();
	    }
    	return objInstance;
	}

	/**
	 * Create a single instance
	 *
	 */
	public static synchronized CSTD0061DirectSQLAdapter getUnmanagedTrxInstance() {
    	if(unmanagedTrxInstance == null) {
	        unmanagedTrxInstance = new CSTD0061OracleAdapter();
	       	unmanagedTrxInstance.setManagedTrx(false);
    	}
	    // Unlike getInstance, this call builds a new resolver every time, even when the instance
	    // already exists.
	    resolver = new CSTD0068ConfigurationResolver();
	    return unmanagedTrxInstance;
	}


	/**
	 * The rows of rs in a result set that needs no connection.
	 */
	private static ResultSet copyOf(ResultSet rs) throws SQLException {
		javax.sql.rowset.CachedRowSet copy = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
		copy.populate(rs);
		return copy;
	}

	/**
	 * Query String for paging rule
	 *  SELECT * FROM ( SELECT t.*, rownum RN FROM ( SUB Query ) t WHERE rownum <= <Last> )
	 *  WHERE RN >= <First>
	 *
	 * Note SUB-Query is ONLY SELECT Statement.
	 *
	 * 	@param				: (String) select SUB Query,
	 *                        (int) Rows per page,
	 *						  (int) current page
	 *	@return 			: (String) select SQL with Paging
	 */
	protected String queryWithPaging(String query, int rowsPerPage, int currPage) {
		//	Query with paging
		int nFirstRow = ((currPage-1)*rowsPerPage) + 1;
		// Example: rowsPerPage 10 and currPage 3 give rows 21 to 30. currPage must be 1 or more.
		int nLastRow = nFirstRow + rowsPerPage - 1;

		StringBuffer stQueryWithPaging = new StringBuffer();

		// rownum is numbered as rows pass the filter, so the upper bound goes in the inner query.
		// The aliased RN carries the lower bound outside it. A single "rownum >= first" with a
		// first row above 1 would match no rows.
		stQueryWithPaging.append("SELECT * FROM ").
					append("( SELECT t.*, rownum RN FROM ( ").
					append(query).
					append("	) t WHERE rownum <=").
					append(nLastRow).
					append(" ) WHERE RN >=").
					append(nFirstRow);
		return stQueryWithPaging.toString();
	}

	/**
	 * Get MAX Page value
	 *
	 * 	@param				: (Connection) database connection
	 *                        (String) select SUB Query,
	 *                        (Object) bind parameters
	 *                        (int) Rows per page
	 *	@return 			: (int) Max Page number
	 * 	@throws             : SQLException
	 */
	public int getMaxPage(Connection con, String stQuery, Object oParams, int rowsPerPage) throws	SQLException{

		StringBuffer queryCount = new StringBuffer();
		// The count wraps the unpaged query, so the same bind parameters apply to it.
		queryCount.append("SELECT COUNT(*) FROM (").append(stQuery).append(")");

		ArrayList al = executeQuery(con, queryCount.toString(), oParams);
		if (al != null && al.size() > 0) {
		    // The first element of the result is read as the row count.
		    int maxRow = Integer.parseInt(al.get(0).toString());
		    int nPage = maxRow / rowsPerPage;
		    // This is ceiling division. Example: 25 rows at 10 per page gives 2 remainder 5, so 3
		    // pages. rowsPerPage must not be zero, or the division throws ArithmeticException.
		    return (maxRow % rowsPerPage) > 	0? nPage + 1: nPage;
		}
		// When the count query returns nothing, the result is 0 pages.
		return 0;
	}


	/**
	 * Get MAX Page value
	 *
	 * 	@param				: (String) select SUB Query,
	 *                        (Object) bind parameters
	 *                        (int) Rows per page
	 *	@return 			: (int) Max Page number
	 * 	@throws             : SQLException
	 */
	public int getMaxPage(String stQuery, Object oParams, int rowsPerPage) throws	SQLException{

		StringBuffer queryCount = new StringBuffer();
		// This builds the same count query as the overload that takes a connection, but runs it
		// through executeQuery(String, Object) with no connection passed.
		queryCount.append("SELECT COUNT(*) FROM (").append(stQuery).append(")");

		ArrayList al = executeQuery(queryCount.toString(), oParams);
		if (al != null && al.size() > 0) {
		    int maxRow = Integer.parseInt(al.get(0).toString());
		    int nPage = maxRow / rowsPerPage;
		    return (maxRow % rowsPerPage) > 	0? nPage + 1: nPage;
		}
		return 0;
	}

	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (Connection) database connection
	 *                        (boolean) auto close database connection
	 *                        (String)  SQL Query
	 *                        (Object)  Parameter Object for binding
	 *                        (int)  Row Per page
	 *                        (int)  Current page
	 *                        (int)  Fetch size of database cursor
	 *	@return ResultSet	: (ResultSet) result of the query
	 *	@exception          : SQLException
	 *                        CSTD0056CommonException
	 *
	 */
	public ResultSet executeQueryToResultSet(Connection objConnection,
									 boolean isAutoClosed,
									 String stQuery,
									 Object oParams,
									 int rowsPerPage,
									 int currPage,
									 int fetchSize) throws SQLException, CSTD0056CommonException{

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			// The paged wrapper is applied before preparing, so the statement reads only the
			// requested page.
			String strQuery = queryWithPaging(stQuery, rowsPerPage, currPage);

			log(CSTD0067Constant.DEBUG, strQuery);

			// Forward-only and read-only, with the caller's fetch size. The result set is handed
			// back unread, or as a copy when the connection is closed.
			ps = objConnection.prepareStatement(strQuery, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ps.setFetchSize(fetchSize);

			assignParams(ps, oParams);
			rs = ps.executeQuery();
			if (isAutoClosed) {
				// the rows are copied out first, as the connection is closed below
				rs = copyOf(rs);
			}

		} finally {
			try {
			    if (isAutoClosed && objConnection != null && !objConnection.isClosed()) {
			        objConnection.close();
			        objConnection = null;
			    }
			} catch (SQLException se) {
			    se.printStackTrace();
			}
		}
		return rs;
	}


	/**
	 * This runs stQuery as given, without the paging wrapper, with the same forward-only and
	 * read-only settings and fetch size as executeQueryToResultSet.
	 */
	public ResultSet executeQueryToResultSetForComplexSQL(Connection objConnection,
									 boolean isAutoClosed,
									 String stQuery,
									 Object oParams,
									 int rowsPerPage,
									 int currPage,
									 int fetchSize) throws SQLException, CSTD0056CommonException{

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			log(CSTD0067Constant.DEBUG, stQuery);

			ps = objConnection.prepareStatement(stQuery, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ps.setFetchSize(fetchSize);

			assignParams(ps, oParams);
			rs = ps.executeQuery();
			if (isAutoClosed) {
				// the rows are copied out first, as the connection is closed below
				rs = copyOf(rs);
			}

		} finally {
		    try {
			if (isAutoClosed && objConnection != null && !objConnection.isClosed()) {
			    objConnection.close();
			    objConnection = null;
			}
		   } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return rs;
	}


	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (String)  SQL Query
	 *                        (Object)  Bind parameter of SQL
	 *                        (String)  Return Class Name
	 *                        (int)  Row Per page
	 *                        (int)  Current Page
	 *                        (String) Date Format
	 *	@return ArrayList	: (ArrayList) records followed by the max page number
	 *	@exception          : SQLException
	 *
	 */
	public ArrayList executeQuery(String stQuery,
								  Object oParams,
								  String stClassName,
								  int rowsPerPage,
								  int currPage,
								  String stDateFormat) throws 	SQLException {

		// The returned list holds this page's records, with the max page as a trailing Integer.
		// Callers must remove the last element before treating the list as records.
		ArrayList alResult = new ArrayList(0);
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
		    con = getConnection();
			String strQuery = queryWithPaging(stQuery, rowsPerPage, currPage);

			log(CSTD0067Constant.DEBUG, strQuery);

			// A scroll-insensitive statement lets the whole result set be walked without seeing
			// later changes to the table.
			ps = con.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);

			rs = ps.executeQuery();
			// Both row limits are set to Integer.MAX_VALUE because the page bounds are already in
			// the SQL.
			alResult = putRSToDTO(rs, stClassName, Integer.MAX_VALUE, Integer.MAX_VALUE, stDateFormat, false, false);
			// The max page comes from a second, unpaged COUNT query. It is run with the same bind
			// parameters, after this page has been read.
			alResult.add(new Integer(getMaxPage(stQuery, oParams, rowsPerPage)));
		} finally {
		    try {
		        // The finally block releases the statement, result set and connection opened by
		        // this call. A failure while closing is printed and never replaces the method's
		        // own outcome.
		        if (ps != null) {ps.close(); ps = null; }
		        if (rs != null) {rs.close(); rs = null;}
		        if (con != null && !con.isClosed()) {con.close();con=null;}
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return alResult;

	}

	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (String)  SQL Query
	 *                        (Object)  Bind parameter of SQL
	 *                        (String)  Return Class Name
	 *                        (int)  Row Per page
	 *                        (int)  Current Page
	 *                        (String) Date Format
	 *                        (boolean) always return numbers as double
	 *	@return ArrayList	: (ArrayList) records followed by the max page number
	 *	@exception          : SQLException
	 *
	 */
	public ArrayList executeQuery(String stQuery,
								  Object oParams,
								  String stClassName,
								  int rowsPerPage,
								  int currPage,
								  String stDateFormat,
								  boolean alwaysDouble) throws 	SQLException {

		ArrayList alResult = new ArrayList(0);
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

		    con = getConnection();

			String strQuery = queryWithPaging(stQuery, rowsPerPage, currPage);

			log(CSTD0067Constant.DEBUG, strQuery);

			ps = con.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);
			rs = ps.executeQuery();

			// This is the same as the date-format overload, except alwaysDouble is passed through
			// to putRSToDTO.
			alResult = putRSToDTO(rs, stClassName, Integer.MAX_VALUE, Integer.MAX_VALUE, stDateFormat, alwaysDouble, false);
			alResult.add(new Integer(getMaxPage(stQuery, oParams, rowsPerPage)));

		} finally {
		    try {
		        if (ps != null) {ps.close(); ps = null; }
		        if (rs != null) {rs.close(); rs = null;}
		        if (con != null && !con.isClosed()) {con.close();con=null;}
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return alResult;

	}

	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (String)  SQL Query
	 *                        (Object)  Bind parameter of SQL
	 *                        (String)  Return Class Name
	 *                        (int)  Row Per page
	 *                        (int)  Current Page
	 *	@return ArrayList	: (ArrayList) records followed by the max page number
	 *	@exception          : SQLException
	 *
	 */
	public ArrayList executeQuery(String stQuery,
								  Object oParams,
								  String stClassName,
								  int rowsPerPage,
								  int currPage) throws 	SQLException {

		ArrayList alResult = new ArrayList(0);
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			con = getConnection();

			String strQuery = queryWithPaging(stQuery, rowsPerPage, currPage);

			log(CSTD0067Constant.DEBUG, strQuery);

			ps = con.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);
			rs = ps.executeQuery();

			// No date format is passed, so putRSToDTO gets null for it.
			alResult = putRSToDTO(rs, stClassName, Integer.MAX_VALUE, Integer.MAX_VALUE, null, false, false);
			alResult.add(new Integer(getMaxPage(stQuery, oParams, rowsPerPage)));
		} catch (SQLException ee) {
		    // The SQLException is logged at level 4 and rethrown unchanged.
		    log(CSTD0067Constant.ERROR, new StringBuffer("OracleAdapter.executeQuery : ").append(ee.getMessage()).toString());
		    throw ee;
		} finally {

		    try {
		        if (ps != null) {ps.close(); ps = null; }
		        if (rs != null) {rs.close(); rs = null;}
		        if (con != null && !con.isClosed()) {con.close(); con = null; }
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return alResult;
	}

	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (String)  SQL Query
	 *                        (Object)  Bind parameter of SQL
	 *                        (int)  Row Per page
	 *                        (int)  Current Page
	 *	@return ArrayList	: (ArrayList) records followed by the max page number
	 *	@exception          : SQLException
	 *
	 */
	public ArrayList executeQuery(String stQuery,
								  Object oParams,
								  int rowsPerPage,
								  int currPage) throws 	SQLException, CSTD0056CommonException {

		ArrayList alResult = new ArrayList(0);
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			con = getConnection();

			String strQuery = queryWithPaging(stQuery, rowsPerPage, currPage);

			log(CSTD0067Constant.DEBUG, strQuery);

			ps = con.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);
			rs = ps.executeQuery();

			// Rows are returned as arrays, not objects of a named class, and dates use the
			// constant CSTD0067Constant.stDateFormat.
			alResult = putRSToArray(rs, Integer.MAX_VALUE, Integer.MAX_VALUE, CSTD0067Constant.stDateFormat);
			alResult.add(new Integer(getMaxPage(stQuery, oParams, rowsPerPage)));
		} catch (SQLException ee) {
		    // The SQLException is logged at level 4 through the common logger and then rethrown.
		    CSTD0050CommonLogger.log("STD", "CSTD0061", "TMAPSYSTEM", ee.getMessage(), CSTD0067Constant.ERROR, this.getClass());
		    throw ee;
		} finally {

		    try {
		        if (ps != null) {ps.close(); ps = null; }
		        if (rs != null) {rs.close(); rs = null;}
		        if (con != null && !con.isClosed()) {con.close(); con = null; }
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return alResult;
	}

	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (String)  SQL Query
	 *                        (Object)  Bind parameter of SQL
	 *                        (String)  Return Class Name
	 *                        (int)  Row Per page
	 *                        (int)  Current Page
	 *                        (int)  Original number of pages
	 *	@return ArrayList	: (ArrayList) records followed by the max page number
	 *	@exception          : SQLException
	 *
	 */
	public ArrayList executeQuery(String stQuery,
								  Object oParams,
								  String stClassName,
								  int rowsPerPage,
								  int currPage,
								  int orgNumPage) throws 	SQLException {

		ArrayList alResult = new ArrayList(0);
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			con = getConnection();

			String strQuery = queryWithPaging(stQuery, rowsPerPage, currPage);

			log(CSTD0067Constant.DEBUG, strQuery);

			ps = con.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);
			rs = ps.executeQuery();

			// orgNumPage is passed through to putRSToDTO. The max page appended after it is still
			// recomputed from the count.
			alResult = putRSToDTO(rs, stClassName, Integer.MAX_VALUE, Integer.MAX_VALUE, null, false, false, orgNumPage);
			alResult.add(new Integer(getMaxPage(stQuery, oParams, rowsPerPage)));
		} catch (SQLException ee) {
		    log(CSTD0067Constant.ERROR, new StringBuffer("OracleAdapter.executeQuery : ").append(ee.getMessage()).toString());
		    throw ee;
		} finally {

		    try {
		        if (ps != null) {ps.close(); ps = null; }
		        if (rs != null) {rs.close(); rs = null;}
		        if (con != null && !con.isClosed()) {con.close(); con = null; }
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return alResult;
	}


	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (String)  SQL Query
	 *                        (Object)  Bind parameter of SQL
	 *                        (String)  Return Class Name
	 *                        (int)  Row Per page
	 *                        (int)  Current Page
	 *                        (boolean) always return numbers as double
	 *	@return ArrayList	: (ArrayList) records followed by the max page number
	 *	@exception          : SQLException
	 *
	 */
	public ArrayList executeQuery(String stQuery,
								  Object oParams,
								  String stClassName,
								  int rowsPerPage,
								  int currPage,
								  boolean alwaysDouble) throws 	SQLException {

		ArrayList alResult = new ArrayList(0);
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			con = getConnection();
			String strQuery = queryWithPaging(stQuery, rowsPerPage, currPage);

			log(CSTD0067Constant.DEBUG, strQuery);

			ps = con.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);
			rs = ps.executeQuery();

			// alwaysDouble is passed to putRSToDTO, and no date format is given.
			alResult = putRSToDTO(rs, stClassName, Integer.MAX_VALUE, Integer.MAX_VALUE, null, alwaysDouble, false);

			alResult.add(new Integer(getMaxPage(stQuery, oParams, rowsPerPage)));

		} finally {
		    try {
		        if (ps != null) {ps.close(); ps = null; }
		        if (rs != null) {rs.close(); rs = null;}
		        if (con != null && !con.isClosed()) {con.close(); con = null; }
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}

		return alResult;

	}
	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (Connection)  Connection of object
	 *                        (String)  SQL Query
	 *                        (Object)  Bind parameter of SQL
	 *                        (int)  Row Per page
	 *                        (int)  Current Page
	 *                        (String)  Date Format
	 *                        (int)  Original number of pages
	 *	@return ArrayList	: (ArrayList) records followed by the max page number
	 *	@exception          : SQLException
	 *
	 */
	public ArrayList executeQuery(Connection con,
								  String stQuery,
								  Object oParams,
								  int rowsPerPage,
								  int currPage,
								  String stDateFormat,
								  int orgNumPage) throws 	SQLException {

		ArrayList alResult = new ArrayList(0);
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// metadata is set to a new empty table before putRSToArray reads this query's rows.
			metadata.set(new Hashtable());

			String strQuery = queryWithPaging(stQuery, rowsPerPage, currPage);

			log(CSTD0067Constant.DEBUG, strQuery);

			// The caller owns con. This method closes only the statement and result set, and
			// leaves the connection open.
			ps = con.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);
			rs = ps.executeQuery();

			alResult = putRSToArray(rs, Integer.MAX_VALUE, Integer.MAX_VALUE, stDateFormat, orgNumPage);
			// The count runs on the caller's connection, so it sees the same transaction as the
			// page query.
			alResult.add(new Integer(getMaxPage(con, stQuery, oParams, rowsPerPage)));
		} finally {
		    try {
		        if (ps != null) {ps.close(); ps = null; }
		        if (rs != null) {rs.close(); rs = null;}
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return alResult;
	}

	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (Connection)  Connection of object
	 *                        (String)  SQL Query
	 *                        (Object)  Bind parameter of SQL
	 *                        (String)  Return Class Name
	 *                        (int)  Row Per page
	 *                        (int)  Current Page
	 *	@return ArrayList	: (ArrayList) records followed by the max page number, null on failure
	 *	@exception          : SQLException
	 *
	 */
	public ArrayList executeQuery(Connection con,
								  String stQuery,
								  Object oParams,
								  String stClassName,
								  int rowsPerPage,
								  int currPage) throws 	SQLException {

		PreparedStatement ps = null;
		ResultSet rs = null;
		// alResult stays null until putRSToDTO returns. This overload then reports any failure as
		// null.
		ArrayList alResult = null;

		try {


			String strQuery = queryWithPaging(stQuery, rowsPerPage, currPage);

			log(CSTD0067Constant.DEBUG, strQuery);

			ps = con.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);
			rs = ps.executeQuery();

			alResult = putRSToDTO(rs, stClassName, Integer.MAX_VALUE, Integer.MAX_VALUE, null, false, false);
			alResult.add(new Integer(getMaxPage(con, stQuery, oParams, rowsPerPage)));
		} catch (Exception ex) {
		    // Every exception, including ones that are not SQL errors, is swallowed here. Callers
		    // get null and no message, so they must check for null.
		    return null;
		} finally {
		    try {
		        // Only the statement and result set are closed here. The caller keeps ownership of
		        // con.
		        if (rs != null) {rs.close(); rs = null;}
		        if (ps != null) {ps.close(); ps = null; }
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return alResult;
	}

	/**
	 * Public Method : Execute Query with paging
	 *
	 * 	@param				: (String)  SQL Query
	 *                        (Object)  Bind parameter of SQL
	 *                        (int)  Row Per page
	 *                        (int)  Current Page
	 *                        (String)  Date Format
	 *                        (int)  Original number of pages
	 *	@return ArrayList	: (ArrayList) records followed by the max page number
	 *	@exception          : SQLException
	 *
	 */
	public ArrayList executeQuery(String stQuery,
								  Object oParams,
								  int rowsPerPage,
								  int currPage,
								  String stDateFormat,
								  int orgNumPage) throws 	SQLException {

		ArrayList alResult = new ArrayList(0);

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// metadata is set to a new empty table before putRSToArray fills it for this query.
			metadata.set(new Hashtable());

			con = getConnection();

			// This is the paged query. The later max page count runs on a separate connection
			// through getMaxPage(String, Object, int).
			ps = con.prepareStatement(queryWithPaging(stQuery, rowsPerPage, currPage),
									  ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);
			rs = ps.executeQuery();

			alResult = putRSToArray(rs, Integer.MAX_VALUE, Integer.MAX_VALUE, stDateFormat, orgNumPage);
			alResult.add(new Integer(getMaxPage(stQuery, oParams, rowsPerPage)));
		} finally {
		    try {
		        if (rs != null) {rs.close(); rs = null;}
		        if (ps != null) {ps.close(); ps = null; }
		        if (con != null && !con.isClosed()) {con.close(); con = null; }
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return alResult;
	}

	// paging for manual transaction

	public ArrayList executeQuery(Connection objConnection,
	 						  boolean isAutoClosed,
							  String stQuery,
							  Object oParams,
							  int rowsPerPage,
							  int currPage) throws	SQLException, CSTD0056CommonException{

		ArrayList alResult = new ArrayList(0);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Both the page query and the count use objConnection, so they run in the caller's
			// transaction.
			ps = objConnection.prepareStatement(queryWithPaging(stQuery, rowsPerPage, currPage),  ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_READ_ONLY);

			assignParams(ps, oParams);
			rs = ps.executeQuery();

			alResult = putRSToArray(rs, Integer.MAX_VALUE, Integer.MAX_VALUE, CSTD0067Constant.stDateFormat);
			// The count runs before the finally block, so it always finishes before isAutoClosed
			// can close the connection.
			alResult.add(new Integer(getMaxPage(objConnection, stQuery, oParams, rowsPerPage)));
		} catch (SQLException ee) {
		    CSTD0050CommonLogger.log("STD", "CSTD0061", "TMAPSYSTEM", ee.getMessage(), CSTD0067Constant.ERROR, this.getClass());
		    throw ee;
		} finally {
		    try {
		        if (rs != null) {rs.close(); rs = null;}
		        if (ps != null) {ps.close(); ps = null; }
		        // The connection is closed only when isAutoClosed is true. Otherwise the caller
		        // must close it.
		        if (isAutoClosed && objConnection != null && !objConnection.isClosed()) {
		            objConnection.close();
		        }
		    } catch (SQLException se) {
		        se.printStackTrace();
		    }
		}
		return alResult;
	}

}
