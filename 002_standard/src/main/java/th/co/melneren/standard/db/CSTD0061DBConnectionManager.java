/*
 * Gives out Oracle database connections from one shared manager. The first getInstance call reads
 * the URL, user and password from the configuration resolver and sets up an OracleDataSource with
 * them. That data source then serves every acquire call. acquire returns a connection with
 * auto-commit turned off, and release closes a connection that acquire gave out.
 */
package th.co.melneren.standard.db;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.jdbc.pool.OracleDataSource;

import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * Connection Manager
 *
 * ConnectionPool
 */
 
public class CSTD0061DBConnectionManager {
	private String jdbcURL = null;
	private String userID = null;
	private String password = null;

	private OracleConnectionPoolDataSource ds = null;
	private OracleDataSource oracleDataSource = null;
	/**
	 * The single shared instance. getInstance creates it on the first call and returns it on every
	 * later call.
	 */
	private static CSTD0061DBConnectionManager me = null;
	
	/**
	 * 	DB Connection Manager 
	 *
	 *	@exception          : SQLException
	 */		
	private CSTD0061DBConnectionManager()
		throws SQLException {
		
		try {
		// The settings must be read first, because the three setters below use the fields that
		// this call fills.
		retrievePropertiesInfo();
		oracleDataSource = new OracleDataSource();
		
		oracleDataSource.setURL(jdbcURL);
		oracleDataSource.setUser(userID);
		oracleDataSource.setPassword(password);
		} catch(Exception e) {
			// Any failure during setup is logged and then rethrown as an SQLException, so callers
			// handle only one exception type.
			CSTD0050CommonLogger.logStackTrace(e);		
			
			throw new SQLException("Unable to instantiate a Reservoir object!");					
		}
	} 
	
	
	/**
	 * 	Reads the connection settings from the configuration
	 */		
	private void retrievePropertiesInfo() {
	
		CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();

		jdbcURL = resolver.getProperty("uri");
		userID = resolver.getProperty("username");
		password = resolver.getProperty("db_password");		
	}
	
	
	/**
	 * 	getInstance   
	 *
	 *	@exception          : SQLException
	 */	
	public static CSTD0061DBConnectionManager getInstance() 
		throws SQLException {
		// If the constructor throws, me stays null and the next call tries again.
		if ( me == null ) {
			me = new CSTD0061DBConnectionManager();
		}		
		return me;
	}


	
	/**
	 * acquire  connection
	 *
	 *	@exception          : SQLException
	 */	
	public synchronized Connection acquire() 
		throws SQLException {

		try {
				Connection conn = oracleDataSource.getConnection();
				// With auto-commit off, the caller must commit or roll back before passing the
				// connection to release.
				conn.setAutoCommit(false);
				return conn;
		}
		catch (Exception e) {
			CSTD0050CommonLogger.logStackTrace(e);
						
			throw new SQLException("Problem getting PooledConnection. Check error log!");					
		} 
	} 

	/**
	 * release   connection
	 *
	 *	@exception          : SQLException
	 */	
	public synchronized void release(Connection conn) 
		throws SQLException {
		try {
				conn.close();
		}
		catch (Exception e) {
			throw new SQLException("Problem releasing Pooled Connection. Check error log!");					
		} 
	}





}
