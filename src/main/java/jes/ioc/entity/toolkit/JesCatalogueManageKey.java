/*
 * Three-string key made of ssId, catalogueKey and catalogueId that JesCatalogueManage extends. No
 * field is checked, so any of them may be null or empty.
 */
package jes.ioc.entity.toolkit;

public class JesCatalogueManageKey {
	private String ssId;
	private String catalogueKey;
	private String catalogueId;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getCatalogueKey() { return catalogueKey; }
	public void setCatalogueKey(String catalogueKey) { this.catalogueKey = catalogueKey; }
	public String getCatalogueId() { return catalogueId; }
	public void setCatalogueId(String catalogueId) { this.catalogueId = catalogueId; }
}
