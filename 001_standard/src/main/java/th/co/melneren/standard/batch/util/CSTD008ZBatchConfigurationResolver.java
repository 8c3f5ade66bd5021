/*
 * Loads the batch framework settings into the inherited properties field. It first asks the
 * thread's context class loader for a top-level batchframework.properties, then falls back to the
 * packaged path through this class's own loader.
 */
package th.co.melneren.standard.batch.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

public class CSTD008ZBatchConfigurationResolver extends CSTD0068ConfigurationResolver {		
	private static String RESOURCE_URL = "th/co/melneren/standard/batch/config/batchframework.properties";
private static String RESOURCE_URL_NEW = "batchframework.properties";

	public CSTD008ZBatchConfigurationResolver() {
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(RESOURCE_URL_NEW);
		if(is == null) {
			is = this.getClass().getClassLoader().getResourceAsStream(RESOURCE_URL);
		}
		properties = new Properties();
		// A read failure is only logged, so the resolver is still built and holds whatever entries
		// were read before the error.
		try {
			properties.load(is);
		} catch (FileNotFoundException e) {
			CSTD0050CommonLogger.logStackTrace(e);
		} catch (IOException e) {		
			CSTD0050CommonLogger.logStackTrace(e);
		}
	}	
}
