package th.co.melneren.standard.log;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.util.CSTD0069MessageResolver;

/**
 * File Name	: CSTD0050CommonLogger.java<br>
 * Module Name	: th.co.melneren.standard.log<br>
 * Purpose Of Class/Function : This class provides the logging operations such as
 * logging messages to a file and/or database destination and reporting
 * exception stack traces with a given logging level.<br>
 * Reuse for : All Applications<br>
 */
public class CSTD0050CommonLogger {
    
    //Class reference private variables
    private static CSTD0069MessageResolver msgResolver = 
                                new CSTD0069MessageResolver();
    
    /*
     * Destinations and message types: the DEST_ and level constants of CSTD0067Constant.
     */
    
    /**
     * Log error messages based on the destination. 
     * 
     * @param  stSubSystem		Sub system id 
     * @param  stFunctionId 	Function id
     * @param  stUserId		User id
     * @param  stMessageCode   	Message code
     * @param  stProcessStatus   Message processing status. (Optional)
     * @param  msgArgs   	Message argument list
     * @param  intMessageType	Message type
     * @param  intDestination	Message destination id 
     * @param  className	Class name
     * @throws CSTD0056CommonException
     */
    public static void log(String stSubSystem, String stFunctionId, 
                        String stUserId, String stMessageCode, String stProcessStatus,
                        ArrayList msgArgs, int intMessageType, int intDestination, Class className)
                        throws CSTD0056CommonException {
        // The empty application id is skipped by the prefix checks, so no empty bracket pair is
        // written. On the DB paths the empty string is stored as is, not as the text null.
        log("",stSubSystem,stFunctionId,stUserId,stMessageCode,stProcessStatus,msgArgs,
                        intMessageType,intDestination,className);
       }
    
