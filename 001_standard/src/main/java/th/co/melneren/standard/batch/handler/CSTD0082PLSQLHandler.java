/*
 * Invokes the database program named by args[0] through executePLSQLToRS on a connection from
 * CSTD0061DBConnectionManager, binding args[1] onward as IN parameters, one per placeholder.
 * Unlike the function handler, no slot is reserved for an OUT value. The connection is released in
 * finally once acquired, and the exit status is 0 only when the call returns without throwing.
 */
package th.co.melneren.standard.batch.handler;

import java.sql.Connection;

import th.co.melneren.standard.db.CSTD0061DBConnectionManager;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.dto.CSTD0067PLSQLDTO;

public class CSTD0082PLSQLHandler {

	/**
	 * PL/SQL Handler, will invoked PL/SQL program with defined number of parameter; only the first elements is as return
	 */
	public static void main(String[] args) {
		int returnCode = 1;
		CSTD0061DirectSQLAdapter adapter = null;
		Connection con = null;
		
		if (args.length > 0)
		{
			try
			{
				adapter = new CSTD0061DirectSQLAdapter();
				
				CSTD0067PLSQLDTO[] params = null;
				
				//construct pl/sql function call statement; executePLSQLToRS adds "{? = call ...}"
				StringBuffer plsql = new StringBuffer();
				plsql.append(args[0]);
				
				if (args.length > 1)
				{
					plsql.append(" (");
				}
					
				// Size args.length - 1 is zero when only a name is given; then no parentheses are
				// added, so "pkg.proc" stays bare while "pkg.proc x y" becomes "pkg.proc (?,?) ".
				params = new CSTD0067PLSQLDTO[args.length - 1];
				
				for(int i = 0; i < args.length - 1; i++)
				{
					params[i] = new CSTD0067PLSQLDTO();
					params[i].setData(args[i+1]);
					params[i].setRegistredIn(true);
						
					plsql.append("?");
					
					if (i + 1 < args.length - 1)
						plsql.append(",");
				}
				
				if (args.length > 1)
					plsql.append(") ");
				
				System.out.println(plsql.toString());
				
				// Acquired only after the statement is built, so an exception while building holds
				// no connection; finally releases it only when con was set.
				con = CSTD0061DBConnectionManager.getInstance().acquire();
				
				adapter.executePLSQLToRS(con, plsql.toString(), params, true);
				
				returnCode = 0;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					if (adapter != null)
						adapter = null;
					
					if (con != null)
					{
						CSTD0061DBConnectionManager.getInstance().release(con);
						con = null;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		System.exit(returnCode);
	}

	
}
