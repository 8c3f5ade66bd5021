/*
 * Supplies the log4j JDBC appender with connections opened through DriverManager, using the
 * driver, uri, username and password read from the configuration resolver. The static block
 * registers the driver once when the class loads. Each getConnection call closes this handler's
 * previous open connection before opening a new one, so at most one connection per instance stays
 * open.
 */
package th.co.melneren.standard.log;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import org.apache.log4j.jdbcplus.JDBCConnectionHandler;

import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * 
 * DBConnectionHandler is a class to implemented the <code>JDBCConnectionHandler</code>
 * 
 */
public class CSTD0059DBConnectionHandler implements JDBCConnectionHandler {

	/**
	 * Declared before the static block because static initializers run in textual order, so
	 * resolver is set before the driver lookup uses it.
	 */
	static CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();

	Connection con = null;

	static {
		Driver driver;
		try {
			driver =
				(Driver) Class.forName(resolver.getProperty("driver")).newInstance();
			DriverManager.registerDriver(driver);
		} catch (Exception e) {
			// A registration failure is only logged here, so it surfaces later, when
			// DriverManager.getConnection finds no driver for the uri.
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}

	/**
	 * Implemented the method getConnection to return the <code>java.sql.Connection</code>
	 * @return Connection
	 */
	public Connection getConnection() throws Exception {
		return getConnection(
			resolver.getProperty("uri"),
			resolver.getProperty("username"),
			resolver.getProperty("db_password"));

	}

	/**
	 * Implemented the method getConnection
	 * @return Connection
	 */
	public Connection getConnection(String uri, String username, String password)
		throws Exception {
		
		// A caller still holding the previously returned connection will find it closed after this
		// call.
		if (con != null && con.isClosed() != true) {
			con.close();
		}
		con = DriverManager.getConnection(uri, username, password);
		// Autocommit is on so each logged row is committed without an explicit commit.
		con.setAutoCommit(true);
		return con;
	}
}
