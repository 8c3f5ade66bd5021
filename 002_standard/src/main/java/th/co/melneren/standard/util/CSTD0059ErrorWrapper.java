package th.co.melneren.standard.util;

import java.sql.Array;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

import th.co.melneren.standard.exception.CSTD0055ErrorList;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.exception.CSTD0057BatchException;
import th.co.melneren.standard.exception.CSTD0058BusinessError;

/**
 *<p><strong>ALU_CSTD0059_ERRORWRAPPER</strong>reads error from <code>CSTD0055ErrorList</code> and wraps it to be 
 * <code>CSTD0056CommonException</code> with error messages and substitution value for parse to initialization of <code>ActionMessage</code>.
 * It also converts <code>CSTD0057BatchException</code> to <code>CSTD0056CommonException</code></p>
 * @see th.co.melneren.standard.exception.CSTD0055ErrorList
 * @see th.co.melneren.standard.exception.CSTD0056CommonException
 * @see #getErrors(Class, CSTD0056CommonException)
 * @see #generateErrorSQL(SQLException)
 */
public class CSTD0059ErrorWrapper {
	/** Logger */
	private static final Logger obLogger = Logger.getLogger(CSTD0059ErrorWrapper.class);
	/** Resolver */
	private static CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();
    
    /**
     * <p><strong>getErrors</strong></p>
     * 	read error from <code>CSTD0055ErrorList</code> and wrap it to be 
     * <code>CSTD0056CommonException</code> with error messages and substitution value for parse to 
     * initialization of <code>ActionMessage</code>.
     * @param className - Class whose name is used as the message property
     * @param e - <code>CSTD0056CommonException</code>
     * @return <code>ActionMessages</code> if error is found, or <tt>null</tt> otherwise.
     * @exception The <code>NullPointerException</code> will be throw, if className or e is null.
     */
    public static ActionMessages getErrors(Class className, CSTD0056CommonException e){
        ActionMessages messages = null;
        CSTD0055ErrorList errorList = e.getErrorList();
        
        if(errorList!=null){
        	// get error from <code>CSTD0055ErrorList</code>.
            ArrayList listErrorBuffer = errorList.getErrorList();
            int intErrorSize = listErrorBuffer.size();
            
            if(intErrorSize>0 ){
            	// create new Action Messages
                messages = new ActionMessages();
                ActionMessage error = null;
                CSTD0058BusinessError bError = null;
                
                //For add error keys with substitution values into added to ActionMesage.
                for(int i=0;i<intErrorSize;i++){
                    bError = (CSTD0058BusinessError)listErrorBuffer.get(i);
                    // get substitution values
                    String[]  stSubsValues = bError.getSubstitutionValues();
                    // create <code>ActionMessage</code> with error key & substitution values
                    if(stSubsValues!=null){
                        if(stSubsValues.length == 1){
	                    	error = new ActionMessage(bError.getErrorkey(),
	                                removeSpChar(stSubsValues[0]));
		                }else if(stSubsValues.length == 2){
		                    error = new ActionMessage(bError.getErrorkey(),
		                    	removeSpChar(stSubsValues[0]),
		                    	removeSpChar(stSubsValues[1]));
		                }else if(stSubsValues.length == 3){
		                    error = new ActionMessage(bError.getErrorkey(),
		                    removeSpChar(stSubsValues[0]),
		                    removeSpChar(stSubsValues[1]),
		                    removeSpChar(stSubsValues[2]));
		                }else{// default set max parameter = 4
		                    error = new ActionMessage(bError.getErrorkey(),
		                    removeSpChar(stSubsValues[0]),
		                    removeSpChar(stSubsValues[1]),
		                    removeSpChar(stSubsValues[2]),
		                    removeSpChar(stSubsValues[3]));
		                }
                    }else{// if not have substitution value then initial by error key.
                        error = new ActionMessage(bError.getErrorkey());
                    }
                    
                    messages.add(className.toString(), error);
                }
            }
        }
        return(messages);
    }
    
    /**
     * <p><strong>removeSpChar</strong></p>
     * To replace <code>\r\n'"</code> characters in source string with <code>\u0000</code>.
     * @param stSource  - It's source string.
     * @return <code>String</code>  - It is string after replacing <code>\r\n'"</code> characters.
     */
    public static String removeSpChar(String stSource){
    		stSource = stSource == null ? "" : stSource;
			stSource = stSource.replace('\r', '\u0000');
			stSource = stSource.replace('\n', '\u0000');
			stSource = stSource.replace('\'', '\u0000');
			stSource = stSource.replace('\"', '\u0000');
			return(stSource);
    }
    
