package th.co.melneren.standard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;
import th.co.melneren.standard.dto.CSTD0062BaseDTO;
import th.co.melneren.standard.dto.CSTD0067PLSQLDTO;
import th.co.melneren.standard.util.CSTD0063StandardHash;

/** SQL access over the Oracle stand-in. */
public class CSTD0061DirectSQLAdapterTest {

    /**
     * The adapter builds this DTO from its class name, and setAll hands it the whole row as a hash
     * keyed by column name, which is why the tests read columns through values.
     */
    public static class ItemDTO implements CSTD0062BaseDTO {
        public CSTD0063StandardHash values;

        public void setAll(CSTD0063StandardHash hash) {
            values = hash;
        }
    }

    /** A database function returning a cursor over the items whose name starts with a prefix. */
    public static ResultSet itemsOf(Connection con, String prefix) throws SQLException {
        java.sql.PreparedStatement ps = con.prepareStatement("SELECT ID, NAME FROM T_ITEM WHERE NAME LIKE ? ORDER BY ID");
        // The LIKE pattern is the prefix followed by %, so the prefix EVEN1 matches EVEN10,
        // EVEN12, EVEN14, EVEN16 and EVEN18 but not EVEN20.
        ps.setString(1, prefix + "%");
        // The statement stays open because the cursor it returns must still be readable by whoever
        // called the function.
        return ps.executeQuery();
    }

    @BeforeClass
    public static void database() throws Exception {
        StandIn.database();
        StandIn.update("CREATE TABLE T_ITEM (ID NUMBER(5) PRIMARY KEY, NAME VARCHAR2(20), PRICE NUMBER(8,2), "
                + "V_USERCRE VARCHAR2(20), D_HODTCRE DATE, V_USERCHG VARCHAR2(20), D_HODTCHG DATE)");
        // Odd IDs are named ODDn and even IDs EVENn, and each price is the ID plus 0.50, so ID 3
        // becomes ODD3 at 3.50.
        for (int i = 1; i <= 25; i++) {
            StandIn.update("INSERT INTO T_ITEM (ID, NAME, PRICE) VALUES (?, ?, ?)", i, (i % 2 == 0 ? "EVEN" : "ODD") + i,
                    new BigDecimal(i + ".50"));
        }
        // Registers itemsOf by its fully qualified class name as the ITEMS_OF function, which
        // callsACursorFunction calls through the adapter.
        StandIn.update("CREATE ALIAS ITEMS_OF FOR '" + CSTD0061DirectSQLAdapterTest.class.getName() + ".itemsOf'");
    }

    @Test
    public void queriesIntoRowsAndDTOs() throws Exception {
        CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getInstance();
        // The ID is bound as the string 2. Each row comes back as an Object array in select order,
        // so index 1 holds NAME.
        ArrayList rows = adapter.executeQuery("SELECT ID, NAME FROM T_ITEM WHERE ID <= ? ORDER BY ID", new Object[] {"2"});
        assertEquals(2, rows.size());
        assertEquals("ODD1", ((Object[]) rows.get(0))[1]);
        // A single parameter can be passed bare instead of in an array, and the class name makes
        // each row an ItemDTO.
        ArrayList dtos = adapter.executeQuery("SELECT ID, NAME, PRICE FROM T_ITEM WHERE ID = ?", "3", ItemDTO.class.getName());
        CSTD0063StandardHash item = ((ItemDTO) dtos.get(0)).values;
        // In the DTO hash, ID comes back as a Long and PRICE as a Double, unlike the BigDecimal
        // returned by the single-column query below.
        assertEquals(new Long(3), item.get("ID"));
        assertEquals(new Double(3.5), item.get("PRICE"));
        assertEquals("ODD3", item.get("NAME"));
        // a single column comes back as bare values, counted as Oracle NUMBERs
        assertEquals(new BigDecimal(25), adapter.executeQuery("SELECT COUNT(*) FROM T_ITEM", null).get(0));
    }

    @Test
    public void pagesThroughTheOracleExtension() throws Exception {
        // The extended instance is a CSTD0061OracleAdapter, which the cast further down relies on.
        CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getExtendedInstance();
        String sql = "SELECT ID FROM T_ITEM WHERE ID <= 25 ORDER BY ID";
        // 25 rows at 10 a page make 3 pages: two full pages and one of 5 rows.
        assertEquals(3, adapter.getMaxPage(sql, null, 10));
        // Page 3 holds IDs 21 to 25.
        ArrayList page = adapter.executeQuery(sql, null, ItemDTO.class.getName(), 10, 3);
        // the rows of the page, then the number of pages
        assertEquals(6, page.size());
        // The page count is appended after the 5 rows, so it sits at index 5.
        assertEquals(new Integer(3), page.get(5));
        assertEquals(new Long(21), ((ItemDTO) page.get(0)).values.get("ID"));
        // the page is still read when the connection is closed on the way
        ResultSet rs = ((CSTD0061OracleAdapter) adapter).executeQueryToResultSet(adapter.getConnection(), true, sql, null, 10, 3, 20);
        // The cursor starts at ID 21, the first row of page 3.
        assertTrue(rs.next());
        assertEquals(21, rs.getInt("ID"));
        // a DTO class that is not there is an error, not an empty page
        try {
            adapter.executeQuery(sql, null, "no.such.ItemDTO", 10, 3);
            fail("no error");
        } catch (SQLException e) {
            // The error message names the class that could not be found.
            assertTrue(e.getMessage(), e.getMessage().contains("no.such.ItemDTO"));
        }
    }

