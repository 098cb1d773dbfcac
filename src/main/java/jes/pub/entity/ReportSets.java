/*
 * Links a reportSetId to a resId1 and resName2 pair; all three are plain strings and no field is
 * checked.
 */
package jes.pub.entity;

public class ReportSets {
	private String reportSetId;
	private String resId1;
	private String resName2;

	public String getReportSetId() { return reportSetId; }
	public void setReportSetId(String reportSetId) { this.reportSetId = reportSetId; }
	public String getResId1() { return resId1; }
	public void setResId1(String resId1) { this.resId1 = resId1; }
	public String getResName2() { return resName2; }
	public void setResName2(String resName2) { this.resName2 = resName2; }
}
