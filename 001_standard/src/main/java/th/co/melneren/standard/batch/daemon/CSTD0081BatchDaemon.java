package th.co.melneren.standard.batch.daemon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import th.co.melneren.standard.batch.admin.CSTD008ZBatchAdmin;
import th.co.melneren.standard.batch.constants.CSTD0080Constant;
import th.co.melneren.standard.batch.db.CSTD008ZDBFrame;
import th.co.melneren.standard.batch.handler.CSTD0082ScriptHandler;
import th.co.melneren.standard.batch.queue.CSTD0080BatchInfoVO;
import th.co.melneren.standard.batch.util.CSTD008ZJobUtil;
import th.co.melneren.standard.util.CSTD0065DateUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;
import th.co.melneren.standard.util.CSTD0070MailUtil;

public final class CSTD0081BatchDaemon extends TimerTask
{
	private String aliasPrefix = null;
	private static long delayDefault = 1000L;
	private static int limitDefault = 0;

	private static String RESOURCE_URL = "th/co/melneren/standard/batch/config/batchframework.properties";
	private static String RESOURCE_URL_NEW = "batchframework.properties";
	
	public static String BFW_JOBNET = "std_batch_obfw_jobnet";
	public static int BFW_DEFAULT_RETRY_COUNT = 5;
	public static int BFW_DEFAULT_RETRY_DELAY = 5000;

	private CSTD0068ConfigurationResolver resolver;
	private CSTD0068ConfigurationResolver resolverSTD;
	private int processLimit = 0;

	private CSTD008ZDBFrame db = null;
	private boolean isRunning = false;
	private int _retryCount = 0;
	private int _retryDelay = 0;
	private boolean _bUseTWS = true;
	private static String BFW_USE_TWS = "bfw_use_tws";
	private static boolean _isInMaintenancePeriod = true;

	private HashMap _overrideProcess = null;
	
	private static boolean isWindows = false;
	
	HashMap hmDependentBatchConfig = null;
	
	//monitoring VO
	CSTD0081BatchDaemonVO batchMonitoringVO = null;
	Date nextResendTime = null;
	boolean resendFlag = false;
	boolean byPassMonitoring = false;
	
	//Environment Set-up
	//variable to hold the current instance running
	String strActualServer = null;

	//variable to hold time check
	String strTimeCheck = null;

	/**
	 * Constructor of Batch Framework Daemon class
	 * @param int limit
	 * @param int retryCount DB connection retry count
	 * @param int retryDelay DB connection retry delay
	 * @param HashMap overrideProcess to override maximum process per Support ID.
	 * @throws Exception
	 */
	public CSTD0081BatchDaemon(int limit, int retryCount, int retryDelay, HashMap overrideProcess) throws Exception
	{
		initialize(limit, retryCount, retryDelay, overrideProcess);
	}
	
	
	/**
	 * Utility method to run the initialization of Batch Framework Daemon class
	 * @param int limit
	 * @param int retryCount DB connection retry count
	 * @param int retryDelay DB connection retry delay
	 * @param HashMap overrideProcess to override maximum process per Support ID.
	 * @throws Exception
	 */
	private void initialize(int limit, int retryCount, int retryDelay, HashMap overrideProcess) throws Exception
	{
		this.processLimit = limit;

		try
		{
			this._retryCount = retryCount;
			this._retryDelay = retryDelay;

			this.db = new CSTD008ZDBFrame(this._retryCount, this._retryDelay);
			
			try 
			{
				this.resolverSTD = new CSTD0068ConfigurationResolver();
				
				this.resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL_NEW);
			}
			catch (Exception e)
			{
				
			}
			
			if((this.resolver == null) || (this.resolver.isPropertyEmpty()))
			{			
				this.resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL);
			}

			StringBuffer sbAlias = new StringBuffer("BFW");
			sbAlias.append(this.resolver.getProperty(BFW_JOBNET).substring(this.resolver.getProperty(BFW_JOBNET).length()-2));
			this.aliasPrefix = sbAlias.toString();

			this._overrideProcess = overrideProcess;

			String tws = this.resolver.getProperty(BFW_USE_TWS);
			if((tws != null) && tws.equalsIgnoreCase("1"))
			{
				this._bUseTWS = false;
			}
			
			String os = System.getProperty("os.name");
			if (os.toLowerCase().indexOf("win")>= 0)
			{
				isWindows = true;
			}
			System.out.println(new StringBuffer("NOTE: This BFW is running in: ").append(os).toString());

			if(!checkConfig())
			{
				throw new Exception("Unable to instantiate BFW, some entries in config file are invalid.");
			}

			//Check if current instance running is allowed to run
			//Retrieve the current server name
	        this.strActualServer = InetAddress.getLocalHost().getHostName();
			
			//initialize class and check if current instance can run
			if (isDemonAllowedToStart() == true)
			{
				this.isRunning = true;
			}
			else
			{
				throw new Exception();
			}

			// Intermediate check during startup
			if(this.db.checkSupportIDInBatchMasterFieldExists())
			{
				System.out.println("NOTE: This BFW can function with multi process using support_id field.");
			}

			//load batch dependent batch information in the configuration
			this.hmDependentBatchConfig = getDependentBatchConfig();
			if (this.hmDependentBatchConfig != null)
			{
				System.out.println("NOTE: This BFW will use batch dependency feature.");
			}
			else
			{
				System.out.println("NOTE: This BFW will not use batch dependency feature.");
			}
			
