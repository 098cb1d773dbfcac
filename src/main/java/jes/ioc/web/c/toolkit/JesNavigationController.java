/*
 * Controller for a navigation page over the jes_script rows of one subsystem, under f=*.nav0001.
 * It renders the page from the authority menu, the script list and the current user. It exports
 * that subsystem's jes_script rows through a static service method that writes to the response. It
 * imports rows from an uploaded file by parsing them into a list before inserting them.
 */
package jes.ioc.web.c.toolkit;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.toolkit.JesNavigationService;
import jes.pub.entity.JesScript;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.JesScriptMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MenuInfoService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class JesNavigationController {
	@Autowired
	private MenuInfoService menuInfoService;
	@Autowired
	private JesNavigationService jesNavigationService;
	@Autowired
	private JesScriptMapper jesScriptMapper;
	
	private static final Logger logger = LoggerFactory.getLogger(JesNavigationController.class);

	@RequestMapping(value = "jesNavigationController.do", params = "f=*.nav0001")
	public String jesNavigationController(@RequestParam("ssId") String ssId, ModelMap modelMap) throws ParseException {
		// A raw map carries the ssId and the SIMPLE_NAVIGATOR selector into getAuthorityMenu.
		Map condition=new HashMap();
		condition.put("ssId", ssId);
		condition.put("forWhat", "SIMPLE_NAVIGATOR");
		String authorityMenu = jesNavigationService.getAuthorityMenu(condition);
		modelMap.put("authorityMenu", authorityMenu); 
		List<JesScript> jesScriptList = jesNavigationService.getJesScriptList(ssId);//  获取jes_script表数据
		// The script list is serialized to JSON so the template can embed it as data.
		modelMap.put("navList", StringUtil.jsonFromObject(jesScriptList));
		modelMap.put("userId", LoginManager.getUserId());
		modelMap.put("ssId", ssId);
		// The model map itself is the template context, so authorityMenu, navList, userId and ssId
		// are visible to it, but jsContent is added only afterwards.
		String jsContent = TextTemplateUtil.mergingByClassPath("vm/toolkit/jesNavigation.js", modelMap);
		modelMap.put("jsContent", jsContent);
		return "nojsp4jsDownload";
	}
	
	@RequestMapping(value = "downLoadData.ajax", params = "f=*.nav0001")
	public void downLoadData(HttpServletResponse response,
			@RequestParam("ssId") String ssId){
		// 查询数据库,获取jes_script数据
		String sql = "select * from jes_script where SS_ID = ?";
		// ssId is bound as a parameter, and every column is fetched for the export.
		List<Map<String, Object>> dataList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, ssId);
		JesNavigationService.createExcel(dataList, response, ssId);
	}
	
	@RequestMapping(value = "importData.ajax", params = "f=*.nav0001")
	@ResponseBody
	public Object importData(@RequestParam("filePath") MultipartFile file) {
		String result = null;
		file.getOriginalFilename();
		InputStream in = null;
		try{
			in = file.getInputStream();
			List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
			// analysis fills dataList in place, so the insert below only runs once parsing has
			// finished.
			JesNavigationService.analysis(in, dataList, true);
			jesNavigationService.insertJesScript(dataList);
			result = new String("导入成功！");
		}catch(Exception e){
			e.printStackTrace();
			result = new String("导入失败");
		}
		// Success and failure both return the same JSON-encoded string shape, so the client tells
		// them apart only by its text.
		return StringUtil.jsonFromObject(result);
	}
	

}
