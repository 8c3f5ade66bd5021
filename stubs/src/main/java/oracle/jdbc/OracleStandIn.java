/*
 * Stand-in for the Oracle database (none can be had here): an H2 TCP server in Oracle mode, and the
 * wrapper that makes its connections behave as the code expects of Oracle:
 * - a connection that is closed with a transaction open commits it (H2 would roll it back);
 * - H2's error codes are given as Oracle's error numbers (ORA-nnnnn) in getErrorCode();
 * - a REF CURSOR OUT parameter (type -10 or OTHER) of {? = call F(...)} gives the function's rows;
 * - numbers read back as BigDecimal of type NUMERIC, as Oracle's NUMBER does;
 * - USERENV, TO_NUMBER and the TABS view exist.
 *
 * java oracle.jdbc.OracleStandIn start [port] | stop [port] | reset url user password script.sql...
 * The database files lie in the folder named by -Dstd.oracle.dir (default /tmp/std/oracle).
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.h2.tools.Server;

public class OracleStandIn implements InvocationHandler {
    private static final String TCP_PASSWORD = "std-standin";
    static final String SETTINGS = ";MODE=Oracle;NON_KEYWORDS=VALUE;DEFAULT_NULL_ORDERING=HIGH";
    public static final int ORACLE_CURSOR = -10;
    private static final Map ERRORS = new HashMap();

    static {
        ERRORS.put(23505, 1); // unique constraint violated
        ERRORS.put(50200, 54); // resource busy (lock timeout, NOWAIT)
        ERRORS.put(42122, 904); // invalid identifier
        ERRORS.put(90059, 918); // column ambiguously defined
        ERRORS.put(42121, 918); // duplicate column name
        ERRORS.put(28000, 1017); // invalid username/password
        ERRORS.put(22018, 1722); // invalid number
        ERRORS.put(23506, 2291); // parent key not found
        ERRORS.put(23503, 2292); // child record found
        ERRORS.put(42102, 942); // table or view does not exist
    }

    private final Object target;
    private final Set cursorParameters = new HashSet();

    private OracleStandIn(Object target) {
        this.target = target;
    }

    static Connection connect(String h2URL, Properties info) throws SQLException {
        try {
            return (Connection) wrap(new org.h2.Driver().connect(h2URL, info), Connection.class);
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    private static Object wrap(Object object, Class type) {
        return Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class[] {type},
                new OracleStandIn(object));
    }

    static SQLException translate(SQLException e) {
        Integer oracle = (Integer) ERRORS.get(e.getErrorCode());
        if (oracle == null) {
            return e;
        }
        SQLException ora = new SQLException(String.format("ORA-%05d: %s", oracle, e.getMessage()),
                e.getSQLState(), oracle.intValue(), e);
        return ora;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        try {
            if (target instanceof Connection && name.equals("close")) {
                Connection con = (Connection) target;
                if (!con.isClosed() && !con.getAutoCommit()) {
                    con.commit();
                }
            } else if (target instanceof CallableStatement && name.equals("registerOutParameter")
                    && args[1] instanceof Integer && (((Integer) args[1]).intValue() == ORACLE_CURSOR
                    || ((Integer) args[1]).intValue() == Types.OTHER)) {
                cursorParameters.add(args[0]);
                ((CallableStatement) target).registerOutParameter(((Integer) args[0]).intValue(), Types.OTHER);
                return null;
            } else if (target instanceof CallableStatement && name.equals("getObject") && args.length == 1
                    && cursorParameters.contains(args[0])) {
                return wrap(((Statement) target).getResultSet(), ResultSet.class);
            } else if (target instanceof ResultSetMetaData && name.equals("getColumnType")) {
                int type = ((ResultSetMetaData) target).getColumnType(((Integer) args[0]).intValue());
                return isInteger(type) ? Types.NUMERIC : type;
            } else if (target instanceof ResultSetMetaData && name.equals("getColumnClassName")) {
                int type = ((ResultSetMetaData) target).getColumnType(((Integer) args[0]).intValue());
                if (isInteger(type)) {
                    return BigDecimal.class.getName();
                }
            }
            Object result = method.invoke(target, args);
            if (result instanceof Long || result instanceof Integer || result instanceof Short || result instanceof Byte) {
                if (target instanceof ResultSet && name.equals("getObject") && args.length == 1) {
                    return new BigDecimal(((Number) result).longValue());
                }
            } else if (result instanceof CallableStatement) {
                return wrap(result, CallableStatement.class);
            } else if (result instanceof PreparedStatement) {
                return wrap(result, PreparedStatement.class);
            } else if (result instanceof Statement) {
                return wrap(result, Statement.class);
            } else if (result instanceof ResultSet) {
                return wrap(result, ResultSet.class);
            } else if (result instanceof ResultSetMetaData) {
                return wrap(result, ResultSetMetaData.class);
            }
            return result;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof SQLException ? translate((SQLException) e.getCause()) : e.getCause();
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    private static boolean isInteger(int type) {
        return type == Types.BIGINT || type == Types.INTEGER || type == Types.SMALLINT || type == Types.TINYINT;
    }

    /* Oracle functions that H2 lacks, created by the stand-in as Java functions. */

    /** USERENV('SESSIONID') and the like: the id of the H2 session. */
    public static BigDecimal userenv(Connection con, String parameter) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery("SELECT SESSION_ID()");
        rs.next();
        return new BigDecimal(rs.getLong(1));
    }

    public static BigDecimal toNumber(String value) {
        return value == null || value.trim().length() == 0 ? null : new BigDecimal(value.trim());
    }

    private static final String[] ORACLE_OBJECTS = {
        "CREATE ALIAS IF NOT EXISTS USERENV FOR 'oracle.jdbc.OracleStandIn.userenv'",
        "CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR 'oracle.jdbc.OracleStandIn.toNumber'",
        "CREATE OR REPLACE VIEW TABS AS SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'",
    };

    /**
     * Starts the H2 TCP server on the port (databases are created on first connection) and returns it;
     * null when the port is already served.
     */
    public static Server start(int port) throws SQLException {
        if (isServed(port)) {
            return null;
        }
        return Server.createTcpServer(new String[] {"-tcpPort", String.valueOf(port), "-ifNotExists",
            "-tcpPassword", TCP_PASSWORD, "-baseDir", System.getProperty("std.oracle.dir", "/tmp/std/oracle")}).start();
    }

    /** Stops the stand-in serving the port, if any. */
    public static void stop(int port) throws SQLException {
        if (isServed(port)) {
            Server.shutdownTcpServer("tcp://localhost:" + port, TCP_PASSWORD, true, false);
            for (int i = 0; i < 50 && isServed(port); i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    static boolean isServed(int port) {
        try {
            new Socket("localhost", port).close();
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Drops every object of the database and creates the Oracle objects, then runs the scripts.
     */
    public static void reset(String url, String user, String password, String[] scripts) throws SQLException {
        Properties info = new Properties();
        info.setProperty("user", user);
        info.setProperty("password", password);
        Connection con = new OracleDriver().connect(url, info);
        try {
            Statement st = con.createStatement();
            st.execute("DROP ALL OBJECTS");
            for (int i = 0; i < ORACLE_OBJECTS.length; i++) {
                st.execute(ORACLE_OBJECTS[i]);
            }
            for (int i = 0; i < scripts.length; i++) {
                st.execute("RUNSCRIPT FROM '" + scripts[i].replace("'", "''") + "'");
            }
        } finally {
            con.close();
        }
    }

    public static void main(String[] args) throws Exception {
        String command = args.length > 0 ? args[0] : "";
        int port = args.length > 1 && !command.equals("reset") ? Integer.parseInt(args[1]) : 1521;
        if (command.equals("start")) {
            Server server = start(port);
            if (server == null) {
                System.out.println("port " + port + " is already served");
            } else {
                System.out.println("Oracle stand-in listening on port " + port);
                // until stop shuts the server down; then the process ends
                while (server.isRunning(false)) {
                    Thread.sleep(500);
                }
                System.exit(0);
            }
        } else if (command.equals("stop")) {
            stop(port);
        } else if (command.equals("reset") && args.length > 3) {
            String[] scripts = new String[args.length - 4];
            System.arraycopy(args, 4, scripts, 0, scripts.length);
            reset(args[1], args[2], args[3], scripts);
        } else {
            System.err.println("usage: OracleStandIn start [port] | stop [port] | reset url user password script...");
            System.exit(1);
        }
    }
}
