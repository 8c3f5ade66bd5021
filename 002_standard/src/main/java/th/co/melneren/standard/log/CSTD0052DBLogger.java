package th.co.melneren.standard.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.apache.log4j.jdbcplus.JDBCAppender;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * File Name : CSTD0052DBLogger.java<br>
 * Module Name : th.co.melneren.standard.log<br>
 * Purpose Of Class/Function : This class append the log by directly writing it
 * to a database log table.
 * Reuse for : All Applications<br>
 */
public class CSTD0052DBLogger {

    /**
     * Original auto-commit setting of the connection. It is saved when the connection is opened so
     * the shutdown hook can restore it before closing.
     */
    private static boolean autoCommit = false;
    /**
     * Value written to the log table in place of a null column value.
     */
    private static final String NULL_STRING = "null";
    /**
     * True once con and ps are both prepared. It is cleared when no connection exists yet or the
     * liveness check fails, and then the next call opens a new connection.
     */
    private static boolean initialized = false;
    /**
     * One statement and one connection serve every appendDBLog call for the life of the JVM.
     */
    private static PreparedStatement ps = null;
    private static Connection con = null;

    /**
     * The Static SQL string for appending DB Log to the table TB_L_LOGGER
     */
    private static final String SQL_LOG_DB =
        "INSERT INTO " + "TB_L_LOGGER" +
        " (V_APL_ID," + " V_MODULE_ID," + " V_FUNCTION_ID," + " V_USERCRE," +
        " V_MESSAGE_CODE," + " V_STATUS," + " V_MESSAGE," +
        " V_MESSAGE_TYPE," + " D_HODTCRE," + " N_SEQ_NO)" + " VALUES" +
        " ( ?," + "?," + "?," + "?," + "?," + "?," + "?," + "?,"+"sysdate" + "," +
        "SQ_GEN_LOGNO.nextval)";

    /**
     * Constructor for the class.
     */
    public CSTD0052DBLogger() {
    }

    /**
     * Creates a database log appender and adds it to the specified logger.
     * @param  stSubSystem	Sub system id
     * @param  stFunctionId	Function id
     * @param  stUserId	User id
     * @param  stMessage	Message
     * @param  stMessageCode     Messagecode
     * @param  stProcessStatus   Message processing status.
     * @param  intMessageType	Message type
     * @param  intDestination	Message destination id
     * @param  logger	Logger to which the appender should be added.
     */
    public static void createDBLog(String stSubSystem, String stFunctionId,
                               String stUserId, String stMessageCode,
                               String stProcessStatus, String stMessage,
                               int intMessageType, int intDestination,
                               Logger logger) {
        // Delegates with an empty application id.
        createDBLog("", stSubSystem, stFunctionId, stUserId, stMessageCode,
                    stProcessStatus, stMessage, intMessageType, intDestination,
                    logger);
    }
    
