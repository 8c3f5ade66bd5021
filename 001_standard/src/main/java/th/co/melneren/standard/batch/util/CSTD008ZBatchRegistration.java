/*
 * Command-line tool that registers one batch definition in the master table. It strips any "-s
 * <supportId>" pair from the arguments and checks the seven positional values against length
 * limits. Any extra arguments are appended to the shell command. It then asks the database frame
 * whether a matching batch exists, registers the batch if none does, and always releases the
 * frame. The process exits with 0 on success and 1 on any failure.
 */
package th.co.melneren.standard.batch.util;

import java.util.ArrayList;

import th.co.melneren.standard.batch.db.CSTD008ZDBFrame;
import th.co.melneren.standard.batch.queue.CSTD0080BatchInfoVO;

public class CSTD008ZBatchRegistration {
	public CSTD008ZBatchRegistration() {
		//Empty Constructor
	}

	public static void main(String[] args) {
		boolean status = true;
		CSTD008ZDBFrame db = null;
		String listParams = new String();
		
		// The count is taken before "-s" pairs are removed. If fewer than seven values remain
		// afterwards, the first missing index throws inside the try and the run fails with status
		// false.
		if(args.length >= 7) {
			CSTD0080BatchInfoVO batch = new CSTD0080BatchInfoVO();
		
			try {
				ArrayList newArgs = new ArrayList();
				
				for(int i = 0; i < args.length; i++) {
					// A trailing "-s" with no value throws when the next element is read. That
					// exception is caught here, a message is printed, and the loop ends because i
					// is now past the end.
					if ((args[i]).equals("-s")) {
						try {
							i += 1;
							batch.setSupportID(args[i]);
						} catch (Exception ex){
							System.out.println("Incomplete parameter for support id.");
						}
					} else {
						newArgs.add(args[i]);
					}
				}
				
				// The array is rebuilt only when "-s" pairs were removed. For example, "ABC B1
				// Name 1 0 usr run.sh -s S01" has 9 elements and shrinks to the 7 values without
				// the pair.
				if(args.length != newArgs.size()) {
					args = new String[newArgs.size()];
					
					for(int i = 0; i < newArgs.size(); i++) {
						args[i] = (String) newArgs.get(i);
					}
				}
				
				if(args[0].length() != 3) {
					System.out.println("Project code should be = 3");
					status = false;
				} else {
					batch.setProjectCode(args[0]);
				}
				
				if(args[1].length() > 10) {
					System.out.println("Batch ID should be <= 10");
					status = false;
				} else {
					batch.setBatchID(args[1]);
				}
		
				if(args[2].length() > 100) {
					System.out.println("Batch Name should be <= 100");
					status = false;
				} else {
					batch.setBatchName(args[2]);
				}
		
				// A value of length 0 or 1 reaches parseInt, so an empty or non-digit value throws
				// NumberFormatException. The outer catch turns that into a failed status.
				if(args[3].length() > 1) {
					System.out.println("Priority should be only 1 digit value");
					status = false;
				} else {
					batch.setPriority(Integer.parseInt(args[3]));
				}
		
				if(args[4].length() > 1) {
					System.out.println("Concurrency should be only 1 digit value");
					status = false;
				} else {
					batch.setConcurrent(Integer.parseInt(args[4]));
				}
				
				if(args[5].length() > 10) {
					System.out.println("Run As should be <= 10");
					status = false;
				} else {
					batch.setRunAs(args[5]);
				}
				
				if(args[6].length() > 255) {
					System.out.println("Shell script should be <= 255");
					status = false;
				} else {
					batch.setShell(args[6]);
				}
				
				for (int i = 7; i < args.length; i++) {
					listParams = listParams + " " + args[i];
				}
						
				if(listParams.length() > 0) {
					batch.setShell(args[6] + " " + listParams);
				}						
			} catch(Exception ex) {
				status = false;
				System.out.println("Error encountered in processing paramaters.");
				ex.printStackTrace();					
			}
			
			try {
				// If any validation failed, the database is never opened.
				if(status) {					
					db = new CSTD008ZDBFrame();
					CSTD0080BatchInfoVO batchInfo = null;
					
					batchInfo = db.getBatchInfo(batch);					
										
					// Any non-null lookup result counts as a duplicate, so an existing batch is
					// never overwritten.
					if(batchInfo != null) {
						System.out.println("Error: Existing match found on master table.");
						status = false;
					}
					
					if(status) {
						status = db.registerBatch(batch);
						
						if(status) {
							System.out.println("Batch ID: " + batch.getBatchID() + " has been registered.");
						} else {
							System.out.println("Error encountered in command.");
						}
					}
				}					
			} catch (Exception ex) {
				System.out.println("Error encountered in registering batch.");
				ex.printStackTrace();
				status = false;
			} finally {
				// The frame is released on every path once it has been created, including when
				// registration throws.
				if(db != null) {
					db.release();
				}
			}
		} else {
			System.out.println("Too few parameters.");
			System.out.println("Expected parameters: projectcode batchid batchname prioritylevel isconcurrent runas shellcommand");
		}	
		
		if (status) {
			System.exit(0);	
		}
		else {
			System.exit(1);	
		}
	}
}
