package jes.subsystem.s;

import java.util.List;
import java.util.Map;

import jes.utils.DateUtil;

import org.springframework.stereotype.Service;

/**
 * The progress log of a long request, kept in jes_online_log by thread id (the id the page polls with).
 * LOG_SEQ numbers the lines of one thread id; a row with FINISH_FLAG='Y' marks the end.
 */
@Service
public class OnlineLogService {

	public void info(String threadId, String msg, String userId) {
		insert(threadId, "INFO", msg, userId, "N");
	}

	public void error(String threadId, String msg, String userId) {
		insert(threadId, "ERROR", msg, userId, "N");
	}

	public void insertFinishFlag(String threadId, String userId) {
		insert(threadId, "INFO", "", userId, "Y");
	}

	/** The lines of one thread id in their order, the finish flag row included. */
	public List<Map<String, Object>> getLogs(String threadId) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList("select LOG_SEQ, LOG_LEVEL, LOG_MSG, FINISH_FLAG"
				+ " from jes_online_log where THREAD_ID=? order by LOG_SEQ", threadId);
	}

	private void insert(String threadId, String level, String msg, String userId, String finishFlag) {
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_online_log (THREAD_ID, LOG_SEQ, LOG_LEVEL, LOG_MSG,"
				+ " USER_ID, LOG_TIME, FINISH_FLAG) select ?, coalesce(max(LOG_SEQ), 0) + 1, ?, ?, ?, ?, ?"
				+ " from jes_online_log where THREAD_ID=?",
				threadId, level, msg, userId, DateUtil.getNowTime(), finishFlag, threadId);
	}
}
