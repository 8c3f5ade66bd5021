/*
 * Stand-in for the Crystal Enterprise SDK (com.crystaldecisions, a report server that cannot be had
 * here): only the types and members that CSTD0150CEReportConnector calls.
 */
package com.crystaldecisions.enterprise.ocaframework;

public class OCAFrameworkException extends Exception {
    public OCAFrameworkException(String message) {
        super(message);
    }

    /** No server of the cluster answers. */
    public static class AllServersDown extends OCAFrameworkException {
        public AllServersDown(String message) {
            super(message);
        }
    }

    /** The server name is not known. */
    public static class NotFoundInDirectory extends OCAFrameworkException {
        public NotFoundInDirectory(String message) {
            super(message);
        }
    }
}
