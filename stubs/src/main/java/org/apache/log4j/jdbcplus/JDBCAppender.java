/*
 * Stand-in for the log4j jdbcplus add-on (org.apache.log4j.jdbcplus, not served by a registry):
 * an appender that takes its connection from the "connector" class (a JDBCConnectionHandler) and
 * the statement for each event from the "sqlhandler" class (a JDBCSqlHandler), executes it and
 * commits.
 */
package org.apache.log4j.jdbcplus;

import java.sql.Connection;
import java.sql.Statement;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class JDBCAppender extends AppenderSkeleton {
    private String connector;
    private String sqlhandler;

    public void setConnector(String className) {
        connector = className;
    }

    public void setSqlhandler(String className) {
        sqlhandler = className;
    }

    protected void append(LoggingEvent event) {
        try {
            JDBCConnectionHandler handler = (JDBCConnectionHandler) Class.forName(connector).newInstance();
            String sql = ((JDBCSqlHandler) Class.forName(sqlhandler).newInstance()).getStatement(event);
            Connection con = handler.getConnection();
            try {
                Statement st = con.createStatement();
                st.executeUpdate(sql);
                st.close();
                if (!con.getAutoCommit()) {
                    con.commit();
                }
            } finally {
                if (handler instanceof JDBCPoolConnectionHandler) {
                    ((JDBCPoolConnectionHandler) handler).freeConnection(con);
                } else {
                    con.close();
                }
            }
        } catch (Exception e) {
            errorHandler.error("JDBCAppender: " + e.getMessage(), e, 0);
        }
    }

    public void close() {
        closed = true;
    }

    public boolean requiresLayout() {
        return false;
    }
}
