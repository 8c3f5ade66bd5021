package th.co.melneren.standard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;

/**
 * The {@code CSTD0096ManifestReader} util for read attributes from
 * {@code manifest} files for inside project and inside library.
 */
public class CSTD0096ManifestReader extends Attributes{
    //Path to manifest in ear   
    private static final String MANIFEST_PATH = "/META-INF/MANIFEST.MF";
    
    //A class in library for testing
    private static final String LIBRARY_PATH = "th/co/melneren/standard/db/CSTD0061DirectSQLAdapter.class";
    
    //A class inside batch for testing    
    private static final String BATCH_PATH   = "th/co/melneren/standard/batch/daemon/CSTD0081BatchDaemon.class";
    
    //A class inside security for testing    
    private static final String SECURITY_PATH   = "th/co/melneren/security/web/filter/CSCD0015UserInfoFilter.class";
    
    //Name for get attributes in manifest   
    private static final String LIBRARY_ATTRIBUTE_NAME = "jSTDLibrary";
    private static final String BATCH_ATTRIBUTE_NAME   = "jSTDBatch";    
    private static final String SECURITY_ATTRIBUTE_NAME = "jSCDShared";
    
    //A constant need for path in ear    
    private static final String FILE_PROTOCOL = "file:";
    
    //A constant need for path in ear   
    private static final int INDEX_PATH = 1;
    
    //A constant need for path in ear   
    private static final int SPLIT_RESULT_LENGTH = 2;
    
    /** The Constant ATTRIBUTE_NAME_PROPERTY. */
    private static final String ATTRIBUTE_NAME_PROPERTY = "manifest_attribute_name";
    
	/** The logger. */
	private Logger logger;

    /**
     * CSTD0096ManifestReader.
     * <p>
     * Constructor.
     */
    public CSTD0096ManifestReader() {
    	logger = Logger.getLogger(CSTD0096ManifestReader.class.getName());
    }
    
    /**
     * Get attributes value manifest of jSTDLibrary
     * 
     * @return Attributes
     * @throws CSTD0056CommonException in message 
     */
    public Attributes getJSTDLibraryManifest()  throws CSTD0056CommonException {
        //Get attributes jSTDLibrary 
        return readManifest(LIBRARY_PATH, LIBRARY_ATTRIBUTE_NAME);
    }
    
    /**
     * Get attributes value manifest of jSTDBatch
     * 
     * @return Attributes
     * @throws CSTD0056CommonException in message 
     */
    public Attributes getJSTDBatchManifest()  throws CSTD0056CommonException {
        //Get attributes jSTDBatch 
        return readManifest(BATCH_PATH, BATCH_ATTRIBUTE_NAME);
    }
    
    /**
     * Get attributes value manifest of jSCDShared
     * 
     * @return Attributes
     * @throws CSTD0056CommonException in message 
     */
    public Attributes getJSCDSharedManifest()  throws CSTD0056CommonException {
        //Get attributes jSCDShared 
        return readManifest(SECURITY_PATH, SECURITY_ATTRIBUTE_NAME);
    }
    
