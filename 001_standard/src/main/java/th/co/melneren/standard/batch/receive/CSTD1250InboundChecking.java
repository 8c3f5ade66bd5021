/*
 * Runs one inbound batch pass for a single file ID. main turns the command line into static fields
 * and a config file name, then calls doChecking. doChecking loads the config, moves any MQ or GW
 * received files into the input folder and builds the list of candidate names. That list comes
 * from a list file (-l), from names given with -f, or from the whole input folder. processFile
 * then checks each name with validateFileName, uploads it through CSTD1251InboundUpload, runs the
 * configured pre-process script and archives the file by the script's result. The static fields
 * are shared by all instance methods, and resolver must be loaded by doChecking before
 * processFile, moveRecieveFiles or validateFileName run.
 */
package th.co.melneren.standard.batch.receive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * Inbound Checking process. This program will upload valid files to database
 * and archive the file[s] to archive folder.
 */
public class CSTD1250InboundChecking {

  /**
   * Logger for this class
   */
  protected Logger logger = Logger.getLogger(this.getClass().getName());

  /** Transfer type MQ */
  protected static final String TRANSFER_TYPE_MQ = "MQ";
  /** Transfer type GW */
  protected static final String TRANSFER_TYPE_FGW = "GW";

  /**
   * Flag for the application ID argument. extractParam accepts its value either glued on or as the
   * next argument, provided that argument does not start with PARAM_SIGN.
   */
  protected static final String APP_ID_PARAM_SIGN   = "-i";
  /** No files to process status code */
  protected static int NO_FILE_PROCESSED_STATUS = 10;

  /** Project ID */
  protected static String xs_ProjID = null;

  /** Module ID */
  protected static String xs_ModuleID = null;

  /** Function ID */
  protected static String xs_FunctionID = null;

  /** File ID */
  protected static String xs_FileID = null;

  /** Processing mode */
  protected static String xs_Mode = null;

  /** User name executing the program */
  protected static String xs_UserName = null;

  /** Properties file name */
  protected static String xs_PropsFile = null;

  /** Application ID */
  protected static String xs_APL_ID = null;

  /** File name list */
  protected static String xs_FileName = null;

  /** List file name from data file upload screen */
  protected static String xs_ListFileName = null;

  /** use to store original configuration seq passsed to CONFIG file  */
  protected static String xs_ConfigSeq = null;
  /** use to pass config seq to CSTD1251InboundUpload  */
  protected static boolean xs_ConfigSeqPass = false;

  /**
   * Log file
   */
  protected static String xs_LogFile = null;

  /**
   * Inbound upload object
   */
  protected CSTD1251InboundUpload inboundUpload = null;

  /**
   * Database logger object
   */
  protected CSTD1252DBLogger dbLogger = CSTD1252DBLogger.getInstance();

  /**
   * Message handler object
   */
  protected CSTD1251MessageHandler messageHandler = new CSTD1251MessageHandler();

  /**
   * File handler object
   */
  protected CSTD1251FileHandler fileHandler = new CSTD1251FileHandler();

  /**
   * configuration resolver for properties file
   */
  protected CSTD0068ConfigurationResolver resolver;

  /**
   * Configuration resolver for message code
   */
  protected CSTD0068ConfigurationResolver resolverSTD;
  /**
   * Whether a separate app ID is generated for each processed file
   */
  protected boolean bGenAppIDPerFile = false;
  /**
   * Record the list of  app ID processed here for each file with same file ID
   */
  protected StringBuffer sbProcessIDList = null;

  /**
   * Logs a message using message handler
   * 
   * @param ls_ErrType Error type
   * @param ls_ErrCd error code
   * @param ls_Value Value 1
   * @param ls_Value1 Value 2
   * @param ls_TtlCnt Total count
   * @param ls_ErrCnt Error count
   * @param ls_FileName File name
   */
  protected void logMessage(String ls_ErrType, String ls_ErrCd, String ls_Value, String ls_Value1, String ls_TtlCnt,
                            String ls_ErrCnt, String ls_FileName) {

    // Passes null for both overrides, so the message goes out under the run-wide xs_APL_ID and the
    // handler picks the status.
    logMessage(ls_ErrType, ls_ErrCd, ls_Value, ls_Value1, ls_TtlCnt, ls_ErrCnt, ls_FileName, null, null);

  }

  /**
   * Logs a message using message handler.
   * @param ls_ErrType Error type
   * @param ls_ErrCd error code
   * @param ls_Value Value 1
   * @param ls_Value1 Value 2
   * @param ls_TtlCnt Total count
   * @param ls_ErrCnt Error count
   * @param ls_FileName File name
   * @param overrideMsgStatus Override message status
   * @param overrideAppID Override app ID
   */
  protected void logMessage(String ls_ErrType, String ls_ErrCd, String ls_Value, String ls_Value1, String ls_TtlCnt,
                            String ls_ErrCnt, String ls_FileName,
                            String overrideMsgStatus, String overrideAppID) {

    // Stays 0 while resolver is not loaded, which is the case when doChecking logs a config-load
    // failure.
    int logflag = 0;

    if (resolver != null) {
      // LOG_BATCH must parse as an int, or NumberFormatException reaches the caller.
      logflag = Integer.parseInt(resolver.getProperty("LOG_BATCH"));
    }

    // processFile passes a per-file ID as overrideAppID; every other caller logs under the
    // run-wide ID.
    String appID = xs_APL_ID;

    if (overrideAppID != null) {
      appID = overrideAppID;
    }

    // The static IDs and xs_LogFile are forwarded as they are. xs_LogFile is still null until
    // doChecking builds it, so messages logged before that carry no log file.
    messageHandler.logMessage(ls_ErrType, ls_ErrCd, ls_Value, ls_Value1, "", ls_TtlCnt, ls_ErrCnt, xs_ModuleID,
            xs_FunctionID, xs_FileID, ls_FileName, xs_UserName, appID, xs_LogFile, logflag, overrideMsgStatus);

  }

