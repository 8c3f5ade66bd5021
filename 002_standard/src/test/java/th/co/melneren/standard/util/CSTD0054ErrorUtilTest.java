/*
 * Tests how business errors are collected into a CSTD0056CommonException, turned into Struts
 * messages, and how database errors become message keys. keyOf and wrapperKeyOf pass an
 * SQLException to CSTD0054ErrorUtil or CSTD0059ErrorWrapper, catch the CommonException it throws,
 * and return the key of its first error. If nothing is thrown, the test fails. Class setup makes a
 * parent row with one child, so deleting that parent breaks the foreign key.
 */
package th.co.melneren.standard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.exception.CSTD0058BusinessError;

/** Business errors, Struts messages and the mapping of database errors. */
public class CSTD0054ErrorUtilTest {

    @BeforeClass
    public static void database() throws Exception {
        StandIn.database();
        StandIn.update("CREATE TABLE T_PARENT (ID NUMBER(5) PRIMARY KEY)");
        StandIn.update("CREATE TABLE T_CHILD (ID NUMBER(5) PRIMARY KEY, PARENT_ID NUMBER(5) REFERENCES T_PARENT(ID))");
        StandIn.update("INSERT INTO T_PARENT VALUES (1)");
        // The child row referring to parent 1 makes the later delete of parent 1 fail with Oracle
        // error 2292.
        StandIn.update("INSERT INTO T_CHILD VALUES (1, 1)");
    }

    private static CSTD0058BusinessError first(CSTD0056CommonException e) {
        return (CSTD0058BusinessError) e.getErrorList().getErrorList().get(0);
    }

    private static String keyOf(SQLException e) {
        try {
            CSTD0054ErrorUtil.handleCommonException(e);
        } catch (CSTD0056CommonException ce) {
            return first(ce).getErrorkey();
        }
        // This line is reached only when handleCommonException returns normally, which counts as a
        // test failure.
        throw new AssertionError("no error");
    }

    @Test
    public void buildsErrorsAndStrutsMessages() {
        // Creates the exception with a first error keyed MSTD0033AERR and the substitution values
        // a and b.
        CSTD0056CommonException e = CSTD0054ErrorUtil.generateError("MSTD0033AERR", new String[] {"a", "b"}, 0);
        // Adds a second error to the same exception, this time with no value.
        CSTD0054ErrorUtil.generateError(e, "MSTD0034AERR", (String) null);
        assertEquals(2, e.getErrorList().getErrorList().size());
        assertEquals("b", first(e).getSubstitutionValues()[1]);
        // Each business error becomes one ActionMessage with the same key and the same values.
        ActionMessages messages = CSTD0054ErrorUtil.getErrors(getClass(), e);
        assertEquals(2, messages.size());
        // The first message comes from the first error added.
        ActionMessage message = (ActionMessage) messages.get().next();
        assertEquals("MSTD0033AERR", message.getKey());
        assertEquals(2, message.getValues().length);
    }

    @Test
    public void mapsDatabaseErrorsToMessageKeys() throws Exception {
        try {
            StandIn.update("DELETE FROM T_PARENT WHERE ID = 1");
            fail("parent deleted");
        } catch (SQLException e) {
            // 2292 is Oracle's child-record-found code, and keyOf maps it to MSTD0010AERR.
            assertEquals(2292, e.getErrorCode());
            assertEquals("MSTD0010AERR", keyOf(e));
        }
        // A second connection with auto-commit off holds the row lock until the rollback in
        // finally.
        Connection locker = StandIn.connect();
        locker.setAutoCommit(false);
        locker.createStatement().executeQuery("SELECT * FROM T_PARENT WHERE ID = 1 FOR UPDATE");
        try {
            // NOWAIT fails at once with error 54 instead of waiting for the lock, and that error
            // maps to MSTD0009AERR.
            StandIn.rows("SELECT * FROM T_PARENT WHERE ID = 1 FOR UPDATE NOWAIT");
            fail("row not locked");
        } catch (SQLException e) {
            assertEquals(54, e.getErrorCode());
            assertEquals("MSTD0009AERR", keyOf(e));
        } finally {
            locker.rollback();
            locker.close();
        }
        // A message that already is a message key comes back as that key. A message starting with
        // ORA-00001 maps to MSTD0006AERR even though its error code is 0.
        assertEquals("MSTD0007AERR", keyOf(new SQLException("MSTD0007AERR")));
        assertEquals("MSTD0006AERR", keyOf(new SQLException("ORA-00001: unique constraint")));
        assertEquals("deleted", "MSTD0008AERR", wrapperKeyOf(new SQLException("MSTD0008AERR")));
    }

    private static String wrapperKeyOf(SQLException e) {
        try {
            CSTD0059ErrorWrapper.handleCommonException(e);
        } catch (CSTD0056CommonException ce) {
            return first(ce).getErrorkey();
        }
        throw new AssertionError("no error");
    }
}
