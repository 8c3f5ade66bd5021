package th.co.melneren.standard.report;

import com.crystaldecisions.enterprise.ocaframework.OCAFrameworkException;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.managedreports.IReportAppFactory;
import com.crystaldecisions.sdk.occa.report.application.ParameterFieldController;
import com.crystaldecisions.sdk.occa.report.application.PrintOutputController;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * CSTD0150CEReportConnector class can be used to integrate with Crystal Enterprise.
 * Instructions:
 *             - Extend this class and implement your own Servlet or Struts Action for specific reports.
 *             - You may override anyone of the methods but you can only use the public ones.
 */
public class CSTD0150CEReportConnector {
    public static final String KEY_CE_AUTH_TYPE = "CEAUTHTYPE";

    public static final String KEY_CE_SERVER_NAME = "CESERVERNM";
    public static final String KEY_CE_USERNAME = "CEUSERNAME";
    public static final String KEY_CE_PASSWORD = "CEPASSWORD";
    /**
     * The authentication type used for every logon; the user, password and server come from the
     * ce_* configuration keys.
     */
    private static final String ceAuthenticationType = "secEnterprise";

    /**
     * Names of the HTTP session and request attributes written by bindDocument and
     * handleReportError.
     */
    public static final String REPORT_DOC_KEY = "REPORT-DOC";
    public static final String REPORT_ERR_KEY = "REPORT-ERR";
    public static final String REPORT_STD_OBJ_KEY = "REPORT-STD_OBJ";

    private String ceUserName;
    private String cePassword;
    private String ceServerName;
    /**
     * Once set, it is never cleared for this instance. Every later report keeps its saved data and
     * skips refreshReportDocument.
     */
    private boolean noRefreshFlag = false;

    /**
     * Opened on first use by getReportClientDoc and reused for every report this instance opens,
     * until close() logs it off.
     */
    protected IEnterpriseSession _cesession = null;

    public CSTD0150CEReportConnector() {
        super();
        CSTD0068ConfigurationResolver resolver =
            new CSTD0068ConfigurationResolver();
        // Read once per instance; a configuration change is seen only by connectors created
        // afterwards.
        this.ceUserName = resolver.getProperty("ce_user_name");
        this.cePassword = resolver.getProperty("ce_password");
        this.ceServerName = resolver.getProperty("ce_server_name");
    }


    public void setReportNoToRefresh() {
        this.noRefreshFlag = true;
    }

    /**
     * Preview the report
     * @param reportName
     * @param params, A 2-dimensional parameter object.
     * @param request
     */
    public void previewReport(String reportName, Object[][] params, 
                              HttpServletRequest request) {
        ReportClientDocument reportClientDoc = null;
        try {
            // Errors are not thrown to the caller. They are logged and left on the request under
            // REPORT_ERR_KEY. On success the document stays open in the HTTP session.
            reportClientDoc = getReportClientDoc(reportName, params);
            bindDocument(request, reportClientDoc);
        } catch (SQLException e) {
            handleReportError(request, e);
        } catch (Exception e) {
            handleReportError(request, e);
        }
    }

