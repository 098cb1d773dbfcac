/*
 * Four-string key made of ssId, userId, certigier and catalogueKey that JesFileAuthority extends.
 * Setters store values unchecked, so null or empty parts pass through unchanged.
 */
package jes.ioc.entity.toolkit;

public class JesFileAuthorityKey {
	private String ssId;
	private String userId;
	private String certigier;
	private String catalogueKey;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getCertigier() { return certigier; }
	public void setCertigier(String certigier) { this.certigier = certigier; }
	public String getCatalogueKey() { return catalogueKey; }
	public void setCatalogueKey(String catalogueKey) { this.catalogueKey = catalogueKey; }
}
