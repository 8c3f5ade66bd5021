/*
 * Stand-in for the maker's security module (th.co.melneren.security, not part of this project):
 * only the members that this project calls.
 */
package th.co.melneren.security.authorization.vo;

import java.io.Serializable;
import java.util.Map;

public class CSCD0020FunctionAccessVO implements Serializable {
    private Map granted;

    /** granted: the CSCD0020ScreenAccessVO of each id this user may use. */
    public CSCD0020FunctionAccessVO(Map granted) {
        this.granted = granted;
    }

    /** null when the user has no access. */
    public CSCD0020ScreenAccessVO getScreen(String screenId) {
        return (CSCD0020ScreenAccessVO) granted.get(screenId);
    }
}
