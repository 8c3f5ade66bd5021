/*
 * Stand-in for Oracle's JDBC driver (no Oracle database can be had here). It accepts
 * jdbc:oracle:thin:@host:port:SID and hands on to the H2 database SID served by an H2 TCP server at
 * host:port in Oracle mode (see OracleStandIn), wrapping the connection so that it behaves as the
 * code expects of Oracle: see OracleStandIn.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {
    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return OracleStandIn.connect(toH2URL(url), info);
    }

    /** jdbc:oracle:thin:@host:port:SID (or @//host:port/SID) as the H2 URL of the stand-in. */
    static String toH2URL(String url) throws SQLException {
        String[] parts = url.substring(PREFIX.length()).replaceFirst("^//", "").split("[:/]");
        if (parts.length != 3) {
            throw new SQLException("Invalid Oracle URL specified: " + url, "08000", 17067);
        }
        return "jdbc:h2:tcp://" + parts[0] + ":" + parts[1] + "/" + parts[2] + OracleStandIn.SETTINGS;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 8;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() {
        return Logger.getLogger("oracle.jdbc");
    }
}
