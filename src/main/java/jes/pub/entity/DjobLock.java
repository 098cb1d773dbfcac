package jes.pub.entity;

public class DjobLock {
	private String lockName;
	private String lockFlag;
	private String lockKey;
	private String lockTime;

	public String getLockName() { return lockName; }
	public void setLockName(String lockName) { this.lockName = lockName; }
	public String getLockFlag() { return lockFlag; }
	public void setLockFlag(String lockFlag) { this.lockFlag = lockFlag; }
	public String getLockKey() { return lockKey; }
	public void setLockKey(String lockKey) { this.lockKey = lockKey; }
	public String getLockTime() { return lockTime; }
	public void setLockTime(String lockTime) { this.lockTime = lockTime; }
}
