package jes.subsystem.s;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jes.pub.entity.MenuInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

/**
 * The menus of a subsystem that a user may use.
 */
@Service
public class SsMenuService {
	@Autowired
	private AuthorityService authorityService;

	/** The subsystem's menus granted by the user's roles; all of them for a real admin. */
	public List<MenuInfo> getAuthorityMenu(String ssId, String userId) {
		List<MenuInfo> menus = JdbcSupportDAO.getJdbcTemplate().query(
				"select * from jes_menu_info where SS_ID=? order by VIEW_ORDER, MENU_ID",
				BeanPropertyRowMapper.newInstance(MenuInfo.class), ssId);
		String adminFlag = JdbcSupportDAO.queryForString("select ADMIN_FLAG from jes_user where USER_ID=?", new Object[] { userId });
		if (!"Y".equals(adminFlag)) {
			Set<String> granted = authorityService.getAllResImpByUR(userId, "MENU").get(ssId);
			if (granted == null) {
				granted = Collections.emptySet();
			}
			for (Iterator<MenuInfo> it = menus.iterator(); it.hasNext();) {
				if (!granted.contains(it.next().getMenuId())) {
					it.remove();
				}
			}
		}
		return menus;
	}
}
