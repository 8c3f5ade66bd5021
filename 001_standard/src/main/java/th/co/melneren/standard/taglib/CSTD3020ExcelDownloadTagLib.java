package th.co.melneren.standard.taglib;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts.Globals;
import org.apache.struts.util.PropertyMessageResources;

import th.co.melneren.security.authentication.vo.CSCD0010UserInfoVO;
import th.co.melneren.security.authorization.vo.CSCD0020FunctionAccessVO;
import th.co.melneren.security.authorization.vo.CSCD0020ScreenAccessVO;
import th.co.melneren.security.authorization.vo.CSCD0020SystemAccessVO;
import th.co.melneren.security.constant.CSCD00199Constants;
import th.co.melneren.standard.download.CSTD3020ODBExcelDownload;
import th.co.melneren.standard.download.vo.CSTD3020ODBExcelDownloadVO;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

public class CSTD3020ExcelDownloadTagLib extends BodyTagSupport {

	private String functionid			= null;
	private String screenid				= null;
	private String buttonid				= null;
	private String imagelink			= null;
	private String alt					= null;
	private String moduleid				= null;
	private String reportname			= null;
	private String maxExeTime			= null;
	private String maxXLSSize			= null;
	private String email				= null;
	private String startRow				= null;
	private String startColumn			= null;
	private String criteria				= null;
	private String extxlsparam			= null;
	private String extxlsclass			= null;
	private String sqlstatement			= null;

	public static final String ODB_EXCEL_APPLICATION_URL = "download_application_url";
	private Random _rn = null;

	private static final int HI = 10;
	private static final int LO = 10;

	/*
	* The destination file path set by page.
	*/
	private String overridePath = null;
  
	public void setDownloadpath(String value)
	{
		if (value != null && value.trim().length() > 0){

			overridePath =  value;
		}
	}	
  
	public String getDownloadpath()
	{
		return overridePath;
	}

	//Extension class for the Excel file
	public void setExtxlsclass(String value){
		extxlsclass = value;
	}
	public String getExtxlsclass(){
		return extxlsclass;
	}

	//Parameters for the Excel extension class
	public void setExtxlsparams(String value){
		extxlsparam = value;
	}
	public String getExtxlsparams(){
		return extxlsparam;
	}

	//Module Id
	public void setModuleid(String value){
		moduleid = value;
	}
	public String getModuleid(){
		return moduleid;
	}

	//Name of the Report
	public void setReportname(String value){
		reportname = value;
	}
	public String getReportname(){
		return reportname;
	}

	//Enter the SQL text to be executed by the tagLib
	public void setSqlstatement(String value){
		sqlstatement = value;
	}
	public String getSqlstatement(){
		return sqlstatement;
	}

	//User input parameter values
	public void setCriteria(String value){
		criteria = value;
	}
	public String getCriteria(){
		return criteria;
	}

	// Starting row
	public void setStartrow(String value){
		startRow = value;
	}
	public String getStartrow(){
		return startRow;
	}

	// Starting column
	public void setStartcolumn(String value){
		startColumn = value;
	}
	public String getStartcolumn(){
		return startColumn;
	}

	// Email address
	public void setEmail(String value)
	{
		email = value;
	}
	public String getEmail()
	{
		return email;
	}

	// Maximun query execution time in seconds
	public void setMaxexetime(String value){
		maxExeTime = value;
	}
	public String getMaxexetime(){
		return maxExeTime;
	}

	// Maximum Excel File Size
	public void setMaxxlssize(String value){
		maxXLSSize = value;
	}
	public String getMaxxlssize(){
		return maxXLSSize;
	}

	/**
	* Set supporting text tag
	*/
	public void setAlt(String value)
	{
		alt = value;
	}
  
	public String getAlt()
	{
		return alt;
	}
  
	/**
	* Set graphic image of download button 
	*/
	public void setImagelink(String value)
	{
		imagelink = value;
	}
	public String getImagelink()
	{
		return imagelink;
	}
  
