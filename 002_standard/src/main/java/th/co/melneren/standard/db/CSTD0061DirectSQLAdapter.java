package th.co.melneren.standard.db;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.sql.DataSource;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.dto.CSTD0062BaseDTO;
import th.co.melneren.standard.dto.CSTD0067PLSQLDTO;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.exception.CSTD0057BatchException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0063StandardHash;
import th.co.melneren.standard.util.CSTD0065DateUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * Handles database functions such as creating the connection to the database,
 * executing insert, update, delete, executing queries, etc.
 */
public class CSTD0061DirectSQLAdapter
{
	private static final int MAX_SIZE = Integer.MAX_VALUE;
	public static final int ALL = Integer.MAX_VALUE;
	private static final boolean STORED_PROC = false;
	private static final boolean FUNCTION = true;

	public static final int INSERT = 1;
	public static final int UPDATE = 2;

	StringBuffer obNewQuery = new StringBuffer();

	protected boolean managedTrx = true;
	protected static CSTD0061DirectSQLAdapter objInstance;
	protected static CSTD0061DirectSQLAdapter unmanagedTrxInstance;
	protected static CSTD0068ConfigurationResolver resolver;

	// each thread's last query: the one instance is shared by every thread
	ThreadLocal<Hashtable> metadata = new ThreadLocal<Hashtable>();


	public CSTD0061DirectSQLAdapter()
	{
	}


	public static synchronized CSTD0061DirectSQLAdapter getInstance()
	{
		if(objInstance == null)
		{
			objInstance = new CSTD0061DirectSQLAdapter();
		}

		resolver = new CSTD0068ConfigurationResolver();
		return objInstance;
	}


	public static synchronized CSTD0061DirectSQLAdapter getUnmanagedTrxInstance()
	{
		if(unmanagedTrxInstance == null)
		{
			unmanagedTrxInstance = new CSTD0061DirectSQLAdapter();
			unmanagedTrxInstance.setManagedTrx(false);
		}

		resolver = new CSTD0068ConfigurationResolver();
		return unmanagedTrxInstance;
	}


	public static synchronized CSTD0061DirectSQLAdapter getExtendedInstance()
	{
		if(resolver == null)
		{
			resolver = new CSTD0068ConfigurationResolver();
		}

		try
		{
			String adapterClassName = resolver.getProperty("sql_adapter_extension");

			if((adapterClassName == null) || "".equals(adapterClassName))
			{
				throw new RuntimeException("No adapter extension class define in Standard.properties files");
			}

			Class adapterImpl = Class.forName(adapterClassName);
			Method getInstanceMethod = adapterImpl.getMethod("getInstance", null);
			CSTD0061DirectSQLAdapter extendedInstance = (CSTD0061DirectSQLAdapter)getInstanceMethod.invoke(null, null);
			return extendedInstance;
		}
		catch (NoSuchMethodException e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
			throw new RuntimeException("Adapter implementation class must have getInstance() method");
		}
		catch (Exception e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
			throw new RuntimeException(e.getMessage());
		}
	}


	public static synchronized CSTD0061DirectSQLAdapter getUnmanagedTrxExtendedInstance()
	{
		if(resolver == null)
		{
			resolver = new CSTD0068ConfigurationResolver();
		}

		try
		{
			String adapterClassName = resolver.getProperty("sql_adapter_extension");

			if((adapterClassName == null) || "".equals(adapterClassName))
			{
				throw new RuntimeException("No adapter extension class define in Standard.properties files");
			}

			Class adapterImpl = Class.forName(adapterClassName);
			Method getInstanceMethod = adapterImpl.getMethod("getUnmanagedTrxInstance", null);
			CSTD0061DirectSQLAdapter extendedInstance = (CSTD0061DirectSQLAdapter)getInstanceMethod.invoke(null, null);
			return extendedInstance;
		}
		catch (NoSuchMethodException e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
			throw new RuntimeException("Adapter implementation class must have getInstance() method");
		}
		catch (Exception e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
			throw new RuntimeException(e.getMessage());
		}
	}


	/**
	 * Creates the database connection by getting datasource from InitialContext object.<br>
	 * If there is no initial context, a physical connection is created directly.<br>
	 *
	 * @return The current datbase connection
	 * @exception SQLException Thrown if database connection can not be created.
	 *
	 */
	public Connection getConnection()
		throws SQLException
	{
		Context			jndiCtxt=null;
		DataSource		ds=null;
		Connection 		con = null;

		try
		{
			jndiCtxt = new InitialContext();

			// lookup datasource from jndi
			ds = (DataSource) jndiCtxt.lookup(resolver.getProperty("datasource"));

			con = ds.getConnection(resolver.getProperty("username"), resolver.getProperty("db_password"));
		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.getConnection : " + e.getMessage());

			throw e;
		}
		catch(NoInitialContextException e)
		{
			log(CSTD0067Constant.DEBUG, "No initial context defined... Skip connection pool and get physical connection directly...");

			try
			{
				try{Class.forName(resolver.getProperty("driver"));}
				catch(ClassNotFoundException eNotFound){Class.forName(resolver.getProperty("driver"), true, getClass().getClassLoader());}
			}
			catch(ClassNotFoundException e1)
			{
				CSTD0050CommonLogger.logStackTrace(e);
				throw new SQLException(e.getMessage());
			}

			Properties prop = new Properties();
			prop.setProperty("user", resolver.getProperty("username"));
			prop.setProperty("password", resolver.getProperty("db_password"));
			boolean bSQLAdapterProperties = true;
			int adapterPropertyCounter = 1;
			String adapterProperty = null;
			String adapterValue = null;

			while(bSQLAdapterProperties)
			{
				adapterProperty = resolver.getProperty("sql_adapter.properties.property." + String.valueOf(adapterPropertyCounter));
				adapterValue = resolver.getProperty("sql_adapter.properties.value." + String.valueOf(adapterPropertyCounter));

				if((adapterProperty != null) && (adapterValue !=null))
				{
					prop.setProperty(adapterProperty, adapterValue);
				}
				else
				{
					bSQLAdapterProperties = false;
				}
				adapterPropertyCounter++;
			}

			con = DriverManager.getConnection(resolver.getProperty("uri"), prop);

			if (con == null)
			{
				throw new SQLException(e.getMessage());
			}
		}
		catch (NamingException e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
			throw new SQLException(e.getMessage());
		}
		finally
		{
			try
			{
				jndiCtxt.close();
			}
			catch (NamingException e)
			{
				//do nothing
			}
		}

		// return using variable return to supporting try/finally block
		return con;
	}

	/**
	 * Creates a physical connection to the given host.
	 * The returned connection must be closed manually.
	 *
	 * @return The database connection
	 * @exception CSTD0056CommonException Thrown if database connection can not be created.
	 */
	public Connection getConnection(String hostname, String port, String instanceName, String username, String password)
		throws CSTD0056CommonException
	{
		Connection conn = null;
		String driver = resolver.getProperty("driver");
		String uri = resolver.getProperty("uri");

		StringBuffer sbUri = new StringBuffer();
		String[] uris = null;
		String currentUri = null;

		if (uri != null)
		{
			uris = uri.split("@");

			if (uris.length == 2)
			{
				sbUri.append(uris[0]);			//<driver prefix>
				sbUri.append("@");				//<driver prefix>@
				sbUri.append(hostname);			//<driver prefix>@<hostname>
				sbUri.append(":");				//<driver prefix>@<hostname>:
				sbUri.append(port);				//<driver prefix>@<hostname>:<port>
				sbUri.append(":");				//<driver prefix>@<hostname>:<port>:
				sbUri.append(instanceName); 	//<driver prefix>@<hostname>:<port>:<instanceName>
				currentUri = sbUri.toString();
			}
		}

		try
		{
			if (conn == null || conn.isClosed())
			{
				try
				{
					Class.forName(driver);
				}
				catch(ClassNotFoundException eNotFound)
				{
					Class.forName(driver, true, getClass().getClassLoader());
				}

				Properties prop = new Properties();
				prop.setProperty("user", username);
				prop.setProperty("password", password);
				boolean bSQLAdapterProperties = true;
				int adapterPropertyCounter = 1;
				String adapterProperty = null;
				String adapterValue = null;
				while(bSQLAdapterProperties)
				{
					adapterProperty = resolver.getProperty("sql_adapter.properties.property." + String.valueOf(adapterPropertyCounter));
					adapterValue = resolver.getProperty("sql_adapter.properties.value." + String.valueOf(adapterPropertyCounter));

					if((adapterProperty != null) && (adapterValue !=null))
					{
						prop.setProperty(adapterProperty, adapterValue);
					}
					else
					{
						bSQLAdapterProperties = false;
					}
					adapterPropertyCounter++;
				}

				conn = DriverManager.getConnection(currentUri, prop);
			}
		}
		catch (SQLException e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
			throw CSTD0054ErrorUtil.generateError("MSTD0118AERR", e.getMessage());
		}
		catch (ClassNotFoundException e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
			throw CSTD0054ErrorUtil.generateError("MSTD0000AINF", e.getMessage());
		}

		return conn;
	}

	/**
	 * Get current session id oracle
	 *
	 * @param con Connection for oracle connection use
	 * @return String of current session id
	 * @throws SQLException
	 */
	public String getSessionId(Connection con) throws SQLException
	{
		log(CSTD0067Constant.INFO, "DirectSQLAdapter.getSessionId");

		String stSessionId = null;
		PreparedStatement ps = null;
		ResultSet rs =null;

		try
		{
			ps = con.prepareStatement("select userenv('SESSIONID') from dual");
			rs = ps.executeQuery();

			if(rs.next())
			{
				stSessionId = rs.getString(1);
				log(CSTD0067Constant.DEBUG, "Oracle connection session id set = " + stSessionId);
			}
		}
		finally
		{
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
			if(ps != null)
			{
				ps.close();
				ps = null;
			}
		}

		return stSessionId;
	}


	private static int id = 0;



	/**
	 * Executes insert or update query
	 * One row at a time
	 *
	 * @param stQuery	Query statement
	 * @param oParams	Query parameter
	 */
	public int executeUpdate(String stQuery, Object oParams) throws SQLException
	{
		int[] arrBatchResult = execute(getConnection(), stQuery, oParams, false, true);

		boolean bOk=true;
		for (int i = 0; i < arrBatchResult.length; i++)
		{
			if (arrBatchResult[i] == Statement.EXECUTE_FAILED
				|| arrBatchResult[i] == 0)
			{
				bOk=false;
				break;
			}
		}

		if (bOk) return 1;
		else	return 0;
	}


	/**
	 * Executes update on the given connection without closing it
	 *
	 * @param con			Connection object
	 * @param stQuery		Query statement
	 * @param oParams		Query parameter
	 */
	public int executeUpdateConcurrent(Connection con,String stQuery, Object oParams)
		throws SQLException
	{
		int[] arrBatchResult;

		arrBatchResult = execute(con, stQuery, oParams, false, false);

		boolean bOk=true;
		for (int i = 0; i < arrBatchResult.length; i++)
		{
			if (arrBatchResult[i] == Statement.EXECUTE_FAILED
				|| arrBatchResult[i] == 0)
			{
				bOk=false;
				break;
			}
		}

		if (bOk) return 1;
		else	return 0;
	}


	/**
	 * Executes insert or update query.
	 * One row at a time.
	 * The connection is not closed.
	 *
	 * @param con		Connection
	 * @param stQuery	Query statement
	 * @param oParams	Query parameter
	 */
	public void executeUpdate(Connection con, String stQuery, Object oParams)
		throws SQLException
	{
		execute(con, stQuery, oParams, false, false);
	}


	/**
	 * Executes insert or update query. One row at a time.
	 * The connection is not closed.
	 *
	 * @param con
	 * @param ps
	 * @param stQuery
	 * @param oParams
	 * @throws SQLException
	 */
	public  void executeUpdate(Connection con,  PreparedStatement ps , String stQuery, Object oParams)
				throws SQLException
	{
		execute(con, ps, stQuery, oParams, false, false);
	}


