package th.co.melneren.standard;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import oracle.jdbc.OracleStandIn;

/** Test helper: the working folders and the Oracle stand-in with a fresh schema, once per test JVM. */
public class StandIn {
    public static final String URL = "jdbc:oracle:thin:@localhost:1521:STD";
    private static boolean started;
    private static GreenMail mail;

    public static synchronized void database() throws Exception {
        if (!started) {
            run("bin/setup");
            // a stand-in started elsewhere would not know the tests' database functions
            OracleStandIn.stop(1521);
            OracleStandIn.start(1521);
            OracleStandIn.reset(URL, "std", "std", new String[] {"sql/schema.sql"});
            started = true;
        }
    }

    /** An SMTP server on localhost:25 (the settings' smtp host), emptied. */
    public static synchronized GreenMail mail() throws Exception {
        if (mail == null) {
            mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
            mail.start();
        }
        mail.purgeEmailFromAllMailboxes();
        return mail;
    }

    /** The mails received so far, after waiting up to 20 s for count of them. */
    public static MimeMessage[] mails(int count) throws Exception {
        mail.waitForIncomingEmail(20000, count);
        return mail.getReceivedMessages();
    }

    /** Runs a program through the project's launcher (bin/std) and returns its exit code and output. */
    public static Object[] std(String[] env, String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "bin/std";
        System.arraycopy(args, 0, command, 1, args.length);
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        for (int i = 0; env != null && i < env.length; i += 2) {
            pb.environment().put(env[i], env[i + 1]);
        }
        Process p = pb.start();
        String out = new String(readAll(p.getInputStream()));
        return new Object[] {new Integer(p.waitFor()), out};
    }

    public static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs a command in the project's folder and returns its exit code; its output goes to out. */
    public static int run(String... command) throws Exception {
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    public static Connection connect() throws Exception {
        Class.forName("oracle.jdbc.OracleDriver");
        return DriverManager.getConnection(URL, "std", "std");
    }

    public static int update(String sql, Object... params) throws Exception {
        Connection con = connect();
        try {
            return statement(con, sql, params).executeUpdate();
        } finally {
            con.close();
        }
    }

    public static List<Object[]> rows(String sql, Object... params) throws Exception {
        Connection con = connect();
        try {
            ResultSet rs = statement(con, sql, params).executeQuery();
            List<Object[]> rows = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } finally {
            con.close();
        }
    }

    public static Object value(String sql, Object... params) throws Exception {
        List<Object[]> rows = rows(sql, params);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    private static PreparedStatement statement(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
