/*
 * Stand-in for the maker's security module (th.co.melneren.security, not part of this project):
 * only the members that this project calls.
 */
package th.co.melneren.security.authorization.vo;

import java.io.Serializable;
import java.util.Set;

public class CSCD0020ScreenAccessVO implements Serializable {
    private Set buttonIds;

    /** buttonIds: the buttons of this screen the user may use. */
    public CSCD0020ScreenAccessVO(Set buttonIds) {
        this.buttonIds = buttonIds;
    }

    /** The button id, or null when the user has no access to it. */
    public String getButtonID(String buttonId) {
        return buttonIds.contains(buttonId) ? buttonId : null;
    }
}
