/*
 * Runs one inbound data file through validation, header/trailer stripping and a shell-driven
 * SQL*Loader load, then archives the file and logs and mails the outcome. The full constructor
 * stores the job settings, mostly in static fields, and builds two property resolvers: one from
 * the given props file for file-specific keys, and a default one for database settings and message
 * codes. doUpload records the file and log names, validates the file, and writes a stripped .dat
 * copy to the temp directory. It then calls runBSSTD1250Upload, which turns the script's exit code
 * into the configured EXIT_SUCCESS, EXIT_WARNING or EXIT_ERROR value. Every log entry passes
 * through logMessage, which adds the shared job fields before handing off to the message handler.
 */
package th.co.melneren.standard.batch.receive;

import java.io.File;

import org.apache.log4j.Logger;

import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

public class CSTD1251InboundUpload 
{
    /**
     * These job settings are static, so all instances share them: a second full constructor call,
     * or a second doUpload, overwrites the values seen by every instance.
     */
    protected static String xs_ProjID; 
    protected static String xs_ModuleID;  
    protected static String xs_FunctionID;  
    protected static String xs_FileID;
    /**
     * Set by doUpload, not by a constructor; logMessage and runBSSTD1250Upload read it, so
     * doUpload must run first.
     */
    protected static String xs_FileName;  
    protected static String xs_UserName;
    protected static String xs_PropsFile;    
    /**
     * Per-instance, unlike the static job fields, so setAplID affects only this object.
     */
    protected String xs_APL_ID;    
    /**
     * When true, the start and UPLOAD_ERROR messages in doUpload carry an explicit status ("S" at
     * start, "E" on failure); otherwise they pass null.
     */
    protected boolean bLogAsIndividual = false; 
    protected static String xs_ConfigSeq; 
    /**
     * Passed unchanged to the validator's validate call; this class never reads it itself.
     */
    protected static boolean xs_ConfigSeqPass;       
    /**
     * Log file path given to doUpload and passed to every archive, remove and delete call and to
     * each message.
     */
    protected static String xs_LogFile;
    protected Logger logger;
    protected CSTD1251FileValidator fileValidator;
    protected CSTD1252DBLogger dbLogger; 
    protected CSTD1251MessageHandler messageHandler;
    protected CSTD1251FileHandler fileHandler;
    /**
     * Created from xs_PropsFile; supplies per-file keys such as "<FileID>.CTL", the paths and the
     * EXIT_* codes.
     */
    protected CSTD0068ConfigurationResolver resolver;  
    /**
     * Created with no props file; supplies the database uri, user, password and the message codes
     * such as UPLOAD_START.
     */
    protected CSTD0068ConfigurationResolver resolverSTD;
    
    
    /**
     * Leaves resolver and resolverSTD null; only the full constructor creates them, and logMessage
     * and both upload methods need them.
     */
    public CSTD1251InboundUpload()
    {    	    	
     	logger = Logger.getLogger(getClass().getName());
     	fileValidator = new CSTD1251FileValidator();
     	dbLogger = CSTD1252DBLogger.getInstance();
     	messageHandler = new CSTD1251MessageHandler();
     	fileHandler = new CSTD1251FileHandler();
    }
    
    public void setAplID(String value) { xs_APL_ID = value; }    
    public String getAplID() { return xs_APL_ID; }    
    public void setLogAsIndividual(boolean value) { bLogAsIndividual = value; }
    
