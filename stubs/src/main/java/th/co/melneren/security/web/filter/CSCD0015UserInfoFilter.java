/*
 * Stand-in for the maker's security module (th.co.melneren.security, not part of this project):
 * only the members that this project calls.
 */
package th.co.melneren.security.web.filter;

/** Only its class file is looked for, to find the security module's jar and manifest. */
public class CSCD0015UserInfoFilter {
}
