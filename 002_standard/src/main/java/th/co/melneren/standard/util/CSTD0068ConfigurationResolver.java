/*
 * Loads a Properties set from a classpath resource once, at construction, and then serves lookups
 * from it. getProperty returns null for an absent key. Load failures are logged or ignored rather
 * than thrown, so isPropertyEmpty is how callers learn whether anything was loaded.
 */
package th.co.melneren.standard.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import th.co.melneren.standard.log.CSTD0050CommonLogger;

public class CSTD0068ConfigurationResolver {
    protected Properties properties;
    
    private static final String config     = "th/co/melneren/standard/config/Standard.properties";
    private static final String config_new = "Standard.properties";
    
    public CSTD0068ConfigurationResolver()
    {
        // Standard.properties at the classpath root, found through the thread's context class
        // loader, takes precedence; the packaged path below is read only when that lookup finds
        // nothing.
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(config_new);
        
        if (is == null)
        {
            is = getClass().getClassLoader().getResourceAsStream(config);
        }
        properties = new Properties();
        try {
            properties.load(is);
        }
        catch (FileNotFoundException e) {
            CSTD0050CommonLogger.logStackTrace(e);
        }
        catch (IOException e) {
            CSTD0050CommonLogger.logStackTrace(e);
        }
    }

    public CSTD0068ConfigurationResolver(String location)
    {
        InputStream is = getClass().getClassLoader().getResourceAsStream(location);
        properties = new Properties();
        // A missing resource or a read error leaves the set empty with no log entry, and
        // isPropertyEmpty then returns true.
        if (is != null)
        {
            try {
                properties.load(is);
            }
            catch (FileNotFoundException e) {
            }
            catch (IOException e) {
            }
        }
    }

    public String getProperty(String key)
    {
        return properties.getProperty(key);
    }

    public boolean isPropertyEmpty() {
        boolean empty = true;
        if (properties != null && properties.size() > 0) {
            empty = false;
        }
        return empty;
    }
}
