/*
 * Queues a batch run by inserting one row into TB_R_BATCH_QUEUE through the shared
 * CSTD0061DirectSQLAdapter instance, binding values read from a CSTD008ZBatchInfoVO. The boolean
 * result only says whether the insert returned without throwing.
 */
package th.co.melneren.standard.batch;

import th.co.melneren.standard.batch.vo.CSTD008ZBatchInfoVO;
import th.co.melneren.standard.db.CSTD0061DirectSQLAdapter;
import th.co.melneren.standard.log.CSTD0050CommonLogger;

public class CSTD0080BatchQueueRequest {
    
    private boolean checkBatchExists(String BATCH_ID){
        boolean exists = false;
        
        return exists;
    }
    public boolean postBatch(CSTD008ZBatchInfoVO batchInfo){
        boolean status = false;
        if(batchInfo!=null){
            CSTD0061DirectSQLAdapter dbu = CSTD0061DirectSQLAdapter.getInstance();
            StringBuffer sbQuery = new StringBuffer();
            sbQuery.append("insert into TB_R_BATCH_QUEUE ");
            sbQuery.append(" (QUEUE_NO, REQUEST_ID, BATCH_ID, REQUEST_DATE, REQUEST_BY, PARAMETERS) ");
            // QUEUE_NO is taken from SEQ_QUEUE, as the daemon needs it; REQUEST_DATE comes from the
            // database clock, not from batchInfo.getRequestDate().
            sbQuery.append(" values (SEQ_QUEUE.nextval, ?, ?, sysdate, ?, ?) ");
            try{
                
                // Array order must match the four ? placeholders. The VO returns "" rather than
                // null for request id and requester, but batch id and parameters may go in as
                // null.
                Object[] params = new Object[4];
                params[0] = batchInfo.getRequestID();
                params[1] = batchInfo.getBatchID();
                params[2] = batchInfo.getRequestBy();
                params[3] = batchInfo.getParameters();
                dbu.executeUpdate(sbQuery.toString(), params);
                // Reached only when executeUpdate did not throw; an exception is logged and leaves
                // false, as does a null batchInfo.
                status = true;
                
            } catch(Exception e){
                CSTD0050CommonLogger.logStackTrace(e);
            }
        }
        return status;
    }
}
