/*
 * Runs one queued batch command as a child shell process and records its progress in the batch
 * database. main removes the -s:, -p:, -u:, -d: and -a: options wherever they appear, then reads
 * the remaining arguments by position as queue number, request ID, batch ID, requester, command
 * and an optional parameter string. It marks the job PROCESSING through CSTD008ZDBFrame, runs the
 * assembled command line through CSTD0082ScriptHandler with an optional per-queue log file, and
 * records success or failure from the return code. Afterwards it retries
 * decrementBatchStatusRunning until it succeeds, releases the frame and exits with the command's
 * return code.
 */
package th.co.melneren.standard.batch.handler;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import th.co.melneren.standard.batch.db.CSTD008ZDBFrame;
import th.co.melneren.standard.batch.queue.CSTD0080BatchInfoVO;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

public class CSTD0082BatchHandler 
{
	/**
	 * Packaged fallback location, used only when the resolver built from RESOURCE_URL_NEW reports
	 * no properties.
	 */
	private static String RESOURCE_URL = "th/co/melneren/standard/batch/config/batchframework.properties";
	private static String RESOURCE_URL_NEW = "batchframework.properties";
	/**
	 * Property key whose value is a log directory prefix; the queue number is appended to it to
	 * form the log file path handed to the script handler.
	 */
	private static String PROCESS_LOG_DIR_KEY = "process_log_file_dir";
	