    /**
     * Log error messages based on the destination. 
     * 
     * @param  stApID	Application id
     * @param  stSubSystem	Sub system id
     * @param  stFunctionId 	Function id
     * @param  stUserId	User id
     * @param  stMessageCode   	Message code
     * @param  stProcessStatus   Message processing status.(Optional)
     * @param  msgArgs   	Message argument list
     * @param  intMessageType	Message type 
     * @param  intDestination	Message destination id
     * @param  className	Class name
     * @throws CSTD0056CommonException
     */
   public static void log(String stApID, String stSubSystem, String stFunctionId, 
                       String stUserId, String stMessageCode, String stProcessStatus,
                       ArrayList msgArgs, int intMessageType, int intDestination, Class className)
                       throws CSTD0056CommonException {
       // The log4j logger is named after the caller class, so per-class level and appender
       // settings apply. It is kept in a local, as other threads log for other classes. A destination other than 1, 2 or 3 still resolves the message but writes
       // nothing.
       Logger obLogger = Logger.getLogger(className);                 
       String stMessage;
        
       // The message is resolved once, before the destination is chosen, so the DB row and the
       // file line carry the same resolved text.
       stMessage =  msgResolver.getMessage(stMessageCode, msgArgs);

       //If the required destination is File
       if(intDestination == CSTD0067Constant.DEST_FILE){
           
           // Each present id is put in front of the text, innermost first, so the final order is
           // application, subsystem, function, user. For example, ids A1, S1, F1, U1 and text msg
           // give [A1] [S1] [F1] [U1] msg. A null or empty id adds nothing.
           if((stUserId != null) && (!"".equals(stUserId))){
               stMessage = new StringBuffer().append("[").append(stUserId).
                                                       append("] ").append(stMessage).toString();
           }
           if((stFunctionId != null) && (!"".equals(stFunctionId))){
               stMessage = new StringBuffer().append("[").append(stFunctionId).
                                                       append("] ").append(stMessage).toString();
           }
           if((stSubSystem != null) && (!"".equals(stSubSystem))){
               stMessage = new StringBuffer().append("[").append(stSubSystem).
                                                       append("] ").append(stMessage).toString();                                                             
           }
           if((stApID != null) && (!"".equals(stApID))){
               stMessage = new StringBuffer().append("[").append(stApID).
                                                       append("] ").append(stMessage).toString();                                                             
           }
                   
           //to Call the suitable method of a file logger according to the message type 
           if(intMessageType == CSTD0067Constant.DEBUG){
               // Only types 1 to 5 are written. Any other type leaves the file untouched and
               // raises no error.
               obLogger.debug(stMessage);
           }else if(intMessageType == CSTD0067Constant.INFO){
               obLogger.info(stMessage);
           }else if(intMessageType == CSTD0067Constant.WARN){
               obLogger.warn(stMessage);
           }else if(intMessageType == CSTD0067Constant.ERROR){
               obLogger.error(stMessage);
           }else if(intMessageType == CSTD0067Constant.FATAL){
               obLogger.fatal(stMessage);
           }
        //If the required destination is DB log the log information to DB                                                               
       }else if(intDestination == CSTD0067Constant.DEST_DB){
           // The DB row gets the unprefixed text, and the ids go to their own columns. appendDBLog
           // catches and reports its own failures, so a DB error does not throw here.
           CSTD0052DBLogger.appendDBLog(stApID,stSubSystem,stFunctionId,stUserId,stMessageCode,
                            stProcessStatus,stMessage,intMessageType,intDestination);           
           // With destination 2 only fatal messages also reach the file, and they are written
           // without the id prefixes.
           if(intMessageType == CSTD0067Constant.FATAL){
               obLogger.fatal(stMessage);
           }
       }else if(intDestination == CSTD0067Constant.DEST_BOTH){
           // The DB write comes before the prefixing below, so the stored message stays free of
           // the bracketed ids.
           CSTD0052DBLogger.appendDBLog(stApID, stSubSystem,stFunctionId,stUserId,stMessageCode,
                            stProcessStatus,stMessage,intMessageType,intDestination);
           if((stUserId != null) && (!"".equals(stUserId))){
               stMessage = new StringBuffer().append("[").append(stUserId).
                                                       append("] ").append(stMessage).toString();
           }
           if((stFunctionId != null) && (!"".equals(stFunctionId))){
               stMessage = new StringBuffer().append("[").append(stFunctionId).
                                                       append("] ").append(stMessage).toString();
           }
           if((stSubSystem != null) && (!"".equals(stSubSystem))){
               stMessage = new StringBuffer().append("[").append(stSubSystem).
                                                       append("] ").append(stMessage).toString();                                                             
           }
           if((stApID != null) && (!"".equals(stApID))){
               stMessage = new StringBuffer().append("[").append(stApID).
                                                       append("] ").append(stMessage).toString();                                                             
           }
           if(intMessageType == CSTD0067Constant.DEBUG){
               obLogger.debug(stMessage);
           }else if(intMessageType == CSTD0067Constant.INFO){
               obLogger.info(stMessage);
           }else if(intMessageType == CSTD0067Constant.WARN){
               obLogger.warn(stMessage);
           }else if(intMessageType == CSTD0067Constant.ERROR){
               obLogger.error(stMessage);
           }else if(intMessageType == CSTD0067Constant.FATAL){
               obLogger.fatal(stMessage);
           }           
       }
   }


    /**
     * Resolves the message from the message code and logs it to the file logger.
     * 
     * @param  stSubSystem	Sub system id
     * @param  stFunctionId	Function id
     * @param  stUserId	User id
     * @param  stMessageCode	Message code 
     * @param  stProcessStatus   Message processing status. (Optional)
     * @param  msgArgs   	Message argument list
     * @param  intMessageType	Message type
     * @param  className	Class name
     * @throws CSTD0056CommonException
     */
    public static void log(String stSubSystem, String stFunctionId, 
                            String stUserId, String stMessageCode, String stProcessStatus,
                            ArrayList msgArgs, int intMessageType, Class className)
                            throws CSTD0056CommonException {
                        // Same as the destination 1 path of the resolving overload, with an empty
                        // application id.
                        log("",stSubSystem,stFunctionId,stUserId,stMessageCode,stProcessStatus,
                                msgArgs,intMessageType,className);           
    }
    
