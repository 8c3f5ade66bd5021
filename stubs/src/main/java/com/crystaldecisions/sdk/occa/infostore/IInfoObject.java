/*
 * Stand-in for the Crystal Enterprise SDK (com.crystaldecisions, a report server that cannot be had
 * here): only the types and members that CSTD0150CEReportConnector calls.
 */
package com.crystaldecisions.sdk.occa.infostore;

public interface IInfoObject {
    String getTitle();
}
