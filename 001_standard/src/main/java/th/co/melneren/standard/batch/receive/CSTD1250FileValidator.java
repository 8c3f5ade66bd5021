/*
 * Checks an inbound file against settings loaded from a project properties file. validate loads
 * the properties into the props field and builds the input file path. It then runs
 * validateFileName and validateFile and returns true only when both return true. Exceptions at
 * each stage are caught and reported as false rather than propagated.
 */
package th.co.melneren.standard.batch.receive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Class used to perform file validation
 */
public class CSTD1250FileValidator {
	
	Properties props = null;
	FileInputStream propertyFile = null;

	/**
	 * 
	 * Tokenize
	 * @param ls_Input
	 * @param ls_Delimiter
	 * @return
	 */
	private List tokenize(String ls_Input, String ls_Delimiter){
		// StringTokenizer treats each character of the delimiter string as a separator and drops
		// empty tokens, so "A__B" with "_" gives [A, B].
		ArrayList tokenList = new ArrayList();
		StringTokenizer st = new StringTokenizer(ls_Input, ls_Delimiter);
		while (st.hasMoreTokens()) {
			String strToken = st.nextToken();
			tokenList.add(strToken);
		}

		return tokenList;
	}
	
	/**
	 * 
	 * Validate File Content
	 * @param xs_FileID
	 * @param xs_FileName
	 * @param props
	 * @param xFile_Input
	 * @return
	 */
	private boolean validateFile(String xs_FileID, String xs_FileName, Properties props, File xFile_Input){
		
		BufferedReader bufferedReader = null;		
		FileReader fileReader = null;
		boolean lb_Header = false;
		boolean lb_Trailer = false;
		int li_RecCtr = 0;


		// ==========================================
		// Validate File Content
		// ==========================================
		 
		String ls_Line = new String();
		String ls_HeaderFormat = new String();
		
		try {				
			System.out.println("Checking for file " + xFile_Input.exists());
			fileReader = new FileReader(xFile_Input);
			bufferedReader = new BufferedReader(fileReader);

			
			// Lines are counted from the header line up to, but not including, the trailer. A
			// header, two data lines and a trailer give li_RecCtr of 3, and lines before the
			// header are not counted.
			while ((ls_Line = bufferedReader.readLine()) != null) {
				if (ls_Line.startsWith("#H#")){
					lb_Header = true;
					// The header format is looked up per file ID and split with the shared
					// HEADER_DELIM; li_ctr ends as the number of format tokens.
					ls_HeaderFormat = props.getProperty(xs_FileID + ".HEADER_FORMAT");
					
					// Validate header format
					String ls_Header_Delim = props.getProperty("HEADER_DELIM");
					List list_HeaderFormat = tokenize(ls_HeaderFormat, ls_Header_Delim);
					List list_Header = tokenize(ls_Line, ls_Header_Delim);

					Iterator i = list_HeaderFormat.iterator();
					int li_ctr = 0;
					
					while (i.hasNext()) {
						i.next();
						li_ctr++;
						
					}
				}
				else if (ls_Line.startsWith("#T#")){
					lb_Trailer = true;
				}
				
				if (lb_Header == true && lb_Trailer == false) {
					li_RecCtr++;
				}
			}

			System.out.println(xFile_Input + " ... processed");	
			// The result is true whenever the whole file can be read. A missing or unreadable file
			// makes FileReader or readLine throw, and the method returns false.
			return true;
		}//end try
		 catch(Exception e) {
			return false;
		}
		finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException e) {
				// ignore errors while closing the file
			}
		}
		
	}
	
	/**
	 * 
	 * Validate File Name
	 * @param xs_FileID
	 * @param xs_FileName
	 * @param props
	 * @return
	 */
	private boolean validateFileName(String xs_FileID, String xs_FileName, Properties props){
		
		// ==========================================
		// Validate File Name
		// ==========================================

		String ls_FileFormat = "";
		boolean lb_fileLen = false;
		
		try {
			// Get format from file property			
			ls_FileFormat = props.getProperty(xs_FileID + ".FILE_FORMAT");
			System.out.println("FILE FORMAT : [" + ls_FileFormat + "][" + ls_FileFormat.length() + "]");
			System.out.println("FILE NAME : [" + xs_FileName + "][" + xs_FileName.length() + "]");
			
			if (ls_FileFormat.length() == xs_FileName.length()) {
				lb_fileLen = true;

				// Validate file format			
				String ls_FileNameDelim = props.getProperty("FILENAME_DELIM");
				List list_FileFormat = tokenize(ls_FileFormat, ls_FileNameDelim);
				List list_FileName = tokenize(xs_FileName, ls_FileNameDelim);
			}
			
			// The returned value depends only on reaching this line without an exception. The
			// length comparison decides only whether finally prints the invalid-length message.
			return true;
		}//end try
		catch(Exception e){
			return false;
		}
		finally {
			if (lb_fileLen == false){
				System.out.println(xs_FileName + " : Invalid File Length");
			}
		}
	}
	
	/**
	 * 
	 * Validate File
	 * @param xs_ProjID
	 * @param xs_FunctionID
	 * @param xs_FileID
	 * @param xs_FileName
	 * @param xs_PropsPath
	 * @return
	 */
	public boolean validate(String xs_ProjID, String xs_FunctionID, String xs_FileID, String xs_FileName, String xs_PropsPath){
		
		// With project "ABC" the properties file is "BABCCONFIG00.SYS".
		String xs_PropsFile = "B" + xs_ProjID + "CONFIG00.SYS";
		props = new Properties();
		String ls_InputPath_ = new String();

		boolean lb_FileFormatValid = false;
		boolean lb_LineCountValid = false;
		

		try {
			File gFILE_Properties;
	        // Load standard properties file
			if (xs_PropsPath.equalsIgnoreCase("NULL") || xs_PropsPath.equalsIgnoreCase("")){
				gFILE_Properties = new File(xs_PropsFile);				
			}else{
				gFILE_Properties = new File(xs_PropsPath + "/" + xs_PropsFile);				
			}
			
			System.out.println("FILE ABSOLUTE PATH : " + gFILE_Properties.getAbsolutePath());
				
			propertyFile = new FileInputStream(gFILE_Properties);
			props.load(propertyFile);
			propertyFile.close();

            // Obtain project's input path
			ls_InputPath_ = props.getProperty("FS_INPUT_PATH") + props.getProperty(xs_FileID + ".INPUT_PATH") + "/";
			File gFILE_InputPath = new File(ls_InputPath_ + "/" + xs_FileName);
			System.out.println("FILE NAME : " + gFILE_InputPath.getName());

			// Both checks run before their results are combined, so the content is read even when
			// the name check fails.
			lb_FileFormatValid = validateFileName(xs_FileID, xs_FileName, props);
							
			lb_LineCountValid = validateFile(xs_FileID, xs_FileName, props, gFILE_InputPath);

			return lb_FileFormatValid && lb_LineCountValid;
		}//end try
		catch (Exception e) {
			return false;
		}

	}
}
