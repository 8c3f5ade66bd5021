/*
 * Stand-in for the Crystal Enterprise SDK (com.crystaldecisions, a report server that cannot be had
 * here): only the types and members that CSTD0150CEReportConnector calls.
 */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IEnterpriseSession {
    /** "InfoStore" gives an IInfoStore, "RASReportService" an IReportAppFactory. */
    Object getService(String server, String serviceName) throws SDKException;

    void logoff();
}
