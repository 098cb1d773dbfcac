/*
 * Renders stored HTML templates. One endpoint hands the export entirely to
 * ExportHtmlByFixedTemplateService. The other looks up the template text for templateId and ssId,
 * merges it with a Context of request values and writes the result straight to the response as an
 * inline HTML page.
 */
package jes.ioc.web.c.toolkit;

import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.toolkit.ExportHtmlByFixedTemplateService;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.JesScriptService;
import jes.tools.calc.Context;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.TextTemplateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ExportHtmlByTemplateController {
	private static final Logger logger = LoggerFactory.getLogger(ExportHtmlByTemplateController.class);

	@Autowired
	private AuthorityService authorityService;
	@Autowired
	private JesScriptService jesScriptService;
	@Autowired
	private ExportHtmlByFixedTemplateService exportHtmlByFixedTemplateService;

	@RequestMapping(value = "exportHtmlByTemplate.ajax")
	@ResponseBody
	public void exportHtmlByTemplate(HttpServletResponse response, @RequestParam("ssId") String ssId,
			@RequestParam("templateId") String templateId, @RequestParam Map<String, String> conditionMap) throws Exception {

		// ssId and templateId also reach the service inside conditionMap, because the Map binding
		// collects every request parameter.
		exportHtmlByFixedTemplateService.export(response, ssId, templateId, conditionMap);
	}



	@RequestMapping(value = "previewHtmlByTemplate.do")
	public void previewHtmlByTemplate(HttpServletResponse response, @RequestParam("ssId") String ssId,
									  @RequestParam("templateId") String templateId, @RequestParam Map<String, String> conditionMap) throws Exception {
		try {
			Context context = new Context();
			context.put("today", DateUtil.getToday());
			context.putAll(conditionMap);
			// userId is put after the request parameters so a client-sent userId is replaced,
			// while a client-sent today does override the current date.
			context.put("userId", LoginManager.getUserId());

			Map<String,Object> detailMap = jesScriptService.getScriptMap(templateId,ssId,"HTML_TEMPLATE");
			String source = (String) detailMap.get("SCRIPT_CONTENT");

			// reset clears any earlier headers and buffered output before the HTML content type
			// and the inline disposition are set, so the browser shows the merged page instead of
			// saving it.
			response.reset();
			response.setContentType("text/html; charset=utf-8");
			response.addHeader("Content-Disposition", "inline; filename=preview.html");

			ServletOutputStream outputStream = response.getOutputStream();

			TextTemplateUtil.mergingByString(source, context,outputStream);
			outputStream.flush();
			response.flushBuffer();
		} catch (Exception e) {
			logger.error("exportExcelByTemplate：", e);
			DownloadUtil.makeResponseHeader(response, "errorInfo.txt");
			// On failure only the errorInfo.txt headers are sent; unlike the Excel controller, no
			// stack trace is written to the body.
			response.flushBuffer();
		}
	}
}
