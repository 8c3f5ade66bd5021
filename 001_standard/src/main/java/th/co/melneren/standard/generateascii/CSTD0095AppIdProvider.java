/*
 * Each toString() call draws the next value of SEQ_PROCESS_NO through the direct SQL adapter and
 * returns the first row as text. Any exception is logged and "" is returned.
 */
package th.co.melneren.standard.generateascii;

import java.util.ArrayList;

import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.log.CSTD0050CommonLogger;

public class CSTD0095AppIdProvider 
{
	public String toString()
	{
		CSTD0061DirectSQLAdapter adapter = CSTD0061DirectSQLAdapter.getInstance();
		String appId = "";
		String stQuery = "select SEQ_PROCESS_NO.nextval from dual";
		try
		{
			ArrayList al = adapter.executeQuery(stQuery, null);
			// An empty or null result also leaves appId as "".
			if (al!= null && al.size() > 0)
			{
				appId	= al.get(0).toString();
			}
		}
		catch( Exception e)
		{
			CSTD0050CommonLogger.logStackTrace(e);
		}
		return appId;
	}
}