    /**
     * ls_Mode "A" reads the function ID from the props entry "<FileID>.FUNCTION_ID", and "M" takes
     * ls_FunctionID as given. Any other mode leaves the static xs_FunctionID as it was, which is
     * null if no earlier instance set it. A null ls_Mode throws NullPointerException.
     */
    public CSTD1251InboundUpload(String ls_Mode,
                          String ls_ProjID, 
                          String ls_ConfigSeq,
                          String ls_ModuleID,                          
                          String ls_FunctionID, 
                          String ls_FileID,
                          String ls_UserName,
                          String ls_APL_ID,
                          String ls_PropsFile,
                          boolean ls_ConfigSeqPass)
    {
    	// Runs the no-argument constructor first so that the logger, validator, handlers and DB
    	// logger exist before the resolvers are built.
    	this();
        xs_ProjID = ls_ProjID;
        xs_ConfigSeq = ls_ConfigSeq;
        xs_ModuleID = ls_ModuleID;
        xs_FileID = ls_FileID;
        xs_UserName = ls_UserName;        
        xs_APL_ID = ls_APL_ID;
        xs_ConfigSeqPass = ls_ConfigSeqPass;
        xs_PropsFile = ls_PropsFile;

        resolverSTD = new CSTD0068ConfigurationResolver();
        // This resolver is needed before the mode check, because mode "A" reads FUNCTION_ID
        // through it.
        resolver = new CSTD0068ConfigurationResolver(xs_PropsFile);        
        
        if(ls_Mode.equals("A")) 
        { xs_FunctionID = resolver.getProperty(xs_FileID + ".FUNCTION_ID"); }
        else
        { if(ls_Mode.equals("M")) { xs_FunctionID = ls_FunctionID; } }

        logger.info("Inbound Upload : Function ID :: " + xs_FunctionID);
        System.out.println("Inbound Upload : Function ID :: " + xs_FunctionID);         
    }

    /**
     * Passes a null status override, so the message handler applies its own default.
     */
    protected void logMessage(String ls_ErrType, 
                           String ls_ErrCd, 
                           String ls_Value, 
                           String ls_Value1,
                           String ls_Value2,
                           String ls_Ttl_Rec_Cnt,
                           String ls_Ttl_Err_Cnt)
    {
        logMessage(ls_ErrType, ls_ErrCd, ls_Value, ls_Value1, ls_Value2
                , ls_Ttl_Rec_Cnt, ls_Ttl_Err_Cnt, null);
    }
    
