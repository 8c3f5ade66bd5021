/*
 * Serializable value object holding the settings of one Excel download request: identifiers, the
 * SQL statement, report name, size and time limits, e-mail, start cell, criteria, an extension
 * class with its parameter, override values and a role map. The constructor seeds every string
 * field except the override ones with "" and the numbers with 0, or 1 for the start cell. Most
 * string setters ignore null or blank input, so a default or earlier value survives a bad call.
 * Numeric settings are stored as Integer but read and written as int.
 */
package th.co.melneren.standard.download.vo;

import java.io.Serializable;
import java.util.HashMap;

public class CSTD3020ODBExcelDownloadVO implements Serializable
{
	protected static final long serialVersionUID = 3713077953308772820L;
	public static final String EXCEL_DOWNLOAD_SESSION_FLAG = " th.co.melneren.standard.download.vo.CSTD3020ODBExcelDownloadVO";
	public static final String REQ_ID_PARAM = "reqid";
	protected String _functionid;
	protected String _screenid;
	protected String _moduleid;
	protected String _sqlstatement;
	protected String _reportname;
	protected Integer _maxExeTime;
	protected Integer _maxXLSSize;
	protected String _email;
	protected Integer _startRow;
	protected Integer _startColumn;
	protected String _criteria;	
	protected String _extxlsparam;	
	protected String _extxlsclass;
	protected String _overridePath;
	protected String _overridebatchID;
	protected String _overridesupportID;
	protected HashMap roleId;
	
	/**
	 * Strings start as "", the limits as 0 and the start row and column as 1; _overridePath is set
	 * to null explicitly, while roleId and the two override IDs stay null because they are never
	 * assigned here.
	 */
	public CSTD3020ODBExcelDownloadVO()
	{
		_functionid = "";
		_screenid = "";
		_moduleid = "";
		_reportname = "";
		_sqlstatement = "";
		_maxExeTime = new Integer(0);
		_maxXLSSize = new Integer(0);
		_email = "";
		_startRow = new Integer(1);
		_startColumn = new Integer(1);
		_criteria = "";
		_extxlsparam = "";
		_extxlsclass = "";
		_overridePath = null;
	}

	public void setOverridePath(String value)
	{
		_overridePath = value;
	}
	
	public String getOverridePath()
	{
		return _overridePath;
	}
	
	/**
	 * Unlike the guarded setters below, this and setExtXLSParam store any value, including null or
	 * blank.
	 */
	public void setExtXLSClass(String value)
	{
		_extxlsclass = value;
	}

	public String getExtXLSClass()
	{
		return _extxlsclass;
	}

	public void setExtXLSParam(String value)
	{
		_extxlsparam = value;
	}

	public String getExtXLSParam()
	{
		return _extxlsparam;
	}

	public void setModuleid(String value)
	{
		// Null, empty or whitespace-only input is ignored, so the field keeps its previous value;
		// setModuleid("  ") leaves "" in place, while " M1 " is stored untrimmed.
		if(value != null && value.trim().length() > 0)
			_moduleid = value;
	}

	public String getModuleid()
	{
		return _moduleid;
	}

	public void setReportname(String value)
	{
		if (value != null && value.trim().length() > 0)
			_reportname = value;
	}

	public String getReportName()
	{
		return _reportname;
	}

	public void setSqlstatement(String value)
	{
		if (value != null && value.trim().length() > 0)
			_sqlstatement = value;
	}

	public String getSqlstatement()
	{
		return _sqlstatement;
	}

	public void setScreenid(String value)
	{
		if(value != null && value.trim().length() > 0)
			_screenid = value;
	}

	public String getScreenid()
	{
		return _screenid;
	}

	public void setFunctionid(String value)
	{
		if (value != null && value.trim().length() > 0)
			_functionid = value;
	}

	public String getFunctionid()
	{
		return _functionid;
	}

	public String getCriteria()
	{
		return _criteria;
	}

	public void setCriteria(String value)
	{
		if(value != null && value.trim().length() > 0)
			_criteria = value;
	}

	public String getEmail()
	{
		return _email;
	}

	public void setEmail(String value)
	{
		if(value != null && value.trim().length() > 0)
			_email = value;
	}

	public int getMaxExeTime()
	{
		// Unboxing cannot meet null here, because the constructor and setMaxExeTime always assign
		// an Integer; the same holds for the other int getters.
		return _maxExeTime.intValue();
	}

	public void setMaxExeTime(int value)
	{
		_maxExeTime = new Integer(value);
	}

	public int getMaxXLSSize()
	{
		return _maxXLSSize.intValue();
	}

	public void setMaxXLSSize(int value)
	{
		_maxXLSSize = new Integer(value);
	}

	public int getStartRow()
	{
		return _startRow.intValue();
	}

	public void setStartRow(int value)
	{
		_startRow = new Integer(value);
	}

	public int getStartColumn()
	{
		return _startColumn.intValue();
	}

	public void setStartColumn(int value)
	{
		_startColumn = new Integer(value);
	}

	public HashMap getRoleId() {
		// Returns the stored map itself, which is null until setRoleId is called.
		return roleId;
	}

	public void setRoleId(HashMap roleId) {
		this.roleId = roleId;
	}
	
	public void setOverrideBatchID(String _overridebatchID) {
		// Has no default and no blank check; getOverrideBatchID returns null until this is called.
		this._overridebatchID = _overridebatchID;
	}

	public String getOverrideBatchID() {
		return _overridebatchID;
	}

	public void setOverrideSupportID(String _overridesupportID) {
		this._overridesupportID = _overridesupportID;
	}

	public String getOverrideSupportID() {
		return _overridesupportID;
	}
}