    /**
     * Creates a database log appender and adds it to the specified logger.
     * @param  stAplID	Application id
     * @param  stSubSystem	Sub system id
     * @param  stFunctionId	Function id
     * @param  stUserId	User id
     * @param  stMessage	Message
     * @param  stMessageCode     Messagecode
     * @param  stProcessStatus   Message processing status.
     * @param  intMessageType	Message type
     * @param  intDestination	Message destination id
     * @param  logger	Logger to which the appender should be added.
     */
    // synchronized: the handler's values and the shared statement serve one call at a time
    public static synchronized void createDBLog(String stAplID, String stSubSystem, String stFunctionId,
                               String stUserId, String stMessageCode,
                               String stProcessStatus, String stMessage,
                               int intMessageType, int intDestination,
                               Logger logger) {

        // The connector and SQL handler class names are read from configuration on every call, and
        // the appender is built fresh each time.
        CSTD0068ConfigurationResolver resolver =
            new CSTD0068ConfigurationResolver();
        JDBCAppender ja = new JDBCAppender();
        ja.setConnector(resolver.getProperty("connector"));
        ja.setSqlhandler(resolver.getProperty("sql_handler"));
        /*
         * The actual appending of the log happens while calling
         * logger.debug/warn etc. The SQL handler builds its statement from
         * these static values, so they are set just before that call.
         */

        CSTD0058SQLHandler.setStFunctionId(stFunctionId);
        // The handler reads these static values when the event below is appended, so they must be
        // set before the logger call, within this synchronized method. They stay set after it returns.
        CSTD0058SQLHandler.setStSubSystem(stSubSystem);
        CSTD0058SQLHandler.setStMessage(stMessage);
        CSTD0058SQLHandler.setStUserId(stUserId);
        CSTD0058SQLHandler.setStMessageCode(stMessageCode);
        CSTD0058SQLHandler.setStProcessStatus(stProcessStatus);
        CSTD0058SQLHandler.setStAplID(stAplID);
        // The type column gets D, I, W, E or F from the int type. It does not depend on the log4j
        // level of the event sent below.
        CSTD0058SQLHandler.setStMessageType(resolveLogLevel(intMessageType));
        // log4j checks the logger's level before calling appenders. An event below that level,
        // such as debug on an INFO logger, writes no row.
        logger.addAppender(ja);

        if (intMessageType == CSTD0067Constant.DEBUG) {
            logger.debug(stMessage);
        } else if (intMessageType == CSTD0067Constant.WARN) {
            logger.warn(stMessage);
        } else if (intMessageType == CSTD0067Constant.INFO) {
            logger.info(stMessage);
        } else if (intMessageType == CSTD0067Constant.ERROR) {
            logger.error(stMessage);
        } else if (intMessageType == CSTD0067Constant.FATAL) {
            logger.error(stMessage);
        }
        // Removing the appender keeps later messages on this logger out of the table.
        logger.removeAppender(ja); //clean up
    }

    /**
     * This will resolve the message type to a String level
     * which is used as part of the database log
     * @param intLogLevel
     * @return logLevelInterpretad
     */
    private static String resolveLogLevel(int intLogLevel) {
        // Any type outside 1 to 5 returns null. appendDBLog stores that as SQL NULL, and the
        // handler writes it as an unquoted null.
        String logLevelInterpretad = null;
        switch (intLogLevel) {
        case CSTD0067Constant.DEBUG:
            logLevelInterpretad = CSTD0067Constant.LOG_DEBUG;
            break;
        case CSTD0067Constant.INFO:
            logLevelInterpretad = CSTD0067Constant.LOG_INFO;
            break;
        case CSTD0067Constant.WARN:
            logLevelInterpretad = CSTD0067Constant.LOG_WARNING;
            break;
        case CSTD0067Constant.ERROR:
            logLevelInterpretad = CSTD0067Constant.LOG_ERROR;
            break;
        case CSTD0067Constant.FATAL:
            logLevelInterpretad = CSTD0067Constant.LOG_FATAL;
            break;
        default:
            break;
        }
        return logLevelInterpretad;
    }

    /**
     * Appends the log in to the database table.
     * @param  stSubSystem	Sub system id
     * @param  stFunctionId	Function id
     * @param  stUserId	User id
     * @param  stMessage	Message 
     * @param  stMessageCode     Messagecode
     * @param  stProcessStatus   Message processing status. (Optional)
     * @param  intMessageType	Message type
     * @param  intDestination	Message destination id
     * @throws CSTD0056CommonException
     */
    public static void appendDBLog(String stSubSystem, String stFunctionId,
                               String stUserId, String stMessageCode,
                               String stProcessStatus, String stMessage,
                               int intMessageType,
                               int intDestination) throws CSTD0056CommonException {
        appendDBLog("", stSubSystem, stFunctionId, stUserId, stMessageCode,
                    stProcessStatus, stMessage, intMessageType, intDestination);
    }
    
