/*
 * Sends two mails through the SMTP server on localhost, one plain and one with placeholders, then
 * reads the received messages back through StandIn and checks their subjects and bodies.
 */
package th.co.melneren.standard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

import th.co.melneren.standard.StandIn;

/** Mails to the SMTP server of this machine. */
public class CSTD0070MailUtilTest {

    @Test
    public void sendsMailsWithAndWithoutPlaceholders() throws Exception {
        StandIn.mail();
        // Three addresses go out in this call and one in the next, so the test expects four
        // received messages.
        CSTD0070MailUtil.sendMail("localhost", "std@localhost", "a@localhost,b@localhost", "c@localhost", null,
                "Plain subject", "Plain body");
        // The subject's {0} takes HOST1 from the first array. The body's {1} and {0} index the
        // second array, which gives "Order Y then X".
        CSTD0070MailUtil.sendMail("localhost", "std@localhost", "a@localhost", null, null, "{0} is down",
                "Order {1} then {0}", new String[] {"HOST1"}, new String[] {"X", "Y"});
        MimeMessage[] mails = StandIn.mails(4);
        assertEquals(4, mails.length);
        MimeMessage plain = null;
        MimeMessage filled = null;
        // Three messages carry the plain subject, so any one of them may end up in plain. The only
        // other message is the filled mail.
        for (MimeMessage m : mails) {
            if (m.getSubject().equals("Plain subject")) {
                plain = m;
            } else {
                filled = m;
            }
        }
        assertTrue(GreenMailUtil.getBody(plain).contains("Plain body"));
        assertEquals("HOST1 is down", filled.getSubject());
        assertTrue(GreenMailUtil.getBody(filled).contains("Order Y then X"));
    }
}
