package th.co.melneren.standard.log;

import java.sql.Connection;

import org.apache.log4j.jdbcplus.JDBCPoolConnectionHandler;

import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.lookup.CSTD0040ServiceLocator;

/**
 * CSTD0059DBCPPoolConnectionHandler is a class to implemented the <code>JDBCPoolConnectionHandler</code>
 *
 */
public class CSTD0059DBCPPoolConnectionHandler implements JDBCPoolConnectionHandler{

	/**
	 * Implemented the method getConnection to return the <code>java.sql.Connection</code>
	 * @return Connection
	 */
	public Connection getConnection() throws Exception{
		// Returns null rather than throwing when the service locator fails, so callers must check
		// the result before using it.
		Connection conn = null;
		try {
			conn = CSTD0040ServiceLocator.getInstance().getConnection("jdbc/OracleDS");
		} catch (CSTD0056CommonException e) {	
		}
		return conn;
	}
	
	/**
	 * Implemented the method freeConnection to close connection
	 * @param conn
	 */
	public void freeConnection(Connection conn) throws Exception{
		conn.close();
	}
	
	/**
	 * Implemented the method getConnection
	 * @return Connection
	 */
	public  Connection getConnection(String uri, String username, String password) throws Exception{
		// The uri, username and password are ignored; every connection comes from the same data
		// source as the no-argument form.
		return getConnection();
	}
}