	/**
	* Set button ID of download button
	*/
	public void setButtonid(String value)
	{
		buttonid = value;
	}
  
	public String getButtonid()
	{
		return buttonid;
	}
  
	/**
	* Set screen ID of the screen that display download button 
	*/
	public void setScreenid(String value)
	{
		screenid = value;
	}
  
	public String getScreenid()
	{
		return screenid;
	}
  
	/**
	* Set function ID of function that using this taglib
	*/
	public void setFunctionid(String value)
	{
		functionid = value;
	}

	public String getFunctionid()
	{
		return functionid;
	}

	/**
	 * Return a CSTD3020ODBExcelDownloadVO object with the correct values set for
	 * the optional parameters.
	 *
	 * @return			The return CSTD3020ODBExcelDownloadVO object was created. 
	 *
	 */
	private CSTD3020ODBExcelDownloadVO processParamaters(){

		CSTD3020ODBExcelDownloadVO optional = new CSTD3020ODBExcelDownloadVO();

		optional.setFunctionid(functionid);
		optional.setScreenid(screenid);
		optional.setModuleid(moduleid);
		optional.setSqlstatement(sqlstatement);
		optional.setCriteria(criteria);
		optional.setEmail(email);
		optional.setReportname(reportname);
		optional.setExtXLSClass(extxlsclass);
		optional.setExtXLSParam(extxlsparam);

		if(maxExeTime != null)
			optional.setMaxExeTime(Integer.parseInt(maxExeTime));

		if(maxXLSSize != null)
			optional.setMaxXLSSize(Integer.parseInt(maxXLSSize));

		if(startColumn != null)
			optional.setStartColumn(Integer.parseInt(startColumn));

		if(startRow != null)
			optional.setStartRow(Integer.parseInt(startRow));


		if(overridePath != null)
			optional.setOverridePath(overridePath);

			return optional;
	}
  
	/**
	 * Returns a pseudo-random number between lo and hi, inclusive.
	 *
	 * @param lo Minimum value
	 * @param hi Maximum value.
	 * @return Integer between lo and hi, inclusive.
	 */
	private int rand(int lo, int hi)
	{
		int n = hi - lo + 1;
		int i = _rn.nextInt() % n;
		if (i < 0) {
			i = -i;
		}
		return lo + i;
	}

	private String getSystemRequestID(){

		int n = rand(LO, HI);

		byte b[] = new byte[n];
    
		for (int i = 0; i < n; i++) {
  			b[i] = (byte)rand((int) 'a', (int) 'z');
		}
  			return new String(b);
	}

