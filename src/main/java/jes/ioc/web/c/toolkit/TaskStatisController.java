/*
 * Builds the task statistics page and a small task view script. commTaskStatisView fetches
 * statistic groups for the subsystem, removes each item tied to a menu the logged-in user is not
 * authorized for, and renders a CSS template and a script template. taskView escapes the title and
 * url for JavaScript and returns the merged script directly as the response body.
 */
package jes.ioc.web.c.toolkit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jes.pub.entity.MenuInfo;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JesScriptService;
import jes.subsystem.s.SsMenuService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.JavaScriptUtils;

@Controller
public class TaskStatisController {
	@Autowired
	private JesScriptService jesScriptService;

	@Autowired
	private SsMenuService ssMenuService;

	@RequestMapping(value = "commTaskStatisView.do", params = "f=*.CTaskStatis")
	public String commTaskStatisView(ModelMap modelMap, @RequestParam("ssId") String ssId) {
		Map<String, Object> params = new HashMap<>();
		List<Map<String, Object>> taskStatis = jesScriptService.getTaskStatis(ssId);
		// The authorized menus depend on both the subsystem and the user id of the current login.
		List<MenuInfo> menus = ssMenuService.getAuthorityMenu(ssId, LoginManager.getLogin().getUserId());
		// The map serves only as a lookup of authorized menu ids; the names are never read.
		Map<String,String> authorizedMenus = new HashMap<>();
		for(MenuInfo info : menus){
			authorizedMenus.put(info.getMenuId(), info.getMenuName());
		}
		// drop items bound to a menu the current user is not authorized for
		for (Map<String, Object> map : taskStatis) {
			// Each group must hold an items list under the key items.
			List<Map<String,Object>> items = (List<Map<String, Object>>) map.get("items");
			// Items are removed through the iterator because removing from the list during a
			// for-each loop would throw ConcurrentModificationException.
			Iterator<Map<String, Object>> iterator = items.iterator();
			while(iterator.hasNext()){
				Map<String,Object> item = iterator.next();
				// An item with menuId M1 that the user lacks is removed; an item whose menuId
				// StringUtil.isEmpty judges empty is kept whatever the user's menus.
				if(!authorizedMenus.containsKey(item.get("menuId")) && !StringUtil.isEmpty(item.get("menuId")))
					iterator.remove();
			}
		}
		params.put("taskStatis", taskStatis);
		params.put("ssId", ssId);
		// The CSS template is merged without parameters and goes to the view under content,
		// separate from the script.
		modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/toolkit/taskStatis.css"));
		modelMap.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/toolkit/taskStatis.js", params));
		return "nojsp4js";
	}

	@ResponseBody
	@RequestMapping(value = "taskView.do", params = "f=*.taskView")
	public String taskView(@RequestParam("title") String title, @RequestParam("url") String url) {
		Map<String, Object> params = new HashMap<>();
		// Both values are escaped so that quotes, backslashes or line breaks in the request cannot
		// end a JavaScript string literal in the merged script.
		params.put("url", JavaScriptUtils.javaScriptEscape(url));
		params.put("title", JavaScriptUtils.javaScriptEscape(title));
		return TextTemplateUtil.mergingByClassPath("vm/toolkit/taskView.js", params);
	}
}
