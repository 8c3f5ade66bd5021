/*
 * Holds one value for a PL/SQL call, with flags for in and out registration and a type name; the
 * typed getters cast the stored object.
 */
package th.co.melneren.standard.dto;

import java.sql.Date;

import th.co.melneren.standard.util.CSTD0065DateUtil;

public class CSTD0067PLSQLDTO
{
    private Object data;
    private boolean registeredOut;
    private boolean registredIn;
    
	private String typeName;


    /**
     * Default Constructor : Set the default value of registeredOut to false.
     */
    public CSTD0067PLSQLDTO()
    {
        this.registeredOut = false;
        this.registredIn = false;
    }

    public Object getData()
    {
    	return data;
    }

    public void setData(Object data)
    {
    	this.data = data;
    }

    public boolean isRegisteredOut()
    {
        return this.registeredOut;
    }

    /**
     * Takes no argument and only sets the flag to true, so an object cannot be unmarked as out
     * through this class.
     */
    public void setRegisteredOut()
    {
    	this.registeredOut = true;
    }

	public boolean isRegistredIn() {
		return registredIn;
	}

	public void setRegistredIn(boolean registredIn) {
		this.registredIn = registredIn;
	}

	/**
	 * A plain cast: non-String data throws ClassCastException, and null data returns null.
	 */
	public String getString(){
    	return (String)data;
    }

    /**
     * Get the long value of this data.
     * @return 0 if data is null, else return long value
     */
    public long getLong(){
    	// Non-null data must be exactly a Long; an Integer, for example, throws
    	// ClassCastException.
    	return (data==null)?0:((Long)data).longValue();
    }

    public double getDouble(){
    	return (data==null)?0:((Double)data).doubleValue();
    }

    public Date getDate(){
    	// Non-null data must be a java.util.Date or a subclass of it, otherwise the cast throws
    	// ClassCastException.
    	return CSTD0065DateUtil.convert((java.util.Date)data);
    }

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
