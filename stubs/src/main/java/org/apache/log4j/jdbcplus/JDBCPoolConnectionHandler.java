/*
 * Stand-in for the log4j jdbcplus add-on (org.apache.log4j.jdbcplus, not served by a registry):
 * a connection source whose connections are handed back with freeConnection.
 */
package org.apache.log4j.jdbcplus;

import java.sql.Connection;

public interface JDBCPoolConnectionHandler extends JDBCConnectionHandler {
    void freeConnection(Connection con) throws Exception;
}
