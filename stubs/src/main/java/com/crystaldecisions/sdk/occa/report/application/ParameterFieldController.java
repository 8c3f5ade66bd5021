/*
 * Stand-in for the Crystal Enterprise SDK (com.crystaldecisions, a report server that cannot be had
 * here): only the types and members that CSTD0150CEReportConnector calls.
 */
package com.crystaldecisions.sdk.occa.report.application;

import java.util.Map;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class ParameterFieldController {
    private final Map values;

    ParameterFieldController(Map values) {
        this.values = values;
    }

    /** reportName is the subreport name ("" for the main report). */
    public void setCurrentValues(String reportName, String fieldName, Object[] currentValues) throws ReportSDKException {
        if (fieldName == null || fieldName.length() == 0) {
            throw new ReportSDKException("No parameter field name");
        }
        values.put(reportName.length() == 0 ? fieldName : reportName + "." + fieldName, currentValues);
    }
}
