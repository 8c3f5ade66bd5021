/*
 * Stand-in for the Crystal Enterprise SDK (com.crystaldecisions, a report server that cannot be had
 * here): only the types and members that CSTD0150CEReportConnector calls.
 */
package com.crystaldecisions.sdk.occa.report.application;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

/**
 * Keeps a logon flag, parameter values and whether a refresh ran. Its export gives a plain text
 * line naming the report, format and values, unlike the SDK, which gives a real PDF, Excel, Word
 * or text file.
 */
public class ReportClientDocument {
    private final String reportName;
    private final Map parameters = new TreeMap();
    private boolean open = true;
    private boolean loggedOn = false;
    private boolean refreshed = false;

    public ReportClientDocument(String reportName) {
        this.reportName = reportName;
    }

    public DatabaseController getDatabaseController() {
        return new DatabaseController();
    }

    public class DatabaseController {
        public void logon(String user, String password) throws ReportSDKException {
            checkOpen();
            loggedOn = true;
        }
    }

    public class DataDefController {
        public ParameterFieldController getParameterFieldController() {
            return new ParameterFieldController(parameters);
        }
    }

    public DataDefController getDataDefController() {
        return new DataDefController();
    }

    public PrintOutputController getPrintOutputController() {
        return new PrintOutputController(this);
    }

    public void refreshReportDocument() throws ReportSDKException {
        checkOpen();
        if (!loggedOn) {
            throw new ReportSDKException("Database logon failed");
        }
        refreshed = true;
    }

    public boolean isOpen() throws ReportSDKException {
        return open;
    }

    public void close() throws ReportSDKException {
        open = false;
    }

    private void checkOpen() throws ReportSDKException {
        if (!open) {
            throw new ReportSDKException("The document is closed");
        }
    }

    String render(ReportExportFormat format) throws ReportSDKException {
        checkOpen();
        StringBuffer sb = new StringBuffer("REPORT ").append(reportName).append(" FORMAT ").append(format)
                .append(refreshed ? " REFRESHED" : " SAVED DATA").append("\n");
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(e.getKey()).append("=").append(Arrays.asList((Object[]) e.getValue())).append("\n");
        }
        return sb.toString();
    }
}
