package jes.pub.entity;

public class MenuInfo {
	private String ssId;
	private String menuId;
	private String menuName;
	private String menuUrl;
	private String parentMenuId;
	private String viewOrder;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getMenuId() { return menuId; }
	public void setMenuId(String menuId) { this.menuId = menuId; }
	public String getMenuName() { return menuName; }
	public void setMenuName(String menuName) { this.menuName = menuName; }
	public String getMenuUrl() { return menuUrl; }
	public void setMenuUrl(String menuUrl) { this.menuUrl = menuUrl; }
	public String getParentMenuId() { return parentMenuId; }
	public void setParentMenuId(String parentMenuId) { this.parentMenuId = parentMenuId; }
	public String getViewOrder() { return viewOrder; }
	public void setViewOrder(String viewOrder) { this.viewOrder = viewOrder; }
}
