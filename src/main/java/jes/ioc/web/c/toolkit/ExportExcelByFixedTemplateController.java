/*
 * Serves Excel exports built from a stored fixed template: each endpoint fills a Context with
 * request parameters, the current date and the logged-in user id, then passes ssId, a template id,
 * the context and the response to ExportExcelByFixedTemplateService, which writes the file. On
 * failure the error is logged and the stack trace is written back to the client instead of a
 * workbook, with headers set through DownloadUtil for a file named errorInfo.txt.
 */
package jes.ioc.web.c.toolkit;

import java.security.AccessControlException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.toolkit.ExportExcelByFixedTemplateService;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AuthorityService;
import jes.tools.calc.Context;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ExportExcelByFixedTemplateController {
	private static final Logger logger = LoggerFactory.getLogger(ExportExcelByFixedTemplateController.class);

	@Autowired
	private ExportExcelByFixedTemplateService excelByFixedTemplateService;
	@Autowired
	private AuthorityService authorityService;

	@RequestMapping(value = "exportExcelByFileTemplate.ajax")
	@ResponseBody
	public void exportExcelByTemplate(HttpServletResponse response, @RequestParam("ssId") String ssId,
			@RequestParam("templateId") String templateId, @RequestParam Map<String, String> conditionMap) throws Exception {
		try {
			Context context = new Context();
			// The export goes ahead only when the user holds at least one role in ssId and is also
			// a real admin. Failing either check throws, and the catch below turns that into an
			// errorInfo.txt response.
			if (authorityService.getAllRoleIdByUserId(LoginManager.getUserId(), ssId).size() == 0
					|| !LoginManager.getLogin().getUser().isRealAdmin()) {
				throw new AccessControlException("You don't have permission for exportExcelByFileTemplate.ajax .");
			}
			// Order matters here: a request parameter named today overrides the date put first,
			// while userId is put last so a client-sent value is replaced.
			context.put("today", DateUtil.getToday());
			context.putAll(conditionMap);
			context.put("userId", LoginManager.getUserId());
			excelByFixedTemplateService.exportFixedTemplateExcel(ssId, templateId, context, response);
		} catch (Exception e) {
			logger.error("exportExcelByTemplate：", e);
			DownloadUtil.makeResponseHeader(response, "errorInfo.txt");
			e.printStackTrace(response.getWriter());
			response.flushBuffer();
		}
	}

	@RequestMapping(value = "exportExcelByTemplate.ajax",params="f=*.E0001")
	@ResponseBody
	public void exportCaseHistoryCustomerButton(HttpServletResponse response,@RequestParam Map<String,String> conditionMap) throws Exception {
		try{
			// This entry point logs a warning on every call and stores the date under nowDate
			// rather than today. It reads ssId and fileTemplateId from the parameter map, so
			// either is null when not sent.
			logger.warn("exportExcelByTemplate.ajax  has expired,Please upgrade the interface!");
			Context context = new Context();
			context.put("nowDate",DateUtil.getToday());
			context.putAll(conditionMap);
			context.put("userId", LoginManager.getUserId());
			String ssId = conditionMap.get("ssId");
			String fileTemplateId = conditionMap.get("fileTemplateId");
			excelByFixedTemplateService.exportFixedTemplateExcel(ssId, fileTemplateId, context, response);
		}catch (Exception e) {
			logger.error("exportExcelByTemplate：", e);
			DownloadUtil.makeResponseHeader(response, "errorInfo.txt");
			e.printStackTrace(response.getWriter());
			response.flushBuffer();
		}
	}
}
