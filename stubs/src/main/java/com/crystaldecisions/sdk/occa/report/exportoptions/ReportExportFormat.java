/*
 * Stand-in for the Crystal Enterprise SDK (com.crystaldecisions, a report server that cannot be had
 * here): only the types and members that CSTD0150CEReportConnector calls.
 */
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class ReportExportFormat {
    public static final ReportExportFormat PDF = new ReportExportFormat("PDF");
    public static final ReportExportFormat MSExcel = new ReportExportFormat("MSExcel");
    public static final ReportExportFormat MSWord = new ReportExportFormat("MSWord");
    public static final ReportExportFormat text = new ReportExportFormat("text");

    private final String name;

    private ReportExportFormat(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
