/*
 * Stand-in for the Crystal Enterprise SDK (com.crystaldecisions, a report server that cannot be had
 * here): only the types and members that CSTD0150CEReportConnector calls.
 */
package com.crystaldecisions.sdk.occa.report.application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class PrintOutputController {
    private final ReportClientDocument document;

    PrintOutputController(ReportClientDocument document) {
        this.document = document;
    }

    /** The document in the given format, computed from the report name and its parameter values. */
    public InputStream export(ReportExportFormat format) throws ReportSDKException {
        return new ByteArrayInputStream(document.render(format).getBytes());
    }
}
