/*
 * Writes batch log rows and reads a sequence number and the database clock through a connection
 * taken from CSTD0061DBConnectionManager. Every public operation follows the same path:
 * getConnection stores a connection in the shared con field, the SQL runs through a new
 * CSTD0061DirectSQLAdapter, and closeConnection hands the connection back in a finally block.
 * Because con and adapter are instance fields, calls on one instance share that state. Failures
 * are printed or swallowed, so callers get an empty string or no effect instead of an exception.
 */
package th.co.melneren.standard.batch.receive;

import java.sql.Connection;
import java.sql.ResultSet;

import th.co.melneren.standard.db.CSTD0061DBConnectionManager;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;

/**
 * This class provides services for logging information into the database.
 * 
 *
 */
public class CSTD1251DBLogger
{
    /**
     * Connection for the current operation; it is null after a failed acquire, which makes commit
     * return at once and closeConnection skip the release.
     */
    private Connection con;
    private CSTD0061DirectSQLAdapter adapter;
    
    /**
     * Failures are printed and leave con null instead of propagating, so each caller must cope
     * with a missing connection inside its own try block.
     */
    public void getConnection() 
    {
        try 
        {
            con = CSTD0061DBConnectionManager.getInstance().acquire();
        }
        catch (Exception ex) 
        { 
            ex.printStackTrace();
            con = null;
        }
    }
    
    
    /**
     * Close database connection
     * 
     */
    public void closeConnection()
    {
        try
        {
            // Release is skipped when no connection was acquired or it is already closed; any
            // exception here is discarded.
            if((con != null) && (!con.isClosed()))
                CSTD0061DBConnectionManager.getInstance().release(con);
        }
        catch(Exception e)
        {
            e.toString();
        }
    }

    
    
    /**
     * Commit changes done in database connection 
     * 
     */
    public void commit()
    {
        try
        {
            if (con == null)
                return;
            if (con.isClosed())
                return;
            // A null or closed connection returns quietly, and any exception from commit or
            // release is dropped.
            con.commit();
            CSTD0061DBConnectionManager.getInstance().release(con);
        }
        catch (Exception e)
        {
        }
    }
        
    
    public void logBatchMessage(String [] ls_Params)
    {
        try
        {
            getConnection();
            
            // Fifteen placeholders are filled from ls_Params in column order, skipping PROC_TIME,
            // which the database sets from sysdate; for example ls_Params[7] becomes ERR_TYPE and
            // ls_Params[14] becomes APL_ID.
            String strQuery = "INSERT INTO TB_L_BATCH_LOGS"
                    + " (MODULE_ID, FUNCTION_ID, FILE_ID, FILE_NAME, USER_NAME,"
                    + " CATEGORY_CD, STAGE, PROC_TIME, ERR_TYPE, ERR_CD,"
                    + " INFO_TXT, RECORD_NO, STMT_NO, TTL_REC_CNT, TTL_ERR_CNT, APL_ID )"
                    + " VALUES "
                    + " (?, ?, ?, ?, ?, ?, ?, sysdate, ?, ?, ?, ?, ?, ?, ?, ?)";
            
            
            adapter = new CSTD0061DirectSQLAdapter();
            adapter.executeUpdate(con, strQuery, ls_Params, false);
            commit();
            closeConnection();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeConnection();
        }
    }
    

    /**
     * Obtain APL_ID from DB Sequence
     * @return
     */
    public String getAPL_ID() 
    {
        // Stays empty if the query fails or returns no row, so callers receive an empty string
        // rather than null.
        String ls_APL_ID = new String();
        String strQuery = "SELECT SEQ_PROCESS_NO.nextval from dual";

        try 
        {
            getConnection();
            adapter = new CSTD0061DirectSQLAdapter();
            ResultSet rs = adapter.executeQueryToResulSet(con, strQuery);
            if (rs.next())
                ls_APL_ID = rs.getString(1);
        }
        catch (Exception ae) 
        {
            ae.printStackTrace();
        }
        finally
        {
            closeConnection();
        }
        return ls_APL_ID;
    }

    
    private String getDBDate(String ls_DateFormat)
    {
        String strDate = new String();
        // The Oracle format mask is placed straight into the SQL text; only the three fixed masks
        // below are passed in.
        String strQuery = new StringBuffer(" select to_char(sysdate, '").append(ls_DateFormat).append("') from dual ").toString();

        try 
        {
            getConnection();
            adapter = new CSTD0061DirectSQLAdapter();
            ResultSet rs = adapter.executeQueryToResulSet(con, strQuery);
            if (rs.next())
                strDate = rs.getString(1);
        }
        catch (Exception ae) 
        {
            ae.toString();
        }
        finally
        {
            closeConnection();
        }
        return strDate;
    }    
    
    
    public String getDate()
    {
        return getDBDate("yyyyMMdd");
    }
    
    public String getDateTime()
    {
        // HH24 gives 24-hour hours and MI gives minutes, so the result is a 14-digit string, for
        // example year, month, day, hour, minute and second with no separators.
        return getDBDate("yyyyMMddHH24MISS");
    }
    
    public String getLogDateTime()
    {
        return getDBDate("yyyy-MM-dd HH24:MI:SS");
    }
    
}
