/*
 * Controller for configurable pages built from page lets, all under f=*.Page0001. The page itself
 * is assembled from two service calls, a before-content fragment and a viewport script, and
 * rendered with the echarts-capable view. Ajax endpoints return one page let's content, data map
 * or data fields, keyed by pageLetId plus all request parameters. A page definition can be
 * exported as an XML download and imported from an uploaded XML file.
 */
package jes.ioc.web.c.toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.toolkit.JesFuturePageService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class JesFuturePageController {
	
	@Autowired
	private JesFuturePageService jesFuturePageService;

	@RequestMapping(value = "jesFuturePage.do", params = "f=*.Page0001")
	public String getJesFuturePage(ModelMap modelMap, @RequestParam Map<String, String> requestMap,
			@RequestParam("ssId") String ssId, @RequestParam("pageId") String pageId) {
		// requestMap carries every request parameter, ssId and pageId included, to both service
		// calls.
		String beforeContent = jesFuturePageService.getBeforeContent(ssId, pageId, requestMap);
		modelMap.put("before_content", beforeContent);
		String jsContent = jesFuturePageService.getJesFutureViewPort(ssId, pageId, requestMap);
		modelMap.put("jsContent", jsContent);
		return "nojsp4jsWithEcharts";
	}
	
	// ajax调用，获取PageLet对应内容
	@RequestMapping(value = "getPageLetContent.ajax", params = "f=*.Page0001")
	@ResponseBody
	public String getPageLetContent(@RequestParam Map<String, String> requestMap,
			@RequestParam("pageLetId") String pageLetId) {
		// With @ResponseBody, the returned string is written as the response body itself.
		return jesFuturePageService.getPageLet(pageLetId, requestMap);
	}
	
	// ajax调用，返回PageLet数据
	@RequestMapping(value = "getPageLetDataMap.ajax", params = "f=*.Page0001")
	@ResponseBody
	public Map<String, Object> getPageLetDataMap(@RequestParam("pageLetId") String pageLetId,
			@RequestParam Map<String, String> requestMap) {
		return jesFuturePageService.getPageLetDataMap(pageLetId, requestMap);
	}
	
	// ajax调用，返回数据字段
	@RequestMapping(value = "getPageLetDataFields.ajax", params = "f=*.Page0001")
	@ResponseBody
	public Map<String, Object> getPageLetDataFields(@RequestParam("pageLetId") String pageLetId,
			@RequestParam Map<String, String> requestMap) {
		return jesFuturePageService.getPageLetDataFields(pageLetId, requestMap);
	}

	@RequestMapping(value = "exportJesFuturePageXml.do", params = "f=*.Page0001")
	@ResponseBody
	public void exportJesFuturePageXml(HttpServletResponse response,
			@RequestParam("pageId") String pageId) {
		String fileName = "JES_FUTURE_PAGE_" + DateUtil.getNow("yyyyMMddHHmmss") + ".xml";
		// Headers are set before getWriter is used, since writing commits the response.
		DownloadUtil.makeResponseHeader(response, fileName);
		try {
			// The service writes the XML straight into the response writer, and an IOException is
			// only printed, not rethrown.
			jesFuturePageService.exportJesFuturePageXml(pageId, response.getWriter());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@RequestMapping(value = "importJesFuturePageXml.do", params = "f=*.Page0001")
	@ResponseBody
	public EasyResult4FormSubmit importJesFuturePageXml(
			@RequestParam("file") MultipartFile file) {
		InputStream inputStream = null;
		try {
			// Reading the upload and importing it are caught separately, so the message tells
			// which step failed.
			inputStream = file.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return new EasyResult4FormSubmit(false, "文件解析失败");
		}
		try {
			jesFuturePageService.importJesFuturePageXml(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return new EasyResult4FormSubmit(false, "文件导入失败," + e.getMessage());
		}
		// Success is reported only after the service import returns without throwing.
		return new EasyResult4FormSubmit(true, "文件导入成功");
	}

}
