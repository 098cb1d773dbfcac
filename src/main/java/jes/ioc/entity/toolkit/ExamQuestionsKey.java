/*
 * Holds the two-part key of a question, ssId and questionId, as plain strings with no checks.
 */
package jes.ioc.entity.toolkit;

public class ExamQuestionsKey {
	private String ssId;
	private String questionId;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getQuestionId() { return questionId; }
	public void setQuestionId(String questionId) { this.questionId = questionId; }
}
