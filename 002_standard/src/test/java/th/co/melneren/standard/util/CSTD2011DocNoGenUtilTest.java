/*
 * Seeds three TB_M_SEQ rows, then asks CSTD2011DocNoGenUtil for document numbers on given dates
 * and checks the formatted results. It covers monthly keys during, after and before the last
 * update, a year key that starts in April, and a format parameter. It also checks the error key
 * raised for each of three wrong inputs.
 */
package th.co.melneren.standard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;
import th.co.melneren.standard.exception.CSTD0056CommonException;

/** Document numbers per TB_M_SEQ, in the current, a new and a past period. */
public class CSTD2011DocNoGenUtilTest {

    @BeforeClass
    public static void database() throws Exception {
        StandIn.database();
        // Every row starts at 1 with START_MONTH 4. The bound values are the code, the key
        // pattern, the current value, the number format and the last update date.
        String insert = "INSERT INTO TB_M_SEQ (SEQ_CODE, SEQ_KEY, CURRENT_VALUE, START_VALUE, DOC_NO_FORMAT, START_MONTH, "
                + "CREATE_DT, CREATE_BY, UPDATE_DT, UPDATE_BY) VALUES (?, ?, ?, 1, ?, 4, SYSDATE, 'TEST', TO_DATE(?, 'DD/MM/YYYY'), 'TEST')";
        StandIn.update(insert, "TM", "YYMM", 41, "${SEQ}-${SEQ KEY}-${XXXX}", "15/06/2024");
        StandIn.update(insert, "TY", "YY", 5, "${SEQ KEY}-${XXXXX}", "31/12/2024");
        StandIn.update(insert, "TP", "YYMMDD", 0, "${SEQ}${SEQ KEY}${XXX}-${P1}", "01/01/2025");
    }

    private static Date day(String ddMMyyyy) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy);
    }

    @Test
    public void numbersMonthlyPeriodsOnOneInstance() throws Exception {
        CSTD2011DocNoGenUtil util = new CSTD2011DocNoGenUtil();
        // June 2024 is the month of the last update, so 41 moves on to 42, padded to four digits
        // by XXXX. July is a new month and starts at 1. The later 15 June call continues June at
        // 43, and a fresh instance continues July at 2.
        assertEquals("TM-2406-0042", util.genDOCNO("TM", day("20/06/2024")));
        assertEquals("TM-2407-0001", util.genDOCNO("TM", day("02/07/2024")));
        assertEquals("TM-2406-0043", util.genDOCNO("TM", day("15/06/2024")));
        assertEquals("TM-2410-0001", util.genDOCNO("TM", day("10/10/2024")));
        assertEquals("TM-2407-0002", new CSTD2011DocNoGenUtil().genDOCNO("TM", day("31/07/2024")));
    }

    @Test
    public void numbersFiscalYears() throws Exception {
        CSTD2011DocNoGenUtil util = new CSTD2011DocNoGenUtil();
        // With START_MONTH 4 the year key runs from April. So 2 January 2025 still belongs to year
        // 24 and continues at 7, while 1 April 2025 opens year 25 at 00001.
        assertEquals("24-00006", util.genDOCNO("TY", day("31/12/2024")));
        assertEquals("24-00007", util.genDOCNO("TY", day("02/01/2025")));
        assertEquals("24-00008", util.genDOCNO("TY", day("03/01/2025")));
        assertEquals("25-00001", util.genDOCNO("TY", day("01/04/2025")));
    }

    @Test
    public void fillsParametersAndRejectsWrongInput() throws Exception {
        // A current value of 0 gives 001 under XXX, and P1 takes the first parameter.
        assertEquals("TP250101001-AB", new CSTD2011DocNoGenUtil().genDOCNO("TP", day("01/01/2025"), new String[] {"AB"}));
        // Each row is a sequence code plus a marker for passing the two parameters A and B; TP's
        // format holds only P1. The keys array gives the expected error key for each row, in
        // order.
        String[][] wrong = {{"NOSUCH", null}, {"TP", "too"}, {"O'X", null}};
        String[] keys = {"MSTD1011AERR", "MSTD1015AERR", "MSTD1014AERR"};
        for (int i = 0; i < wrong.length; i++) {
            try {
                CSTD2011DocNoGenUtil util = new CSTD2011DocNoGenUtil();
                if (wrong[i][1] == null) {
                    util.genDOCNO(wrong[i][0], day("01/01/2025"));
                } else {
                    util.genDOCNO(wrong[i][0], day("01/01/2025"), new String[] {"A", "B"});
                }
                fail(wrong[i][0]);
            } catch (CSTD0056CommonException e) {
                // The key is read from the first entry of the exception's error list.
                assertEquals(keys[i], ((th.co.melneren.standard.exception.CSTD0058BusinessError) e.getErrorList()
                        .getErrorList().get(0)).getErrorkey());
            }
        }
    }
}
