/*
 * Drives the inbound programs through the launcher and checks their effects: exit codes, rows in
 * T_ITEM_STG, files moved from the input folders to archive or error, batch and logger rows, and
 * mails. setUp runs once per class, starting the database and building a settings folder that adds
 * the sequence-01 feeds. clean runs before every test, so each test starts with an empty staging
 * table, an empty mailbox and empty working folders. For that reason every test writes its own
 * files after clean, with itemFile or write.
 */
package th.co.melneren.standard.batch.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;

/** Checking, loading and archiving inbound files. */
public class InboundTest {
    static final String CHECKING = "th.co.melneren.standard.batch.receive.CSTD1250InboundChecking";
    static final String IN = "/tmp/std/inbound/";
    /**
     * A launcher environment pair, variable name then value, pointing STD_CONF at the copied
     * settings; only picksUpReceivedAndListedFiles passes it, and the other runs get null and the
     * default settings.
     */
    static String[] testConf;

    @BeforeClass
    public static void setUp() throws Exception {
        StandIn.database();
        // the settings with the test feeds of sequence 01
        File dir = Files.createTempDirectory("std-conf").toFile();
        for (File f : new File("conf").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        // Copied after the loop so it sits beside the usual settings; Files.copy without options
        // throws if conf already holds a file named BSTDCONFIG01.SYS.
        Files.copy(new File("001_standard/src/test/resources/BSTDCONFIG01.SYS").toPath(), new File(dir, "BSTDCONFIG01.SYS").toPath());
        testConf = new String[] {"STD_CONF", dir.getPath()};
    }

    @Before
    public void clean() throws Exception {
        StandIn.update("DELETE FROM T_ITEM_STG");
        // Starts the mail server on first use and purges it, so a later mails(1) waits for this
        // test's mail only.
        StandIn.mail();
        for (String d : new String[] {"input/ERP", "input/FIX", "input/CNT", "archive", "error", "warn", "mq",
            "input/datafileupload/ERP"}) {
            // mkdirs comes first because listFiles returns null for a folder that does not exist
            // yet; only the files directly inside are removed.
            new File(IN + d).mkdirs();
            for (File f : new File(IN + d).listFiles()) {
                f.delete();
            }
        }
    }

    static void write(String path, String text) throws Exception {
        FileWriter w = new FileWriter(path);
        w.write(text);
        w.close();
    }

    /** An ITEM file of two records; trailer is the count written in it. */
    static String itemFile(String dir, String fileId, String stamp, int trailer, String... records) throws Exception {
        // Builds fileId_stamp_DATA.TXT with a header naming the file and id, one line per record
        // and a trailer with the given count; the passing tests give the record count plus two,
        // e.g. two records with trailer 4, so the count covers the header and trailer lines.
        String name = fileId + "_" + stamp + "_DATA.TXT";
        StringBuffer text = new StringBuffer("#H#ERP#STD#" + name + "#" + fileId + "\n");
        for (String r : records) {
            text.append(r).append("\n");
        }
        write(dir + name, text.append("#T#" + trailer + "\n").toString());
        return name;
    }

    static Object count(String sql) throws Exception {
        return StandIn.value(sql);
    }

    @Test
    public void checksLoadsAndArchivesAValidFile() throws Exception {
        String name = itemFile(IN + "input/ERP/", "ITEM01", "20261217100000", 4, "A001|Bolt|10", "A002|Nut|20");
        Object[] r = StandIn.std(null, CHECKING, "A", "STD", "STD125", "ITEM01", "-u", "USER1");
        // r[0] is the exit code and r[1] the launcher output, passed as the message so a failure
        // shows it.
        assertEquals(r[1].toString(), 0, r[0]);
        assertEquals(new BigDecimal(2), count("SELECT COUNT(*) FROM T_ITEM_STG"));
        assertTrue(new File(IN + "archive/" + name).exists());
        assertEquals(0, new File(IN + "input/ERP").list().length);
        assertEquals("MSTD7048BINF", StandIn.value("SELECT ERR_CD FROM TB_L_BATCH_LOGS WHERE FILE_NAME = ? AND ERR_CD = "
                + "'MSTD7048BINF'", name));
        // Rows come newest first and value takes the first row, so this is the latest message with
        // that code.
        assertEquals("File " + name + ": 2 records loaded.", StandIn.value("SELECT V_MESSAGE FROM TB_L_LOGGER WHERE "
                + "V_MESSAGE_CODE = 'MSTD7048BINF' ORDER BY N_SEQ_NO DESC"));
        String pre = new String(Files.readAllBytes(new File(IN + "preprocess.log").toPath()));
        assertTrue(pre, pre.contains("STD STD125 STD1250 ITEM01 " + name));
    }

    @Test
    public void manualModeLoadsTheNamedFile() throws Exception {
        // Two files of the same id: -f picks the first, the second must stay in the input folder,
        // and -i 88 becomes the APL_ID of the chosen file's log rows.
        String chosen = itemFile(IN + "input/ERP/", "ITEM01", "20261217170000", 3, "M100|Manual|1");
        String other = itemFile(IN + "input/ERP/", "ITEM01", "20261217170001", 3, "M200|Other|2");
        Object[] r = StandIn.std(null, CHECKING, "M", "STD", "STD125", "ITEM01", "STD1250", "-f", chosen, "-i", "88");
        assertEquals(r[1].toString(), 0, r[0]);
        assertEquals("Manual", StandIn.value("SELECT ITEM_NAME FROM T_ITEM_STG"));
        assertTrue(new File(IN + "input/ERP/" + other).exists());
        assertEquals("88", StandIn.value("SELECT DISTINCT APL_ID FROM TB_L_BATCH_LOGS WHERE FILE_NAME = ?", chosen));
        assertEquals(1, StandIn.std(null, CHECKING, "X", "STD", "STD125", "ITEM01")[0]);
    }

    @Test
    public void rejectsAFileWithAWrongRecordCount() throws Exception {
        // Trailer 9 against four lines fails the count check, so nothing is loaded, the file goes
        // to error and one mail names it.
        String name = itemFile(IN + "input/ERP/", "ITEM01", "20261217110000", 9, "A001|Bolt|10", "A002|Nut|20");
        Object[] r = StandIn.std(null, CHECKING, "A", "STD", "STD125", "ITEM01");
        assertEquals(1, r[0]);
        assertTrue(new File(IN + "error/" + name).exists());
        assertEquals(new BigDecimal(0), count("SELECT COUNT(*) FROM T_ITEM_STG"));
        MimeMessage mail = StandIn.mails(1)[0];
        assertEquals("Inbound file error: ITEM01", mail.getSubject());
        assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(mail).contains("File " + name + " was rejected."));
        assertEquals(new BigDecimal(0), count("SELECT COUNT(*) FROM TB_L_BATCH_LOGS WHERE ERR_CD = 'MSTD7052BERR'"));
    }

