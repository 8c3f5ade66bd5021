/*
 * Stand-in for the maker's security module (th.co.melneren.security, not part of this project):
 * only the members that this project calls.
 */
package th.co.melneren.security.authentication.vo;

import java.io.Serializable;

public class CSCD0010UserInfoVO implements Serializable {
    private String email;

    public CSCD0010UserInfoVO(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
