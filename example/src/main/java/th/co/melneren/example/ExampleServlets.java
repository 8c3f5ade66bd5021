/*
 * Servlets that each call one framework service as an application would, then answer as plain text
 * or by forwarding. Login puts access maps and a user into the session and the request, then shows
 * the button page. DownloadRequest expects a download request VO already in the session under a
 * key built from its reqid, and queues it for the user that Login stored. Export and StoredFile
 * write files to the response, and Lookup fetches each object the JNDI provider binds.
 */
package th.co.melneren.example;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import th.co.melneren.example.ExampleNaming.ItemHome;
import th.co.melneren.example.ExampleNaming.ItemLocalHome;
import th.co.melneren.example.ExampleNaming.ItemPort;
import th.co.melneren.security.authentication.vo.CSCD0010UserInfoVO;
import th.co.melneren.security.authorization.vo.CSCD0020FunctionAccessVO;
import th.co.melneren.security.authorization.vo.CSCD0020ScreenAccessVO;
import th.co.melneren.security.authorization.vo.CSCD0020SystemAccessVO;
import th.co.melneren.security.constant.CSCD00199Constants;
import th.co.melneren.standard.download.CSTD0090FileHandler;
import th.co.melneren.standard.download.CSTD0091CommonDownloader;
import th.co.melneren.standard.download.CSTD3020ODBExcelDownload;
import th.co.melneren.standard.download.vo.CSTD3020ODBExcelDownloadVO;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.lookup.CSTD0040ServiceLocator;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/** The example's servlets: each calls the framework the way an application does. */
public class ExampleServlets {

