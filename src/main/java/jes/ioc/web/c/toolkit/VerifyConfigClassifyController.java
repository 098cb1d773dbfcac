/*
 * Spring MVC controller behind a rule-classification screen for one ssId. The page request renders
 * a JavaScript template filled with templates, rule types and classifications. The ajax endpoints
 * then supply that page with template columns, a paged filtered list, batch updates and dictionary
 * values. Every mapping matches only when request parameter f fits *.vcc001, and all data work is
 * delegated to the injected service.
 */
package jes.ioc.web.c.toolkit;

import httl.util.CollectionUtils;
import httl.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.toolkit.VerifyConfigClassifyService;
import jes.utils.MapUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 规则分类
 */

@Controller
public class VerifyConfigClassifyController {
	
	@Autowired
	private VerifyConfigClassifyService verifyConfigClassifyService;
	
	/**
	 * Builds the template parameters and returns the view name "nojsp4js", with the merged script
	 * stored in the model as jsContent.
	 */
	@RequestMapping(value="verifyConfigClassify.do",params="f=*.vcc001")
	public String verifyConfigClassify(ModelMap modelMap,@RequestParam("ssId")String ssId){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ssId", ssId);
		// Template list and rule types are serialized to JSON strings so the script template can
		// embed them directly.
		params.put("listTemplateId", StringUtil.jsonFromObject(verifyConfigClassifyService.getTemplateList(ssId))); // 返回模板下拉列表
		
		params.put("ruleType", StringUtil.jsonFromObject(this.verifyConfigClassifyService.listRuleType("DIS")));
		
		List<Map<String,Object>> verifyClassifys=this.verifyConfigClassifyService.getVerifyClassifys(ssId);// 校验规则分类
		params.put("verifyClassifys", verifyClassifys);
		params.put("verifyClassifySize",verifyClassifys.size());
		// 检查数据是否有空值
		verifyConfigClassifyService.checkAndUpdateEmptyClassifyValue(ssId);
		modelMap.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/toolkit/verifyConfigClassify.js", params));

		return "nojsp4js";
	}
	
	@RequestMapping(value="listTemplateColumn.ajax",params="f=*.vcc001")
	@ResponseBody
	public List<Map<String, String>> listTemplateColumn(@RequestParam("ssId")String ssId , @RequestParam("templateId")String templateId){
		return verifyConfigClassifyService.listTempCoulmnId(ssId, templateId);
	}
	
	/**
	 * 获取列表
	 * @param start
	 * @param limit
	 * @param conditionMap
	 * @param ssId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "verifyConfigClassifyList.ajax",params="f=*.vcc001")
	public HashMap<String, Object> ruleVerifyConfig(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam HashMap<String, String> conditionMap,
			@RequestParam("ssId")String ssId) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		conditionMap.put("ssId",ssId);
		// Both classifyField and classifyValue must be non-blank to become an equality condition;
		// for example, field level and value 2 give key "f.t.level:eq" mapped to 2.
		if(StringUtils.isNotBlank(conditionMap.get("classifyField")) && StringUtils.isNotBlank(conditionMap.get("classifyValue"))){
			conditionMap.put("f.t."+conditionMap.get("classifyField")+":eq", conditionMap.get("classifyValue"));
		}
		// The raw keys are removed even when only one was given, so they never reach the service
		// as conditions.
		conditionMap.remove("classifyField");
		conditionMap.remove("classifyValue");
		// The count uses the filtered conditions and stays unchanged if the page falls back below.
		int count = verifyConfigClassifyService.verifyConfigClassifyListCount(conditionMap);
		List<Map<String, String>> ruleVerifyConfigs = verifyConfigClassifyService
				.verifyConfigClassifyList(start, limit, conditionMap);

		// A page past the end of the data, such as after rows were reclassified or removed, is
		// reloaded from start 0.
		if (start > 0 && CollectionUtils.isEmpty(ruleVerifyConfigs)) {
			// 当前页无数据时回到第一页
			start = 0;
			ruleVerifyConfigs = this.verifyConfigClassifyService.verifyConfigClassifyList(start, limit, conditionMap);
		}

		map.put("count", count);
		map.put("collectionList", ruleVerifyConfigs);
		return map;
	}

	/**
	 * 批量设置
	 * @param requestParams
	 * @param ssId
	 * @param ruleImpIds
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "batchUpdateVerifyConfigClassify.ajax",params="f=*.vcc001")
	public Map<String, String> batchUpdateVerifyConfigClassify(@RequestParam HashMap<String, String> requestParams,
			@RequestParam("ssId")String ssId, @RequestParam("ruleImpIds") List<String> ruleImpIds) {
		// requestParams is bound from every request parameter, so it also holds ssId, ruleImpIds
		// and f alongside the fields to set.
		this.verifyConfigClassifyService.batchUpdateVerifyConfigClassify(requestParams,ruleImpIds); 
		return  MapUtil.mapAnyString(new String[]{"success","批量设置成功"});
	}
	
	
	@ResponseBody
	@RequestMapping(value = "getDictListByKey.ajax",params="f=*.vcc001")
	public List<Map<String, String>> getDictListByKey(@RequestParam("ssId")String ssId , @RequestParam(value="dicKey",required=false,defaultValue="") String dicKey){
		// dicKey defaults to empty; only keys ending in "_VERIFY_CLASSIFY" use dictionary lookup,
		// and all others, empty included, go to getFieldValue.
		return dicKey.endsWith("_VERIFY_CLASSIFY") ? verifyConfigClassifyService.getDictListByKey(dicKey):verifyConfigClassifyService.getFieldValue(dicKey);
	}
}
