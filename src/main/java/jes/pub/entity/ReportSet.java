/*
 * Mutable bean for a report set: id, name, ssId, frequency and instId, all plain strings with no
 * key superclass and no checks, each starting null.
 */
package jes.pub.entity;

public class ReportSet {
	private String reportSetId;
	private String reportSetName;
	private String ssId;
	/**
	 * Frequency is a free string, and no allowed values are enforced here.
	 */
	private String reportFreqence;
	private String instId;

	public String getReportSetId() { return reportSetId; }
	public void setReportSetId(String reportSetId) { this.reportSetId = reportSetId; }
	public String getReportSetName() { return reportSetName; }
	public void setReportSetName(String reportSetName) { this.reportSetName = reportSetName; }
	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getReportFreqence() { return reportFreqence; }
	public void setReportFreqence(String reportFreqence) { this.reportFreqence = reportFreqence; }
	public String getInstId() { return instId; }
	public void setInstId(String instId) { this.instId = instId; }
}
