/*
 * Exercises the outbound file generator, both through the launcher and through its singleton's
 * generateASCIIFile, and compares the written files line by line. It also checks transfers,
 * handler calls and mails. setUp runs once: it starts the database, file servers and mail server,
 * and creates T_ITEM_ASCII with two TMT rows and one XXX row. It also registers itemsOf as the
 * database function ITEMS_OF and writes a shell handler that appends its arguments to a log.
 */
package th.co.melneren.standard.generateascii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;
import th.co.melneren.standard.batch.BatchFrameworkTest;
import th.co.melneren.standard.dto.CSTD0067PLSQLDTO;
import th.co.melneren.standard.generateascii.sample.ekanban.CSTD0095ASCIIEKanbanGenerator;

/** Outbound interface files, their transfer and mails. */
public class ASCIIGeneratorTest {
    static final String SEND = "/tmp/std/ascii/send/";
    static final String HANDLER = "/tmp/std/work/send_handler.sh";

    /** The cursor function of the plsql spec: items whose code starts with a prefix. */
    public static ResultSet itemsOf(Connection con, String prefix) throws Exception {
        // With prefix A the pattern A% matches A001 and A002 but not B001; the ResultSet is
        // returned open because the caller reads it.
        java.sql.PreparedStatement ps = con.prepareStatement("SELECT ITEM_CD, QTY FROM T_ITEM_ASCII WHERE ITEM_CD LIKE ? ORDER BY ITEM_CD");
        ps.setString(1, prefix + "%");
        return ps.executeQuery();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        StandIn.database();
        StandIn.fileServers();
        StandIn.mail();
        new File(StandIn.FILE_ROOT + "/ascii").mkdirs();
        StandIn.update("CREATE TABLE T_ITEM_ASCII (COMPANY_CD VARCHAR2(3), ITEM_CD VARCHAR2(6), ITEM_NAME VARCHAR2(20), "
                + "QTY NUMBER(7), UPD_DT DATE)");
        StandIn.update("INSERT INTO T_ITEM_ASCII VALUES ('TMT', 'A001', 'Widget', 12, TO_DATE('02/01/2024', 'DD/MM/YYYY'))");
        StandIn.update("INSERT INTO T_ITEM_ASCII VALUES ('TMT', 'A002', NULL, 1234567, TO_DATE('17/12/2026', 'DD/MM/YYYY'))");
        StandIn.update("INSERT INTO T_ITEM_ASCII VALUES ('XXX', 'B001', 'Other company', 5, SYSDATE)");
        // CREATE ALIAS binds ITEMS_OF to the static itemsOf, so the cursor spec can call it as a
        // database function.
        StandIn.update("CREATE ALIAS ITEMS_OF FOR '" + ASCIIGeneratorTest.class.getName() + ".itemsOf'");
        FileWriter w = new FileWriter(HANDLER);
        // The handler writes all its arguments as one line, which the tests read back as the first
        // line of the log after deleting it.
        w.write("#!/bin/sh\necho \"$*\" >> /tmp/std/work/send_handler.log\n");
        w.close();
        new File(HANDLER).setExecutable(true);
    }

    static List<String> lines(String path) throws Exception {
        return Files.readAllLines(new File(path).toPath());
    }

    static CSTD0067PLSQLDTO[] params(String value) {
        CSTD0067PLSQLDTO p = new CSTD0067PLSQLDTO();
        p.setData(value);
        return new CSTD0067PLSQLDTO[] {p};
    }

