package th.co.melneren.standard.taglib;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;

/**
 * Writes the page's opening BODY tag. When messages are present it first writes a SCRIPT that
 * defines getErrorMsg() to show them all in one dialog.
 */
public class CSTD0059PopupErrorsTag extends TagSupport {

    protected String bundle = "org.apache.struts.action.MESSAGE";
    protected String onload;
    protected String onClick;
    protected String extraAttribute;
    protected String popupMsgLast;
    
    /**
     * The resource bundle used to look up message keys.
     */
    public String getBundle() {
        return (this.bundle);
    }

    /**
     * The resource bundle used to look up message keys.
     */
    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    /**
     * Extra attributes written into the BODY tag.
     */
    public String getExtraAttribute() {
        return (this.extraAttribute);
    }

    /**
     * Extra attributes written into the BODY tag.
     */
    public void setExtraAttribute(String extraAttribute) {
        this.extraAttribute = extraAttribute;
    }

    /**
     * When set, the onload script runs before the message popup.
     */
    public String getPopupMsgLast() {
        return (this.popupMsgLast);
    }

    /**
     * When set, the onload script runs before the message popup.
     */
    public void setPopupMsgLast(String popupMsgLast) {
        this.popupMsgLast = popupMsgLast;
    }

    /**
     * The locale whose messages we are retrieving.
     */
    protected static Locale defaultLocale = Locale.getDefault();

    protected String locale = "org.apache.struts.action.LOCALE";

    /**
     * The name of the bean containing our ActionErrors data.
     */
    protected String name = "org.apache.struts.action.ACTION_MESSAGE";

    /**
     * The message resources for this package.
     */
    protected static MessageResources messages = null;
    /**
     * The property whose messages are shown, or all messages when null.
     */
    protected String property = null;


    /**
     * The locale whose messages we are retrieving.
     */
    public String getLocale() {
        return (this.locale);
    }

    /**
     * The locale whose messages we are retrieving.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    
    /**
     * The name of the bean containing our ActionErrors data.
     */
    public String getName() {
        return (this.name);
    }

    /**
     * The name of the bean containing our ActionErrors data.
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * The property whose messages are shown, or all messages when null.
     */
    public String getProperty() {
        return (this.property);
    }

    /**
     * The property whose messages are shown, or all messages when null.
     */
    public void setProperty(String property) {
        this.property = property;
    }
    /**
     * Onload script
     */
    public String getOnload() {
        return (this.onload);
    }

    /**
     * Set Onload
     */
    public void setOnload(String onload) {
        this.onload = onload;
    }

    /**
     * Onclick script
     */
    public String getOnClick() {
        return (this.onClick);
    }

