/*
 * Drives the batch framework through its launcher and checks the rows, log files and mails it
 * leaves: registration, queueing from the command line and from both Java APIs, the daemon running
 * requests itself or handing them to TWS, the rules for picking queued requests, the daemon's
 * start guards and queue monitoring, the admin resets, and the script and database-function
 * handlers. setUp registers the four test batches and a support batch once for the class, all
 * using one echo script. emptyQueue runs before every test and clears the queue, running counts,
 * daemon flag and system settings, so no test sees rows another left.
 */
package th.co.melneren.standard.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;
import th.co.melneren.standard.batch.db.CSTD008ZDBFrame;
import th.co.melneren.standard.batch.queue.CSTD0080BatchInfoVO;
import th.co.melneren.standard.batch.queue.CSTD0080BatchQueueRequest;
import th.co.melneren.standard.batch.vo.CSTD008ZBatchInfoVO;

/** The batch framework, run through the project's launcher as its users run it. */
public class BatchFrameworkTest {
    /**
     * Ends in a dot so a short name such as util.CSTD008ZBatchRegistration can be appended to form
     * the class name the launcher receives.
     */
    static final String PKG = "th.co.melneren.standard.batch.";
    /**
     * Every test batch is registered with this script as its shell, so each run's output can be
     * compared with exact text.
     */
    static final String SCRIPT = "/tmp/std/work/echo_batch.sh";

    @BeforeClass
    public static void setUp() throws Exception {
        StandIn.database();
        // The script prints its arguments after a fixed prefix, which the process-log assertions
        // match. It exits 3 when the first argument is fail, the case
        // daemonRunsQueuedBatchesWithoutTws expects to end as PROBLEM ENCOUNTERED, and exits 0 for
        // any other call.
        write(SCRIPT, "#!/bin/sh\necho \"echo batch args: $*\"\n[ \"$1\" = fail ] && exit 3\nexit 0\n");
        // The batches run the script by its path, so it must be executable.
        new File(SCRIPT).setExecutable(true);
        // Each pair is a batch id and the value passed as the fifth registration argument. BEXCL
        // alone gets 1, and pickingRulesHold then sees it picked only once per list and not while
        // it runs.
        for (String[] b : new String[][] {{"BECHO", "0"}, {"BEXCL", "1"}, {"BDEP1", "0"}, {"BDEP2", "0"}}) {
            Object[] r = StandIn.std(null, PKG + "util.CSTD008ZBatchRegistration", "PRJ", b[0], "Test batch " + b[0], "5",
                    b[1], "root", SCRIPT);
            // r[0] must be 0 for each registration; r[1], the launcher's output, is shown when it
            // is not.
            assertEquals(r[1].toString(), 0, r[0]);
        }
        // BSUP is tied to support id SUP1 through -s. Its result is not asserted, unlike the
        // registrations in the loop above.
        StandIn.std(null, PKG + "util.CSTD008ZBatchRegistration", "PRJ", "BSUP", "Support batch", "5", "0", "root",
                SCRIPT, "-s", "SUP1");
    }

    @Before
    public void emptyQueue() throws Exception {
        // Deleting the queue and zeroing RUNNING_COUNT frees the slots earlier tests used;
        // daemonSubmitsThroughTws, for one, leaves BECHO counted as running.
        StandIn.update("DELETE FROM TB_R_BATCH_QUEUE");
        StandIn.update("UPDATE TB_M_BATCH SET RUNNING_COUNT = 0");
        // A row here makes the daemon refuse to start, as daemonGuardsItsStartAndMonitorsTheQueue
        // shows, so a flag left by a killed daemon must not carry over.
        StandIn.update("DELETE FROM TB_R_DAEMON");
        // Mail settings are removed so that only tests that call mailSettings have any.
        StandIn.update("DELETE FROM TB_M_SYSTEM");
    }

    /**
     * FileWriter replaces any earlier content of the file.
     */
    static void write(String path, String text) throws Exception {
        FileWriter w = new FileWriter(path);
        w.write(text);
        w.close();
    }

