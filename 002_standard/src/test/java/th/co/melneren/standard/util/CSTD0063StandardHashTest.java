/*
 * Tests the number formatting, integer reading and HTML filtering of CSTD0063StandardHash, and the
 * split and replace helpers of CSTD0067StringUtil.
 */
package th.co.melneren.standard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Row maps, numbers and strings. */
public class CSTD0063StandardHashTest {

    @Test
    public void formatsNumbersOfARow() {
        CSTD0063StandardHash row = new CSTD0063StandardHash();
        row.put("AMOUNT", new Double(1234567.126));
        row.put("COUNT", new Long(1234567));
        // The default formats group thousands with commas and keep the three decimals of
        // 1234567.126.
        assertEquals("1,234,567.126", row.getStringFromDouble("AMOUNT"));
        assertEquals("1,234,567", row.getStringFromLong("COUNT"));
        // The pattern ######.00 drops the grouping and rounds to two places, so .126 becomes .13.
        assertEquals("1234567.13", row.getStringFromDouble("AMOUNT", "######.00"));
        // A missing key gives null rather than an error.
        assertNull(row.getStringFromDouble("MISSING"));
        row.put("ROWS", new Integer(12));
        assertEquals(12, row.getIntValue("ROWS"));
        // getIntValue also reads a value stored as a Long.
        assertEquals(1234567, row.getIntValue("COUNT"));
        row.put("NAME", "<a & b>");
        // filter escapes <, > and & and turns each space into &nbsp;.
        assertEquals("&lt;a&nbsp;&amp;&nbsp;b&gt;", row.filter(row.getString("NAME")));
    }

    @Test
    public void splitsStrings() {
        // The empty part between the two commas is dropped, so a, b and c make 3 parts.
        assertEquals(3, CSTD0067StringUtil.split("a,b,,c", ",").length);
        // The string is cut into pieces of 3 characters, abc, def and g, with the last piece
        // holding the remainder.
        Object[] parts = CSTD0067StringUtil.splitString("abcdefg", 3);
        assertEquals("abc", parts[0]);
        assertEquals("g", parts[parts.length - 1]);
        // The dot is replaced as plain text, not treated as a pattern that matches every
        // character.
        assertEquals("x-y-z", CSTD0067StringUtil.replaceAll("x.y.z", ".", "-"));
    }
}
