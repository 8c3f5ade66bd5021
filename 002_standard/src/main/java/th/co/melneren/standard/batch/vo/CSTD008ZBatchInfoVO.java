package th.co.melneren.standard.batch.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds one batch definition plus one request for it. Parameters are kept as a single "::"-joined
 * string, the form the batch handlers read.
 */
public class CSTD008ZBatchInfoVO implements Serializable {
    
    private String batchID = null;
    private String projectCode = null;
    private String batchName = null;
    private String shell = null;
    private int priority = 0;
    private boolean isConcurrent = false;
    
    private String requestID = null;
    private Date requestDate;
    private String requestBy = null;
    private int runningCount = 0;
    
    private String parameters = null;
    private String runAs = null;
    
    public CSTD008ZBatchInfoVO() {
    }
    
    public void setRunAs(String value){runAs = value;}
    public String getRunAs(){ return runAs;}

    /**
     * Joins the elements in list order with "::", so ["A","B"] becomes "A::B". A null list and an
     * empty list both give "". A null element is written as "null". An element that contains "::"
     * comes back from getParametersInArray as two elements.
     */
    public void setParameters(ArrayList value){
        parameters = "";
        if(value!=null){
            StringBuffer sb = new StringBuffer();
            for(int i=0;i<value.size();i++){
                sb.append(value.get(i));
                if(!(i==value.size()-1)){
                    sb.append("::");
                }
            }
            parameters = sb.toString();
        }
    }
    /**
     * Never returns null; gives an empty list when parameters is null.
     */
    public ArrayList getParametersInArray(){
        ArrayList arrayParams = new ArrayList();
        if(parameters!=null){
            // split drops trailing empty pieces, so "A::::B" gives [A, "", B] but "A::::" gives [A].
            // An empty parameters string gives one element, "".
            String[] breakdown = parameters.split(":{2}");
            for(int i=0;i<breakdown.length;i++){
                arrayParams.add(breakdown[i]);
            }
            return arrayParams;
        }
        else {
            return arrayParams;
        }
    }
    public void setParameters(String value){parameters = value;}
    public String getParameters(){ return parameters;}
    
    public void setRunningCount(int value){runningCount = value;}
    public int getRunningCount(){ return runningCount;}
            
    public void setRequestBy(String value){requestBy = value;}
    public String getRequestBy(){
        // Null reads back as "", so the value can always be bound into the queue insert.
        if(requestBy==null){
            return "";
        }
        return requestBy;
    }
    
    public void setRequestDate(Date value){requestDate = value;}
    public Date getRequestDate(){ return requestDate;}
    
    public void setRequestID(String value){requestID = value;}
    public String getRequestID(){
        if(requestID==null){
            return "";
        }
        return requestID;
    }
    
     public void setBatchID(String value){batchID = value;}
     public String getBatchID(){ return batchID;}
     
     public void setProjectCode(String value){projectCode = value;}
     public String getProjectCode(){ return projectCode;}
     
     public void setBatchName(String value){batchName = value;}
     public String getBatchName(){ return batchName;}
     
     public void setShell(String value){shell = value;}
     public String getShell(){ return shell;}
     
     public void setPriority(int value){priority = value;}
     public int getPriority(){ return priority;}
     
     /**
      * The mapping is inverted: 0 means concurrent, and any other value means not concurrent.
      */
     public void setConcurrent(int value){
         if(value==0){
             isConcurrent = true;
         }
         else {
             isConcurrent = false;
         }
     }
     public boolean getConcurrent(){ return isConcurrent;}

}
