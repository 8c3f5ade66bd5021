/*
 * Launches the configured non-TWS batch handler command for one queued job. main strips the -s:,
 * -p:, -a: and -d: options, requires six positionals (queue, request, batch, requester, command,
 * run-as user) plus an optional parameter string, copies them into an instance through setters and
 * calls initiateProcess. run reads the handler command from batchframework.properties and hands
 * CSTD0082ScriptHandler one line made of the positional values followed by the options re-encoded
 * as -s:, -p:, -a:, -d: and -u:, the form the batch handlers' main methods parse. The exit status
 * reflects only whether run threw, not the child's return code.
 */
package th.co.melneren.standard.batch.handler;

import java.util.ArrayList;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

public class CSTD0082ProcessSpawnHandler implements Runnable 
{
	private String _runAsID;
	private String _runCommand;
	private String _requestID;
	private String _batchID;
	private String _requestBy;
	private String _runParams;
	private String _queueID;
	private String _supportID;
	private String _projectCD;
	private String _appID;
	private String _description;
	/**
	 * Property key naming the command to launch; its value starts the command line verbatim.
	 */
	private String NON_TWS_HANDLER = "non_tws_bfw_handler";
	private String RESOURCE_URL = "th/co/melneren/standard/batch/config/batchframework.properties";
	private String RESOURCE_URL_NEW = "batchframework.properties";
	/**
	 * Loaded on each run; RESOURCE_URL_NEW is tried first and RESOURCE_URL only when that yields
	 * no properties.
	 */
	private CSTD0068ConfigurationResolver resolver = null;
	
	public void setProjectCD(String projectCD)
	{
		_projectCD = projectCD;
	}
	
	public void setSupportID(String supportID)
	{
		_supportID = supportID;
	}
	
	public void setQueueID(String queueID)
	{
		_queueID = queueID;
	}
	
	public void setRunAsID(String runAsID)
	{
		_runAsID = runAsID;
	}
	
	public void setRunCommand(String runCommand)
	{
		_runCommand = runCommand;
	}
	
	public void setRequestID(String requestID)
	{
		_requestID = requestID;
	}
	
	public void setBatchID(String batchID)
	{
		_batchID = batchID;
	}

	public void setRequestBy(String requestBy)
	{
		_requestBy = requestBy;
	}
	
	public void setRunParams(String runParams)
	{
		_runParams = runParams;
	}
	
	/**
	 * Joins the positional values with single spaces in the order the receiving handler reads
	 * them; null fields appear as the text "null". Queue 3, request R1, batch B1, requester U1,
	 * command job.sh and params "a::b" give "3 R1 B1 U1 job.sh a::b".
	 */
	private String buildInitialParameter()
	{
		StringBuffer sbParams = new StringBuffer();
		
		sbParams.append(_queueID);
		sbParams.append(" ");
		sbParams.append(_requestID);
		sbParams.append(" ");
		sbParams.append(_batchID);
		sbParams.append(" ");
		sbParams.append(_requestBy);
		sbParams.append(" ");
		sbParams.append(_runCommand);
		sbParams.append(" ");
		sbParams.append(_runParams);
		
		return sbParams.toString();
	}
	
	/**
	 * Each option present is written as " -x:value " so it stays a separate word; absent ones are
	 * omitted. The run-as ID leaves as -u:, which the Unix batch handler turns into a sudo prefix,
	 * and the description is forwarded with its underscores, which the receiving handler converts
	 * to spaces.
	 */
	private String addExtendedParams()
	{
		StringBuffer sbParams = new StringBuffer();
		
		if (_supportID != null)
		{
			sbParams.append(" -s:");
			sbParams.append(_supportID);
			sbParams.append(" ");
		}
		
		if (_projectCD != null)
		{
			sbParams.append(" -p:");
			sbParams.append(_projectCD);
			sbParams.append(" ");
		}
		
		if (_appID != null)
		{
			sbParams.append(" -a:");
			sbParams.append(_appID);
			sbParams.append(" ");
		}
		
		if (_description != null)
		{
			sbParams.append(" -d:");
			sbParams.append(_description);
			sbParams.append(" ");
		}
		
		if (_runAsID != null)
		{
			sbParams.append(" -u:");
			sbParams.append(_runAsID);
			sbParams.append(" ");
		}
		
		return sbParams.toString();
	}
	
	public void run()
	{
		resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL_NEW);
		
