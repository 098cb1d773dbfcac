/*
 * Mutable bean for a partner system's settings: id, name, IP address, secret key and name, a
 * timestamp flag and a callback URL, each a plain string with no key superclass.
 */
package jes.ioc.entity.toolkit;

public class JesPartnerSysConfig {
	private String sysId;
	private String sysName;
	/**
	 * The IP address is stored as text with no format check.
	 */
	private String sysIpAddress;
	private String sysSecretKey;
	private String sysSecretName;
	/**
	 * useTimeStamp is a String rather than a boolean, so its accepted values are decided by the
	 * code that reads it.
	 */
	private String useTimeStamp;
	private String callBackUrl;

	public String getSysId() { return sysId; }
	public void setSysId(String sysId) { this.sysId = sysId; }
	public String getSysName() { return sysName; }
	public void setSysName(String sysName) { this.sysName = sysName; }
	public String getSysIpAddress() { return sysIpAddress; }
	public void setSysIpAddress(String sysIpAddress) { this.sysIpAddress = sysIpAddress; }
	public String getSysSecretKey() { return sysSecretKey; }
	public void setSysSecretKey(String sysSecretKey) { this.sysSecretKey = sysSecretKey; }
	public String getSysSecretName() { return sysSecretName; }
	public void setSysSecretName(String sysSecretName) { this.sysSecretName = sysSecretName; }
	public String getUseTimeStamp() { return useTimeStamp; }
	public void setUseTimeStamp(String useTimeStamp) { this.useTimeStamp = useTimeStamp; }
	public String getCallBackUrl() { return callBackUrl; }
	public void setCallBackUrl(String callBackUrl) { this.callBackUrl = callBackUrl; }
}