    @Test
    public void rejectedRecordsFailTheLoad() throws Exception {
        // The second record repeats A001 and has the non-numeric field xx; the whole file still
        // fails, and the .BAD file holds exactly that line.
        String name = itemFile(IN + "input/ERP/", "ITEM01", "20261217120000", 4, "A001|Bolt|10", "A001|Again|xx");
        Object[] r = StandIn.std(null, CHECKING, "A", "STD", "STD125", "ITEM01");
        assertEquals(1, r[0]);
        assertTrue(new File(IN + "error/" + name).exists());
        assertEquals("Inbound file load error: ITEM01", StandIn.mails(1)[0].getSubject());
        assertEquals("A001|Again|xx\n", new String(Files.readAllBytes(new File(IN + "log/bad/" + name + ".BAD").toPath())));
    }

    @Test
    public void picksUpReceivedAndListedFiles() throws Exception {
        // The first run uses the copied settings with STD:01 and picks up the mq file. The second
        // run reads the list file Ab12Cd, whose two names are separated by ';', and loads both
        // uploads. It then deletes the list and takes APL_ID 77 from -a:77. The staging count of 3
        // is one record from each of the three files.
        String mq = itemFile(IN + "mq/", "ITEM02", "20261217130000", 3, "M001|From MQ|1");
        String up1 = itemFile(IN + "input/datafileupload/ERP/", "ITEM01", "20261217140000", 3, "U001|Uploaded|1");
        String up2 = itemFile(IN + "input/datafileupload/ERP/", "ITEM01", "20261217140001", 3, "U002|Uploaded|2");
        write(IN + "input/datafileupload/ERP/Ab12Cd", up1 + ";" + up2);
        Object[] r = StandIn.std(testConf, CHECKING, "A", "STD:01", "STD125", "ITEM02");
        assertEquals(r[1].toString(), 0, r[0]);
        assertTrue(new File(IN + "archive/" + mq).exists());
        r = StandIn.std(null, CHECKING, "A", "STD:00", "STD125", "ITEM01", "-l", "Ab12Cd", "-a:77");
        assertEquals(r[1].toString(), 0, r[0]);
        assertEquals(new BigDecimal(3), count("SELECT COUNT(*) FROM T_ITEM_STG"));
        assertTrue(new File(IN + "archive/" + up2).exists());
        assertTrue(!new File(IN + "input/datafileupload/ERP/Ab12Cd").exists());
        assertEquals("77", StandIn.value("SELECT DISTINCT APL_ID FROM TB_L_BATCH_LOGS WHERE FILE_NAME = ?", up1));
    }

    /** Validates a file as the upload step does. */
    static String[] validate(String fileId, String name) {
        // The resolver reads BSTDCONFIG01.SYS; the header and trailer counts and both
        // processMatchPattern results are taken for the given file id. In the result, index 0 is
        // "0" for a valid file and "1" otherwise.
        th.co.melneren.standard.util.CSTD0068ConfigurationResolver config =
                new th.co.melneren.standard.util.CSTD0068ConfigurationResolver("BSTDCONFIG01.SYS");
        CSTD1251FileValidator validator = new CSTD1251FileValidator();
        validator.setHeaderTrailerCount(config, fileId, config.getProperty(fileId + ".HEADER_COUNT"),
                config.getProperty(fileId + ".TRAILER_COUNT"));
        return validator.validate("STD", "01", "STD125", "STD1250", fileId, name, "SYSTEM", "BSTDCONFIG01.SYS", "1",
                validator.processMatchPattern(config, fileId, true), validator.processMatchPattern(config, fileId, false), true);
    }

