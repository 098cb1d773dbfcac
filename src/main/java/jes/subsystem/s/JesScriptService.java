package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.tools.ObjectBuilder;
import jes.tools.TwoValues;
import jes.utils.JdbcUtil;

import org.springframework.stereotype.Service;

/**
 * Reads the scripts of jes_script (key SS_ID, FOR_WHAT, RES_ID).
 */
@Service
public class JesScriptService {

	/** SCRIPT_CONTENT of the row, or null; cached under JESSCRIPT_<ssId>_<resId>_<forWhat>. */
	public String getScriptContent(final String resId, final String ssId, final String forWhat) {
		return Login.getBCacheValue("JESSCRIPT_" + ssId + "_" + resId + "_" + forWhat, new ObjectBuilder<String>() {
			@Override
			public String getObject() {
				Map<String, Object> row = getScriptMap(resId, ssId, forWhat);
				return row == null ? null : (String) row.get("SCRIPT_CONTENT");
			}
		});
	}

	/** The whole jes_script row (upper-case column keys), or null. */
	public Map<String, Object> getScriptMap(String resId, String ssId, String forWhat) {
		List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select * from jes_script where SS_ID=? and FOR_WHAT=? and RES_ID=?", ssId, forWhat, resId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Task statistics of a subsystem. Each jes_script row with FOR_WHAT='TASK_STATIS' is one group
	 * ("id" = RES_ID, "title" = V1). Its SCRIPT_CONTENT is a SQL with the named parameters :userId,
	 * :instId and :ssId of the current login; its rows are the group's "items", keyed by the SQL's
	 * aliases (menuId, title, url, count).
	 */
	public List<Map<String, Object>> getTaskStatis(String ssId) {
		Login login = LoginManager.getLogin();
		Map<String, Object> context = new HashMap<>();
		context.put("userId", login.getUserId());
		context.put("instId", login.getInstId());
		context.put("ssId", ssId);
		List<Map<String, Object>> groups = new ArrayList<>();
		for (Map<String, Object> row : JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select RES_ID, V1, SCRIPT_CONTENT from jes_script where SS_ID=? and FOR_WHAT='TASK_STATIS' order by RES_ID", ssId)) {
			TwoValues<String, Object[]> sql = JdbcUtil.getSqlAndParametersByNameParas((String) row.get("SCRIPT_CONTENT"), context, true);
			Map<String, Object> group = new HashMap<>();
			group.put("id", row.get("RES_ID"));
			group.put("title", row.get("V1"));
			group.put("items", JdbcSupportDAO.getJdbcTemplate().queryForList(sql.getV1(), sql.getV2()));
			groups.add(group);
		}
		return groups;
	}
}