    /**
     * Get attributes value manifest of any standard module or service application based on attribute name
     * 
     * @return Attributes
     * @throws CSTD0056CommonException in message 
     */
    public Attributes readApplicationManifest(String systemName)  throws CSTD0056CommonException {
    	Attributes attributes = null;
    	String pathToManifest = new String();
    	String pathToEar = new String();
    	String pathToJar = new String();

    	//Get URL to test case from security module
    	URL urlTestCase = this.getClass().getClassLoader().getResource(SECURITY_PATH);
    	logger.debug("<=============>URL to test case: "+urlTestCase);

    	if(urlTestCase != null){
    		//Create path to ear file
    		pathToJar = urlTestCase.toString().substring(0, urlTestCase.toString().indexOf("!")+1);
    		pathToEar = pathToJar;
    		if(pathToJar.indexOf(FILE_PROTOCOL) > 0){
    			String[] result = pathToJar.split(FILE_PROTOCOL);

    			if(result!= null && result.length == SPLIT_RESULT_LENGTH){
    				pathToEar = new File(result[INDEX_PATH]).getParent();
    			}
    		}

    		pathToManifest = pathToEar + MANIFEST_PATH;
    		logger.debug("<=============>Path to manifest: "+pathToManifest);
    		try {
    			Manifest manifest = new Manifest(new FileInputStream(pathToManifest));

    			//Get all entries for get version of module
    			Map entries = manifest.getEntries();
    			
    			if(entries.isEmpty()){
    				String messageCode = "MSTD0012AERR";
    				String[] messageArguments = new String[]{"Name",MANIFEST_PATH};
    				throw CSTD0054ErrorUtil.generateError(messageCode, messageArguments, 0);
    			}

    			attributes = manifest.getAttributes(systemName);

    			if ( attributes == null ) { 
    				String messageCode = "MSTD7071BERR";
    				String[] messageArguments = new String[]{ATTRIBUTE_NAME_PROPERTY,"Standard.properties",MANIFEST_PATH};
    				throw CSTD0054ErrorUtil.generateError(messageCode, messageArguments, 0);
    			}

    		} catch (FileNotFoundException e) {
    			CSTD0050CommonLogger.logStackTrace(e);
    			String messageCode = "MSTD0012AERR";
    			String[] messageArguments = new String[]{MANIFEST_PATH,"EAR file"};
    			throw CSTD0054ErrorUtil.generateError(messageCode, messageArguments, 0);
    		} catch(IOException e) {
    			CSTD0050CommonLogger.logStackTrace(e);
    			CSTD0054ErrorUtil.handleSystemException(e);
    		}

    	}else{
    		//Error Message when can not get path manifest of testcase
    		String messageCode = "MSTD7069BERR";

    		throw CSTD0054ErrorUtil.generateError(messageCode, null);
    	}

    	return attributes;
    }
    
    /**
     * Provides a function for validating value of attributes.
     * 
     * @param testCase to set class name of the module for get
     * @param attributeName name of the attribute section in the manifest
     * @throws CSTD0056CommonException in message 
     */
    public Attributes readManifest(String testCase, String attributeName)  throws CSTD0056CommonException {
        Attributes attributes = null;
        String pathToManifest = new String();
        String pathToJar = new String();

        //Get URL for test case
        URL pathToTestCase = this.getClass().getClassLoader().getResource(testCase);
        logger.debug("<=============>URL to test case: "+pathToTestCase);

        if(pathToTestCase != null){
            //Create path to jar file
            pathToJar = pathToTestCase.toString().substring(0, pathToTestCase.toString().indexOf("!")+1);
            pathToManifest = pathToJar + MANIFEST_PATH;
            logger.debug("<=============>Path to manifest: "+pathToManifest);
            
            try {
                Manifest manifest = new Manifest(new URL(pathToManifest).openStream());
                
                //Get all entries for get version of module
                Map entries = manifest.getEntries();
                
                if(entries.isEmpty()){
                    String messageCode = "MSTD0012AERR";
                    String[] messageArguments = new String[]{"Name",MANIFEST_PATH};
                    throw CSTD0054ErrorUtil.generateError(messageCode, messageArguments, 0);
                }
                
                attributes = manifest.getAttributes(attributeName);
                
                if ( attributes == null ) { 
                    String messageCode = "MSTD7070BERR";
                    String[] messageArguments = new String[]{attributeName,MANIFEST_PATH};
                    throw CSTD0054ErrorUtil.generateError(messageCode, messageArguments, 0);
                }
            } catch (FileNotFoundException e) {
                 CSTD0050CommonLogger.logStackTrace(e);
                 String messageCode = "MSTD0012AERR";
                 String[] messageArguments = new String[]{MANIFEST_PATH,attributeName+".jar file"};
                 throw CSTD0054ErrorUtil.generateError(messageCode, messageArguments, 0);
            }catch (NullPointerException e){
                CSTD0050CommonLogger.logStackTrace(e);
                String messageCode = "MSTD0012AERR";
                String[] messageArguments = new String[]{MANIFEST_PATH,attributeName+".jar file"};
                throw CSTD0054ErrorUtil.generateError(messageCode, messageArguments, 0);
            }catch(IOException e) {
                 CSTD0050CommonLogger.logStackTrace(e);
                 CSTD0054ErrorUtil.handleSystemException(e);
            }
            
        }else{
            //Error Message when can not get path manifest of testcase
            String messageCode = "MSTD0013AERR";
            
            throw CSTD0054ErrorUtil.generateError(messageCode, testCase);
        }

        return attributes;
    }

}
