/*
 * Mutable bean for one partner call record: data id, system id and name, client IP, request and
 * response parameters, operation date and time, and a transaction code. Unlike most beans here it
 * has no key superclass, so every field, dataId included, sits in this class.
 */
package jes.ioc.entity.toolkit;

public class JesPartnerLog {
	private String dataId;
	private String sysId;
	private String sysName;
	private String clientIp;
	private String reqParams;
	private String respParams;
	/**
	 * Date and time are separate strings, so ordering entries means comparing both, and neither
	 * has a format check.
	 */
	private String optDate;
	private String optTime;
	private String transCode;

	public String getDataId() { return dataId; }
	public void setDataId(String dataId) { this.dataId = dataId; }
	public String getSysId() { return sysId; }
	public void setSysId(String sysId) { this.sysId = sysId; }
	public String getSysName() { return sysName; }
	public void setSysName(String sysName) { this.sysName = sysName; }
	public String getClientIp() { return clientIp; }
	public void setClientIp(String clientIp) { this.clientIp = clientIp; }
	public String getReqParams() { return reqParams; }
	public void setReqParams(String reqParams) { this.reqParams = reqParams; }
	public String getRespParams() { return respParams; }
	public void setRespParams(String respParams) { this.respParams = respParams; }
	public String getOptDate() { return optDate; }
	public void setOptDate(String optDate) { this.optDate = optDate; }
	public String getOptTime() { return optTime; }
	public void setOptTime(String optTime) { this.optTime = optTime; }
	public String getTransCode() { return transCode; }
	public void setTransCode(String transCode) { this.transCode = transCode; }
}
