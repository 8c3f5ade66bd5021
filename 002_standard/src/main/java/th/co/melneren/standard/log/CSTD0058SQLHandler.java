package th.co.melneren.standard.log;

import org.apache.log4j.jdbcplus.JDBCLogger;
import org.apache.log4j.jdbcplus.JDBCSqlHandler;
import org.apache.log4j.spi.LoggingEvent;

/**
 * File Name : CSTD0058SQLHandler.java<br>
 * Module Name : th.co.melneren.standard.log<br>
 * Purpose Of Class/Function : This handles the replaceble string required for the sql
 * statement to be added into DB.
 * Reuse for : All Applications<br>
 */
public class CSTD0058SQLHandler implements JDBCSqlHandler {

    /**
     * These are the variables used to make the replacements in the static part of
     * the SQL statements.
     */
    private static String stSubSystem, stFunctionId, stUserId, stMessage,
           stMessageType, stMessageCode, stAplID;
    private static String stProcessStatus;
    /**
     * Cap in characters on each value after quotes are doubled. It applies to every value passed
     * through sqlValue, not only the message.
     */
    private final int MAX_LENGTH_MESSAGE = 3000;
    
    /**
     * Default Constructor.
     */
    public CSTD0058SQLHandler(){}
    
    /**
     * This returns the SQL statement which to be executed for appending the database.
     * @param event LoggingEvent.
     * @return statement String.
     * @exception Exception when get the statement fails.
     */
    public String getStatement(LoggingEvent event) throws Exception {
        // Values come from the static fields set by CSTD0052DBLogger.createDBLog just before the
        // event. The column list must stay in step with the value order. A null id other than the
        // application id is written as the quoted text 'null'. A null status or type is written as
        // an unquoted null, for example ,null,'W',sysdate.
        String statement = "";
        // location information of the event is requested but not used in the statement
        event.getLocationInformation();

        statement = new StringBuffer().append("INSERT INTO TB_L_LOGGER (V_APL_ID,").
                    append(" V_MODULE_ID,").append(" V_FUNCTION_ID,").
                    append("V_USERCRE,").append("V_MESSAGE_CODE,").
                    append("V_STATUS,").append("V_MESSAGE,").
                    append("V_MESSAGE_TYPE,").append("D_HODTCRE,").
                    append("N_SEQ_NO)").append(" VALUES (").append(" '").
                    append(sqlValue(getStAplID())).append("','").
                    append(sqlValue(getStSubSystem())).append("',").
                    append("'").append(sqlValue(getStFunctionId())).append("',").
                    append("'").append(sqlValue(getStUserId())).append("',").
                    append("'").append(sqlValue(getStMessageCode())).
                    append("',").append(getStProcessStatus() == null ?
                                   "null," : 
                                   new StringBuffer().append("'").append(sqlValue(getStProcessStatus())).append("',").toString()).
                    append("'").
                    append(sqlValue(getStMessage())).append("',").append(getStMessageType() ==
                                                                    null ?
                                                                    "null," :
                                                                    new StringBuffer().append("'").append(getStMessageType()).append("',").toString()).
                    append("sysdate,SQ_GEN_LOGNO.nextval)").toString();

        return statement;
    }

    /**
     * Escapes a value for use inside a quoted SQL literal; null stays null.
     * @param value value to be escaped.
     * @return the escaped value or null.
     */
    private String sqlValue(String value) {
        // For the null returned here, StringBuffer.append writes the text null.
        return value == null ? null : replaceProblematicChars(value);
    }

    /**
     * a method to intervene in to replace problematic
     * chareaters, currently it is single quote. The result is cut to at most
     * MAX_LENGTH_MESSAGE characters without splitting a doubled quote.
     * @param aString Message String that has to be replaced.
     * @return result The message String after having replaced.
     */
    protected String replaceProblematicChars(String aString) {
        String result = new String(aString);
        /*
         * JDBCLogger is used as a helper class for its replace utility.
         */
        result = new JDBCLogger().replace(result, "'", "''");
        // The cut happens after doubling, so the limit counts the escaped characters.
        if (result.length() > MAX_LENGTH_MESSAGE) {
            result = result.substring(0, MAX_LENGTH_MESSAGE);//limit the length of the value appended to the DB
            // Every quote in the escaped text belongs to a pair, so an odd run of trailing quotes
            // means the cut split a pair. For example, a cut ending in ab''' drops one character
            // and keeps ab'', while a cut ending in ab'' is left as is.
            int quotes = 0;
            // The bound on quotes stops the index going below zero when the whole value is quotes.
            while (quotes < result.length()
                   && result.charAt(result.length() - 1 - quotes) == '\'') {
                quotes++;
            }
            // The result may end one character short of the cap.
            if (quotes % 2 != 0) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Set Application ID.
     * @param value AppID
     */  
    public static void setStAplID(String value) {
        CSTD0058SQLHandler.stAplID = value;
    }

    /**
     * Get Application ID.
     * @return stAplID AppID, or an empty string if not set.
     */
    public static String getStAplID() {
        // A missing application id becomes an empty quoted literal, not the text null used for the
        // other ids.
        if (CSTD0058SQLHandler.stAplID == null)
            return new String();
        return CSTD0058SQLHandler.stAplID;
    }

    /**
     * Get Function ID.
     * @return stFunctionId Function ID.
     */    
    public static String getStFunctionId() {
        return stFunctionId;
    }

    /**
     * Get Message 
     * @return stMessage Message.
     */        
    public static String getStMessage() {
        return stMessage;
    }

    /**
     * Get Message Type.
     * @return stMessageType Message Type.
     */        
    public static String getStMessageType() {
        return stMessageType;
    }

    /**
     * Get Sub System.
     * @return stSubSystem Sub System.
     */        
    public static String getStSubSystem() {
        return stSubSystem;
    }

    /**
     * Get User ID.
     * @return stUserId User ID.
     */        
    public static String getStUserId() {
        return stUserId;
    }

    /**
     * Set Function ID.
     * @param stFunctionId Function ID.
     */            
    public static void setStFunctionId(String stFunctionId) {
        CSTD0058SQLHandler.stFunctionId = stFunctionId;
    }

    /**
     * Set Message.
     * @param stMessage Message.
     */            
    public static void setStMessage(String stMessage) {
        CSTD0058SQLHandler.stMessage = stMessage;
    }

    /**
     * Set Message type.
     * @param stMessageType message type.
     */            
    public static void setStMessageType(String stMessageType) {
        CSTD0058SQLHandler.stMessageType = stMessageType;
    }

    /**
     * Set Sub System.
     * @param stSubSystem Sub System.
     */            
    public static void setStSubSystem(String stSubSystem) {
        CSTD0058SQLHandler.stSubSystem = stSubSystem;
    }

    /**
     * Set User ID.
     * @param stUserId User ID.
     */            
    public static void setStUserId(String stUserId) {
        CSTD0058SQLHandler.stUserId = stUserId;
    }

    /**
     * Get Message Code.
     * @return stMessageCode Message Code.
     */            
    public static String getStMessageCode() {
        return stMessageCode;
    }

    /**
     * Set Message Code.
     * @param stMessageCode Message Code.
     */            
    public static void setStMessageCode(String stMessageCode) {
        CSTD0058SQLHandler.stMessageCode = stMessageCode;
    }

    /**
     * @return Process status.
     */
    public static String getStProcessStatus() {
        return stProcessStatus;
    }

    /**
     * @param stProcessStatus value of process status
     */
    public static void setStProcessStatus(String stProcessStatus) {
        CSTD0058SQLHandler.stProcessStatus = stProcessStatus;
    }

}