		if (resolver == null || resolver.isPropertyEmpty())
			resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL);
		
		System.out.println("RUNNING.....");
		
		// When the key is missing this is null, and String.valueOf below turns it into the text
		// "null" at the start of the command.
		String nontwsbatchhandler = resolver.getProperty(NON_TWS_HANDLER);
		
		System.out.println(new StringBuffer("EXECUTING: ").append(nontwsbatchhandler).append(" ").append(buildInitialParameter()).append(" ").append(addExtendedParams()).toString());
		
		CSTD0082ScriptHandler handler = new CSTD0082ScriptHandler(); 
		// executeShell's result is not kept, so run finishes normally whatever the child returns;
		// this overload passes no log file, and both builders are called again rather than reusing
		// the printed text.
		handler.executeShell(new StringBuffer(String.valueOf(nontwsbatchhandler)).append(" ").append(buildInitialParameter()).append(" ").append(addExtendedParams()).toString());
	}
	
	/**
	 * Returns 0 when run completes without an exception and 1 otherwise; the exception is printed
	 * and logged at ERROR, and a failure while logging is only printed, so nothing escapes the
	 * catch.
	 */
	public int initiateProcess()
	{
		int nStatus = 1;
		
		try
		{
			run();
		
			nStatus = 0;
		}
		catch(Exception ex)
		{
			try
			{
				ex.printStackTrace();
			
				String sLoggedMessage = new StringBuffer("Unhandled exception occurred: ").append(ex.getMessage()).toString();
						
				CSTD0050CommonLogger.log("", "", "", sLoggedMessage, CSTD0067Constant.ERROR, CSTD0082ProcessSpawnHandler.class);
			}
			catch(Exception exx)
			{
				exx.printStackTrace();
			}
		}
		
		return nStatus;
	}
	
	/**
	 * CSTD0082ProcessSpawnHandler will spawn the non-TWS batch handler for the batch job
	 * @param args
	 */
	public static void main(String[] args)
	{
		CSTD0082ProcessSpawnHandler spawn = null;
		int nStatus = 1;

		String supportID = null;
		String projectCode = null;
		String appID = null;
		String description = null;
		
		try
		{
			ArrayList newArgs = new ArrayList();
			
			// -u: is not recognised here; such an argument stays a positional, so the run-as user
			// must arrive as the sixth positional.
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
				else if (args[i].startsWith("-a:"))
				{
					appID = args[i].substring(3);
				
					System.out.println(new StringBuffer("Application ID: ").append(appID).append(" will be used for this execution.").toString());
				}
				else if (args[i].startsWith("-d:"))
				{
					// Unlike the batch handlers, underscores are kept here and forwarded
					// unchanged.
					description = args[i].substring(3);
				
					System.out.println(new StringBuffer("Description: ").append(description).toString());
				}
				else
					newArgs.add(args[i]);
			}

			if (args.length != newArgs.size())
			{
				args = new String[newArgs.size()];
			
				for(int i = 0; i < newArgs.size(); i++)
					args[i] = (String)newArgs.get(i);
			}

			// A request without parameters arrives with 6 positionals: the shell drops the empty one.
			if (args != null && args.length >= 6)
			{
				// Created only after the positional count check, so every setter below receives a
				// value from the cleaned argument list.
				spawn = new CSTD0082ProcessSpawnHandler();
			
				spawn.setQueueID(args[0]);
				spawn.setRequestID(args[1]);
				spawn.setBatchID(args[2]);
				spawn.setRequestBy(args[3]);
				spawn.setRunCommand(args[4]);
				spawn.setRunAsID(args[5]);
				// Without a seventh positional an empty string is used, so buildInitialParameter
				// ends in a trailing space instead of "null".
				spawn.setRunParams(args.length > 6 ? args[6] : "");
			
				spawn.setSupportID(supportID);
				spawn.setProjectCD(projectCode);
				spawn.setDescription(description);
				spawn.setAppID(appID);
			
				nStatus = spawn.initiateProcess();
			}
			else
			{
				// Too few positionals only print and log the expected usage; nStatus stays 1.
				System.out.println("Invalid argument when calling CSTD0082ProcessSpawnHandler; QueueID RequestID BatchID RequestBy RunCommand RunAsID [RunParams]");
				
				CSTD0050CommonLogger.log("", "", "", "Invalid argument when calling CSTD0082ProcessSpawnHandler; QueueID RequestID BatchID RequestBy RunCommand RunAsID [RunParams]", CSTD0067Constant.ERROR, CSTD0082ProcessSpawnHandler.class);
			}
		}
		catch(CSTD0056CommonException e)
		{
			// Only CSTD0056CommonException is caught; the process still exits with the current
			// nStatus.
			CSTD0050CommonLogger.logStackTrace(e);
		}
		
		System.exit(nStatus);
	}

	/**
	 * @param _appID the _appID to set
	 */
	public void setAppID(String _appID) {
		this._appID = _appID;
	}

	/**
	 * @return the _appID
	 */
	public String getAppID() {
		return _appID;
	}

	/**
	 * @param _description the _description to set
	 */
	public void setDescription(String _description) {
		this._description = _description;
	}

	/**
	 * @return the _description
	 */
	public String getDescription() {
		return _description;
	}
}