    /** The sign-in step of the security module: grants (grant=yes) or not the download button, then shows the page. */
    public static class Login extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            // Access is held in nested maps: system STD, then function STD3090, then screen
            // SCR3090, then the set of allowed buttons, here only BTN_DL.
            HashMap systems = new HashMap();
            if ("yes".equals(req.getParameter("grant"))) {
                HashMap screens = new HashMap();
                screens.put("SCR3090", new CSCD0020ScreenAccessVO(new HashSet(Arrays.asList(new String[] {"BTN_DL"}))));
                HashMap functions = new HashMap();
                functions.put("STD3090", new CSCD0020FunctionAccessVO(screens));
                systems.put("STD", new CSCD0020SystemAccessVO(functions));
            } else {
                // STD with no functions grants nothing, so the page shows no download button.
                systems.put("STD", new CSCD0020SystemAccessVO(new HashMap()));
            }
            req.getSession().setAttribute(CSCD00199Constants.SYSTEMS_INFO, systems);
            // DownloadRequest reads this user id back from the session.
            req.getSession().setAttribute("userId", "USER1");
            // The web test expects this address as the PIC email of a queued download.
            req.setAttribute(CSCD00199Constants.USER_INFO, new CSCD0010UserInfoVO("user1@localhost"));
            req.getRequestDispatcher("/button.jsp").forward(req, res);
        }
    }

    /** The page that the download button opens (download_application_url): queues the request. */
    public static class DownloadRequest extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            // The session key is the flag constant, an underscore and the reqid parameter.
            String key = CSTD3020ODBExcelDownloadVO.EXCEL_DOWNLOAD_SESSION_FLAG + "_"
                    + req.getParameter(CSTD3020ODBExcelDownloadVO.REQ_ID_PARAM);
            CSTD3020ODBExcelDownloadVO request = (CSTD3020ODBExcelDownloadVO) req.getSession().getAttribute(key);
            res.setContentType("text/plain");
            PrintWriter out = res.getWriter();
            // If no request is stored, the servlet answers a plain message with status 200 rather
            // than an error status.
            if (request == null) {
                out.println("No download request.");
                return;
            }
            try {
                String user = (String) req.getSession().getAttribute("userId");
                CSTD3020ODBExcelDownload download = new CSTD3020ODBExcelDownload();
                // type=csv queues a CSV download and any other value an Excel one. The returned
                // document id follows DOC_ID=.
                out.println("DOC_ID=" + ("csv".equals(req.getParameter("type")) ? download.requestCSVDownload(request, user)
                        : download.requestExcelDownload(request, user)));
            } catch (CSTD0056CommonException e) {
                out.println("ERROR=" + e.getMessage());
            }
        }
    }

    /** Exports a table or a query (kind=table|query|titled) as .xls or .csv (format=csv). */
    public static class Export extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            CSTD0090FileHandler handler = new CSTD0090FileHandler();
            String table = req.getParameter("table");
            String kind = req.getParameter("kind");
            // Any format other than csv gives .xls.
            boolean csv = "csv".equals(req.getParameter("format"));
            try {
                if ("table".equals(kind)) {
                    if (csv) {
                        handler.createCSV(table, res);
                    } else {
                        handler.createExcel(table, res);
                    }
                } else if ("query".equals(kind)) {
                    // The LIKE pattern is bound as a parameter, so like=I% matches the codes that
                    // start with I.
                    String sql = "SELECT * FROM " + table + " WHERE ITEM_CD LIKE ?";
                    if (csv) {
                        handler.createCSV(sql, new Object[] {req.getParameter("like")}, res);
                    } else {
                        handler.createExcel(sql, new Object[] {req.getParameter("like")}, res);
                    }
                } else {
                    // Any other kind, titled included, builds a sheet titled Item list with the
                    // headings Code and Name. The test finds Code in row 1 and the first item in
                    // row 2, both in column 1.
                    handler.createExcel("SELECT * FROM " + table, res, 1, null, "Item list", table, new String[] {"Code", "Name"});
                }
            } catch (Exception e) {
                // Every failure answers 500 with its message.
                res.sendError(500, String.valueOf(e.getMessage()));
            }
        }
    }

    /** Sends a stored file (name, type=xls|csv|txt) from the download folder. */
    public static class StoredFile extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            // The content type comes from the setting named after the type, so type=csv reads
            // csv_content_type.
            String type = new CSTD0068ConfigurationResolver().getProperty(req.getParameter("type") + "_content_type");
            try {
                CSTD0091CommonDownloader.download(req.getParameter("name"), type, res);
            } catch (CSTD0056CommonException e) {
                // A framework error answers 404, as the test expects for a file that is not in the
                // folder.
                res.sendError(404, String.valueOf(e.getMessage()));
            }
        }
    }

    /** Looks up the objects of the JNDI provider through the service locator. */
    public static class Lookup extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            res.setContentType("text/plain");
            PrintWriter out = res.getWriter();
            try {
                CSTD0040ServiceLocator locator = CSTD0040ServiceLocator.getInstance();
                Connection con = locator.getConnection("jdbc/OracleDS");
                ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM TB_M_BATCH");
                rs.next();
                out.println("batches=" + rs.getInt(1));
                // The connection is closed before the other lookups, which do not use the
                // database.
                con.close();
                // Each remaining line prints what the fetched object answers. The test expects
                // "Item A1" from the remote home's findName.
                out.println("remote=" + ((ItemHome) locator.getRemoteHome("ItemHome", ItemHome.class)).findName("A1"));
                out.println("local=" + ((ItemLocalHome) locator.getLocalHome("ItemLocalHome")).findName("A2"));
                // The test expects the bound names ItemQueue and ItemTopic to come back here.
                out.println("queue=" + locator.getQueue("ItemQueue").getQueueName());
                out.println("queueFactory=" + locator.getQueueConnectionFactory("ItemQueueFactory"));
                out.println("topic=" + locator.getTopic("ItemTopic").getTopicName());
                out.println("topicFactory=" + locator.getTopicConnectionFactory("ItemTopicFactory"));
                out.println("port=" + ((ItemPort) locator.getServicePort("ItemService", ItemPort.class)).getName("A3"));
            } catch (Exception e) {
                // Any failure is printed as ERROR= after the lines already written, and the status
                // stays 200.
                out.println("ERROR=" + e);
            }
        }
    }
}
