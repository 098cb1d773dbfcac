/*
 * Adds a transaction name and a log flag string to the transCode and sysId key inherited from
 * JesPartnerLogConfigKey.
 */
package jes.ioc.entity.toolkit;

public class JesPartnerLogConfig extends JesPartnerLogConfigKey {
	private String transName;
	private String logFlag;

	public String getTransName() { return transName; }
	public void setTransName(String transName) { this.transName = transName; }
	public String getLogFlag() { return logFlag; }
	public void setLogFlag(String logFlag) { this.logFlag = logFlag; }
}
