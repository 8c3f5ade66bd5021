/*
 * Writes and removes the temporary definition files a job runner consumes for one batch request.
 * The constructor resolves the configuration from a top-level file, with the packaged one as a
 * fallback, and both writers read the temp folder from it. createJobParmFile writes
 * "P<basename>.def" as odb_ key lines with quoted values. createJobNetDefFile writes
 * "S<basename>.def" as a schedule whose job line is BATCH_RUNNER_ID and whose script arguments
 * refer to those keys as ^key^ placeholders. deleteJobParmFile removes a file by path.
 */
package th.co.melneren.standard.batch.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import th.co.melneren.standard.batch.queue.CSTD0080BatchInfoVO;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

public class CSTD008ZJobUtil {
	
	/**
	 * Written as the job name inside every generated schedule file.
	 */
	public static String BATCH_RUNNER_ID = "STD0082";
	
	private static String RESOURCE_URL = "th/co/melneren/standard/batch/config/batchframework.properties";
	private static String RESOURCE_URL_NEW = "batchframework.properties";
	private CSTD0068ConfigurationResolver resolver;	
	
	/**
	 * The packaged configuration is used when the top-level resolver cannot be built or loads no
	 * properties.
	 */
	public CSTD008ZJobUtil() {				
		try {
			resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL_NEW);
		} catch (Exception ex) {
			// fall back to the packaged configuration below
		}		
		
