/*
 * Serves report output chosen by request parameters. The jasper branch sets TITLE and lets
 * CSTD0017JRReportConnector write either a download or a preview straight to the response. The
 * crystal branch uses CSTD0150CEReportConnector across several requests: preview leaves the
 * document and the connector in the session, show exports that document as PDF, and close closes
 * the stored connector. So show and close need an earlier preview in the same session, while
 * download builds, sends and closes its own connector in one request.
 */
package th.co.melneren.example;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;

import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.report.CSTD0017JRReportConnector;
import th.co.melneren.standard.report.CSTD0150CEReportConnector;

/**
 * Reports to the browser: engine=jasper (action=download|preview, format=PDF|XLS) of the ITEMS
 * template over its own query, and engine=crystal (action=preview|show|download|close).
 */
public class ExampleReports extends HttpServlet {
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String action = req.getParameter("action");
        try {
            if ("jasper".equals(req.getParameter("engine"))) {
                HashMap parameters = new HashMap();
                parameters.put("TITLE", "Item list");
                CSTD0017JRReportConnector jasper = new CSTD0017JRReportConnector();
                if ("download".equals(action)) {
                    // The null data argument makes the template run its own query. The format is
                    // taken straight from the request.
                    jasper.downloadReport("ITEMS.jasper", parameters, null, req.getParameter("format"), "items", res, req);
                } else {
                    jasper.previewReport("ITEMS.jasper", parameters, null, req, res);
                }
                return;
            }
            // One parameter row: an empty first element, the name Shop, and an array of its
            // values, here only the shop from the request.
            Object[][] parameters = {{"", "Shop", new Object[] {req.getParameter("shop")}}};
            if ("preview".equals(action)) {
                new CSTD0150CEReportConnector().previewReport("Sales", parameters, req);
                // The connector reports a failure through this request attribute rather than by
                // throwing.
                res.getWriter().println(req.getAttribute(CSTD0150CEReportConnector.REPORT_ERR_KEY) == null ? "previewed" : "error");
            } else if ("show".equals(action)) {
                // the preview page shows the document kept in the session
                ReportClientDocument document = (ReportClientDocument) req.getSession().getAttribute(CSTD0150CEReportConnector.REPORT_DOC_KEY);
                byte[] data = readAll(document.getPrintOutputController().export(ReportExportFormat.PDF));
                res.getOutputStream().write(data);
            } else if ("download".equals(action)) {
                CSTD0150CEReportConnector crystal = new CSTD0150CEReportConnector();
                crystal.downloadReport("Sales", parameters, ReportExportFormat.MSExcel, "sales.xls", res);
                crystal.close();
            } else {
                ((CSTD0150CEReportConnector) req.getSession().getAttribute(CSTD0150CEReportConnector.REPORT_STD_OBJ_KEY)).close();
                res.getWriter().println("closed");
            }
        } catch (CSTD0056CommonException e) {
            // Framework errors become a 500 carrying their message. Any other exception is wrapped
            // for the container.
            res.sendError(500, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Copies the stream in chunks of up to 4096 bytes until read returns no more bytes.
     */
    static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
