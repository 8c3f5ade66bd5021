/*
 * Checks Excel and CSV download requests from the request API to the finished zip files. It covers
 * the request rows and queue entry, the download batch run by the daemon and on its own, an
 * outside generator's files split over archives by size, cancellation before and during a run, and
 * the purge of old downloads. Each request is built by request() with the same module, function
 * and criteria. Its outcome is read from the STATUS column of TB_L_EXCEL_DOWNLOAD_STATUS and from
 * the files listed in TB_L_EXCEL_DOWNLOAD_FILE.
 */
package th.co.melneren.standard.batch.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;
import th.co.melneren.standard.batch.BatchFrameworkTest;
import th.co.melneren.standard.download.CSTD3020ODBExcelDownload;
import th.co.melneren.standard.download.vo.CSTD3020ODBExcelDownloadVO;

/** Download requests, the download batch (through the daemon and alone) and the purge. */
public class DownloadTest {
    /**
     * The launcher runs this class with the module id, function id and document id, plus C for a
     * CSV file.
     */
    static final String BATCH = "th.co.melneren.standard.batch.download.CSTD0092ExcelDownloadBatch";
    /**
     * The folder that holds the zip files named in TB_L_EXCEL_DOWNLOAD_FILE.
     */
    static final String DIR = "/tmp/std/download/";

    @BeforeClass
    public static void setUp() throws Exception {
        // the example's T_SALES (sql/example.sql): I001 to I005, QTY 1.5 to 5.5, SOLD 01 to 05/12/2026
        StandIn.database();
    }

    static CSTD3020ODBExcelDownloadVO request(String sql) {
        CSTD3020ODBExcelDownloadVO vo = new CSTD3020ODBExcelDownloadVO();
        vo.setModuleid("STD309");
        vo.setFunctionid("STD3090");
        vo.setScreenid("SCR3090");
        vo.setReportname("Sales report");
        vo.setSqlstatement(sql);
        // The criteria are comma-separated and shown in upper case on the sheet; the first appears
        // as SHOP: A at row index 2.
        vo.setCriteria("Shop: A,Month: 12");
        return vo;
    }

    static Object status(String docId) throws Exception {
        // Gives null when the request row is gone, as after a purge.
        return StandIn.value("SELECT STATUS FROM TB_L_EXCEL_DOWNLOAD_STATUS WHERE DOC_ID = ?", docId);
    }

