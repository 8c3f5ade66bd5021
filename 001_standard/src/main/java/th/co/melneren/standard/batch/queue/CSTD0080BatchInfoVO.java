/*
 * Holds one batch queue request as a serializable value object: batch, project, support and
 * application IDs, request details, priority, a concurrency flag, a queue number and a parameter
 * string. Parameters are kept as one string joined with "::". They can be written from a list or a
 * raw string, and read back as a list or as space-separated display text. Several getters
 * normalise on the way out: a null request-by, description or application ID comes back as "",
 * request ID and project code are trimmed, and batch name underscores turn back into spaces.
 */
package th.co.melneren.standard.batch.queue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class CSTD0080BatchInfoVO implements Serializable {
    private String batchID = null;
    private String projectCode = null;
    private String batchName = null;
    private String shell = null;
    private int priority = 0;
    private boolean isConcurrent = false;
    private int queue_no = 0;
    private String requestID = null;
    private Date  requestDate;
    private String requestBy = null;
    private int runningCount = 0;
    private String parameters = null;
    private String runAs = null;
    private String supportID = null;
    private String updateDate;
    private String description;
    private String appid;

    /**
     * Concatenates project code, batch ID and support ID, skipping project code or support ID when
     * it is null; for example project "PRJ", batch "B01" and support "S9" give "PRJB01S9". It
     * reads the raw project code, not the trimmed value that getProjectCode returns.
     */
    public String getBatchUniqueKey() {
        String key = batchID;
        if (projectCode != null) {
            key = projectCode + key ;
        }
        if (supportID != null) {
            key = key + supportID;
        }
    return key;
    }

    public void setSupportID(String value) {
        supportID = value;
    }

    public String getSupportID() {
        return supportID;
    }

    public void setQueueNo(int value) {
        this.queue_no = value;
    }

    public int getQueueNo() {
        return queue_no;
    }

    public void setRunAs(String value) {
        this.runAs = value;
    }

    public String getRunAs() {
        return runAs;
    }

    /**
     * Joins the list with "::" separators and stores the result, so [a, b, c] gives "a::b::c". A
     * null or empty list leaves "", and a single element is appended on its own with no separator.
     */
    public void setParameters(ArrayList value) {
        parameters = "";

        if (value != null) {
            StringBuffer sb = new StringBuffer();
            if (value.size() != 1) {
                for (int i = 0; i < value.size() ; i++)  {
                    sb.append(value.get(i));
                    if (i + 1 != value.size()) {
                        sb.append("::");
                    }
                }
            }
            else {
                sb.append(value.get(0));
            }
            parameters = sb.toString();
        }
    }

    public ArrayList getParametersInArray() {
        ArrayList arrayParams = new ArrayList();

        if (parameters != null) {
            // The regex ":{2}" matches two colons in a row, so "a::b::c" splits into [a, b, c]. An
            // empty string yields a one-element list holding "", and a value that itself contained
            // "::" comes back as two entries.
            String[] splitted = parameters.split(":{2}");

            for (int i = 0; i < splitted.length; i++) {
                arrayParams.add(splitted[i]);
            }
            return arrayParams;
        }
        // A null parameter string gives an empty list rather than null.
        return arrayParams;
    }

    public void setParameters(String value) {
        this.parameters = value;
    }

    public String getParameters() {
        if (parameters != null) {
            return parameters;
        }
        // Returns an empty string instead of null, so callers can use the value directly.
        return new String();
    }

    public String getParametersForDisplay() {
        StringBuffer sbParams = new StringBuffer();

        // Each piece is followed by one space, so "a::b" displays as "a b " with a trailing space;
        // null or blank parameters give "".
        if (parameters != null && parameters.trim().length() > 0) {
            String[] splitted = parameters.split(":{2}");
            for (int i = 0; i < splitted.length; i++) {
                sbParams.append(splitted[i]);
                sbParams.append(" ");
            }
        }

        return sbParams.toString();
    }

    public void setRunningCount(int value) {
        this.runningCount = value;
    }

    public int getRunningCount() {
        return runningCount;
    }

    public void setRequestBy(String value) {
        this.requestBy = value;
    }

    public String getRequestBy() {
        if (requestBy == null) {
           return "";
        }
        return requestBy;
    }

    public void setRequestDate(Date value) {
        this.requestDate = value;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestID(String value) {
        this.requestID = value;
    }

    public String getRequestID() {
        if (requestID == null) {
           return "";
        }
        // Trims the stored value, so a padded ID such as "R1   " is returned as "R1".
        return requestID.trim();
    }

    public void setBatchID(String value) {
        this.batchID = value;
    }

    public String getBatchID() {
        return batchID;
    }

    public void setProjectCode(String value) {
        this.projectCode = value;
    }
    public String getProjectCode() {
        if (projectCode != null) {
           return projectCode.trim();
        }
        // Only a non-null code is trimmed; a null project code is returned as null, unlike the
        // getters that map null to "".
        return projectCode;
    }

    public void setBatchName(String value) {
        // Spaces are stored as underscores and getBatchName swaps them back, so "Daily job"
        // round-trips. A name that already had underscores, such as "a_b", is read back as "a b".
        this.batchName = value.replace(' ', '_');
    }

    public String getBatchName() {
        return batchName.replace('_', ' ');
    }

    public void setShell(String value) {
        this.shell = value;
    }

    public String getShell() {
        return shell;
    }

    public void setPriority(int value) {
        this.priority = value;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Takes a numeric flag where 0 means concurrent and any other value means not concurrent.
     */
    public void setConcurrent(int value) {
        if (value == 0) {
            this.isConcurrent = true;
        }
        else {
            this.isConcurrent = false;
        }

    }

    public boolean getConcurrent() {
        return isConcurrent;
    }

    /**
     * @return the updateDate
     */
    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * @param updateDate the updateDate to set
     */
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        if (description == null) {
            return "";
        }
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * @param appid the application ID to set
     */
    public void setAppID(String appid) {
       this.appid = appid;
    }

    /**
     * @return the appID
     */
    public String getAppID() {
       if (appid == null) {
          return "";
       }
       return appid;
    }
}
