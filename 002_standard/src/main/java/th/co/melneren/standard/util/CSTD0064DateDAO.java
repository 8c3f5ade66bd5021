package th.co.melneren.standard.util;

import java.sql.SQLException;
import java.util.Date;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;

/**
 *<p><strong>CSTD0064DateDAO</strong>retrieved date data for check date sequence.</p>
 * @see th.co.melneren.standard.db.CSTD0061DirectSQLAdapter
 * @see #isDateSequence(String, String, Object[])
 */
public class CSTD0064DateDAO {

    /**
     * One buffer is reused and reset on every call, and CSTD0065DateUtil holds a single static
     * instance, so concurrent calls share this buffer.
     */
    private StringBuffer stQuery;

    /**
     * Construct date DAO with default method
     */
    public CSTD0064DateDAO() {
        // Initial default String Buffer
        stQuery = new StringBuffer();
    }
    
    /**
     * <p><strong>isDateSequence</strong></p>
     * To check date sequence with given date
     * @param stTableName  - table name
     * @param stDateEndColumn  - date end column name
     * @param oWhereClauseParams  - where clause fields and parameters
     * @throws SQLException
     * @throws IllegalArgumentException
     * @return boolean
     */
    public boolean isDateSequence(String stTableName,
        String stDateEndColumn,
        Object[] oWhereClauseParams)
        throws IllegalArgumentException, SQLException
    {
		if(	oWhereClauseParams.length != 2 ||
	    	!(oWhereClauseParams[0] instanceof Object[]) ||
    	    !(oWhereClauseParams[1] instanceof Object[]))
    	{
    		throw new IllegalArgumentException(
    		"CSTD0064DateDAO: Wrong Number of Argument");
    	}

        // Clearing first keeps the text of the previous query out of this one.
        stQuery.setLength(0);  // reset
        stQuery.append(" select ");
        stQuery.append(stDateEndColumn);
        stQuery.append(" from ");
        stQuery.append(stTableName);
        stQuery.append(" where ");
        
        // Field names are pasted into the SQL text; only the values are bound as parameters, by
        // position.
        Object[] oWhereClause = (Object[])oWhereClauseParams[0]; // WHERE Field names
        Object[] oParams = (Object[])oWhereClauseParams[1];  // Parameter values;
        
        /*
         * Select dateEnd from TABLE_NAME where w1 = ? and w2 = ?...
         */
        
        if (oWhereClause.length != 1)
        {
         // Every clause but the last ends with "and"; names {A, B} with non-date values give "A= ?
         // and B= ? ".
         int iUpperBound = oWhereClause.length - 1;
         for (int i=0; i < iUpperBound; i++)
         {
         	  if(oParams[i] instanceof Date){
	          	stQuery.append(new StringBuffer().append(oWhereClause[i])
	          		.append("= to_date(?,'")
	          		.append(CSTD0067Constant.stDateFormat)
	          		.append("') and ").toString()
	          	); 
	          	// The Date is replaced in the caller's array by a string in the default pattern so
	          	// it matches the to_date pattern; the caller sees this change.
	          	oParams[i] = CSTD0065DateUtil.format((java.util.Date)oParams[i]);
	          }else{
	          	stQuery.append(new StringBuffer().append(oWhereClause[i])
	          		.append("= ? and ").toString()
	          	); 
	          }
         }
         
         // last where clause, without trailing "and"
         if(oParams[iUpperBound] instanceof Date){
         	stQuery.append(new StringBuffer().append(oWhereClause[iUpperBound])
	          		.append("= to_date(?,'")
	         		.append(CSTD0067Constant.stDateFormat)
	         		.append("') ").toString()
	         	); 
	         	oParams[iUpperBound] = CSTD0065DateUtil.format((java.util.Date)oParams[iUpperBound]);
         }else{
         	stQuery.append(new StringBuffer().append(oWhereClause[iUpperBound])
	          		.append("= ? ").toString()
	          	);
         }
        }
        else{// for when have one where Clause
        	if(oParams[0] instanceof Date){
         		stQuery.append(new StringBuffer().append(oWhereClause[0])
	          		.append("= to_date(?,'")
	         		.append(CSTD0067Constant.stDateFormat)
	         		.append("')").toString()
	         	); 
	         	oParams[0] = CSTD0065DateUtil.format((java.util.Date)oParams[0]);
          	}
          	else{
         		stQuery.append(new StringBuffer().append(oWhereClause[0])
	          		.append("= ?").toString()
	          	); 
          	}
        }
     
     CSTD0061DirectSQLAdapter oSQL = CSTD0061DirectSQLAdapter.getInstance();
     // oWhereClauseParams[1] is the same array edited above, so the converted strings are what get
     // bound.
     return(oSQL.checkDateSeqConstraint(stQuery.toString(),
        oWhereClauseParams[1]));
    }
}
