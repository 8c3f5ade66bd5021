/*
 * Renders every Struts message stored under the request's message key, followed by every one under
 * its error key, as one HTML table with one row per message holding an icon and the resolved text.
 * Texts come from the default message bundle and locale, with String substitution values
 * HTML-escaped first. A key with no resource text gets a row naming the escaped key instead. Any
 * exception while collecting or rendering replaces the output with a single error row holding the
 * escaped exception text.
 */
package th.co.melneren.standard.taglib;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * Custom tag element that shows the request's messages and errors
 * as a table.
 */
public class CSTD0059MessageTaglib extends TagSupport {

    protected static MessageResources messages = null;
    Logger logger = Logger.getLogger(getClass());
    
    /**
     * Start processing messages tag
     * @return javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE
     */
    public int doStartTag() throws JspException {
        // Struts attribute names under which the current locale and the default MessageResources
        // are found; RequestUtils.message uses them to resolve each key.
        String locale = "org.apache.struts.action.LOCALE";
        String bundle = "org.apache.struts.action.MESSAGE";
        // Stays empty when there are no messages, so an empty string is written at the end.
        StringBuffer results = new StringBuffer();
        ActionMessages messages = null;
        ActionMessages errors = null;

        try {

            // Messages are read before errors, so they are listed above errors in the table.
            messages =
                RequestUtils.getActionMessages(
                    pageContext,
                    "org.apache.struts.action.ACTION_MESSAGE");
                    
            // getActionMessages, as getActionErrors refuses the plain ActionMessages that
            // Action.saveErrors and CSTD0054ErrorUtil store
            errors =
                RequestUtils.getActionMessages(
                    pageContext,
                "org.apache.struts.action.ERROR");            		
            // Holds {key, text} pairs in display order; an empty text marks a key with no resource
            // entry, which the rendering loop reports separately.
            ArrayList arrMessage = new ArrayList();
            if (messages != null) {
                Iterator reports = messages.get();
                if (reports.hasNext()) {
                    while (reports.hasNext()) {
                        ActionMessage report = (ActionMessage) reports.next();
                        String stMessageId = report.getKey();
                        // Only the substitution values pass through filterValues; the resolved
                        // pattern itself is appended to the page as is, so markup in the resource
                        // text is kept.
                        String stMessage = RequestUtils.message(pageContext, bundle, locale, report.getKey(), filterValues(report.getValues()));
                        if (stMessage != null && stMessage.length() > 0) {
                            Object[] objMessage = {stMessageId, stMessage};
                            arrMessage.add(objMessage);
                            
                        } else {
                            Object[] objMessage = {stMessageId, ""};
                            arrMessage.add(objMessage);
                        }                                              
                    }
                }
            }
            if (errors != null) {
                Iterator errorReports = errors.get();
                if (errorReports.hasNext()) {
                    while (errorReports.hasNext()) {
                        // An ActionError is an ActionMessage too.
                        ActionMessage errorReport = (ActionMessage) errorReports.next();
                        String stMessageId = errorReport.getKey();
                        String stMessage = RequestUtils.message(pageContext, bundle, locale, errorReport.getKey(), filterValues(errorReport.getValues()));
                        if (stMessage != null && stMessage.length() > 0) {
                            Object[] objMessage = {stMessageId, stMessage};
                            arrMessage.add(objMessage);
                        } else {
                            Object[] objMessage = {stMessageId, ""};
                            arrMessage.add(objMessage);
                        }
                    }
                }
            }

           // With no collected messages nothing is appended, so no empty table is written.
           if (arrMessage != null && arrMessage.size() > 0) {
               results.append("<TABLE width=\"100%\" border=\"0\" cellpadding=\"1\" cellspacing=\"2\" class=\"Message_Table\">\n");
               for (int i=0; i<arrMessage.size(); i++) {
               Object[] objMessage = (Object[])arrMessage.get(i);
               String stMessageId = objMessage[0].toString();
               String stMessage   = objMessage[1].toString();
               if (null != stMessage && stMessage.length() > 0) {
                  //icon chosen by the last three characters of the message id
                  String stMessageType = stMessageId.substring(stMessageId.length()-3,stMessageId.length());
                  String stMessageIcon = "images/icon_error.gif";
                  if ("INF".equals(stMessageType))
                     stMessageIcon = "images/icon_info.gif";
                  if ("CFM".equals(stMessageType))
                     stMessageIcon = "images/icon_confirm.gif";
                  if ("WRN".equals(stMessageType))
                     stMessageIcon = "images/icon_alert.gif";
                  results.append("<TR><TD>\n");
                  results.append(new StringBuffer("<img src=\"").append(stMessageIcon
                     ).append("\" width=\"15\" height=\"15\" alt=\"\">").toString());
                  results.append("\n</TD><TD width=\"100%\" >\n");
                  results.append(stMessage);
                  results.append("\n</TD></TR>\n");
               } else {
                  //no message define in application properties
                  stMessage = new StringBuffer("Message Id = "
                                    ).append(ResponseUtils.filter(stMessageId)
                                    ).append(" is not exist in Application Properties"
                                    ).toString();
                  // The key is escaped with ResponseUtils.filter because it is echoed into the
                  // page.
                  results.append("<TR><TD>\n");
                  results.append("<img src=\"images/icon_error.gif\" width=\"15\" height=\"15\" alt=\"\">"
                    );
                  results.append("\n</TD><TD width=\"100%\" >\n");
                  results.append(stMessage);
                  results.append("\n</TD></TR>\n");
               }
               }
                 results.append("</TABLE>");
            }

        } catch (Exception ex) {
          // Logged at debug level only, so the failure is visible mainly through the row written
          // below.
          logger.debug(null,ex);
          String stMessage = ResponseUtils.filter(ex.toString());
          // Discards any partly built table so the page receives just this one row.
          results = new StringBuffer();
          results.append("<TR><TD>\n");
          results.append("<img src=\"images/icon_error.gif\" width=\"15\" height=\"15\" alt=\"\">"
            );
          results.append("\n</TD><TD width=\"100%\" >\n");
          results.append(stMessage);
          results.append("\n</TD></TR>\n");
        }
        ResponseUtils.write(pageContext, results.toString());
        return EVAL_BODY_INCLUDE;
    }

    /**
     * Returns a copy in which each String is HTML-escaped, so "<b>" is shown as "&lt;b&gt;", and
     * other objects pass unchanged; null stays null, meaning the message is resolved without
     * arguments.
     */
    private static Object[] filterValues(Object[] values) {
        if (values == null)
            return null;
        Object[] filtered = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            filtered[i] = (values[i] instanceof String)
                ? ResponseUtils.filter((String) values[i]) : values[i];
        }
        return filtered;
    }
}
