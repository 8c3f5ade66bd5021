package th.co.melneren.standard.util;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import th.co.melneren.standard.log.CSTD0050CommonLogger;

/**
 * <p><strong>CSTD0063StandardHash</strong></p>
 * Hash map for store data, extend from java.util.HashMap(). Extend additional method
 * just to make the code more readable.
 * @see java.util.HashMap
 */
public class CSTD0063StandardHash extends HashMap {

    /** Default constructor */
    public CSTD0063StandardHash() {
        super();
    }

    /**
     * Construct hash map with specified size
     * @param iInitialSize       hash map size
     */
    public CSTD0063StandardHash(int iInitialSize) {
        super(iInitialSize);
    }
    /**
    * <p><strong>getString</strong></p>
    * <p>To retrieve <code>String</code> value with given key</p>
    * @param obKey - <code>Key</code> to retrieve.
    * @returns <code>String</code>
    */
    public String getString(Object obKey){
        // The value must be a String or null; any other type throws ClassCastException, and a
        // missing key gives null.
        return((String)this.get(obKey));
    }
    
    /**
    * <p><strong>getStringAndReplaceSpace</strong></p>
    * <p>To retrieve <code>String</code> value with given key and replace all spaces
    *    in the value with html non-breaking space.
    * </p>
    * @param obKey - <code>Key</code> to retrieve.
    * @returns <code>String</code>
    */
    public String getStringAndReplaceSpace(Object obKey){
        // A missing key gives null because filter passes null through unchanged.
        return(filter((String) this.get(obKey)));
    }    
    
    /**
    * <p><strong>getString</strong></p>
    * <p>To retrieve <code>String</code> value with given key and format according to 
    * given format.</p>
    * @param obKey - <code>Key</code> to retrieve.
    * @returns <code>String</code>
    */
    public String getString(Object obKey, String stDateFormat){
        try {
            // The stored text must be in the default date pattern and is rewritten in
            // stDateFormat; a missing or empty value comes back as "", and unparsable text is
            // logged and gives null.
            return(CSTD0065DateUtil.format(CSTD0065DateUtil.convert((String)this.get(obKey)),stDateFormat));
        } catch (ParseException e) {
            CSTD0050CommonLogger.logStackTrace(e);
            return(null);
        }
    }
    
     public String getStringFromDouble(Object obKey){
        // Only Double and Long are formatted; any other type or a missing key gives null rather
        // than an exception.
        Object obValue = this.get(obKey);
        if(obValue instanceof Double)
        	return(CSTD0066NumberUtil.format((Double)obValue));
        else if(obValue instanceof Long)
        	return(CSTD0066NumberUtil.format((Long)obValue));
        return(null);
    }
    
    public String getStringFromDouble(Object obKey, String stFormat){
        Object obData = this.get(obKey);
        // Any value that is not a Double is cast to Long, so an Integer or String stored here
        // throws ClassCastException.
        if(obData instanceof Double)
        	return(CSTD0066NumberUtil.format(getDouble(obKey), stFormat));
        else
        	return(CSTD0066NumberUtil.format(getLong(obKey), stFormat));
    }
  
    public String getStringFromLong(Object obKey){
        Object obValue = this.get(obKey);
        // Any value that is not a Long is cast to Double.
        if(obValue instanceof Long)
        	return(CSTD0066NumberUtil.format((Long)obValue));
        else        	
        	return(CSTD0066NumberUtil.format((Double)obValue));
    }
    
    /**
    * <p>To retrieve <code>java.util.Date</code> object with given key</p>
    * @param obKey - <code>Key</code> to retrieve
    * @returns <code>java.util.Date</code> object
    */
    public Date getDate(Object obKey){
        return((Date)this.get(obKey));
    }

    /**
    * <p>To retrieve <code>java.lang.Long</code> object with given key</p>
    * @param obKey - <code>Key</code> to retrieve
    * @returns <code>java.lang.Long</code> object
    */
    public Long getLong(Object obKey){
        return((Long)this.get(obKey));
    }
    /**
    * <p>To retrieve <code>java.lang.Double </code> object with given key</p>
    * @param obKey - <code>Key</code> to retrieve
    * @returns <code>java.lang.Double</code> object
    */
    public Double getDouble(Object obKey){
        return((Double)this.get(obKey));
    } 
    
    /**
    * To retrieve <code>double</code> value with given key
    * @param obKey - <code>Key</code> to retrieve
    * @returns <code>double</code> value
    */
    public double getDoubleValue(Object obKey){
        // A missing or null value reads as 0; a value of any type other than Double throws
        // ClassCastException.
        return get(obKey) == null ? 0 : ((Double)get(obKey)).doubleValue();
    }
  
    /**
    * <p><strong>putObject</strong></p>
    * <p>To put object with specified key into the map.</p>
    * @param obKey - <code>Key</code> to put in the map.
    * @param oValue - value to put in the map
    * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
    */
    public void putObject(Object obKey, Object oValue){
        // Null values are skipped, so an earlier value under the same key is kept rather than
        // cleared.
        if(oValue != null) 
            this.put(obKey,oValue);
    }
    
    /**
    * <p><strong>getInt</strong></p>
    * To retreive <code>java.lang.Integer<code> object with specified key
    * @param obKey - <code>Key</code> to retrieve
    * @returns <code>java.lang.Integer</code> object
    */
    public Integer getInt(Object obKey){
        return((Integer)this.get(obKey));
    }
    
    /**
    * <p>To retreives <code>int</code> value with specified key
    * @param obKey - <code>Key</code> to retrieve
    * @returns <code>int</code> value
    */
    public int getIntValue(Object obKey){
        // The value, a Long or an Integer, is narrowed, so large values wrap: 4294967297L gives 1.
        Number lgValue = (Number) this.get(obKey);
        return lgValue == null ? 0 : lgValue.intValue();
    }
    
    /**
     * The filter method is designed to convert each of the following characters to
     * a corresponding character entity.
     *
     * <p>
     * '&lt;' : &amp;lt;<br/>
     * '&gt;' : &amp;gt;<br/>
     * '&amp;' : &amp;amp;<br/>
     * '&quot;' : &amp;quot;<br/>
     * ' ' : &amp;nbsp;<br/>
     * <p/>
     *
     * @param value <code>String</code> to be filtered
     * @return Filtered <code>String</code>
     */
    public String filter(String value)
    {
      if (value == null)
      {
        return null;
      }

      final char[] content = new char[ value.length() ];
      value.getChars(0, value.length(), content, 0);

      // The extra 50 characters leave room for entity growth; a longer result just makes the
      // buffer grow.
      final StringBuffer result = new StringBuffer( content.length + 50 );
      for (int i = 0; i < content.length; i++)
      {
        switch (content[ i ])
        {
          case '<' :
            result.append("&lt;");
            break;
          case '>' :
            result.append("&gt;");
            break;
          case '&' :
            result.append("&amp;");
            break;
          case '"' :
            result.append("&quot;");
            break;
            case ' ' :
            result.append("&nbsp;");
            break;
          default :
            result.append(content[ i ]);
        }
      }

      return result.toString();
    }
}
