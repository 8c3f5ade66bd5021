/*
 * Builds and converts the application's error objects. It fills a CSTD0056CommonException's
 * CSTD0055ErrorList with keyed errors and substitution values, maps SQLExceptions to configured
 * error keys, and turns error lists or plain strings into Struts ActionMessages. Error keys such
 * as nodata, con_failed and undefined_err are read through one shared
 * CSTD0068ConfigurationResolver. The overloads that return a new exception create it with the key
 * as its message and then delegate to the overloads that fill an existing exception.
 */
package th.co.melneren.standard.util;

import java.sql.Array;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

import th.co.melneren.standard.exception.CSTD0055ErrorList;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.exception.CSTD0057BatchException;
import th.co.melneren.standard.exception.CSTD0058BusinessError;

public class CSTD0054ErrorUtil
{
	/**
	 * Shared by every static method to look up configured keys such as nodata, con_failed,
	 * undefined_err and the concurrency keys.
	 */
	private static CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();
	
	/**
	 * Returns null when the exception has no error list or the list is empty; otherwise each
	 * business error becomes one message filed under className.toString(), for example "class
	 * a.b.Foo".
	 */
	public static ActionMessages getErrors(Class className,CSTD0056CommonException e)
	{
		ActionMessages messages = null;
		CSTD0055ErrorList errorList = e.getErrorList();
		if(errorList != null)
		{
			ArrayList listErrorBuffer = errorList.getErrorList();
			int intErrorSize = listErrorBuffer.size();
			if (intErrorSize > 0)
			{
				messages = new ActionMessages();
				ActionMessage message = null;
				CSTD0058BusinessError bError = null;
				for(int i=0;i< intErrorSize;i++)
			    {
					bError = (CSTD0058BusinessError)listErrorBuffer.get(i);
					String[] stSubsValues = bError.getSubstitutionValues();
					if (stSubsValues != null) {
                        // One to four values use the fixed-arity ActionMessage constructors and
                        // longer arrays use the array form; in both cases every value is passed
                        // through removeSpChar.
                        if(stSubsValues.length == 1)
                          message = new ActionMessage(bError.getErrorkey(),removeSpChar(stSubsValues[0]));
                        else if(stSubsValues.length == 2)
                          message = new ActionMessage(bError.getErrorkey(),removeSpChar(stSubsValues[0]),removeSpChar(stSubsValues[1]));
                        else if(stSubsValues.length == 3)
                          message = new ActionMessage(bError.getErrorkey(),removeSpChar(stSubsValues[0]), removeSpChar(stSubsValues[1]),removeSpChar(stSubsValues[2]));
                        else if(stSubsValues.length == 4)
                          message = new ActionMessage(bError.getErrorkey(),removeSpChar(stSubsValues[0]),removeSpChar(stSubsValues[1]),removeSpChar(stSubsValues[2]),removeSpChar(stSubsValues[3]));
                        else {
                          String[] formattedSubsValues = new String[stSubsValues.length];
                          for(int j = 0; j < formattedSubsValues.length; j ++) {
                            formattedSubsValues[j] = removeSpChar(stSubsValues[j]);
                          }
                          message = new ActionMessage(bError.getErrorkey(), formattedSubsValues);
                        }
                    } else {
                        message = new ActionMessage(bError.getErrorkey());
                    }
					messages.add(className.toString(),message);
			    }
			}
		}
		
		return messages;
	}

	/**
	 * Appends to the exception's existing list, or to a new one if none exists, and overwrites its
	 * error index with errFlag.
	 */
	public static void generateError(CSTD0056CommonException eNew,String stKey,String[] stErrArg,int errFlag)

    {
		CSTD0055ErrorList obErrList = eNew.getErrorList();

		if(obErrList==null)
		  obErrList = new CSTD0055ErrorList();

        obErrList.AddError(stKey,stErrArg);
		eNew.setErrIndex(errFlag);
		eNew.setErrorList(obErrList);
    }

    /**
     * The single value is stored as given, unlike the three-argument overload, which passes it
     * through removeSpChar.
     */
    public static void generateError(CSTD0056CommonException eNew,String stKey,String stErrArg,int errFlag)

    {
        CSTD0055ErrorList obErrList = eNew.getErrorList();

        if(obErrList==null)

            obErrList = new CSTD0055ErrorList();

        String stErrMsg[] = new String[1];

        stErrMsg[0] = stErrArg;

        obErrList.AddError(stKey,stErrMsg);

        eNew.setErrIndex(errFlag);
        eNew.setErrorList(obErrList);

    }

    public static void generateError(CSTD0056CommonException eNew,String stKey,String stErrArg)

