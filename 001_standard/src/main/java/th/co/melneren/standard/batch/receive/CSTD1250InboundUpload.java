package th.co.melneren.standard.batch.receive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * @description Main Class
 */
public class CSTD1250InboundUpload {

	Properties props = null;
	FileInputStream propertyFile = null;

	/**
	 * 
	 * Call load to DB Shell Script
	 * @param xs_FileID
	 * @param xs_FileName
	 * @param ls_InputPath_
	 * @throws Exception
	 */
	private void callBSSTD125Upload(String xs_FileID, String xs_FileName, String ls_InputPath_) throws Exception{
		// Builds the argument list for BSSTD125Upload.ksh: input file, temp .dat file, control
		// file, log file, bad file, then the DB user, password and SID. Paths are joined directly,
		// so the FS_*_PATH values need trailing separators. A script that fails to start or exits
		// non-zero is thrown to the caller.
		try {
			// ==========================================
			// Call BSSTD125Upload
			// ==========================================
			String ls_ShellPath = props.getProperty("FS_SHELL_PATH");
			String ls_ProgName = "BSSTD125Upload.ksh";
			String ls_TempPath = props.getProperty("FS_TMP_PATH");
			String ls_CTLMainPath = props.getProperty("FS_CTL_PATH");
			String ls_CTLPath = props.getProperty(xs_FileID + ".CTL.PATH");
			String ls_CTLFile = props.getProperty(xs_FileID + ".CTL");
			String ls_LogPath = props.getProperty(xs_FileID + ".CTL.LOG.PATH");
			String ls_BadPath = props.getProperty(xs_FileID + ".CTL.BAD.PATH");
            String ls_DBUser = props.getProperty("FS_DB_UID");
            String ls_DBPwd = props.getProperty("FS_DB_PWD");
            String ls_DBSID = props.getProperty("FS_DB_SID");
			
			// Passing an array gives each element to the process as one argument with no shell
			// word splitting, so spaces in a path stay in one argument.
			String ls_ShellCmd[] = {ls_ShellPath + ls_ProgName, 
					                ls_InputPath_ + xs_FileName,
									ls_TempPath + xs_FileName + ".dat", 
								    ls_CTLMainPath + ls_CTLPath + "/" + ls_CTLFile,
				                    ls_CTLMainPath + ls_LogPath + "/" + xs_FileName + ".LOG",
				                    ls_CTLMainPath + ls_BadPath + "/" + xs_FileName + ".BAD",   
				                    ls_DBUser, ls_DBPwd, ls_DBSID                               };
													
			if (!executeScript(ls_ShellCmd)) {
				throw new Exception(ls_ProgName + " failed");
			}
		}
		catch(Exception e){
			throw e;
		}
	}
	
	/**
	 * 
	 * Execute Shell Script command and report whether it exited with 0
	 * @param cmd
	 * @return
	 * @throws Exception
	 */
	private boolean executeScript(String[] cmd) throws Exception {
        
		InputStream ip = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
	
		try {

			// Stdout is drained before waitFor so the child cannot block on a full pipe. Stderr goes
			// to this process's own.
			Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			ip = p.getInputStream();		 
			isr = new InputStreamReader(ip);
			br = new BufferedReader(isr);

			// Print messages (optional for log)
			String outline = "";
			while ((outline = br.readLine()) != null) {
			   System.out.println("read line: " + outline);
			}

			// Return process' exit value			
			p.waitFor();
			int nResult = p.exitValue();

			System.out.println("nResult = " + nResult);
			if (nResult == 0) return true;
			else
				return false;

		} //try
	   	catch (IOException ioe) {
			ioe.printStackTrace();
	        throw ioe;  
	   	} 
	   	catch (Exception e) {
			e.printStackTrace();
	        throw e;  
	   	}
		finally{			
	        // Closing br also closes the streams beneath it. An exception on one close skips the
	        // ones after it.
	        try{			
				if (br != null){
			    	br.close();
					br = null;
			    }
		        if (isr != null){
			     	isr.close();
			     	isr = null;
		        }
			    if (ip != null){
			    	ip.close();
				    ip = null;
				}
			}
			catch(Exception e) {
				// ignore errors while closing streams
			}
	            
		}//finally
	}//end
	