    /**
     * Combines the caller's message values with the static job fields. LOG_BATCH is parsed on
     * every call, so a missing or non-numeric value throws NumberFormatException from any logging
     * call.
     */
    protected void logMessage(String ls_ErrType, 
                           String ls_ErrCd, 
                           String ls_Value, 
                           String ls_Value1,
                           String ls_Value2,
                           String ls_Ttl_Rec_Cnt,
                           String ls_Ttl_Err_Cnt,
                           String overrideMsgStatus)
    {
    	messageHandler.logMessage(ls_ErrType, ls_ErrCd, ls_Value,
    	        ls_Value1, ls_Value2, ls_Ttl_Rec_Cnt, ls_Ttl_Err_Cnt,
    	        xs_ModuleID, xs_FunctionID, xs_FileID, xs_FileName,
    	        xs_UserName, xs_APL_ID, xs_LogFile, 
    	        Integer.parseInt(resolver.getProperty("LOG_BATCH")),
    	        overrideMsgStatus);
    }
    
    
    /**
     * Executes SQL*Loader to load the specified file into the database table
     * via SQL script
     * @param ls_DataFile: Data file to be loaded
     * @return iUpload: Return value of file upload
     *              
     */     
    public int runBSSTD1250Upload(String ls_InputPath, String ls_DataFile, String ls_RecCtr)
            throws Exception
    {
        int iUpload = 0;
        // Stays -1 unless one of the three mail branches runs; sendMail's first slot is 0 on
        // success.
        int li_SendMail_Result = -1;
        String ls_SendMail_Subject = new String();
        
        try
        {
            String ls_ShellPath = resolver.getProperty("FS_SHELL_PATH");
            String ls_ProgName = resolver.getProperty("UPLOAD_SHELL");
            String ls_TmpPath = resolver.getProperty("FS_TMP_PATH");
            String ls_CTLPath = resolver.getProperty("FS_CTL_PATH");
            // Per-file control file name, for example "X.ctl", which is then joined with
            // FS_CTL_PATH "/ctl" to give "/ctl/X.ctl" whether or not the path ends in a slash.
            String ls_CTLFile = resolver.getProperty(xs_FileID + ".CTL");
            
            //append directory of control file
            if(ls_CTLPath.endsWith("/")) 
            { ls_CTLFile = ls_CTLPath + ls_CTLFile; }
            else
            { ls_CTLFile = ls_CTLPath + "/" + ls_CTLFile; }
            
            // No separator is inserted between FS_LOG_PATH and the per-file log path, so one of
            // them must carry the slash; for example "/log/" + "X" + "/" + name + ".LOG".
            String ls_SQLLogFile = resolver.getProperty("FS_LOG_PATH")
                         + resolver.getProperty(xs_FileID + ".CTL.LOG.PATH")
                         + "/" + xs_FileName + ".LOG";            
            String ls_SQLBadFile = resolver.getProperty("FS_LOG_PATH")
                         + resolver.getProperty(xs_FileID + ".CTL.BAD.PATH")
                         + "/" + xs_FileName + ".BAD";

        	String[] ls_ShellCmd;            
            int li_Success;
            String ls_dbURI = resolverSTD.getProperty("uri");
            // The SID is the last colon-separated part of the JDBC uri, for example "x:1521:ORCL"
            // gives "ORCL"; a non-blank oracle_tnsname replaces it.
            String[] uriSplit = ls_dbURI.split(":");
            String ls_dbSID = uriSplit[uriSplit.length-1];
            String oracle_sid = resolverSTD.getProperty("oracle_tnsname");
            if(oracle_sid != null && oracle_sid.trim().length() > 0) {
            	ls_dbSID = oracle_sid;
            }
            
            // Positional arguments for the upload script, in this order: data file, control file,
            // log file, bad file, user, password, SID.
            ls_ShellCmd = new String[] { ls_ShellPath + ls_ProgName
                              , ls_DataFile
                              , ls_CTLFile
                              , ls_SQLLogFile
                              , ls_SQLBadFile
                              , resolverSTD.getProperty("username")
                              , resolverSTD.getProperty("db_password")
                              , ls_dbSID };
        
            // -1 marks that the script never ran, which happens only when the control file is
            // missing.
            li_Success = -1;
            File gFILE_InputPath = new File(ls_CTLFile);            
            // The script runs only if the control file exists; otherwise the result is EXIT_ERROR
            // without any archive or mail.
            if(gFILE_InputPath.exists())
            {
                li_Success = fileHandler.executeScript(ls_ShellCmd);
                System.out.println("SQLLoader Upload "
                                        + "returns ::" + li_Success);
                logger.info("SQLLoader Upload "
                          + "returns ::" + li_Success);                
            }
            else
            {
                logMessage("E", resolverSTD.getProperty("CTL_FILE_NOT_EXISTS"),
                        ls_CTLFile, xs_FileName, "", ls_RecCtr, ls_RecCtr);
                iUpload = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));
            }