    @Test
    public void insertsWithUserColumnsAndUpdates() throws Exception {
        CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getInstance();
        // In this form the user is a third argument after a single bare parameter. The checks
        // below read V_USERCHG for this row and V_USERCRE for the array form.
        adapter.executeInsert("INSERT INTO T_ITEM (ID, NAME) VALUES (?, 'SINGLE')", "101", "USER1");
        adapter.executeInsert("INSERT INTO T_ITEM (ID, NAME) VALUES (?, ?)", new Object[] {"102", "PAIR"}, "USER2");
        assertEquals("USER1", StandIn.value("SELECT V_USERCHG FROM T_ITEM WHERE ID = 101"));
        assertEquals("USER2", StandIn.value("SELECT V_USERCRE FROM T_ITEM WHERE ID = 102"));
        assertEquals(1, adapter.executeUpdate("UPDATE T_ITEM SET NAME = ? WHERE ID = ?", new Object[] {"RENAMED", "102"}));
        assertEquals("RENAMED", StandIn.value("SELECT NAME FROM T_ITEM WHERE ID = 102"));
        try {
            // Reusing ID 102 breaks the primary key, and the SQLException carries Oracle error
            // code 1.
            adapter.executeInsert("INSERT INTO T_ITEM (ID, NAME) VALUES (?, ?)", new Object[] {"102", "AGAIN"});
            fail("duplicate key accepted");
        } catch (SQLException e) {
            assertEquals(1, e.getErrorCode());
        }
    }

    @Test
    public void lockForUpdateHandsBackTheLockingConnection() throws Exception {
        CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getInstance();
        // The returned connection still holds the FOR UPDATE lock on row 5, so the update below
        // goes through that connection.
        Connection con = adapter.lockForUpdate("SELECT * FROM T_ITEM WHERE ID = ? FOR UPDATE", "5");
        assertFalse(con.isClosed());
        adapter.executeUpdate(con, "UPDATE T_ITEM SET NAME = ? WHERE ID = ?", new Object[] {"LOCKED5", "5"});
        // Closing the connection ends the lock, and the check that follows shows the update was
        // kept.
        con.close();
        assertEquals("LOCKED5", StandIn.value("SELECT NAME FROM T_ITEM WHERE ID = 5"));
        try {
            // No row has ID 999, so nothing gets locked and the adapter throws with the message
            // EQSCI0037.
            adapter.lockForUpdate("SELECT * FROM T_ITEM WHERE ID = ? FOR UPDATE", "999");
            fail("no row locked");
        } catch (SQLException e) {
            assertEquals("EQSCI0037", e.getMessage());
        }
    }

    @Test
    public void callsACursorFunction() throws Exception {
        CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getInstance();
        CSTD0067PLSQLDTO prefix = new CSTD0067PLSQLDTO();
        // The prefix is passed in as an input parameter of the function.
        prefix.setRegistredIn(true);
        prefix.setData("EVEN1");
        Connection con = adapter.getConnection();
        // The function's cursor comes back as a ResultSet on con, so con is closed only after
        // every row has been read.
        ResultSet rs = adapter.executePLSQLToRS(con, "ITEMS_OF(?)", new CSTD0067PLSQLDTO[] {prefix},
                true);
        List<Object> ids = new ArrayList<Object>();
        while (rs.next()) {
            ids.add(rs.getObject(1));
        }
        con.close();
        assertEquals(5, ids.size());
        // EVEN10 is the first match in ID order, and the ID arrives as a BigDecimal.
        assertEquals(new BigDecimal(10), ids.get(0));
    }

    @Test
    public void readsDatabaseDateAndTime() throws Exception {
        CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getInstance();
        String time = th.co.melneren.standard.util.CSTD0065DateUtil.getCurrentTime();
        // getCurrentTime starts with HH:mm, so its first five characters match the JVM clock
        // formatted the same way.
        assertEquals(new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date()), time.substring(0, 5));
        // The date comes from the database in the requested dd/MM/yyyy pattern.
        assertTrue(adapter.getCurrentDate("dd/MM/yyyy").matches("\\d\\d/\\d\\d/\\d{4}"));
    }

    @Test
    public void poolsConnections() throws Exception {
        CSTD0061DBConnectionManager manager = CSTD0061DBConnectionManager.getInstance();
        Connection con = manager.acquire();
        // Connections handed out by the manager have auto-commit turned off.
        assertFalse(con.getAutoCommit());
        // Counts ID 1 through the pooled connection, and Oracle returns the count as a BigDecimal.
        assertEquals(new BigDecimal(1), firstValue(con, "SELECT COUNT(*) FROM T_ITEM WHERE ID = 1"));
        manager.release(con);
        // release closes the connection rather than keeping it open.
        assertTrue(con.isClosed());
    }

    /**
     * Reads column 1 of the first row, so the query must return at least one row.
     */
    private static Object firstValue(Connection con, String sql) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery(sql);
        rs.next();
        return rs.getObject(1);
    }
}
