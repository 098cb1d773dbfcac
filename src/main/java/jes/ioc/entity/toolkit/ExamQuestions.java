/*
 * Mutable bean for a question record: the question text, four answer strings, a correct-answer
 * string, fields v1 to v3 and a block of dis-prefixed strings, each reached through a plain getter
 * and setter. The ssId and questionId fields come from ExamQuestionsKey, so an ExamQuestions can
 * be passed anywhere that key type is expected. No method checks or converts its input. Every
 * field starts null and keeps whatever a setter last stored.
 */
package jes.ioc.entity.toolkit;

public class ExamQuestions extends ExamQuestionsKey {
	private String questionName;
	private String answerA;
	private String answerB;
	private String answerC;
	private String answerD;
	/**
	 * Stored as free text, and nothing here ties it to answerA through answerD, so matching the
	 * correct answer to an option is left to the caller.
	 */
	private String correctAnswer;
	/**
	 * v1, v2 and v3 carry no rule in this class; any meaning they have comes from the code that
	 * fills them.
	 */
	private String v1;
	private String v2;
	private String v3;
	/**
	 * The dis-prefixed fields from here down are all Strings, including those named as dates, so
	 * no date parsing or format check happens on set or get. ExamResult declares the same set of
	 * names.
	 */
	private String disBankId;
	private String disUser;
	private String disDataDate;
	private String disCurrStep;
	private String disModifyDate;
	private String disModifyUser;
	private String disCreateUser;
	private String disPreStep;
	private String disPreOptDate;
	private String disCurrInst;
	private String disPreOptUser;
	private String disCreateDate;
	/**
	 * Flow, lock and verify status are plain strings, and no allowed values are enforced here.
	 */
	private String disFlowStatus;
	private String disEditLock;
	private String disVerifyStatus;
	private String disDataFrom;
	private String disOperateFlag;

	/**
	 * Accessors are pure pass-throughs with no trimming, defaulting or null check, so a null that
	 * is set is a null that is read.
	 */
	public String getQuestionName() { return questionName; }
	public void setQuestionName(String questionName) { this.questionName = questionName; }
	public String getAnswerA() { return answerA; }
	public void setAnswerA(String answerA) { this.answerA = answerA; }
	public String getAnswerB() { return answerB; }
	public void setAnswerB(String answerB) { this.answerB = answerB; }
	public String getAnswerC() { return answerC; }
	public void setAnswerC(String answerC) { this.answerC = answerC; }
	public String getAnswerD() { return answerD; }
	public void setAnswerD(String answerD) { this.answerD = answerD; }
	public String getCorrectAnswer() { return correctAnswer; }
	public void setCorrectAnswer(String correctAnswer) { this.correctAnswer = correctAnswer; }
	public String getV1() { return v1; }
	public void setV1(String v1) { this.v1 = v1; }
	public String getV2() { return v2; }
	public void setV2(String v2) { this.v2 = v2; }
	public String getV3() { return v3; }
	public void setV3(String v3) { this.v3 = v3; }
	public String getDisBankId() { return disBankId; }
	public void setDisBankId(String disBankId) { this.disBankId = disBankId; }
	public String getDisUser() { return disUser; }
	public void setDisUser(String disUser) { this.disUser = disUser; }
	public String getDisDataDate() { return disDataDate; }
	public void setDisDataDate(String disDataDate) { this.disDataDate = disDataDate; }
	public String getDisCurrStep() { return disCurrStep; }
	public void setDisCurrStep(String disCurrStep) { this.disCurrStep = disCurrStep; }
	public String getDisModifyDate() { return disModifyDate; }
	public void setDisModifyDate(String disModifyDate) { this.disModifyDate = disModifyDate; }
	public String getDisModifyUser() { return disModifyUser; }
	public void setDisModifyUser(String disModifyUser) { this.disModifyUser = disModifyUser; }
	public String getDisCreateUser() { return disCreateUser; }
	public void setDisCreateUser(String disCreateUser) { this.disCreateUser = disCreateUser; }
	public String getDisPreStep() { return disPreStep; }
	public void setDisPreStep(String disPreStep) { this.disPreStep = disPreStep; }
	public String getDisPreOptDate() { return disPreOptDate; }
	public void setDisPreOptDate(String disPreOptDate) { this.disPreOptDate = disPreOptDate; }
	public String getDisCurrInst() { return disCurrInst; }
	public void setDisCurrInst(String disCurrInst) { this.disCurrInst = disCurrInst; }
	public String getDisPreOptUser() { return disPreOptUser; }
	public void setDisPreOptUser(String disPreOptUser) { this.disPreOptUser = disPreOptUser; }
	public String getDisCreateDate() { return disCreateDate; }
	public void setDisCreateDate(String disCreateDate) { this.disCreateDate = disCreateDate; }
	public String getDisFlowStatus() { return disFlowStatus; }
	public void setDisFlowStatus(String disFlowStatus) { this.disFlowStatus = disFlowStatus; }
	public String getDisEditLock() { return disEditLock; }
	public void setDisEditLock(String disEditLock) { this.disEditLock = disEditLock; }
	public String getDisVerifyStatus() { return disVerifyStatus; }
	public void setDisVerifyStatus(String disVerifyStatus) { this.disVerifyStatus = disVerifyStatus; }
	public String getDisDataFrom() { return disDataFrom; }
	public void setDisDataFrom(String disDataFrom) { this.disDataFrom = disDataFrom; }
	public String getDisOperateFlag() { return disOperateFlag; }
	public void setDisOperateFlag(String disOperateFlag) { this.disOperateFlag = disOperateFlag; }
}