            // An exit code of 0 means a clean load. It maps to EXIT_SUCCESS and an info message,
            // and the input file is not archived here.
            if(li_Success == 0)
            {
                iUpload = Integer.parseInt(resolver.getProperty("EXIT_SUCCESS"));                
                logMessage("I", resolverSTD.getProperty("SQLLDR_INFO"), 
                        xs_FileName, ls_RecCtr, "", ls_RecCtr, null);
            }
            else
            {
                if(li_Success == Integer.parseInt(resolver.getProperty("EXIT_WARNING")))
                {
                    // REJECT_ALL = 0 treats a loader warning as a failure: the file goes to the
                    // error archive, the SQLERR mail is sent and EXIT_ERROR is returned. Any other
                    // value archives to FS_ARCHIVE_WARN, sends SQLWARN and returns EXIT_WARNING.
                    if(Integer.parseInt(resolver.getProperty("REJECT_ALL")) == 0)
                    {                
                    	fileHandler.archiveFile(ls_InputPath +
                                "/" +
                                xs_FileName,
                                resolver.getProperty("FS_ARCHIVE_ERROR") 
                                + xs_FileName, xs_LogFile);

                        logMessage("E", "MSTD7051BERR", xs_FileName,
                                    ls_SQLLogFile, ls_SQLBadFile, ls_RecCtr, ls_RecCtr);
                        
                        String[] ls_SendMail_Result = 
                        		messageHandler.sendMail(resolver, resolverSTD, xs_FileID, "SQLERR"
                               ,messageHandler.setMessage(resolver.getProperty("MAIL_SQLERR_BODY1"), xs_FileName)
                               ,messageHandler.setMessage(resolver.getProperty("MAIL_SQLERR_BODY2"), ls_SQLLogFile)
                               ,messageHandler.setMessage(resolver.getProperty("MAIL_SQLERR_BODY3"), ls_SQLBadFile)
                               ,resolver.getProperty("MAIL_SQLERR_BODY4"));
                        
                        // sendMail returns a pair of strings: slot 0 is the numeric result and
                        // slot 1 is the subject, which is logged if the send fails.
                        li_SendMail_Result = Integer.parseInt(ls_SendMail_Result[0]);
                        ls_SendMail_Subject = ls_SendMail_Result[1];
                        iUpload = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));                             
                    }
                    else
                    {                                
                    	fileHandler.archiveFile(ls_InputPath +
                                "/" + xs_FileName,
                                resolver.getProperty("FS_ARCHIVE_WARN")
                                + xs_FileName, xs_LogFile);
                        
                        logMessage("W", resolverSTD.getProperty("SQLLDR_WARN"), 
                                xs_FileName, ls_SQLLogFile, ls_SQLBadFile,
                                ls_RecCtr, ls_RecCtr);

                        String[] ls_SendMail_Result =
                        		messageHandler.sendMail(resolver, resolverSTD, xs_FileID, "SQLWARN"
                               ,messageHandler.setMessage(resolver.getProperty("MAIL_SQLWARN_BODY1"), xs_FileName)
                               ,messageHandler.setMessage(resolver.getProperty("MAIL_SQLWARN_BODY2"), ls_SQLLogFile)
                               ,messageHandler.setMessage(resolver.getProperty("MAIL_SQLWARN_BODY3"), ls_SQLBadFile)
                               ,resolver.getProperty("MAIL_SQLWARN_BODY4"));                       

                        li_SendMail_Result = Integer.parseInt(ls_SendMail_Result[0]);
                        ls_SendMail_Subject = ls_SendMail_Result[1];
                        iUpload = Integer.parseInt(resolver.getProperty("EXIT_WARNING"));                        
                    }
                }
                
                // This is a separate if rather than an else-if, so if EXIT_WARNING and EXIT_ERROR
                // were configured to the same value, both branches would run and two mails would
                // be sent. Any other exit code of a script that ran (a fatal loader failure) is an
                // error as well.
                if(li_Success == Integer.parseInt(resolver.getProperty("EXIT_ERROR"))
                        || (li_Success != -1 && li_Success != Integer.parseInt(resolver.getProperty("EXIT_WARNING"))))
                {
                	// The input file moves from the input directory to FS_ARCHIVE_ERROR under the
                	// same name.
                	fileHandler.archiveFile(ls_InputPath +
                            "/" + xs_FileName,
                            resolver.getProperty("FS_ARCHIVE_ERROR") + xs_FileName, xs_LogFile);

                    logMessage("E", resolverSTD.getProperty("SQLLDR_ERROR"), xs_FileName, 
                            ls_SQLLogFile, ls_RecCtr, ls_RecCtr, ls_RecCtr);

                    String[] ls_SendMail_Result = 
                    		messageHandler.sendMail(resolver, resolverSTD, xs_FileID, "SQLERR"
                           ,messageHandler.setMessage(resolver.getProperty("MAIL_SQLERR_BODY1"), xs_FileName)
                           ,messageHandler.setMessage(resolver.getProperty("MAIL_SQLERR_BODY2"), ls_SQLLogFile)
                           ,messageHandler.setMessage(resolver.getProperty("MAIL_SQLERR_BODY3"), ls_SQLBadFile)
                           ,resolver.getProperty("MAIL_SQLERR_BODY4"));                         

                    li_SendMail_Result = Integer.parseInt(ls_SendMail_Result[0]);
                    ls_SendMail_Subject = ls_SendMail_Result[1];
                    iUpload = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));
                }

                System.out.println("SENDING MAIL RESULT :: " + li_SendMail_Result);
                logger.info("SENDING MAIL RESULT :: " + li_SendMail_Result);

                // Reached for every nonzero script result, so a failed send in any of the branches
                // above logs SENDMAIL_ERROR with that mail's subject.
                if(li_SendMail_Result != 0)
                {
                    logMessage("E", resolverSTD.getProperty("SENDMAIL_ERROR"), 
                            ls_SendMail_Subject, ls_RecCtr, "", ls_RecCtr, null);
                }
            }
                                                    
        }
        catch(Exception e)
        {
            System.out.println("SQL Loader process error : " + e.getMessage());
            logger.error("SQL Loader process error : " + e.getMessage());
            iUpload = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));
        }
                
        return iUpload;
    }

    
    /**
     * Returns the validator's three-slot array with slot 0 rewritten to the final outcome: "0" for
     * success, "1" for error, or the configured EXIT_ERROR or EXIT_WARNING text after a load.
     * ls_FileName is a bare name that is looked up under the configured input directory.
     */
    public String[] doUpload(String ls_FileName, String ls_LogFile)
            throws Exception
    {
    	// Stored before anything else, because every logMessage call and runBSSTD1250Upload read
    	// these static fields.
    	xs_FileName = ls_FileName;
        xs_LogFile = ls_LogFile;

        String ls_InputPath_ = new String();
        String ls_ErrCd = new String();
        String ls_MainInputPath = new String();
        String ls_FileInputPath = new String();

        // The validator's array replaces this one. Slot 0 is the result code, slot 1 is "1" when
        // only header/trailer lines exist, and slot 2 is the record count. On an exception the
        // result code is "1" (error).
        String[] ls_ReturnList = new String[3];
        boolean lb_FileExist = false;

        try
        {
        	String overrideMessageStatus = null;
        	if(bLogAsIndividual) {
        		overrideMessageStatus = "S";//initial log is success
        	}
            logMessage("I", resolverSTD.getProperty("UPLOAD_START"),
                    "Uploading of File : " + xs_FileName, "", "",
                    null, null, overrideMessageStatus);

            // The upload needs both the shared input root and the per-file subdirectory; without
            // either, it logs INPUT_PATH_NOT_FOUND and returns "1".
            if(resolver.getProperty("FS_INPUT_PATH") != null
                    && resolver.getProperty(xs_FileID + ".INPUT_PATH") != null)
            {
                ls_MainInputPath = resolver.getProperty("FS_INPUT_PATH");
                ls_FileInputPath = resolver.getProperty(xs_FileID + ".INPUT_PATH");                
                // Joined without a separator, for example "/in/" + "X" gives "/in/X", and then the
                // file name follows a slash.
                ls_InputPath_ = ls_MainInputPath + ls_FileInputPath;

                File gFILE_InputPath = new File(ls_InputPath_
                                                + "/"
                                                + xs_FileName);
                lb_FileExist = gFILE_InputPath.exists();
        
                if(lb_FileExist)
                {
                	try {
                		// Any failure here is ignored, so validation goes on with whatever header
                		// and trailer counts the validator already holds.
                		fileValidator.setHeaderTrailerCount(resolver, xs_FileID
                				,resolver.getProperty(xs_FileID + ".HEADER_COUNT")
                				,resolver.getProperty(xs_FileID + ".TRAILER_COUNT"));                		
                	} catch (Exception ex) {}                	

                	// Patterns are looked up for the header (true) and the trailer (false); when
                	// both are null the standard remover is used below.
                	String[] headerPattern = fileValidator.processMatchPattern(resolver, xs_FileID, true);
                	String[] trailerPattern = fileValidator.processMatchPattern(resolver, xs_FileID, false);

                    ls_ReturnList = fileValidator.validate(xs_ProjID, xs_ConfigSeq,
                                                  xs_ModuleID, xs_FunctionID,
                                                  xs_FileID, xs_FileName,
                                                  xs_UserName, xs_PropsFile,
                                                  xs_APL_ID
                                                  ,headerPattern
                                                  ,trailerPattern
                                                  ,xs_ConfigSeqPass);
                    
                    String ls_TempDir = resolver.getProperty("FS_TMP_PATH");
                    // The stripped copy is written to FS_TMP_PATH + name + ".dat"; this is the
                    // file that SQL*Loader loads, not the original.
                    String ls_DataFile = xs_FileName + ".dat";

                    System.out.println("INBOUND UPLOAD :: FILE VALIDATOR Returns :: "
                                                + ls_ReturnList[0]);                  
                    logger.info("INBOUND UPLOAD :: FILE VALIDATOR Returns :: " 
                                                + ls_ReturnList[0]);

                    //If ls_ReturnList[0](i.e ValidationResult) = 0, proceed with file upload.
                    if(ls_ReturnList[0].equals("0"))
                    {
                    	//No record after removing header/trailer line?
                    	if(ls_ReturnList[1].equals("1")) {
                    		logger.info("The file " + xs_FileName + " is VALID but there is no body");
                    		// A file with only header and trailer lines counts as success: it goes
                    		// to the normal archive and no load is run.
                    		fileHandler.archiveFile(ls_InputPath_ +
                           	 	"/" + xs_FileName,
                           	 	resolver.getProperty("FS_ARCHIVE_PATH") + xs_FileName, xs_LogFile);
                    	}
                    	else {
                    		//Use generic file remover if pattern is specified
                    		int li_Success = -1;
                    		if(headerPattern == null && trailerPattern == null) {
                    			logger.info("Removing Header Trailer using TMAP Standard");
                    			
                    			li_Success = fileHandler.removeHeaderTrailer(ls_InputPath_ +
                    					"/" + xs_FileName,
                    					ls_TempDir + ls_DataFile,
                    					xs_LogFile);
                    		}
                    		else {
                    			logger.info("Removing Header Trailer using NEW remover");
                    			
                    			li_Success = fileHandler.removeHeaderTrailer(ls_InputPath_ +
                    					"/" + xs_FileName,
                    					ls_TempDir + ls_DataFile,
                    					headerPattern,
                    					trailerPattern);
                    		}                    	
                               
                    		if(li_Success == 0) {                    		
                                // Slot 2 carries the record count from the validator into the
                                // loader's messages.
                                int iUploaded = runBSSTD1250Upload(
                                        ls_InputPath_,
                                        ls_TempDir + ls_DataFile,
                                        ls_ReturnList[2]);
                                
                                // The temporary .dat file is deleted whatever the load result;
                                // runBSSTD1250Upload archives the original itself on warning or
                                // error.
                                fileHandler.deleteFile(ls_TempDir + ls_DataFile, xs_LogFile);

                                // Only the configured error and warning codes overwrite slot 0; on
                                // EXIT_SUCCESS it keeps the validator's "0". For example,
                                // EXIT_WARNING = 2 gives slot 0 = "2".
                                if(iUploaded == Integer.parseInt(resolver.getProperty("EXIT_ERROR")))
                                { ls_ReturnList[0] = Integer.toString(iUploaded); }
                                else if(iUploaded == Integer.parseInt(resolver.getProperty("EXIT_WARNING")))
                                { ls_ReturnList[0] = Integer.toString(iUploaded); }                        
                            }
                            else {
                                // The stripped copy could not be created, so the load is skipped
                                // and the input file stays in place.
                                ls_ReturnList[0] = "1";

                                logMessage("E", resolverSTD.getProperty("CANNOT_CREATE_FILE")
                                        , ls_DataFile, ls_TempDir, "", null, null);
                                
                                overrideMessageStatus = null;
                		    	if(bLogAsIndividual) {
                		    		overrideMessageStatus = "E";
                		    	}
                	            logMessage("E", resolverSTD.getProperty("UPLOAD_ERROR")
                	                , "Uploading of File : " + xs_FileName, "", "", ls_ReturnList[2]
                	                , ls_ReturnList[2], overrideMessageStatus);
                            }
                    	}
                    }
                    else if(ls_ReturnList[0].equals("02") || ls_ReturnList[0].equals("12"))
                    {
                        // Codes "02" and "12" skip loading and archiving here, and are folded into
                        // "0" and "1" respectively for the caller.
                        logger.info("The file " + xs_FileName + " requires special process");
                        System.out.println("SPECIAL PROCESS RETURNS :: " + ls_ReturnList[0]);
                        logger.info("SPECIAL PROCESS RETURNS :: " + ls_ReturnList[0]);

                        if(ls_ReturnList[0].equals("02"))
                        { ls_ReturnList[0] = "0"; }
                        else 
                        { ls_ReturnList[0] = "1"; }
                    }
                    else
                    {
                        // Only a plain "1" archives the file to the error directory; any other
                        // validator code is returned as is, with the file left in place.
                        if(ls_ReturnList[0].equals("1"))
                        {
                            fileHandler.archiveFile(ls_InputPath_ +
                                "/" + xs_FileName,
                                resolver.getProperty("FS_ARCHIVE_ERROR") + xs_FileName, xs_LogFile);
                        }                        
                    }
                }
                else
                {
                    ls_ErrCd = resolverSTD.getProperty("FILE_NOT_EXISTS");
                    logMessage("E", ls_ErrCd, xs_FileName, ls_InputPath_, "", null, null);

                    // Slot 1 is cleared, but slot 2 keeps whatever the new array held, which is
                    // null here.
                    ls_ReturnList[0] = "1";
                    ls_ReturnList[1] = "";
                    
                    overrideMessageStatus = null;
        	    	if(bLogAsIndividual) {
        	    		overrideMessageStatus = "E";
        	    	}
                    logMessage("E", resolverSTD.getProperty("UPLOAD_ERROR"),
                            "Uploading of File : " + xs_FileName, "", "",
                            null, null, overrideMessageStatus);                    
                }
            }
            else
            {
                ls_ErrCd = resolverSTD.getProperty("INPUT_PATH_NOT_FOUND");
                logMessage("E", ls_ErrCd, "", "", "", null, null);

                ls_ReturnList[0] = "1";
                ls_ReturnList[1] = "";
                
                overrideMessageStatus = null;
    	    	if(bLogAsIndividual) {
    	    		overrideMessageStatus = "E";
    	    	}
    	    	logMessage("E", resolverSTD.getProperty("UPLOAD_ERROR"),
                        "Uploading of File : " + xs_FileName, "", "",
                        null, null, overrideMessageStatus);                                
            }            
        }
        catch(Exception e)
        {
            logger.error("Exception encountered while uploading file : "
                                            + e.getMessage());
            // Only slot 0 is set; slots 1 and 2 keep their values at the point of failure, which
            // may still be null.
            ls_ReturnList[0] = "1";
        }

    	//For Debugging only
    	for(int ret=0; ret<ls_ReturnList.length; ret++) {
    		// Logs every slot, including nulls, at debug level just before the array is returned.
    		logger.debug("RETURN LIST OF InboundUpload :: ["+ret+"] :: " + ls_ReturnList[ret]);
    	}
    	
        return ls_ReturnList;
    }
}
