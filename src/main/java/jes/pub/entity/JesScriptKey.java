/*
 * Three-string key of a script made of ssId, forWhat and resId that JesScript extends. Setters
 * accept null or empty values unchanged.
 */
package jes.pub.entity;

public class JesScriptKey {
	private String ssId;
	private String forWhat;
	private String resId;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getForWhat() { return forWhat; }
	public void setForWhat(String forWhat) { this.forWhat = forWhat; }
	public String getResId() { return resId; }
	public void setResId(String resId) { this.resId = resId; }
}
