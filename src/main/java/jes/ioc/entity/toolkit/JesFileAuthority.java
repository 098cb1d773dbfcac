/*
 * Mutable bean that adds upload and download authority strings, a parent catalogue id and fields
 * a2 and a3 to the four-part key inherited from JesFileAuthorityKey.
 */
package jes.ioc.entity.toolkit;

public class JesFileAuthority extends JesFileAuthorityKey {
	/**
	 * Both authorities are free strings with no allowed values enforced here, so their encoding is
	 * set by whoever writes them.
	 */
	private String uploadingAuthority;
	private String downloadAuthority;
	private String parentCatalogueId;
	private String a2;
	private String a3;

	public String getUploadingAuthority() { return uploadingAuthority; }
	public void setUploadingAuthority(String uploadingAuthority) { this.uploadingAuthority = uploadingAuthority; }
	public String getDownloadAuthority() { return downloadAuthority; }
	public void setDownloadAuthority(String downloadAuthority) { this.downloadAuthority = downloadAuthority; }
	public String getParentCatalogueId() { return parentCatalogueId; }
	public void setParentCatalogueId(String parentCatalogueId) { this.parentCatalogueId = parentCatalogueId; }
	public String getA2() { return a2; }
	public void setA2(String a2) { this.a2 = a2; }
	public String getA3() { return a3; }
	public void setA3(String a3) { this.a3 = a3; }
}