   /**
    * <p><strong>generateError</strong></p>
    * Generates <code>CSTD0056CommonException</code> with error key and substitution 
    * values messages.
    * @param eNew  - It's <code>CSTD0056CommonException</code> that create from client method.
    * @param stKey  - It's error key value.
    * @param stErrArg  - It's error message to be substituted into a substitution 
    * value field.
    * @param errFlag an index of this error.
    */
    public static void generateError(CSTD0056CommonException eNew, String stKey, 
        String[] stErrArg, int errFlag){
        CSTD0055ErrorList obErrList = eNew.getErrorList();
        if(obErrList==null){
        	// Create a new empty error list
            obErrList = new CSTD0055ErrorList();
        }
        //Add Error into list
        obErrList.AddError(stKey, stErrArg);
        eNew.setErrIndex(errFlag);
        eNew.setErrorList(obErrList);
    }
    
   /**
    * <p><strong>generateError</strong></p>
    * Generates <code>CSTD0056CommonException</code> with error key and substitution 
    * values messages.
    * @param eNew  - It's <code>CSTD0056CommonException</code> that create from client method.
    * @param stKey  - It's error key value.
    * @param stErrArg  - It's error message to be substituted into a substitution 
    * value field.
    * @param errFlag an index of this error.
    */
    public static void generateError(CSTD0056CommonException eNew, String stKey, 
        String stErrArg, int errFlag){
        CSTD0055ErrorList obErrList = eNew.getErrorList();
        if(obErrList==null){
        	// Create a new empty error list
            obErrList = new CSTD0055ErrorList();
        }
        String[] stErrMsg = {stErrArg};
        //Add Error into list
        obErrList.AddError(stKey, stErrMsg);
        eNew.setErrIndex(errFlag);
        eNew.setErrorList(obErrList);
    }
    
   /**
    * <p><strong>generateError</strong></p>
    * Generates <code>CSTD0056CommonException</code> with error key and substitution 
    * values messages.
    * <br>
    * @param eNew  - It's <code>CSTD0056CommonException</code> that create from client method.
    * @param stKey  - It's error key value.
    * @param stErrArg  - It's error message to be substituted into a substitution 
    * value field.
    */
    public static void generateError(CSTD0056CommonException eNew,
    String stKey, String stErrArg){
        CSTD0055ErrorList obErrList = eNew.getErrorList();
        if(obErrList==null){
        	// Create a new empty error list
            obErrList = new CSTD0055ErrorList();
        }
        if(stErrArg!=null){
            String[] stErrMsg = {removeSpChar(stErrArg)};
            //Add Error into list
            obErrList.AddError(stKey, stErrMsg);
        }else{// no substitution value, add the error key only
            obErrList.AddError(stKey);
        }
        eNew.setErrorList(obErrList);
    }
    /**
    * <p><strong>generateError</strong></p>
    * To add error into existed <code>CSTD0056CommonException</code>
    * @param eNew  - It's <code>CSTD0056CommonException</code> that create from client method.
    * @param errList  - It's <code>CSTD0055ErrorList</code> to be added to <code>CSTD0056CommonException</code>.
    */
    public static void generateError(CSTD0056CommonException eNew, CSTD0055ErrorList errList){
        CSTD0055ErrorList obErrList = eNew.getErrorList();
        if(obErrList==null){
        	// Create a new empty error list
            obErrList = new CSTD0055ErrorList();
        }
        
        if(errList!=null){
	        // add exist error list into new list
	        ArrayList arrErrList = obErrList.getErrorList();
	        arrErrList.addAll(errList.getErrorList());
	        //create a new constructor
	        obErrList = new CSTD0055ErrorList(arrErrList);
        }
        eNew.setErrorList(obErrList);
    }
    
    /**
    * <p><strong>generateError</strong></p>
    * Generates <code>CSTD0056CommonException</code> with error key and substitution  
    * values messages.
    * @param stKey  - It's error key value.
    * @param stErrArg  - It's error message to be substituted into a substitution value field.
    * @return CSTD0056CommonException
    */
    public static  CSTD0056CommonException generateError(String stKey, String stErrArg){
		CSTD0056CommonException e = new CSTD0056CommonException(stKey);
		generateError(e, stKey, stErrArg);
		return(e);
	}
	
