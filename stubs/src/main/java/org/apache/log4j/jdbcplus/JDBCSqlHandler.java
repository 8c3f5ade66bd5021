/*
 * Stand-in for the log4j jdbcplus add-on (org.apache.log4j.jdbcplus, not served by a registry):
 * builds the SQL statement that stores one logging event.
 */
package org.apache.log4j.jdbcplus;

import org.apache.log4j.spi.LoggingEvent;

public interface JDBCSqlHandler {
    String getStatement(LoggingEvent event) throws Exception;
}
