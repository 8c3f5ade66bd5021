/*
 * Places batch jobs on a queue through CSTD008ZDBFrame and offers a command-line entry point for
 * doing so. Each posting call opens its own CSTD008ZDBFrame and takes a new queue number from it.
 * It stores that number in the CSTD0080BatchInfoVO, clears the status log for that number, posts
 * the batch, and releases the frame in a finally block. Errors are printed and turned into a
 * false, null or STATUS_UNKNOWN result rather than thrown. main parses arguments into a
 * CSTD0080BatchInfoVO, checks field lengths, calls postBatch and exits with 0 or 1.
 */
package th.co.melneren.standard.batch.queue;

import java.util.ArrayList;

import th.co.melneren.standard.batch.db.CSTD008ZDBFrame;

public class CSTD0080BatchQueueRequest {
    /**
     * Status codes from CSTD008ZDBFrame, exposed under this class's name.
     */
    public static int STATUS_UNKNOWN                 = CSTD008ZDBFrame.STATUS_UNKNOWN;
    public static int STATUS_SUCCESSFULLY_COMPLETED  = CSTD008ZDBFrame.STATUS_SUCCESSFULLY_COMPLETED;
    public static int STATUS_POSTED_FOR_WORK         = CSTD008ZDBFrame.STATUS_POSTED_FOR_WORK;
    public static int STATUS_PROCESSING              = CSTD008ZDBFrame.STATUS_PROCESSING;
    public static int STATUS_PROBLEM_ENCOUNTERED     = CSTD008ZDBFrame.STATUS_PROBLEM_ENCOUNTERED;
    public static int STATUS_QUEUE                   = CSTD008ZDBFrame.STATUS_QUEUE;