    /**
     * Resolves the message from the message code and logs it to the file logger.
     * 
     * @param  stApId	Application id
     * @param  stSubSystem	Sub system id
     * @param  stFunctionId	Function id
     * @param  stUserId	User id
     * @param  stMessageCode	Message code 
     * @param  stProcessStatus   Message processing status.
     * @param  msgArgs   	Message argument list
     * @param  intMessageType	Message type
     * @param  className	Class name
     * @throws CSTD0056CommonException
     */
   public static void log(String stApId, String stSubSystem, String stFunctionId, 
                       String stUserId, String stMessageCode, String stProcessStatus,
                       ArrayList msgArgs, int intMessageType, Class className)
                       throws CSTD0056CommonException {
       Logger obLogger = Logger.getLogger(className);                 
       String stMessage;
        
       // There is no destination parameter here, so the resolved text always goes to the file
       // logger only.
       stMessage =  msgResolver.getMessage(stMessageCode, msgArgs);

           
           if((stUserId != null) && (!"".equals(stUserId))){
               stMessage = new StringBuffer().append("[").append(stUserId).
                                                       append("] ").append(stMessage).toString();
           }
           if((stFunctionId != null) && (!"".equals(stFunctionId))){
               stMessage = new StringBuffer().append("[").append(stFunctionId).
                                                       append("] ").append(stMessage).toString();
           }
           if((stSubSystem != null) && (!"".equals(stSubSystem))){
               stMessage = new StringBuffer().append("[").append(stSubSystem).
                                                       append("] ").append(stMessage).toString();                                                             
           }
           if((stApId != null) && (!"".equals(stApId))){
               stMessage = new StringBuffer().append("[").append(stApId).
                                                       append("] ").append(stMessage).toString();                                                             
           }
                   
           //to Call the suitable method of a file logger according to the message type 
           if(intMessageType == CSTD0067Constant.DEBUG){
               obLogger.debug(stMessage);
           }else if(intMessageType == CSTD0067Constant.INFO){
               obLogger.info(stMessage);
           }else if(intMessageType == CSTD0067Constant.WARN){
               obLogger.warn(stMessage);
           }else if(intMessageType == CSTD0067Constant.ERROR){
               obLogger.error(stMessage);
           }else if(intMessageType == CSTD0067Constant.FATAL){
               obLogger.fatal(stMessage);
           }
   }
    
    /**
     * Logs the given message to the file logger using the level that matches
     * the message type (debug, info, warn, error or fatal).
     * 
     * @param  stSubSystem	  Sub system id	
     * @param  stFunctionId	Function id
     * @param  stUserId	User id
     * @param  stMessage	Message 
     * @param  intMessageType	Message type
     * @param  className	Class name 
     * @throws CSTD0056CommonException
     */
    public static void log(String stSubSystem,String stFunctionId,String stUserId,
                            String stMessage,int intMessageType,Class className)
                            throws CSTD0056CommonException{
        // The text is logged as given; no message code is resolved. The empty application id adds
        // no prefix.
        log("",stSubSystem,stFunctionId,stUserId,stMessage,intMessageType,className);           
    }
    