	 /**
    * <p><strong>generateError</strong></p>
    * Generates <code>CSTD0056CommonException</code> with error key and substitution 
    * values messages.
    * @param stKey  - It's error key value.
    * @param stErrArg  - It's error message to be substituted into a substitution value field.
    * @param intErrorIndex - It's this error Index.
    * @return CSTD0056CommonException
    */
    public static  CSTD0056CommonException generateError(String stKey, String stErrArg, 
    	int intErrorIndex){
		CSTD0056CommonException e = new CSTD0056CommonException(stKey);
		generateError(e, stKey, stErrArg, intErrorIndex);
		return(e);
	}
	
	 /**
    * <p><strong>generateError</strong></p>
    * Generates <code>CSTD0056CommonException</code> with error key and substitution 
    * values messages.
    * @param stKey  - It's error key value.
    * @param stErrArg  - It's error message to be substituted into a substitution value field 
    * <code>String[]</code>.
    * @param iErrFlag an index of this error.
    * @return CSTD0056CommonException
    */
    public static  CSTD0056CommonException generateError(String stKey, String[] stErrArg, int iErrFlag){
		CSTD0056CommonException e = new CSTD0056CommonException(stKey);
		generateError(e, stKey, stErrArg, iErrFlag);
		return(e);
	}
	/**
	 * <p><strong>generateError</strong></p>
	 * To generate <code>CSTD0056CommonException</code> to be returned from client. 
	 * <code>CSTD0057BatchException</code> will be converted to be <code>CSTD0056CommonException</code>.<br>
	 * @param easyEx  - It's <code>CSTD0057BatchException</code>.
	 * @param stKey  - It's error key of the returned <code>CSTD0056CommonException</code>.
	 * @return CSTD0056CommonException
	 */
    public static CSTD0056CommonException generateError(CSTD0057BatchException easyEx, String stKey){
		// get result index from the batch exception, for get error index.
	    int[] intResult = easyEx.getIntQueryResult();
	    // get error index for be set into error list.
	    // An error index is the first position whose result is zero.
	    int i = 0;
	    for(;i<intResult.length; i++){
	        if(intResult[i]==0) break;
	    }
	    
	    easyEx.getErrorCode();
	    CSTD0056CommonException obErr = new CSTD0056CommonException(stKey); 
	    //generate <code>CSTD0056CommonException</code> from the batch exception.
	    CSTD0054ErrorUtil.generateError(obErr, stKey, easyEx.getStMessage(), i);
	    return(obErr);
    }
    /**
     * <p><strong>generateError</strong></p>
     * To generate <code>CSTD0056CommonException</code> with error list.
     * @param CSTD0055ErrorList  - It's error list.
     * @return CSTD0056CommonException
     */
    public static CSTD0056CommonException generateError(CSTD0055ErrorList CSTD0055ErrorList){
		return(new CSTD0056CommonException(CSTD0055ErrorList));
	}
	
 /**
 * <p><strong>getErrors</strong></p>
 * Creates <code>ActionMessages</code> with error keys to be another method  
 * for checks and testing.
 * @param arrError - It's list of error strings.
 * @return <code>ActionMessages</code> if the list is not empty, or <tt>null</tt> otherwise.
 */
public static ActionMessages getErrors(ArrayList arrError){
	ActionMessages err = null;
	if( arrError != null && arrError.size() > 0 ){
		err = new ActionMessages();
		for(int i = 0; i < arrError.size(); i++){
			if(arrError.get(i) != null && !((String)arrError.get(i)).equals("")){
				ActionMessage er = new ActionMessage(resolver.getProperty("nodata"), removeSpChar((String)arrError.get(i)));
		        err.add("error", er);
			}	
		}
	}
	
	return(err);
	}
	
	/**
	 * <p><strong>getErrors</strong></p>
	 * <p>To generate <code>ActionMessages</code> with a single error.</p>
	 * @param stError  - It's error string.
	 * @return <code>ActionMessages</code>
	 */
	public static ActionMessages getErrors(String stError){
			ActionMessages err = null;
			err = new ActionMessages();

			ActionMessage er = new ActionMessage(resolver.getProperty("nodata"), removeSpChar(stError));
	        err.add("error", er);
			
			return(err);
			}
	/**
	 * <p><strong>getMessages</strong></p>
	 * To copy the strings of an SQL array into a list.
	 * @param arr  - It's SQL array of strings.
	 * @return <code>ArrayList</code>  - empty if arr is null.
	 * @throws SQLException
	 */
	public static ArrayList getMessages(Array arr) throws SQLException{
			ArrayList arrRes = new ArrayList();
			if(arr !=null){
			String[] msgs = (String[]) arr.getArray();
			for(int i=0;i<msgs.length;i++){
				arrRes.add(msgs[i]);
			}
			return(arrRes);
			}
			return(arrRes);
			}
	    
	
	
