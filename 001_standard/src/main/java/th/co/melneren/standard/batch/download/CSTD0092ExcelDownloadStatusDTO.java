package th.co.melneren.standard.batch.download;

import th.co.melneren.standard.dto.CSTD0062BaseDTO;
import th.co.melneren.standard.util.CSTD0063StandardHash;

/**
 * Download Excel Status DTO
 * 
 * 
 */
public class CSTD0092ExcelDownloadStatusDTO implements CSTD0062BaseDTO {
	private String docId;
	private String moduleId;
	private String functionId;
	private String reportName;
	private int fileCnt;
	private int startRow;
	private int startColumn;
	private int maxExecTime;
	private int maxXLSSize;
	private String picEmail;
	private String criteriaLegend;
	private String sqlStmt;
	private String extXLSGenerator;
	private String extXLSParams;
	private String status;
	private String requestBy;
	private String requestDt;
	private String updateBy;
	private String updateDt;
	private String overridePath;
	
	/**
	 * @return Returns the docId.
	 */
	public String getDocId() {
		return docId;
	}
	/**
	 * @param docId The docId to set.
	 */
	public void setDocId(String docId) {
		this.docId = docId;
	}
	/**
	 * @return Returns the moduleId.
	 */
	public String getModuleId() {
		return moduleId;
	}
	/**
	 * @param moduleId The moduleId to set.
	 */
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	/**
	 * @return Returns the functionId.
	 */
	public String getFunctionId() {
		return functionId;
	}
	/**
	 * @param functionId The functionId to set.
	 */
	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}
	/**
	 * @return Returns the reportName.
	 */
	public String getReportName() {
		return reportName;
	}
	/**
	 * @param reportName The reportName to set.
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	/**
	 * @return Returns the fileCnt.
	 */
	public int getFileCnt() {
		return fileCnt;
	}
	/**
	 * @param fileCnt The fileCnt to set.
	 */
	public void setFileCnt(int fileCnt) {
		this.fileCnt = fileCnt;
	}
	public int getStartRow() {
		return startRow;
	}
	public void setStartRow(int startRow) {
		if(startRow>0) startRow--;
		else if(startRow<0) startRow = 0;
		this.startRow = startRow;
	}
	public int getStartColumn() {
		return startColumn;
	}
	public void setStartColumn(int startColumn) {
		if(startColumn>0) startColumn--;
		else if(startColumn<0) startColumn = 0;
		this.startColumn = startColumn;
	}
	/**
	 * @return Returns the maxExecTime.
	 */
	public int getMaxExecTime() {
		return maxExecTime;
	}
	/**
	 * @param maxExecTime The maxExecTime to set.
	 */
	public void setMaxExecTime(int maxExecTime) {
		this.maxExecTime = maxExecTime;
	}
	/**
	 * @return Returns the maxXLSSize.
	 */
	public int getMaxXLSSize() {
		return maxXLSSize;
	}
	/**
	 * @param maxXLSSize The maxXLSSize to set.
	 */
	public void setMaxXLSSize(int maxXLSSize) {
		this.maxXLSSize = maxXLSSize;
	}
	/**
	 * @return Returns the picEmail.
	 */
	public String getPicEmail() {
		return picEmail;
	}
	/**
	 * @param picEmail The picEmail to set.
	 */
	public void setPicEmail(String picEmail) {
		this.picEmail = picEmail;
	}
	/**
	 * @return Returns the criteriaLegend.
	 */
	public String getCriteriaLegend() {
		return criteriaLegend;
	}
	/**
	 * @param criteriaLegend The criteriaLegend to set.
	 */
	public void setCriteriaLegend(String criteriaLegend) {
		this.criteriaLegend = criteriaLegend;
	}
	/**
	 * @return Returns the sqlStmt.
	 */
	public String getSqlStmt() {
		return sqlStmt;
	}
	/**
	 * @param sqlStmt The sqlStmt to set.
	 */
	public void setSqlStmt(String sqlStmt) {
		this.sqlStmt = sqlStmt;
	}
	/**
	 * @return Returns the extXLSGenerator.
	 */
	public String getExtXLSGenerator() {
		return extXLSGenerator;
	}
	/**
	 * @param extXLSGenerator The extXLSGenerator to set.
	 */
	public void setExtXLSGenerator(String extXLSGenerator) {
		this.extXLSGenerator = extXLSGenerator;
	}
	/**
	 * @return Returns the extXLSParams.
	 */
	public String getExtXLSParams() {
		return extXLSParams;
	}
	/**
	 * @param extXLSParams The extXLSParams to set.
	 */
	public void setExtXLSParams(String extXLSParams) {
		this.extXLSParams = extXLSParams;
	}
	/**
	 * @return Returns the status.
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param status The status to set.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return Returns the requestBy.
	 */
	public String getRequestBy() {
		return requestBy;
	}
	/**
	 * @param requestBy The requestBy to set.
	 */
	public void setRequestBy(String requestBy) {
		this.requestBy = requestBy;
	}
	/**
	 * @return Returns the requestDt.
	 */
	public String getRequestDt() {
		return requestDt;
	}
	/**
	 * @param requestDt The requestDt to set.
	 */
	public void setRequestDt(String requestDt) {
		this.requestDt = requestDt;
	}
	/**
	 * @return Returns the updateBy.
	 */
	public String getUpdateBy() {
		return updateBy;
	}
	/**
	 * @param updateBy The updateBy to set.
	 */
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}
	/**
	 * @return Returns the updateDt.
	 */
	public String getUpdateDt() {
		return updateDt;
	}
	/**
	 * @param updateDt The updateDt to set.
	 */
	public void setUpdateDt(String updateDt) {
		this.updateDt = updateDt;
	}
	
	public String getOverridePath() {
		return this.overridePath;
	}
	
	public void setOverridePath(String value) {
		this.overridePath = value;
	}
	
	public void setAll(CSTD0063StandardHash hValues){
		this.setDocId(hValues.getString("DOC_ID"));
		this.setModuleId(hValues.getString("MODULE_ID"));
		this.setFunctionId(hValues.getString("FUNCTION_ID"));
		this.setReportName(hValues.getString("REPORT_NAME"));
		this.setStartRow(hValues.getLong("START_ROW") == null ? 2 : hValues.getLong("START_ROW").intValue());
		this.setStartColumn(hValues.getLong("START_COLUMN") == null ? 2 : hValues.getLong("START_COLUMN").intValue());
		this.setMaxExecTime(hValues.getLong("MAX_EXE_TIME") == null ? 0 : hValues.getLong("MAX_EXE_TIME").intValue());
		this.setMaxXLSSize(hValues.getLong("MAX_XLS_SIZE") == null ? 0 : hValues.getLong("MAX_XLS_SIZE").intValue());
		this.setPicEmail(hValues.getString("PIC_EMAIL"));
		this.setCriteriaLegend(hValues.getString("CRITERIA_LEGEND"));
		this.setSqlStmt(hValues.getString("SQL_STMT"));
		this.setExtXLSGenerator(hValues.getString("EXT_XLS_GEN"));
		this.setExtXLSParams(hValues.getString("EXT_XLS_PARAMS"));
		this.setStatus(hValues.getString("STATUS"));
		this.setRequestBy(hValues.getString("REQUEST_BY"));
		this.setRequestDt(hValues.getString("REQUEST_DT"));
		this.setUpdateBy(hValues.getString("UPDATE_BY"));
		this.setUpdateDt(hValues.getString("UPDATE_DT"));
		this.setOverridePath(hValues.getString("OVERRIDE_PATH"));
	}
}