    @Test
    public void commandLineWritesSendsAndMailsTheFile() throws Exception {
        StandIn.mail();
        // The folder is emptied so the STD----_ filter below finds only this run's file.
        for (File f : new File(StandIn.FILE_ROOT + "/ascii").listFiles()) {
            f.delete();
        }
        // conf serves as the launcher environment and, through conf[1], as the settings folder the
        // spec is copied into.
        String[] conf = BatchFrameworkTest.settings();
        new File(conf[1], "ascii").mkdirs();
        Files.copy(new File("001_standard/src/test/resources/ascii/items-sql.xml").toPath(), new File(conf[1], "ascii/items-sql.xml").toPath());
        Object[] r = StandIn.std(conf, "th.co.melneren.standard.generateascii.CSTD0095ASCIIGeneratorBridge", "ascii/items-sql.xml",
                "STD095", "STD0950", "-u", "-TMT");
        assertEquals(r[1].toString(), 0, r[0]);
        File[] sent = new File(StandIn.FILE_ROOT + "/ascii").listFiles((d, n) -> n.startsWith("STD----_"));
        assertEquals(1, sent.length);
        List<String> file = lines(sent[0].getPath());
        // 00035 is the record length, 7 for the code field plus 11 for the name, 8 for the
        // quantity and 9 for the date; the trailer's 4 counts two records plus header and trailer,
        // -TMT keeps B001 out, and a null name is written as '-'.
        assertEquals("#H#STD#ERP#" + sent[0].getName() + "#IF00001#00035#", file.get(0));
        assertEquals("A001  |Widget    |0000012|20240102|", file.get(1));
        assertEquals("A002  |-         |1234567|20261217|", file.get(2));
        assertEquals("#T#0000004#", file.get(3));
        MimeMessage mail = StandIn.mails(1)[0];
        assertEquals("Items sent", mail.getSubject());
        assertEquals(sent[0].getName(), ((Multipart) mail.getContent()).getBodyPart(1).getFileName());
        // the 4-argument form takes the application id from a provider class
        r = StandIn.std(conf, "th.co.melneren.standard.generateascii.CSTD0095ASCIIGeneratorBridge", "ascii/items-sql.xml",
                "th.co.melneren.standard.generateascii.CSTD0095AppIdProvider", "STD095", "STD0951", "-TMT");
        assertEquals(r[1].toString(), 0, r[0]);
        // A non-null maximum shows that the provider's id reached the logger rows of STD0951.
        assertTrue(StandIn.value("SELECT MAX(V_APL_ID) FROM TB_L_LOGGER WHERE V_FUNCTION_ID = 'STD0951'") != null);
    }

    @Test
    public void tableSourceGoesBySftp() throws Exception {
        // With no parameters all three rows appear without header or trailer. "Widget"
        // right-aligned in four characters keeps "dget", the null name becomes four spaces, and
        // 1234567 with grouping keeps its tail "4,567". The file is read from the server root, so
        // it was transferred there.
        String path = CSTD0095ASCIIGenerator.getInstance().generateASCIIFile("ascii/items-table.xml", null, "1", "STD095", "STD0952");
        String name = new File(path).getName();
        // right alignment keeps the tail of a long value; numbers are padded on the left
        assertEquals(Arrays.asList("dget,00012", "    ,4,567", "pany,00005"), lines(StandIn.FILE_ROOT + "/ascii/" + name));
    }

    @Test
    public void cursorFunctionGoesThroughAHandler() throws Exception {
        new File("/tmp/std/work/send_handler.log").delete();
        // Prefix A reaches ITEMS_OF, so only A001 and A002 appear; 12 and 1234567 become 012 and
        // 567 in three characters, and trailer 003 counts the file's three lines.
        String path = CSTD0095ASCIIGenerator.getInstance().generateASCIIFile("ascii/items-plsql.xml", params("A"), "1", "STD095",
                "STD0953");
        List<String> file = lines(path);
        assertEquals(Arrays.asList("A001  |012|", "A002  |567|", "#T#003#"), file);
        assertEquals(new File(path).getName(), lines("/tmp/std/work/send_handler.log").get(0));
    }

