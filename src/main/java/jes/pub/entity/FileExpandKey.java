/*
 * Two-string key made of ssId and fileKey that FileExpand extends. Values are stored unchecked.
 */
package jes.pub.entity;

public class FileExpandKey {
	private String ssId;
	private String fileKey;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getFileKey() { return fileKey; }
	public void setFileKey(String fileKey) { this.fileKey = fileKey; }
}