    {
		CSTD0055ErrorList obErrList = eNew.getErrorList();

		if(obErrList==null)
		  obErrList = new CSTD0055ErrorList();
		// A null value adds the key with no substitution values at all, rather than one empty
		// value.
		if(stErrArg != null) {
          String stErrMsg[] = new String[1];
          stErrMsg[0] = removeSpChar(stErrArg);
          obErrList.AddError(stKey,stErrMsg);
        } else {
          obErrList.AddError(stKey);
        }
		eNew.setErrorList(obErrList);

    }

	public static void generateError(CSTD0056CommonException eNew,CSTD0055ErrorList errList)

    {
		CSTD0055ErrorList obErrList = eNew.getErrorList();

		if(obErrList==null)
		  obErrList = new CSTD0055ErrorList();
		  
		// A null errList leaves the existing errors unchanged but still stores the list, so the
		// exception ends up with a non-null list either way.
		if (errList != null)
		{
		  ArrayList arrErrList = obErrList.getErrorList();
		  arrErrList.addAll(errList.getErrorList());
		  obErrList = new CSTD0055ErrorList(arrErrList);	 
		}

		eNew.setErrorList(obErrList);

    }

	public static CSTD0056CommonException generateError(String stKey,String stErrArg)
	{
		CSTD0056CommonException e = new CSTD0056CommonException(stKey);
		generateError(e,stKey,stErrArg);

		return e;
	}

    public static CSTD0056CommonException generateError(String stKey,String stErrArg,int intErrorIndex)
    {
      CSTD0056CommonException e = new CSTD0056CommonException(stKey);
      generateError(e,stKey,stErrArg,intErrorIndex);
      return e;
    }

	public static CSTD0056CommonException generateError(String stKey,String[] stErrArg,int intErrFlag)
	{
		CSTD0056CommonException e = new CSTD0056CommonException(stKey);
		generateError(e,stKey,stErrArg,intErrFlag);
		return e;
	}

	public static CSTD0056CommonException generateError(CSTD0057BatchException e,String stKey)
	{
	    // The error index becomes the position of the first zero result. For {1, 1, 0, 1} it is 2,
	    // and with no zero it equals the array length.
	    int[] intResult = e.getIntQueryResult();

		int i=0;

		// index of the first failed query result
		while(i<intResult.length && intResult[i] != 0)
		{
			i++;
		}
		int intErrorTypeIndex = e.getErrorCode();

		CSTD0056CommonException obErr = new CSTD0056CommonException(stKey);
		generateError(obErr, stKey, e.getStMessage(),i);
		return obErr;
	}

	public static CSTD0056CommonException generateError(CSTD0055ErrorList CSTD0055ErrorList)
	{
		return new CSTD0056CommonException(CSTD0055ErrorList);
	}

	/**
	 * Returns null for a null or empty list, but returns an empty ActionMessages when every entry
	 * is null or "". Each remaining string becomes a "nodata" message under property "error".
	 */
	public static ActionMessages getMessages(ArrayList arrError)
	{
		ActionMessages msgs = null;
		if (arrError != null && arrError.size() > 0) {
			msgs = new ActionMessages();
			for(int i=0;i< arrError.size() ;i++)
		    {
				if(arrError.get(i) != null && !((String)arrError.get(i)).equals(""))
				{
					ActionMessage msg = new ActionMessage(resolver.getProperty("nodata"),removeSpChar((String)arrError.get(i)));
					msgs.add("error",msg);
				}
		    }
			return msgs;
	    }
	    return msgs;
	}

    public static ActionMessages getErrors(String stError)
	{
		ActionMessages mess = null;

		mess = new ActionMessages();
		// Always returns exactly one message; a null stError becomes an empty substitution value
		// through removeSpChar.
		ActionMessage er = new ActionMessage(resolver.getProperty("nodata"),removeSpChar(stError));
		mess.add("error",er);
		return mess;
	}

	public static String removeSpChar(String stSource)
	{
        if (stSource == null)
            return "";
		// Each carriage return, line feed, single quote and double quote becomes char 0, so the
		// length is kept. A null source gives "".
		return stSource.replace('\r',(char)0).replace('\n',(char)0).replace('\'',(char)0).replace('"',(char)0);
	}

	public static ArrayList getMessages(Array arr) throws SQLException
	{
		ArrayList arrRes = new ArrayList();
		if (arr != null)
		{
			String[] msgs = (String[])arr.getArray();
			for (int i = 0; i < msgs.length; i++)
				arrRes.add(msgs[i]);

				return arrRes;
		}
		else return arrRes;
	}

