/*
 * Pairs a menu id with its display name; both are plain strings stored unchecked.
 */
package jes.pub.entity;

public class MenuInfo {
	private String menuId;
	private String menuName;

	public String getMenuId() { return menuId; }
	public void setMenuId(String menuId) { this.menuId = menuId; }
	public String getMenuName() { return menuName; }
	public void setMenuName(String menuName) { this.menuName = menuName; }
}
