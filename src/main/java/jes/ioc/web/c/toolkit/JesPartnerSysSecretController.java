/*
 * Backs the partner secret test page. The .do action renders a template with every partner
 * configuration the secret service returns. getPartnerSysConfigById reads one record straight
 * through the mapper and returns only its secret name and key. getSecretTestResult passes the four
 * entered values to the service and wraps the string it returns under secretResult.
 */
package jes.ioc.web.c.toolkit;

import java.util.HashMap;
import java.util.Map;

import jes.ioc.dao.toolkit.JesPartnerSysConfigMapper;
import jes.ioc.entity.toolkit.JesPartnerSysConfig;
import jes.ioc.s.toolkit.JesPartnerSysSecretService;
import jes.pub.model.EasyResult4FormSubmit;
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
public class JesPartnerSysSecretController {
	private static final Logger logger = LoggerFactory.getLogger(JesPartnerSysSecretController.class);
	
	@Autowired 
	private JesPartnerSysSecretService jesPartnerSysSecretService;

	@Autowired
	private JesPartnerSysConfigMapper jesPartnerSysConfigMapper;
	
	@RequestMapping(value = "secretTest.do", params = "f=*.partner0002")
	public String secretTest(ModelMap modelMap, @RequestParam("ssId") String ssId) {
		Map<String, Object> params = new HashMap<>();
		params.put("ssId", ssId);
		params.put("partnerConfigData",jesPartnerSysSecretService.getAllPartnerSysConfig());
		modelMap.put("jsContent",TextTemplateUtil.mergingByClassPath("vm/toolkit/jesPartnerSysSecret.js", params));
		return "nojsp4js";
	}
	
	@RequestMapping(value = "getPartnerSysConfigById.ajax", params = "f=*.partner0002")
	@ResponseBody
	public Map<String, Object> getPartnerSysConfigById(@RequestParam("sysId") String sysId) {
		Map<String, Object> result = new HashMap<>();
		JesPartnerSysConfig jesPartnerSysConfig = jesPartnerSysConfigMapper.selectByPrimaryKey(sysId);
		// An unknown sysId gets an empty entity in place of null, so the calls below don't fail
		// and the client receives empty fields.
		if(jesPartnerSysConfig == null){
			jesPartnerSysConfig = new JesPartnerSysConfig();
		}
		// Null fields are sent as empty strings, so both keys are always present with string
		// values.
		result.put("secretName", jesPartnerSysConfig.getSysSecretName()==null ? "":jesPartnerSysConfig.getSysSecretName());
		result.put("secretKey", jesPartnerSysConfig.getSysSecretKey()==null ? "":jesPartnerSysConfig.getSysSecretKey());
		return result;
	}

	@RequestMapping(value = "getSecretTestResult.ajax", params = "f=*.partner0002")
	@ResponseBody
	public EasyResult4FormSubmit getSecretTestResult(@RequestParam("secretName") String secretName,
														@RequestParam("secretKey") String secretKey,
														@RequestParam("secretParams") String secretParams,
														@RequestParam("secretFlag") String secretFlag) {
		// The result starts as a success and is turned into a failure only in the catch block.
		EasyResult4FormSubmit easyResult4FormSubmit = new EasyResult4FormSubmit(true, "操作成功");
		Map<String,Object> resultMap = new HashMap<String,Object>();
		String result = "";
		try{
			// The service's result string is placed in the map only after the call returns.
			result = jesPartnerSysSecretService.getSecretTestResult(secretName,secretKey,secretParams,secretFlag);
			resultMap.put("secretResult", result);
			easyResult4FormSubmit.setResult(resultMap);
		}catch(Exception e){
			e.printStackTrace();
			easyResult4FormSubmit.setSuccess(false);
			// On failure the message becomes the exception's own message and no result map is
			// attached.
			easyResult4FormSubmit.setMsg(e.getMessage());
		}
		return easyResult4FormSubmit;
	}
}
