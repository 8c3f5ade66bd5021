package th.co.melneren.standard.batch.daemon;

import th.co.melneren.standard.batch.db.CSTD008ZDBFrame;

/**
 * The main function of this class is to cleanup the daemon flag that indicates
 * the continuing running of a special program. This will ensure that the next
 * time the application is started, all the mecanims to make sure that second
 * running instance does not occur is reset.
 */
public class CSTD0081DaemonCleanup {
	/**
	 * Tries the delete, and on any exception tries once more with a new frame. Only a second
	 * exception exits with 1; a false result just prints a message.
	 */
	public static void main(String args[]) {
		CSTD008ZDBFrame dbMain = null;

		boolean bDeleteFlagSucceed = false;

		try {
			if (dbMain == null)
				dbMain = new CSTD008ZDBFrame();

			bDeleteFlagSucceed = dbMain.deleteDaemonFlag();

		} catch (Exception ex) {
			try {
				dbMain = new CSTD008ZDBFrame();
				bDeleteFlagSucceed = dbMain.deleteDaemonFlag();
			} catch (Exception exx) {
				// System.exit stops the JVM here, so the finally block neither prints nor releases
				// anything.
				System.exit(1);
			}
		} finally {
			if (!bDeleteFlagSucceed)
				System.out
						.println("BFW: Problem encoutered while deleting daemon flag");

			try {
				if (dbMain != null)
					dbMain.release();
			} catch (Exception e) {
				System.out
						.println("BFW: Problem encoutered while clossing DB connection.");
			}
		}
	}
}
