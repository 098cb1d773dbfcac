/*
 * Manages partner-system log settings and queries the log records themselves. The .do action
 * builds a script page whose template gets the log mapper's field list, the partner system ids and
 * the interface annotations. AJAX calls, matched only when the f parameter fits *.partner0004,
 * list, add, update and delete log configurations, and page through log records through
 * JesPartnerSysLogService. Each write call catches any exception and returns a failure result;
 * only the add call puts the exception message into it.
 */
package jes.ioc.web.c.toolkit;

import java.util.HashMap;
import java.util.Map;

import jes.ioc.entity.toolkit.JesPartnerLogConfig;
import jes.ioc.s.toolkit.JesPartnerSysDocService;
import jes.ioc.s.toolkit.JesPartnerSysLogService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ResultMsg;
import jes.subsystem.s.MybatisSupportDao;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JesPartnerSysLogController {
	private static final Logger logger = LoggerFactory.getLogger(JesPartnerSysLogController.class);

	@Autowired
	private JesPartnerSysLogService jesPartnerSysLogService;

	/**
	 * The doc service is used only to supply the annotation list for the page template.
	 */
	@Autowired
	private JesPartnerSysDocService jesPartnerSysDocService;

	@RequestMapping(value = "partnerSysLogConfig.do", params = "f=*.partner0004")
	public String partnerLogConfig(ModelMap modelMap, @RequestParam("ssId") String ssId) {
		Map<String, Object> params = new HashMap<>();
		params.put("ssId", ssId);
		// The field list comes from the property mapping of the log mapper's BaseResultMap.
		params.put("partnerSysLogFields",
				MybatisSupportDao.getResultMapProperty("jes.ioc.dao.toolkit.JesPartnerLogMapper.BaseResultMap"));

		// The template receives the configured partner systems (id and name), plus the interface
		// annotations from the doc service.
		params.put("sysIdList", jesPartnerSysLogService.getDistinctSysId());

		// The annotations go to the template under the key transCodeList.
		params.put("transCodeList", jesPartnerSysDocService.getAnnotations());

		modelMap.put("jsContent",
				TextTemplateUtil.mergingByClassPath("vm/toolkit/jesPartnerSysLogConfig.js", params));
		return "nojsp4js";
	}

	@RequestMapping(value = "getPartnerSysLogConfig.ajax", params = "f=*.partner0004")
	@ResponseBody
	public Map<String, Object> getPartnerSysLogConfig(@RequestParam Map<String, String> conditionMap,
													@RequestParam("start") int start, @RequestParam("limit") int limit) {
		// The condition map holds every request parameter, start and limit included. Those two
		// become a RowBounds offset and row count, e.g. start=0, limit=25 returns the first 25
		// rows.
		return jesPartnerSysLogService.getPartnerSysLogConfig(conditionMap, new RowBounds(start, limit));
	}

	@RequestMapping(value = "addPartnerSysLogConfig.ajax", params = "f=*.partner0004")
	@ResponseBody
	public EasyResult4FormSubmit addPartnerSysLogConfig(JesPartnerLogConfig jesPartnerLogConfig) {
		try{
			jesPartnerSysLogService.addPartnerSysLogConfig(jesPartnerLogConfig);
		}catch(Exception e){
			e.printStackTrace();
			// The exception message appears in square brackets after the fixed failure text.
			return new EasyResult4FormSubmit(false, "添加外系统日志配置失败["+e.getMessage()+"]");
		}
		return new EasyResult4FormSubmit(true, "添加外系统日志配置成功");
	}

	@RequestMapping(value = "updatePartnerSysLogConfig.ajax", params = "f=*.partner0004")
	@ResponseBody
	public ResultMsg updatePartnerSysLogFlag(JesPartnerLogConfig jesPartnerLogConfig) {
		try{
			jesPartnerSysLogService.updatePartnerSysLogFlag(jesPartnerLogConfig);
		}catch(Exception e){
			e.printStackTrace();
			return new ResultMsg(false, "设置失败");
		}
		return new ResultMsg(true, "设置成功");
	}

	@RequestMapping(value = "deletePartnerSysLogConfigByPk.ajax", params = "f=*.partner0004")
	@ResponseBody
	public ResultMsg deletePartnerSysLogConfigByPk(JesPartnerLogConfig jesPartnerLogConfig) {
		try{
			jesPartnerSysLogService.deletePartnerSysLogConfigByPk(jesPartnerLogConfig);
		}catch(Exception e){
			e.printStackTrace();
			return new ResultMsg(false, "删除外系统日志配置失败");
		}
		return new ResultMsg(true, "删除外系统日志配置成功");
	}

	@RequestMapping(value = "getPartnerSysLog.ajax", params = "f=*.partner0004")
	@ResponseBody
	public Map<String, Object> getPartnerSysLog(@RequestParam Map<String, String> conditionMap,
												@RequestParam("start") int start, @RequestParam("limit") int limit) {
		// Log records are paged the same way as the configurations, with start and limit also left
		// in the condition map.
		return jesPartnerSysLogService.getPartnerSysLog(conditionMap, new RowBounds(start, limit));
	}
}
