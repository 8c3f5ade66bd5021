/*
 * Stand-in for Oracle's TIMESTAMP value type (no Oracle driver here). The stand-in database hands
 * back java.sql.Timestamp; the code only tests for this type.
 */
package oracle.sql;

public class TIMESTAMP {
}