    /**
     * Set onClick
     */
    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }
    /**
     * Process the start of this tag.
     * @return javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE
     */
    public int doStartTag() throws JspException {
       // Starts empty, so a missing attribute or any failure while reading it leads to the plain
       // BODY tag with no popup.
       ActionMessages msgs = new ActionMessages();
       StringBuffer results = new StringBuffer();
       // if errors object save to ActionMessages
      try {
          // Acquire the ActionErrors we were configured to use
          Object value =
              pageContext.getAttribute(name, PageContext.REQUEST_SCOPE);
          // Only request scope is searched. A String or String[] is taken as message keys without
          // values; an ActionMessages is used as it is.
          if (value != null) {
              if (value instanceof String) {
                  msgs.add(
                      ActionMessages.GLOBAL_MESSAGE,
                      new ActionMessage((String) value));
              } else if (value instanceof String[]) {
                  String[] keys = (String[]) value;
                  for (int i = 0; i < keys.length; i++) {
                      msgs.add(
                          ActionMessages.GLOBAL_MESSAGE,
                          new ActionMessage(keys[i]));
                  }
              } else if (value instanceof ActionMessages) {
                  msgs = (ActionMessages) value;
              } else {

                  // Any exception here, this one included, is caught and logged below, so an
                  // unsupported attribute type ends up as no messages.
                  JspException e =
                      new JspException(
                          messages.getMessage(
                              "errorsTag.errors",
                              value.getClass().getName()));
                  RequestUtils.saveException(pageContext, e);
                  throw e;
              }
          }    
      } catch (Exception e) {
           CSTD0050CommonLogger.logStackTrace(e);
      } 
      // With no messages, BODY gets the given onload, onclick and extra attributes and no script.
      // onload and onClick sit inside double quotes, so they must not contain a double quote.
      if (msgs.isEmpty()) {
         results.append("<BODY TABINDEX=-1 ");
         if (onload!=null)
         results.append(new StringBuffer("ONLOAD=\""
            ).append(onload
            ).append("\" ").toString());
         if (onClick!=null)
         results.append(new StringBuffer(" ONCLICK=\""
            ).append(onClick
            ).append("\" ").toString());
          if (extraAttribute != null)
             results.append(extraAttribute);
         results.append(" ONKEYDOWN='disableMainKeys()' >");
         ResponseUtils.write(pageContext, results.toString());
         return EVAL_BODY_INCLUDE;
      }
      String message = null;
      Iterator reports = null;
      // With a property set, only messages for that property are shown. If none match, the dialog
      // still opens with empty text.
      if (property == null)
         reports = msgs.get();
      else 
         reports = msgs.get(property);
      results.append("<SCRIPT>");
      results.append("function getErrorMsg()");
      results.append("{");
      // All messages are joined into one double-quoted JavaScript string literal.
      results.append("  var a = \"");
      boolean anyCriticalError = false;   
      while (reports.hasNext()) {
            ActionMessage report = (ActionMessage) reports.next();
            Object[] reportValues = report.getValues();
            Object firstValue = (reportValues != null && reportValues.length > 0) ? reportValues[0] : null;
            // A connection failure is recognised only by an exact match of the first substitution
            // value with one of these texts, or for a refused connection by its prefix (the connect
            // descriptor follows it); any other wording is not critical. The message is still
            // added to the dialog.
            if ("Io exception: The Network Adapter could not establish the connection".equals(firstValue)
                 || "Closed Connection".equals(firstValue)
                 || "Io exception: Connection reset by peer: socket write error".equals(firstValue)
                 || (firstValue instanceof String && ((String) firstValue).startsWith("Io exception: Connection refused(DESCRIPTION="))) {
                 // A failure to write the banner is only logged and does not stop the page.
                 try {
                    CSTD0050CommonLogger.log(
                       "CSTD005"
                       , "CSTD0059",
                       "", "============================================================",
                       CSTD0067Constant.ERROR,getClass()
                    );
                    CSTD0050CommonLogger.log(
                       "CSTD005"
                       , "CSTD0059",
                       "", "CAN NOT CONNECT INTO DATABASE... ALL WINDOW WILL BE CLOSED.",
                       CSTD0067Constant.ERROR,getClass()
                    );
                    CSTD0050CommonLogger.log(
                       "CSTD005"
                       , "CSTD0059",
                       "", "============================================================",
                       CSTD0067Constant.ERROR,getClass()
                    );
                 } catch (CSTD0056CommonException e) {
                    CSTD0050CommonLogger.logStackTrace(e);
                 }
                 anyCriticalError = true;
            }
            message = RequestUtils.message(
               pageContext
               , bundle
               , locale
               , report.getKey()
               , filterValues(report.getValues())
            );
            // A null lookup adds nothing. The separator closes the literal, appends a newline and
            // an HR, then reopens it. It goes only between entries, so three messages give two
            // separators.
            if (message != null) {
               results.append(message);
               if (reports.hasNext()) {
                  results.append(" \"+'\\n'+'<HR>' + \" ");
              }
           }
       }
       results.append("\";");
       // The page must define isConfirm, closeAllWindow and disableMainKeys. This output only
       // calls them.
       results.append("isConfirm(a,'OK');");
       results.append("}");
       
       // On a connection failure closeAllWindow() runs as soon as the script is parsed, and
       // getErrorMsg() is never called. BODY then gets only the extra attributes, with no
       // TABINDEX, ONLOAD, ONCLICK or ONKEYDOWN.
       if (anyCriticalError) {
          results.append("closeAllWindow();\n");
          results.append("</SCRIPT>\n");
          results.append("<BODY ");
          if (extraAttribute != null)
             results.append(extraAttribute).append(" ");
          results.append(" >");
      } else {
          results.append("</SCRIPT>\n");
          results.append("<BODY TABINDEX=-1 ");
          if (extraAttribute != null)
             results.append(extraAttribute).append(" ");
             
          results.append("ONLOAD=\"");
          // Any non-null popupMsgLast, even an empty one, puts onload first. With onload "init()"
          // the attribute becomes "init(); javascript: var valisConfirm=getErrorMsg(); ".
          // Otherwise the popup call comes first and init() follows it.
          if (popupMsgLast != null) {
             if (onload!=null)
                results.append(onload);
             results.append("; javascript: var valisConfirm=getErrorMsg(); "
              );
           } else {
             results.append(" javascript: var valisConfirm=getErrorMsg(); "
              );
              if (onload!=null)
                results.append(onload);
           }
          // Closes the ONLOAD quote and opens onclick. The quote written next closes whichever
          // attribute is still open.
          if (onClick!=null)
             results.append(new StringBuffer("\" onclick=\""
                ).append(onClick).toString());
                
          results.append(" \" ").append(" ONKEYDOWN='disableMainKeys()' >");
       }
       ResponseUtils.write(pageContext, results.toString());
       return EVAL_BODY_INCLUDE;
    }

    /**
     * HTML-escapes String values, then doubles each backslash and writes each line break as \n so
     * it survives inside the JavaScript literal. A value C:\tmp is written as C:\\tmp and shown as
     * C:\tmp.
     */
    private static Object[] filterValues(Object[] values) {
        if (values == null)
            return null;
        Object[] filtered = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof String) {
                String text = ResponseUtils.filter((String) values[i]);
                StringBuffer sb = new StringBuffer(text.length());
                for (int j = 0; j < text.length(); j++) {
                    char c = text.charAt(j);
                    if (c == '\\')
                        sb.append("\\\\");
                    else if (c == '\n')
                        sb.append("\\n");
                    else if (c == '\r')
                        sb.append("\\r");
                    else
                        sb.append(c);
                }
                filtered[i] = sb.toString();
            } else {
                filtered[i] = values[i];
            }
        }
        return filtered;
    }

    /**
     * Release all allocated resources for this tag.
     */
    public void release() {
        // Only these four fields return to their defaults. onload, onClick, extraAttribute and
        // popupMsgLast keep their values.
        super.release();
        bundle = "org.apache.struts.action.MESSAGE";
        locale = "org.apache.struts.action.LOCALE";
        name = "org.apache.struts.action.ACTION_MESSAGE";
        property = null;
    }

}
