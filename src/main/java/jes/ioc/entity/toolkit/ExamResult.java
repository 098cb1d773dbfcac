/*
 * Mutable bean for an exam result: a user name, a BigDecimal score, a pass flag, a glKey string
 * and the same dis-prefixed string block as ExamQuestions. The userId and examId fields come from
 * ExamResultKey, so an ExamResult can stand wherever that key type is expected, while ssId is
 * declared here rather than in the key. Getters and setters only copy references, and every field
 * starts null.
 */
package jes.ioc.entity.toolkit;

import java.math.BigDecimal;

public class ExamResult extends ExamResultKey {
	/**
	 * Unlike in ExamQuestions, ssId is not part of the superclass key here, so an ExamResultKey
	 * built on its own has no ssId.
	 */
	private String ssId;
	private String userName;
	/**
	 * BigDecimal keeps decimal scores exact, so 89.5 stays 89.5 rather than becoming a binary
	 * approximation. A null score is allowed and is not turned into zero.
	 */
	private BigDecimal score;
	/**
	 * Pass status is a free string that nothing derives from score, so a caller must set it
	 * together with the score to keep the two consistent.
	 */
	private String passFlag;
	private String glKey;
	/**
	 * Each dis-prefixed field is a String, the date-named ones included, so no format is enforced
	 * when one is set.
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
	private String disFlowStatus;
	private String disEditLock;
	private String disVerifyStatus;
	private String disDataFrom;
	private String disOperateFlag;

	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * Returns the same BigDecimal instance; because BigDecimal is immutable, the value cannot be
	 * changed through the returned reference.
	 */
	public BigDecimal getScore() { return score; }
	public void setScore(BigDecimal score) { this.score = score; }
	public String getPassFlag() { return passFlag; }
	public void setPassFlag(String passFlag) { this.passFlag = passFlag; }
	public String getGlKey() { return glKey; }
	public void setGlKey(String glKey) { this.glKey = glKey; }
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
