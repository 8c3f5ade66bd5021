package th.co.melneren.standard.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;

/** Logging to the log file and to TB_L_LOGGER. */
public class CSTD0050CommonLoggerTest {

    @BeforeClass
    public static void database() throws Exception {
        StandIn.database();
    }

    @Test
    public void logsToFileAndDatabase() throws Exception {
        // The message code MSTD7000BINF, filled with the single value Logger test, becomes the
        // text Logger test started., which both checks below expect.
        CSTD0050CommonLogger.log("APL1", "STD", "CSTD0050", "USER1", "MSTD7000BINF", "P",
                new ArrayList(Arrays.asList(new String[] {"Logger test"})), 2, 3, getClass());
        List<Object[]> rows = StandIn.rows("SELECT V_APL_ID, V_MODULE_ID, V_USERCRE, V_MESSAGE, V_MESSAGE_TYPE, V_STATUS "
                + "FROM TB_L_LOGGER WHERE V_MESSAGE_CODE = 'MSTD7000BINF' AND V_FUNCTION_ID = 'CSTD0050'");
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList(new Object[] {"APL1", "STD", "USER1", "Logger test started.", "I", "P"}),
                Arrays.asList(rows.get(0)));
        String file = new String(Files.readAllBytes(new File("/tmp/std/log/standard.log").toPath()));
        // The file line brackets the application, module, function and user before the text.
        assertTrue(file.contains("[APL1] [STD] [CSTD0050] [USER1] Logger test started."));
    }

    @Test
    public void logsThroughTheJdbcAppender() throws Exception {
        // The message contains an apostrophe, so reading it back whole shows it was stored
        // unchanged. The row is found by application APL2 and message type E.
        CSTD0052DBLogger.createDBLog("APL2", "STD", "CSTD0052", "USER2", "MSTD0000AINF", "P", "it's appended", 4, 2,
                Logger.getLogger(getClass()));
        assertEquals("it's appended", StandIn.value("SELECT V_MESSAGE FROM TB_L_LOGGER WHERE V_APL_ID = 'APL2' "
                + "AND V_MESSAGE_TYPE = 'E'"));
    }
}
