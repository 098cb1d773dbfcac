/*
 * Mutable bean for a catalogue entry. It adds a parent catalogue id, a creator, a creation date
 * and fields c1 to c4 to the ssId, catalogueKey and catalogueId of its key superclass.
 */
package jes.ioc.entity.toolkit;

public class JesCatalogueManage extends JesCatalogueManageKey {
	/**
	 * The parent link is stored as a plain id; nothing here checks that the parent exists or that
	 * entries do not form a cycle.
	 */
	private String parentCatalogueId;
	private String createUser;
	private String createDate;
	private String c1;
	private String c2;
	private String c3;
	private String c4;

	public String getParentCatalogueId() { return parentCatalogueId; }
	public void setParentCatalogueId(String parentCatalogueId) { this.parentCatalogueId = parentCatalogueId; }
	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public String getCreateDate() { return createDate; }
	public void setCreateDate(String createDate) { this.createDate = createDate; }
	public String getC1() { return c1; }
	public void setC1(String c1) { this.c1 = c1; }
	public String getC2() { return c2; }
	public void setC2(String c2) { this.c2 = c2; }
	public String getC3() { return c3; }
	public void setC3(String c3) { this.c3 = c3; }
	public String getC4() { return c4; }
	public void setC4(String c4) { this.c4 = c4; }
}
