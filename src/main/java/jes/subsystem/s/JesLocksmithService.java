package jes.subsystem.s;

import java.util.UUID;

import jes.utils.DateUtil;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

/**
 * Named locks kept in jes_djob_lock (LOCK_NAME, LOCK_FLAG 'Y' = held, LOCK_KEY of the holder, LOCK_TIME),
 * so every server sharing the database sees them.
 */
@Service
public class JesLocksmithService {

	public static class LockFailureException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public LockFailureException(String message) {
			super(message);
		}
	}

	/** Creates the lock's row, free, unless it exists. */
	public void register(String lockName) {
		Integer count = JdbcSupportDAO.getJdbcTemplate().queryForObject(
				"select count(*) from jes_djob_lock where LOCK_NAME=?", Integer.class, lockName);
		if (count == 0) {
			try {
				JdbcSupportDAO.getJdbcTemplate().update(
						"insert into jes_djob_lock (LOCK_NAME, LOCK_FLAG) values (?, 'N')", lockName);
			} catch (DuplicateKeyException e) {
				// registered meanwhile by another request
			}
		}
	}

	/** Takes the lock and returns its key for unlock; throws LockFailureException when it is held. */
	public String tryLock(String lockName) {
		String key = UUID.randomUUID().toString();
		int n = JdbcSupportDAO.getJdbcTemplate().update(
				"update jes_djob_lock set LOCK_FLAG='Y', LOCK_KEY=?, LOCK_TIME=? where LOCK_NAME=? and LOCK_FLAG<>'Y'",
				key, DateUtil.getNowTime(), lockName);
		if (n == 0) {
			throw new LockFailureException("锁[" + lockName + "]已被占用");
		}
		return key;
	}

	/** Frees the lock if key is the holder's. */
	public void unlock(String lockName, String key) {
		JdbcSupportDAO.getJdbcTemplate().update(
				"update jes_djob_lock set LOCK_FLAG='N' where LOCK_NAME=? and LOCK_KEY=?", lockName, key);
	}
}