  /**
   * Processes a file
   * 
   * @param ls_InputPath Input path
   * @param ls_FileList File list
   * 
   * @return result code zero for successful, otherwise failure
   */
  protected int processFile(String ls_InputPath, String[] ls_FileList) {

    // Overwritten by each file that reaches a result branch, so the returned code reflects the
    // last such file rather than the worst one.
    int iLoadSuccess = 0;
    // Replaced by doUpload's array. Element 0 is the status, element 1 is header data or the "1"
    // no-body marker, and element 2 is the count used in messages.
    String ls_ResultList[] = new String[2];

    String ls_ShellPath;
    String ls_PreProcess_Script;

    boolean bFileProcessed = false;

    // One uploader is built per call from the static arguments and reused for every file. Per-file
    // app IDs are pushed into it through setAplID.
    inboundUpload = new CSTD1251InboundUpload(xs_Mode, xs_ProjID, xs_ConfigSeq, xs_ModuleID, xs_FunctionID, xs_FileID,
                            xs_UserName, xs_APL_ID, xs_PropsFile, xs_ConfigSeqPass);

    // When this property is absent, bGenAppIDPerFile stays false and sbProcessIDList stays null;
    // doChecking checks that null to decide whether its end message lists per-file IDs.
    if (resolver.getProperty(xs_FileID + ".GENERATE_APPID_PER_FILE") != null) {

        bGenAppIDPerFile = Boolean.valueOf(resolver.getProperty(xs_FileID + ".GENERATE_APPID_PER_FILE")).booleanValue();

        if (bGenAppIDPerFile) {
            sbProcessIDList = new StringBuffer();
        }
    }


    for (int i = 0; i < ls_FileList.length; i++) {

      String overrideMsgStatus = null;

      // Defaults to the run-wide app ID and is replaced by a fresh ID from dbLogger only in
      // per-file mode.
      String overrideAppID = xs_APL_ID;

      // Length pre-filter. Without a PATTERN property, only names exactly as long as FILE_FORMAT
      // go on to validation: format ABC_YYYYMMDDHHMISS_DAT (22 characters) admits only
      // 22-character names. FILE_FORMAT is read first, so it must exist even when PATTERN is set.
      if ((ls_FileList[i].length() == this.resolver.getProperty(xs_FileID + ".FILE_FORMAT").length()) || resolver.getProperty(xs_FileID + ".FILE_FORMAT.PATTERN") != null) {

        if (this.validateFileName(ls_FileList[i])) {

          // Marks that at least one name passed validation. If none passes, the method returns
          // NO_FILE_PROCESSED_STATUS instead.
          bFileProcessed = true;
          if (bGenAppIDPerFile) {
              // Each valid file gets its own app ID, and its messages are logged under that ID
              // through overrideAppID.
              overrideAppID = dbLogger.getAPL_ID();

              inboundUpload.setAplID(overrideAppID);

              inboundUpload.setLogAsIndividual(bGenAppIDPerFile);

              sbProcessIDList.append(overrideAppID);

              // The separator depends on the position in the whole list, not on whether later
              // names will validate.
              if (i < ls_FileList.length - 1) {

                 sbProcessIDList.append(", ");
              }
              System.out.println("Using APP ID : " + inboundUpload.getAplID());
              logger.info("Using APP ID : " + inboundUpload.getAplID());
          }
          System.out.println("Filename : " + ls_FileList[i] + " will be processed.");
          logger.info("Filename : " + ls_FileList[i] + " will be processed.");

          try {

            // Exceptions from the upload, the script or archiving all land in the catch below,
            // which logs an upload error and moves on to the next name.
            ls_ResultList = inboundUpload.doUpload(ls_FileList[i], xs_LogFile);

            System.out.println("VALIDATION return :: " + ls_ResultList[0]);
            logger.info("VALIDATION return :: " + ls_ResultList[0]);
            // Status "0" with "1" in the second slot means the file has no body. Nothing is logged
            // or archived, and iLoadSuccess keeps its previous value.
            if (ls_ResultList[0].equals("0") && ls_ResultList[1].equals("1")) {

              // set to stop their any execution of pre-process
              logger.info("Pre-processing will not be invoked since there is no Body in the file " + ls_FileList[i]);

            } else {
              if (ls_ResultList[0].equals("0")) {

                // Preset to EXIT_ERROR. It is replaced only when the script returns one of the
                // three configured codes; any other return leaves the file unlogged and
                // unarchived.
                iLoadSuccess = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));

                ls_ShellPath = resolver.getProperty("FS_SHELL_PATH");

                ls_PreProcess_Script = resolver.getProperty(xs_FileID + ".PRE_PROCESS");

                // An empty PRE_PROCESS value skips the script and keeps the preset error code. A
                // missing property throws NullPointerException, which the catch below logs as an
                // upload error.
                if (ls_PreProcess_Script.length() > 0) {
                  logger.info("Calling pre-processing shell script  : " + ls_PreProcess_Script + " Header Data :: " + ls_ResultList[1]);

                  // An empty header becomes the literal HEADER, so the script still gets a value
                  // in that argument position.
                  if (ls_ResultList[1].length() < 1) {

                    ls_ResultList[1] = "HEADER";

                  }

                  int li_Success = -1;
                  String ls_ShellCmd[] = null;
                  // A config sequence split off by main is joined back on: project P01 with
                  // sequence 02 is passed as "P01:02".
                  String projIDSeqNo = xs_ProjID;

                  if (xs_ConfigSeq != null && xs_ConfigSeqPass) {

                    projIDSeqNo += ":" + xs_ConfigSeq;
                  }

                  // The user name is added as a ninth argument only when set; otherwise the script
                  // gets eight. Both forms pass the run-wide xs_APL_ID, not the per-file ID.
                  if (xs_UserName != null && !xs_UserName.equals("")) {
                    ls_ShellCmd = new String[] {
                        ls_ShellPath + ls_PreProcess_Script, projIDSeqNo,
                        xs_ModuleID, xs_FunctionID, xs_FileID, ls_FileList[i],
                        ls_ResultList[1], xs_APL_ID, xs_UserName};

                    logger.debug("Pre-processing shell script : " + ls_PreProcess_Script + " Parameter :: "
                      + projIDSeqNo + " " + xs_ModuleID + " " + xs_FunctionID + " " + xs_FileID + " " + ls_FileList[i]
                        + " " + ls_ResultList[1] + " " + xs_APL_ID + " " + xs_UserName);

                  } else {

                    ls_ShellCmd = new String[] { ls_ShellPath + ls_PreProcess_Script, projIDSeqNo,
                          xs_ModuleID, xs_FunctionID, xs_FileID, ls_FileList[i],
                            ls_ResultList[1], xs_APL_ID };

                    logger.debug("Pre-processing shell script : " + ls_PreProcess_Script + "Parameter :: " + projIDSeqNo + " "
                            + xs_ModuleID + " " + xs_FunctionID + " " + xs_FileID + " " + ls_FileList[i] + " "
                            + ls_ResultList[1] + " " + xs_APL_ID);
                  }
                  // The returned value is matched against EXIT_SUCCESS, EXIT_ERROR and
                  // EXIT_WARNING from the config. Each branch logs its own message code and
                  // archives the file to FS_ARCHIVE_PATH, FS_ARCHIVE_ERROR or FS_ARCHIVE_WARN.
                  li_Success = this.fileHandler.executeScript(ls_ShellCmd);

                  logger.info("Pre-processing shell script  : " + ls_PreProcess_Script + " Return value :: " + li_Success);

                  if (li_Success == Integer.parseInt(resolver.getProperty("EXIT_SUCCESS"))) {

                    overrideMsgStatus = null;

                    // In per-file mode every outcome, success included, is logged with status
                    // override "E". Otherwise the handler chooses the status.
                    if (bGenAppIDPerFile) {
                        overrideMsgStatus = "E";
                    }

                    // Total count is taken from ls_ResultList[2] and error count is "0". The error
                    // and warning branches use element 2 for both counts.
                    logMessage("I", this.resolverSTD.getProperty("UPLOAD_END"), "Uploading of File : "
                                + ls_FileList[i], "", ls_ResultList[2], "0", ls_FileList[i], overrideMsgStatus, overrideAppID);

                    // The archive target is the configured folder concatenated directly with the
                    // file name, so the configured path needs a trailing separator.
                    this.fileHandler.archiveFile(ls_InputPath + "/" + ls_FileList[i], this.resolver
                            .getProperty("FS_ARCHIVE_PATH")
                            + ls_FileList[i], xs_LogFile);

                    iLoadSuccess = Integer.parseInt(resolver.getProperty("EXIT_SUCCESS"));

                  } else if (li_Success == Integer.parseInt(resolver.getProperty("EXIT_ERROR"))) {

                    overrideMsgStatus = null;

                    if (bGenAppIDPerFile) {
                        overrideMsgStatus = "E";
                    }

                    logMessage("E", this.resolverSTD.getProperty("UPLOAD_ERROR"), "Uploading of File : "
                            + ls_FileList[i], "", ls_ResultList[2], ls_ResultList[2], ls_FileList[i], overrideMsgStatus, overrideAppID);

                    this.fileHandler.archiveFile(ls_InputPath + "/" + ls_FileList[i], this.resolver
                                                .getProperty("FS_ARCHIVE_ERROR")
                                                + ls_FileList[i], xs_LogFile);

                    iLoadSuccess = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));

                  } else if (li_Success == Integer.parseInt(resolver.getProperty("EXIT_WARNING"))) {

                    overrideMsgStatus = null;

                    if (bGenAppIDPerFile) {
                        overrideMsgStatus = "E";
                    }

                    logMessage("W", this.resolverSTD.getProperty("UPLOAD_WARNING"), "Uploading of File : "
                        + ls_FileList[i], "", ls_ResultList[2], ls_ResultList[2], ls_FileList[i], overrideMsgStatus, overrideAppID);

                    this.fileHandler.archiveFile(ls_InputPath + "/" + ls_FileList[i], this.resolver
                      .getProperty("FS_ARCHIVE_WARN")
                      + ls_FileList[i], xs_LogFile);

                    iLoadSuccess = Integer.parseInt(resolver.getProperty("EXIT_WARNING"));
                  }
                }
              } else if (ls_ResultList[0].equals(resolver.getProperty("EXIT_WARNING"))) {

                // A warning returned by doUpload itself is logged, but the script is not run and
                // this method does not archive the file.
                iLoadSuccess = Integer.parseInt(resolver.getProperty("EXIT_WARNING"));

                overrideMsgStatus = null;

                if (bGenAppIDPerFile) {
                    overrideMsgStatus = "E";
                }

                logMessage("W", this.resolverSTD.getProperty("UPLOAD_WARNING"), "Uploading of File : "
                        + ls_FileList[i], "", ls_ResultList[2], ls_ResultList[2], ls_FileList[i], overrideMsgStatus, overrideAppID);
              } else {

                // Any other upload status is an error. It is logged without running the script or
                // archiving the file.
                iLoadSuccess = Integer.parseInt(this.resolver.getProperty("EXIT_ERROR"));

                overrideMsgStatus = null;

                if (bGenAppIDPerFile) {
                    overrideMsgStatus = "E";
                }

                logMessage("E", this.resolverSTD.getProperty("UPLOAD_ERROR"), "Uploading of File : "
                                + ls_FileList[i], "", ls_ResultList[2], ls_ResultList[2], ls_FileList[i], overrideMsgStatus, overrideAppID);

              }
            }
          } catch (Exception ae) {
            // The exception is handled per file, so the loop continues with the next name.
            logger.error("Exception in processFile method : " + ae.getMessage());

            overrideMsgStatus = null;

            if (bGenAppIDPerFile) {
                overrideMsgStatus = "E";
            }

            logMessage("E", this.resolverSTD.getProperty("UPLOAD_ERROR"), "Uploading of File : " + ls_FileList[i], "",
                "", "", ls_FileList[i], overrideMsgStatus, overrideAppID);
            iLoadSuccess = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));
          }
        }
      }
    } // for end
    // Reached only when no name passed both checks. doChecking reports 10 as FILES_NOT_EXISTS and
    // turns it into EXIT_ERROR.
    if (!bFileProcessed) {
      iLoadSuccess = NO_FILE_PROCESSED_STATUS;
    }
    return iLoadSuccess;

  }
  
  /**
   * Checks for file existance
   * 
   * @param ls_FileList list of files
   * @return true if file existance; otherwise false
   */
  protected boolean checkFile(String[] ls_FileList) {
    // Substring test, not a prefix test: the first name containing xs_FileID anywhere gives true,
    // and an empty list gives false.
    boolean lb_FileExist = false;
    int li_Index = -1;
    for (int i = 0; i < ls_FileList.length; i++) {
      li_Index = ls_FileList[i].indexOf(xs_FileID);
      if (li_Index > -1) {
        lb_FileExist = true;
        break;
      }
    }
    return lb_FileExist;

  }

  /**
   * Move files from the receive folder to the input folder
   * 
   * @param sInputPath The input folder
   */
  protected void moveRecieveFiles(String sInputPath) throws Exception{

     // The transfer method picks the receive-folder key: MQ reads MQ_RECV_PATH and GW reads
     // GW_RECV_PATH. FTP moves nothing.
     String ls_TransferType  =  resolver.getProperty(xs_FileID+".TRANSFER_METHOD");
     String ls_RecvPath = resolver.getProperty(ls_TransferType+"_RECV_PATH");

     if(TRANSFER_TYPE_MQ.equals(ls_TransferType) || TRANSFER_TYPE_FGW.equals(ls_TransferType))
     {
        File gFILE_ReceivePath = new File(ls_RecvPath);
        // File.list returns null when the path is not a readable directory. The length test then
        // throws NullPointerException, which doChecking logs as FILES_NOT_EXISTS.
        String[] ls_FileList = gFILE_ReceivePath.list();
        if(ls_FileList.length!=0){
          String filename = null;
          String messagelog = null;
            for (int i = 0; i < ls_FileList.length; i++)
            {

                filename = null;
                // Uses the same name check as processFile, so names that fail it stay in the
                // receive folder.
                if(validateFileName(ls_FileList[i]))
                {
                    messagelog = "Found " + ls_FileList[i] + " to move to: " + sInputPath;
                    System.out.println(messagelog);
                    logger.info(messagelog);

                    // archiveFile is called with the input folder as the destination, which brings
                    // the file into the folder doChecking lists next.
                    fileHandler.archiveFile(ls_RecvPath+File.separator+ls_FileList[i], sInputPath + File.separator + ls_FileList[i], xs_LogFile);
                }
            }
        } else {
           System.out.println("File not existing in receive folder :: "+ls_RecvPath);
           // An empty receive folder is only logged, not thrown, so doChecking still goes on to
           // list the input folder.
           logMessage("E",this.resolverSTD.getProperty("FILES_NOT_EXISTS"),xs_FileID,ls_RecvPath,"","","");
        }

      } else if (ls_TransferType.equals("FTP")) {
      } else {
         logMessage("E","MSTD7064BERR", "", "", "", "", "");
         // The message contains TRANSFER_METHOD, which doChecking's catch matches to skip printing
         // a stack trace for an error already logged here.
         throw new Exception("The TRANSFER_METHOD is not one of FTP, GW or MQ" );
      }
  }
  /**
   * Do checking process
   * 
   * @return success return code value
   */
  protected int doChecking() throws Exception {

    int iResult = 0;
    String ls_InputPath_ = new String();
    String ls_InputPath = new String();

    String ls_ErrCd = new String();

    String ls_FileName = new String();

    String ls_MainInputPath = new String();

    String ls_FileInputPath = new String();

    boolean lb_FileExist = false;



    boolean bExceptionHandled = false;
    
    boolean bStartFlagLog = false;

    try {

      // An app ID given with -a: or -i is kept. Otherwise a new one is taken from dbLogger before
      // anything is logged.
      if (xs_APL_ID == null || xs_APL_ID.trim().length() == 0) {

          xs_APL_ID = dbLogger.getAPL_ID();

      }

      // The no-argument resolver supplies message codes. It is built before the project config so
      // the failure path below can still log.
      this.resolverSTD = new CSTD0068ConfigurationResolver();

      // Load property information
      try {

        this.resolver = new CSTD0068ConfigurationResolver(xs_PropsFile);

      } catch (Exception e) {

        // Without the config the function ID is unknown, so a fixed one is used for the start and
        // error messages.
        xs_FunctionID = "STD125";        

        System.out.println("Config file cannot be found :: " + xs_PropsFile);

        logMessage("I", this.resolverSTD.getProperty("PROCESS_START"), xs_FileID, "", "", "", "");

        // Tells the finally block that the start message is already logged and that resolver is
        // missing, so the end status must come from literal codes.
        bStartFlagLog = true;

        ls_ErrCd = "MSTD7011BERR";

        logMessage("E", ls_ErrCd, xs_PropsFile, "CLASSPATH", "", "", "");
        bExceptionHandled = true;
        //Set return to EXIT_ERROR = 1
        iResult = 1;

        // Rethrown into the outer catch (Exception), which sets iResult to 1; the finally block
        // then logs the end message.
        throw e;

      }

      // The configured function ID replaces any value taken from the command line.
      xs_FunctionID = resolver.getProperty(xs_FileID + ".FUNCTION_ID");

      System.out.println("Inbound Checking FILE ID :: " + xs_FileID);

      System.out.println("Inbound Checking FUNCTION ID :: " + xs_FunctionID);

      logger.info("Inbound Checking FILE ID :: " + xs_FileID);
      logger.info("Inbound Checking FUNCTION ID :: " + xs_FunctionID);

      if (!bStartFlagLog) {

         logMessage("I", this.resolverSTD.getProperty("PROCESS_START"), xs_FileID, "", "", "", "");

      }

      // One log file per dbLogger date: FS_LOG_PATH + "Inbound_Upload_" + date + LOG_EXT, joined
      // without separators.
      xs_LogFile = resolver.getProperty("FS_LOG_PATH") + "Inbound_Upload_" + dbLogger.getDate()
              + this.resolverSTD.getProperty("LOG_EXT");

      // Both paths are required. They are joined directly: /data/in/ plus ABC/ gives
      // /data/in/ABC/.
      if (resolver.getProperty("FS_INPUT_PATH") != null
              && resolver.getProperty(xs_FileID + ".INPUT_PATH") != null) {

        ls_MainInputPath = resolver.getProperty("FS_INPUT_PATH");

        ls_FileInputPath = resolver.getProperty(xs_FileID + ".INPUT_PATH");

        ls_InputPath_ = ls_MainInputPath + ls_FileInputPath;

        // This will move the files from the receive folder to the input folder
        moveRecieveFiles(ls_InputPath_);        

        File gFILE_InputPath = new File(ls_InputPath_);

        // Missing read permission is only logged at debug level; a null listing later surfaces as
        // NullPointerException.
        if (!gFILE_InputPath.canRead()) {

          logger.debug("Input Path : " + ls_InputPath_ + " doesn't have Read permissions.");

        }

        String[] ls_FileList;

        // Source precedence: a list file given with -l, then names given with -f, otherwise the
        // whole input folder.
        if ((xs_ListFileName != null && !xs_ListFileName.equalsIgnoreCase(""))
            || (xs_FileName != null && !xs_FileName.equalsIgnoreCase(""))) {
          // file exist in data file upload
          if (xs_ListFileName != null && !xs_ListFileName.equalsIgnoreCase("")) {

            System.out.println("Processing interface file from data file upload");

            logger.info("Processing interface file from data file upload");

            // List-file mode reads a parallel upload folder. With /data/in/ and ABC/ it reads
            // /data/in/datafileupload/ABC/.
            String ls_DataFileUploadTmpFolder = ls_MainInputPath + "datafileupload" + File.separator + ls_FileInputPath;

            gFILE_InputPath = new File(ls_DataFileUploadTmpFolder);

            if (!gFILE_InputPath.canRead()) {
              logger.debug("Input Path : " + ls_DataFileUploadTmpFolder + " doesn't have Read permissions.");
            }

            // Returns null when the list file is empty or unreadable, so the length check below
            // throws NullPointerException.
            ls_FileList = getDataFileUploadFileList(ls_DataFileUploadTmpFolder, ls_InputPath_);

          } else {

            if ((xs_FileName != null && !xs_FileName.equalsIgnoreCase(""))) {

              ArrayList ls_FileListTmp = new ArrayList();

              String[] ls_FileListTmp1 = new String[0];

              String[] ls_FileListTmp2 = new String[0];

              System.out.println("Processing interface file from data file upload");

              logger.info("Processing interface file from data file upload");

              String[] inputFolderList = new String[0];

              String inputFolder = "";

              // Names given with -f are split on ":". A name may carry one leading folder, such as
              // sub/F1.DAT.
              ls_FileListTmp1 = getDataFileUploadFile();

              for(int i=0; i<ls_FileListTmp1.length ; i++){

                // Keeps the first segment as the folder and the second as the name. The last name
                // in the list decides inputFolder for all names, and it is set to empty when that
                // name has no folder.
                if(ls_FileListTmp1[i].indexOf(File.separator)!=-1){

                  inputFolderList = ls_FileListTmp1[i].split(File.separator);

                  inputFolder = inputFolderList[0];

                  ls_FileListTmp1[i] = inputFolderList[1];

                } else {

                    inputFolder = "";

                }

              }
              // Appends the folder so that only that subfolder is listed and matched.
              if(inputFolder!=""){ ls_InputPath_ += File.separator + inputFolder; }
              gFILE_InputPath = new File(ls_InputPath_);
              if (!gFILE_InputPath.canRead()) {
                    logger.debug("Input Path : " + ls_InputPath_ + " doesn't have Read permissions.");
              }
              ls_FileListTmp2 = gFILE_InputPath.list();
              // Keeps only requested names that exist in the folder. A name repeated in -f is
              // added once per repetition.
              for (int i = 0; i < ls_FileListTmp2.length; i++) {
                for (int j = 0; j < ls_FileListTmp1.length; j++) {
                  if(ls_FileListTmp2[i].equals(ls_FileListTmp1[j])){
                    ls_FileListTmp.add(ls_FileListTmp1[j]);
                  }
                }

              }

              ls_FileList = new String[ls_FileListTmp.size()];
              String sepDir = "";

              // Names get their folder prefix back, such as sub/F1.DAT. validateFileName strips
              // the prefix again before checking the format.
              for (int i = 0; i < ls_FileListTmp.size(); i++) {
                if(inputFolder!=null && !inputFolder.equalsIgnoreCase("")) {
                  sepDir = inputFolder + File.separator;
                  ls_FileList[i] = sepDir + (String) ls_FileListTmp.get(i);                  
                } else {                                   
                  ls_FileList[i] = (String) ls_FileListTmp.get(i);  
                }               
              }
            } else {
                    ls_FileList = gFILE_InputPath.list();
            }
          }
        } else {

          // Every entry of the input folder is a candidate; processFile filters them by length and
          // format.
          ls_FileList = gFILE_InputPath.list();

        } // END file exist in data file upload

        System.out.println("FILES in PATH :: " + ls_FileList.length);

        logger.info("FILES in PATH :: " + ls_FileList.length);

        if (ls_FileList.length > 0) {

          // Sorting makes files run in name order. Names carrying a fixed-width timestamp
          // therefore run oldest first.
          Arrays.sort(ls_FileList);

          int iLoadSuccess = processFile(ls_InputPath_, ls_FileList);

          System.out.println("Process File Returns :: " + iLoadSuccess);

          logger.info("Process File Returns :: " + iLoadSuccess);

          iResult = iLoadSuccess;

          // 10 means no name validated. It is reported as FILES_NOT_EXISTS and mapped to
          // EXIT_ERROR.
          if (iLoadSuccess == NO_FILE_PROCESSED_STATUS) {
            ls_ErrCd = resolverSTD.getProperty("FILES_NOT_EXISTS");

            logMessage("E", ls_ErrCd, xs_FileID, ls_InputPath_, "", "", "");

            iResult = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));

          }
        } else {

          ls_ErrCd = resolverSTD.getProperty("FILES_NOT_EXISTS");

          logMessage("E", ls_ErrCd, xs_FileID, ls_InputPath_, "", "", "");

          iResult = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));

        }
      } else {

        System.out.println("Inbound Checking :: INPUT_PATH_NOT_FOUND");

        ls_ErrCd = resolverSTD.getProperty("INPUT_PATH_NOT_FOUND");

        logMessage("E", ls_ErrCd, xs_FileID, "", "", "", "");

        iResult = Integer.parseInt(resolver.getProperty("EXIT_ERROR"));
      }

    } catch (NullPointerException ne) {

      // Ends the run with 1. Unless the config-load path already logged, it reports
      // FILES_NOT_EXISTS with the input path, which is empty if the path was not built yet.
      iResult = 1;

      if (!bExceptionHandled) {

        ls_ErrCd = resolverSTD.getProperty("FILES_NOT_EXISTS");

        logMessage("E", ls_ErrCd, xs_FileID, ls_InputPath_, "", "", "");

      }
    } catch (Exception e) {

      iResult = 1;
      // Matched on message text, so any exception whose message mentions TRANSFER_METHOD skips the
      // stack trace.
      if(e.getMessage() != null && e.getMessage().indexOf("TRANSFER_METHOD")!=-1 ) {
				// TRANSFER_METHOD errors are already logged by moveRecieveFiles
      } else {

      	e.printStackTrace();
      }
      logger.error("Exception in doChecking method : " + e.getMessage());

    } finally {

      String msgType = "I";

      // Without a loaded config the literals decide the type: 1 is error, 2 is warning, anything
      // else is info.
      if(bStartFlagLog){

        if (iResult == 1) {
            msgType = "E";
        } else if(iResult == 2){
            msgType = "W";
        }
      } else{

        // Otherwise the configured EXIT_ERROR and EXIT_WARNING values decide the message type.
        if (iResult == Integer.parseInt(resolver.getProperty("EXIT_ERROR"))) {
          msgType = "E";
        } else if(iResult == Integer.parseInt(resolver.getProperty("EXIT_WARNING"))){
            msgType = "W";
        }
      }

      String strMsgCD = this.resolverSTD.getProperty("PROCESS_END");

      if (msgType.equalsIgnoreCase("W")) {
          strMsgCD = this.resolverSTD.getProperty("PROCESS_END_WARNING");
      } else if ( msgType.equalsIgnoreCase("E")) {
          strMsgCD = this.resolverSTD.getProperty("PROCESS_END_ERROR");
      }

      StringBuffer sbMessageEnd = new StringBuffer(xs_FileID);

      // In per-file mode the end message lists the collected per-file app IDs, so each file's
      // status can be looked up by its ID.
      if (sbProcessIDList != null ) {                

          sbMessageEnd.append(". Multiple file receive status can be viewed using APP ID: ");

          sbMessageEnd.append(sbProcessIDList);

      }

      logMessage(msgType, strMsgCD, sbMessageEnd.toString(), "", "", "", "");
    }
    return iResult;

  }

  /**
   * Program main method
   * 
   * @param args Command line parameters
   */
  public static void main(String[] args) {

    try {
      if (args.length > 0) {
        // Flags (-u, -l, -f, -a:, -i) are removed first. The rest are positional: mode, project
        // ID, module ID, file ID, then function ID and user.
        args = extractParam(args);
        // Load argument information
        xs_Mode = args[0];

        if (xs_Mode.equals("A")) {

          xs_ProjID = args[1];

          xs_ModuleID = args[2];

          xs_FileID = args[3];

          // In mode A the function ID is read only when exactly five positionals remain;
          // doChecking later replaces it from config.
          if (5 == args.length) {

            xs_FunctionID = (4 < args.length) ? args[4] : xs_FileID;

          }

        } else if (xs_Mode.equals("M")) {

          xs_ProjID = args[1];

          xs_ModuleID = args[2];

          xs_FileID = args[3];

          xs_FunctionID = args[4];

          // Get the User ID from menu system bcos when run through menu system, the last param is the system parameter, but when
          // run through schedule manager, if null then we use the last param.
          if ("SYSTEM".equals(xs_UserName) && 6 == args.length) {

            xs_UserName = args[5];

          }

        } else {

          System.out.println("Invalid mode passed. System will now exit the program");

          // Exits at once, so no config name is built and no checking runs.
          System.exit(1);

        }

        String configSeq = "00";

        // A project ID such as P01:02 is split into P01 and sequence 02. Without a colon the
        // sequence is "00" and xs_ConfigSeqPass stays false.
        if (xs_ProjID.indexOf(':') != -1) {

           configSeq = xs_ProjID.substring(xs_ProjID.indexOf(':') + 1, xs_ProjID.length());

           xs_ProjID = xs_ProjID.substring(0, xs_ProjID.indexOf(':'));

           xs_ConfigSeq = configSeq;

           xs_ConfigSeqPass = true;

        }

        // P01 with sequence 02 loads BP01CONFIG02.SYS; without a colon it loads BP01CONFIG00.SYS.
        xs_PropsFile = "B" + xs_ProjID + "CONFIG" + configSeq + ".SYS";

        CSTD1250InboundChecking checking = new CSTD1250InboundChecking();

        int iResult = checking.doChecking();

        // The checking result becomes the process exit status seen by the caller.
        System.exit(iResult);

      } else {
        System.out.println("No Argument Passed");
        System.exit(1);
      }
    } catch (FileNotFoundException fe) {
      // FileNotFoundException is caught before IOException because it is a subclass. All three
      // handlers exit with 1.
      fe.printStackTrace();
      System.out.println("FE Done ...with errors");
      System.exit(1);

    } catch (IOException ie) {
      ie.printStackTrace();
      System.out.println("IO Done ...with errors");
      System.exit(1);

    } catch (Exception ae) {
      ae.printStackTrace();
      System.out.println("Done ...with errors");
      System.exit(1);
    }

  }