    static List<String> zipEntries(String docId) throws Exception {
        List<String> names = new ArrayList<String>();
        // Collects the entry names of every zip of the document, in FILE_NO order.
        for (Object[] row : StandIn.rows("SELECT FILE_NAME FROM TB_L_EXCEL_DOWNLOAD_FILE WHERE DOC_ID = ? ORDER BY FILE_NO", docId)) {
            ZipFile zip = new ZipFile(DIR + row[0]);
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                names.add(e.nextElement().getName());
            }
            zip.close();
        }
        return names;
    }

    static byte[] firstEntry(String docId) throws Exception {
        ZipFile zip = new ZipFile(DIR + StandIn.value("SELECT FILE_NAME FROM TB_L_EXCEL_DOWNLOAD_FILE WHERE DOC_ID = ? AND FILE_NO = 1", docId));
        // Only the first entry of file 1 is read.
        byte[] data = StandIn.readAll(zip.getInputStream(zip.entries().nextElement()));
        zip.close();
        return data;
    }

    @Test
    public void requestIsGeneratedThroughTheDaemon() throws Exception {
        StandIn.mail();
        CSTD3020ODBExcelDownloadVO vo = request("SELECT ITEM_CD, QTY, SOLD FROM T_SALES ORDER BY ITEM_CD");
        vo.setEmail("pic@localhost");
        String docId = new CSTD3020ODBExcelDownload().requestExcelDownload(vo, "USER1");
        // A document id is D followed by eleven digits.
        assertTrue(docId, docId.matches("D\\d{6}\\d{5}"));
        // The status is 1 right after the request and 3 once the file is generated.
        assertEquals("1", status(docId));
        // The queue parameters are the module, function and document id joined with ::.
        Object queueNo = StandIn.value("SELECT QUEUE_NO FROM TB_R_BATCH_QUEUE WHERE PARAMETERS = ?", "STD309::STD3090::" + docId);
        // On failure the message lists the whole queue.
        assertTrue(java.util.Arrays.deepToString(StandIn.rows("SELECT * FROM TB_R_BATCH_QUEUE").toArray()), queueNo != null);
        StandIn.runDaemon(null, new Object[] {queueNo}, "1000", "1");
        assertEquals("SUCCESSFULLY COMPLETED", StandIn.messages(queueNo).get(2));
        assertEquals("3", status(docId));
        assertEquals(new BigDecimal(1), StandIn.value("SELECT FILE_CNT FROM TB_L_EXCEL_DOWNLOAD_STATUS WHERE DOC_ID = ?", docId));
        // The entry is written out as an .xls file because Workbook reads it from a File.
        Files.write(new File(DIR + docId + ".xls").toPath(), firstEntry(docId));
        Sheet sheet = Workbook.getWorkbook(new File(DIR + docId + ".xls")).getSheet(0);
        // jxl cells are addressed as (column, row): the title is on row 0 in upper case, the
        // criteria start on row 2, the headers are on row 4, and I001 to I005 fill rows 5 to 9.
        assertEquals("SALES REPORT", sheet.getCell(0, 0).getContents());
        assertEquals("SHOP: A", sheet.getCell(0, 2).getContents());
        assertEquals("ITEM_CD", sheet.getCell(0, 4).getContents());
        assertEquals("I001", sheet.getCell(0, 5).getContents());
        // Only the first ten characters, the day/month/year of SOLD, are compared.
        assertEquals("01/12/2026", sheet.getCell(2, 5).getContents().substring(0, 10));
        assertEquals("I005", sheet.getCell(0, 9).getContents());
        // The mail is sent because the request set an email address.
        assertEquals("Excel download finished", StandIn.mails(1)[0].getSubject());
    }

    @Test
    public void batchWritesCsvComplexSqlAndNoData() throws Exception {
        CSTD3020ODBExcelDownload odb = new CSTD3020ODBExcelDownload();
        String csv = odb.requestCSVDownload(request("SELECT ITEM_CD, QTY FROM T_SALES WHERE QTY > 3 ORDER BY ITEM_CD"), "USER1");
        // The fourth argument, C, asks for CSV, and the output is read as UTF-8.
        assertEquals(0, StandIn.std(null, BATCH, "STD309", "STD3090", csv, "C")[0]);
        assertEquals("3", status(csv));
        String text = new String(firstEntry(csv), "UTF-8");
        // The QTY > 3 filter keeps I003 and drops I002 among the example's rows.
        assertTrue(text, text.contains("ITEM_CD,QTY") && text.contains("I003") && !text.contains("I002"));

        // aliased columns: the generator falls back to the SQL as it is
        String complex = odb.requestExcelDownload(request("SELECT ITEM_CD AS CODE, QTY * 2 AS DOUBLE_QTY FROM T_SALES"), "USER1");
        assertEquals(0, StandIn.std(null, BATCH, "STD309", "STD3090", complex)[0]);
        assertEquals("3", status(complex));
        assertEquals(1, zipEntries(complex).size());

        String none = odb.requestExcelDownload(request("SELECT ITEM_CD FROM T_SALES WHERE QTY > 100"), "USER1");
        StandIn.std(null, BATCH, "STD309", "STD3090", none);
        // A query with no rows ends with status 8; the exit code is not checked.
        assertEquals("8", status(none));

        // neither SQL nor a generator: the batch ends with ERROR instead of waiting for ever
        String nothing = odb.requestExcelDownload(request(null), "USER1");
        // The batch exits with 1 and the request gets status 6.
        assertEquals(1, StandIn.std(null, BATCH, "STD309", "STD3090", nothing)[0]);
        assertEquals("6", status(nothing));

        // An unknown document id ends with 1.
        assertEquals(1, StandIn.std(null, BATCH, "STD309", "STD3090", "NOSUCHDOC")[0]);
    }

    @Test
    public void externalGeneratorFilesAreZippedBySize() throws Exception {
        CSTD3020ODBExcelDownloadVO vo = request(null);
        vo.setExtXLSClass(TestFileGenerator.class.getName());
        // The generator is given a|b|c and a size limit of 1, and its files end up as three
        // entries spread over two archives.
        vo.setExtXLSParam("a|b|c");
        vo.setMaxXLSSize(1);
        String docId = new CSTD3020ODBExcelDownload().requestExcelDownload(vo, "USER1");
        // The batch gets a settings copy that holds the generator class.
        String[] conf = withTestGenerator();
        Object[] r = StandIn.std(conf, BATCH, "STD309", "STD3090", docId);
        assertEquals(r[1].toString(), 0, r[0]);
        assertEquals("3", status(docId));
        List<String> entries = zipEntries(docId);
        assertEquals(3, entries.size());
        assertEquals(new BigDecimal(2), StandIn.value("SELECT FILE_CNT FROM TB_L_EXCEL_DOWNLOAD_STATUS WHERE DOC_ID = ?", docId));
        // The generator's own .xls files are removed once they are zipped.
        assertFalse(new File(DIR + "STD3090_a.xls").exists());
    }

    @Test
    public void requestsAreCancelledBeforeAndWhileRunning() throws Exception {
        CSTD3020ODBExcelDownload odb = new CSTD3020ODBExcelDownload();
        String early = odb.requestExcelDownload(request("SELECT ITEM_CD FROM T_SALES"), "USER1");
        // Status 4 set before the run makes the batch end with 0 and leave the status at 4.
        StandIn.update("UPDATE TB_L_EXCEL_DOWNLOAD_STATUS SET STATUS = '4' WHERE DOC_ID = ?", early);
        assertEquals(0, StandIn.std(null, BATCH, "STD309", "STD3090", early)[0]);
        assertEquals("4", status(early));

        CSTD3020ODBExcelDownloadVO vo = request(null);
        vo.setExtXLSClass(TestFileGenerator.class.getName());
        vo.setExtXLSParam("slow|x");
        String running = odb.requestExcelDownload(vo, "USER1");
        String[] conf = withTestGenerator();
        ProcessBuilder pb = new ProcessBuilder("bin/std", BATCH, "STD309", "STD3090", running).redirectErrorStream(true);
        pb.environment().put(conf[0], conf[1]);
        Process batch = pb.redirectOutput(new File("/tmp/std/work/cancel.out")).start();
        long end = System.currentTimeMillis() + 15000;
        // Polls every 200 ms, for up to 15 s, until the batch marks the request 2, then sets 4
        // while it runs.
        while (!"2".equals(status(running)) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        StandIn.update("UPDATE TB_L_EXCEL_DOWNLOAD_STATUS SET STATUS = '4' WHERE DOC_ID = ?", running);
        batch.waitFor();
        assertEquals("4", status(running));
        // The cancelled run keeps no file rows.
        assertEquals(new BigDecimal(0), StandIn.value("SELECT COUNT(*) FROM TB_L_EXCEL_DOWNLOAD_FILE WHERE DOC_ID = ?", running));
    }

    /** A copy of the settings folder (which is on the class path) holding the test generator. */
    static String[] withTestGenerator() throws Exception {
        // settings() with no keys copies the folder unchanged.
        String[] conf = BatchFrameworkTest.settings();
        File classFile = new File(conf[1], "th/co/melneren/standard/batch/download/TestFileGenerator.class");
        classFile.getParentFile().mkdirs();
        // The compiled class is taken from the module's test output, relative to the working
        // folder.
        Files.copy(new File("001_standard/target/test-classes/th/co/melneren/standard/batch/download/TestFileGenerator.class")
                .toPath(), classFile.toPath());
        return conf;
    }

    @Test
    public void purgeDeletesOldDownloads() throws Exception {
        // REQUEST_DT is the given number of days before now, so OLD1 is 10 days old and NEW1 is 1
        // day old.
        String insert = "INSERT INTO TB_L_EXCEL_DOWNLOAD_STATUS (DOC_ID, STATUS, REQUEST_DT) VALUES (?, '3', SYSDATE - CAST(? AS NUMBER(3)))";
        StandIn.update(insert, "OLD1", 10);
        StandIn.update(insert, "NEW1", 1);
        for (String doc : new String[] {"OLD1", "NEW1"}) {
            Files.write(new File(DIR + doc + ".zip").toPath(), new byte[] {1});
            StandIn.update("INSERT INTO TB_L_EXCEL_DOWNLOAD_FILE (DOC_ID, FILE_NO, FILE_NAME) VALUES (?, 1, ?)", doc, doc + ".zip");
        }
        // an age that is no number purges nothing
        Object[] r = StandIn.std(null, "th.co.melneren.standard.batch.download.CSTD0093ExcelDownloadFilePurge", "-t", "five");
        // The refused run ends with 1.
        assertEquals(r[1].toString(), 1, r[0]);
        assertTrue(new File(DIR + "NEW1.zip").exists());
        // -t 5 removes OLD1, which is 10 days old, together with its file and status row, and
        // keeps NEW1, which is 1 day old.
        r = StandIn.std(null, "th.co.melneren.standard.batch.download.CSTD0093ExcelDownloadFilePurge", "-t", "5");
        assertEquals(r[1].toString(), 0, r[0]);
        assertFalse(new File(DIR + "OLD1.zip").exists());
        assertTrue(new File(DIR + "NEW1.zip").exists());
        assertEquals(null, status("OLD1"));
        assertEquals("3", status("NEW1"));
    }
}