	/**
	 * Unix Batch Handler; this program will update status of the batch job
	 * @param args	0. Queue No
	 * 				1. Request ID
	 * 				2. Batch ID
	 * 				3. Batch Request By
	 * 				4. Actual Command
	 * 				5. (Any parameters)
	 */
	public static void main(String[] args) 
	{
		// Starts at 1 so that a call with too few positional arguments still exits with a non-zero
		// status.
		int retCode = 1;
		ArrayList newArgs = new ArrayList();
		String supportID = null;
		String projectCode = null;
		String runAs = null;
		String description = null;
		String appid = null;
		
		// Options may appear at any position; each recognised prefix is consumed and all other
		// arguments keep their relative order in newArgs, so "-p:X 5 R1 B1 U1 run.sh" leaves five
		// positionals beginning with "5".
		for(int i = 0; i < args.length; i++)
		{
			if (args[i].startsWith("-s:"))
			{
				supportID = args[i].substring(3);
				
				System.out.println(new StringBuffer("Support ID: ").append(supportID).append(" will be used for this execution.").toString());
			}
			else if (args[i].startsWith("-p:"))
			{
				projectCode = args[i].substring(3);
				
				System.out.println(new StringBuffer("Project Code: ").append(projectCode).append(" will be used for this execution.").toString());
			}
			else if (args[i].startsWith("-u:"))
			{
				runAs = args[i].substring(3);
				
				System.out.println(new StringBuffer("Run AS: ").append(runAs).append(" will be used for this execution. (nonTWS Handler)").toString());
			}
			else if (args[i].startsWith("-d:"))
			{
				// Underscores stand in for spaces so a description can travel as one word, e.g.
				// "Month_end_run" becomes "Month end run".
				description = args[i].substring(3).replace('_',' ');
				
				System.out.println(new StringBuffer("Description: ").append(description).toString());
			}
			else if (args[i].startsWith("-a:"))
			{
				appid = args[i].substring(3);
				
				System.out.println(new StringBuffer("Application ID: ").append(appid).append(" will be used for this execution. ").toString());
			}
			else
				newArgs.add(args[i]);
		}
		
		// args is rebuilt only when at least one option was removed, so the indexes below address
		// positionals only.
		if (args.length != newArgs.size())
		{
			args = new String[newArgs.size()];
			
			for(int i = 0; i < newArgs.size(); i++)
				args[i] = (String)newArgs.get(i);
		}
		
		// With fewer than five positionals no database work happens and the process exits with 1.
		if (args.length >= 5)
		{
			String queueNo = args[0];
			String requestID = args[1];
			String batchID = args[2];
			String requestBy = args[3];
			String batchShell = args[4];
			CSTD0080BatchInfoVO batchInfo =  new CSTD0080BatchInfoVO();
			
			batchInfo.setBatchID(batchID);
			batchInfo.setRequestID(requestID);
			batchInfo.setRequestBy(requestBy);
			batchInfo.setSupportID(supportID); 
			batchInfo.setProjectCode(projectCode);
			batchInfo.setAppID(appid);
			batchInfo.setDescription(description);
			
			try
			{
				// A queue number that is not an integer is stored as 9999 instead of ending the
				// run; the raw string is still used for the log file name.
				batchInfo.setQueueNo(Integer.parseInt(queueNo));
			}
			catch(Exception ex)
			{
				batchInfo.setQueueNo(9999);
			}
			
			CSTD008ZDBFrame db = null;
			
			try
			{
				db = new CSTD008ZDBFrame();
				
				StringBuffer sbShell = new StringBuffer();
				
				// With -u: the command is prefixed with sudo -H -u so it runs as that user with
				// that user's home directory.
				if (runAs != null)
				{
					sbShell.append("sudo -H -u ");
					sbShell.append(runAs);
					sbShell.append(" ");
					
				}
				
				sbShell.append(batchShell);
				
				// Only the sixth positional is treated as parameters; any later positionals are
				// ignored.
				if (args.length > 5)
				{
					String param = args[5];
					
					batchInfo.setParameters(param);
					
					if (param != null && param.trim().length() > 0)
					{
						// "::" is tested first so single colons survive inside an argument:
						// "a::b:c" yields the words "a" and "b:c". Without "::", every ":"
						// separates, so "a:b:c" appends " a b c", and a string with no colon is
						// appended whole.
						if (param.indexOf("::") > -1) //New bfw style (if param contains ::) 
						{
							String[] splitted = param.split(":{2}");
							
							for(int i = 0; i < splitted.length; i++)
							{
								sbShell.append(" ");
								sbShell.append(splitted[i]);
							}
						}
						else if (param.indexOf(":") > -1) //Old TWS style (if param contains :)
						{
							StringTokenizer tokenizer = new StringTokenizer(param, ":");
							
							while(tokenizer.hasMoreTokens())
							{
								sbShell.append(" ");
								sbShell.append(tokenizer.nextToken());
							}
						}
						else
						{
							sbShell.append(" ");
							sbShell.append(param);
						}
					}
				}
				
				// The application ID is forwarded to the command as a trailing -a: option, after
				// all parameters.
				if (appid != null)
				{
					sbShell.append(" -a:");
					sbShell.append(appid);
				}
				
				// PROCESSING is recorded before the configuration lookup and execution, so an
				// exception in either still reaches the catch that records PROBLEM ENCOUNTERED.
				db.setBatchStatus(batchInfo, "PROCESSING"); 
				
				// The short resource name is tried first; the packaged path is loaded only when it
				// yields no properties.
				CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL_NEW);
				
				if (resolver == null || resolver.isPropertyEmpty())
					resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL);
				
				System.out.println("Executing java to execute unix command.");
				
				CSTD0082ScriptHandler handler = new CSTD0082ScriptHandler();
				String logfile = resolver.getProperty(PROCESS_LOG_DIR_KEY);
				
				// Without the log directory property, logfile stays null and executeShell receives
				// null.
				if (logfile != null)
				{
					try
					{
						File logdir = new File(logfile);
						
						// mkdirs also creates missing parent directories; its boolean result is
						// not checked, so only a thrown exception clears logfile.
						if (!logdir.exists())
							logdir.mkdirs();
					}
					catch(Exception ex)
					{
						System.out.println(new StringBuffer("...error creating log directory: ").append(logfile).toString());
						
						logfile = null;
					}
					
					// The queue number is appended with no separator, so the configured value must
					// end with its own separator: "logs/" and queue "12" give "logs/12".
					if (logfile != null)
						logfile = new StringBuffer(logfile).append(queueNo).toString();
				}
				retCode = handler.executeShell(sbShell.toString(), logfile);

				// Only 0 counts as success; any other value marks the job failed and also becomes
				// the process exit status.
				if (retCode == 0)
					db.setBatchStatus(batchInfo, "SUCCESSFULLY COMPLETED"); //SUCCEED
				else
					db.setBatchStatus(batchInfo, "PROBLEM ENCOUNTERED"); //FAILED
			}
			catch(Exception ex)
			{
				ex.printStackTrace();

				//update batch status
				db.setBatchStatus(batchInfo, "PROBLEM ENCOUNTERED");
			}
			finally
			{
				// Runs after success or exception alike, but only when the database frame was
				// constructed.
				if (db != null)
				{
					boolean bDecrementSucceed = false;
					// There is no retry limit: after a false result or an exception it sleeps one
					// second and calls decrementBatchStatusRunning again, so the process does not
					// exit until that update succeeds.
					do
					{
						try
						{
							bDecrementSucceed = db.decrementBatchStatusRunning(batchInfo);
							
							if (!bDecrementSucceed)
							{
								Thread.sleep(1000);
								
								System.out.println("BFW: Error encountered in updating BFW, will retry in 1 second.");
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							try
							{
								Thread.sleep(1000);
							}
							catch(InterruptedException ie)
							{
							}
						}
					}
					while(!bDecrementSucceed);
					
					db.release();
					db = null;
				}
			}
		}
		
		// Exits with the script's return code, or 1 when execution was never reached.
		System.exit(retCode);
	}
}
