/*
 * Stand-in for the log4j jdbcplus add-on (org.apache.log4j.jdbcplus, not served by a registry):
 * the connection source of a JDBCAppender.
 */
package org.apache.log4j.jdbcplus;

import java.sql.Connection;

public interface JDBCConnectionHandler {
    Connection getConnection() throws Exception;

    Connection getConnection(String url, String user, String password) throws Exception;
}