/**
    * Validates file name
    * @param filename file name 
    * @return true if valid; otherwise false
    */
  protected boolean validateFileName(String filename) {

      boolean lb_isFNLenValid = true;
      boolean lb_isFNFormatValid = true;

      // Only the last path segment is checked: sub/NAME.DAT is checked as NAME.DAT.
      if(filename.indexOf(File.separator)!=-1){
         String[] filenameList = filename.split(File.separator);
         filename = filenameList[filenameList.length -1];
      }
      try {

          // load pattern if there is, else use FILE_FORMAT

          String ls_FileFormatPattern = this.resolver.getProperty(xs_FileID + ".FILE_FORMAT.PATTERN");

          if (ls_FileFormatPattern != null) {

              // A PATTERN takes over entirely. find() accepts a match anywhere, so pattern ABC
              // accepts XABCY unless the pattern is anchored.
              Matcher matcherFile = Pattern.compile(ls_FileFormatPattern).matcher("");

              matcherFile.reset(filename);

              if (matcherFile.find()) {
                  return true;

              } else {

                  lb_isFNLenValid = false;

                  lb_isFNFormatValid = false;

              }
          } else {

              String ls_FileFormat = this.resolver.getProperty(xs_FileID + ".FILE_FORMAT");

              // Without a pattern, the name must be exactly as long as FILE_FORMAT.
              if (ls_FileFormat.length() == filename.length()) {

                  lb_isFNLenValid = true;

                  String[] ls_FileFormatList = ls_FileFormat.split("_");

                  // Format without "_": the file ID must sit at the same index in the name as in
                  // the format. Format XXABC with ID ABC requires ABC at index 2.
                  if (ls_FileFormat.indexOf("_")==-1){

                     if (ls_FileFormat.indexOf(xs_FileID) != filename.indexOf(xs_FileID)) {

                        lb_isFNFormatValid = false;

                     }
                  } else {
                    // Format starting with the file ID: the name must start with the format's
                    // first "_" segment and end with its last.
                    if(ls_FileFormat.indexOf(xs_FileID)==0){

                      for (int x = 0; x < ls_FileFormatList.length; x++) {
                        if ((x == 0) && (!filename.trim().startsWith(ls_FileFormatList[x]))) {

                          lb_isFNFormatValid = false;

                        }
                        if ((x == ls_FileFormatList.length-1) && (!filename.trim().endsWith(ls_FileFormatList[x]))) {

                          lb_isFNFormatValid = false;

                        }
                      } // for

                    } else{

                      if (ls_FileFormat.indexOf(xs_FileID) != filename.indexOf(xs_FileID)) {

                        lb_isFNFormatValid = false;

                      }

                    }
                  }

                  // The flag is reset here. Only a format and a name that both have exactly three
                  // "_" parts, with a valid timestamp and a matching suffix, can set it back, so
                  // every other shape ends false.
                  if (lb_isFNFormatValid) {

                      lb_isFNFormatValid = false;

                      String[] ls_File = filename.split("_");

                      if (ls_FileFormatList.length == 3 && ls_File.length == 3) {

                          String dateFormatPattern = ls_FileFormatList[1];

                          String dateFile = ls_File[1];

                          boolean bContinue = true;

                          for (int i = 0; i < dateFile.length(); i++) {

                              // The middle part must be all digits before any date parsing is
                              // tried.
                              if (!Character.isDigit(dateFile.charAt(i))) {

                                  bContinue = false;
                                  break;
                              }
                          }

                          // Both the format's middle part and the name's must be exactly 14
                          // characters, or the flag stays false.
                          if (bContinue && dateFormatPattern.length() == 14
                                  && dateFile.length() == 14) {

                              // Converts the config letters to SimpleDateFormat letters (YYYY to
                              // yyyy, DD to dd, MI to mm for minutes). Letters such as MM and HH
                              // pass through with their SimpleDateFormat meaning.
                              dateFormatPattern = dateFormatPattern.replaceAll("YYYY", "yyyy");
                              dateFormatPattern = dateFormatPattern.replaceAll("DD", "dd");
                              dateFormatPattern = dateFormatPattern.replaceAll("MI", "mm");

                              try {

                                  SimpleDateFormat sdFormat = new SimpleDateFormat(dateFormatPattern);

                                  // Non-lenient parsing rejects out-of-range fields, such as month
                                  // 13, instead of rolling them over.
                                  sdFormat.setLenient(false);

                                  sdFormat.parse(dateFile);

                                  lb_isFNFormatValid = true;

                              } catch (Exception ex) {

                                lb_isFNFormatValid = false;

                              }
                          }

                          // The third part is compared ignoring case, so dat matches DAT. A
                          // mismatch fails the name even after its timestamp parsed.
                          if (!ls_FileFormatList[2].equalsIgnoreCase(ls_File[2])) {

                              lb_isFNFormatValid = false;

                          }
                      } // - File format that is non delimited by "_"
                    } // - lb_isFNLenValid = true

              } else {

                  lb_isFNLenValid = false;

              }
          }
      } catch (Exception e) {

      }

      if (lb_isFNLenValid && lb_isFNFormatValid) {

          return true;

      } else {

          return false;

      }
  }

    protected static String[] extractParam(String[] args){
        // Defaults the user to SYSTEM, the value main checks before letting a positional user
        // replace it.
        xs_UserName = "SYSTEM";
        ArrayList listParam = new ArrayList();
        for(int x=0;x<args.length;x++){
            // Prefix tests mean any argument starting with -u, -l, -f or -i is read as that flag.
            // The value is glued on (-uNAME) or taken from the next argument when that does not
            // start with "-".
            if(args[x].startsWith("-u")){
                if(args[x].length()>"-u".length()){
                    xs_UserName = args[x].substring("-u".length());
                }else{
                    int y = x + 1;
                    if(y<args.length && (!args[y].startsWith("-"))){
                        xs_UserName = args[y];
                    }
                }
            }else if(args[x].startsWith("-l")){
                if(args[x].length()>"-l".length()){
                    xs_ListFileName = args[x].substring("-l".length());
                }else{
                    int y = x + 1;
                    if(y<args.length && (!args[y].startsWith("-"))){
                        xs_ListFileName = args[y];
                        System.out.println("Data file upload list: "+xs_ListFileName);
                    }
                }
            }else if(args[x].startsWith("-f")){
                if(args[x].length()>"-f".length()){
                    xs_FileName = args[x].substring("-f".length());
                }else{
                    int y = x + 1;
                    if(y<args.length && (!args[y].startsWith("-"))){
                        xs_FileName = args[y];
                        System.out.println("Data file upload list: "+xs_FileName);
                    }
                }
            } else if (args[x].startsWith("-a:")) {
                // the batch handler passes the APL ID as -a:APL_ID
                xs_APL_ID = args[x].substring("-a:".length());
            } else if (args[x].startsWith(APP_ID_PARAM_SIGN)) {
                if (args[x].length() > APP_ID_PARAM_SIGN.length()) {
                    xs_APL_ID = args[x].substring(APP_ID_PARAM_SIGN.length());
                } else {
                    int y = x + 1;
                    if(y<args.length && (!args[y].startsWith(PARAM_SIGN))){
                        xs_APL_ID = args[y];
                    }
                }
            }else{
                listParam.add(args[x]);
            }
        }
        // Unflagged arguments keep their original order as the positional parameters.
        String [] newParameter = new String[listParam.size()];
        for(int w=0;w<listParam.size();w++){
           newParameter[w] = listParam.get(w).toString();
        }
        return newParameter;
    }

    protected static final String SYSTEM = "SYSTEM";
    protected static final String PARAM_SIGN = "-";
    /**
     * Reads the list file from the data file upload folder and moves each listed file
     * to the input folder. The list file is deleted afterwards.
     * 
     * @param ls_DataFileUploadTmpFolder data file upload folder
     * @param ls_FileList input folder the listed files are moved to
     * @return the listed file names
     */
    protected String[] getDataFileUploadFileList(String ls_DataFileUploadTmpFolder, String ls_FileList) {
        String[] w_String = null;
        StringBuffer w_Tmp = new StringBuffer();
        // The list file named by -l is read from the data file upload folder.
        File file = new File(ls_DataFileUploadTmpFolder+File.separator+xs_ListFileName);
        BufferedWriter bw = null;
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // process the line.
                System.out.println(line);
                // Lines are joined with no separator, so entries must be separated by ";"; a line
                // break alone merges two names.
                w_Tmp.append(line);
            }

            if(w_Tmp != null && !w_Tmp.toString().equalsIgnoreCase("")){                
                w_String = w_Tmp.toString().split(";");
                for(int i=0; i<w_String.length; i++){
                    System.out.println("Data file upload: "+w_String[i]);
                    logger.info("Data file upload: "+w_String[i]);
                   // Each listed name is copied into the input folder. The returned array holds
                   // every listed name even if a copy failed, and names missing from the folder
                   // fail in processFile.
                   transferTargetFileToServer(w_String[i], ls_DataFileUploadTmpFolder, ls_FileList);
               }
            }
        } catch (IOException ioe) {
              ioe.printStackTrace();
        } finally {
            // Close file
            try {                
	            if(bw != null){
	              bw.flush();
	              bw.close();
	            }
            } catch(Exception e) {
            }
            try {                
            // The list file is deleted in every case, including after a read failure.
            file.delete();
          } catch(Exception e) {
            System.out.println("Unable to delele temporary file: "+ls_DataFileUploadTmpFolder+File.separator+xs_ListFileName +". Please check file and disk permission.");
          }
        }
        // Null when the list file was empty or could not be read.
        return w_String;
    }

    /**
     * Splits the file name parameter into the file names to process.
     * 
     * @return the file names separated by ":"
     */
    protected String[] getDataFileUploadFile() {
        String[] w_String = null;

        try {
         // Names are colon-separated: A.DAT:B.DAT gives two entries.
         w_String = xs_FileName.toString().split(":");
            for (int i = 0; i < w_String.length; i++) {
                System.out.println("Data file upload: " + w_String[i]);
                logger.info("Data file upload: " + w_String[i]);
            }
        } catch (Exception ioe) {
          ioe.printStackTrace();
        }
        return w_String;
    }

    /**
     * Copies a file from the temporary upload folder to the upload folder and
     * deletes the source when the copy is not empty.
     * 
     * @param originalFilename file name
     * @param strTempUpLocation temporary upload folder
     * @param strUpLocation upload folder
     */
    protected void transferTargetFileToServer(String originalFilename, String strTempUpLocation, String strUpLocation) {
      File sourceFile = new File(new StringBuffer(String.valueOf(strTempUpLocation)).append(File.separator).append(originalFilename).toString());
      File destFile = new File(new StringBuffer(String.valueOf(strUpLocation)).append(File.separator).append(originalFilename).toString());
      try {
        // Any name whose canonical path falls outside its folder, such as ../x, is rejected before
        // any file is opened.
        if (!isInsideFolder(sourceFile, strTempUpLocation) || !isInsideFolder(destFile, strUpLocation)) {
          System.out.println(new StringBuffer("MSTD1059AERR: Transfer File ").append(originalFilename).append(" from ").append(strTempUpLocation).append(" to ").append(strUpLocation).append(" is not success.").toString());
          return;
        }
      } catch (IOException e) {
        CSTD0050CommonLogger.logStackTrace(e);
        return;
      }
      BufferedInputStream in = null;
      BufferedOutputStream out = null;
      FileInputStream fis = null;
      FileOutputStream fos = null;
      try {
        // An empty source is only reported; the copy still runs, and the empty result is caught by
        // the final check, which keeps the source.
        if (sourceFile.length() == 0) {          
          System.out.println(new StringBuffer("MSTD1058AERR: File ").append(originalFilename).append(" cannot be uploaded because It is empty.").toString());
        }
   
        fis = new FileInputStream(sourceFile);

        // Opening the stream creates or truncates the target, so the exists check after it always
        // finds the file.
        fos = new FileOutputStream(destFile);

        if (!destFile.exists()) {
          destFile.createNewFile();
        }

        in = new BufferedInputStream(fis);

        out = new BufferedOutputStream(fos);
        // Copies in 1 KB chunks until read signals end of stream.
        byte[] buf = new byte[1024];
        int len;
        
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
          out.flush();
        }
      } catch (IOException e) {
          CSTD0050CommonLogger.logStackTrace(e);
      } finally {
        try {
          if (out != null) 
            out.close();
          if (in != null)
            in.close();
          if(fis != null)
            fis.close();
          if(fos != null)
            fos.close();
        } catch (IOException e) {
        }

        // The source is deleted only when the target exists and is non-empty, so a failed or empty
        // copy leaves it in place.
        if (!destFile.exists() || destFile.length() <= 0) {
          System.out.println(new StringBuffer("MSTD1059AERR: Transfer File ").append(originalFilename).append(" from ").append(strTempUpLocation).append(" to ").append(strUpLocation).append(" is not success.").toString());
        } else {
          sourceFile.delete();
        }
      }
    }

    private static boolean isInsideFolder(File file, String folder) throws IOException {
      // Canonical paths resolve ".." and links before the comparison.
      String base = new File(String.valueOf(folder) + File.separator).getCanonicalPath();
      // The trailing separator stops /up/ab/x from counting as inside /up/a.
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    }
}