    /**
     * Logs the given message to the file logger using the level that matches
     * the message type (debug, info, warn, error or fatal).
     * 
     * @param  stApId	Application id
     * @param  stSubSystem	Sub system id
     * @param  stFunctionId	Function id
     * @param  stUserId	User id
     * @param  stMessage	Message 
     * @param  intMessageType	Message type 
     * @param  className	Class name 
     * @throws CSTD0056CommonException
     */
   public static void log(String stApId, String stSubSystem, String stFunctionId, 
                       String stUserId, String stMessage, int intMessageType,
                       Class className)
                       throws CSTD0056CommonException {
       // Reassigning stMessage below changes only the local reference; the caller's string is
       // unchanged.
       Logger obLogger = Logger.getLogger(className);                 
       if((stUserId != null) && (!"".equals(stUserId))){
           stMessage = new StringBuffer().append("[").append(stUserId).
                                                   append("] ").append(stMessage).toString();
       }
       if((stFunctionId != null) && (!"".equals(stFunctionId))){
           stMessage = new StringBuffer().append("[").append(stFunctionId).
                                                   append("] ").append(stMessage).toString();
       }
       if((stSubSystem != null) && (!"".equals(stSubSystem))){
           stMessage = new StringBuffer().append("[").append(stSubSystem).
                                                   append("] ").append(stMessage).toString();                                                             
       }
       if((stApId != null) && (!"".equals(stApId))){
           stMessage = new StringBuffer().append("[").append(stApId).
                                                   append("] ").append(stMessage).toString();                                                             
       }
               
       //to Call the suitable method of a file logger according to the message type 
       if(intMessageType == CSTD0067Constant.DEBUG){
           obLogger.debug(stMessage);
       }else if(intMessageType == CSTD0067Constant.INFO){
           obLogger.info(stMessage);
       }else if(intMessageType == CSTD0067Constant.WARN){
           obLogger.warn(stMessage);
       }else if(intMessageType == CSTD0067Constant.ERROR){
           obLogger.error(stMessage);
       }else if(intMessageType == CSTD0067Constant.FATAL){
           obLogger.fatal(stMessage);
       }
   }

    /**
     * This  method logs the trace of the passed exception object to the
     * log files with ERROR severity.
     * 
     * @param  throwable	Exception
     */
    public static void logStackTrace(Throwable throwable){
        Logger obLogger = Logger.getLogger(CSTD0050CommonLogger.class);
        // The null message means only the throwable and its stack trace are written, always at
        // ERROR.
        obLogger.error((Object)null, throwable);
    }
    
