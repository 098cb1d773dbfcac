/*
 * Holds one lock flag string; setting it locks nothing by itself.
 */
package jes.pub.entity;

public class DjobLock {
	private String lockFlag;

	public String getLockFlag() { return lockFlag; }
	public void setLockFlag(String lockFlag) { this.lockFlag = lockFlag; }
}
