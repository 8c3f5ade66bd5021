/*
 * Starts the example web application on port 8080 over the StandIn database and tests it through
 * HTTP requests. It covers the message tags, the download button and its queued Excel and CSV
 * jobs, the export and stored-file servlets, the service locator, data file uploads, and Jasper
 * and Crystal reports. Every request goes through get, which keeps one session cookie in a static
 * field. Some tests also run the batch daemon and read the database and the files under /tmp/std
 * to check what the requests started.
 */
package th.co.melneren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;

/** C9, C11, C12, C13, D1, D2, D7, D8, I3: the web parts, through HTTP requests to the example in Tomcat. */
public class ExampleWebTest {
    static final String BASE = "http://localhost:8080/std/";
    /**
     * One session cookie is shared by all requests and tests. Setting it to null sends no cookie,
     * so the next response starts a new session.
     */
    static String cookie;

    @BeforeClass
    public static void start() throws Exception {
        StandIn.database();
        ExampleServer.start(8080);
    }

    /** Answers status, headers and body of a request; keeps the session cookie. */
    static Object[] get(String path, byte[] post, String contentType) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // A body makes the request a POST with the given content type.
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            OutputStream out = c.getOutputStream();
            out.write(post);
            out.close();
        }
        int status = c.getResponseCode();
        // Only the part before the first semicolon is kept, so "JSESSIONID=abc; Path=/std" leaves
        // JSESSIONID=abc.
        if (c.getHeaderField("Set-Cookie") != null) {
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        // For statuses of 400 and above the body comes from the error stream, since getInputStream
        // throws for them.
        byte[] body = StandIn.readAll(status < 400 ? c.getInputStream() : c.getErrorStream());
        // Element 0 is the status, element 1 the Content-Disposition header or null, and element 2
        // the body bytes.
        return new Object[] {status, c.getHeaderField("Content-Disposition"), body};
    }

    static String text(Object[] response) {
        // The body is decoded with the platform's default charset.
        return new String((byte[]) response[2]);
    }

    @Test
    public void messageTagsRenderErrorsAndMessages() throws Exception {
        // The messages action puts two errors and an info message on the request. The page must
        // show an icon for each kind and the filled text of the items.csv error.
        String page = text(get("messages.do", null, null));
        assertTrue(page, page.contains("class=\"Message_Table\""));
        assertTrue(page, page.contains("icon_info.gif") && page.contains("icon_error.gif") && page.contains("icon_alert.gif"));
        assertTrue(page, page.contains("File items.csv does not exist."));
        assertTrue(page, page.contains("function getErrorMsg()") && page.contains("ONLOAD"));
    }

    @Test
    public void downloadButtonQueuesARequest() throws Exception {
        cookie = null;
        // Without the grant, the page must not contain the download script call.
        assertFalse(text(get("login?grant=no", null, null)).contains("onODBExcelDownload"));
        cookie = null;
        String page = text(get("login?grant=yes", null, null));
        // The button's link carries a ten-letter lowercase request id, which DownloadRequest uses
        // to find the request in the session.
        Matcher reqid = Pattern.compile("reqid=([a-z]{10})").matcher(page);
        assertTrue(page, reqid.find());
        String answer = text(get("download?reqid=" + reqid.group(1), null, null)).trim();
        assertTrue(answer, answer.startsWith("DOC_ID=D"));
        // Skipping seven characters drops "DOC_ID=" and leaves the id, which starts with D.
        String docId = answer.substring(7);
        // The status is 1 right after queuing, and the daemon run below must move it to 3.
        assertEquals("1", StandIn.value("SELECT STATUS FROM TB_L_EXCEL_DOWNLOAD_STATUS WHERE DOC_ID = ?", docId));
        assertEquals("user1@localhost", StandIn.value("SELECT PIC_EMAIL FROM TB_L_EXCEL_DOWNLOAD_STATUS WHERE DOC_ID = ?", docId));
        // The queue row's PARAMETERS end with the document id.
        assertEquals("STD309::STD3090::" + docId, StandIn.value("SELECT PARAMETERS FROM TB_R_BATCH_QUEUE WHERE REQUEST_ID = 'SCR3090'"));
        // the daemon generates it from the example's T_SALES
        StandIn.runDaemon(null, new Object[] {StandIn.value("SELECT QUEUE_NO FROM TB_R_BATCH_QUEUE WHERE REQUEST_ID = 'SCR3090'")}, "1000", "1");
        assertEquals("3", StandIn.value("SELECT STATUS FROM TB_L_EXCEL_DOWNLOAD_STATUS WHERE DOC_ID = ?", docId));
        // The stored download is a zip file whose first entry is the workbook.
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile("/tmp/std/download/"
                + StandIn.value("SELECT FILE_NAME FROM TB_L_EXCEL_DOWNLOAD_FILE WHERE DOC_ID = ?", docId));
        HSSFSheet sales = new HSSFWorkbook(zip.getInputStream(zip.entries().nextElement())).getSheetAt(0);
        zip.close();
        // The first cell of the last row must hold I005.
        assertEquals("I005", sales.getRow(sales.getLastRowNum()).getCell((short) 0).getStringCellValue());
        // The CSV request for the same reqid gets its own document id and a queue row whose
        // PARAMETERS end with ::C.
        String csv = text(get("download?type=csv&reqid=" + reqid.group(1), null, null)).trim().substring(7);
        assertEquals("STD309::STD3090::" + csv + "::C", StandIn.value("SELECT PARAMETERS FROM TB_R_BATCH_QUEUE WHERE PARAMETERS LIKE ?",
                "%" + csv + "%"));
        // the pooled tag shows the same button on the next page
        for (int i = 0; i < 2; i++) {
            page = text(get("login?grant=yes", null, null));
            assertTrue(page, page.contains("src=\"images/download.gif\"") && page.contains("alt=\"Download\""));
        }
    }

    @Test
    public void servletsExportAndSendFiles() throws Exception {
        // %25 decodes to %, so the like parameter is I%.
        Object[] xls = get("export?kind=query&table=T_SALES&like=I%25", null, null);
        // The file name is Download_ followed by ten digits.
        assertTrue(String.valueOf(xls[1]), String.valueOf(xls[1]).matches("attachment;filename=Download_\\d{10}\\.xls"));
        HSSFSheet sheet = new HSSFWorkbook(new java.io.ByteArrayInputStream((byte[]) xls[2])).getSheetAt(0);
        // Row 2 must hold the item I002.
        assertEquals("I002", sheet.getRow(2).getCell((short) 0).getStringCellValue());
        Object[] csv = get("export?kind=table&format=csv&table=T_SALES", null, null);
        assertTrue(text(csv), text(csv).contains("\"I001\""));
        Object[] titled = get("export?kind=titled&table=T_SALES", null, null);
        assertEquals(200, titled[0]);
        HSSFSheet titledSheet = new HSSFWorkbook(new java.io.ByteArrayInputStream((byte[]) titled[2])).getSheetAt(0);
        assertEquals("Code", titledSheet.getRow(1).getCell((short) 1).getStringCellValue());
        assertEquals("I001", titledSheet.getRow(2).getCell((short) 1).getStringCellValue());
        // a single-column query
        assertEquals(200, get("export?kind=query&table=(SELECT ITEM_CD FROM T_SALES)&like=I%25".replace(" ", "%20"), null, null)[0]);

        // These files are written straight into /tmp/std/download, the folder that the stored
        // servlet sends from.
        Files.write(new File("/tmp/std/download/notes.txt").toPath(), "line one\nline two\n".getBytes());
        Object[] txt = get("stored?type=txt&name=notes.txt", null, null);
        assertEquals("attachment;filename=notes.txt", txt[1]);
        assertEquals("line one\nline two\n", text(txt));
        Files.write(new File("/tmp/std/download/list.csv").toPath(), "A,B\n1,2\n".getBytes());
        // Asking for name=list with type=csv returns the contents of list.csv.
        assertTrue(text(get("stored?type=csv&name=list", null, null)).contains("1,2"));
        Files.write(new File("/tmp/std/download/book.xls").toPath(), excel());
        Object[] book = get("stored?type=xls&name=book", null, null);
        assertEquals("attachment;filename=book.xls", book[1]);
        assertEquals("Bolt", new HSSFWorkbook(new java.io.ByteArrayInputStream((byte[]) book[2])).getSheetAt(0).getRow(2)
                .getCell((short) 1).getStringCellValue());
        // A missing file answers 404 through StoredFile's catch.
        assertEquals(404, get("stored?type=txt&name=missing.txt", null, null)[0]);
    }

    @Test
    public void serviceLocatorFindsTheBoundObjects() throws Exception {
        String answer = text(get("lookup", null, null));
        // batches=3 shows that the connection reached the seeded TB_M_BATCH table.
        assertTrue(answer, answer.contains("batches=3"));
        assertTrue(answer, answer.contains("remote=Item A1") && answer.contains("local=Item A2"));
        assertTrue(answer, answer.contains("queue=ItemQueue") && answer.contains("topic=ItemTopic"));
        assertTrue(answer, answer.contains("port=Item A3"));
    }

    /**
     * Builds a multipart body with the boundary XX: a fileId field, then file1, file2 and so on.
     * Each file row is a name, a content type and the content, and the content "xls" is replaced
     * by the workbook from excel().
     */
    static byte[] multipart(String fileId, String[][] files) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--XX\r\nContent-Disposition: form-data; name=\"fileId\"\r\n\r\n" + fileId + "\r\n").getBytes());
        for (int i = 0; i < files.length; i++) {
            body.write(("--XX\r\nContent-Disposition: form-data; name=\"file" + (i + 1) + "\"; filename=\"" + files[i][0]
                    + "\"\r\nContent-Type: " + files[i][1] + "\r\n\r\n").getBytes());
            body.write(files[i][2].equals("xls") ? excel() : files[i][2].getBytes());
            body.write("\r\n".getBytes());
        }
        body.write("--XX--\r\n".getBytes());
        return body.toByteArray();
    }

    /** A sheet as users fill it: a title row, the column names, then data (the last row with an empty first cell). */
    static byte[] excel() throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("data");
        String[][] rows = {{"Items"}, {"ITEM_CD", "ITEM_NAME", "QTY"}, {"X001", "Bolt", "10"}, {"X002", "Nut", "20"}, {null, "Pin", "3"}};
        for (int r = 0; r < rows.length; r++) {
            HSSFRow row = sheet.createRow((short) r);
            for (int c = 0; c < rows[r].length; c++) {
                // A null leaves the cell uncreated, so the last data row has no first cell.
                if (rows[r][c] != null) {
                    row.createCell((short) c).setCellValue(rows[r][c]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }

    @Test
    public void dataFilesAreUploadedAndQueued() throws Exception {
        // a file of the example feed is stored without its .TXT, which its header names; the daemon loads it
        String name = "ITEM01_20261217150500_DATA";
        String page = text(get("upload.do", multipart("ITEM01", new String[][] {{name + ".TXT", "text/plain",
            "#H#ERP#STD#" + name + "#ITEM01\nU001|Uploaded|5\nU002|Uploaded|6\n#T#4\n"}}), "multipart/form-data; boundary=XX"));
        assertTrue(page, page.contains("icon_info.gif") && page.contains("The upload request is accepted."));
        Object queueNo = StandIn.value("SELECT QUEUE_NO FROM TB_R_BATCH_QUEUE WHERE REQUEST_ID = 'SCR2020'");
        StandIn.runDaemon(null, new Object[] {queueNo}, "1000", "1");
        // The daemon must leave these three messages, in this order, for the queue entry.
        assertEquals(Arrays.asList("POSTED FOR WORK", "PROCESSING", "SUCCESSFULLY COMPLETED"), StandIn.messages(queueNo));
        // Both data lines must reach T_ITEM_STG.
        assertEquals(new BigDecimal(2), StandIn.value("SELECT COUNT(*) FROM T_ITEM_STG WHERE ITEM_NAME = 'Uploaded'"));
        // The file is archived under its name without .TXT.
        assertTrue(new File("/tmp/std/inbound/archive/" + name).exists());

        page = text(get("upload.do", multipart("ITEM01", new String[][] {{"items.xls", "application/vnd.ms-excel", "xls"}}),
                "multipart/form-data; boundary=XX"));
        assertTrue(page, page.contains("icon_info.gif") && page.contains("The upload request is accepted."));
        String dir = "/tmp/std/inbound/input/datafileupload/ERP/";
        // padded to the columns of T_ITEM_STG: VARCHAR2(10), VARCHAR2(50), NUMBER(8) in 10 places
        String row = "%-10s|%-50s|%10s";
        // The title and heading rows are left out, and the row without a code gets ten spaces.
        // Both texts are trimmed, and carriage returns are removed, before they are compared.
        assertEquals(String.format(row + "\n" + row + "\n" + row, "X001", "Bolt", 10, "X002", "Nut", 20, "", "Pin", 3).trim(),
                new String(Files.readAllBytes(new File(dir + "items").toPath())).replaceAll("\r", "").trim());
        Object params = StandIn.value("SELECT PARAMETERS FROM TB_R_BATCH_QUEUE WHERE REQUEST_ID = 'SCR2020' AND BATCH_ID = 'STD1250'");
        // Dropping everything up to ::-l:: leaves the name of the list file, which must hold the
        // stored name items.
        String list = String.valueOf(params).replaceAll(".*::-l::", "");
        // Either prefix is accepted: the third field may be null or STD125.
        assertTrue(String.valueOf(params), String.valueOf(params).startsWith("STD:00::null::ITEM01::-u::USER1::-l::")
                || String.valueOf(params).startsWith("STD:00::STD125::ITEM01::-u::USER1::-l::"));
        assertEquals("items", new String(Files.readAllBytes(new File(dir + list).toPath())).trim());

        // Two files sent in one request must be stored as a and b, without extensions.
        page = text(get("upload.do", multipart("ITEM01", new String[][] {{"a.txt", "text/plain", "A1|x|1"},
            {"b.txt", "text/plain", "B1|y|2"}}), "multipart/form-data; boundary=XX"));
        assertTrue(page, page.contains("icon_info.gif"));
        assertTrue(new File(dir + "a").exists() && new File(dir + "b").exists());

        // A PDF and an empty file must be rejected with these message texts.
        String[][][] wrong = {{{"a.pdf", "application/pdf", "x"}}, {{"empty.txt", "text/plain", ""}}};
        String[] expected = {"is not of type", "is empty"};
        for (int i = 0; i < wrong.length; i++) {
            page = text(get("upload.do", multipart("ITEM01", wrong[i]), "multipart/form-data; boundary=XX"));
            assertTrue(page, page.contains(expected[i]));
        }
        StringBuffer big = new StringBuffer();
        // A body of just over 3 MB plus 2 KB must be refused as too large.
        while (big.length() < 3 * 1024 * 1024 + 2048) {
            big.append("0123456789abcdef");
        }
        page = text(get("upload.do", multipart("ITEM01", new String[][] {{"big.txt", "text/plain", big.toString()}}),
                "multipart/form-data; boundary=XX"));
        assertTrue(page, page.contains("exceeds the limit"));
        // After all uploads, the rejected ones included, exactly two STD1250 queue rows must
        // exist.
        assertEquals(new BigDecimal(2), StandIn.value("SELECT COUNT(*) FROM TB_R_BATCH_QUEUE WHERE BATCH_ID = 'STD1250'"));
    }

    @Test
    public void jasperReportsAreGeneratedPrintedAndServed() throws Exception {
        th.co.melneren.standard.report.CSTD0017JRReportConnector jasper = new th.co.melneren.standard.report.CSTD0017JRReportConnector();
        java.util.HashMap parameters = new java.util.HashMap();
        parameters.put("TITLE", "Item list");
        // from a result set, then a bean list, then its own query, on one connector
        java.sql.Connection con = StandIn.connect();
        String pdf = "/tmp/std/report/output/items.pdf";
        // A result set supplies the data here. MSTD4005AINF is the key the connector returns for a
        // generated file.
        assertEquals("MSTD4005AINF", jasper.generateReport("ITEMS.jasper", parameters,
                con.createStatement().executeQuery("SELECT ITEM_CD, QTY FROM T_SALES ORDER BY ITEM_CD"), "PDF", pdf));
        con.close();
        // A PDF file begins with these four bytes.
        assertEquals("%PDF", new String(Files.readAllBytes(new File(pdf).toPath())).substring(0, 4));
        java.util.List beans = new java.util.ArrayList();
        // Each bean is a map from field name to value.
        java.util.Map bean = new java.util.HashMap();
        bean.put("ITEM_CD", "BEAN1");
        bean.put("QTY", new BigDecimal("7"));
        beans.add(bean);
        String xls = "/tmp/std/report/output/beans.xls";
        jasper.generateReport("ITEMS.jasper", parameters, beans, "XLS", xls);
        assertTrue(jxl.Workbook.getWorkbook(new File(xls)).getSheet(0).findCell("BEAN1") != null);
        String own = "/tmp/std/report/output/own.xls";
        // Null data makes the template run its own query, so the sheet must show the TITLE
        // parameter and a queried item.
        jasper.generateReport("ITEMS.jasper", parameters, null, "XLS", own);
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(new File(own)).getSheet(0);
        assertTrue(sheet.findCell("Item list") != null && sheet.findCell("I002") != null);

        // The printer folder is emptied first, so any file found in it afterwards comes from this
        // print job.
        File printer = new File("/tmp/std/printer");
        printer.mkdirs();
        for (File f : printer.listFiles()) {
            f.delete();
        }
        // Printing uses null data as well, and the connector returns MSTD4006AINF.
        assertEquals("MSTD4006AINF", jasper.printReport("ITEMS.jasper", parameters, null));
        File[] jobs = printer.listFiles();
        assertTrue(jobs.length > 0);
        // The print job must be PostScript.
        assertTrue(new String(Files.readAllBytes(jobs[0].toPath())).startsWith("%!PS"));

        // The same template is fetched through the report servlet, using the session cookie.
        Object[] download = get("report?engine=jasper&action=download&format=XLS", null, null);
        assertEquals(200, download[0]);
        assertTrue(String.valueOf(download[1]), String.valueOf(download[1]).contains("items"));
        assertEquals("%PDF", text(get("report?engine=jasper&action=preview", null, null)).substring(0, 4));
    }

    @Test
    public void crystalReportsArePreviewedDownloadedAndGenerated() throws Exception {
        // A new session lets preview store its document and connector in a session of its own,
        // which show and close then use.
        cookie = null;
        assertEquals("previewed", text(get("report?engine=crystal&action=preview&shop=A", null, null)).trim());
        // The expected body is what the export of the previewed document returns, with the shop
        // from the preview request.
        assertEquals("REPORT Sales FORMAT PDF REFRESHED\nShop=[A]\n", text(get("report?engine=crystal&action=show", null, null)));
        assertEquals("closed", text(get("report?engine=crystal&action=close", null, null)).trim());
        // Download needs no earlier preview, and it exports as MS Excel.
        Object[] download = get("report?engine=crystal&action=download&shop=B", null, null);
        assertEquals("attachment;filename=sales.xls", download[1]);
        assertEquals("REPORT Sales FORMAT MSExcel REFRESHED\nShop=[B]\n", text(download));
        th.co.melneren.standard.report.CSTD0150CEReportConnector crystal = new th.co.melneren.standard.report.CSTD0150CEReportConnector();
        // After setReportNoToRefresh, the output reads SAVED DATA instead of REFRESHED.
        crystal.setReportNoToRefresh();
        // A parameter with two values prints as [P1, P2].
        crystal.generateReport("Stock", new Object[][] {{"", "Plant", new Object[] {"P1", "P2"}}},
                com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat.PDF, "/tmp/std/report/output/stock.pdf");
        crystal.close();
        assertEquals("REPORT Stock FORMAT PDF SAVED DATA\nPlant=[P1, P2]\n",
                new String(Files.readAllBytes(new File("/tmp/std/report/output/stock.pdf").toPath())));
    }
}
