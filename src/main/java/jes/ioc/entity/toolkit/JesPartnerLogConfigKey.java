/*
 * Two-string key made of transCode and sysId that JesPartnerLogConfig extends. Values are stored
 * unchecked.
 */
package jes.ioc.entity.toolkit;

public class JesPartnerLogConfigKey {
	private String transCode;
	private String sysId;

	public String getTransCode() { return transCode; }
	public void setTransCode(String transCode) { this.transCode = transCode; }
	public String getSysId() { return sysId; }
	public void setSysId(String sysId) { this.sysId = sysId; }
}
