/*
 * Stand-in for Oracle's pooled data source (no Oracle database can be had here); the code only
 * sets its URL.
 */
package oracle.jdbc.pool;

public class OracleConnectionPoolDataSource extends OracleDataSource {
}