    /**
     * The arguments are the request id, batch id and user, then the parameters and options such as
     * -p project, -d description and -s support id. The result is the launcher's pair of status
     * and output.
     */
    static Object[] queue(String... args) throws Exception {
        return StandIn.std(null, prepend(PKG + "queue.CSTD0080BatchQueueRequest", args));
    }

    /**
     * Builds a new array one longer than rest with first in front: prepend("X", "a", "b") gives
     * {X, a, b}, and an empty rest gives {X}.
     */
    static String[] prepend(String first, String... rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    /**
     * Gives null once the request has left the queue, which the TWS test polls for.
     */
    static Object queueNo(String requestId) throws Exception {
        return StandIn.value("SELECT QUEUE_NO FROM TB_R_BATCH_QUEUE WHERE REQUEST_ID = ?", requestId);
    }

    static Object runningCount(String batchId) throws Exception {
        return StandIn.value("SELECT RUNNING_COUNT FROM TB_M_BATCH WHERE BATCH_ID = ?", batchId);
    }

    @Test
    public void registersAndQueuesFromTheCommandLine() throws Exception {
        // Registering an existing batch id again fails with 1 and leaves the stored row, here its
        // shell, as it was.
        Object[] again = StandIn.std(null, PKG + "util.CSTD008ZBatchRegistration", "PRJ", "BECHO", "Again", "5", "0", "root",
                SCRIPT);
        assertEquals(1, again[0]);
        assertTrue(again[1].toString().contains("Existing match found"));
        assertEquals("/tmp/std/work/echo_batch.sh", StandIn.value("SELECT SHELL FROM TB_M_BATCH WHERE BATCH_ID = 'BECHO'"));

        // Parameters are joined with :: and the space in the -d description is stored as an
        // underscore, giving p1::p2 and two_words below.
        assertEquals(0, queue("REQCLI", "BECHO", "USER1", "p1", "p2", "-p", "PRJ", "-d", "two words")[0]);
        Object[] row = StandIn.rows("SELECT QUEUE_NO, PARAMETERS, PROJECT_CODE, DESCRIPTION FROM TB_R_BATCH_QUEUE "
                + "WHERE REQUEST_ID = 'REQCLI'").get(0);
        // The queue number comes back as BigDecimal, which is why the other tests compare numbers
        // with new BigDecimal.
        assertTrue(row[0] instanceof BigDecimal);
        assertEquals(Arrays.asList(row[0], "p1::p2", "PRJ", "two_words"), Arrays.asList(row));
        // A batch id that was never registered makes queueing fail with 1 and the error text.
        Object[] unknown = queue("REQBAD", "NOSUCH", "USER1", "x");
        assertEquals(1, unknown[0]);
        assertTrue(unknown[1].toString().contains("Error encountered in adding batch on queue."));
    }

    @Test
    public void queuesThroughTheApis() throws Exception {
        CSTD0080BatchInfoVO vo = new CSTD0080BatchInfoVO();
        vo.setRequestID("REQAPI");
        vo.setBatchID("BECHO");
        vo.setRequestBy("USER2");
        vo.setProjectCode("PRJ");
        vo.setParameters(new ArrayList(Arrays.asList(new String[] {"a", "b"})));
        // This API returns the new queue number as text, which must equal the QUEUE_NO column read
        // back as BigDecimal.
        String queueNo = new CSTD0080BatchQueueRequest().postBatchAndReturnQueueNo(vo);
        assertEquals(new BigDecimal(queueNo), queueNo("REQAPI"));

        // CSTD008ZBatchInfoVO and the fully qualified CSTD0080BatchQueueRequest of the parent
        // package form a second API, separate from the queue package's class of the same simple
        // name.
        CSTD008ZBatchInfoVO vo002 = new CSTD008ZBatchInfoVO();
        vo002.setRequestID("REQ002");
        vo002.setBatchID("BECHO");
        vo002.setRequestBy("USER3");
        vo002.setParameters(new ArrayList(Arrays.asList(new String[] {"first", "second"})));
        // postBatch reports success as a boolean instead of returning the queue number, so the
        // number is read back from the table.
        assertTrue(new th.co.melneren.standard.batch.CSTD0080BatchQueueRequest().postBatch(vo002));
        Object q002 = queueNo("REQ002");
        assertNotNull(q002);
        // the daemon runs the request queued through the base library, with both parameters
        StandIn.runDaemon(null, new Object[] {q002}, "1000", "1");
        // The status log for the queue number holds the three messages in this order.
        assertEquals(Arrays.asList("POSTED FOR WORK", "PROCESSING", "SUCCESSFULLY COMPLETED"), StandIn.messages(q002));
        // The process log is named after the queue number, and the two parameters reach the script
        // as separate arguments.
        assertEquals("echo batch args: first second\n",
                new String(Files.readAllBytes(new File("/tmp/std/bfw/processlog/" + q002).toPath())));
    }

    @Test
    public void daemonRunsQueuedBatchesWithoutTws() throws Exception {
        queue("REQOK", "BECHO", "USER1", "hello", "world", "-p", "PRJ");
        // A request with no parameters must still run to completion.
        queue("REQNOPRM", "BECHO", "USER1", "-p", "PRJ");
        // The parameter fail makes the script exit 3.
        queue("REQFAIL", "BECHO", "USER1", "fail", "-p", "PRJ");
        Object[] q = {queueNo("REQOK"), queueNo("REQNOPRM"), queueNo("REQFAIL")};
        // All three requests are run by one daemon start.
        StandIn.runDaemon(null, q, "1000", "2");
        List<String> done = Arrays.asList("POSTED FOR WORK", "PROCESSING", "SUCCESSFULLY COMPLETED");
        assertEquals(done, StandIn.messages(q[0]));
        assertEquals(done, StandIn.messages(q[1]));
        assertEquals(Arrays.asList("POSTED FOR WORK", "PROCESSING", "PROBLEM ENCOUNTERED"), StandIn.messages(q[2]));
        // Each request leaves the queue whatever its outcome, the failed one included, and BECHO's
        // running count returns to 0.
        assertEquals(new BigDecimal(0), StandIn.value("SELECT COUNT(*) FROM TB_R_BATCH_QUEUE"));
        assertEquals(new BigDecimal(0), runningCount("BECHO"));
        assertEquals("echo batch args: hello world\n",
                new String(Files.readAllBytes(new File("/tmp/std/bfw/processlog/" + q[0]).toPath())));
    }

    @Test
    public void pickingRulesHold() throws Exception {
        // BEXCL is queued twice, so the exclusive rule can be seen to pick it only once.
        for (String[] r : new String[][] {{"R1", "BEXCL"}, {"R2", "BEXCL"}, {"R3", "BDEP1"}, {"R4", "BDEP2"}, {"R5", "BECHO"}}) {
            queue(r[0], r[1], "USER1", "x", "-p", "PRJ");
        }
        // BSUP carries support id SUP1, so only a call with that support id may pick it.
        queue("R6", "BSUP", "USER1", "x", "-p", "PRJ", "-s", "SUP1");
        CSTD008ZDBFrame db = new CSTD008ZDBFrame();
        try {
            HashMap dependencies = new HashMap();
            // Keys and waited-for entries are the project code and batch id written together:
            // PRJBDEP1 waits for PRJBDEP2.
            dependencies.put("PRJBDEP1", new ArrayList(Arrays.asList(new String[] {"PRJBDEP2"})));
            db.setDependentBatchList(dependencies);
            // the exclusive batch once, the dependent batch not while BDEP1 starts
            assertEquals(Arrays.asList("BEXCL", "BDEP1", "BECHO"), ids(db.getAllBatchToRunList(10, null)));
            // free slots: limit minus the running count
            StandIn.update("UPDATE TB_M_BATCH SET RUNNING_COUNT = 1 WHERE BATCH_ID = 'BECHO'");
            // With a limit of 2 and one batch counted as running, 2 - 1 = 1 slot is left, and
            // BEXCL, first in order, takes it.
            assertEquals(Arrays.asList("BEXCL"), ids(db.getAllBatchToRunList(2, null)));
            // a running exclusive batch is not started again
            StandIn.update("UPDATE TB_M_BATCH SET RUNNING_COUNT = 1 WHERE BATCH_ID = 'BEXCL'");
            // BEXCL is skipped while its count is 1, and the other two still fit in the 10 - 2 = 8
            // free slots.
            assertEquals(Arrays.asList("BDEP1", "BECHO"), ids(db.getAllBatchToRunList(10, null)));
            // a support id has its own limit
            assertEquals(Arrays.asList("BSUP"), ids(db.getAllBatchToRunList(1, "SUP1")));
            StandIn.update("UPDATE TB_M_BATCH SET RUNNING_COUNT = 1 WHERE BATCH_ID = 'BSUP'");
            // With BSUP counted as running, the limit of 1 leaves no slot and nothing is picked;
            // ids turns a null list into an empty one.
            assertEquals(0, ids(db.getAllBatchToRunList(1, "SUP1")).size());
        } finally {
            // This is in finally so the frame is released even when an assertion throws.
            db.release();
        }
    }

    @Test
    public void daemonReadsItsSettingsAndTheDependencyXml() throws Exception {
        // The shipped value is 1, under which the other daemon tests run requests themselves;
        // daemonSubmitsThroughTws sets 0 to go through TWS.
        assertEquals("1", new th.co.melneren.standard.batch.util.CSTD008ZBatchConfigurationResolver().getProperty("bfw_use_tws"));
        // The file makes PRJ BDEP1 wait for PRJ BDEP2, both with an empty support id. This is the
        // same dependency pickingRulesHold sets by hand.
        write("/tmp/std/work/dependency.xml", "<bfw><batch-dependency>"
                + "<batch project_code=\"PRJ\" batch_id=\"BDEP1\" support_id=\"\"><wait project_code=\"PRJ\" batch_id=\"BDEP2\" support_id=\"\"/></batch>"
                + "</batch-dependency></bfw>");
        queue("RD1", "BDEP1", "USER1", "x", "-p", "PRJ");
        queue("RD2", "BDEP2", "USER1", "x", "-p", "PRJ");
        Object[] q = {queueNo("RD1"), queueNo("RD2")};
        // settings gives the daemon a copy of the configuration that names this file.
        String out = StandIn.runDaemon(settings("std_batch_dependency_config", "/tmp/std/work/dependency.xml"), q, "1000", "5");
        // While BDEP1 is picked, the daemon prints that it skips BDEP2, with the two spaces after
        // Skipping exactly as it prints them.
        assertTrue(out, out.contains("Skipping  Queue No: " + q[1] + " Project Code: PRJ Batch ID: BDEP2"));
        // BDEP2 is only held back, not dropped: its third message is still success.
        assertEquals("SUCCESSFULLY COMPLETED", StandIn.messages(q[1]).get(2));
    }

    /**
     * A null array gives an empty list.
     */
    static List<String> ids(CSTD0080BatchInfoVO[] list) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; list != null && i < list.length; i++) {
            ids.add(list[i].getBatchID());
        }
        return ids;
    }

    /** A copy of the settings with some batch framework keys changed, for STD_CONF. */
    public static String[] settings(String... keyValues) throws Exception {
        // A fresh temporary folder is made for each call, so Files.copy never meets an existing
        // file.
        File dir = Files.createTempDirectory("std-conf").toFile();
        // Every entry of conf is copied, then batchframework.properties is written again over its
        // copy with the changed keys.
        for (File f : new File("conf").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        java.util.Properties p = new java.util.Properties();
        java.io.FileInputStream in = new java.io.FileInputStream("conf/batchframework.properties");
        p.load(in);
        in.close();
        // keyValues must come in key-value pairs; an odd count makes keyValues[i + 1] run past the
        // end.
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, "batchframework.properties"));
        p.store(out, null);
        out.close();
        // The pair is an environment variable name and value, which callers pass to StandIn.std or
        // put into a ProcessBuilder's environment.
        return new String[] {"STD_CONF", dir.getPath()};
    }

    @Test
    public void daemonSubmitsThroughTws() throws Exception {
        File log = new File("/tmp/std/tws/commands.log");
        // The command log and the registered folder are cleared so that the assertions see only
        // this run's TWS commands and parameter file.
        log.delete();
        for (File f : new File("/tmp/std/tws/registered").listFiles()) {
            f.delete();
        }
        // accesscheck.rc holds the TWS access check's answer; as the comment below says, 1 is
        // above the limit and nothing is submitted.
        write("/tmp/std/tws/accesscheck.rc", "1\n");
        queue("REQTWS", "BECHO", "USER1", "tws1", "-p", "PRJ");
        Object q = queueNo("REQTWS");
        String[] tws = settings("bfw_use_tws", "0");
        // maintenance: the access check answers above the limit, so nothing is submitted
        ProcessBuilder pb = new ProcessBuilder("bin/std", PKG + "daemon.CSTD0081BatchDaemon", "1000", "2");
        pb.environment().put(tws[0], tws[1]);
        Process daemon = pb.redirectErrorStream(true).redirectOutput(new File("/tmp/std/work/daemon-tws.out")).start();
        // After six seconds the daemon is killed. The request still having its queue number shows
        // that nothing took it.
        Thread.sleep(6000);
        daemon.destroy();
        daemon.waitFor();
        assertEquals(q, queueNo("REQTWS"));

        // Without the answer file, the access check passes.
        new File("/tmp/std/tws/accesscheck.rc").delete();
        // The killed daemon left its flag row, which would make the new start refuse to run.
        StandIn.update("DELETE FROM TB_R_DAEMON");
        // The second start uses the same command, environment and output file as the first.
        daemon = pb.start();
        long end = System.currentTimeMillis() + 30000;
        // Polls every 500 ms, for at most 30 s, until the request leaves the queue. The extra
        // second afterwards gives the daemon time to finish its writes before it is killed.
        while (queueNo("REQTWS") != null && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        Thread.sleep(1000);
        daemon.destroy();
        daemon.waitFor();
        String commands = new String(Files.readAllBytes(log.toPath()));
        // The command log shows the daemon wrote the job through composer and submitted it through
        // conman.
        assertTrue(commands, commands.contains("composer replace /tmp/std/bfw/tmp/P"));
        assertTrue(commands, commands.contains("conman sbs STD_BFW01 alias=BFW01"));
        // Handing a request to TWS logs only POSTED FOR WORK and keeps BECHO counted as running
        // until the job ends it. On failure the message shows the commands and the daemon output.
        assertEquals(commands + new String(Files.readAllBytes(new File("/tmp/std/work/daemon-tws.out").toPath())),
                Arrays.asList("POSTED FOR WORK"), StandIn.messages(q));
        assertEquals(new BigDecimal(1), runningCount("BECHO"));
        File[] parms = new File("/tmp/std/tws/registered").listFiles();
        // The last file in the registered folder is taken as this request's parameter file. It
        // holds the script path as odb_shl and the first parameter as odb_pr1.
        String parm = new String(Files.readAllBytes(parms[parms.length - 1].toPath()));
        assertTrue(parm, parm.contains("odb_shl \"" + SCRIPT + "\" \nodb_sid"));
        assertTrue(parm, parm.contains("odb_pr1 \"tws1\""));
        // the TWS job (the runner row's shell) then runs the handler, which ends the batch
        Object[] r = StandIn.std(null, PKG + "handler.CSTD0082BatchHandler", q.toString(), "REQTWS", "BECHO", "USER1", SCRIPT,
                "tws1", "-p:PRJ");
        assertEquals(r[1].toString(), 0, r[0]);
        // Ending the batch in the handler brings the running count back from 1 to 0.
        assertEquals(new BigDecimal(0), runningCount("BECHO"));
    }

    @Test
    public void windowsHandlerRunsTheCommand() throws Exception {
        // Starting the count at 1 makes the handler's decrement to 0 visible.
        StandIn.update("UPDATE TB_M_BATCH SET RUNNING_COUNT = 1 WHERE BATCH_ID = 'BECHO'");
        // 9001 was never queued, so the status log below has no POSTED FOR WORK; w1::w2 reaches
        // the script as two arguments.
        Object[] r = StandIn.std(null, PKG + "handler.CSTD0082BatchWindowsHandler", "9001", "REQWIN", "BECHO", "USER1", SCRIPT,
                "w1::w2", "-p:PRJ");
        assertEquals(r[1].toString(), 0, r[0]);
        assertEquals(Arrays.asList("PROCESSING", "SUCCESSFULLY COMPLETED"), StandIn.messages("9001"));
        assertEquals(new BigDecimal(0), runningCount("BECHO"));
        assertEquals("echo batch args: w1 w2\n", new String(Files.readAllBytes(new File("/tmp/std/bfw/processlog/9001").toPath())));
    }

    static void mailSettings(String sub, String subject, String body) throws Exception {
        // MAIL_FROM is stored under the COMMON sub-category and every other key under sub;
        // INTERVAL is 1 and RESEND_INTERVAL is 60.
        String insert = "INSERT INTO TB_M_SYSTEM (CATEGORY, SUB_CATEGORY, CD, VALUE) VALUES ('BFW', ?, ?, ?)";
        StandIn.update(insert, "COMMON", "MAIL_FROM", "bfw@localhost");
        StandIn.update(insert, sub, "MAIL_TO", "ops@localhost");
        StandIn.update(insert, sub, "MAIL_SUBJECT", subject);
        StandIn.update(insert, sub, "MAIL_BODY", body);
        StandIn.update(insert, sub, "INTERVAL", "1");
        StandIn.update(insert, sub, "RESEND_INTERVAL", "60");
    }

    @Test
    public void daemonGuardsItsStartAndMonitorsTheQueue() throws Exception {
        StandIn.mail();
        // The assertions below expect {0} in each subject to come out as VM.
        mailSettings("INCORRECT_SERVER", "BFW on {0}", "The daemon was started on the wrong server.");
        mailSettings("STILL_RUNNING", "BFW on {0} still running", "Another daemon is running.");
        // Naming another host in std_daemon_server stops the start with 1 and an INCORRECT_SERVER
        // mail.
        Object[] wrongHost = StandIn.std(settings("std_daemon_server", "otherhost"), PKG + "daemon.CSTD0081BatchDaemon", "1000", "1");
        assertEquals(1, wrongHost[0]);
        // A daemon row that is already present stops the second start with 1 and a STILL_RUNNING
        // mail.
        StandIn.update("INSERT INTO TB_R_DAEMON VALUES ('vm', SYSTIMESTAMP)");
        Object[] twice = StandIn.std(null, PKG + "daemon.CSTD0081BatchDaemon", "1000", "1");
        assertEquals(1, twice[0]);
        // The two mails arrive in the order of the two starts.
        MimeMessage[] mails = StandIn.mails(2);
        assertEquals("BFW on VM", mails[0].getSubject());
        assertEquals("BFW on VM still running", mails[1].getSubject());
        // the cleanup clears the flag
        assertEquals(0, StandIn.std(null, PKG + "daemon.CSTD0081DaemonCleanup")[0]);
        assertEquals(new BigDecimal(0), StandIn.value("SELECT COUNT(*) FROM TB_R_DAEMON"));

        // monitoring: a request that waits (its support id may run nothing) past the interval
        StandIn.mail();
        mailSettings("MONITORING", "BFW on {0} idle", "Idle for {0} minutes with {1} requests queued.");
        StandIn.update("DELETE FROM TB_L_BATCH_STATUS_LOG");
        // RUN_DATE is SYSDATE minus 0.05 days, which is 72 minutes ago and well past the INTERVAL
        // of 1 minute.
        StandIn.update("INSERT INTO TB_L_BATCH_STATUS_LOG (SEQ_NO, BATCH_ID, MESSAGE, RUN_DATE) "
                + "VALUES (0, 'BECHO', 'POSTED FOR WORK', SYSDATE - 0.05)");
        queue("REQWAIT", "BSUP", "USER1", "x", "-p", "PRJ", "-s", "SUP1");
        // The daemon is started in its own process because it keeps running; it is destroyed once
        // the mail arrives.
        ProcessBuilder pb = new ProcessBuilder("bin/std", PKG + "daemon.CSTD0081BatchDaemon", "1000", "1", "-o:SUP1", "0");
        Process daemon = pb.redirectErrorStream(true).redirectOutput(new File("/tmp/std/work/daemon.out")).start();
        mails = StandIn.mails(1);
        daemon.destroy();
        daemon.waitFor();
        assertEquals("BFW on VM idle", mails[0].getSubject());
        // {1} in the body is filled with the count of the one queued request.
        assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(mails[0]).contains("with 1 requests queued."));
    }

    @Test
    public void adminResetsQueueAndCounters() throws Exception {
        queue("REQADM", "BECHO", "USER1", "x", "-p", "PRJ");
        // A count of 2 shows that reset counters sets it back to 0, not just one lower.
        StandIn.update("UPDATE TB_M_BATCH SET RUNNING_COUNT = 2 WHERE BATCH_ID = 'BECHO'");
        // Each reset must exit 0: queue empties TB_R_BATCH_QUEUE and counters zeroes
        // RUNNING_COUNT.
        assertEquals(0, StandIn.std(null, PKG + "admin.CSTD008ZBatchAdmin", "reset", "queue")[0]);
        assertEquals(new BigDecimal(0), StandIn.value("SELECT COUNT(*) FROM TB_R_BATCH_QUEUE"));
        assertEquals(0, StandIn.std(null, PKG + "admin.CSTD008ZBatchAdmin", "reset", "counters")[0]);
        assertEquals(new BigDecimal(0), runningCount("BECHO"));
    }

    /** Database functions for the PL/SQL handlers: they record their arguments. */
    public static java.sql.ResultSet rowsFor(java.sql.Connection con, String a, String b) throws Exception {
        // Answering that call without inserting keeps the column query from being recorded as a
        // handler call.
        if (con.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
            // H2 asks once for the columns only
            return con.createStatement().executeQuery("SELECT * FROM T_CALLS");
        }
        // Records both arguments joined by a comma as a CURSOR row, then returns every row as the
        // cursor.
        con.createStatement().execute("INSERT INTO T_CALLS VALUES ('CURSOR', '" + a + "," + b + "')");
        return con.createStatement().executeQuery("SELECT * FROM T_CALLS");
    }

    public static String record(java.sql.Connection con, String a) throws Exception {
        // Records its one argument as a FUNCTION row; the returned OK is the function's value.
        con.createStatement().execute("INSERT INTO T_CALLS VALUES ('FUNCTION', '" + a + "')");
        return "OK";
    }

    @Test
    public void handlersCallDatabaseFunctions() throws Exception {
        StandIn.update("CREATE TABLE T_CALLS (KIND VARCHAR2(10), ARGS VARCHAR2(100))");
        // CREATE ALIAS binds each SQL name to a public static method of this class by its full
        // name.
        StandIn.update("CREATE ALIAS ROWS_FOR FOR '" + getClass().getName() + ".rowsFor'");
        StandIn.update("CREATE ALIAS RECORD_CALL FOR '" + getClass().getName() + ".record'");
        // The handler is given the function name, then its arguments.
        Object[] cursor = StandIn.std(null, PKG + "handler.CSTD0082PLSQLHandler", "ROWS_FOR", "x", "y");
        assertEquals(cursor[1].toString(), 0, cursor[0]);
        Object[] function = StandIn.std(null, PKG + "handler.CSTD0082PLSQLFunctionHandler", "RECORD_CALL", "z");
        assertEquals(function[1].toString(), 0, function[0]);
        assertEquals("x,y", StandIn.value("SELECT ARGS FROM T_CALLS WHERE KIND = 'CURSOR'"));
        assertEquals("z", StandIn.value("SELECT ARGS FROM T_CALLS WHERE KIND = 'FUNCTION'"));
        // An unknown function name makes the handler end with a status other than 0.
        assertFalse(StandIn.std(null, PKG + "handler.CSTD0082PLSQLFunctionHandler", "NO_SUCH_FUNCTION")[0].equals(0));
    }
}