		if(resolver == null || resolver.isPropertyEmpty()) {
			resolver = new CSTD0068ConfigurationResolver(RESOURCE_URL);
		}
	}	
	
	/**
	 * To delete the temp parameter file.
	 * 
	 * @param jobparmfile
	 * @return
	 */
	public boolean deleteJobParmFile(String jobparmfile) {
		// Returns true only when the delete itself succeeds. A null path returns false without
		// printing anything; other refusals print a reason first.
		boolean bStatus = false;
		
		if(jobparmfile != null) {
			File f = new File(jobparmfile);
			
			if(f.exists()) {
				if(f.canWrite()) {
					if(!f.isDirectory()) {
						bStatus = f.delete();
					} else {
						System.out.println("Cannot delete a directory: " + jobparmfile);											
					}
				} else {
					System.out.println("Access denied to write in file: " + jobparmfile);				
				}
			} else {
				System.out.println("File does not exists: " + jobparmfile);
			}
		}
		
		return bStatus;
	}

	/**
	 * To create the temp parameter file.
	 * 
	 * @param batchInfo
	 * @param basename
	 * @return
	 * @throws Exception
	 */
	public String createJobParmFile(CSTD0080BatchInfoVO batchInfo, String basename) throws Exception {
		// The folder value is joined directly to the file name, so it must end with a path
		// separator, for example "/tmp/" + "PJOB1.def".
		String stDefFile = resolver.getProperty("std_batch_tmp_folder");
		
		FileOutputStream out = null;
	    PrintStream p = null;
	    	
	    try {
	    	// Unused slots default to a single space so each odb_prN line still carries a
	    	// non-empty quoted value.
	    	String[] params = {" ", " ", " ", " ", " " };
			
			String paramStr = batchInfo.getParameters();						
			
			int index = 0;
			// The parameter string is cut into at most five 50-character chunks, and blank chunks
			// become " ". A 120-character string gives chunks 0–49, 50–99 and 100–119, and the
			// last two slots stay " ". A 260-character string fills all five slots through
			// character 249, and the rest is dropped.
			int start = 0;
			
			// split the parameters into at most 5 chunks of 50 characters
			while(index != 5) {			
				if(paramStr.length() <= (start + 50)) {
					params[index] = paramStr.substring(start);
					
					if(params[index].trim().length() == 0) {
						params[index] = " ";
					}
					
					break;
				} else {
					params[index] = paramStr.substring(start,(start + 50));
					
					if(params[index].trim().length() == 0) {
						params[index] = " ";
					}
					
					index += 1;
					start += 50;
					
					if (index == 5)	break;
				}
			}
			
	    	// "P" marks the parameter file. The schedule file built from the same basename uses
	    	// "S".
	    	String parmname = new StringBuffer("P").append(basename).toString();
	    		
	    	stDefFile += parmname + ".def";
	    	
	    	out = new FileOutputStream(stDefFile);
		    p = new PrintStream(out);		    
		    p.println("$parm");			    
		    p.println("odb_qid \"" + String.valueOf(batchInfo.getQueueNo()) + "\" ");
		    p.println("odb_rid \"" + batchInfo.getRequestID() + "\" ");
		    p.println("odb_bid \"" + batchInfo.getBatchID() + "\" ");
		    p.println("odb_rby \"" + batchInfo.getRequestBy() + "\" ");
		    p.println("odb_shl \"" + batchInfo.getShell() + "\" ");
		    
		    
		    // Optional fields carry a flag prefix such as -s:, -p:, -d: or -a:, or a single space
		    // when blank. In the description, spaces are replaced by underscores so the value
		    // stays one token.
		    if (batchInfo.getSupportID() != null && batchInfo.getSupportID().trim().length() > 0) {
		    	p.println("odb_sid \"-s:" + batchInfo.getSupportID() + "\" ");
		    } else {
		    	p.println("odb_sid \" \" ");
		    }
		    
		    if (batchInfo.getProjectCode() != null && batchInfo.getProjectCode().trim().length() > 0) {
		    	p.println("odb_pcd \"-p:" + batchInfo.getProjectCode() + "\" ");
		    } else {
		    	p.println("odb_pcd \" \" ");
		    }
		    
		    if (batchInfo.getDescription() != null && batchInfo.getDescription().trim().length() > 0) {
		    	p.println("odb_des \"-d:" + batchInfo.getDescription().replace(' ', '_') + "\" ");
		    } else {
		    	p.println("odb_des \" \" ");
		    }
		    
		    if (batchInfo.getAppID() != null && batchInfo.getAppID().trim().length() > 0) {
		    	p.println("odb_aid \"-a:" + batchInfo.getAppID() + "\" ");
		    } else {
		    	p.println("odb_aid \" \" ");
		    }
		    
		    p.println("odb_pr1 \"" + params[0] + "\" ");
		    p.println("odb_pr2 \"" + params[1] + "\" ");
		    p.println("odb_pr3 \"" + params[2] + "\" ");
		    p.println("odb_pr4 \"" + params[3] + "\" ");
		    p.println("odb_pr5 \"" + params[4] + "\" ");
		    
		    p.println("odb_run \"" + batchInfo.getRunAs() + "\" ");
		    p.println("odb_nam \"" + batchInfo.getBatchName() + "\" ");		    
	    } catch(Exception ex) {
	    	// On failure the exception propagates and no path is returned. The finally block
	    	// closes both streams on every path and ignores close errors.
	    	stDefFile = null;
	    	throw ex;
	    } finally {
	    	if(p != null)p.close();
	    	
			if(out != null) {
				try {
					out.close();
				} catch(Exception ex) {
					//No implementation.
				}
			}
	    }
		
		return stDefFile;
	}	

	/**
	 * To create the temp sched file for job runner.
	 * 
	 * @param batchInfo
	 * @param basename
	 * @return
	 * @throws Exception
	 */
	public String createJobNetDefFile(CSTD0080BatchInfoVO batchInfo, 
			CSTD0080BatchInfoVO batchRunnerInfo,
			String basename) throws Exception {
		String stDefFile = resolver.getProperty("std_batch_tmp_folder");
		
		FileOutputStream out = null;
	    PrintStream p = null;
	    
	    try {
	    	// The schedule is named "S" plus the basename, and the same name is used for the file.
	    	String schedname = new StringBuffer("S").append(basename).toString();
                    
	    	stDefFile += schedname + ".def";	    	
	    	
	    	out = new FileOutputStream(stDefFile);
	    	p = new PrintStream(out);
	    	
		    p.println("schedule " + schedname + " on request ");
		    p.println(" in order ");
		    p.println(": ");
		    p.println(BATCH_RUNNER_ID);
                    
		    // The runner's own shell command comes first. The ^odb_...^ placeholders are then
		    // resolved from the parameter file's keys when the schedule runs.
		    p.print("scriptname \"");
		    p.print(batchRunnerInfo.getShell());

		    p.println(" ^odb_rid^ ^odb_bid^ ^odb_rby^ ^odb_shl^ ^odb_prm^ \"");
		    p.println("streamlogon \"^odb_run^\""); 
		    p.println("description \"^odb_nam^\""); 
		    p.println("end");
	    } catch(Exception ex) {
	    	stDefFile = null;
	    	throw ex;
	    } finally {
	    	if(p != null)p.close();
	    	
			if(out != null) {
				try {
					out.close();
				} catch(Exception ex) {
					//No implementation.
				}
			}
	    }
		
		return stDefFile;
	}	
}
