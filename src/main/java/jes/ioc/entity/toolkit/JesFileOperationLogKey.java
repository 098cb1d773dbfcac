/*
 * Key of a file operation entry made of the operation date, file key and ssId, all strings, so the
 * date is kept exactly as text with no format check.
 */
package jes.ioc.entity.toolkit;

public class JesFileOperationLogKey {
	private String operationDate;
	private String fileKey;
	private String ssId;

	public String getOperationDate() { return operationDate; }
	public void setOperationDate(String operationDate) { this.operationDate = operationDate; }
	public String getFileKey() { return fileKey; }
	public void setFileKey(String fileKey) { this.fileKey = fileKey; }
	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
}
