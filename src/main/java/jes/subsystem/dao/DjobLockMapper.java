/*
 * MyBatis mapper loading one DjobLock by its primary key, the lock name.
 */
package jes.subsystem.dao;

import jes.pub.entity.DjobLock;

public interface DjobLockMapper {
	DjobLock selectByPrimaryKey(String lockName);
}
