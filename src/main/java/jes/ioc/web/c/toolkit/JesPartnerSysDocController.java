/*
 * Serves the partner API documentation page. The .do action renders a script from a classpath
 * template with the ssId. Two AJAX calls, matched only when the f parameter fits *.partner0003,
 * return the interface tree and the HTML document of one interface, both from
 * JesPartnerSysDocService.
 */
package jes.ioc.web.c.toolkit;

import java.util.HashMap;
import java.util.Map;

import jes.ioc.s.toolkit.JesPartnerSysDocService;
import jes.pub.model.ResultMsg;
import jes.pub.model.TreeModel;
import jes.utils.TextTemplateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JesPartnerSysDocController {
	private static final Logger logger = LoggerFactory.getLogger(JesPartnerSysDocController.class);

	@Autowired
	private JesPartnerSysDocService jesPartnerSysDocService;

	@RequestMapping(value = "apiDoc.do", params = "f=*.partner0003")
	public String jesPartnerSysDoc(ModelMap modelMap, @RequestParam("ssId") String ssId) {
		Map<String, Object> params = new HashMap<>();
		params.put("ssId", ssId);
		modelMap.put("jsContent",
				TextTemplateUtil.mergingByClassPath("vm/toolkit/jesPartnerSysDoc.js", params));
		return "nojsp4js";
	}

	@RequestMapping(value = "getInterfaceList.ajax", params = "f=*.partner0003")
	@ResponseBody
	public TreeModel getInterfaceList() {
		// The tree model from the service is returned as it is and serialized by @ResponseBody.
		return jesPartnerSysDocService.getInterfaceList();
	}

	@RequestMapping(value = "getPartnerSysDocHtml.ajax", params = "f=*.partner0003")
	@ResponseBody
	public ResultMsg getPartnerSysDocHtml(@RequestParam("interfaceId") String interfaceId) {
		// No exception handling here, so a failure in the service reaches the framework instead of
		// becoming a failure ResultMsg.
		String html = jesPartnerSysDocService.getInterfaceDoc(interfaceId);
		// The HTML travels in the message slot of a ResultMsg whose flag is always true.
		return new ResultMsg(true, html);
	}
}
