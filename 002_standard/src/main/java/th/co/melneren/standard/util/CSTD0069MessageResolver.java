/*
 * Builds a message catalogue from a properties resource and formats its entries by code. The
 * constructor asks CSTD0068ConfigurationResolver for message_resource. If that is null or blank,
 * ApplicationResources.properties is read through this class's loader; otherwise the trimmed name
 * is read through the context class loader. A missing resource is only logged and leaves the
 * catalogue empty, so any later getMessage call throws.
 */
package th.co.melneren.standard.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import th.co.melneren.standard.constant.CSTD0067Constant;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;

public class CSTD0069MessageResolver {
    Properties properties;

    /**
     * Default constructor. Generate properties that can access messages from the resource named by
     * "message_resource" in the configuration, or from ApplicationResources.properties otherwise.
     */
    public CSTD0069MessageResolver(){
    	String customMessage = null;
		InputStream is = null;
		CSTD0068ConfigurationResolver resolver = new CSTD0068ConfigurationResolver();
		customMessage = resolver.getProperty("message_resource");
		if(customMessage == null || customMessage.trim().length() == 0){
			is = getClass().getClassLoader().getResourceAsStream("ApplicationResources.properties");
		}else{
			customMessage = customMessage.trim();
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(customMessage);	            
		}        
        
        properties = new Properties();		
		
		try {
			if(is != null){
				properties.load(is);							
			}else{
				// Logging can itself throw CSTD0056CommonException; catching it here means a
				// missing file never aborts construction.
				try {
					if(customMessage == null || customMessage.trim().length() == 0){
						CSTD0050CommonLogger.log("CSTD006","CSTD0069","","No ApplicationResources.properties file found",CSTD0067Constant.ERROR,getClass());
					}else{
						CSTD0050CommonLogger.log("CSTD006","CSTD0069","","No "+customMessage+" file found",CSTD0067Constant.ERROR,getClass());
					}
				}catch(CSTD0056CommonException ex) {
			      CSTD0050CommonLogger.logStackTrace(ex);
                }			
			}
		} catch (IOException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		}
    }

    /**
     * Get user friendly message by message code.
     * @param stKeyCode message code that is stored in the message resource file
     * @param msgArgs arguments
     */
    public String  getMessage(String stKeyCode, ArrayList msgArgs) {
    	String message = null;
        // Any stored value is turned to text with toString, and an absent code throws
        // RuntimeException rather than returning null.
        if (properties.get(stKeyCode) != null)
        {
        	message = properties.get(stKeyCode).toString();            
        }
        if (message == null) {
        	throw new RuntimeException("Can not found message for messsage code = " + stKeyCode);
        }
        // With no arguments the raw text is returned as stored, so its quotes and braces never
        // pass through MessageFormat.
        if (msgArgs == null || msgArgs.size() == 0) {
        	return message;
        }else {
			// MessageFormat fills {0}, {1} and so on from the list in order; text "Row {0} of {1}"
			// with arguments [3, 10] gives "Row 3 of 10".
			message = MessageFormat.format(message, msgArgs.toArray());
        }
        return message;        
    }
}
