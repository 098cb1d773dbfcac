package jes.subsystem.s;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Rights granted through roles: jes_user_role (USER_ID, SS_ID, ROLE_ID) and
 * jes_role_res (SS_ID, ROLE_ID, RES_TYPE, RES_ID).
 */
@Service
public class AuthorityService {

	/** SS_ID -> ids of the resources of resType that the user's roles grant. */
	public Map<String, Set<String>> getAllResImpByUR(String userId, String resType) {
		Map<String, Set<String>> result = new HashMap<>();
		for (Map<String, Object> row : JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select distinct rr.SS_ID, rr.RES_ID from jes_user_role ur join jes_role_res rr"
						+ " on rr.SS_ID=ur.SS_ID and rr.ROLE_ID=ur.ROLE_ID where ur.USER_ID=? and rr.RES_TYPE=?",
				userId, resType)) {
			String ssId = (String) row.get("SS_ID");
			if (!result.containsKey(ssId)) {
				result.put(ssId, new LinkedHashSet<>());
			}
			result.get(ssId).add((String) row.get("RES_ID"));
		}
		return result;
	}

	/** The user's role ids in the subsystem. */
	public List<String> getAllRoleIdByUserId(String userId, String ssId) {
		return JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select ROLE_ID from jes_user_role where USER_ID=? and SS_ID=?", String.class, userId, ssId);
	}
}
