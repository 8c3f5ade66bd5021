/*
 * Stand-in for the maker's security module (th.co.melneren.security, not part of this project):
 * only the members that this project calls.
 */
package th.co.melneren.security.constant;

import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;

public class CSCD00199Constants {
    /** Session attribute: a HashMap of CSCD0020SystemAccessVO, one per system the user may use. */
    public static final String SYSTEMS_INFO = "SYSTEMS_INFO";
    /** Request attribute: the CSCD0010UserInfoVO of the signed-in user. */
    public static final String USER_INFO = "USER_INFO";

    /**
     * The Struts message text for key in the request's locale, or null.
     */
    public static String getStrutsResourceString(HttpServletRequest request, String key) {
        if (request == null || key == null) {
            return null;
        }
        MessageResources messages = (MessageResources) request.getAttribute(Globals.MESSAGES_KEY);
        if (messages == null) {
            messages = (MessageResources) request.getSession().getServletContext().getAttribute(Globals.MESSAGES_KEY);
        }
        if (messages == null) {
            return null;
        }
        try {
            return messages.getMessage(request.getLocale(), key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