    /**
     * This  method logs the trace of the passed exception object to the
     * log files with logging of given logging level.
     * 
     * @param  priority	Message type used as the logging level
     * @param  throwable	Exception 
     */
    public static void logStackTrace(int priority, Throwable throwable){
        Logger obLogger = Logger.getLogger(CSTD0050CommonLogger.class);
        //map the message type to the log4j level value
        switch (priority) {
            // Types 1 to 5 become the log4j level values, DEBUG 10000 through FATAL 50000. Any
            // other value passes through unchanged, so a raw log4j value such as 40000 also works.
            // Level.toLevel falls back to DEBUG for a value it does not know, such as 0 or 6.
            case CSTD0067Constant.DEBUG : priority = Level.DEBUG_INT; break;
            case CSTD0067Constant.FATAL : priority = Level.FATAL_INT; break;
            case CSTD0067Constant.ERROR : priority = Level.ERROR_INT; break;
            case CSTD0067Constant.WARN : priority = Level.WARN_INT; break;
            case CSTD0067Constant.INFO : priority = Level.INFO_INT; break;
        };
        // As above, the null message leaves only the stack trace in the output.
        obLogger.log(Level.toLevel(priority), null, throwable);
    }
    
    
    /**
     * Log error messages based on the destination. 
     * 
     * @param  stApID	Application id
     * @param  stSubSystem		  Sub system id
     * @param  stFunctionId   Function id
     * @param  stUserId     User id
     * @param  stProcessStatus   Message processing status.(Optional)
     * @param  stMessage    Message
     * @param  intMessageType   Message type
     * @param  intDestination   Message destination id 
     * @param  className    Class name
     * @throws CSTD0056CommonException
     */
    public static void log(String stApID,String stSubSystem, String stFunctionId, 
                            String stUserId, String stProcessStatus, String stMessage,
                            int intMessageType, int intDestination,Class className)
                            throws CSTD0056CommonException {
        // This overload takes finished text, not a message code. The text is the sixth argument,
        // after process status, while the code-based overload takes its code fifth, before process
        // status.
        Logger obLogger = Logger.getLogger(className);                 
                
        //If the required destination is File
        if(intDestination == CSTD0067Constant.DEST_FILE){
            
            if((stUserId != null) && (!"".equals(stUserId))){
                stMessage = new StringBuffer().append("[").append(stUserId).
                                                        append("] ").append(stMessage).toString();
            }
            if((stFunctionId != null) && (!"".equals(stFunctionId))){
                stMessage = new StringBuffer().append("[").append(stFunctionId).
                                                        append("] ").append(stMessage).toString();
            }
            if((stSubSystem != null) && (!"".equals(stSubSystem))){
                stMessage = new StringBuffer().append("[").append(stSubSystem).
                                                        append("] ").append(stMessage).toString();                                                             
            }
            if((stApID != null) && (!"".equals(stApID))){
                stMessage = new StringBuffer().append("[").append(stApID).
                                                        append("] ").append(stMessage).toString();                                                             
            }
                    
            //to Call the suitable method of a file logger according to the message type 
            if(intMessageType == CSTD0067Constant.DEBUG){
                obLogger.debug(stMessage);
            }else if(intMessageType == CSTD0067Constant.INFO){
                obLogger.info(stMessage);
            }else if(intMessageType == CSTD0067Constant.WARN){
                obLogger.warn(stMessage);
            }else if(intMessageType == CSTD0067Constant.ERROR){
                obLogger.error(stMessage);
            }else if(intMessageType == CSTD0067Constant.FATAL){
                obLogger.fatal(stMessage);
            }
         //If the required destination is DB log the log information to DB                                                               
        }else if(intDestination == CSTD0067Constant.DEST_DB){
            // No message code exists on this path, so appendDBLog stores the text null in the code
            // column.
            CSTD0052DBLogger.appendDBLog(stApID,stSubSystem,stFunctionId,stUserId,null,
                             stProcessStatus,stMessage,intMessageType,intDestination);           
            if(intMessageType == CSTD0067Constant.FATAL){
                obLogger.fatal(stMessage);
            }
        }else if(intDestination == CSTD0067Constant.DEST_BOTH){
            CSTD0052DBLogger.appendDBLog(stApID,stSubSystem,stFunctionId,stUserId,null,
                                 stProcessStatus,stMessage,intMessageType,intDestination);
            if((stUserId != null) && (!"".equals(stUserId))){
                stMessage = new StringBuffer().append("[").append(stUserId).
                                                        append("] ").append(stMessage).toString();
            }
            if((stFunctionId != null) && (!"".equals(stFunctionId))){
                stMessage = new StringBuffer().append("[").append(stFunctionId).
                                                        append("] ").append(stMessage).toString();
            }
            if((stSubSystem != null) && (!"".equals(stSubSystem))){
                stMessage = new StringBuffer().append("[").append(stSubSystem).
                                                        append("] ").append(stMessage).toString();                                                             
            }
            if((stApID != null) && (!"".equals(stApID))){
                stMessage = new StringBuffer().append("[").append(stApID).
                                                        append("] ").append(stMessage).toString();                                                             
            }
            if(intMessageType == CSTD0067Constant.DEBUG){
                obLogger.debug(stMessage);
            }else if(intMessageType == CSTD0067Constant.INFO){
                obLogger.info(stMessage);
            }else if(intMessageType == CSTD0067Constant.WARN){
                obLogger.warn(stMessage);
            }else if(intMessageType == CSTD0067Constant.ERROR){
                obLogger.error(stMessage);
            }else if(intMessageType == CSTD0067Constant.FATAL){
                obLogger.fatal(stMessage);
            }           
        }
    }
    
}
