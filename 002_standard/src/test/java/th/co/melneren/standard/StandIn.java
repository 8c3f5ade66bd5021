package th.co.melneren.standard;

import java.io.File;
import java.nio.file.Files;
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

/** Test helper: the working folders, the Oracle stand-in with a fresh schema and the example data, once per test JVM; the daemon. */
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
            OracleStandIn.reset(URL, "std", "std", new String[] {"sql/schema.sql", "sql/example.sql"});
            started = true;
        }
    }

    public static final String FILE_ROOT = "/tmp/std/ftp-root";
    private static boolean fileServers;

    /**
     * An FTP server on port 21 and an SSH server (scp and sftp) on port 22 of this machine, both for
     * user stdftp (password stdftp) with their files in FILE_ROOT.
     */
    public static synchronized void fileServers() throws Exception {
        if (fileServers) {
            return;
        }
        new java.io.File(FILE_ROOT + "/upload/STD").mkdirs();
        org.apache.ftpserver.FtpServerFactory ftp = new org.apache.ftpserver.FtpServerFactory();
        org.apache.ftpserver.listener.ListenerFactory listener = new org.apache.ftpserver.listener.ListenerFactory();
        listener.setPort(21);
        ftp.addListener("default", listener.createListener());
        org.apache.ftpserver.usermanager.impl.BaseUser user = new org.apache.ftpserver.usermanager.impl.BaseUser();
        user.setName("stdftp");
        user.setPassword("stdftp");
        user.setHomeDirectory(FILE_ROOT);
        user.setAuthorities(java.util.Arrays.asList(new org.apache.ftpserver.ftplet.Authority[] {
            new org.apache.ftpserver.usermanager.impl.WritePermission()}));
        ftp.getUserManager().save(user);
        ftp.createServer().start();

        // the old BouncyCastle that JasperReports brings is not the one SSHD expects
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        org.apache.sshd.server.SshServer ssh = org.apache.sshd.server.SshServer.setUpDefaultServer();
        ssh.setPort(22);
        org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider keys =
                new org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider(java.nio.file.Paths.get("/tmp/std/ssh-host.key"));
        keys.setAlgorithm("RSA");
        ssh.setKeyPairProvider(keys);
        // the algorithms the code's SSH client (trilead build222) speaks
        ssh.setKeyExchangeFactories(org.apache.sshd.common.NamedFactory.setUpTransformedFactories(false,
                java.util.Arrays.asList(org.apache.sshd.common.kex.BuiltinDHFactories.dhg14, org.apache.sshd.common.kex.BuiltinDHFactories.dhg1),
                org.apache.sshd.server.ServerBuilder.DH2KEX));
        ssh.setSignatureFactories(java.util.Arrays.asList(new org.apache.sshd.common.NamedFactory[] {
            org.apache.sshd.common.signature.BuiltinSignatures.rsa}));
        ssh.setPasswordAuthenticator((name, password, session) -> "stdftp".equals(name) && "stdftp".equals(password));
        ssh.setFileSystemFactory(new org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory(java.nio.file.Paths.get(FILE_ROOT)));
        ssh.setCommandFactory(new org.apache.sshd.scp.server.ScpCommandFactory());
        ssh.setSubsystemFactories(java.util.Collections.singletonList(new org.apache.sshd.sftp.server.SftpSubsystemFactory()));
        ssh.start();
        fileServers = true;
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

    static final String DAEMON = "th.co.melneren.standard.batch.daemon.CSTD0081";

    /** The status messages of a batch request, in their order. */
    public static List<Object> messages(Object queueNo) throws Exception {
        List<Object> m = new ArrayList<Object>();
        for (Object[] row : rows("SELECT MESSAGE FROM TB_L_BATCH_STATUS_LOG WHERE SEQ_NO = ? ORDER BY RUN_DATE, "
                + "DECODE(MESSAGE, 'POSTED FOR WORK', 1, 'PROCESSING', 2, 3)", queueNo)) {
            m.add(row[0]);
        }
        return m;
    }

    /** Runs the daemon until every given request has ended (or 90 s), then stops it. */
    public static String runDaemon(String[] env, Object[] queueNos, String... args) throws Exception {
        // as the start scripts do: clear the flag a stopped daemon leaves
        org.junit.Assert.assertEquals(0, std(null, DAEMON + "DaemonCleanup")[0]);
        List<String> command = new ArrayList<String>(java.util.Arrays.asList("bin/std", DAEMON + "BatchDaemon"));
        command.addAll(java.util.Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.redirectErrorStream(true).redirectOutput(new File("/tmp/std/work/daemon.out"));
        for (int i = 0; env != null && i < env.length; i += 2) {
            pb.environment().put(env[i], env[i + 1]);
        }
        Process daemon = pb.start();
        long end = System.currentTimeMillis() + 90000;
        for (Object q : queueNos) {
            while (System.currentTimeMillis() < end && messages(q).size() < 3) {
                Thread.sleep(500);
            }
        }
        Thread.sleep(1500);
        daemon.destroy();
        daemon.waitFor();
        return new String(Files.readAllBytes(new File("/tmp/std/work/daemon.out").toPath()));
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
