/*
 * Calls the database program named by the first argument through the shared
 * CSTD0061DirectSQLAdapter instance, binding the remaining arguments as IN parameters. Slot 0 of
 * the parameter array is registered as the OUT value, and the exit status is 0 only when
 * executePLSQL returns without throwing.
 */
package th.co.melneren.standard.batch.handler;

import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.dto.CSTD0067PLSQLDTO;

public class CSTD0082PLSQLFunctionHandler {

	/**
	 * PL/SQL Handler, will invoked PL/SQL program with defined number of parameter; only the first elements is as return
	 */
	public static void main(String[] args) {
		int returnCode = 1;
		CSTD0061DirectSQLAdapter adapter = null;
		
		if (args.length > 0)
		{
			try
			{
				adapter = CSTD0061DirectSQLAdapter.getInstance();
				
				CSTD0067PLSQLDTO[] params = null;
				
				StringBuffer plsql = new StringBuffer();
				
				plsql.append(args[0]);
				
				if (args.length > 1)
				{
					// Sized to args.length because slot 0 holds the OUT value and slots 1 to n-1
					// take args[1] onward; with only a name, the single slot is the OUT one. For
					// "pkg.fn a b" the statement becomes "pkg.fn (?,?) " with three DTOs.
					params = new CSTD0067PLSQLDTO[args.length];
					plsql.append(" (");
				}
				else
					params = new CSTD0067PLSQLDTO[1];
				
				//initiate first element as return
				params[0] = new CSTD0067PLSQLDTO();
				params[0].setRegisteredOut();
				
				for(int i = 0; i < args.length - 1; i++)
				{
					params[i+1] = new CSTD0067PLSQLDTO();
					params[i+1].setData(args[i+1]);
					params[i+1].setRegistredIn(true);
					
					plsql.append("?");
					
					// Commas go only between placeholders, never after the last.
					if ((i+1) < (args.length - 1))
						plsql.append(",");
				}
				
				if (args.length > 1)
					plsql.append(") ");
				adapter.executePLSQL(plsql.toString(), params, true);
				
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
