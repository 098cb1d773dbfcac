/*
 * Supplies dropdown data and batch updates for verify-config classification. It combines three
 * sources: a mapper for queries, a dictionary cache for the dynamic classification fields, and the
 * JDBC template for SQL built at run time. The dictionary list keyed by ssId plus
 * CLASSIFY_FIELDS_SUFFIX names the extra classification columns of dis_verify_config. Those keys
 * feed the list query's extendedFields, the per-column value lists and the fill-in of empty values
 * with 'other'. Dropdown methods insert a '请选择' row with an empty id at index 0.
 */
package jes.ioc.s.toolkit;

import httl.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.toolkit.VerifyConfigClassifyMapper;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VerifyConfigClassifyService {

	/**
	 * Appended to an ssId to form the dictionary key that lists the classification fields. It is
	 * public but not static, so it is read through an instance.
	 */
	public final String CLASSIFY_FIELDS_SUFFIX = "_VERIFY_CLASSIFY";

	/**
	 * Forms the per-column dictionary key as ssId + this + field key; for example, ssId "S1" and
	 * field "VC_A" give "S1_VERIFY_CLS_VC_A".
	 */
	private final String CLASSIFY_COL_MIDDLEFIX = "_VERIFY_CLS_";

	@Autowired
	private DictionaryService dictionaryService;
	@Autowired
	private VerifyConfigClassifyMapper verifyConfigClassifyMapper;

	public List<Map<String, String>> listTempCoulmnId(String ssId,
			String templateId) {
		// The mapper's list is changed in place by the index-0 insert below, so the mapper must
		// return a modifiable list.
		List<Map<String, String>> result = verifyConfigClassifyMapper
				.listTempCoulmnId(ssId, templateId);
		Map<String, String> map = new HashMap<String, String>();
		map.put("COLUMN_NAME", "请选择");
		map.put("COLUMN_ID", "");
		result.add(0, map);
		return result;
	}

	/**
	 * 获得模板列表信息 下拉列表用
	 * 
	 * @param ssId
	 * @return
	 */
	public List<Map<String, String>> getTemplateList(String ssId) {
		List<Map<String, String>> result = verifyConfigClassifyMapper
				.getTemplateInfoBySsId(ssId);
		Map<String, String> map = new HashMap<String, String>();
		map.put("TEMPLATE_NAME", "请选择");
		map.put("TEMPLATE_ID", "");
		result.add(0, map);
		return result;
	}

	public List<Map<String, String>> listRuleType(String ssId) {
		// 获取规则
		List<Map<String, String>> rules = getDialectRule(verifyConfigClassifyMapper
				.listRule(ssId));
		// The placeholder is added after dialect filtering, so it is never dropped or rewritten by
		// getDialectRule.
		Map<String, String> map = new HashMap<String, String>();
		map.put("INFO_VALUE", "请选择");
		map.put("INFO_KEY", "");
		rules.add(0, map);
		return rules;
	}

	public List<Map<String, String>> verifyConfigClassifyList(int start,
			int limit, HashMap<String, String> conditionMap) {

		// 处理动态字段
		List<Map<String, String>> verifyClassifys = dictionaryService
				.getDictListFromCache(conditionMap.get("ssId")
						+ CLASSIFY_FIELDS_SUFFIX);
		// Each key is prefixed with " ,", so keys VC_A and VC_B give " ,VC_A ,VC_B". With no
		// classification fields the value stays "".
		String extendedFields = "";
		for (Map<String, String> verifyClassify : verifyClassifys) {
			// 字段续接
			extendedFields += " ," + verifyClassify.get("key");
		}

		// This writes into the caller's map, which keeps the extendedFields entry after the call.
		conditionMap.put("extendedFields", extendedFields);

		// RowBounds carries the offset and the maximum row count, and MyBatis uses them to page
		// the result.
		return verifyConfigClassifyMapper.getVerifyConfigClassifyList(
				new RowBounds(start, limit), conditionMap);
	}

	public int verifyConfigClassifyListCount(HashMap<String, String> conditionMap) {
		return verifyConfigClassifyMapper.getVerifyConfigClassifyListCount(conditionMap);
	}

	/**
	 * 为选择框准备数据，按当前数据库类型筛选规则
	 * 
	 * @param rules
	 *            规则列表
	 * @return List<Map<String, String>>
	 */
	private List<Map<String, String>> getDialectRule(
			List<Map<String, String>> rules) {
		// Keys starting with the current dialect name are dialect-specific: the "dialect." prefix
		// is stripped and the rule replaces any entry with the same id. Keys without a dot are
		// generic. Dotted keys for other dialects are dropped. With dbType ORACLE, "ORACLE.R1"
		// becomes "R1" and overrides a generic "R1", while "MYSQL.R1" is discarded. The rule maps
		// are modified in place.
		String dbType = JdbcSupportDAO.getDbType().name();
		Map<String, Map<String, String>> ruleMap = new HashMap<>();
		for (Map<String, String> rule : rules) {
			if (rule.get("INFO_KEY").startsWith(dbType)) {
				String ruleId = rule.get("INFO_KEY").replace(dbType + ".", "");
				rule.put("INFO_KEY", ruleId);
				ruleMap.put(ruleId, rule);
			} else {
				// A generic rule is added only when its id is absent, so it never replaces a
				// dialect rule seen earlier; among duplicate generic ids the first one wins.
				if (rule.get("INFO_KEY").indexOf(".") < 0
						&& !ruleMap.containsKey(rule.get("INFO_KEY"))) {
					ruleMap.put(rule.get("INFO_KEY"), rule);
				}
			}
		}
		// The output order follows HashMap iteration, not the mapper's row order.
		return new ArrayList<>(ruleMap.values());
	}

	/**
	 * 获取已配置的核验分类展示字段
	 * 
	 * @param ssId
	 * @return
	 */
	public List<Map<String, Object>> getVerifyClassifys(String ssId) {
		// Each dictionary entry is copied into a new map and given colStoreData, the JSON of that
		// column's value list. The list comes from getFieldValue and therefore always has an
		// 'other' entry. With no fields the result is an empty list.
		List<Map<String, String>> dictList = dictionaryService
				.getDictListFromCache(ssId
						+ CLASSIFY_FIELDS_SUFFIX);

		List<Map<String, Object>> verifyClassifys = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(dictList)) {
			for (Map<String, String> dic : dictList) {
				Map<String, Object> verifyClassify = new HashMap<>();
				verifyClassify.putAll(dic);

				// 赋予数据字典数据
				String colDicKey = ssId + CLASSIFY_COL_MIDDLEFIX
						+ dic.get("key");
				verifyClassify.put("colStoreData", StringUtil
						.jsonFromObject(getFieldValue(colDicKey)));

				verifyClassifys.add(verifyClassify);
			}
		}

		return verifyClassifys;
	}

	public void batchUpdateVerifyConfigClassify(HashMap<String, String> requestParams,
			List<String> ruleImpIds) {
		// Builds a single UPDATE. Only request keys matching VC_ followed by letters, digits or
		// underscores become columns. A blank value is written as a literal null and adds no
		// parameter. So params hold the non-blank values in keySet order, then the rule ids,
		// matching the order of the ? marks. Example: {VC_A=x, VC_B=""} with ids [1,2] gives
		// "update dis_verify_config set  VC_A=?, VC_B=null where RULE_IMP_ID in (?,?)" with params
		// [x,1,2].
		StringBuffer updateSql = new StringBuffer(
				"update dis_verify_config set ");
		StringBuffer ruleImpIdsSb = new StringBuffer();
		List<Object> params = new ArrayList<>();
		for (String key : requestParams.keySet()) {
			if (key.matches("VC_[A-Za-z0-9_]*")) { // 分类特征字段
				String value = requestParams.get(key);
				updateSql.append(" " + key).append("=")
						.append(StringUtils.isBlank(value) ? "null"
								: "?").append(",");
				if (!StringUtils.isBlank(value)) {
					params.add(value);
				}
			}
		}

		for (String ruleImpId : ruleImpIds) {
			ruleImpIdsSb.append("?,");
			params.add(ruleImpId);
		}
		// Removes the trailing comma after the last "?".
		ruleImpIdsSb.deleteCharAt(ruleImpIdsSb.length() - 1);

		// Removes the trailing comma after the last assignment before the WHERE clause is
		// appended.
		updateSql.deleteCharAt(updateSql.length() - 1);
		updateSql.append(" where RULE_IMP_ID in (").append(ruleImpIdsSb)
				.append(")");

		JdbcSupportDAO.getJdbcTemplate().update(updateSql.toString(), params.toArray());
	}

	/**
	 * 根据字典key 查询字典list
	 * 
	 * @param key
	 * @return
	 */
	public List<Map<String, String>> getDictListByKey(String key) {
		// A blank key skips the cache lookup, so the result is just the placeholder row.
		List<Map<String, String>> dictList = new ArrayList<>();
		if (StringUtils.isNotBlank(key)) {
			dictList = dictionaryService.getDictListFromCache(key);
		}

		Map<String, String> emptydic = new HashMap<>();
		emptydic.put("key", "");
		emptydic.put("value", "请选择");
		dictList.add(0, emptydic);

		return dictList;
	}

	/**
	 * 根据key查询字段值
	 * 
	 * @param key
	 * @return
	 */
	public List<Map<String, String>> getFieldValue(String key) {
		// Appends an entry with key "other" and value 其它 unless the list already has one. A blank
		// key therefore returns a list holding only that entry.
		List<Map<String, String>> dictList = new ArrayList<>();
		if (StringUtils.isNotBlank(key)) {
			dictList = dictionaryService.getDictListFromCache(key);
		}

		boolean needAddOtherDic = true;

		for (Map<String, String> checkDic : dictList) {
			if (checkDic.get("key").equals("other")) {
				needAddOtherDic = false;
				break;
			}
		}

		if (needAddOtherDic) {
			Map<String, String> otherdic = new HashMap<>();
			otherdic.put("key", "other");
			otherdic.put("value", "其它");
			dictList.add(otherdic);
		}

		return dictList;
	}

	/**
	 * 确保提交保存时核验分类属性均有值
	 * 
	 * @param ssId
	 */
	public void checkAndUpdateEmptyClassifyValue(String ssId) {
		// First runs one count over all classification columns. Only if some row of this ssId has
		// a null or '' value in any of them does it run one UPDATE per column. Each UPDATE sets
		// that column to 'other' only where it is empty.
		List<Map<String, String>> fieldList = dictionaryService
				.getDictListFromCache(ssId
						+ CLASSIFY_FIELDS_SUFFIX);

		if (CollectionUtils.isNotEmpty(fieldList)) {
			// 生成更新语句
			String[] updateSqlArray = new String[fieldList.size()];
			// 生成check语句
			StringBuffer countSqlSb = new StringBuffer(
					"select count(RULE_IMP_ID) from dis_verify_config where SS_ID=? and (");

			for (int i = 0; i < fieldList.size(); i++) {
				Map<String, String> field = fieldList.get(i);

				// check语句拼接字段
				countSqlSb.append(" or " + field.get("key") + " is null or "
						+ field.get("key") + "=''");

				updateSqlArray[i] = "update dis_verify_config set "
						+ field.get("key") + "='other' where SS_ID=?"
						+ " and (" + field.get("key") + " is null or "
						+ field.get("key") + "='')";
			}

			// 补齐语句
			countSqlSb.append(")");
			// The leading " or " before the first field would break the SQL; replaceFirst removes
			// it, giving "(VC_A is null ...)".
			String countSql = countSqlSb.toString().replaceFirst(" or ", "");
			int emptyValueCount = JdbcSupportDAO.getJdbcTemplate()
					.queryForObject(countSql, Integer.class, ssId);

			// Every column's UPDATE runs whenever the count is positive, but rows whose column
			// already has a value are left as they are.
			if (emptyValueCount > 0) { // 存在空值 执行更新赋值动作
				for (String updateSql : updateSqlArray) {
					JdbcSupportDAO.getJdbcTemplate().update(updateSql, ssId);
				}
			}

		}
	}
}
