/*
 * Command-line tool that clears batch framework state through CSTD008ZDBFrame. The arguments
 * 'reset queue' delete the batch queue, and 'reset counters' reset the running batch counters;
 * both words are matched case-insensitively. The process exits with 0 when status ends true and 1
 * otherwise.
 */
package th.co.melneren.standard.batch.admin;

import th.co.melneren.standard.batch.db.CSTD008ZDBFrame;

/**
 * This class manually resets the batch queue and the running batch counters
 * to clean-up a hanged application.
 */

public class CSTD008ZBatchAdmin {

	/**
	 * Returns true only if the delete completes without an exception. The frame is released in
	 * finally, so its resources are freed even when the delete fails after construction succeeded.
	 */
	public boolean resetBatchQueue() {
		boolean status = false;
		CSTD008ZDBFrame db = null;
		try {
			db = new CSTD008ZDBFrame();
			db.deleteBatchQueue();
			status = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.release();
		}
		return status;
	}
	
	public boolean resetBatchStatusCount() {
		boolean status = false;
		CSTD008ZDBFrame db = null;
		try {
			db = new CSTD008ZDBFrame();
			// The result of resetBatchStatusRunning is not kept, so success depends only on no
			// exception being thrown.
			status = db.resetBatchStatusRunning();
			status = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.release();
		}
		return status;
	}

	public static void main(String[] args) {
		boolean status = true;
		if (args.length >= 2) {
			try {
				if (args[0].equalsIgnoreCase("reset")) {
					CSTD008ZBatchAdmin admin = new CSTD008ZBatchAdmin();

					if (args[1].equalsIgnoreCase("queue"))
						status = admin.resetBatchQueue();
					else if (args[1].equalsIgnoreCase("counters"))
						status = admin.resetBatchStatusCount();
					else {
						System.out.println("... unrecognized command.");
						System.out
								.println("Expected parameters: action item i.e. "
										+ "(delete queue), (delete counters)");
					}
				} else {
					System.out.println("... unrecognized command.");
					System.out
							.println("Expected parameters: action item i.e. "
									+ "(delete queue), (delete counters)");
				}
			} catch (Exception ex) {
				// The reset methods catch their own exceptions, so this block sees only failures
				// that escape them.
				System.out
						.println("Error encountered in processing admin command.");
				ex.printStackTrace();
				status = false;
			}
		} else {
			System.out.println("Too few parameters.");
			System.out
					.println("Expected parameters: action item i.e. "
							+ "(delete queue), (delete counters)");
		}

		if (status) {
			System.out.println("Admin function finished successfully.");
			System.exit(0);
		}
		else {
			System.out.println("Admin function encoutered an error.");
			System.exit(1);
		}
	}

}