	/**
	 * Process the start of this tag
	 */
	public int doStartTag()
	{
		try
		{
			JspWriter out = pageContext.getOut();
      
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			HttpSession session = request.getSession();


			HashMap systemsList = (HashMap)session.getAttribute( CSCD00199Constants.SYSTEMS_INFO);

			boolean isAuthorized = false;

			_rn = new SecureRandom();

			if (systemsList != null)
			{
				//process if the systemsList is NOT null

				CSCD0020SystemAccessVO system = null;
				CSCD0020FunctionAccessVO function = null;	
				CSCD0020ScreenAccessVO screen = null;


				//authorized when any of the user's systems grants the button
				Iterator systems = systemsList.values().iterator();

				while( systems.hasNext() && !isAuthorized)
				{
				system = (CSCD0020SystemAccessVO)systems.next();

				if ( system != null )
				{
					//get current function
					function = system.getFunction(functionid);

					if (function != null)
					{
						screen = function.getScreen(screenid);
	    					if(screen != null && screen.getButtonID(buttonid) != null)
                			{
								//finally, is authorized if all the function, 
								//screen and button values !=null in the array
								isAuthorized = true;
                			}
					}
				}
				}
				
			}
			else
				//if system list is null, it is still authorized
				isAuthorized = true;

			if (isAuthorized)
			{
				// A pooled tag instance serves later pages too: the looked-up texts and the
				// user's address are kept in locals, not in its attributes.
				String alt = this.alt;
				String imagelink = this.imagelink;
				String email = this.email;

				//get local information in Struts
				Locale locale = null;
         
				locale = (Locale) pageContext.findAttribute( Globals.LOCALE_KEY);
         
				if (locale == null)
				{
					locale = request.getLocale();
				}

				//get the ALT text from the resource bundle by string key
				if ( alt == null || alt.trim().length() == 0)
				{ 
					alt = "alt.Download"; 
				}				

				alt = CSCD00199Constants.getStrutsResourceString(request, alt);

				//get the image link from the resource bundle by string key
				if ( imagelink == null || imagelink.trim().length() == 0)
				{ 
					imagelink = "img.Download"; 
				}

				imagelink = CSCD00199Constants.getStrutsResourceString(request, imagelink);

				//Get the user's EMail address if Null
				if((email == null || email.trim().length() == 0) && request.getAttribute(CSCD00199Constants.USER_INFO) != null)
				{
					CSCD0010UserInfoVO user = (CSCD0010UserInfoVO)request.getAttribute(CSCD00199Constants.USER_INFO);
					email = user.getEmail();
				}

				// Process the optional parameters.
				CSTD3020ODBExcelDownloadVO parameters = processParamaters();
				parameters.setEmail(email);

				CSTD3020ODBExcelDownload dataSource = new CSTD3020ODBExcelDownload();
				//Get a request identifier
				String reqid = getSystemRequestID();
  			
				request.getSession().setAttribute(new StringBuffer(" th.co.melneren.standard.download.vo.CSTD3020ODBExcelDownloadVO_").append(reqid).toString(), parameters);
		    
				CSTD0068ConfigurationResolver resolver = null;
		    
				resolver = new CSTD0068ConfigurationResolver ();
		    
				String url = resolver.getProperty (ODB_EXCEL_APPLICATION_URL);
  			
				StringBuffer sbJS = new StringBuffer();
  			
				sbJS.append("<SCRIPT language=\"javascript\">");
  			
				//create javascript function
				sbJS.append("function onODBExcelDownload() {");
  			
				// window.open with url + request id
				sbJS.append("ref = window.open(\"");
				sbJS.append(url);
				sbJS.append("?");
				sbJS.append("reqid");
				sbJS.append("=");
				sbJS.append(reqid);
				sbJS.append("\", \"_blank\", \"");
				sbJS.append("top=420,left=20,menubar=0,resizable=0,width=990,height=280\", true);");
	      
				// focus new window
				sbJS.append("ref.focus();");
  				
				sbJS.append("}");
				sbJS.append("</SCRIPT>");
	      
				out.println(sbJS.toString());
	      
				out.println(new StringBuffer("<img src=\"").append(imagelink).append("\" ")
	                                  .append(" onclick=\"javascript:onODBExcelDownload();\" ")
	                                  .append(" style=\"cursor:hand\" ")
	                                  .append(" alt=\"").append(alt).append("\"")
	                                  .append(" />")
	                                  .toString());
			} /* if (isAuthorized */
		} catch (Exception e) {
			System.out.println(new StringBuffer("Error in CSTD3020ExcelDownloadTagLib Tag: ").append(e).toString());  		
		}

		return SKIP_BODY;
	}

	 // get Struts resource strings in the request locale
	private String getStrutsResourceString(HttpServletRequest request,
													 String key) {
		String message = null;

		String bundleKey = null;
		bundleKey = Globals.MESSAGES_KEY;

		if ((request != null) && (key != null)){
			PropertyMessageResources messages = (PropertyMessageResources) request.getAttribute(bundleKey);
			if (messages != null){
				try {
					message = messages.getMessage(request.getLocale(), key);
				} catch (MissingResourceException mre) {
					message = null;
				}
			}
		}   
		return message;
	}
}