	/**
	 * Reads the same request attribute that the message tag reads its errors from, and returns
	 * null when it is absent.
	 */
	public static ActionMessages getActionMessages(HttpServletRequest obRequest) {
      Object objErrors = obRequest.getAttribute("org.apache.struts.action.ERROR");
      if (objErrors == null)
         return null;
      return (ActionMessages) objErrors;
    }
    public static CSTD0056CommonException generateErrorSQL (SQLException sqle)
    {
    	String stMessage = (sqle.getMessage() == null)?"":sqle.getMessage();
    	// Order matters here: a message starting with "STD" is used directly as the error key.
    	// Otherwise any "io exception" text, in any case, maps to con_failed, and everything else
    	// becomes undefined_err carrying the cleaned text.
    	if(stMessage.startsWith("STD"))
    		return generateError(stMessage, null);
    	else if (stMessage.toLowerCase().indexOf("io exception") > -1)
    	    return generateError(resolver.getProperty("con_failed"), null);
    	else
    	{
    		stMessage = removeSpChar(stMessage);
    		return generateError(resolver.getProperty("undefined_err"), stMessage);
    	}
    }

    public static String[] extractOracleMsg(String stOracleMsg) {
      String[] arrRes = new String[] {"",""};
      int intIndex = -1;
      // Splits at the first colon, so "ORA-00001: unique key" gives {"ORA-00001", "unique key"}.
      // Without a colon the code part stays "".
      if ((intIndex = stOracleMsg.indexOf(":")) > -1) {
          arrRes[0] = (stOracleMsg.substring(0,intIndex)).trim();
          arrRes[1] = (stOracleMsg.substring(intIndex+1)).trim();
      }else {
          // no code prefix, the whole text is the message
          arrRes[1] =  stOracleMsg.trim();
      }
      return arrRes;
    }
    
    /**
     * Always throws, and the first matching check wins. An exact message match for updated and
     * deleted rows is tested first, then error code 54 or the locked message, then code 2292 or
     * the configured prefix, then connection text, and finally undefined_err with the raw message.
     */
    public static void handleCommonException(SQLException e) throws CSTD0056CommonException {
         // Select for Update,Delete,Update and lock row.
        if((resolver.getProperty("concurrency_by_updated")).equals(e.getMessage()))
           throw generateError(resolver.getProperty("concurrency_by_updated"),null);
        if((resolver.getProperty("concurrency_by_deleted")).equals(e.getMessage()))
           throw generateError(resolver.getProperty("concurrency_by_deleted"),null);
        if(e.getErrorCode() == 54||resolver.getProperty("concurrency_by_locked").equals(e.getMessage()))
           throw generateError(resolver.getProperty("concurrency_by_locked"),null);        
        if(e.getErrorCode() == 2292||(e.getMessage()!=null&&e.getMessage().startsWith(resolver.getProperty("prefix_err_db"))))
           throw generateError(resolver.getProperty("data_used"),null);
        if (e.getMessage() != null && e.getMessage().toLowerCase().indexOf("io exception") > -1)
          throw generateError(resolver.getProperty("con_failed"), null);
        throw generateError(resolver.getProperty("undefined_err"), e.getMessage()); 
    
    }
    public static void handleSystemException(Exception e) throws CSTD0056CommonException{
        throw generateError(resolver.getProperty("undefined_err"), e.getMessage());
    }

    /**
     * Because handleCommonException always throws, the catch below always runs. Only the first
     * error is resolved, with its cleaned substitution values, and null is returned when the list
     * is absent or empty.
     */
    public static String generateCommonException(SQLException e) {        
        int i = 0, iSize=0;
        String strRetMsg = null, astrSubVal[] = null;
        ArrayList alErrList = null, alSubval = null;
        CSTD0055ErrorList objErrList = null;
        CSTD0058BusinessError objBError =null;
        CSTD0069MessageResolver objMsgRes = null;
        
        try {
            handleCommonException(e);
        }catch(CSTD0056CommonException ex) {
            objErrList = ex.getErrorList();            
            if (objErrList != null) {
                alErrList = objErrList.getErrorList();
                iSize = alErrList.size();
                if (iSize > 0) {
                    objBError = (CSTD0058BusinessError) alErrList.get(0);
                    astrSubVal = objBError.getSubstitutionValues();
                    alSubval = new ArrayList();
                    if (astrSubVal != null) {
                        iSize = astrSubVal.length;
                        for (i = 0; i< iSize; i++) {
                            alSubval.add(removeSpChar(astrSubVal[i]));
                        }
                    }
                    objMsgRes = new CSTD0069MessageResolver();
                    strRetMsg = objMsgRes.getMessage(objBError.getErrorkey(), alSubval);
                }
            }
        }
        
        return strRetMsg;
    }
}
