/*
 * Opens JDBC connections for the batch framework from settings in batchframework.properties. The
 * singleton reads uri, username and db_password once, at construction. acquire adds those
 * credentials to any numbered sql_adapter entries and opens a new connection with auto-commit off;
 * release closes that connection. getInstance creates the singleton lazily, while getNewInstance
 * always rebuilds it and rereads the properties.
 */
package th.co.melneren.standard.batch.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * Connection Manager specific to the Batch Framework
 * 
 * <p>
 * Each time acquire() is called, a new connection is opened, and each time
 * release() is called, the given connection is closed.
 * </p>
 */
public class CSTD008ZConnectionManager {

	private String jdbcURL = null;

	private String userID = null;

	private String password = null;

	private OracleConnectionPoolDataSource ds = null;

	/**
	 * Fallback location, used when the root-level file cannot be loaded or holds no properties.
	 */
	private static String RESOURCE_URL = "th/co/melneren/standard/batch/config/batchframework.properties";
	
	// This is the location of the classes/batchframework.properties
	private static String RESOURCE_URL_NEW = "batchframework.properties";

	/**
	 * Shared instance returned by getInstance and replaced on every getNewInstance call.
	 */
	private static CSTD008ZConnectionManager me = null;

	private CSTD008ZConnectionManager() throws SQLException {
		try {
			retrievePropertiesInfo();
			ds = new OracleConnectionPoolDataSource();
			ds.setURL(jdbcURL);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while loading settings or creating the data source reaches callers as an
			// SQLException.
			throw new SQLException("Unable to instantiate a Reservoir object!");
		}
	}

	/**
	 * Sets the connection parameters to access the database.
	 */
	private void retrievePropertiesInfo() {
		CSTD0068ConfigurationResolver resolver = null;
		
		// A failure to load the root-level file is swallowed so that the fallback below can still
		// be tried.
		try {
			resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL_NEW);
		}
		catch(Exception e) {
			// Ignore
		}
		
		if (resolver == null || resolver.isPropertyEmpty()) {
			resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL);
		}

		jdbcURL = resolver.getProperty("uri");
		userID = resolver.getProperty("username");
		password = resolver.getProperty("db_password");
	}

	public static synchronized CSTD008ZConnectionManager getInstance()
			throws SQLException {
		if (me == null)
			me = new CSTD008ZConnectionManager();
		return me;
	}

	public static CSTD008ZConnectionManager getNewInstance() throws SQLException {
		me = new CSTD008ZConnectionManager();
		return me;
	}

	public synchronized Connection acquire() throws SQLException {
		// Allowing quick configure for DB interface from properties file
		CSTD0068ConfigurationResolver resolver_std = new CSTD0068ConfigurationResolver();
		

		try {
			Properties prop = new Properties();
			prop.setProperty("user", userID);
			prop.setProperty("password", password);

			boolean bSQLAdapterProperties = true;
			int adapterPropertyCounter = 1;
			String adapterProperty = null;
			String adapterValue = null;

			// Reads the pairs sql_adapter.properties.property.N and sql_adapter.properties.value.N
			// for N = 1, 2 and so on, and stops at the first N where either key is missing. With
			// entries for 1 and 2 only, the loop stops at 3. Pairs after a gap are never read.
			while (bSQLAdapterProperties) {
				adapterProperty = resolver_std
						.getProperty(new StringBuffer(
								"sql_adapter.properties.property.").append(
								String.valueOf(adapterPropertyCounter))
								.toString());
				adapterValue = resolver_std
						.getProperty(new StringBuffer(
								"sql_adapter.properties.value.").append(
								String.valueOf(adapterPropertyCounter))
								.toString());

				if ((adapterProperty != null) && (adapterValue != null)) {
					prop.setProperty(adapterProperty, adapterValue);
				} else
					bSQLAdapterProperties = false;

				adapterPropertyCounter++;
			}


			Connection conn = DriverManager.getConnection(jdbcURL, prop);
			// Auto-commit is off, so callers must commit or roll back on this connection
			// themselves.
			conn.setAutoCommit(false);
			return conn;
		} catch (SQLException se) {
			se.printStackTrace();
			throw new SQLException("Encountered error in creating a connection.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException("Problem getting Connection. Check error log!");
		}
	}

	/**
	 * Closes the connection outright. Any failure, including a null connection, is rethrown as an
	 * SQLException.
	 */
	public synchronized void release(Connection conn) throws SQLException {
		try {
			conn.close();
		} catch (Exception e) {
			throw new SQLException(
					"Problem releasing Pooled Connection. Check error log!");
		}
	}

}
