/*
 * Stand-in for Oracle SQL*Loader (sqlldr, not to be had here), run by stubs/sqlldr/sqlldr:
 *   sqlldr userid=USER/PASSWORD@SID control=FILE.CTL data=FILE log=FILE bad=FILE
 * It reads the control file's table, load method (APPEND/INSERT, or REPLACE/TRUNCATE which empty the
 * table first), field delimiter (FIELDS TERMINATED BY 'c' [OPTIONALLY ENCLOSED BY 'q']) and column
 * list (a column may carry DATE "mask"), loads each data line through the Oracle stand-in at
 * localhost:1521/SID, writes rejected lines to the bad file and a summary to the log file, and exits
 * 0 (all loaded), 2 (rows rejected) or 1 (nothing could be loaded), as sqlldr does.
 */
package oracle.jdbc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlLoaderStandIn {

    public static void main(String[] args) {
        Map options = new HashMap();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) {
                options.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
            }
        }
        PrintWriter log = null;
        try {
            log = new PrintWriter(new FileWriter((String) options.get("log")), true);
            System.exit(load(options, log));
        } catch (Exception e) {
            System.out.println("SQL*Loader-500: " + e.getMessage());
            if (log != null) {
                log.println("SQL*Loader-500: " + e.getMessage());
                log.close();
            }
            System.exit(1);
        }
    }

    static int load(Map options, PrintWriter log) throws Exception {
        String control = new String(Files.readAllBytes(Paths.get((String) options.get("control"))));
        Matcher table = Pattern.compile("(?is)INTO\\s+TABLE\\s+(\\S+)").matcher(control);
        Matcher delimiter = Pattern.compile("(?is)TERMINATED\\s+BY\\s+'([^']*)'").matcher(control);
        Matcher enclosure = Pattern.compile("(?is)ENCLOSED\\s+BY\\s+'([^']*)'").matcher(control);
        Matcher columnList = Pattern.compile("(?s)\\(([^()]*(\\([^()]*\\)[^()]*)*)\\)\\s*$").matcher(control.trim());
        if (!table.find() || !delimiter.find() || !columnList.find()) {
            throw new Exception("control file " + options.get("control") + " lacks INTO TABLE, TERMINATED BY or columns");
        }
        String quote = enclosure.find() ? enclosure.group(1) : null;
        List columns = new ArrayList();
        StringBuffer values = new StringBuffer();
        for (String spec : columnList.group(1).split(",")) {
            String[] words = spec.trim().split("\\s+", 2);
            columns.add(words[0]);
            Matcher date = Pattern.compile("(?i)DATE\\s+\"([^\"]*)\"").matcher(spec);
            values.append(values.length() == 0 ? "" : ", ").append(date.find() ? "TO_DATE(?, '" + date.group(1) + "')" : "?");
        }
        String user = (String) options.get("userid");
        Properties info = new Properties();
        info.setProperty("user", user.substring(0, user.indexOf('/')));
        info.setProperty("password", user.substring(user.indexOf('/') + 1, user.indexOf('@')));
        Connection con = new OracleDriver().connect("jdbc:oracle:thin:@localhost:1521:" + user.substring(user.indexOf('@') + 1), info);
        int loaded = 0;
        int rejected = 0;
        PrintWriter bad = null;
        try {
            String tableName = table.group(1);
            // REPLACE and TRUNCATE both remove rows with DELETE, and INSERT is treated like APPEND
            // with no check that the table is empty, unlike sqlldr, which refuses INSERT into a
            // table that has rows.
            if (Pattern.compile("(?i)\\b(REPLACE|TRUNCATE)\\b").matcher(control).find()) {
                con.createStatement().executeUpdate("DELETE FROM " + tableName);
            }
            PreparedStatement ps = con.prepareStatement("INSERT INTO " + tableName + " ("
                    + String.join(", ", columns) + ") VALUES (" + values + ")");
            // The data file comes only from the data= argument; an INFILE clause in the control
            // file is not read, unlike sqlldr.
            BufferedReader data = new BufferedReader(new FileReader((String) options.get("data")));
            String line;
            int lineNo = 0;
            while ((line = data.readLine()) != null) {
                lineNo++;
                if (line.trim().length() == 0) {
                    continue;
                }
                String[] fields = line.split(Pattern.quote(delimiter.group(1)), -1);
                try {
                    for (int i = 0; i < columns.size(); i++) {
                        // A line with fewer fields than columns loads nulls for the rest whether
                        // or not TRAILING NULLCOLS is given, where sqlldr rejects such a record.
                        String field = i < fields.length ? fields[i].trim() : null;
                        if (field != null && quote != null && field.startsWith(quote) && field.endsWith(quote) && field.length() > 1) {
                            field = field.substring(1, field.length() - 1);
                        }
                        ps.setString(i + 1, field == null || field.length() == 0 ? null : field);
                    }
                    ps.executeUpdate();
                    loaded++;
                } catch (SQLException e) {
                    rejected++;
                    log.println("Record " + lineNo + ": Rejected - Error on table " + tableName + ". " + e.getMessage());
                    if (bad == null) {
                        bad = new PrintWriter(new FileWriter((String) options.get("bad")), true);
                    }
                    bad.println(line);
                }
            }
            data.close();
        } finally {
            con.close();
            if (bad != null) {
                bad.close();
            }
        }
        log.println("Table " + table.group(1) + ":");
        log.println("  " + loaded + " Rows successfully loaded.");
        log.println("  " + rejected + " Rows not loaded due to data errors.");
        log.close();
        System.out.println("Load completed - logical record count " + (loaded + rejected) + ".");
        return rejected == 0 ? 0 : (loaded == 0 ? 1 : 2);
    }
}