	/**
	 * Executes insert or update query
	 * One row at a time
	 *
	 * @param con con used for executes this query
	 * @param stQuery Query statement
	 * @param oParams Query parameter
	 */
	public void executeUpdate(Connection con, String stQuery, Object oParams, boolean close)
		throws SQLException
	{
		execute(con, stQuery, oParams, false, close);
	}


	/**
	 *
	 * @param stQuery
	 * @param oParams
	 * @param autoCommit
	 * @param close
	 */
	public void executeUpdate(Connection con, String stQuery, Object oParams, boolean autoCommit, boolean close) throws
				SQLException
	{
		execute(con, stQuery, oParams, autoCommit, close);
	}


	/**
	 *	Execute query and return ArrayList containing CSTD0062BaseDTO object
	 *
	 *	@param stQuery		query statement
	 *	@param oParams		object array of parameters for the query
	 *	@param stClassName	FQN of the CSTD0062BaseDTO name
	 *	@param rowsPerPage	number of rows to be set each page
	 *	@param currPage		the current page
	 *	@param stDateFormat	date format used for date columns
	 *
	 * 	@return should return ArrayList of CSTD0062BaseDTO
	*/

	public ArrayList executeQuery(String stQuery, Object oParams, String stClassName,
					int rowsPerPage, int currPage, String stDateFormat) throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 		con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;


		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, rowsPerPage, currPage, stDateFormat, false, false);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed())	{ con.close(); }
		}

		return alResult;
	}


	/**
	 *	Assign the object array of parameter ot the parameters in the PreparedStatement.
	 *
	 * 	@param ps		PreparedStatemenet object
	 * 	@param oParams	object array of parameters for the query
	 */
	protected void assignParams(PreparedStatement ps, Object oParams)
		throws SQLException
	{
		Object[] arrParam = null;
		Object arrParamValue =  null;

		if (oParams==null)
		{
			return;
		}
		else if (oParams instanceof Object[])
		{
			if (oParams instanceof CSTD0067PLSQLDTO[])
				arrParam = (CSTD0067PLSQLDTO[])oParams;
			else
				arrParam = (Object[])oParams;
			for (int i=0;i<arrParam.length;i++)
			{
				if (arrParam instanceof CSTD0067PLSQLDTO[])
				{
					CSTD0067PLSQLDTO arrSQL = (CSTD0067PLSQLDTO) arrParam[i];
					arrParamValue = arrSQL.getData();
				}
				else
					arrParamValue = arrParam[i];
				if (arrParamValue instanceof Date)
				{
					ps.setDate(i+1,CSTD0065DateUtil.convert((Date)arrParamValue));
				}
				else if (arrParamValue != null)
				{
					if (arrParamValue instanceof Long)
					{
						ps.setLong(i+1,((Long)arrParamValue).longValue());
					}
					else if (arrParamValue instanceof Double)
					{
						ps.setDouble(i+1,((Double)arrParamValue).doubleValue());
					}
					else if (arrParamValue instanceof String)
					{
						ps.setString(i+1,(String)arrParamValue);
					}
					else if (arrParamValue instanceof Integer)
					{
						ps.setInt(i+1,((Integer)arrParamValue).intValue());
					}
					else if (arrParamValue instanceof BigDecimal)
					{
						ps.setBigDecimal(i+1, (BigDecimal)arrParamValue);
					}
					else
						ps.setObject(i+1, arrParamValue);
				}
				else if (arrParamValue ==null)
				{
					ps.setString(i+1,(String)arrParamValue);
				}
				else
					ps.setObject(i+1, arrParamValue);
			}
		}
		else
		{
			ps.setObject(1, oParams);
		}
	}


	/**
	 * Executes the query Used for Update, Insert Delete
	 * Handles batchupdate
	 *
	 * @param stQuery	Query statement
	 * @param oParams	Query parameter
	 * @param closed
	 */
	protected int[] execute(Connection con, String stQuery, Object oParams, boolean notAutoCommit, boolean closed)
		throws SQLException
	{
		PreparedStatement 	ps = null;
		int intResult[] = new int[1];

		try
		{
			if (notAutoCommit && !isManagedTrx()) con.setAutoCommit(false);

			log(CSTD0067Constant.DEBUG, stQuery);
			ps = con.prepareStatement(stQuery);

			if ((oParams != null) && (oParams instanceof Object[]) && (((Object[])oParams)[0] instanceof Object[]))
			{
				Object[] obTmp=(Object[])oParams;

				for(int i=0;i<obTmp.length;i++)
				{
					assignParams(ps, obTmp[i]);
					ps.addBatch();
				}
				int[] intResultBatch = ps.executeBatch();
				if (!isManagedTrx() && notAutoCommit && con != null && !con.isClosed()) con.commit();
				return intResultBatch;
			}
			else
			{
				assignParams(ps, oParams);
				intResult[0] = ps.executeUpdate();
				if (!isManagedTrx() && notAutoCommit && con != null && !con.isClosed()) con.commit();
				return intResult;
			}
		}
		catch(BatchUpdateException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.execute : ");
			CSTD0050CommonLogger.logStackTrace(e);
			// to support number exception ORA-1722,
			// reexecute this query and assign the parameters for numeric columns
			if (e.getErrorCode() == 1722)
			{
				log(CSTD0067Constant.DEBUG, stQuery);
				ps = con.prepareStatement(stQuery);
				if ((oParams != null) && (oParams instanceof Object[]) && (((Object[])oParams)[0] instanceof Object[]))
				{
					Object[] obTmp=(Object[])oParams;

					for(int i=0;i<obTmp.length;i++)
					{
						assignParamsForNumeric(ps, obTmp[i]);
						ps.addBatch();
					}
					int[] intResultBatch = ps.executeBatch();
					if (!isManagedTrx() && notAutoCommit && con != null && !con.isClosed()) con.commit();
					return intResultBatch;
				}
				return intResult;
			}
			if (!isManagedTrx() && notAutoCommit && con != null && !con.isClosed()) con.rollback();
			intResult = e.getUpdateCounts();
			for (int k=0;k<intResult.length;k++)
				log(CSTD0067Constant.DEBUG, "int result = " + intResult[k]);
			throw new SQLException(e.getMessage());
		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.execute : " + e.getMessage());
			throw (e);
		}
		finally
		{
				if (ps != null) { ps.close(); ps = null; }
				if (closed && con != null && !con.isClosed())
			 	{
					con.close();
					log(CSTD0067Constant.INFO, "Connection Closed");
				}
		}
	}

	/**
	 * Executes the query Used for Update, Insert Delete
	 * Handles batchupdate
	 * The statement and connection are only closed when closed is true.
	 *
	 * @param con		Connection object
	 * @param ps		The PreparedStatement object
	 * @param stQuery	Query statement
	 * @param oParams	Query parameter
	 * @param closed
	 */
	protected int[] execute(Connection con, PreparedStatement ps, String stQuery, Object oParams, boolean notAutoCommit, boolean closed) throws SQLException
	{
		int intResult[] = new int[1];

		try
		{
			if (notAutoCommit && !isManagedTrx()) con.setAutoCommit(false);

			log(CSTD0067Constant.DEBUG,stQuery);
			ps = con.prepareStatement(stQuery);

			if ((oParams != null) && (oParams instanceof Object[]) && (((Object[])oParams)[0] instanceof Object[]))
			{
				Object[] obTmp=(Object[])oParams;

				for(int i=0;i<obTmp.length;i++)
				{
					assignParams(ps, obTmp[i]);
					ps.addBatch();
				}
				int[] intResultBatch = ps.executeBatch();
				if (!isManagedTrx() && notAutoCommit && con != null && !con.isClosed()) con.commit();
				return intResultBatch;
			}
			else
			{
				assignParams(ps, oParams);
				intResult[0] = ps.executeUpdate();
				if (!isManagedTrx() && notAutoCommit && con != null && !con.isClosed()) con.commit();
				return intResult;
			}
		}
		catch(BatchUpdateException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.execute : " );
			CSTD0050CommonLogger.logStackTrace(e);
			// to support number exception ORA-1722,
			// reexecute this query and assign the parameters for numeric columns
			if (e.getErrorCode() == 1722)
			{
				log(CSTD0067Constant.DEBUG, stQuery);
				ps = con.prepareStatement(stQuery);
				if ((oParams != null) && (oParams instanceof Object[]) && (((Object[])oParams)[0] instanceof Object[]))
				{
					Object[] obTmp=(Object[])oParams;

					for(int i=0;i<obTmp.length;i++)
					{
						assignParamsForNumeric(ps, obTmp[i]);
						ps.addBatch();
					}
					int[] intResultBatch = ps.executeBatch();
					if (!isManagedTrx() && notAutoCommit && con != null && !con.isClosed()) con.commit();
					return intResultBatch;
				}
				return intResult;
			}
			if (!isManagedTrx() && notAutoCommit && con != null && !con.isClosed()) con.rollback();
			intResult = e.getUpdateCounts();
			for (int k=0;k<intResult.length;k++)
				log(CSTD0067Constant.DEBUG, "int result = " + intResult[k]);
			throw new SQLException(e.getMessage());

		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.execute : " + e.getMessage());
			throw (e);
		}
		finally
		{
			if (closed)
			{
				if (ps != null) { ps.close(); ps=null; }
				if (con != null && !con.isClosed())
				{
					con.close();
					log(CSTD0067Constant.INFO, "Connection Closed");
				}
			}
			// the statement is made here, so it is closed here too (the caller keeps its connection)
			else if (ps != null) { ps.close(); ps=null; }
		}
	}

	/**
	 *	Execute query to generate current date
	 *
	 *
	 * 	@return The current date.
	 */
	public String getCurrentDate(String stFormat) throws SQLException
	{
		String stDateTime ;
		Connection	con		=	null;
		PreparedStatement stmt 		=	null;
		ResultSet rs = null;



		try
		{
			log(CSTD0067Constant.DEBUG, "StFormat = " + stFormat);
			con = getConnection();
			stmt = con.prepareStatement(" select to_char(sysdate, ?) from dual ");
			stmt.setString(1, stFormat);
			rs = stmt.executeQuery();

			if(!rs.next())
			{
				return null;
			}

			stDateTime = rs.getString(1);
			return stDateTime;
		}
		finally
		{
			if (rs != null) 
			{ 
				rs.close(); 
				rs = null; 
			}

			if (stmt != null) 
			{ 
				stmt.close(); 
				stmt = null; 
			}

			if (con != null && !con.isClosed()) 
			{ 
				con.close(); 
			}
		}
	}


	/**
	 * 
	 * @param con
	 * @param stFormat
	 * @return
	 * @throws java.sql.SQLException
	 */
	public String getCurrentDate(Connection con, String stFormat) throws SQLException
	{
		String stDateTime ;
		PreparedStatement stmt 		=	null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement(" select to_char(sysdate, ?) from dual ");
			stmt.setString(1, stFormat);
			rs = stmt.executeQuery();

			if(!rs.next())
			{
				return null;
			}

			stDateTime = rs.getString(1);
			return stDateTime;
		}
		finally
		{
			if (rs != null) 
			{ 
				rs.close(); 
				rs = null; 
			}

			if (stmt != null) 
			{ 
				stmt.close(); 
				stmt = null; 
			}
		}
	}

	/**
	 *	Execute query to generate current time
	 *
	 *
	 * 	@return The current time.
	 */
	
	public String getCurrentTime(String stFormat) throws SQLException
	{
		String stTime ;
		Connection	con		=	null;
		PreparedStatement stmt 		=	null;
		ResultSet rs=null;


		try
		{

		
		log(CSTD0067Constant.DEBUG, "StFormat = " + stFormat);
		con = getConnection();
		stmt = con.prepareStatement(" select to_char(sysdate, ?) from dual ");
		stmt.setString(1, stFormat);
		rs = stmt.executeQuery();

		if(!rs.next())
		{
			return null;
		}

		stTime = rs.getString(1);

		return stTime;
		}
		finally
		{
			if (rs != null) { rs.close(); rs = null; }
			if (stmt != null) { stmt.close(); stmt = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}
	}


	/**
	 *	Execute query to generate current time on the given connection
	 */
	public String getCurrentTime(Connection con, String stFormat) throws SQLException
	{
		String stTime ;
		PreparedStatement stmt 		=	null;
		ResultSet rs=null;

		try
		{
			log(CSTD0067Constant.DEBUG, "StFormat = " + stFormat);
			stmt = con.prepareStatement(" select to_char(sysdate, ?) from dual ");
			stmt.setString(1, stFormat);
			rs = stmt.executeQuery();

			if(!rs.next())
			{
				return null;
			}

			stTime = rs.getString(1);

			return stTime;
		}
		finally
		{
			if (rs != null) { rs.close(); rs = null; }
			if (stmt != null) { stmt.close(); stmt = null; }
		}
	}


	/**
	 *
	 * @param rs
	 * @param stClassName
	 * @param rowsPerPage
	 * @param currPage
	 * @param stDateFormat
	 *
	 * @return
	 * @throws java.sql.SQLException
	 */
	protected ArrayList putRSToDTO(ResultSet rs, String stClassName, int rowsPerPage, int currPage, String stDateFormat
									, boolean alwaysDouble,boolean isComboContent, int orgNumPage) throws SQLException
	{
		String[] columnNames = null;
		String columnName = null;
		int[] 	columnTypes  = null;
		CSTD0063StandardHash hmValues = null;
		ResultSetMetaData rsmd = null;
		Object objField = null;
		CSTD0062BaseDTO objDTO	 = null;
		ArrayList alResult = new ArrayList();

        int iMax = Integer.MAX_VALUE;
        int iSize = Integer.MAX_VALUE;
        int iMin = 0;
        boolean isFirst = true;
        metadata.set(new Hashtable());

		try
		{
			if (rs != null)
			{
                if (rowsPerPage != MAX_SIZE)
                {
                    //set the paging
                    //set maximum rows
                    rs.last();
                    iSize = rs.getRow();
                    //set the beginning
                    iMin = getCurrPosition(rowsPerPage, currPage);
                    //set the maximum row
                    iMax = iMin + rowsPerPage;

                    if (iMax > iSize)
                    {
                        iMax = iSize;
                    }

                    if (iMin >= iMax && iMin != 0)
                    {
                        do {
                            iMin -= rowsPerPage;
                            currPage--;
                        } while (iMin >= iMax);
                    }
                } else {
                    //set the paging
                    iMin = 0;
                    iMax = Integer.MAX_VALUE;
                }

                if (iMin == 0)
                {
                    rs.beforeFirst();
                } else {
                    rs.absolute(iMin);
                }

				//Move cursor to the iMin rows
				int iIndex = iMin;
				while (rs.next() && iMax > iIndex++)
				{
					if (isFirst)
					{
						rsmd = rs.getMetaData();
						columnNames = new String[rsmd.getColumnCount()];
						columnTypes  = new int[rsmd.getColumnCount()];
						for (int i=0;i<rsmd.getColumnCount();i++)
						{
							//get meta data on (current) resultset, get column name of (i)-th cell
							columnNames[i] = rsmd.getColumnName(i+1);
							//get meta data on (current) resultset, get column type of (i)-th cell
							columnTypes[i] = rsmd.getColumnType(i+1);
						}
						isFirst = false;
					}

					hmValues	= new CSTD0063StandardHash();

					//for each cell in the current row, evaluate column data type
					for (int i=1;i<=columnTypes.length;i++)
					{
						columnName = columnNames[i-1];
						
						switch (columnTypes[i-1])
						{
							case 2 : // NUMBER
							{
								if (alwaysDouble || rsmd.getScale(i)>0)
								{
									double dField = rs.getDouble(i);
									if (rs.wasNull())
										objField = null;
									else
										objField = new Double(dField);
								}
								else
								{
									long lField = rs.getLong(i);
									if (rs.wasNull())
										objField = null;
									else
										objField = new Long(lField);
								}
							}
							break;
							case -1 :
							case 1	:
							case 12 : // VARCHAR
								objField = rs.getString(i);
							break;
							case 91  : // DATE
								if (!"D_HODTCRE".equals(columnName) && !"D_HODTCHG".equals(columnName))
									if (stDateFormat == null)
										objField = CSTD0065DateUtil.format(rs.getDate(i),CSTD0067Constant.stDateFormat);
									else
										objField = CSTD0065DateUtil.format(rs.getDate(i),stDateFormat);
								else
									objField = rs.getString(i);
							break;
							case 93 : // TIMESTAMP
								Object objTemp = rs.getObject(i);

								// if the value is not a date, take the object as is
								if(((objTemp != null) && (objTemp instanceof java.sql.Date))
									||(objTemp instanceof Timestamp))
								{
									if (!"D_HODTCRE".equals(columnName) && !"D_HODTCHG".equals(columnName))
										if (stDateFormat == null)
											objField = CSTD0065DateUtil.format(new java.sql.Date(rs.getTimestamp(i).getTime()),CSTD0067Constant.stDateFormat + " " + CSTD0067Constant.stTimeFormat);
										else
											objField = CSTD0065DateUtil.format(new java.sql.Date(rs.getTimestamp(i).getTime()),stDateFormat);
									else
										objField = rs.getString(i);
								}
								else
									objField = rs.getObject(i);

							break;
							case 2005 : // CLOB
								objField = rs.getClob(i);
								Clob clob = (Clob) objField;

								// a NULL CLOB stays null
								if (clob != null) {
									long temp = clob.length();
									objField = clob.getSubString((long)1, (int)temp);
								}

								break;
							default : objField = rs.getString(i);
						}
						//put objField to correspondent i-th position field
						hmValues.putObject(columnNames[i-1], objField);
					}

					objDTO = (CSTD0062BaseDTO)Class.forName(stClassName).newInstance();
					objDTO.setAll(hmValues);
					alResult.add(objDTO);
				}//end while

				if (columnNames != null && columnNames.length > 0)
				{
					metadata.get().put("columns", columnNames);
					metadata.get().put("types", columnTypes);
				}
			}
		}
		catch (SQLException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.putRSToDTO " + e.getMessage());
			throw e;
		}
		catch (InstantiationException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.putRSToDTO : ");
			CSTD0050CommonLogger.logStackTrace(e);
			throw new SQLException(e.toString(), e);
		}
		catch (IllegalAccessException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.putRSToDTO : ");
			CSTD0050CommonLogger.logStackTrace(e);
			throw new SQLException(e.toString(), e);
		}
		catch (ClassNotFoundException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.putRSToDTO : ");
			CSTD0050CommonLogger.logStackTrace(e);
			throw new SQLException(e.toString(), e);
		}

		if (rowsPerPage != MAX_SIZE)
		{
			int numPage = iSize / rowsPerPage;
			if (iSize % rowsPerPage != 0) numPage++;
			alResult.add(new Integer(orgNumPage));
		}

		return alResult;
	}


	/**
	 *
	 * @param rs
	 * @param rowsPerPage
	 * @param currPage
	 * @param stDateFormat
	 *
	 * @return
	 * @throws java.sql.SQLException
	 */
	protected ArrayList putRSToArray(ResultSet rs, int rowsPerPage, int currPage, String stDateFormat, int orgNumPage)
								throws SQLException
	{
		String[] columnNames = null;
		String columnName = null;
		int[] 	columnTypes  = null;
		ResultSetMetaData rsmd = null;
		Object objField = null;
		ArrayList alResult = new ArrayList();

		int iMax = Integer.MAX_VALUE;
		int iSize = Integer.MAX_VALUE;
		int iMin = 0;
		boolean isFirst = true;
		Object[] rows = null;

		try
		{
			if (rs != null)
			{
                if (rowsPerPage != MAX_SIZE)
                {
                    //set the paging
                    //set maximum rows
                    rs.last();
                    iSize = rs.getRow();
                    //set the beginning
                    iMin = getCurrPosition(rowsPerPage, currPage);
                    //set the maximum row
                    iMax = iMin + rowsPerPage;

                    if (iMax > iSize)
                    {
                        iMax = iSize;
                    }

                    if (iMin >= iMax && iMin != 0)
                    {
                        do {
                            iMin -= rowsPerPage;
                            currPage--;
                        } while (iMin >= iMax);
                    }
                }
                else
				{
                    //set the paging
                    iMin = 0;
                    iMax = Integer.MAX_VALUE;
                }

                if (iMin == 0)
				{
                    rs.beforeFirst();
                } else {
                    rs.absolute(iMin);
                }

				//Move cursor to the iMin rows
				int iIndex = iMin;
				while (rs.next() && iMax > iIndex++)
				{
					if (isFirst)
					{
						rsmd = rs.getMetaData();
						columnNames = new String[rsmd.getColumnCount()];
						columnTypes  = new int[rsmd.getColumnCount()];

						for (int i=0;i<rsmd.getColumnCount();i++)
						{
							//get meta data on (current) resultset, get column name of (i)-th cell
							columnNames[i] = rsmd.getColumnName(i+1);

							//get meta data on (current) resultset, get column type of (i)-th cell
							columnTypes[i] = rsmd.getColumnType(i+1);
						}
						isFirst = false;
					}

					rows	= new Object[rsmd.getColumnCount()];

					//for each cell in the current row, evaluate column data type
					for (int i=1;i<=columnTypes.length;i++)
					{
						columnName = columnNames[i-1];

						switch (columnTypes[i-1])
						{
							case 2 :
							{
								if (rsmd.getScale(i)>0)
								{
									double dField = rs.getDouble(i);
									if (rs.wasNull())
									{
										objField = null;
									}
									else
									{
										objField = new Double(dField);
									}
								}
								else
								{
									long lField = rs.getLong(i);
									if (rs.wasNull())
									{
										objField = null;
									}
									else
									{
										objField = new Long(lField);
									}
								}
							}
							break;
							case 4 :
							{
								objField = new Integer(rs.getInt(i));
							}
							break;
							case -1 :
							case 1	:
							case 12 : objField = rs.getString(i);
							break;
							case 91  : // DATE
								if (!"D_HODTCRE".equals(columnName) && !"D_HODTCHG".equals(columnName))
									if (stDateFormat == null)
										objField = CSTD0065DateUtil.format(rs.getDate(i),CSTD0067Constant.stDateFormat);
									else
										objField = CSTD0065DateUtil.format(rs.getDate(i),stDateFormat);
								else
									objField = rs.getString(i);
							break;
							case 93 : // TIMESTAMP
								Object objTemp = rs.getObject(i);

								// if the value is not a date, take the object as is
								if(((objTemp != null) && (objTemp instanceof java.sql.Date))
									||(objTemp instanceof Timestamp))
								{
									if (!"D_HODTCRE".equals(columnName) && !"D_HODTCHG".equals(columnName))
										if (stDateFormat == null)
											objField = CSTD0065DateUtil.format(new java.sql.Date(rs.getTimestamp(i).getTime()),CSTD0067Constant.stDateFormat + " " + CSTD0067Constant.stTimeFormat);
										else
											objField = CSTD0065DateUtil.format(new java.sql.Date(rs.getTimestamp(i).getTime()),stDateFormat);
									else
										objField = rs.getString(i);
								}
								else
									objField = rs.getObject(i);
							break;
							case 2005 : // CLOB
								objField = rs.getClob(i);
								Clob clob = (Clob) objField;
								// a NULL CLOB stays null
								if (clob != null) {
									long temp = clob.length();
									objField = clob.getSubString((long)1, (int)temp);
								}

								break;
							default :
								objField = rs.getString(i);
						}

						rows[i-1] = objField;
					}
					alResult.add(rows);
				}

				if (columnNames != null && columnNames.length > 0)
				{
					// metadata is only created here when no other query has run yet in this thread
					if (metadata.get() == null) metadata.set(new Hashtable());
					metadata.get().put("columns", columnNames);
					metadata.get().put("types", columnTypes);
				}
			}
		}
		catch (SQLException e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
			throw e;
		}

		if (rowsPerPage != MAX_SIZE)
		{
			int numPage = iSize / rowsPerPage;
			if (iSize % rowsPerPage != 0) numPage++;
			alResult.add(new Integer(orgNumPage));
		}
		return alResult;
	}


	/**
	 *
	 * @param rowsPerPage
	 * @param currPage
	 * @return
	 */
	protected int getCurrPosition(int rowsPerPage, int currPage)
	{
		return currPage==0 ? currPage : (currPage-1) * rowsPerPage ;
	}


	protected ArrayList putRSToDTO(ResultSet rs, String stClassName, int rowsPerPage, int currPage, String stDateFormat
			, boolean alwaysDouble,boolean isComboContent) throws SQLException
	{
		String[] columnNames = null;
		String columnName = null;
		int[] 	columnTypes  = null;
		CSTD0063StandardHash hmValues = null;
		ResultSetMetaData rsmd = null;
		Object objField = null;
		CSTD0062BaseDTO objDTO	 = null;
		ArrayList alResult = new ArrayList();

        int iMax = Integer.MAX_VALUE;
        int iSize = Integer.MAX_VALUE;
        int iMin = 0;

        boolean isFirst = true;

        metadata.set(new Hashtable());

		try
		{
			if (rs != null) {
                if (rowsPerPage != MAX_SIZE)
                {
                    //set the paging
                    //set maximum rows
                    rs.last();
                    iSize = rs.getRow();
                    //set the beginning
                    iMin = getCurrPosition(rowsPerPage, currPage);
                    //set the maximum row
                    iMax = iMin + rowsPerPage;

                    if (iMax > iSize)
					{
                        iMax = iSize;
                    }

                    if (iMin >= iMax && iMin != 0)
					{
                        do
                        {
                            iMin -= rowsPerPage;
                            currPage--;
                        } while (iMin >= iMax);
                    }
                }
                else
				{
                    //set the paging
                    iMin = 0;
                    iMax = Integer.MAX_VALUE;
                }

                if (iMin == 0)
				{
                    rs.beforeFirst();
                }
                else
                {
                    rs.absolute(iMin);
                }
                //Move cursor to the iMin rows
                int iIndex = iMin;
				while (rs.next() && iMax > iIndex++)
				{
					if (isFirst)
					{
						rsmd = rs.getMetaData();
						columnNames = new String[rsmd.getColumnCount()];
						columnTypes  = new int[rsmd.getColumnCount()];
						for (int i=0;i<rsmd.getColumnCount();i++) {
							//get meta data on (current) resultset, get column name of (i)-th cell
							columnNames[i] = rsmd.getColumnName(i+1);
							//get meta data on (current) resultset, get column type of (i)-th cell
							columnTypes[i] = rsmd.getColumnType(i+1);
						}
						isFirst = false;
					}

					hmValues	= new CSTD0063StandardHash();

					//for each cell in the current row, evaluate column data type
					for (int i=1;i<=columnTypes.length;i++)
					{
						columnName = columnNames[i-1];

						switch (columnTypes[i-1])
						{
							case 2 : // NUMBER
							{
								if (alwaysDouble || rsmd.getScale(i)>0)
								{
									double dField = rs.getDouble(i);
									if (rs.wasNull())
										objField = null;
									else
										objField = new Double(dField);
								}
								else
								{
									long lField = rs.getLong(i);
									if (rs.wasNull())
										objField = null;
									else
										objField = new Long(lField);
								}
							}
							break;
							case -1 :
							case 1	:
							case 12 : // VARCHAR
								objField = rs.getString(i);
							break;
							case 91  : // DATE
								if (!"D_HODTCRE".equals(columnName) && !"D_HODTCHG".equals(columnName))
									if (stDateFormat == null)
										objField = CSTD0065DateUtil.format(rs.getDate(i),CSTD0067Constant.stDateFormat);
									else
										objField = CSTD0065DateUtil.format(rs.getDate(i),stDateFormat);
								else
									objField = rs.getString(i);
							break;
							case 93 : // TIMESTAMP
								Object objTemp = rs.getObject(i);

								// if the value is not a date, take the object as is
								if(((objTemp != null) && (objTemp instanceof java.sql.Date))
									||(objTemp instanceof Timestamp))
								{
									if (!"D_HODTCRE".equals(columnName) && !"D_HODTCHG".equals(columnName))
										if (stDateFormat == null)
											objField = CSTD0065DateUtil.format(new java.sql.Date(rs.getTimestamp(i).getTime()),CSTD0067Constant.stDateFormat + " " + CSTD0067Constant.stTimeFormat);
										else
											objField = CSTD0065DateUtil.format(new java.sql.Date(rs.getTimestamp(i).getTime()),stDateFormat);
									else
										objField = rs.getString(i);
								}
								else
									objField = rs.getObject(i);

							break;
							case 2005 : // CLOB
								objField = rs.getClob(i);
								Clob clob = (Clob) objField;
								// a NULL CLOB stays null
								if (clob != null) {
									long temp = clob.length();
									objField = clob.getSubString((long)1, (int)temp);
								}
								break;
							default : objField = rs.getString(i);
						}
						hmValues.putObject(columnNames[i-1], objField);
					}

					objDTO = (CSTD0062BaseDTO)Class.forName(stClassName).newInstance();
					objDTO.setAll(hmValues);
					alResult.add(objDTO);
				}

				if (columnNames != null) {
					metadata.get().put("columns", columnNames);
					metadata.get().put("types", columnTypes);

				}
			}
		}
		catch (SQLException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.putRSToDTO " + e.getMessage());
			throw e;
		}
		catch (InstantiationException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.putRSToDTO : ");
			CSTD0050CommonLogger.logStackTrace(e);
			throw new SQLException(e.toString(), e);
		}
		catch (IllegalAccessException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.putRSToDTO : ");
			CSTD0050CommonLogger.logStackTrace(e);
			throw new SQLException(e.toString(), e);
		}
		catch (ClassNotFoundException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.putRSToDTO : ");
			CSTD0050CommonLogger.logStackTrace(e);
			throw new SQLException(e.toString(), e);
		}
		if (rowsPerPage != MAX_SIZE)
		{
			int numPage = iSize / rowsPerPage;
			if (iSize % rowsPerPage != 0) numPage++;
			alResult.add(new Integer(numPage));
		}
		return alResult;
	}


	/**
	 *
	 * @param ps
	 * @param oParams
	 * @throws java.sql.SQLException
	 */
	public void assignParamsForNumeric(PreparedStatement ps, Object oParams) throws SQLException
	{
		if (oParams==null)
		{
			return;
		}

		if (oParams instanceof Object[])
		{

			Object[] arrParam = (Object[])oParams;
			for (int i=0;i<arrParam.length;i++)
			{
				log(CSTD0067Constant.DEBUG, "index " + i + " nilai " +arrParam[i]);
				if (arrParam[i] instanceof Date)
				{
					log(CSTD0067Constant.DEBUG, "date arrParam value = " + arrParam);
					ps.setDate(i+1,CSTD0065DateUtil.convert((Date)arrParam[i]));
				}
				else if (arrParam[i] != null)
				{
					if (arrParam[i] instanceof Long)
					{
						ps.setLong(i+1,((Long)arrParam[i]).longValue());
					}
					else if (arrParam[i] instanceof Double)
					{
						ps.setDouble(i+1,((Double)arrParam[i]).doubleValue());
					}
					else if (arrParam[i] instanceof String)
					{
						ps.setString(i+1,(String)arrParam[i]);
					}
					else if(arrParam[i] instanceof Integer)
					{
						ps.setInt(i+1,((Integer)arrParam[i]).intValue());
					}
				}
				else if (arrParam[i] == null)
				{
					// use setNull to support blank value on numeric data.
					try
					{
						ps.setNull(i+1,Types.NUMERIC);
					}
					catch (SQLException e)
					{
						ps.setString(i+1,(String)arrParam[i]);
					}
				}
				else
					ps.setObject(i+1, arrParam[i]);
			}
		}
		else
		{
			ps.setObject(1, oParams);
		}

	}


	/**
	 * @param stQuery
	 * @param oParams
	 * @param stClassName
	 * @param rowsPerPage
	 * @param currPage
	 * @param stDateFormat
	 * @param alwaysDouble
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ArrayList executeQuery(String stQuery, Object oParams, String stClassName, int rowsPerPage, int currPage, String stDateFormat, boolean alwaysDouble)
		throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 		con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;


		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, rowsPerPage, currPage, stDateFormat, alwaysDouble, false);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}

		return alResult;
	}

	/**
	 *	Execute query and return ArrayList containing CSTD0062BaseDTO object
	 *
	 *	@param stQuery		query statement
	 *	@param oParams		object array of parameters for the query
	 *	@param stClassName	FQN of the CSTD0062BaseDTO name
	 *	@param rowsPerPage	number of rows to be set each page
	 *	@param currPage		the current page
	 *
	 * 	@return should return ArrayList of CSTD0062BaseDTO
	*/
	public ArrayList executeQuery(String stQuery, Object oParams, String stClassName, int rowsPerPage, int currPage)
		throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 		  con 	= null;
		PreparedStatement ps 	= null;
		ResultSet		  rs	= null;

		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, rowsPerPage, currPage, null, false, false);
		}
		catch(SQLException ee){ log(CSTD0067Constant.ERROR, "DirectSQLAdapter.executeQuery : "+ee.getMessage()); throw ee;}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}

		return alResult;
	}

	/**
	 *	Execute query and return ArrayList, the ArrayList will contain another array in it which contains the actual data.
	 *  The column names, types, widths and scales are available through getMetaData().
	 */
	public ArrayList executeQuery(String stQuery, Object oParams, int rowsPerPage, int currPage)
															throws SQLException, CSTD0056CommonException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 			con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;
		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToArray(rs, rowsPerPage, currPage, CSTD0067Constant.stDateFormat);
		}
		catch(SQLException ee){ log(CSTD0067Constant.ERROR, "CSTD0061DirectSQLAdapter.executeQuery: "+ee.getMessage()); throw ee;}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed())	{ con.close();	}
		}

		return alResult;
	}

	/**
	 *	Execute query and return ArrayList containing CSTD0062BaseDTO object
	 *
	 *	@param stQuery		query statement
	 *	@param oParams		object array of parameters for the query
	 *	@param stClassName	FQN of the CSTD0062BaseDTO name
	 *	@param rowsPerPage	number of rows to be set each page
	 *	@param currPage		the current page
	 *	@param orgNumPage	page count appended to the result
	 *
	 * 	@return should return ArrayList of CSTD0062BaseDTO
	*/
	public ArrayList executeQuery(String stQuery, Object oParams, String stClassName, int rowsPerPage, int currPage, int orgNumPage)
		throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 		con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;


		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, rowsPerPage, currPage, null, false, false, orgNumPage);
		}
		catch(SQLException ee){ log(CSTD0067Constant.ERROR, "DirectSQLAdapter.executeQuery : "+ee.getMessage()); throw ee;}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}

		return alResult;
	}

	/**
	 * @param stQuery
	 * @param oParams
	 * @param stClassName
	 * @param rowsPerPage
	 * @param currPage
	 * @param alwaysDouble
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ArrayList executeQuery(String stQuery, Object oParams, String stClassName, int rowsPerPage, int currPage, boolean alwaysDouble)
		throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 			con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;


		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, rowsPerPage, currPage, null, alwaysDouble, false);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}

		return alResult;
	}

	/**
	 * @param stQuery
	 * @param oParams
	 * @param stClassName
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ArrayList executeQuery(String stQuery, Object oParams, String stClassName) throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 			con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;

		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, MAX_SIZE, Integer.MAX_VALUE, null, false, false);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}

		return alResult;
	}

	/**
	 * @param stQuery
	 * @param oParams
	 * @param stClassName
	 * @param alwaysDouble
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ArrayList executeQuery(String stQuery, Object oParams, String stClassName, boolean alwaysDouble) throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 			con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;

		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, MAX_SIZE, Integer.MAX_VALUE, null, alwaysDouble, false);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed())	{ con.close(); }
		}

		return alResult;
	}

	/**
	 * @param stQuery
	 * @param oParams
	 * @param stClassName
	 * @param stDateFormat
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ArrayList executeQuery(String stQuery, Object oParams, String stClassName, String stDateFormat) throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 			con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;

		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, MAX_SIZE, Integer.MAX_VALUE, stDateFormat, false, false);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}

		return alResult;
	}

	/**
	 * @param stQuery
	 * @param oParams
	 * @param stClassName
	 * @param stDateFormat
	 * @param alwaysDouble
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ArrayList executeQuery(String stQuery, Object oParams, String stClassName, String stDateFormat, boolean alwaysDouble) throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 			con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;

		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, MAX_SIZE, Integer.MAX_VALUE, stDateFormat, alwaysDouble, false);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}

		return alResult;
	}

	/**
	  * execute query and return ResultSet.
	  *
	  * @param stQuery
	  * @param oParams
	  * @return ResultSet
	  * @throws java.sql.SQLException
	  */
	public ResultSet executeQueryToResultSet(Connection con, String stQuery, Object oParams) throws SQLException
	{
		ResultSet rs = null;
		metadata.set(new Hashtable());
		log(CSTD0067Constant.DEBUG, stQuery);
		PreparedStatement ps = con.prepareStatement(stQuery);
		assignParams(ps, oParams);
		rs = ps.executeQuery();

		return rs;
	}


	/**
	 *	Execute query and return ArrayList, the ArrayList will contain another array in it which contains the actual data.
	 *  The column names, types and scales are available through getMetaData().
	 */
	public ArrayList executeQuery(String stQuery,Object oParams) throws SQLException
	{
		ArrayList alResult =new ArrayList();

		Connection con 				= null;
		PreparedStatement ps 		= null;
		ResultSet rs				= null;
		int ii_rows=0;
		try
		{
			String[] columnNames = null;
			metadata.set(new Hashtable());
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery);
			assignParams(ps,oParams);
			rs 			= ps.executeQuery();
			int intNumColumn = rs.getMetaData().getColumnCount();

			ResultSetMetaData rsmd = rs.getMetaData();


			columnNames = new String[intNumColumn];

			int[] columnTypes  = new int[intNumColumn];

			// for showing decimal points in screen
			int[] columnScale = new int[intNumColumn];

			if (intNumColumn==1)
				while(rs.next())
				{
					alResult.add(rs.getObject(1));

					if (ii_rows==0)
					{
					for (int jj=1;jj<=intNumColumn;jj++)
					{
						columnNames[jj-1] = rsmd.getColumnName(jj);
						columnTypes[jj-1] = rsmd.getColumnType(jj);
						columnScale[jj-1]   = rsmd.getScale(jj);
					}
					}
					ii_rows++;

				}
			else
			while(rs.next())
			{
				Object[] obRow = new Object[intNumColumn];
				if (ii_rows==0)
				{
				for (int jj=1;jj<=intNumColumn;jj++)
				{
					columnNames[jj-1] = rsmd.getColumnName(jj);
					columnTypes[jj-1] = rsmd.getColumnType(jj);
					columnScale[jj-1]   = rsmd.getScale(jj);
				}
				}

				for (int i=1;i<=intNumColumn;i++)
					obRow[i-1] = rs.getObject(i);
				alResult.add(obRow);
				ii_rows++;
			}

			if (columnNames != null && columnNames.length > 0)
			{
				metadata.get().put("columns", columnNames);
				metadata.get().put("types", columnTypes);
				metadata.get().put("scale", columnScale);
			}

		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed()) { con.close(); }
			ii_rows=0;
		}

		return alResult;
	}

	/**
	  * execute query on current connection and return the rows in an ArrayList.
	  * do not close JDBCConnection
	  *
	  * @param con
	  * @param stQuery
	  * @param oParams
	  * @return ArrayList
	  * @throws java.sql.SQLException
	  */
	public ArrayList executeQuery(Connection con, String stQuery, Object oParams) throws SQLException
	{
		ArrayList alResult =new ArrayList();

		PreparedStatement ps 		= null;
		ResultSet rs				= null;
		try
		{
			log(CSTD0067Constant.DEBUG, stQuery);
			ps = con.prepareStatement(stQuery);
			assignParams(ps,oParams);
			rs = ps.executeQuery();
			int intNumColumn = rs.getMetaData().getColumnCount();

			if (intNumColumn==1)
				while(rs.next()) alResult.add(rs.getObject(1));
			else
				while(rs.next())
				{
					Object[] obRow = new Object[intNumColumn];
					for (int i=1;i<=intNumColumn;i++)
						obRow[i-1] = rs.getObject(i);
					alResult.add(obRow);
				}
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
		}

		return alResult;
	}

	/**
	 *	Execute query and return ResultSet.
	 *
	 */
	public ResultSet executeQueryToResulSet(Connection con, String stQuery)
															throws SQLException
	{
		ResultSet rs = null;
		log(CSTD0067Constant.DEBUG, stQuery);
		PreparedStatement ps = con.prepareStatement(stQuery);
		assignParams(ps, null);
		rs = ps.executeQuery();

		return rs;
	}

	/**
	 * Execute query with the given PreparedStatement and return ResultSet
	 *
	 * @param con
	 * @param ps
	 * @param param
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ResultSet executeQueryToResulSet(Connection con, PreparedStatement ps, Object[] param) throws SQLException
	{
			ResultSet rs = null;
			assignParams(ps, param);
			rs = ps.executeQuery();
			return rs;
	}

	/**
		 *	Execute query and return ArrayList, the ArrayList will contain another array in it which contains the actual data.
		 *  The column names and types are available through getMetaData().
		 */
		public ArrayList executeQuery(String stQuery)  throws SQLException
		{
			ArrayList alResult =new ArrayList();

			Connection con 				= null;
			PreparedStatement ps 		= null;
			ResultSet rs				= null;
			int ii_rows=0;
			try
			{
				String[] columnNames = null;

				metadata.set(new Hashtable());
				con = getConnection();
				log(CSTD0067Constant.DEBUG, stQuery);
				ps 		= con.prepareStatement(stQuery);
				assignParams(ps,null);
				rs 			= ps.executeQuery();
				int intNumColumn = rs.getMetaData().getColumnCount();

				ResultSetMetaData rsmd = rs.getMetaData();


				columnNames = new String[intNumColumn];

				int[] columnTypes  = new int[intNumColumn];

				if (intNumColumn==1)
					while(rs.next())
					{
						alResult.add(rs.getObject(1));

						if (ii_rows==0)
						{
						for (int jj=1;jj<=intNumColumn;jj++)
						{
							columnNames[jj-1] = rsmd.getColumnName(jj);
							columnTypes[jj-1] = rsmd.getColumnType(jj);
						}
						}
					}
				else
				while(rs.next())
				{
					Object[] obRow = new Object[intNumColumn];
					if (ii_rows==0)
					{
					for (int jj=1;jj<=intNumColumn;jj++)
					{
						columnNames[jj-1] = rsmd.getColumnName(jj);
						columnTypes[jj-1] = rsmd.getColumnType(jj);
					}
					}

					for (int i=1;i<=intNumColumn;i++)
						obRow[i-1] = rs.getObject(i);
					alResult.add(obRow);
					ii_rows++;
				}

				ii_rows=0;
				if (columnNames != null && columnNames.length > 0)
				{
					metadata.get().put("columns", columnNames);
					metadata.get().put("types", columnTypes);
				}

			}
			finally
			{
				if (rs !=null) { rs.close(); rs = null; }
				if (ps!=null) { ps.close(); ps = null; }
				if (con != null && !con.isClosed()) { con.close(); }
			}

			return alResult;
		}

	/**
		 * Execute query and return ArrayList containing CSTD0062BaseDTO object
		 * do not close connection
		 *
		 * @param con
		 * @param stQuery
		 * @param oParams
		 * @param stClassName
		 * @return ArrayList of CSTD0062BaseDTO
		 * @throws java.sql.SQLException
		 */
		public ArrayList executeQuery(Connection con, String stQuery, Object oParams, String stClassName) throws SQLException
		{
			ArrayList alResult = new ArrayList(0);
			PreparedStatement 	ps 		= null;
			ResultSet			rs		= null;

			try
			{
				log(CSTD0067Constant.DEBUG, stQuery);
				ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				assignParams(ps,oParams);
				rs 		= ps.executeQuery();
				alResult = putRSToDTO(rs, stClassName, MAX_SIZE, Integer.MAX_VALUE, null, false, false);
			}
			finally
			{
				if (rs !=null) { rs.close(); rs = null; }
				if (ps!=null) { ps.close(); ps = null; }
			}

			return alResult;
		}

	/**
	 * This method used for execute query into database when use batch execution.
	 *
	 * COMMIT taken from outside as caller parameter.
	 *
	 * @param  - stQuery, oParams for Update Query
	 * 			- con as Connection
	 * 			- obParams is array of array, for one row update only use array too.
	 * 			eg object[1][2] where [1] is counter of object param and [2] is counter of value.
	 * @throws CSTD0057BatchException if any error happens
	 */
	protected void executeInternalUpdate(Connection con, String stQuery, Object obParams)
				throws CSTD0057BatchException
	{
		int intResult[] = null;
		PreparedStatement 	ps 		= null;
		try
		{
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery);

			if (obParams != null && obParams instanceof Object[] && ((Object[])obParams)[0] instanceof Object[])
			{
				Object[] obTmp = (Object[])obParams;
				intResult = new int[obTmp.length];
				for(int i=0;i<obTmp.length;i++)
				{
					assignParams(ps, obTmp[i]);
					ps.executeUpdate();
					intResult[i] = 1;
				}
			}
			else
			{
				intResult = new int[1];
				assignParams(ps, obParams);
				intResult[0] = ps.executeUpdate();
			}
		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.executeInternalUpdate : ");
			CSTD0050CommonLogger.logStackTrace(e);

			throw new CSTD0057BatchException(intResult, e.getErrorCode(), e.getMessage());
		}
		finally
		{
			if(ps != null)
			{
				try
				{
					ps.close();
					ps = null;
				}
				catch(SQLException e){throw new CSTD0057BatchException(e);}
			}
		}
	}

	/**
	 * This method used for execute query into database when use batch execution.
	 *
	 * COMMIT taken from outside as caller parameter.
	 * stUserId as userid for insert query.
	 *
	 * @param  - stQuery for Insert Query
	 * 			- con as Connection for Insert Query
	 * 			- obParams is array of array, for one row insert only use array too.
	 * 			eg object[1][2] where [1] is counter of object param and [2] is counter of value.
	 * 			- stUserId as userid for insert query
	 * @throws CSTD0057BatchException if any error happens
	 */
	protected void executeInternalInsert(Connection con, String stQuery, Object obParams, String stUserId)
				throws CSTD0057BatchException
	{
		int intResult[] = null;
		PreparedStatement 	ps 		= null;
		try
		{
			if(stUserId != null)
			{
				log(CSTD0067Constant.DEBUG, reconstructInsertQuery(stQuery));
				ps 		= con.prepareStatement(reconstructInsertQuery(stQuery));
			}
			else
			{
				log(CSTD0067Constant.DEBUG, stQuery);
				ps 		= con.prepareStatement(stQuery);
			}

			if (obParams != null && obParams instanceof Object[] && ((Object[])obParams)[0] instanceof Object[])
			{
				Object[] obTmp = (Object[])obParams;
				intResult = new int[obTmp.length];

				if(stUserId != null)
				{
					for(int i=0;i<obTmp.length;i++)
					{
						assignParams(ps, obTmp[i]);
						assignWhoDateCreate(ps, stUserId, ((Object[])obTmp[i]).length);
						ps.executeUpdate();
						intResult[i] = 1;
					}
				}
				else
				{
					for(int i=0;i<obTmp.length;i++)
					{
						assignParams(ps, obTmp[i]);
						ps.executeUpdate();
						intResult[i] = 1;
					}
				}
			}
			else
			{
				// single row: obParams is checked whether it is an Object[]
				intResult = new int[1];
				assignParams(ps, obParams);

				if(stUserId != null)
				{
					if(obParams instanceof Object[])
						assignWhoDateCreate(ps, stUserId, ((Object[])obParams).length);
					else
						assignWhoDateCreate(ps, stUserId, 1);
				}

				log(CSTD0067Constant.DEBUG, "st query = " + stQuery);
				intResult[0] = ps.executeUpdate();
			}
		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.executeInternalInsert : ");
			CSTD0050CommonLogger.logStackTrace(e);

			try
			{
				if (!isManagedTrx() && con != null && !con.isClosed()) con.rollback();
			}
			catch (SQLException e1)
			{
				throw new CSTD0057BatchException(e1.getMessage());
			}

			throw new CSTD0057BatchException(intResult, e.getErrorCode(), e.getMessage());
		}
		finally
		{
			if(ps != null)
			{
				try
				{
					ps.close();
					ps = null;
				}
				catch(SQLException e){throw new CSTD0057BatchException(e.getMessage());}
			}
		}
	}

	/**
	 *
	 * @param ps
	 * @param stUserId
	 * @param index
	 * @throws java.sql.SQLException
	 */
	protected void assignWhoDateCreate(PreparedStatement ps, String stUserId, int index) throws SQLException
	{
		index++;
		ps.setString(index, stUserId);
		index++;
		ps.setString(index, stUserId);
	}

	/**
	 *
	 * @param stQuery
	 * @return
	 */
	protected String reconstructInsertQuery(String stQuery)
	{
		String	stNewQuery = null;
		int		indexofFields = stQuery.indexOf(')');
		int		indexofValues = stQuery.indexOf(')', indexofFields + 1);

		synchronized(obNewQuery)
		{
			obNewQuery.setLength(0);

			obNewQuery.append(stQuery.substring(0, indexofFields))
						.append(",V_USERCRE,D_HODTCRE,V_USERCHG,D_HODTCHG")
						.append(stQuery.substring(indexofFields, indexofValues))
						.append(",?,sysdate")
						.append(",?,sysdate")
						.append(stQuery.substring(indexofValues, stQuery.length()));

			stNewQuery = obNewQuery.toString();

			log(CSTD0067Constant.DEBUG, "obNewQuery.toString() = " + obNewQuery.toString());
		}

		return stNewQuery;
	}


	/**
	 * Executes insert query
	 *
	 * @param stQuery	Query statement
	 * @param oParams	Query parameter
	 */
	public void executeInsert(String stQuery, Object oParams, String stUserId) throws CSTD0057BatchException
	{
		Connection		con		= null;
		try
		{
			con = getConnection();
			if (!isManagedTrx()) con.setAutoCommit(false);
			executeInternalInsert(con, stQuery, oParams, stUserId);
			if (!isManagedTrx()) con.commit();
		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.executeInsert : " );
			CSTD0050CommonLogger.logStackTrace(e);

			try
			{
				if (!isManagedTrx() && con != null && !con.isClosed()) con.rollback();
			}
			catch (SQLException e1)
			{
				throw new CSTD0057BatchException(e1);
			}

			throw new CSTD0057BatchException(e.getMessage());
		}
		finally
		{
			try
			{
				if(con != null && !con.isClosed())
				{
					con.close();
				}
			}catch(SQLException e){throw new CSTD0057BatchException(e);}
		}
	}


	/**
	 * Executes insert or update query
	 * One row at a time
	 *
	 * @param stQuery	Query statement
	 * @param oParams	Query parameter
	 */
	public boolean executeInsert(String stQuery, Object oParams) throws SQLException
	{
		return executeUpdate(stQuery, oParams)>0;
	}


	/**
	 * bulk execution. parameter join each array.
	 * all data should be in one query.
	 * treat as roolback if error.
	 *
	 * @param stQuery
	 * @param obParams
	 * @return
	 */
	public int[] executeInsertBatch(String stQuery, Object obParams) throws SQLException
	{
		return execute(getConnection(), stQuery, obParams, true, true);
	}


	/**
	 * Checks whether data exists with an effective date below the input (stQuery)
	 *
	 *
	 * @param stQuery
	 * @param oParams
	 * @return boolean true if the data is okay/does not exist.
	 * @throws java.sql.SQLException
	 */
	public boolean checkDateSeqConstraint(String stQuery, Object oParams) throws SQLException
	{
		 return !checkConstraint(stQuery, oParams);
	}


	/**
	 * Check existing data based on query
	 *
	 * @param stQuery
	 * @return
	 */
	protected boolean checkConstraint(String stQuery, Object oParams) throws SQLException
	{
		Connection con = null;
		PreparedStatement ps = null;

		boolean bOkFlag=true;
		ResultSet rs=null;

		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps = con.prepareStatement(stQuery);
			assignParams(ps, oParams);
			rs = ps.executeQuery();

			if((rs == null) || !(rs.next()))
			{
				bOkFlag=false;
			}
		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.checkConstraint : " + e.getMessage());
			throw (e);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps =null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}

		return bOkFlag;
	}


	/**
	 * execute update (insert/update) with different business process inside the same db transaction
	 * if any error happened the whole process will be roolback.
	 *
	 * @param stQuery
	 * @param oParams
	 * @throws CSTD0057BatchException
	 */
	public void executeUpdateWithReport(String[] stQuery, int[] queryType, Object[] oParams, String stUserId)
				throws CSTD0057BatchException
	{
		Connection con = null;
		int i=0;

		try
		{
			con = getConnection();
			con.setAutoCommit(false);

			for(i=0;i<stQuery.length;i++)
			{
				log(CSTD0067Constant.DEBUG, "stQuery[i] = " + stQuery[i]);
				if(queryType[i] == INSERT)
				{
					executeInternalInsert(con, stQuery[i], oParams[i], stUserId);
				}
				else if(queryType[i] == UPDATE)
				{
					executeInternalUpdate(con, stQuery[i], oParams[i]);
				}
			}

			// if reached here then commit is okay
			if (!isManagedTrx() && con != null && !con.isClosed()) con.commit();

		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.executeUpdateWithReport : " );
			CSTD0050CommonLogger.logStackTrace(e);

			try
			{
				if (!isManagedTrx() && con != null && !con.isClosed()) con.rollback();
			}
			catch (SQLException e1)
			{
				throw new CSTD0057BatchException(e1.getMessage());
			}

			throw new CSTD0057BatchException(e.getMessage(), e);
		}
		catch (CSTD0057BatchException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.executeUpdateWithReport " + e.getMessage());

			try
			{
				if (!isManagedTrx() && con != null && !con.isClosed()) con.rollback();
			}
			catch (SQLException e1)
			{
				throw new CSTD0057BatchException(e1.getMessage());
			}
			e.setQueryIndex(i);
			throw e;
		}
		finally
		{
			try
			{
				if(con != null && !con.isClosed())
				{
					con.close();
				}
			}
			catch(SQLException ee){throw new CSTD0057BatchException(ee.getMessage());}
		}
	}

	/**
	 * execute update (insert/update) with different business process inside the same db transaction
	 * if any error happened the whole process will be roolback.
	 *
	 * @param con
	 * @param stQuery
	 * @param queryType
	 * @param oParams
	 * @param stUserId
	 * @throws CSTD0057BatchException
	 */
	public void executeUpdateWithReport(Connection con, String[] stQuery, int[] queryType, Object[] oParams, String stUserId) throws CSTD0057BatchException
	{
		int i = 0;

		try
		{
			if(!isManagedTrx()) con.setAutoCommit(false);

			for(i=0;i<stQuery.length;i++)
			{
				log(CSTD0067Constant.DEBUG, "stQuery[i] = " + stQuery[i]);
				if(queryType[i] == INSERT)
				{
					executeInternalInsert(con, stQuery[i], oParams[i], stUserId);
				}
				else if(queryType[i] == UPDATE)
				{
					executeInternalUpdate(con, stQuery[i], oParams[i]);
				}
			}
		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.executeUpdateWithReport : " );
			CSTD0050CommonLogger.logStackTrace(e);

			try
			{
				if (!isManagedTrx() && con != null && !con.isClosed()) con.rollback();
			}
			catch (SQLException e1)
			{
				throw new CSTD0057BatchException(e1.getMessage());
			}

			throw new CSTD0057BatchException(e.getMessage());
		}
		catch(CSTD0057BatchException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.executeUpdateWithReport " + e.getMessage());

			try
			{
				if (!isManagedTrx() && con != null && !con.isClosed()) con.rollback();
			}
			catch (SQLException e1)
			{
				throw new CSTD0057BatchException(e1.getMessage());
			}
			e.setQueryIndex(i);

			log(CSTD0067Constant.DEBUG, e.getQueryIndex() + "");
			throw e;
		}
	}


	/**
	 * extersion for update query.
	 * add dynamic field
	 *
	 * @param stQuery
	 * @return
	 */
	protected String reconstructUpdateQuery(String stQuery)
	{
		String stNewQuery = null;
		int indexofWhereClause = stQuery.toUpperCase().indexOf("WHERE");
		String stWhereExistence = null;

		synchronized(obNewQuery)
		{
			obNewQuery.setLength(0);

			obNewQuery.append(stQuery.substring(0, indexofWhereClause))
						.append(",V_USERCHG,D_HODTCHG")
						.append(",?,sysdate")
						.append(stWhereExistence);

			stNewQuery = obNewQuery.toString();
			log(CSTD0067Constant.DEBUG, "obNewQuery.toString() = " + obNewQuery.toString());
		}

		return stNewQuery;
	}


	/**
	 * Sets the in parameter and registers the out parameter
	 * depending on the data type of the PLSQL DTO
	 *
	 * @param call
	 * @param obParam
	 * @param intIndex
	 * @throws java.sql.SQLException
	 */
	protected void setPLSQLParam(CallableStatement call, CSTD0067PLSQLDTO obParam, int intIndex) throws SQLException
	{
		Object obData = obParam.getData();
		if(obData instanceof String)
		{
			if(obParam.isRegistredIn()) call.setString(intIndex, obParam.getString());
			if(obParam.isRegisteredOut()) call.registerOutParameter(intIndex, Types.VARCHAR);
		}
		else if(obData instanceof Long)
		{
			if(obParam.isRegistredIn()) call.setLong(intIndex, obParam.getLong());
			if(obParam.isRegisteredOut()) call.registerOutParameter(intIndex, Types.NUMERIC);
		}
		else if(obData instanceof Double)
		{
			if(obParam.isRegistredIn()) call.setDouble(intIndex, obParam.getDouble());
			if(obParam.isRegisteredOut()) call.registerOutParameter(intIndex, Types.NUMERIC);
		}
		else if(obData instanceof Date)
		{
			if(obParam.isRegistredIn()) call.setDate(intIndex, obParam.getDate());
			if(obParam.isRegisteredOut()) call.registerOutParameter(intIndex, Types.DATE);
		}
		else if(obData == null)
		{
			if(obParam.isRegistredIn()) call.setString(intIndex, null);
			if(obParam.isRegisteredOut()) call.registerOutParameter(intIndex, Types.VARCHAR);
		}

	}


	/**
	 * Sets the out parameter value back into the PLSQL DTO
	 * depending on its data type
	 *
	 * @param call
	 * @param obParam
	 * @throws java.sql.SQLException
	 */
	protected void setPLSQLDTO(CallableStatement call, CSTD0067PLSQLDTO obParam, int intIndex) throws SQLException
	{
		if(obParam != null)
		{
			Object obData = obParam.getData();

			if(obData instanceof String)
			{
				obParam.setData(call.getString(intIndex));
			}
			else if(obData instanceof Long)
			{
				obParam.setData(new Long(call.getLong(intIndex)));
			}
			else if(obData instanceof Double)
			{
				obParam.setData(new Double(call.getDouble(intIndex)));
			}
			else if(obData instanceof java.sql.Date)
			{
				obParam.setData(CSTD0065DateUtil.format(call.getDate(intIndex)));
			}
		}
	}


	/**
	 * Executes stored procedure or function
	 *
	 * @param stQuery	Query statement
	 * @param obParams	Query parameter
	 */
	public void executePLSQL(String stQuery, Object obParams, boolean bType) throws SQLException
	{
		Connection con = getConnection();
		CallableStatement call = null;
		try
		{
			if(bType == STORED_PROC)
			{
				call = con.prepareCall("{call " + stQuery + "}");
			}
			else if(bType == FUNCTION)
			{
				call = con.prepareCall("{? = call " + stQuery + "}");
			}

			CSTD0067PLSQLDTO obParam = null;
			if(obParams instanceof CSTD0067PLSQLDTO[])
			{
				CSTD0067PLSQLDTO[] obArrParams = (CSTD0067PLSQLDTO[])obParams;
				for(int i=0;i<obArrParams.length;i++)
				{
					obParam = obArrParams[i];
					setPLSQLParam(call,obParam,i+1);
				}

				call.executeUpdate();

				for(int i=0;i<obArrParams.length;i++)
				{
					obParam = obArrParams[i];
					if(obParam.isRegisteredOut())
					{
						setPLSQLDTO(call,obParam,i+1);
					}
				}
			}
			else
			{
				obParam = (CSTD0067PLSQLDTO)obParams;
				setPLSQLParam(call,obParam,1);
				call.executeUpdate();

				if(obParam.isRegisteredOut())
				{
					setPLSQLDTO(call,obParam,1);
				}
			}
		}
		finally
		{
			if (call != null) { call.close(); call = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}
	}


	/**
	  * Execute stored procedure or function and get the result back to resultset.
	  * In this case caller must parse data from ResultSet, then close the connection.
	  * The connection is closed here only when the call fails.
	  *
	  * @param con
	  * @param stQuery
	  * @param obParams
	  * @param bType
	  * @return ResultSet
	  * @throws java.sql.SQLException
	  */
	public ResultSet executePLSQLToRS(Connection con, String stQuery, Object obParams, boolean bType) throws SQLException
	{
		ResultSet rs = null;

		CallableStatement call = null;
		try
		{
			if(bType == STORED_PROC)
			{
				call = con.prepareCall("{call " + stQuery + "}");
			}
			else if(bType == FUNCTION)
			{
				call = con.prepareCall("{? = call " + stQuery + "}");
				call.registerOutParameter(1, Types.OTHER);
			}

			CSTD0067PLSQLDTO obParam = null;
			if(obParams instanceof CSTD0067PLSQLDTO[])
			{
				CSTD0067PLSQLDTO[] obArrParams = (CSTD0067PLSQLDTO[])obParams;
				for(int i=0;i<obArrParams.length;i++)
				{
					obParam = obArrParams[i];
					if(bType)
					{
						setPLSQLParam(call,obParam,i+2);
					}
					else
					{
						setPLSQLParam(call,obParam,i+1);
					}
				}
				call.execute();

				rs = (ResultSet)call.getObject(1);
			}
			else
			{
				if(obParams != null)
				{
					obParam = (CSTD0067PLSQLDTO)obParams;

					if(bType)
					{
						setPLSQLParam(call,obParam,2);
					}
					else
					{
						setPLSQLParam(call,obParam,1);
					}
				}
				call.execute();

				rs = (ResultSet)call.getObject(1);
			}
		}
		catch (SQLException e)
		{
			if (con != null && !con.isClosed())
			{
				con.close();
			}
			throw e;
		}

		return rs;
	}



	/**
	  * Execute stored procedure or function and get the result back to resultset.
	  * In this case caller must parse data from ResultSet
	  * do not close the connection and the CallableStatement.
	  *
	  * @param con
	  * @param call
	  * @param stQuery
	  * @param obParams
	  * @param bType
	  * @return ResultSet
	  * @throws java.sql.SQLException
	  */
	public ResultSet executePLSQLToRS(Connection con, CallableStatement call
			, String stQuery, Object obParams, boolean bType)
		throws SQLException
	{
		ResultSet rs = null;

		if(bType == STORED_PROC)
		{
			call = con.prepareCall("{call " + stQuery + "}");
		}
		else if(bType == FUNCTION)
		{
			call = con.prepareCall("{? = call " + stQuery + "}");
			call.registerOutParameter(1, Types.OTHER);
		}

		CSTD0067PLSQLDTO obParam = null;

		if(obParams instanceof CSTD0067PLSQLDTO[])
		{
			CSTD0067PLSQLDTO[] obArrParams = (CSTD0067PLSQLDTO[])obParams;

			for(int i=0;i<obArrParams.length;i++)
			{
				obParam = obArrParams[i];

				if(bType)
				{
					setPLSQLParam(call,obParam,i+2);
				}
				else
				{
					setPLSQLParam(call,obParam,i+1);
				}
			}

			call.execute();

			rs = (ResultSet)call.getObject(1);
		}
		else
		{
			if(obParams != null)
			{
				obParam = (CSTD0067PLSQLDTO)obParams;

				if(bType)
				{
					setPLSQLParam(call,obParam,2);
				}
				else
				{
					setPLSQLParam(call,obParam,1);
				}
			}

			call.execute();

			rs = (ResultSet)call.getObject(1);
		}

		return rs;
	}

	/**
	 * Returns the metadata of the last query executed by this thread.
	 * Call this method after a query method is called.
	 *
	 * @return Hashtable
	 */
	public Hashtable getMetaData()
	{
		return metadata.get();
	}

	/* this method will return in java.sql.Date format*/
	protected Date getMaxDate(String stQuery, Object oParams)
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs=null;

		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps = con.prepareStatement(stQuery);
			assignParams(ps, oParams);
			rs = ps.executeQuery();

			if((rs == null) || (rs.next() == false))
			{
				return null;
			}

			return rs.getDate(1);
		}
		catch(Exception e)
		{
			log(CSTD0067Constant.INFO, "DirectSQLAdapter.getMaxDate : ");
			CSTD0050CommonLogger.logStackTrace(e);

			return null;
		}
		finally
		{
			try
			{
				if (rs !=null) { rs.close(); rs = null; }
				if (ps!=null) { ps.close(); ps = null; }
				if (con != null && !con.isClosed()) { con.close(); }
			}
			catch (SQLException e)
			{
				//do nothing
			}

		}
	}

	/**
	 * Locks the query
	 *
	 * @param stQuery	the query statement
	 * @param oParams	the parameter for the query
	 * @throws SQLException
	 * @return Connection
	 */
	public Connection lockForUpdate(String stQuery, Object oParams) throws SQLException
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs=null;

		try
		{
			con = getConnection();
			con.setAutoCommit(false);
			log(CSTD0067Constant.DEBUG, stQuery);
			ps = con.prepareStatement(stQuery);
			assignParams(ps,oParams);
			rs = ps.executeQuery();

			if((rs == null) || (rs.next() == false))
			{
				throw new SQLException("EQSCI0037");
			}

			return con;
		}
		catch(SQLException e)
		{
			log(CSTD0067Constant.ERROR, "DirectSQLAdapter.lockForUpdate " + e.getMessage());
			if(con != null && !con.isClosed())
			{
				con.setAutoCommit(true);
				con.close();
			}
			if(e.getMessage().equals("EQSCI0037"))
			{
				throw new SQLException("EQSCI0037");
			}
			else if(e.getErrorCode() == 54)
			{
				throw new SQLException("EQSCI0031");
			}
			throw e;
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps=null; }
		}
	}

	/**
	 * Execute query on the given connection and return ArrayList of row arrays.
	 * do not close connection
	 *
	 * @param con
	 * @param stQuery
	 * @param oParams
	 * @param rowsPerPage
	 * @param currPage
	 * @param stDateFormat
	 * @param orgNumPage
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ArrayList executeQuery(Connection con, String stQuery, Object oParams, int rowsPerPage, int currPage, String stDateFormat, int orgNumPage)
		throws SQLException
	{
		ArrayList alResult = new ArrayList(0);
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;

		try
		{
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToArray(rs, rowsPerPage, currPage, stDateFormat, orgNumPage);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
		}

		return alResult;
	}

	/**
	 * Execute query on the given connection and return ArrayList containing CSTD0062BaseDTO object.
	 * do not close connection
	 *
	 * @param con
	 * @param stQuery
	 * @param oParams
	 * @param stClassName
	 * @param rowPerPage
	 * @param currPage
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ArrayList executeQuery(Connection con, String stQuery, Object oParams, String stClassName, int rowPerPage, int currPage)
		throws SQLException
	{
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;

		try
		{
			ArrayList alResult = new ArrayList(0);
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToDTO(rs, stClassName, rowPerPage, currPage, null, false, false);
			return alResult;
		}
		catch(SQLException ee){ log(CSTD0067Constant.ERROR, "DirectSQLAdapter.executeQuery : "+ee.getMessage()); throw ee;}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
		}
	}

	/**
	 * Execute query and return ArrayList of row arrays.
	 *
	 * @param stQuery
	 * @param oParams
	 * @param rowsPerPage
	 * @param currPage
	 * @param stDateFormat
	 * @param orgNumPage
	 * @return
	 * @throws java.sql.SQLException
	 */
	public ArrayList executeQuery(String stQuery, Object oParams, int rowsPerPage, int currPage, String stDateFormat, int orgNumPage)
		throws SQLException
	{
		ArrayList alResult = new ArrayList(0);

		Connection 			con 	= null;
		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;

		try
		{
			con = getConnection();
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= con.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToArray(rs, rowsPerPage, currPage, stDateFormat, orgNumPage);
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (con != null && !con.isClosed()) { con.close(); }
		}

		return alResult;
	}

	/**
	 * Puts the rows of the result set into arrays; null values become empty strings.
	 * The column names, types, widths and scales are put into the metadata.
	 *
	 * @param rs
	 * @param rowsPerPage
	 * @param currPage
	 * @param stDateFormat
	 * @return
	 * @throws java.sql.SQLException
	 */
	protected ArrayList putRSToArray(ResultSet rs, int rowsPerPage, int currPage, String stDateFormat)
								throws SQLException
	{
		String[] columnNames = null;
		String columnName = null;
		int[] 	columnTypes  = null;
		int[] 	columnWidth  = null;
		int[] 	columnScales  = null;
		ResultSetMetaData rsmd = null;
		Object objField = null;
		ArrayList alResult = new ArrayList();

		int iMax = Integer.MAX_VALUE;
		int iSize = Integer.MAX_VALUE;
		int iMin = 0;
		boolean isFirst = true;
		metadata.set(new Hashtable());
		Object[] row = null;

		try
		{
			if (rs != null)
			{
                if (rowsPerPage != MAX_SIZE)
                {
                    //set the paging
                    //set maximum rows
                    rs.last();
                    iSize = rs.getRow();
                    //set the beginning
                    iMin = getCurrPosition(rowsPerPage, currPage);
                    //set the maximum row
                    iMax = iMin + rowsPerPage;

                    if (iMax > iSize)
                    {
                        iMax = iSize;
                    }

                    if (iMin >= iMax && iMin != 0)
                    {
                        do {
                            iMin -= rowsPerPage;
                            currPage--;
                        } while (iMin >= iMax);
                    }
                }
                else
				{
                    //set the paging
                    iMin = 0;
                    iMax = Integer.MAX_VALUE;
                }

                if (iMin == 0)
				{
                    rs.beforeFirst();
                } else {
                    rs.absolute(iMin);
                }

				//Move cursor to the iMin rows
				int iIndex = iMin;
				while (rs.next() && iMax > iIndex++)
				{
					if (isFirst)
					{
						rsmd = rs.getMetaData();
						columnNames = new String[rsmd.getColumnCount()];
						columnTypes  = new int[rsmd.getColumnCount()];
						columnScales = new int[rsmd.getColumnCount()];
						columnWidth = new int[rsmd.getColumnCount()];

						for (int i=0;i<rsmd.getColumnCount();i++)
						{
							columnNames[i] = rsmd.getColumnName(i+1);
							columnTypes[i] = rsmd.getColumnType(i+1);
							columnWidth[i] = rsmd.getColumnDisplaySize(i+1);
							columnScales[i] = rsmd.getScale(i+1);
						}
						isFirst = false;
					}

					row	= new Object[rsmd.getColumnCount()];

					//for each cell in the current row, evaluate column data type
					for (int i=1;i<=columnTypes.length;i++)
					{
						columnName = columnNames[i-1];

						switch (columnTypes[i-1])
						{
							case 2 :
							{
								if (rsmd.getScale(i)>0)
								{
									double dField = rs.getDouble(i);
									if (rs.wasNull())
									{
										objField = null;
									}
									else
									{
										objField = new Double(dField);
									}
								}
								else
								{
									long lField = rs.getLong(i);
									if (rs.wasNull())
									{
										objField = null;
									}
									else
									{
										objField = new Long(lField);
									}
								}
							}
							break;
							case 4 :
							{
								objField = new Integer(rs.getInt(i));
							}
							break;
							case 12 : objField = rs.getString(i);
							break;
							case 91  : // DATE
								if (!"D_HODTCRE".equals(columnName) && !"D_HODTCHG".equals(columnName))
									if (stDateFormat == null)
										objField = CSTD0065DateUtil.format(rs.getDate(i),CSTD0067Constant.stDateFormat);
									else
										objField = CSTD0065DateUtil.format(rs.getDate(i),stDateFormat);
								else
									objField = rs.getString(i);
							break;
							case 93 : // TIMESTAMP
								Object objTemp = rs.getObject(i);

								// if the value is not a date, take the object as is
								if(((objTemp != null) && (objTemp instanceof java.sql.Date))
									||(objTemp instanceof Timestamp))
								{
									if (!"D_HODTCRE".equals(columnName) && !"D_HODTCHG".equals(columnName))
										if (stDateFormat == null)
											objField = CSTD0065DateUtil.format(new java.sql.Date(rs.getTimestamp(i).getTime()),CSTD0067Constant.stDateFormat + " " + CSTD0067Constant.stTimeFormat);
										else
											objField = CSTD0065DateUtil.format(new java.sql.Date(rs.getTimestamp(i).getTime()),stDateFormat);
									else
										objField = rs.getString(i);
								}
								else
									objField = rs.getObject(i);
							break;
							case 2005 : // CLOB
								objField = rs.getClob(i);
								Clob clob = (Clob) objField;
								// a NULL CLOB stays null
								if (clob != null) {
									long temp = clob.length();
									objField = clob.getSubString((long)1, (int)temp);
								}

								break;
							default :
								objField = rs.getString(i);
						}

						if(objField != null)
							row[i-1] = objField;
						else
							row[i-1] = "";
					}
					alResult.add(row);
				}

				if (columnNames != null)
				{
					metadata.get().put("columns", columnNames);
					metadata.get().put("types", columnTypes);
					metadata.get().put("widths", columnWidth);
					metadata.get().put("scales", columnScales);
				}
			}
		}
		catch (SQLException e)
		{
			throw e;
		}

		if (rowsPerPage != MAX_SIZE)
		{
			int numPage = iSize / rowsPerPage;
			if (iSize % rowsPerPage != 0) numPage++;
			alResult.add(new Integer(numPage));
		}
		return alResult;
	}

	/**
	 * Execute query on the given connection and return ArrayList of row arrays.
	 * The connection is closed when isAutoClosed is true.
	 *
	 * @param objConnection
	 * @param isAutoClosed
	 * @param stQuery
	 * @param oParams
	 * @param rowsPerPage
	 * @param currPage
	 * @return
	 * @throws java.sql.SQLException
	 * @throws th.co.melneren.standard.exception.CSTD0056CommonException
	 */
	public ArrayList executeQuery(Connection objConnection, boolean isAutoClosed, String stQuery, Object oParams, int rowsPerPage, int currPage)
		throws SQLException, CSTD0056CommonException
	{
		ArrayList alResult = new ArrayList(0);

		PreparedStatement 	ps 		= null;
		ResultSet			rs		= null;

		try
		{
			log(CSTD0067Constant.DEBUG, stQuery);
			ps 		= objConnection.prepareStatement(stQuery,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			assignParams(ps,oParams);
			rs 		= ps.executeQuery();
			alResult = putRSToArray(rs, rowsPerPage, currPage, CSTD0067Constant.stDateFormat);
		}
		catch(SQLException ee)
		{
			CSTD0050CommonLogger.log("STD", "CSTD0061", "TMAPSYSTEM", ee.getMessage(), CSTD0067Constant.ERROR, getClass());
			throw ee;
		}
		finally
		{
			if (rs !=null) { rs.close(); rs = null; }
			if (ps!=null) { ps.close(); ps = null; }
			if (isAutoClosed && objConnection != null && !objConnection.isClosed()) { objConnection.close(); }
		}

		return alResult;
	}

	/**
	 * Counting number of pages of the query result
	 *
	 * @param stQuery
	 * @param oParams
	 * @param rowsPerPage
	 * @return
	 */
	public int getMaxPage(String stQuery, Object oParams, int rowsPerPage) throws SQLException
	{
		StringBuffer queryCount = new StringBuffer();

		queryCount.append("SELECT COUNT(*) FROM (").append(stQuery).append(")");

		ArrayList al = executeQuery(queryCount.toString(), oParams);

		if ((al != null) && (al.size() > 0))
		{
			int maxRow = Integer.parseInt(al.get(0).toString());
			int nPage = (maxRow / rowsPerPage);
			return (((maxRow % rowsPerPage) > 0) ? (nPage+1) : nPage);
		}
		return 0;
	}


	/**
	 * @param con
	 * @param stQuery
	 * @param oParams
	 * @param rowsPerPage
	 * @return
	 */
	public int getMaxPage(Connection con, String stQuery, Object oParams, int rowsPerPage) throws SQLException
	{
		StringBuffer queryCount = new StringBuffer();

		queryCount.append("SELECT COUNT(*) FROM (").append(stQuery).append(")");

		ArrayList al = executeQuery(con, queryCount.toString(), oParams);

		if ((al != null) && (al.size() > 0))
		{
			int maxRow = Integer.parseInt(al.get(0).toString());
			int nPage = (maxRow / rowsPerPage);
			return (((maxRow % rowsPerPage) > 0) ? (nPage+1) : nPage);
		}
		return 0;
	}


	/**
	  * Not implemented, always returns null.
	  *
	  * @param con
	  * @param isAutoClosed
	  * @param stQuery
	  * @param oParams
	  * @param rowsPerPage
	  * @param currPage
	  * @param fetchSize
	  * @return ResultSet
	  * @throws java.sql.SQLException
	  * @throws th.co.melneren.standard.exception.CSTD0056CommonException
	  */
	public ResultSet executeQueryToResultSet(Connection con, boolean isAutoClosed, String stQuery, Object oParams, int rowsPerPage, int currPage, int fetchSize)
		throws SQLException, CSTD0056CommonException
	{
		return null;
	}

	/**
	  * Not implemented, always returns null.
	  *
	  * @param con
	  * @param isAutoClosed
	  * @param stQuery
	  * @param oParams
	  * @param rowsPerPage
	  * @param currPage
	  * @param fetchSize
	  * @return ResultSet
	  * @throws SQLException
	  */
	public ResultSet executeQueryToResultSetForComplexSQL(Connection con, boolean isAutoClosed, String stQuery, Object oParams, int rowsPerPage, int currPage, int fetchSize)
		throws SQLException, CSTD0056CommonException
	{
		return null;
	}


	/**
	 * @param strTableName
	 * @return
	 */
	public Hashtable getMetadata(String strTableName)
	{
		Hashtable hashMetadata = new Hashtable();
		String[] arrColumnName = null;
		String[] arrTypes = null;

		ArrayList alPK = new ArrayList();
		String[] arrPK = null;
		int[] arrScales = null;
		int[] arrPrecision = null;
		ResultSetMetaData rsmd ;
		DatabaseMetaData dbmd;
		int columnNum = 0;
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;

		try
		{
			con = getConnection();
			st = con.createStatement();
			rs = st.executeQuery("select * from " + strTableName + " where 1=0");

			rsmd = rs.getMetaData();
			dbmd = con.getMetaData();

			rs = null;
			rs = dbmd.getPrimaryKeys(null, null, strTableName);

			while(rs.next())
			{
				alPK.add(rs.getString("COLUMN_NAME"));
			}

			Object objPK = alPK.toArray();

			if(objPK instanceof String)
			{
				arrPK = new String[1];
				arrPK[0] = objPK.toString();
			}
			else if(objPK instanceof Object[])
			{
				Object[] arrObjPK = (Object[])objPK;
				arrPK = new String[arrObjPK.length];

				for(int i=0;i<arrObjPK.length;i++)
				{
					arrPK[i] = (String)arrObjPK[i];
				}
			}
			else if(objPK instanceof String[])
			{
				arrPK = (String[])objPK;
			}

			columnNum = rsmd.getColumnCount();
			arrColumnName = new String[columnNum];
			arrPrecision = new int[columnNum];
			arrScales = new int[columnNum];
			arrTypes = new String[columnNum];

			for(int i=0;i<columnNum;i++)
			{
				arrColumnName[i] = rsmd.getColumnName(i+1);
				arrPrecision[i] = rsmd.getPrecision(i+1);
				arrScales[i] = rsmd.getScale(i+1);
				arrTypes[i] = rsmd.getColumnTypeName(i+1);
			}

			hashMetadata.put("columns",arrColumnName);
			hashMetadata.put("precision",arrPrecision);
			hashMetadata.put("scales",arrScales);
			hashMetadata.put("types",arrTypes);
			hashMetadata.put("pk",arrPK);
			return hashMetadata;
		}
		catch (SQLException e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
		}
		finally
		{
			try
			{
				if (rs !=null)
				{
					rs.close();
					rs = null;
				}

				if (st!=null)
				{
					st.close();
					st = null;
				}

				if (con != null && !con.isClosed())
				{
					con.close();
				}
			}
			catch (SQLException e1)
			{
				CSTD0050CommonLogger.logStackTrace(e1);
			}
		}

		return hashMetadata;
	}


	/**
	 *
	 * @param logLevel
	 * @param message
	 */
	protected void log(int logLevel, String message)
	{
		try
		{
			CSTD0050CommonLogger.log("CSTD006", "CSTD0061", "", message, logLevel, getClass());
		}
		catch (CSTD0056CommonException e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}


	/**
	 * @return
	 */
	protected boolean isManagedTrx()
	{
		return managedTrx;
	}


	/**
	 * @param managedTrx
	 */
	protected void setManagedTrx(boolean managedTrx)
	{
		this.managedTrx = managedTrx;
	}


	/**
	 *
	 * @param args
	 */
	public static void main(String[] args)
	{
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getInstance();
		try
		{
			adapter.getConnection();
		}
		catch (SQLException e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}

}