    /**
     * Appends the log in to the database table.
     * @param  stAplID	Application id
     * @param  stSubSystem	Sub system id
     * @param  stFunctionId	Function id
     * @param  stUserId	User id
     * @param  stMessage	Message 
     * @param  stMessageCode     Messagecode
     * @param  stProcessStatus   Message processing status. (Optional)
     * @param  intMessageType	Message type
     * @param  intDestination	Message destination id
     * @throws CSTD0056CommonException
     */
    // synchronized: the shared statement serves one call at a time
    public static synchronized void appendDBLog(String stAplID, String stSubSystem, String stFunctionId,
                               String stUserId, String stMessageCode,
                               String stProcessStatus, String stMessage,
                               int intMessageType,
                               int intDestination) throws CSTD0056CommonException {

        // Worked out before the try, so an unknown type never fails here; it only yields null.
        String strLogLevel = resolveLogLevel(intMessageType);
        try {
            //get the database resources
            initDbResources();
            // Null ids, code and message are stored as the text null. Only process status and type
            // become SQL NULL.
            if (stAplID == null) {
                ps.setString(1, NULL_STRING);
            } else {
                ps.setString(1, stAplID);
            }
            if (stSubSystem == null) {
                ps.setString(2, NULL_STRING);
            } else {
                ps.setString(2, stSubSystem);
            }
            if (stFunctionId == null) {
                ps.setString(3, NULL_STRING);
            } else {
                ps.setString(3, stFunctionId);
            }
            if (stUserId == null) {
                ps.setString(4, NULL_STRING);
            } else {
                ps.setString(4, stUserId);
            }
            if (stMessageCode == null) {
                ps.setString(5, NULL_STRING);
            } else {
                ps.setString(5, stMessageCode);
            }
            if (stProcessStatus == null) {
                ps.setNull(6, java.sql.Types.VARCHAR);
            } else {
                ps.setString(6, stProcessStatus);
            }
            if (stMessage == null) {
                ps.setString(7, NULL_STRING);
            } else {
                ps.setString(7, stMessage);
            }
            if (strLogLevel == null) {
                ps.setNull(8, java.sql.Types.VARCHAR);
            } else {
                ps.setString(8, strLogLevel);
            }

            // One row is inserted and committed per call, because auto-commit is off on this
            // connection.
            ps.executeUpdate();
            con.commit();
        } catch (Exception e) {
            //trace reporting
            CSTD0050CommonLogger.logStackTrace(e);
            // Any failure, including one from opening the connection, is written to the file log
            // only by logStackTrace and then dropped, so callers never see an exception from here.
            // con is null if the first connection could not be opened.
            if (con != null) {
                try {
                    con.rollback();
                } catch (SQLException sqle2) { //do nothing
                }
            }
        }
    }

    /**
     * Initialize database resources
     * @throws  Exception
     */
    private static void initDbResources() throws Exception {
        try {
            // An existing connection is checked with a small time query. A SQLException marks it
            // for reopening, while other exceptions reach the catch in appendDBLog.
            if (con != null && ps != null) {
                CSTD0061DirectSQLAdapter adapter =
                    CSTD0061DirectSQLAdapter.getUnmanagedTrxInstance();
                //check that the existing connection is still usable
                adapter.getCurrentTime(con, "hh24:mi");
            } else {
                initialized = false;
            }
        } catch (SQLException se) {
            //Any error causes a reinitialization.
            initialized = false;
        }

        if (!initialized) {
            CSTD0059DBConnectionHandler conHandler =
                new CSTD0059DBConnectionHandler();
            CSTD0068ConfigurationResolver resolver =
                new CSTD0068ConfigurationResolver();
            con =
 conHandler.getConnection(resolver.getProperty("uri"),
                          resolver.getProperty("username"),
                          resolver.getProperty("db_password"));
            // Saved before the change below so the shutdown hook can put it back.
            autoCommit = con.getAutoCommit();
            /*
             * Set auto commit to false to avoid overhead of committing for each
             * message.
             */
            con.setAutoCommit(false);
            // Prepared once and reused. Parameters are bound again on each call.
            ps = con.prepareStatement(SQL_LOG_DB);
            //Add a shutdown hook to close the connections.
            Runtime.getRuntime().addShutdownHook(new ShutdownHook());
            // Set last, so if any step above throws, the next call tries again.
            initialized = true;
        }
    }

    /**
     * Shutdown hook to cleanup database resources
     */
    private static class ShutdownHook extends Thread {
        public void run() {
            // Each close error is ignored so a failing statement close does not stop the
            // connection close. The fields are nulled in finally either way.
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException sqle) {
                } //do nothing      
                finally {
                    ps = null;
                }
            }
            if (con != null) {
                try {
                    // Restored before close so the connection goes back with its original setting.
                    con.setAutoCommit(autoCommit);
                } catch (SQLException sqle1) {
                } //do nothing      
                try {
                    con.close();
                } catch (SQLException sqle) {
                } //do nothing
                finally {
                    con = null;
                }
            }
        }
    }
}