	/**
	 * 
	 * 1. Validate File Name
	 * 2. Validate File
	 * 3. Load to DB
	 * @param xs_ProjID
	 * @param xs_FunctionID
	 * @param xs_FileID
	 * @param xs_FileName
	 * @param xs_PropsPath
	 * @throws Exception
	 */
	public void doUpload(String xs_ProjID, String xs_FunctionID, String xs_FileID, String xs_FileName, String xs_PropsPath) throws Exception{
		
		/* Flow:
		 *  1. Validate File Name (sub routine)
		 *  2. Validate File  Contents (sub routine)
		 *  3. Call Sql Loader if successfully Validated
		 */
		String configSeq = "00";
		
		// Project ID may carry the config sequence as "PROJ:SEQ"
		if( xs_ProjID.indexOf(':') != -1) {
			// Splits at the first colon. "ABC:02" uses project "ABC" and BABCCONFIG02.SYS, while
			// "ABC" alone uses BABCCONFIG00.SYS.
			configSeq = xs_ProjID.substring(xs_ProjID.indexOf(':') + 1, xs_ProjID.length());
			xs_ProjID = xs_ProjID.substring(0, xs_ProjID.indexOf(':'));
		}	
		
		String xs_PropsFile = "B" + xs_ProjID + "CONFIG" + configSeq + ".SYS";
		props = new Properties();

		String ls_InputPath_ = new String();

		boolean lb_FileExist = false;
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

			propertyFile = new FileInputStream(gFILE_Properties);
			

			props.load(propertyFile);

            // Obtain project's input path
			ls_InputPath_ = props.getProperty("FS_INPUT_PATH") + props.getProperty(xs_FileID + ".INPUT_PATH") + "/";
			File gFILE_InputPath = new File(ls_InputPath_ + "/" + xs_FileName);

			// Validation and loading run only when the input file exists; otherwise the method
			// returns quietly.
			lb_FileExist = gFILE_InputPath.exists();
	
			if (lb_FileExist == true){
				// Call File Validator					 
				CSTD1250FileValidator fileValidator = new CSTD1250FileValidator();

				// The validator checks both the name and the content (line count).
				lb_FileFormatValid = lb_LineCountValid = fileValidator.validate(xs_ProjID, xs_FunctionID, xs_FileID, xs_FileName, xs_PropsPath);

				// The load runs only when both flags are true.
				if (lb_FileFormatValid == true & lb_LineCountValid == true){
					callBSSTD125Upload(xs_FileID, xs_FileName, ls_InputPath_);
				}
			}
		}//end try
		catch(Exception e) {
			throw e;
		}

	}
	
	public static void main(String[] args) {

		try {	
			
			
			// Only a non-empty argument list is checked, but five values are read. Fewer than five
			// throw, fall into the generic catch, and exit 1.
			if ( args.length > 0 ) {
				String xs_ProjID = args[0];
				String xs_FunctionID = args[1];
				String xs_FileID = args[2];
				String xs_FileName = args[3];
				String xs_PropsPath = args[4];
					
				// Print input arguments to console		
				System.out.println("PROJECT ID : [" + xs_ProjID + "]\n" +
						"FUNCTION ID : [" + xs_FunctionID + "]\n" +
						"FILE ID : [" + xs_FileID + "]\n" +
						"FILE NAME : [" + xs_FileName + "]");
			
				CSTD1250InboundUpload upload = new CSTD1250InboundUpload();
				upload.doUpload(xs_ProjID, xs_FunctionID, xs_FileID, xs_FileName, xs_PropsPath);
				
				System.out.println("Done ...");
				
				System.exit(0);
			
			}
			else {
				
				System.out.println("No Argument Passed");

				System.exit(1);

			}
			
		}
		catch(FileNotFoundException fe){

			System.out.println("Done ...with errors");
			System.exit(1);
		}
		catch(IOException ie){
			System.out.println("Done ...with errors");
			System.exit(1);
		}
		catch(Exception ae){
			System.out.println("Done ...with errors");
			System.exit(1);
		}

	}
}