			//load batch monitoring system master information
			System.out.println("Retrieving Monitoring Settings...");
			this.batchMonitoringVO = this.db.getValueFromSystemMaster(CSTD0080Constant.BFW_CATEGORY, CSTD0080Constant.BFW_SUB_CATEGORY_MONITORING);				
			if (this.batchMonitoringVO != null)
			{
				System.out.println("NOTE: This BFW will perform ODB execution monitoring.");
			}
			else
			{
				System.out.println("NOTE: This BFW will NOT perform ODB execution monitoring. Unable to find configuration in system master.");
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Utility method to set the TWS flag
	 */
	public void setUseTWS(boolean status)
	{
		this._bUseTWS = status;
	}

	/**
	 * Utility method to get the daemon status
	 * @return boolean
	 */
	public boolean isRunning()
	{
		return this.isRunning;
	}

	/**
	 * Utility method to build the script to be executed.
	 * @param String command
	 * @return String
	 */
	private String buildCommand(String command)
	{
		StringBuffer sbCommand = new StringBuffer();
		sbCommand.append(command);
		
		System.out.println(new StringBuffer("COMMAND: ").append(sbCommand.toString()).toString());
		
		return sbCommand.toString();
	}

	/**
	 * Utility method to build the script to be executed without showing up the log
	 * @param String command
	 * @return String
	 */
	private String silentBuildCommand(String command)
	{
		return new StringBuffer().append(command).toString();

	}

	/**
	 * Utility method to pad zero in front of the value
	 * @param int value to be padded
	 * @param String padValue to replace the pad character, in this case is Zero
	 */
	private String padZero(int value, String padValue)
	{
		String result = Integer.toString(value);
		if (result.length() == 1)
		{
			result = padValue.concat(result);
		}
		return result;
	}

	/**
	 * Utility method to convert the date into LDAP format
	 * @param Date datetime
	 * @return String specific format in LDAP 
	 */
	private String convertDatetoLDAP(Date datetime)
	{
		StringBuffer datestr = new StringBuffer();

		Calendar cal = Calendar.getInstance();

		if (datetime != null)
		{
			cal.setTime(datetime);
			datestr.append(cal.get(Calendar.YEAR));
			datestr.append(padZero(cal.get(Calendar.MONTH)+1, "0")); // Jan is 0!
			datestr.append(padZero(cal.get(Calendar.DATE), "0"));
			datestr.append(padZero(cal.get(Calendar.HOUR_OF_DAY), "0"));
			datestr.append(padZero(cal.get(Calendar.MINUTE), "0"));
			datestr.append(padZero(cal.get(Calendar.SECOND), "0"));
			datestr.append("Z");
		}
		return datestr.toString();
	}
	
	/**
	 * Utility method to pass additional information on the batch
	 * @param CSTD0080BatchInfoVO batchInfo
	 * @param String currentParam
	 * @return String additional information needed
	 */
	private String additionalParameters(CSTD0080BatchInfoVO batchInfo, String currentParam)
	{
	    StringBuffer sbParams = new StringBuffer(currentParam);

	    if(batchInfo.getSupportID() != null)
	    {
	        sbParams.append(new StringBuffer(" -s:").append(batchInfo.getSupportID()).append(" ").toString());
	    }

	    if(batchInfo.getProjectCode() != null)
	    {
	        sbParams.append(new StringBuffer(" -p:").append(batchInfo.getProjectCode()).append(" ").toString());
	    }

	    if((batchInfo.getDescription() != null) && (batchInfo.getDescription().trim().length() > 0))
	    {
	        sbParams.append(new StringBuffer(" -d:").append(batchInfo.getDescription().replace(' ', '_')).append(" ").toString());
	    }
	    
	    if((batchInfo.getAppID() != null) && (batchInfo.getAppID().trim().length() > 0))
	    {
	        sbParams.append(new StringBuffer(" -a:").append(batchInfo.getAppID()).append(" ").toString());
	    }

	    return sbParams.toString();
	}
	
	/**
	 * Utility method to build the Windows parameter to be executed on this batch
	 * @param CSTD0080BatchInfoVO batchInfo
	 * @return String
	 */
	private String buildWindowsParameter(CSTD0080BatchInfoVO batchInfo)
	{
		StringBuffer sbParams = new StringBuffer();
		String parameter = null;

		if(batchInfo != null)
		{
			sbParams.append(batchInfo.getQueueNo());
			sbParams.append(" ");
			sbParams.append(batchInfo.getRequestID()); 
			sbParams.append(" ");
			sbParams.append(batchInfo.getBatchID()); 
			sbParams.append(" ");
			sbParams.append(batchInfo.getRequestBy());
			sbParams.append(" ");
			sbParams.append(batchInfo.getShell());
			sbParams.append(" ");
			// run as is not passed on Windows
			sbParams.append(batchInfo.getParameters());

			parameter = additionalParameters(batchInfo, sbParams.toString());
		}
		
		return parameter;
	}

	/**
	 * Utility method to build the parameter to be executed on this batch
	 * @param CSTD0080BatchInfoVO batchInfo
	 * @return String
	 */
	private String buildParameter(CSTD0080BatchInfoVO batchInfo)
	{
		StringBuffer sbParams = new StringBuffer();
		String parameter = null;

		if(batchInfo != null)
		{
			sbParams.append(batchInfo.getQueueNo());
			sbParams.append(" ");
			sbParams.append(batchInfo.getRequestID()); 
			sbParams.append(" ");
			sbParams.append(batchInfo.getBatchID()); 
			sbParams.append(" ");
			sbParams.append(batchInfo.getRequestBy());
			sbParams.append(" ");
			sbParams.append(batchInfo.getShell());
			sbParams.append(" ");
			sbParams.append(batchInfo.getRunAs()); 
			sbParams.append(" ");
			sbParams.append(batchInfo.getParameters());

			parameter = additionalParameters(batchInfo, sbParams.toString());
		}
		
		return parameter;
	}

	/**
	 * Utility method to collect all batches to run, legacy and per Support ID
	 * @return Object[]
	 */
	private Object[] getAllBatchListToRun() throws Exception
	{
		Object[] allBatchList = (Object[])null;
		ArrayList batchListToRun = new ArrayList();
		
		//load batch dependent batch information in the configuration
		this.db.setDependentBatchList(this.hmDependentBatchConfig);
		
		CSTD0080BatchInfoVO[] batchList = this.db.getAllBatchToRunList(this.processLimit, null);
		
		if (batchList != null)
		{				
			System.out.println (new StringBuffer("****Count of Legacy Batch Applications to run: ").append(batchList.length).toString());
			for(int i = 0; i < batchList.length; i++)
			{
				batchListToRun.add(batchList[i]);
			}
		}

		//prevent old db runner to call this method
		if (db.checkSupportIDInBatchMasterFieldExists())
		{			
			//get all distinct support_id in the queue
			ArrayList supportIDInQueue = this.db.getSupportIDInQueue();			
			
			//if there were supports_id detected in the queue
			if (supportIDInQueue != null)
			{
				for(int x = 0; x < supportIDInQueue.size(); x++)
				{
					//set to default
					int supportIDProcessLimit = this.processLimit;
					String supportID = supportIDInQueue.get(x).toString();

					if(this._overrideProcess.containsKey(supportID))
					{
						try
						{
							supportIDProcessLimit = Integer.parseInt(this._overrideProcess.get(supportID).toString());
						}
						catch(Exception ex)
						{
							System.out.println("Error parsing override process limit per Support ID in parameters, using the default value for all.");
						}
					}
					
					batchList = this.db.getAllBatchToRunList(supportIDProcessLimit, supportID);
					
					if (batchList != null)
					{
						System.out.println (new StringBuffer("****Count of Batch Applications with SupportID: ").append(supportID).append(" to run: ").append(batchList.length).toString());				
						for(int i = 0; i < batchList.length; i++)
						{
							batchListToRun.add(batchList[i]);
						}
					}
				}
			}
		}
		
		allBatchList = batchListToRun.toArray();
				
		return allBatchList;
	}

	/**
	 * Utility method to check if the server is under maintenance
	 * @return boolean
	 */
	private boolean isMaintenanceTime()
	{
		boolean maintenanceTime = false;
		
		if(!isWindows)
		{
		    if(this._bUseTWS)
		    {
			    CSTD0082ScriptHandler handler = new CSTD0082ScriptHandler();
			    try
			    {
				    int status = handler.silentExecuteShell(silentBuildCommand(this.resolver.getProperty("std_batch_accesscheck")));
	
				    if(status > Integer.parseInt(this.resolver.getProperty("std_batch_accesscheck_resultcode_greaterthan")))
				    {
					    maintenanceTime = true;
				    }
			    }
			    catch(Exception ex)
			    {
				    // If an error occurred will not perform the maintenance period 
				    // checking. This is to prevent from system failing due to script 
				    // failures
				    System.out.println("Error encountered in checking for maintenance check. Check the configuration file.");
			    }
	
			    //release resources
			    handler = null;
		    }
		}
		
		return maintenanceTime;
	}
	
	/**
	 * Utility method to check if the file or folder configured under the key exists
	 * @param string key
	 * @return boolean
	 */
	private boolean checkFileOrFolderExists(String key)
	{
	    boolean status = false;
	    
	    try
	    {
	        String keyValue = this.resolver.getProperty(key);
	        
	        if((keyValue != null) && (keyValue.trim().length() > 0))
	        {
	            File file = new File(keyValue);
	            
	            status = file.exists();
	            
	            if(!status)
	            {
	                System.out.println(new StringBuffer("CRITICAL: Config key ").append(key).append(", with value: ").append(keyValue).append(", does not exists.").toString());
	            }
	        }
	        else
	        {
	            System.out.println(new StringBuffer("CRITICAL: Config key is required: ").append(key).toString());
	        }
	    }
	    catch(Exception ex)
	    {
	        System.out.println(new StringBuffer("CRITICAL: System error encountered when checking the resource: ").append(key).toString());
	        status = false;
	    }
	    
	    return status;
	}

	/**
	 * Utility method to check if the TWS config is valid before running
	 * the daemon.
	 * @return boolean
	 */
	private boolean checkConfig()
	{
		boolean status = true;
		boolean composerExists = false;

		if(!checkFileOrFolderExists("std_batch_tmp_folder"))
		{
		    status = false;
		}
		
		String useTWSFlag = this.resolver.getProperty(BFW_USE_TWS);

		if(isWindows)
		{
		    if(!checkFileOrFolderExists("non_tws_bfw_handler"))
		    {
		        status = false;
		    }
		    
		    if(!checkFileOrFolderExists("process_log_file_dir"))
		    {
		        status = false;
		    }
		}
		else if((useTWSFlag != null) && (useTWSFlag.trim().equals("1")))
		{
		    if(!checkFileOrFolderExists("non_tws_bfw_processor"))
		    {
		        status = false;
		    }
		    
		    if(!checkFileOrFolderExists("non_tws_bfw_handler"))
		    {
		        status = false;
		    }
		    
		    if(!checkFileOrFolderExists("process_log_file_dir"))
		    {
		        status = false;
		    }
		}
		else
		{
		    if(!checkFileOrFolderExists("std_batch_conman"))
		    {
		        status = false;
		    }
		    
		    composerExists = true;
		    
		    if(!checkFileOrFolderExists("std_batch_composer"))
		    {
		        composerExists = false;
		        status = false;
		    }
		    
		    if(!checkFileOrFolderExists("std_batch_accesscheck"))
		    {
		        status = false;
		    }

		    if(this.resolver.getProperty("std_batch_accesscheck_resultcode_greaterthan") == null)
		    {
		        System.out.println("CRITICAL: Config key std_batch_accesscheck_resultcode_greaterthan, value is required.");
		        status = false;		        
		    }
		}

		// verify the configured jobnet exists in TWS
		if(composerExists)
		{
			String twsjobnet = this.resolver.getProperty(BFW_JOBNET);
			
			if((twsjobnet != null) && (twsjobnet.trim().length() > 0))
			{
				CSTD0082ScriptHandler handler = new CSTD0082ScriptHandler();
				
				int returnCode = handler.silentExecuteShell(buildCommand(new StringBuffer(String.valueOf(this.resolver.getProperty("std_batch_composer"))).append(" display ").append(this.resolver.getProperty(BFW_JOBNET)).toString()));
				
				if(returnCode != 0)
				{
					System.out.println(new StringBuffer("CRITICAL: Config key ").append(BFW_JOBNET).append(", value does not exists in TWS.").toString());
					status = false;
				}
			}
			else
			{
				System.out.println(new StringBuffer("CRITICAL: Config key ").append(BFW_JOBNET).append(" value is required.").toString());
				status = false;
			}
		}

		return status;
	}

	/**
	 * Utility method to get the dependent batch configuration
	 * @return HashMap
	 */
	private HashMap getDependentBatchConfig() throws Exception
	{
		HashMap hmDependentBatch = null;
		
		String strAsciiSpecFile = this.resolver.getProperty("std_batch_dependency_config");
		
		try
		{
			// check if template file does exist
			if(strAsciiSpecFile == null || strAsciiSpecFile.equalsIgnoreCase(""))
			{
				return hmDependentBatch;
			}
			else // template does exist
			{
				String strBatch = null;
				ArrayList arrDependentBatch = null;			
				Element elRoot = null; 
				SAXBuilder builder = new SAXBuilder(false);
				// do not resolve external entities
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				InputStream isTemplate = null;
				File fileIn = new File(strAsciiSpecFile);
				isTemplate = new FileInputStream(fileIn);
			
				if(isTemplate != null)
				{
					hmDependentBatch = new HashMap();
					
		            elRoot = builder.build(isTemplate).getRootElement();
		            Element elementBFW = elRoot.getChild("batch-dependency");	
		            Iterator itrBatch = elementBFW.getContent().iterator();			            
		            while (itrBatch.hasNext()) 
		            {	            	
		            	Object objBatch = itrBatch.next();			                
		                if (objBatch instanceof Element) 
		                {			                	
		                    Element elementBatch = (Element) objBatch;			                    
		                    strBatch = new StringBuffer(String.valueOf(elementBatch.getAttributeValue("project_code"))).append(elementBatch.getAttributeValue("batch_id")).append(elementBatch.getAttributeValue("support_id")).toString();	
		                    arrDependentBatch = new ArrayList();			                    
		                    Iterator itrDependent = elementBatch.getContent().iterator();			                    
		                    while (itrDependent.hasNext()) 
		                    {		                    	
		                    	Object objDependent = itrDependent.next();				                    	
		                    	if(objDependent instanceof Element) 
		                    	{				                    		
		                    		Element elementDependent = (Element) objDependent;				                    			
		                    		arrDependentBatch.add(new StringBuffer(String.valueOf(elementDependent.getAttributeValue("project_code"))).append(elementDependent.getAttributeValue("batch_id")).append(elementDependent.getAttributeValue("support_id")).toString());				                    	
		                    	}				                    			                    	
		                    }			                    			
		                    hmDependentBatch.put(strBatch, arrDependentBatch);			                    
		                }
		            }		 
		   			
				}
				else
				{
					System.out.println("Problem encountered while loading batch dependency configuration.");
					throw new Exception();
				}
			}
			
		}
		catch(IOException ioe)
		{
			throw ioe;
		}
		catch(Exception e)
		{
			throw e;
		}			
			
		return hmDependentBatch;
	}
	
	/**
	 * Utility method to perform ODB monitoring
	 */
	private void performODBMonitoring()
	{		
		Date nextTimeToSend = null;
		Date lastPostingTime = null;
		Calendar cal = Calendar.getInstance();
		StringBuffer sbDebug = new StringBuffer();
		
		try
		{
			String currentTime = CSTD0065DateUtil.getCurrentDateWithFormat("yyyyMMddHH24miss");	
			sbDebug.append(new StringBuffer(String.valueOf(currentTime)).append("    ").toString());
			//Check if Monitoring should perform.
			//If resend time is not yet met, do not perform monitoring
			sbDebug.append(new StringBuffer("[isNeedToSendOrResend=").append(!this.resendFlag || (this.resendFlag && this.nextResendTime.compareTo(CSTD0065DateUtil.convert(currentTime, "yyyyMMddHHmmss")) <= 0)).append("]").toString());
			if(this.resendFlag && (!this.resendFlag || (this.resendFlag && this.nextResendTime.compareTo(CSTD0065DateUtil.convert(currentTime, "yyyyMMddHHmmss")) > 0)))
			{	
				sbDebug.append("[STATUS = SKIP SENDING - Awaiting for next resend time]");
			}
			else
			{
				//Check if Monitoring should perform.
				//if Daemon did execute ODB, do not perform monitoring
				sbDebug.append(new StringBuffer("[isNotByPassMonitoring=").append(!this.byPassMonitoring).append("]").toString());				
				if(!this.byPassMonitoring)
				{
					//determine if mail need to send
					//get the ODB count
					int cntODB = this.db.getODBOnQueueCount();	
					sbDebug.append(new StringBuffer("[ODBCount=").append(cntODB).append("]").toString());
					boolean bypassMailSending = false;
					bypassMailSending = this.db.compareOldestQueueToTimeCheck(this.strTimeCheck); //only send mail if oldest queue is still in the queue post time check
					if(cntODB > 0 && (!bypassMailSending))
					{						
						// check if time is up to send email notification
						lastPostingTime = this.db.getLastPostingTime();
						if(lastPostingTime != null)
						{
							cal.setTime(lastPostingTime);
						}
						else
						{
							cal.setTime(CSTD0065DateUtil.convert(currentTime, "yyyyMMddHHmmss"));
						}
						
						if(this.resendFlag)
						{
							cal.add(Calendar.MINUTE, this.batchMonitoringVO.getResendInterval());
						}
						else
						{
							cal.add(Calendar.MINUTE, this.batchMonitoringVO.getInterval());							
						}
						nextTimeToSend = cal.getTime();
						sbDebug.append(new StringBuffer("[isTimeToSend=").append(nextTimeToSend.compareTo(CSTD0065DateUtil.convert(currentTime, "yyyyMMddHHmmss")) <= 0).append(" ").append(CSTD0065DateUtil.format(nextTimeToSend, "yyyyMMddHHmmss")).append(" ").append(currentTime).append("]").toString());
						//check if current server time greater than or equal to next send time
						if(nextTimeToSend.compareTo(CSTD0065DateUtil.convert(currentTime, "yyyyMMddHHmmss")) <= 0)
						{
							sbDebug.append("[STATUS = SENDING EMAIL NOTIFICATION]");
							System.out.println("WARNING: Batch Daemon is not processing ODB. Sending email notification..."); 
							long idleTimeInMins = (CSTD0065DateUtil.convert(currentTime, "yyyyMMddHHmmss").getTime() - lastPostingTime.getTime()) / 60000; 
							// send mail
							CSTD0070MailUtil.sendMail(this.resolverSTD.getProperty("smtp"), this.batchMonitoringVO.getMailFrom(), this.batchMonitoringVO.getMailTO(), this.batchMonitoringVO.getMailCC(), this.batchMonitoringVO.getMailBCC(), this.batchMonitoringVO.getMailSubject(), this.batchMonitoringVO.getMailBody(),new String[] {this.strActualServer.toUpperCase()},new String[] {String.valueOf(idleTimeInMins), String.valueOf(cntODB)});
							cal.setTime(CSTD0065DateUtil.convert(currentTime, "yyyyMMddHHmmss"));
							cal.add(Calendar.MINUTE, this.batchMonitoringVO.getResendInterval());
							this.nextResendTime = cal.getTime();
							this.resendFlag = true;
						}
						else
						{
							sbDebug.append("[STATUS = SKIP SENDING - Current time is less than next sending time]");							
							this.resendFlag = false;
						}
					}
					else
					{
						sbDebug.append("[STATUS = SKIP SENDING - No ODB on Queue]");
						this.resendFlag = false;
					}
				}
				else
				{
					sbDebug.append("[STATUS = SKIP SENDING - Daemon processed ODB. No need to monitor]");
					this.resendFlag = false;					
				}
			}
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Utility method to determine if this server is marked to run the Daemon, or if there is an instance still running.
	 * @return boolean
	 */
	private boolean isDemonAllowedToStart() throws Exception
	{
		CSTD0081BatchDaemonVO batchDaemonVO = null;
		
		try
		{
			//check if running in correct server
			//Check if the system property is similar to the config property
    	    String strExpectedServer = this.resolver.getProperty("std_daemon_server");
    		
    	    //Do checking of server now
    		if (!strExpectedServer.equalsIgnoreCase(this.strActualServer))
    		{
    			//get the system master record for daemon status settings
				batchDaemonVO = this.db.getValueFromSystemMaster(CSTD0080Constant.BFW_CATEGORY, CSTD0080Constant.BFW_SUB_CATEGORY_INCORRECT_SERVER);
				System.out.println("Problem encountered while stating Batch Daemon in an incorrect server.");				
				if (batchDaemonVO != null)
				{
					System.out.println("Sending email notification..."); 
					//send an email notification to user that daemon is not running on assigned server
        			CSTD0070MailUtil.sendMail(this.resolverSTD.getProperty("smtp"), batchDaemonVO.getMailFrom(), batchDaemonVO.getMailTO(), batchDaemonVO.getMailCC(), batchDaemonVO.getMailBCC(), batchDaemonVO.getMailSubject(), batchDaemonVO.getMailBody(),new String[] {this.strActualServer.toUpperCase()},null);						
				}
				else
				{
					System.out.println("Email notification was NOT sent. Unable to find configuration in system master.");			
				}
				
				return false;
    		}
    		else //correct server
    		{   
    			//check if BFW daemon is still running
    			if (this.db.hasDaemonRunning())
    			{
    				//get the system master record for daemon status settings
					batchDaemonVO = this.db.getValueFromSystemMaster(CSTD0080Constant.BFW_CATEGORY, CSTD0080Constant.BFW_SUB_CATEGORY_STILL_RUNNING);
					System.out.println("Problem encountered while stating Batch Daemon because another instance of BFW is still running.");
    				
    				if (batchDaemonVO != null)
    				{
    					System.out.println("Sending email notification..."); 
    					//send an email notification to user that there is an exising daemon
            			CSTD0070MailUtil.sendMail(this.resolverSTD.getProperty("smtp"), batchDaemonVO.getMailFrom(), batchDaemonVO.getMailTO(), batchDaemonVO.getMailCC(), batchDaemonVO.getMailBCC(), batchDaemonVO.getMailSubject(), batchDaemonVO.getMailBody(),new String[] {this.strActualServer.toUpperCase()},null);						
    				} 
    				else
    				{
    					System.out.println("Email notification was NOT sent. Unable to find configuration in system master.");
    				}

    				return false;
    			}
    			else //daemon does not run
    			{
    				return true;
    			}
    				
    		}
		}		
		catch (UnknownHostException uhe)
		{
			System.out.println("Problem encountered while retrieving server's hostname");
			uhe.printStackTrace();
			throw uhe;
		}
		catch(SQLException sqle)
		{
			System.out.println("Problem encountered while retrieving data from System Master.");
			sqle.printStackTrace();
			throw sqle;
		}
	}
	
	/**
	 * Utility method to activate the Batch Framework Daemon
	 */
	public void run()
	{
		CSTD008ZJobUtil job = new CSTD008ZJobUtil();
		CSTD0080BatchInfoVO batchInfo = null;
		CSTD0080BatchInfoVO batchRunnerInfo = null;
		CSTD0080BatchInfoVO batchRunnerInfoTemp = new CSTD0080BatchInfoVO();
		batchRunnerInfoTemp.setBatchID(CSTD008ZJobUtil.BATCH_RUNNER_ID);
		batchRunnerInfoTemp.setProjectCode("STD");
		Object[] batchInfoList = (Object[])null;
		int status = 0;
		boolean queueprocessed = false;

		this.byPassMonitoring = false; //run the monitoring each time Daemon is executed
		
		try
		{
			//check if DB is broken by previous execution, create a sesion again
			if(db == null)
			{
			    db = new CSTD008ZDBFrame(this._retryCount, this._retryDelay);
			}

			if(!isMaintenanceTime())
			{
				if(_isInMaintenancePeriod)
				{
					System.out.println("BFW daemon is ONLINE.");
					_isInMaintenancePeriod = false;
				}

				try
				{
					batchInfoList = getAllBatchListToRun();
					//set the time check value for monitoring
					this.strTimeCheck = this.db.getDBTime();
				}
				catch(Exception ex)
				{
					// if an error occurred, might be because the conectioon problem
					// renew the retry and try again;	
					try
					{
						db = new CSTD008ZDBFrame(_retryCount, _retryDelay);
						batchInfoList = getAllBatchListToRun();
					}
					catch(Exception exx)
					{
						System.out.println("******************* FATAL ERROR Encountered, BFW connot continue.");
						exx.printStackTrace();
						System.exit(1);
					}
				}

				if(batchInfoList != null)
				{
					for(int i=0; i < batchInfoList.length; i++)
					{
						// reset for each batch
						queueprocessed = false;

						batchInfo = (CSTD0080BatchInfoVO)batchInfoList[i];
						if(batchInfo != null)
						{
							try
							{
								db.setBatchStatus(batchInfo, "POSTED FOR WORK");
							}
							catch(Exception ex)
							{
								// if an error occurred, might be because the conectioon problem
								// renew the retry and try again;	
								try
								{
									db = new CSTD008ZDBFrame(_retryCount, _retryDelay);
									db.setBatchStatus(batchInfo, "POSTED FOR WORK");
								}
								catch(Exception exx)
								{
									System.out.println("******************* FATAL ERROR Encountered, BFW connot continue.");
									exx.printStackTrace();
									System.exit(1);
								}
							}

							System.out.println("*******************");
							System.out.println("Posting batch: ");
							System.out.println(new StringBuffer("BatchID: ").append(batchInfo.getBatchID()).toString());
							System.out.println(new StringBuffer("BatchName: ").append(batchInfo.getBatchName()).toString());

							try
							{
								batchRunnerInfo = db.getBatchInfo(batchRunnerInfoTemp);
							}
							catch(Exception ex)
							{
								// if an error occurred, might be because the conectioon problem
								// renew the retry and try again;	
								try
								{
									db = new CSTD008ZDBFrame(_retryCount, _retryDelay);
									batchRunnerInfo = db.getBatchInfo(batchRunnerInfoTemp);
								}
								catch(Exception exx)
								{
									System.out.println("******************* FATAL ERROR Encountered, BFW connot continue.");
									exx.printStackTrace();
									System.exit(1);
								}
							}

							System.out.println("Creating HANDLER..");

							CSTD0082ScriptHandler handler = null;

							if(isWindows)
							{
								System.out.println("SYSTEM: Using Windows process in executing ODB.");

								handler = new CSTD0082ScriptHandler(false);
								handler.executeShell(buildCommand(new StringBuffer(String.valueOf(this.resolver.getProperty("non_tws_bfw_handler"))).append(" ").append(buildWindowsParameter(batchInfo)).toString()));

								//only increment the number of running here.
								boolean bIncrementSucceed = false;
								do
								{
									try
									{
										bIncrementSucceed = db.incrementBatchStatusRunning(batchInfo);
									}
									catch(Exception ex)
									{
										// if an error occurred, might be because the conectioon problem
										// renew the retry and try again;	
										try
										{
											db = new CSTD008ZDBFrame(_retryCount, _retryDelay);
											bIncrementSucceed = db.incrementBatchStatusRunning(batchInfo);
										}
										catch(Exception exx)
										{
											exx.printStackTrace();
											System.exit(1);
										}
									}

									if(!bIncrementSucceed)
									{
										System.out.println("Error encountered in updating BFW, will retry in 1 second.");
									}
								}
								while(!bIncrementSucceed);

								queueprocessed = true;
								this.byPassMonitoring = true;
							}
							else if(this._bUseTWS && (batchRunnerInfo != null))
							{
								System.out.println("SYSTEM: Using TWS in executing ODB.");
								handler = new CSTD0082ScriptHandler();

								String basename = convertDatetoLDAP(new Date());
								String parms = job.createJobParmFile(batchInfo, basename);

								if(parms != null)
								{
									System.out.println("...temporary params definition created.");

									System.out.println("...registering parameters to tws");
									//Execute command with shell
									System.out.println("Executing java to execute unix command.");
									status = handler.executeShell(buildCommand(new StringBuffer(String.valueOf(this.resolver.getProperty("std_batch_composer"))).append(" replace ").append(parms).toString()));
									if(status > 0)
									{
										throw new Exception("..Parameter registration error.");
									}

									if(!job.deleteJobParmFile(parms))
									{
										System.out.println("Error occurred in deleting a file.");
									}
									else
									{
										System.out.println("Job parm file deleted.");
									}

									//submit the job to tws
									System.out.println("...submitting to TWS.");

									String aliasName = new StringBuffer(String.valueOf(this.aliasPrefix)).append(CSTD0065DateUtil.format(new Date(), "HHmmssSS")).toString();

									//Execute command with shell
									System.out.println("Executing java to execute unix command.");

									// submit the jobnet with conman, then check that exactly one "Submitted" line was written
									StringBuffer sbIBMSuggestedHandler = new StringBuffer(this.resolver.getProperty("std_batch_conman"));
									sbIBMSuggestedHandler.append(" ");
									sbIBMSuggestedHandler.append("\"sbs ");
									sbIBMSuggestedHandler.append(this.resolver.getProperty(BFW_JOBNET));
									sbIBMSuggestedHandler.append(" alias=");
									sbIBMSuggestedHandler.append(aliasName);
									sbIBMSuggestedHandler.append("\" > stdO 2>stdE");
									sbIBMSuggestedHandler.append(" ");
									sbIBMSuggestedHandler.append("; sleep 1 ");
									sbIBMSuggestedHandler.append(" ");
									sbIBMSuggestedHandler.append("; if [ `grep Submitted stdO | wc -l | awk '{print $1}'` != 1 ]; then exit 1; else exit 0; fi ");
									
									status = handler.executeShell(buildCommand(sbIBMSuggestedHandler.toString()));

									if(status > 0)
									{
										throw new Exception("..TWS submit error.");
									}

									//only increment the number of running here.
									boolean bIncrementSucceed = false;
									do
									{
										try
										{
											bIncrementSucceed = db.incrementBatchStatusRunning(batchInfo);
										}
										catch(Exception ex)
										{
											// if an error occurred, might be because the conectioon problem
											// renew the retry and try again;	
											try
											{
												db = new CSTD008ZDBFrame(_retryCount, _retryDelay);
												bIncrementSucceed = db.incrementBatchStatusRunning(batchInfo);
											}
											catch(Exception exx)
											{
												exx.printStackTrace();
												System.exit(1);
											}
										}

										if(!bIncrementSucceed)
										{
											System.out.println("Error encountered in updating BFW, will retry in 1 second.");
										}
									}
									while(!bIncrementSucceed);
					
									System.out.println("...successfully posted the job to tivoli.");

									queueprocessed = true;
									this.byPassMonitoring = true;
								}
							}
							else if((!this._bUseTWS) && (batchRunnerInfo != null))
							{
								System.out.println("SYSTEM: Using Normal method in executing ODB.");

								handler = new CSTD0082ScriptHandler(false);
								handler.executeShell(buildCommand(new StringBuffer(String.valueOf(this.resolver.getProperty("non_tws_bfw_processor"))).append(" ").append(buildParameter(batchInfo)).toString()));

								//only increment the number of running here.
								boolean bIncrementSucceed = false;
								do
								{
									try
									{
										bIncrementSucceed = db.incrementBatchStatusRunning(batchInfo);
									}
									catch(Exception ex)
									{
										// if an error occurred, might be because the conectioon problem
										// renew the retry and try again;	
										try
										{
											db = new CSTD008ZDBFrame(_retryCount, _retryDelay);
											bIncrementSucceed = db.incrementBatchStatusRunning(batchInfo);
										}
										catch(Exception exx)
										{
											exx.printStackTrace();
											System.exit(1);
										}
									}

									if(!bIncrementSucceed)
									{
										System.out.println("Error encountered in updating BFW, will retry in 1 second.");
									}
								}
								while(!bIncrementSucceed);

								queueprocessed = true;
								this.byPassMonitoring = true;
							}
							else if(batchRunnerInfo == null)
							{
								System.out.println("...cannot retrieve batch runner information.");
								queueprocessed = false;
							}

							try
							{
								if(queueprocessed)
								{
									db.deleteBatchQueue(batchInfo.getQueueNo());
								}
							}
							catch(Exception ex)
							{
								// if an error occurred, might be because the conectioon problem
								// renew the retry and try again;	
								try
								{
									db = new CSTD008ZDBFrame(_retryCount, _retryDelay);
									db.deleteBatchQueue(batchInfo.getQueueNo());
								}
								catch(Exception exx)
								{
									System.out.println("******************* FATAL ERROR Encountered, BFW connot continue.");
									exx.printStackTrace();
									System.exit(1);
								}
							}
						}
						else
						{
							System.out.println("No Batch Information is retrieved.");
						}
					}
				}
				
				//If there is monitoring record, perform monitoring
				if (this.batchMonitoringVO != null)
				{
					performODBMonitoring();
				}
				
			}//isMaintenanceTime
			else
			{
				if(!_isInMaintenancePeriod)
				{
					System.out.println("BFW daemon is in MAINTENANCE period.");
					_isInMaintenancePeriod = true;
				}
			}
		}//end try
		catch(SQLException sex)
		{
			try
			{
				if(db != null)
				{
					//set explicitly for DB
					db.release();
					db = new CSTD008ZDBFrame(_retryCount, _retryDelay);
				}
			}
			catch(Exception e)
			{
				this.isRunning = false;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			try
			{
				// only a batch whose running count was incremented is counted down again
				if(queueprocessed)
				{
					db.decrementBatchStatusRunning(batchInfo);
				}
			}
			catch(Exception exx)
			{
				exx.printStackTrace();
				this.isRunning = false;
			}
		}
		finally
		{
			if(batchInfo != null)
			{
				System.out.println("*******************");
			}

			if(db != null)
			{
				//set explicitly for DB
				this.db.release();
				db = null;
			}
		}
	}// end of run()

	/**
	 * Entry point of activation of this class
	 */
	public static void main(String[] args)
	{
		//set default value of delay here - if not specified through the parameter
		long delay = delayDefault;
		//set default value of process limit here - if not specified through the parameter
		int limit = limitDefault;

		TimerTask daemon = null;
		int retryCount = BFW_DEFAULT_RETRY_COUNT;
		int retryDelay = BFW_DEFAULT_RETRY_DELAY;


		CSTD008ZDBFrame dbMain = null;
		boolean bCreateFlagSucceed = false;

		if(args.length > 0)
		{
			try
			{
				ArrayList newArgs = new ArrayList();
				HashMap overrideProcessCountMap = new HashMap();

				String value = null;
				String key = null;
				int i = 0;

				for(i = 0; i < args.length; i++)
				{
					if(args[i].startsWith("-o:"))
					{
						key = args[i].substring(3);
						i++;
						value = args[i];
						overrideProcessCountMap.put(key, value);
						System.out.println(new StringBuffer("Support ID: ").append(key).append(" process limit is overriden to:").append(value).append(" maximum processes.").toString());
					}
					else
					{
						newArgs.add(args[i]);
					}
				}
				
				if(args.length != newArgs.size())
				{
					//replace the original parms with sanitized parms
					args = new String[newArgs.size()];

					for(i = 0; i < newArgs.size(); i++)
					{
						args[i] = (String)newArgs.get(i);
					}
				}
				
				try
				{
					//get first argument as delay
					delay = Long.parseLong(args[0]);

					// delay must not less than other threads, if less, overwrite with default value
					if(delay < delayDefault)
					{
						System.out.println(new StringBuffer("WARNING: Due to Synchronization problem, delay of BFW cannot be set less than ").append(delayDefault).append(" ms").toString());
						System.out.println(new StringBuffer("WARNING: Using the default delay, ").append(delayDefault).append(" ms").toString());
						delay = delayDefault;
					}
					System.out.println(new StringBuffer("Setting delay to: ").append(delay).append(" ms").toString());
				}
				catch(Exception ex)
				{
					delay = delayDefault;
					System.out.println(new StringBuffer("Error encountered parsing delay, using default value: ").append(delay).append(" ms").toString());
				}

				if(args.length > 1)
				{
					try
					{
						System.out.println(new StringBuffer("Setting concurrent process limit to: ").append(args[1]).toString());
						limit = Integer.parseInt(args[1]);
					}
					catch(Exception ex)
					{
						limit = limitDefault;
						System.out.println(new StringBuffer("Error encountered parsing delay limit, using default value: ").append(limit).toString());
					}
				}

				if(args.length > 2)
				{
					try
					{
						System.out.println(new StringBuffer("Setting connection retry count to: ").append(args[2]).toString());
						retryCount = Integer.parseInt(args[2]);
					}
					catch(Exception ex)
					{
						retryCount = BFW_DEFAULT_RETRY_COUNT;
						System.out.println(new StringBuffer("Error encountered parsing connection retry count, using default value: ").append(retryCount).toString());
					}
				}

				if(args.length > 3)
				{
					try
					{
						System.out.println(new StringBuffer("Setting connection retry delay to: ").append(args[3]).toString());
						retryDelay = Integer.parseInt(args[3]);
					}
					catch(Exception ex)
					{
						retryDelay = BFW_DEFAULT_RETRY_DELAY;
						System.out.println(new StringBuffer("Error encountered parsing connection retry delay, using default value: ").append(retryDelay).append(" ms").toString());
					}
				}

				// reset all running counts
				System.out.println("Resetting All Running Count...");
				CSTD008ZBatchAdmin batchadmin = new CSTD008ZBatchAdmin();
				batchadmin.resetBatchStatusCount();

				//instantiate the daemon now
				daemon = new CSTD0081BatchDaemon(limit, retryCount, retryDelay, overrideProcessCountMap);

				Timer timer = new Timer(true);
				timer.schedule(daemon, 0, delay);

				System.out.println("Batch Daemon started...");

				try
				{
					if (dbMain == null)
					{
						dbMain = new CSTD008ZDBFrame();						
					}	
					bCreateFlagSucceed = dbMain.createDaemonFlag();
				}
				catch (UnknownHostException uhe)
				{
					System.out.println("Problem encountered while retrieving server's hostname");		
					//there is a failure, daemon cannot be activated
					System.exit(1);
				}
				catch (Exception ex)
				{
					// if an error occurred, might be because the conectioon problem
					// renew the retry and try again;	
					try
					{
						dbMain = new CSTD008ZDBFrame();
						bCreateFlagSucceed = dbMain.createDaemonFlag();
					}
					catch (Exception exx)
					{
						exx.printStackTrace();
						System.exit(1);
					}
				}
				finally
				{				
					if (!bCreateFlagSucceed)
					{
						System.out.println("Problem encountered while creating daemon flag");		
						//there is a failure, daemon cannot be activated
						System.exit(1);
					}
					
					try 
					{
						if (dbMain != null)
						{
							dbMain.release();
						}	
					}
					catch(Exception e)
					{
						System.out.println("Problem encountered while clossing DB connection.");
					}
				}
				
				// stay inside the program as long as the daemon is running
				while(((CSTD0081BatchDaemon)daemon).isRunning())
				{
					Thread.sleep(delay);
				}

			}
			catch(Exception ex)
			{
				delay = delayDefault;
			}
			finally
			{
				// normal exit code
				if(daemon != null)
				{
					if(((CSTD0081BatchDaemon)daemon).isRunning)
					{
						System.out.println("Batch Framework Daemon exiting normally.");
						System.exit(0);
					}
					else
					{
						//allowed to run successfully but not really activated
						System.out.println("Batch Framework Daemon abnormal exit.");
						System.exit(1);
					}
				}
				else
				{
					//in case the process cannot activate the daemon class
					System.out.println("Batch Framework Daemon abnormal exit.");
					System.exit(1);
				}	
			}
		}
	}

} // end of class
