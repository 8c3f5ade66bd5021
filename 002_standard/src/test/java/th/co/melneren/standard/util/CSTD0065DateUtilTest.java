/*
 * Tests date conversion, day arithmetic and sequence checks on dd/MM/yyyy strings, and the table
 * form of isDateSequence. The table form takes a table, a date column and an array that pairs key
 * column names with their values. Class setup stores period A, running from 01/01/2025 to
 * 31/03/2025.
 */
package th.co.melneren.standard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;

/** Dates, and date sequences checked against a table. */
public class CSTD0065DateUtilTest {

    @BeforeClass
    public static void database() throws Exception {
        StandIn.database();
        StandIn.update("CREATE TABLE T_PERIOD (CODE VARCHAR2(5), VALID_FROM DATE, VALID_TO DATE)");
        StandIn.update("INSERT INTO T_PERIOD VALUES ('A', TO_DATE('01/01/2025','DD/MM/YYYY'), TO_DATE('31/03/2025','DD/MM/YYYY'))");
    }

    @Test
    public void convertsAndComparesDates() throws Exception {
        Date d = CSTD0065DateUtil.convert("28/02/2024");
        // 2024 is a leap year, so two days after 28/02/2024 come 29/02 and then 01/03.
        assertEquals("01/03/2024", CSTD0065DateUtil.format(CSTD0065DateUtil.getNextDays(d, 2)));
        // The string form accepts a negative count and steps back across the year boundary.
        assertEquals("31/12/2023", CSTD0065DateUtil.getNextDays("01/01/2024", -1));
        assertTrue(CSTD0065DateUtil.isDateSequence("01/01/2024", "02/01/2024"));
        // A second date later than the first is in sequence, and an earlier one is not.
        assertFalse(CSTD0065DateUtil.isDateSequence("03/01/2024", "02/01/2024"));
        // format with no pattern gives the same dd/MM/yyyy text as getCurrentDate.
        assertEquals(CSTD0065DateUtil.format(new Date()), CSTD0065DateUtil.getCurrentDate());
    }

    @Test
    public void checksDateSequenceInATable() throws Exception {
        // The argument array holds this names array followed by a values array, matched by
        // position.
        Object[] names = {"CODE", "VALID_FROM"};
        assertFalse(CSTD0065DateUtil.isDateSequence("T_PERIOD", "VALID_TO",
                new Object[] {names, new Object[] {"A", CSTD0065DateUtil.convert("01/01/2025")}}));
        assertTrue(CSTD0065DateUtil.isDateSequence("T_PERIOD", "VALID_TO",
                new Object[] {names, new Object[] {"A", CSTD0065DateUtil.convert("02/01/2025")}}));
        // a wrong argument array gets the code's own error, not an index error
        try {
            // Only the names array is given, without the values, so the number of arguments is
            // wrong.
            CSTD0065DateUtil.isDateSequence("T_PERIOD", "VALID_TO", new Object[] {names});
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("CSTD0064DateDAO: Wrong Number of Argument", e.getMessage());
        }
    }
}
