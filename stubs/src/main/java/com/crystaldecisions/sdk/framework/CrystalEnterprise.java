/*
 * Stand-in for the Crystal Enterprise SDK (com.crystaldecisions, a report server that cannot be had
 * here): only the types and members that CSTD0150CEReportConnector calls.
 * The session manager logs on to a CMS whose host name resolves on this machine, for any non-empty
 * user name; the session's InfoStore finds a report by its name, and the report service opens it.
 */
package com.crystaldecisions.sdk.framework;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.crystaldecisions.enterprise.ocaframework.OCAFrameworkException;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.managedreports.IReportAppFactory;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;

/**
 * Logs on for any non-empty user name to a CMS whose host name resolves. It ignores the password,
 * unlike a real CMS, which checks it. It returns one object that serves as session, InfoStore and
 * report factory.
 */
public class CrystalEnterprise {
    public static ISessionMgr getSessionMgr() throws SDKException {
        return new ISessionMgr() {
            public IEnterpriseSession logon(String user, String password, String cmsName, String authType)
                    throws SDKException {
                if (user == null || user.length() == 0) {
                    throw new SDKException("Enter a user name.", null);
                }
                try {
                    InetAddress.getByName(cmsName);
                } catch (UnknownHostException e) {
                    throw new SDKException("Server " + cmsName + " not found",
                            new OCAFrameworkException.NotFoundInDirectory(cmsName));
                }
                return new Session();
            }
        };
    }

    private static class Session implements IEnterpriseSession, IInfoStore, IReportAppFactory {
        private boolean loggedOn = true;

        public Object getService(String server, String serviceName) throws SDKException {
            if (!loggedOn) {
                throw new SDKException("The session has been logged off.", null);
            }
            if ("InfoStore".equals(serviceName) || "RASReportService".equals(serviceName)) {
                return this;
            }
            throw new SDKException("Service " + serviceName + " not found", null);
        }

        public void logoff() {
            loggedOn = false;
        }

        /**
         * Only a query ending in SI_NAME = '...' is accepted, and it always yields one report with
         * that title, whether or not such a report exists.
         */
        public IInfoObjects query(String query) throws SDKException {
            int at = query.indexOf("SI_NAME = '");
            if (at < 0 || !query.endsWith("'")) {
                throw new SDKException("Unsupported query: " + query, null);
            }
            final String name = query.substring(at + 11, query.length() - 1).replace("''", "'");
            return new IInfoObjects() {
                public Object get(int index) {
                    if (index != 0) {
                        throw new IndexOutOfBoundsException(String.valueOf(index));
                    }
                    return new IInfoObject() {
                        public String getTitle() {
                            return name;
                        }
                    };
                }
            };
        }

        public ReportClientDocument openDocument(IInfoObject report, int options, java.util.Locale locale) {
            return new ReportClientDocument(report.getTitle());
        }
    }
}
