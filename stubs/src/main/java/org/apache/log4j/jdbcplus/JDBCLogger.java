/*
 * Stand-in for the log4j jdbcplus add-on (org.apache.log4j.jdbcplus, not served by a registry):
 * only the text helper that callers use.
 */
package org.apache.log4j.jdbcplus;

public class JDBCLogger {
    /**
     * Replaces every occurrence of find in source by replacement.
     */
    public String replace(String source, String find, String replacement) {
        if (source == null || find == null || find.length() == 0) {
            return source;
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = source.indexOf(find, from)) >= 0) {
            sb.append(source, from, at).append(replacement);
            from = at + find.length();
        }
        return sb.append(source.substring(from)).toString();
    }
}
