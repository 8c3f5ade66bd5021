/*
 * Stand-in for Oracle's data source (no Oracle database can be had here): connections to the URL
 * set with setURL, through the stand-in driver oracle.jdbc.OracleDriver.
 */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.OracleDriver;

public class OracleDataSource implements DataSource {
    private String url;
    private String user;
    private String password;

    public void setURL(String url) throws SQLException {
        if (url == null || !new OracleDriver().acceptsURL(url)) {
            throw new SQLException("Invalid Oracle URL specified", "08000", 17067);
        }
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        Properties info = new Properties();
        if (user != null) {
            info.setProperty("user", user);
        }
        if (password != null) {
            info.setProperty("password", password);
        }
        return new OracleDriver().connect(url, info);
    }

    public PrintWriter getLogWriter() {
        return null;
    }

    public void setLogWriter(PrintWriter out) {
    }

    /**
     * The login timeout and the log writer are dropped, so the getters always give 0 and null,
     * unlike Oracle's data source, which keeps both.
     */
    public void setLoginTimeout(int seconds) {
    }

    public int getLoginTimeout() {
        return 0;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("Not a wrapper");
    }

    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }
}
