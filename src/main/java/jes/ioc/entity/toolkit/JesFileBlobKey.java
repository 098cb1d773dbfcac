/*
 * Five-string key of a file blob. Version and creation date belong to this key rather than to
 * JesFileBlob, so both can be read through a plain JesFileBlobKey reference; neither has a format
 * check.
 */
package jes.ioc.entity.toolkit;

public class JesFileBlobKey {
	private String ssId;
	private String versions;
	private String catalogueKey;
	private String fileKey;
	private String createDate;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getVersions() { return versions; }
	public void setVersions(String versions) { this.versions = versions; }
	public String getCatalogueKey() { return catalogueKey; }
	public void setCatalogueKey(String catalogueKey) { this.catalogueKey = catalogueKey; }
	public String getFileKey() { return fileKey; }
	public void setFileKey(String fileKey) { this.fileKey = fileKey; }
	public String getCreateDate() { return createDate; }
	public void setCreateDate(String createDate) { this.createDate = createDate; }
}