    /**
     * Download the report
     * @param reportName
     * @param params
     * @param reportType
     * @param stFileName
     * @param response
     */
    public void downloadReport(String reportName, Object[][] params,
                               ReportExportFormat reportType,
                               String stFileName,
                               HttpServletResponse response)
        throws CSTD0056CommonException { 
            ReportClientDocument reportClientDoc = null;
            PrintOutputController p = null;
            ServletOutputStream os = null;
            InputStream is = null;
            byte buffer[] =
                new byte[4 * 1024]; // 4K buffer
            int l = 0;

            try {
                reportClientDoc = getReportClientDoc(reportName, params);
                p = reportClientDoc.getPrintOutputController();
                is = p.export(reportType);

                response.setHeader("Content-Type",
                                   "application/octet-stream;");
                response.setHeader("Content-Disposition",
                                   new StringBuffer("attachment;filename=").append(stFileName).toString());
                response.setHeader("Content-Length",
                                   (new StringBuffer(String.valueOf(is.available()))).toString());
                os = response.getOutputStream();
                // read returns -1 only at the end of the stream. A read of 0 bytes writes nothing
                // and the loop goes on.
                while ((l = is.read(buffer)) > -1) {
                    if (l > 0) {
                        os.write(buffer, 0, l);
                    }
                }
                os.flush();
                buffer = null;
                os.flush();
            } catch (SQLException e) {
                CSTD0050CommonLogger.logStackTrace(e);
                // SQL errors go to handleCommonException; every other failure goes to
                // handleSystemException.
                CSTD0054ErrorUtil.handleCommonException(e);
            } catch (Exception e) {
                CSTD0050CommonLogger.logStackTrace(e);
                CSTD0054ErrorUtil.handleSystemException(e);
            } finally {
                try {
                    // The document is closed whether or not the download succeeded. Unlike
                    // previewReport, nothing is kept in the session.
                    if (reportClientDoc != null && reportClientDoc.isOpen()) {
                        reportClientDoc.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    is = null;
                    os = null;
                    reportClientDoc = null;
                    p = null;
                    buffer = null;
                } catch (Exception e) {
                    CSTD0054ErrorUtil.handleSystemException(e);
               }
            }
        }

    public void generateReport(String reportName, Object[][] params,
                               ReportExportFormat reportType,
                               String filePath) throws CSTD0056CommonException {
        PrintOutputController p = null;
        InputStream is = null;
        FileOutputStream fos = null;
        byte buffer[] = new byte[4 * 1024]; // 4K buffer
        ReportClientDocument reportClientDoc = null;
        try {
            reportClientDoc = getReportClientDoc(reportName, params);
            p = reportClientDoc.getPrintOutputController();
            is = p.export(reportType);

            // An existing file at filePath is overwritten.
            fos = new FileOutputStream(filePath);

            int l = 0;
            while ((l = is.read(buffer)) > -1) {
                if (l > 0) {
                    fos.write(buffer, 0, l);
                }
            }

            fos.flush();
            fos.close();
            buffer = null;
        } catch (SQLException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            CSTD0054ErrorUtil.handleCommonException(e);
        } catch (Exception e) {
            CSTD0050CommonLogger.logStackTrace(e);
            CSTD0054ErrorUtil.handleSystemException(e);
        } finally {
            try {
                // The inner catch keeps a close failure from skipping the null assignments below.
                try {
                    if (reportClientDoc != null && reportClientDoc.isOpen()) {
                        reportClientDoc.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    CSTD0054ErrorUtil.handleSystemException(e);
                }
                fos = null;
                reportClientDoc = null;
                p = null;
                buffer = null;
            }catch (Exception e) {
                CSTD0054ErrorUtil.handleSystemException(e);
           }
            
        }
    }

    /**
     * Inquires the Crystal Enterprise infostore to get the desired report.
     * @param reportName
     * @return the opened report document
     * @throws SDKException
     * @throws ReportSDKException
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    protected ReportClientDocument getReportClientDoc(String reportName) throws SDKException,
                                                                              ReportSDKException,
                                                                              SQLException,
                                                                              ClassNotFoundException {
        ReportClientDocument clientDoc = null;
        CSTD0068ConfigurationResolver resolver =
            new CSTD0068ConfigurationResolver();

        // The first call logs on with the configured credentials; later calls reuse that
        // enterprise session.
        if (_cesession == null)
            _cesession =
                    logon(this.ceUserName, this.cePassword, this.ceServerName,
                          ceAuthenticationType);

        IReportAppFactory rptAppFactory =
            (IReportAppFactory)_cesession.getService("",
                                                    "RASReportService");

        IInfoStore infoStore =
            (IInfoStore)_cesession.getService("", "InfoStore");
        // double single quotes so the name cannot break out of the literal
        String safeReportName =
            reportName == null ? null : reportName.replace("'", "''");
        // Matches SI_NAME exactly. When several objects share the name, the first one in the
        // result is opened.
        IInfoObjects oInfoObjects =
            infoStore.query("Select SI_ID From CI_INFOOBJECTS Where SI_NAME = \'" +
                            safeReportName + "\'");
        clientDoc =
                rptAppFactory.openDocument((IInfoObject)oInfoObjects.get(0),
                                           0, Locale.ENGLISH);
        // The report's database logon uses the same username and db_password keys as the JDBC log
        // handler.
        clientDoc.getDatabaseController().logon(resolver.getProperty("username"),
                                                resolver.getProperty("db_password"));

        return clientDoc;
    }

    protected ReportClientDocument getReportClientDoc(String reportName,
                                                      Object[][] params) throws SDKException,
                                                                                ReportSDKException,
                                                                                SQLException,
                                                                                ClassNotFoundException {
        ReportClientDocument reportClientDoc = null;
        reportClientDoc = getReportClientDoc(reportName);
        assignParameter(reportClientDoc, params);

        // Parameters are assigned before the refresh so the refresh uses them. With noRefreshFlag
        // set, the saved data is shown and the parameters only fill the fields.
        if (!this.noRefreshFlag)
            reportClientDoc.refreshReportDocument();
        return reportClientDoc;
    }

    /**
     * Sets the current values of the report parameters.
     * Each row of params holds two names, passed as strings, followed by an
     * Object[] of values; the row is handed to ParameterFieldController.setCurrentValues.
     * Nothing is assigned when params is null.
     */

    protected void assignParameter(ReportClientDocument reportClientDoc,
                                    Object[][] params) throws ReportSDKException {
            if (params == null)
                return;
            ParameterFieldController parameterFieldController =
                reportClientDoc.getDataDefController().getParameterFieldController();
            Object[][] parameters = params;

            // Every row must be non-null and have at least three entries. The first two must be
            // non-null, since toString is called on them, and the third must be an Object[] or the
            // cast fails.
            for (int i = 0; i < parameters.length; i++) {
                parameterFieldController.setCurrentValues(parameters[i][0].toString(),
                                                          parameters[i][1].toString(),
                                                          (Object[])params[i][2]);
            }
    }

    /**
     * this places the crystal report java object to session for future session access.
     * @param request
     * @param repClientDoc
     */
    protected void bindDocument(HttpServletRequest request,
                                ReportClientDocument repClientDoc) throws ReportSDKException {
            HttpSession session = request.getSession();
            // Only one document is kept per HTTP session. The earlier document is removed and
            // closed before the new one is stored, so a replaced document never stays open.
            ReportClientDocument prevDoc =
                (ReportClientDocument)session.getAttribute(REPORT_DOC_KEY);
            if (prevDoc != null) {
                session.removeAttribute(REPORT_DOC_KEY);
                try {
                    if (prevDoc.isOpen()) {
                        prevDoc.close();
                    }
                } finally {
                    prevDoc = null;
                }
            }
            session.setAttribute(REPORT_DOC_KEY, repClientDoc);
            // The connector is stored as well, so later requests can reach the same enterprise
            // session and call close().
            session.setAttribute(REPORT_STD_OBJ_KEY, this);
            repClientDoc = null;
    }

    /**
     * Handles any type exception. It logs the error and stores it as a request attribute.
     * @param request
     * @param t
     */
    public static void handleReportError(HttpServletRequest request,
                                         Throwable t) {
        CSTD0050CommonLogger.logStackTrace(t);
        request.setAttribute(REPORT_ERR_KEY, t);
    }

    /**
     * Standard reporting close method.  It closes the crystal enterprise connection
     */
    public void close() {
        // A second call does nothing because the session is cleared. The next report logs on
        // again.
        if (_cesession != null) {
            _cesession.logoff();
            _cesession = null;
        }
    }

    /**
     * Logs on to the servers of the configured cluster matching cms, moving on to the
     * next server when com.crystaldecisions.enterprise.ocaframework.OCAFrameworkException$AllServersDown
     * or NotFoundInDirectory is the cause; otherwise logs on to cms directly.
     * @param username
     * @param password
     * @param cms
     * @param authType
     * @return the enterprise session
     * @throws SDKException
     */
    protected IEnterpriseSession logon(String username, String password,
                                       String cms,
                                       String authType) throws SDKException {
        ISessionMgr mgr = CrystalEnterprise.getSessionMgr();
        String clusters = getAvailableClusters();
        StringTokenizer clusterTokenizer =
            null;
        if (clusters != null) {
            clusterTokenizer =
                    new StringTokenizer(clusters, ",");
        }

        // With no CMS name or no configured cluster list, the logon goes straight to cms.
        if (cms == null || cms.length() == 0 || clusterTokenizer == null || clusterTokenizer.countTokens() == 0) {
            return mgr.logon(username, password, cms, authType);
        }

        String trimmedCms = cms.trim();
        while (clusterTokenizer.hasMoreTokens()) {
            String cluster =
                clusterTokenizer.nextToken().trim();
            log(CSTD0067Constant.DEBUG, "Connecting to cluster: " + cluster + "...");
            // Matching ignores case and surrounding spaces, e.g. cms " Cluster1 " matches the
            // cluster token "cluster1".
            if (trimmedCms.equalsIgnoreCase(cluster)) {
                String servers =
                    getServersForCluster(cluster);
                if (servers != null) {
                    IEnterpriseSession es = null;
                    StringTokenizer serversTokenizer =
                        null;
                    serversTokenizer =
                            new StringTokenizer(servers, ",");
                    // Servers are tried in the listed order, and the loop stops at the first one
                    // that returns a session.
                    while (serversTokenizer.hasMoreTokens() &&
                           es == null) {
                        String serv =
                            serversTokenizer.nextToken().trim();
                        try {
                            log(CSTD0067Constant.DEBUG, "Connecting to Report Server: " + serv + "...");
                            es = mgr.logon(username, password, serv, authType);
                            log(CSTD0067Constant.DEBUG, "Connected.");
                        } catch (SDKException e) {
                            CSTD0050CommonLogger.logStackTrace(e);

                            Throwable t = e.getCause();
                            // Only these two causes move on to the next server; any other
                            // SDKException is rethrown at once.
                            if ((t instanceof com.crystaldecisions.enterprise.ocaframework.OCAFrameworkException.AllServersDown) ||
                                (t instanceof com.crystaldecisions.enterprise.ocaframework.OCAFrameworkException.NotFoundInDirectory)) {
                                // try the next server
                            } else {
                                throw e;
                            }
                        }
                        if (es != null) {
                            return es;
                        }
                    }
                }
                // No later cluster is examined after the first match, even when all of its servers
                // failed.
                break;
            }
        }
        // fall back to logging on to the CMS directly
        return mgr.logon(username, password, cms, authType);
    }

    /**
     * <pre>
     * 1- Add comma separated list of cluster names as "cms.clusters" parameter in the clusters resource bundle
     * 2- For each cluster, add following in the bundle: <br>
     * cms.clusters.&lt;cluster name&gt;=&lt;comma separated list
     * of report servers in that cluster&gt;<br>
     * For example, the two server-to-one cluster looks like this:<br>
     * cms.clusters=cluster1<br>
     * cms.clusters.cluster1=cms1.example,cms2.example
     * </pre>
     */
    private String getAvailableClusters() {
        // Not configured (no bundle or no key): null, so that the logon goes to the CMS directly.
        try {
            ResourceBundle bundle =
                ResourceBundle.getBundle("clusters");
            return bundle.getString("cms.clusters");
        } catch (java.util.MissingResourceException e) {
            return null;
        }
    }

    /**
     * Pickup cluster's member servers from the clusters resource bundle
     * <pre>
     * 2- For each cluster, add following in the bundle: <br>
     * cms.clusters.&lt;cluster name&gt;=&lt;comma separated list
     * of report servers in that cluster&gt;<br>
     * For example, the two server-to-one cluster looks like this:<br>
     * cms.clusters=cluster1<br>
     * cms.clusters.cluster1=cms1.example,cms2.example
     * </pre>
     */
    protected String getServersForCluster(String cluster) {
        // A leading "@" is dropped, so "@cluster1" reads the key cms.clusters.cluster1.
        if (cluster.startsWith("@")) {
            cluster = cluster.substring(1);
        }
        try {
            ResourceBundle bundle =
                ResourceBundle.getBundle("clusters");
            return bundle.getString("cms.clusters." + cluster);
        } catch (java.util.MissingResourceException e) {
            return null;
        }
    }

    /**
     * A logging failure only prints a stack trace, so logon never fails because of logging.
     */
    protected void log(int logLevel, String message) {
        try {
            CSTD0050CommonLogger.log("CSTD015", "CSTD0150", "", message, logLevel,
                                   getClass());
        } catch (CSTD0056CommonException e) {
            CSTD0050CommonLogger.logStackTrace(e);
        }
    }
}