    @Test
    public void handlersGetTheirArgumentsAndFailuresAreMailed() throws Exception {
        String spec = new String(Files.readAllBytes(new File("001_standard/src/test/resources/ascii/items-sql.xml").toPath()));
        // Each variant replaces the spec's transport element. The expected handler arguments for
        // ftp are host, user, password, local folder, file name and remote folder; sftp is the
        // same without the password, and pm4data gets only the file name.
        String[][] transports = {
            {"ftp", "<transport type=\"ftp\" destination-address=\"localhost\" user=\"u1\" password=\"p1\" destination-dir=\"/in\" sending-handler=\"" + HANDLER + "\"/>"},
            {"sftp", "<transport type=\"sftp\" destination-address=\"localhost\" user=\"u1\" destination-dir=\"/in\" sending-handler=\"" + HANDLER + "\"/>"},
            {"pm4data", "<transport type=\"pm4data\" sending-handler=\"" + HANDLER + "\"/>"}};
        String[] expected = {"localhost u1 p1 /tmp/std/ascii/send {0} /in", "localhost u1 /tmp/std/ascii/send {0} /in", "{0}"};
        File classes = new File("001_standard/target/test-classes/ascii");
        for (int i = 0; i < transports.length; i++) {
            new File("/tmp/std/work/send_handler.log").delete();
            Files.write(new File(classes, "items-" + transports[i][0] + ".xml").toPath(),
                    spec.replaceAll("<transport[^>]*/>", transports[i][1]).getBytes());
            String path = CSTD0095ASCIIGenerator.getInstance().generateASCIIFile("ascii/items-" + transports[i][0] + ".xml",
                    params("TMT"), "1", "STD095", "STD0954");
            assertEquals(expected[i].replace("{0}", new File(path).getName()), lines("/tmp/std/work/send_handler.log").get(0));
        }
        StandIn.mail();
        // Pointing the query at NO_SUCH_TABLE must raise CSTD0056CommonException and send one
        // mail, whose subject is compared after trimming.
        Files.write(new File(classes, "items-bad.xml").toPath(), spec.replace("T_ITEM_ASCII", "NO_SUCH_TABLE").getBytes());
        try {
            CSTD0095ASCIIGenerator.getInstance().generateASCIIFile("ascii/items-bad.xml", params("TMT"), "1", "STD095", "STD0955");
            // AssertionError is not caught by the catch below, so a generation that succeeds fails
            // the test.
            throw new AssertionError("no error");
        } catch (th.co.melneren.standard.exception.CSTD0056CommonException e) {
            assertEquals("File generation error", StandIn.mails(1)[0].getSubject().trim());
        }
    }

    @Test
    public void eKanbanFileHasItsHeader() throws Exception {
        String path = CSTD0095ASCIIEKanbanGenerator.getInstance().generateASCIIFile("ascii/ekanban.xml", null, "1", "STD095", "STD0956");
        List<String> file = lines(path);
        String header = file.get(0);
        // The header is 200 characters long; its first 18 hold the literal EKBMMDD rather than the
        // date, while the file name uses today's MMdd, and positions 132 to 142 hold the count 3
        // in ten digits.
        assertEquals(200, header.length());
        String mmdd = new java.text.SimpleDateFormat("MMdd").format(new java.util.Date());
        assertTrue(new File(path).getName(), new File(path).getName().equals("EKB" + mmdd));
        assertEquals("##H##0     EKBMMDD", header.substring(0, 18));
        assertEquals("0000000003", header.substring(132, 142));
        assertEquals("A001  00012", file.get(1));
        // its main runs the E-Kanban generator too
        String[] conf = BatchFrameworkTest.settings();
        new File(conf[1], "ascii").mkdirs();
        Files.copy(new File("001_standard/src/test/resources/ascii/ekanban.xml").toPath(), new File(conf[1], "ascii/ekanban.xml").toPath());
        // Deleting the file makes the later read prove that main wrote it again; only the first
        // 142 characters, up to the count, are compared.
        new File(path).delete();
        Object[] r = StandIn.std(conf, "th.co.melneren.standard.generateascii.sample.ekanban.CSTD0095ASCIIEKanbanGenerator",
                "ascii/ekanban.xml", "STD095", "STD0957");
        assertEquals(r[1].toString(), 0, r[0]);
        assertEquals(header.substring(0, 142), lines(path).get(0).substring(0, 142));
        // a failed generation ends with exit 1
        r = StandIn.std(conf, "th.co.melneren.standard.generateascii.sample.ekanban.CSTD0095ASCIIEKanbanGenerator",
                "ascii/nosuch.xml", "STD095", "STD0957");
        assertEquals(r[1].toString(), 1, r[0]);
    }
}
