/*
 * Three-string key made of fileKey, ssId and catalogueKey that JesFileManage extends. Each setter
 * stores its value unchecked, nulls included.
 */
package jes.ioc.entity.toolkit;

public class JesFileManageKey {
	private String fileKey;
	private String ssId;
	private String catalogueKey;

	public String getFileKey() { return fileKey; }
	public void setFileKey(String fileKey) { this.fileKey = fileKey; }
	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getCatalogueKey() { return catalogueKey; }
	public void setCatalogueKey(String catalogueKey) { this.catalogueKey = catalogueKey; }
}
