/*
 * Tests that settings are read from the default properties resource and that a missing resource
 * leaves the settings empty instead of failing. It also tests that message codes resolve with
 * their list values substituted in order, and that an unknown code throws with the code in its
 * message.
 */
package th.co.melneren.standard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Settings and messages. */
public class CSTD0068ConfigurationResolverTest {

    @Test
    public void readsSettingsAndResolvesMessages() {
        assertEquals("oracle.jdbc.OracleDriver", new CSTD0068ConfigurationResolver().getProperty("driver"));
        assertTrue(new CSTD0068ConfigurationResolver("no/such.properties").isPropertyEmpty());
        CSTD0069MessageResolver messages = new CSTD0069MessageResolver();
        assertEquals("File a.txt does not exist in /in.",
                messages.getMessage("MSTD7045BERR", new ArrayList(Arrays.asList(new String[] {"a.txt", "/in"}))));
        try {
            messages.getMessage("NOSUCHCODE", null);
            fail("unknown code resolved");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("NOSUCHCODE"));
        }
    }
}