    @Test
    public void validatorRulesHold() throws Exception {
        // REC_LEN from the header, file name by pattern
        write(IN + "input/FIX/FIX01_20261217.DAT", "#H#ERP#STD#FIX01_20261217.DAT#FIX01#00006\nAAAAAA\nBBBBBB\n#T#4\n");
        // The header declares record length 00006; both records are six characters long, and
        // valid[2] carries the record count 2.
        String[] valid = validate("FIX01", "FIX01_20261217.DAT");
        assertEquals(Arrays.asList("0", "2"), Arrays.asList(valid[0], valid[2]));
        // BBBBB is five characters, one short of the declared length, so the file fails.
        write(IN + "input/FIX/FIX01_20261218.DAT", "#H#ERP#STD#FIX01_20261218.DAT#FIX01#00006\nAAAAAA\nBBBBB\n#T#4\n");
        assertEquals("1", validate("FIX01", "FIX01_20261218.DAT")[0]);
        // The content is otherwise valid (one record, trailer 3), so only the seven-digit stamp in
        // the name fails it.
        write(IN + "input/FIX/FIX01_2026121.DAT", "#H#ERP#STD#FIX01_2026121.DAT#FIX01#00006\nAAAAAA\n#T#3\n");
        assertEquals("1", validate("FIX01", "FIX01_2026121.DAT")[0]);
        // header and trailer by patterns and counts, the record count from the trailer's token
        write(IN + "input/CNT/CNT01_20261217100000_DATA.TXT", "HDR|ERP\nX1\nX2\nEND|2\n");
        // Without # markers the header and trailer are found by pattern; the trailer token 2
        // matches the two records X1 and X2.
        assertEquals("0", validate("CNT01", "CNT01_20261217100000_DATA.TXT")[0]);
        write(IN + "input/CNT/CNT01_20261217100001_DATA.TXT", "HDR|ERP\nX1\nX2\nEND|5\n");
        assertEquals("1", validate("CNT01", "CNT01_20261217100001_DATA.TXT")[0]);
        // a name that does not fit the template
        assertEquals("1", validate("ITEM02", "ITEM02_2026121713000_DATA.TXT")[0]);
    }

    /**
     * The timeout fails the test instead of letting a hanging upload block the run.
     */
    @Test(timeout = 60000)
    public void legacyUploadLoadsAFile() throws Exception {
        String name = itemFile(IN + "input/ERP/", "ITEM01", "20261217150000", 4, "L001|Legacy|1", "L002|Legacy|2");
        // Passes STD, STD1250, the file id, the file name and the settings folder conf.
        Object[] r = StandIn.std(null, "th.co.melneren.standard.batch.receive.CSTD1250InboundUpload", "STD", "STD1250",
                "ITEM01", name, "conf");
        assertEquals(r[1].toString(), 0, r[0]);
        assertEquals(new BigDecimal(2), count("SELECT COUNT(*) FROM T_ITEM_STG WHERE ITEM_NAME = 'Legacy'"));
        // an empty file is checked and ends as well, with nothing loaded
        write(IN + "input/ERP/ITEM01_20261217150100_DATA.TXT", "");
        r = StandIn.std(null, "th.co.melneren.standard.batch.receive.CSTD1250InboundUpload", "STD", "STD1250",
                "ITEM01", "ITEM01_20261217150100_DATA.TXT", "conf");
        assertEquals(r[1].toString(), 0, r[0]);
        assertTrue(r[1].toString(), r[1].toString().contains("ITEM01_20261217150100_DATA.TXT ... processed"));
        // The two rows of the first load remain, since clean runs only between tests, so the count
        // of 2 shows the empty file added nothing.
        assertEquals(new BigDecimal(2), count("SELECT COUNT(*) FROM T_ITEM_STG"));
        // a load that fails (every record rejected) and a missing settings file end with errors
        String bad = itemFile(IN + "input/ERP/", "ITEM01", "20261217150200", 2, "L003|Legacy|many");
        // The only record has the non-numeric third field many; exit code 1 is expected, and the
        // same file with the settings folder nowhere must end with 1 as well.
        r = StandIn.std(null, "th.co.melneren.standard.batch.receive.CSTD1250InboundUpload", "STD", "STD1250", "ITEM01", bad, "conf");
        assertEquals(r[1].toString(), 1, r[0]);
        r = StandIn.std(null, "th.co.melneren.standard.batch.receive.CSTD1250InboundUpload", "STD", "STD1250", "ITEM01", bad, "nowhere");
        assertEquals(r[1].toString(), 1, r[0]);
    }
}