    /**
     * To retrieve <code>ActionMessage</code> from <code>HttpServletRequest</code>.
     * @param obRequest - It's <code>HttpServletRequest</code>.
     * @return <code>ActionMessages</code> if is exist, or <tt>null</tt> otherwise.
     */
    public static ActionMessages getActionErrors(HttpServletRequest obRequest){
        Object objErrors = obRequest.getAttribute("org.apache.struts.action.ERROR");
        if(objErrors==null){
            return null;
        }
        
        ActionMessages errors = (ActionMessages)objErrors;
        return(errors);
    }
    
    /**
     * <p><strong>generateErrorSQL</strong></p>
     * To handle SQLException by analyzing error message to error key
     * @param sqle - It's SQLException that catched.
     * @return <code>CSTD0056CommonException</code>
     */
    public static CSTD0056CommonException generateErrorSQL(SQLException sqle){
    	String stMessage = (sqle.getMessage()==null)? "":sqle.getMessage();
        if(stMessage.startsWith("EQS")){// message starts with EQS
        	return(CSTD0059ErrorWrapper.generateError(stMessage, null));//error key is the error message
        }
        else if(stMessage.toLowerCase().indexOf("io exception") > -1){
        	return(generateError(resolver.getProperty("con_failed"), null));
        }
		else{
			stMessage = removeSpChar(stMessage);
			return(CSTD0059ErrorWrapper.generateError(resolver.getProperty("undefined_err"), stMessage));	
		}
    }
    
    /**
     * <p><strong>extractOracleMsg</strong></p>
     * To extract Error message in form &lt;error key&gt;: &lt;error message&gt; to String which
     * length is 2 with error key is the first element and Error message is the second element
     * @param stOracleMsg Error message that generated SQLException
     * @return String[] if is exist two elements of error key and Error message in the index[0] and [1].
     */
    public static String[] extractOracleMsg(String stOracleMsg){
    	String[] arrRes = {"",""};
    	int intIndex = -1;
    	if((intIndex = stOracleMsg.indexOf(":")) > -1){
    		arrRes[0] = stOracleMsg.substring(0, intIndex).trim();
    		arrRes[1] = stOracleMsg.substring(intIndex+1).trim();
    	}
    	else
    		arrRes[1] = stOracleMsg.trim();
    	return(arrRes);
    }
    
    /**
     * <p>To handle <code>SQLException</code> for translated to error key for be developed easier.
     * @param e  - It's <code>SQLException</code>
     * @throws CSTD0056CommonException 
     */
    public static void handleCommonException(SQLException e) throws CSTD0056CommonException{ 	
    	obLogger.info("CSTD0054ErrorWrapper.handleCommonException");
        obLogger.error(null,e);
        obLogger.info("e.getErrorCode() = "+e.getErrorCode());
        if(resolver.getProperty("concurrency_by_updated").equals(e.getMessage())){
	        throw (CSTD0054ErrorUtil.generateError(resolver.getProperty("concurrency_by_updated"), null));    
        }
        else if(resolver.getProperty("concurrency_by_deleted").equals(e.getMessage())){
	        throw (CSTD0054ErrorUtil.generateError(resolver.getProperty("concurrency_by_deleted"), null));    
        } 
        else if(e.getErrorCode() == 54 || resolver.getProperty("concurrency_by_locked").equals(e.getMessage())){
	        throw (CSTD0054ErrorUtil.generateError(resolver.getProperty("concurrency_by_locked"), null));    
        }
        else if(e.getErrorCode() == 2292 || e.getMessage().startsWith("ORA-02292")){// Error[2292][ORA-02292: child record found]
    		throw(CSTD0054ErrorUtil.generateError(resolver.getProperty("data_used"), null));
    	}
        else if(e.getMessage().toLowerCase().indexOf("io exception") > -1){
        	throw(generateError(resolver.getProperty("con_failed"), null));
        }
        else{
	        throw (CSTD0054ErrorUtil.generateError(resolver.getProperty("undefined_err"), e.getMessage()));    
        }
    }
    
    /**
     * <p><strong>handleSystemException</strong></p>
     * To handle exception not be SQLException for translated to the CSTD0056CommonException
     * @param e - It's Exception that catched.
     * @throws CSTD0056CommonException
     */
    public static void handleSystemException(Exception e) throws CSTD0056CommonException{
    	obLogger.info("CSTD0054ErrorUtil.handleSystemException");
        obLogger.error(null,e);
        throw (CSTD0054ErrorUtil.generateError(resolver.getProperty("undefined_err"), e.getMessage()));    
    }
}