    /**
     * Returns STATUS_UNKNOWN when queueNo is null or when the lookup throws; otherwise returns the
     * value reported by the database frame.
     */
    private int getBatchStatus(String queueNo) {
        CSTD008ZDBFrame db = null;
        int status = STATUS_UNKNOWN;
        if (queueNo != null) {
            try {
                db = new CSTD008ZDBFrame();
                status = db.getBatchStatus(queueNo);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) {
                    // Released in finally, so the frame is given back whether the lookup succeeded
                    // or threw.
                    db.release();
                }
            }
        }
        return status;
    }

    public String postBatchAndReturnQueueNo(CSTD0080BatchInfoVO batchInfo) {
        CSTD008ZDBFrame db = null;
        String queueno = null;
        if (batchInfo != null) {
            try {
                db = new CSTD008ZDBFrame();
                // The queue number must be assigned before cleanup and posting, because both read
                // it back from batchInfo. The value object keeps the new number even if posting
                // later fails.
                batchInfo.setQueueNo(db.getQueueNo());
                db.cleanupBatchStatusLog(new Integer(batchInfo.getQueueNo()));
                boolean status = db.postBatch(batchInfo);
                if (status) {
                    queueno = Integer.toString(batchInfo.getQueueNo());    
                }
                else {
                    queueno = null;
                }

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) {
                    db.release();
                }
            }
        }
        // Null means a null batchInfo, a failed post or an exception. A success returns the queue
        // number as decimal text, so 42 gives "42".
        return queueno;
    }

    /**
     * Follows the same steps as postBatchAndReturnQueueNo but reports only success or failure; the
     * assigned queue number is still left in batchInfo.getQueueNo().
     */
    public boolean postBatch(CSTD0080BatchInfoVO batchInfo) {
        CSTD008ZDBFrame db = null;
        boolean status = false;
        if (batchInfo != null) {
            try {
                db = new CSTD008ZDBFrame();
                batchInfo.setQueueNo(db.getQueueNo());
                db.cleanupBatchStatusLog(new Integer(batchInfo.getQueueNo()));
                status = db.postBatch(batchInfo);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (db != null) {
                    db.release();
                }
            }
        }
        return status;
    }

    public static void main(String[] args) {
        boolean status = true;
        CSTD0080BatchInfoVO batchInfo = null;

        // At least three raw arguments are required, counted before the optional flags are
        // removed.
        if (args.length >= 3) {
            batchInfo = new CSTD0080BatchInfoVO();

            try {
                ArrayList newArgs = new ArrayList();
                for (int i = 0; i < args.length; i++) {
                    // Each flag consumes the following argument as its value. If the flag is last,
                    // args[i] throws, the incomplete-parameter message is printed, and the loop
                    // ends because i is already past the end.
                    if (args[i].equals("-s")) {
                        try {
                            i++;
                            batchInfo.setSupportID(args[i]);
                            System.out.println("INFO: Support ID is set to " + batchInfo.getSupportID());
                        }
                        catch (Exception ex) {
                            System.out.println("Incomplete parameter for support id.");
                        }
                    }
                    else if (args[i].equals("-p")) {
                        try {
                            i++;
                            batchInfo.setProjectCode(args[i]);
                            System.out.println("INFO: Project Code is set to " + batchInfo.getProjectCode());
                        }
                        catch (Exception ex) {
                           System.out.println("Incomplete parameter for project code.");
                        }
                    }
                    else if (args[i].equals("-a")) {
                        try {
                            i++;
                            batchInfo.setAppID(args[i]);
                            System.out.println("INFO: Application ID is set to " + batchInfo.getAppID());
                        }
                        catch (Exception ex) {
                           System.out.println("Incomplete parameter for Application ID.");
                        }
                    }
                    else if (args[i].equals("-d")) {
                        try {
                            i++;
                            batchInfo.setDescription(args[i].replace(' ', '_'));
                            System.out.println("INFO: Description is set to " + batchInfo.getDescription());
                        }
                        catch (Exception ex) {
                           System.out.println("Incomplete parameter for Description.");
                        }
                    }
                    else {
                        newArgs.add(args[i]);
                    }

                }

                // Rebuilds args from the positional values only, so "-p PRJ R1 B1 USER x" becomes
                // [R1, B1, USER, x]. If fewer than three positional values remain, the indexing
                // below throws and the outer catch sets status to false.
                if (args.length != newArgs.size()) {
                    args = new String[newArgs.size()];
                    for (int i = 0; i < newArgs.size(); i++) {
                        args[i] = (String) newArgs.get(i);
                    }
                }

                // Each length check prints its message and clears status but does not stop, so
                // every oversized field is reported in one run.
                if (args[0].length() > 8) {
                    status = false;
                    System.out.println("Request ID should be <= 8");
                }
                else {
                    batchInfo.setRequestID(args[0]);
                }

                if (args[1].length() > 10) {
                    status = false;
                    System.out.println("Batch ID should be <= 10");
                }
                else {
                    batchInfo.setBatchID(args[1]);
                }

                if (args[2].length() > 10) {
                    status = false;
                    System.out.println("Request By should be <= 10");
                }
                else {
                    batchInfo.setRequestBy(args[2]);
                }

                // Everything after the third positional value is a job parameter. Lengths are
                // summed, and the loop stops at the first argument that pushes the total past 200;
                // lengths 150 and 60 stop at the second. Parameters before that point are still
                // stored, but status is already false, so nothing is posted.
                if (args.length > 3) {
                    int paramlen = 0;
                    ArrayList paramArray = new ArrayList();
                    for (int i = 3; i < args.length ; i++) {
                        paramlen += args[i].length();
                        if (paramlen > 200) {
                            status = false;
                            System.out.println("Total Parameter length should be < 200");
                            break;
                        }
                        paramArray.add(args[i]);
                    }
                    batchInfo.setParameters(paramArray);
                }
            }
            catch (Exception ex) {
                System.out.println("Error encountered in processing parameters.");
                ex.printStackTrace();
                status = false;
            }

            // Posting happens only if parsing and all length checks left status true.
            if (status) {
                try {
                    CSTD0080BatchQueueRequest queue = new CSTD0080BatchQueueRequest();
                    status = queue.postBatch(batchInfo);
                    if (status) {
                        System.out.println("Batch successfully uploaded.");
                    }
                    else {
                        System.out.println("Error encountered in adding batch on queue.");
                    }
                }
                catch (Exception ex) {
                    System.out.println("Error encountered in adding batch on queue.");
                    ex.printStackTrace();
                }
            }

        }
        else {
            System.out.println("Too few parameters.");
            System.out.println("EXPECTED parameters: requestid batchid requestby param1 param2 paramN");
            System.out.println("OPTIONAL parameters: -s SUPPORTID -p PROJECTCD -a APPID -d DESCRIPTION");
        }

        // Exit code 0 means the batch was posted; 1 covers too few arguments, failed checks and a
        // false result from postBatch.
        if (status ) {
            System.exit(0);
        }
        else {
            System.exit(1);
        }
    }

}
