/*
 * Holds the userId and examId pair that ExamResult extends, as two unchecked strings.
 */
package jes.ioc.entity.toolkit;

public class ExamResultKey {
	private String userId;
	private String examId;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getExamId() { return examId; }
	public void setExamId(String examId) { this.examId = examId; }
}
