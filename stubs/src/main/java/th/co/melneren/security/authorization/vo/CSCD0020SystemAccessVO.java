/*
 * Stand-in for the maker's security module (th.co.melneren.security, not part of this project):
 * only the members that this project calls.
 */
package th.co.melneren.security.authorization.vo;

import java.io.Serializable;
import java.util.Map;

public class CSCD0020SystemAccessVO implements Serializable {
    private Map granted;

    /** granted: the CSCD0020FunctionAccessVO of each id this user may use. */
    public CSCD0020SystemAccessVO(Map granted) {
        this.granted = granted;
    }

    /** null when the user has no access. */
    public CSCD0020FunctionAccessVO getFunction(String functionId) {
        return (CSCD0020FunctionAccessVO) granted.get(functionId);
    }
}
