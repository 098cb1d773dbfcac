/*
 * Runs configured verification rules for a report set and data date, stores the error count of
 * each rule in dis_rpt_set_verify, and then reads those counts back to build quality-analysis
 * views. dataVerifyAndQualityAnalysis first deletes the date's earlier results. It then turns each
 * enabled rule of each template into a WHERE clause through getWhereParam and getWhereSql. For
 * each rule that resolves, it inserts a total row, plus one row per bank when the template is
 * split by bank. The analysis methods group the stored counts by classify columns of
 * dis_verify_config through getClassifyResultSql, compare them with the previous period or a
 * twelve-period series, and label the values from the dictionary. getMemberTree builds the node
 * ids that getClassifyResultSql later expects as treeMap keys.
 */
package jes.ioc.s.toolkit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.DjobLock;
import jes.pub.entity.ReportSet;
import jes.pub.entity.ReportSets;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.TreeModel;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.subsystem.dao.DjobLockMapper;
import jes.subsystem.dao.ReportSetMapper;
import jes.subsystem.dao.ReportSetsMapper;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.JdbcUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.ui.ModelMap;

/**
 * 数据质量分析 Service
 */
@Service
public class DataQualityAnalysisService {

	private static final Logger logger = Logger.getLogger(DataQualityAnalysisService.class);

	/**
	 * Appended to ssId to name the dictionary of classify fields. Each entry's key is a
	 * dis_verify_config column used for grouping and filtering, and its value is the name shown
	 * for it.
	 */
	private final String CLASSIFY_FIELDS_SUFFIX = "_VERIFY_CLASSIFY";

	// 分类项字典类型的中缀
	private final String CLASSIFY_COL_MIDDLEFIX = "_VERIFY_CLS_";

	// 报表列表数据
	@Autowired
	private ReportSetsMapper reportSetsMapper;

	// 报表信息数据
	@Autowired
	private ReportSetMapper reportSetMapper;

	/**
	 * Supplies the cached dictionary lists read through getDictListFromCache.
	 */
	@Autowired
	private DictionaryService dictionaryService;

	/**
	 * Reads the lock rows named "RSV_" plus a report set id in getLockReportSets.
	 */
	@Autowired
	private DjobLockMapper djobLockMapper;

	/**
	 * Writes the verification detail export in reportSetVerifyExport.
	 */
	@Autowired
	private ExcelExportService excelExportService;

	/**
	 * 校验SQL：
	 * 1、判断是否拆分或需要拆分
	 * 2、判断是否含有时间占位符
	 * 3、获取所有表信息：目前包括主表和报表配置的外键关联表
	 * 4、循环所有配置，获取第2步中已获取的表信息，获取where部分的sql（parameters中包括时间、拆分ID相关）
	 * 5、通过where部分的sql组装校验sql
	 *
	 * @param reportSetId 报表ID
	 * @param dataDate 数据日期
	 * @param ssId 子系统ID
	 */
	public void dataVerifyAndQualityAnalysis(final String reportSetId, final String dataDate, final String ssId) {

		// The database type prefixes rule keys, so in getWhereSql a rule stored as dbType + "." +
		// RULE_ID takes precedence over the plain RULE_ID.
		final String dbType = JdbcSupportDAO.getDbType().toString();
		List<ReportSets> reportSetList = reportSetsMapper.selectByresReportSetId(reportSetId);
		ReportSet reportSet = reportSetMapper.selectByPrimaryKey(reportSetId);

		// All earlier results for this report set and date are removed first, so a rerun replaces
		// them instead of adding to them. The SUM over dis_rpt_set_verify further down depends on
		// this.
		String deleteHistoryVerifySql = "DELETE FROM dis_rpt_set_verify WHERE REPORT_SET_ID=? and DATA_DATE=?";
		JdbcSupportDAO.getJdbcTemplate().update(deleteHistoryVerifySql, new Object[] { reportSetId, dataDate });

		// Only rule definitions with V6='Y' are loaded. ruleMap indexes them by INFO_KEY, and a
		// later row with the same key overwrites an earlier one.
		String ruleSql = "SELECT INFO_KEY,INFO_VALUE,SS_ID,V1,V2,V3,V4,V5 FROM jes_dev_info WHERE INFO_TYPE='RULE_DEFINE' AND V6='Y' AND SS_ID='DIS'";
		List<Map<String, Object>> ruleList = JdbcSupportDAO.getJdbcTemplate().queryForList(ruleSql);
		// One formatter serves the whole run for the START_TIME and END_TIME text written with
		// each result row.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, Map> ruleMap = new HashMap<String, Map>();
		for (Map<String, Object> map : ruleList) {
			ruleMap.put((String) map.get("INFO_KEY"), map);
		}

		for (ReportSets reportSets : reportSetList) {
			
			String insertVerifySql = "INSERT INTO dis_rpt_set_verify "
					+ "(SPLIT_BANK_FLAG,REPORT_SET_ID,TEMPLATE_ID,DATA_DATE,BANK_ID,COLUMN_ID,RULE_IMP_ID,COUNT_OF_VERIFY,START_TIME,END_TIME,SQL_INFO)"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			
			// RES_ID1 of a report set entry holds the template whose rules are verified in this
			// iteration.
			String templateId = reportSets.getResId1();
			String templateInfoSql = "select TEMPLATE_ID,TEMPLATE_NAME,TABLE_NAME,SS_ID,V6 from dis_template_info where TEMPLATE_ID=?";
			Map<String, Object> templateInfoMap = JdbcSupportDAO.getJdbcTemplate().queryForMap(templateInfoSql, new Object[] { templateId });
			// Collects the tables of every template in the report set, in lower case. getWhereSql
			// matches these names case-sensitively, so rule SQL must spell them in lower case for
			// the date filter to be applied.
			String tableInfoSql = "SELECT TABLE_NAME FROM dis_template_info info inner join jes_report_sets sets on sets.RES_ID1 = info.TEMPLATE_ID where sets.REPORT_SET_ID = ?";
			List<Map<String, Object>> tableNameList = JdbcSupportDAO.getJdbcTemplate().queryForList(tableInfoSql, new Object[] { reportSetId });
			Set<String> tableNames = new HashSet<String>();
			for (Map<String, Object> tableNameMap : tableNameList) {
				tableNames.add(tableNameMap.get("TABLE_NAME").toString().toLowerCase());
			}
			// RES_NAME2 carries this entry's date filter template. getWhereParam fills it in, or
			// yields "1=1" when it is empty.
			String dataDateFilter = getWhereParam(reportSets.getResName2(), dataDate);

			String verifyConfigSql = "SELECT " +
					"RULE_IMP_ID,SS_ID,TEMPLATE_ID,COL_ID,RULE_ID,RULE_DES,PARA1,FILTER_SQL,REG_TYPE,ENABLE, PARA2,PARA3,RULE_GROUP_ID,COL_NAME,ERROR_LEVEL,PARA4,PARA5,RULE_TYPE,TABS_VERIFY_FLAG,JS_CODE,VER_ID,TRACE_SQL " +
					" FROM dis_verify_config " +
					"WHERE ENABLE='Y' AND TEMPLATE_ID=? AND SS_ID=? ";

			List<Map<String, Object>> verifyConfigList =
					JdbcSupportDAO.getJdbcTemplate().queryForList(verifyConfigSql, new Object[] { templateId, ssId });

			// V6 of the template decides the mode: "Y" stores a row per DIS_BANK_ID plus a total
			// row, and anything else stores a single total row per rule.
			String splitByBank = (String) templateInfoMap.get("V6");

			if(StringUtil.isY(splitByBank)){
				for (Map<String, Object> map : verifyConfigList) {
					// A null WHERE clause means no rule definition was found. The rule is skipped
					// and gets no result row.
					String whereSql = getWhereSql(ruleMap, templateId, templateInfoMap, tableNames, dataDateFilter, map, dbType);
					if (null == whereSql) {
						continue;
					}
					String columnId = map.get("COL_ID").toString();
					String ruleImpId = map.get("RULE_IMP_ID").toString();

					// For example, table T with clause "x is null" and filter "1=1" gives "...
					// from T where (x is null) and 1=1 group by DIS_BANK_ID". The parentheses keep
					// an OR inside the clause from bypassing the date filter.
					String resultSql = " select DIS_BANK_ID as BANK_ID, count(*) as NUM from " + templateInfoMap.get("TABLE_NAME") + " where (" + whereSql
							+ ") and " + dataDateFilter + " group by DIS_BANK_ID";
					try {
						String startTime = df.format(new Date());
						// Rows are written only for banks that have matching records, because a
						// bank with no errors produces no group.
						List<Map<String, Object>> resultList = JdbcSupportDAO.getJdbcTemplate().queryForList(resultSql);
						String endTime = df.format(new Date());
						for (Map<String, Object> resultMap : resultList) {

							JdbcSupportDAO.getJdbcTemplate().update(insertVerifySql,
									new Object[] { "Y", reportSetId, templateId, dataDate, resultMap.get("BANK_ID").toString(), columnId, ruleImpId, resultMap.get("NUM").toString(),
											startTime, endTime, "SUCCESS" });
						}
					}
					catch (DataAccessException e) {
						logger.error("校验执行失败！RULE_IMP_ID：" + ruleImpId + "，SQL：" + resultSql, e);
						// When the query fails, a single EXCEPTION row is stored under the report
						// set's institution, with count 0 and the literal times "start" and "end",
						// so the failure still appears in the results.
						JdbcSupportDAO.getJdbcTemplate().update(insertVerifySql,
								new Object[] { "Y", reportSetId, templateId, dataDate, reportSet.getInstId(), columnId, ruleImpId, 0, "start", "end", "EXCEPTION" });
					}

					String startTime = df.format(new Date());
					// The total sums every stored count for this rule, template and date. After
					// the delete at the start, these are the rows this run has written for the
					// rule. The CASE turns an empty sum into 0.
					String countSql = "select case when SUM(COUNT_OF_VERIFY) is null then 0 else SUM(COUNT_OF_VERIFY) end from dis_rpt_set_verify where REPORT_SET_ID=?"
					+ "  AND TEMPLATE_ID=? AND RULE_IMP_ID=? AND DATA_DATE=?";
					int summary = JdbcSupportDAO.getJdbcTemplate().queryForObject(countSql, Integer.class,
							new Object[] { reportSetId, templateId, ruleImpId, dataDate });
					String endTime = df.format(new Date());
					try {
						// The total row carries flag "N" and the report set's institution as bank,
						// the same shape as a row from an unsplit template. This lets analysis
						// with splitFlag "N" read both modes alike.
						JdbcSupportDAO.getJdbcTemplate().update(insertVerifySql,
								new Object[] { "N", reportSetId, templateId, dataDate, reportSet.getInstId(), columnId, ruleImpId, summary, startTime, endTime, "SUCCESS" });
					}
					catch (DataAccessException e) {
						logger.error("校验执行失败！RULE_IMP_ID：" + ruleImpId + "，SQL：" + resultSql, e);
						JdbcSupportDAO.getJdbcTemplate().update(insertVerifySql,
								new Object[] { "N", reportSetId, templateId, dataDate, reportSet.getInstId(), columnId, ruleImpId, 0, startTime, endTime, "EXCEPTION" });
					}
				}

			}else{
				for (Map<String, Object> map : verifyConfigList) {
					String whereSql = getWhereSql(ruleMap, templateId, templateInfoMap, tableNames, dataDateFilter, map, dbType);
					if (null == whereSql) {
						continue;
					}
					String columnId = map.get("COL_ID").toString();
					String ruleImpId = map.get("RULE_IMP_ID").toString();

					// startTime is taken before the count, so it is available even when the query
					// fails.
					String startTime = df.format(new Date());
					String resultSql = " SELECT count(*) AS NUM FROM " + templateInfoMap.get("TABLE_NAME") + " WHERE (" + whereSql
							+ ") AND " + dataDateFilter;
					String endTime = null;
					// The count runs inside the try, so a failing rule gets its EXCEPTION row (without an end
					// time) and the remaining rules and templates are still verified.
					try {
						int countResult =  JdbcSupportDAO.getJdbcTemplate().queryForObject(resultSql, Integer.class);
						endTime = df.format(new Date());
						JdbcSupportDAO.getJdbcTemplate().update(insertVerifySql,
								new Object[] { "N", reportSetId, templateId, dataDate, reportSet.getInstId(), columnId, ruleImpId, countResult, startTime, endTime, "SUCCESS" });
					}
					catch (DataAccessException e) {
						logger.error("校验执行失败！RULE_IMP_ID：" + ruleImpId + "，SQL：" + resultSql, e);
						JdbcSupportDAO.getJdbcTemplate().update(insertVerifySql,
								new Object[] { "N", reportSetId, templateId, dataDate, reportSet.getInstId(), columnId, ruleImpId, 0, startTime, endTime, "EXCEPTION" });
					}
				}
			}
		}
	}


	/**
	 * 获取 sql
	 * @param ruleMap
	 * @param templateId
	 * @param templateInfoMap
	 * @param tableNames
	 * @param dataDateFilter
	 * @param verifyConfigMap
	 * @param dbType
	 * @return
	 */
	private String getWhereSql(final Map<String, Map> ruleMap, final String templateId, final Map<String, Object> templateInfoMap, final Set<String> tableNames
			, final String dataDateFilter, final Map<String, Object> verifyConfigMap, final String dbType){
		// Looks first for a database-specific rule under dbType + "." + RULE_ID, then falls back
		// to the plain RULE_ID entry.
		Map rule = ruleMap.get(dbType+"." + verifyConfigMap.get("RULE_ID"));
		if (rule == null) {
			rule = ruleMap.get(verifyConfigMap.get("RULE_ID"));
		}
		// Without a rule, the error is logged and null is returned, which the caller treats as
		// "skip this config".
		if (rule == null) {
			logger.error("", new JesMetaDataDefineException("模板:[" + templateId + "]" + "列:[" + verifyConfigMap.get("COL_ID") + "] " + "的Rule设置不正确，或Rule信息定义不正确"));
			return null;
		}
		// An empty FILTER_SQL is replaced by " 1=1 " in the caller's config row itself, so a rule
		// text that uses FILTER_SQL still yields a valid condition.
		if (StringUtil.isEmpty(verifyConfigMap.get("FILTER_SQL"))) {
			verifyConfigMap.put("FILTER_SQL", " 1=1 ");
		}
		// The rule's V4 text is passed to StringUtil.makeTruthString together with the config row,
		// and the result is the WHERE clause.
		String whereSql = StringUtil.makeTruthString((String) rule.get("V4"), verifyConfigMap);
		// Every table of the report set that appears as a space-delimited word is replaced by a
		// subquery filtered with dataDateFilter, so the rule sees only the data date's rows. A name that
		// is not surrounded by spaces is left as it is.
		for (String tableName : tableNames) {
			if (whereSql.contains(" " + tableName + " ")) {
				// A "name." reference means the rule addresses the table's columns by qualified
				// name. In that case the wrapped table gets an alias and those references are
				// rewritten.
				if (whereSql.contains(tableName + ".")) { // 关联处理
					Pattern p = Pattern.compile(" " + tableName + " ");
					Matcher matcher = p.matcher(whereSql);
					// Counts the space-delimited occurrences of the name. A table that appears two
					// or more times is logged and left unwrapped.
					int count = 0;
					while (matcher.find()) {
						count++;
					}
					if (count >= 2) {
						logger.error("同一张表出现两次不处理！", new JesDebugException(""));
						continue;
					}
					// The alias is the part of the name from index 6 up to its last underscore:
					// "dis_t_acct_info" gives "acct". A name whose last underscore lies before
					// index 6 makes substring throw.
					String alias = tableName.substring(6, tableName.lastIndexOf("_"));
					// The template's own table is wrapped without an alias, and its "name."
					// references stay as written.
					if (tableName.equalsIgnoreCase(templateInfoMap.get("TABLE_NAME").toString())) {
						// replaceAll treats the name as a regular expression and the replacement
						// as a replacement pattern, so a "$" or "\" in dataDateFilter is
						// interpreted rather than copied.
						whereSql = whereSql.replaceAll(" " + tableName + " ", " (select * from  " + tableName + " where " + dataDateFilter + ") ");
						continue;
					} else {
						// Other tables get an alias. For example, " dis_t_acct_info " becomes "
						// (select * from  dis_t_acct_info where <filter>) acct ", and then
						// "dis_t_acct_info." becomes "acct.".
						whereSql = whereSql.replaceAll(" " + tableName + " ", " (select * from  " + tableName + " where " + dataDateFilter + ") " + alias + " ");
						whereSql = whereSql.replace(tableName + ".", alias + ".");
					}
				} else {
					// With no qualified references, the table is wrapped without an alias.
					whereSql = whereSql.replaceAll(" " + tableName + " ", " (select * from  " + tableName + " where " + dataDateFilter + ") ");
				}
				logger.debug("-----" + whereSql + "-----");
			}
		}
		return whereSql;
	}

	/**
	 * Fills a date filter template with the data date and returns "1=1" when there is no filter,
	 * so callers can always AND the result into a WHERE clause.
	 */
	private String getWhereParam(String dataDateFilter, String dataDate) {
		if (!StringUtil.isBlank(dataDateFilter)) {
			SimpleDateFormat dashedFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMdd");
			try {
				// Dashes are removed before parsing, so both yyyy-MM-dd and yyyyMMdd input are
				// accepted. Placeholder date gets the compact form, and date1 gets the dashed form
				// formatted from the parsed date.
				Date date = compactFormat.parse(dataDate.replaceAll("-", ""));
				dataDateFilter = StringUtil
						.makeTruthString(dataDateFilter, new EasyMap().putValue("date", dataDate.replaceAll("-", "")).putValue("date1", dashedFormat.format(date)));
			}
			catch (ParseException e) {
				// On a parse failure, the filter is returned with its placeholders unfilled.
				logger.error("日期格式装换错误", e);
			}
		}
		return StringUtil.isEmpty(dataDateFilter) ? "1=1" : dataDateFilter;
	}

	/**
	 * 跳转页面
	 *
	 * @param modelMap
	 * @return 返回JSP页面
	 */
	public String getPage(ModelMap modelMap, String ssId) {
		// map collects the values read by both script templates merged below.
		Map<String, Object> map = new HashMap<>();
		String setSql = "SELECT REPORT_SET_ID, REPORT_SET_NAME FROM jes_report_set WHERE SS_ID=?";
		List<Map<String, Object>> reportSetList = JdbcSupportDAO.getJdbcTemplate().queryForList(setSql, new Object[] { ssId });

		List<Map<String, String>> analyseTypeMapList = dictionaryService.getDictListFromCache(ssId + CLASSIFY_FIELDS_SUFFIX);

		map.put("ssId", ssId);
		map.put("reportSetList", StringUtil.jsonFromObject(reportSetList));
		map.put("analyseTypeList", analyseTypeMapList);

		// totalFileds is the text of a JavaScript array literal holding the grid's record fields.
		// It starts with fixed names, mostly the keys that statisticsClassifyParameter and
		// completeInst put in result rows, and adds one name per classify field key.
		String totalFileds = "['definitionId','splitFlag','reportSetId','dataDate','BANK_ID','BANK_NAME', 'TEMPLATE_ID', 'TREND', 'STATISTICS', 'PRESTATISTICS'";
		for (Map<String, String> analyseTypeMap : analyseTypeMapList) {
			totalFileds += ",'" + analyseTypeMap.get("key") + "'";
		}
		totalFileds += "]";

		map.put("totalFileds", totalFileds);
		// Export templates are the jes_file_ex entries whose key contains VERIFY_CLASSIFY,
		// selected as KEY and VALUE pairs for the page.
		String ex_sql = "select FILE_KEY KEY,FILE_DESC VALUE from jes_file_ex where file_key like '%VERIFY_CLASSIFY%'";
		List<Map<String, Object>> exportTemplates = JdbcSupportDAO.getJesJdbcTemplate().queryForList(ex_sql);
		map.put("ex", StringUtil.jsonFromObject(exportTemplates));

		// The columns script is merged first and stored in map, so the page script, merged from
		// the same map, can include it under "colums".
		map.put("colums", TextTemplateUtil.mergingByClassPath("vm/toolkit/dataQualityAnalysisColumns.js", map));
		modelMap.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/toolkit/dataQualityAnalysis.js", map));
		return "nojsp4jsWithEcharts";
	}

	/**
	 * 根据拆分标识、报表综合ID、数据日期、分类项ID集合查询符合条件上送数据
	 *
	 * @param splitFlag 拆分标识
	 * @param reportSetId 报表综合ID
	 * @param dataDate 数据日期
	 * @param typeArr 分类项ID集合
	 *
	 * @return List<Map < String, String>>数据集合
	 */
	public List<Map<String, String>> getDataQualityAnalysis(String splitFlag, String reportSetId, String dataDate, String[] typeArr, String ssId, Map<String, String> treeMap) {

		List<Map<String, String>> resultMapList = new ArrayList<>();

		String freqenceSql = "select REPORT_FREQENCE from jes_report_set where REPORT_SET_ID=?";
		// The report frequency decides how a date maps to its period and to the previous period.
		String freqence = JdbcSupportDAO.getJdbcTemplate().queryForObject(freqenceSql, String.class, new Object[] { reportSetId });
		String preDate = null;
		boolean hasDataDate = !StringUtil.isBlank(dataDate);

		// Frequence turns the given date into its period's data date and also yields the previous
		// period's date. Without a date, neither is set and the queries below have no date
		// condition.
		if (hasDataDate) {
			Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freqence));
			dataDate = fre.getDataDate(); // 当前日期
			preDate = fre.prev().getDataDate(); // 前一日期
		}

		String classifySql;
		String preClassifySql;
		List<Map<String, Object>> classifyMapList = new ArrayList<>();
		List<Map<String, Object>> preClassifyMapList = new ArrayList<>();

		// An empty type list returns an empty result, after the frequency lookup has already run.
		if (null == typeArr || typeArr.length == 0) {
			return resultMapList;
		}

		classifySql = getClassifyResultSql(splitFlag, reportSetId, dataDate, typeArr, ssId, treeMap);
		classifyMapList = JdbcSupportDAO.getJesJdbcTemplate().queryForList(classifySql);
		// The previous period is queried only when a date was given. Otherwise PRESTATISTICS stays
		// "0" and TREND equals the current count.
		if (hasDataDate) {
			preClassifySql = getClassifyResultSql(splitFlag, reportSetId, preDate, typeArr, ssId, treeMap);
			preClassifyMapList = JdbcSupportDAO.getJesJdbcTemplate().queryForList(preClassifySql);
		}

		resultMapList = statisticsClassifyParameter(classifyMapList, preClassifyMapList, typeArr, splitFlag, ssId, reportSetId, dataDate);

		return resultMapList;

	}

	/**
	 * 补充机构信息
	 */
	private List<Map<String, String>> completeInst(List<Map<String, String>> resultMapList) {
		// Loads every institution once and indexes it by INST_ID. Rows whose BANK_ID has no
		// institution get no BANK_NAME. The list is changed in place and also returned.
		String instSql = "select INST_ID,INST_NAME from jes_inst";
		List<Map<String, Object>> instMapList = JdbcSupportDAO.getJdbcTemplate().queryForList(instSql);
		Map<String, Map<String, Object>> instMapMap = mapById(instMapList, "INST_ID");
		for (Map<String, String> resultMap : resultMapList) {
			String resultMapBankId = resultMap.get("BANK_ID");
			if (null != instMapMap.get(resultMapBankId)) {
				Map<String, Object> instMap = instMapMap.get(resultMapBankId);
				resultMap.put("BANK_NAME", (String) instMap.get("INST_NAME"));
			}
		}
		return resultMapList;
	}

	/**
	 * List<Map>转成Map<Map> id必须为String类型
	 *
	 * @param parameterMapList List<Map<String, String>>集合
	 * @param id 需要拼接的ID
	 * @return Map<String, Map < String, Object>>
	 */
	private Map<String, Map<String, Object>> mapById(List<Map<String, Object>> parameterMapList, String id) {
		// A null id is stored under "", and a repeated id keeps the last map.
		Map<String, Map<String, Object>> resultmap = new HashMap<>();
		for (Map<String, Object> parameterMap : parameterMapList) {
			Object paraKey = parameterMap.get(id);
			resultmap.put(String.valueOf(paraKey == null ? "" : paraKey), parameterMap);
		}
		return resultmap;
	}

	/**
	 * 统计异常情况发生次数
	 *
	 * @param classifyMapList 分类查询结果集合
	 * @param preClassifyMapList 分类前N日查询结果集合
	 * @param typeArr 分类集合
	 */
	private List<Map<String, String>> statisticsClassifyParameter(List<Map<String, Object>> classifyMapList, List<Map<String, Object>> preClassifyMapList, String[] typeArr, String splitFlag, String ssId,
																  String reportSetId, String dataDate) {

		List<Map<String, String>> resultMapList = new ArrayList<>();

		Map<String, Map<String, Object>> preClassifyMapMap = new HashMap<>();

		String key;
		List<String> typeValueList;

		// The previous period's rows are indexed by their classify values joined in typeArr order,
		// without a separator, after the row's BANK_ID and "|" when split by bank, so that current
		// rows find their counterpart of the same bank.
		for (Map<String, Object> preClassifyMap : preClassifyMapList) {
			key = "Y".equals(splitFlag) ? preClassifyMap.get("BANK_ID") + "|" : "";
			for (String type : typeArr) {
				key += preClassifyMap.get(type);
			}
			preClassifyMapMap.put(key, preClassifyMap);
		}

		for (Map<String, Object> classifyMap : classifyMapList) {
			Map<String, String> resultMap = new HashMap<>();
			typeValueList = new ArrayList<>();
			// The current row's key is built the same way as the previous-period keys, so it finds
			// its counterpart.
			key = "Y".equals(splitFlag) ? classifyMap.get("BANK_ID") + "|" : "";
			for (String type : typeArr) {
				typeValueList.add((String) classifyMap.get(type));
				key += classifyMap.get(type);
			}
			String countOfVerify = String.valueOf(classifyMap.get("COUNT_OF_VERIFY"));
			String bankId = (String) classifyMap.get("BANK_ID");

			// 数据错误项数量
			resultMap.put("STATISTICS", countOfVerify);
			resultMap.put("BANK_ID", bankId);

			String child_sql;
			String definitionId = "";
			// Each classify value is replaced by its text from dictionary type ssId +
			// "_VERIFY_CLS_" + type. queryForObject throws unless exactly one row matches, and any
			// exception falls back to the raw value.
			for (int i = 0; i < typeArr.length; i++) {
				child_sql = "SELECT DICT_VALUE FROM jes_dictionary WHERE DICT_TYPE=? AND SS_ID=? AND DICT_KEY=?";
				String dictType = ssId + CLASSIFY_COL_MIDDLEFIX + typeArr[i];
				try {
					String typeValueText = JdbcSupportDAO.getJdbcTemplate().queryForObject(child_sql, String.class, dictType, ssId, typeValueList.get(i));
					// 具体异常情况分类项次数
					resultMap.put(typeArr[i], typeValueText);

				} catch (Exception e) {
					resultMap.put(typeArr[i], typeValueList.get(i));
				} finally {
					// definitionId is built from raw values. For example, types A and B with
					// values x and y give "A:x,B:y" once the trailing comma is removed.
					definitionId = definitionId + typeArr[i] + ":" + typeValueList.get(i) + ",";
				}
			}
			if (definitionId.endsWith(",")) {
				definitionId = definitionId.substring(0, definitionId.length() - 1);
			}

			// 定义ID
			resultMap.put("definitionId", definitionId);
			// 拆分标识
			resultMap.put("splitFlag", splitFlag);
			// 报表综合id
			resultMap.put("reportSetId", reportSetId);
			// 日期
			resultMap.put("dataDate", dataDate);

			// 与前n日比较的错误项数量
			Map<String, Object> preClassifyMap = preClassifyMapMap.get(key);
			// These defaults cover a row with no previous-period match: PRESTATISTICS is "0" and
			// TREND equals the current count.
			resultMap.put("PRESTATISTICS", "0");
			resultMap.put("TREND", String.valueOf(Long.valueOf(countOfVerify) - 0));

			// With a match, TREND is current minus previous, so 7 against 10 gives "-3".
			if (null != preClassifyMap) {
				String preCount = String.valueOf(preClassifyMap.get("COUNT_OF_VERIFY"));
				resultMap.put("PRESTATISTICS", preCount);
				resultMap.put("TREND", String.valueOf(Long.valueOf(countOfVerify) - Long.valueOf(preCount)));
			}

			resultMapList.add(resultMap);
		}
		// Bank names are added only for split results, because unsplit rows select no BANK_ID
		// column.
		if (StringUtil.isNotBlank(splitFlag) && StringUtil.isY(splitFlag)) {
			completeInst(resultMapList);
		}
		return resultMapList;
	}

	/**
	 * 获取根据拆分标识、报表综合ID、数据日期、分类项ID集合分类分组统计SQLString
	 *
	 * @param splitFlag 拆分标识
	 * @param reportSetId 报表综合ID
	 * @param dataDate 数据日期
	 * @param typeArr 分类项ID集合
	 *
	 * @return String
	 */
	public String getClassifyResultSql(String splitFlag, String reportSetId, String dataDate, String[] typeArr, String ssId, Map<String, String> treeMap) {
		StringBuffer stringBuffer = new StringBuffer();
		StringBuffer condition = new StringBuffer();

		Set<String> classifyFields = getClassifyFields(ssId);
		String outContext = "";
		for (int i = 0; i < typeArr.length; i++) {
			// Type names go into the SQL as column names, so each must be one of the configured
			// classify field keys, or IllegalArgumentException is thrown.
			if (!classifyFields.contains(typeArr[i])) {
				throw new IllegalArgumentException("分类项不存在：" + typeArr[i]);
			}
			String typeChild = "";
			// treeMap keys are node ids built as ssId + "_VERIFY_CLS_" + type + value, so a key
			// that equals that id for its value marks a selected child value of that type. If no
			// entries match, no IN filter is added for that type.
			for (Map.Entry<String, String> entry : treeMap.entrySet()) {
				if (entry.getKey().equals(ssId + CLASSIFY_COL_MIDDLEFIX + typeArr[i] + entry.getValue())) {
					typeChild += "'" + sqlLiteral(entry.getValue()) + "',";
				}
			}
			if (typeChild.endsWith(",")) {
				typeChild = typeChild.substring(0, typeChild.length() - 1);
			}
			// Every type is selected and grouped. treeMap only decides whether an IN filter is
			// added.
			outContext += "t." + typeArr[i] + ",";
			if (StringUtil.isNotBlank(typeChild)) {
				condition.append("and t." + typeArr[i] + " in(" + typeChild + ") ");
			}
		}

		// With splitFlag "Y", typeArr {"A"} and one selected value x, the SQL selects t1.BANK_ID,
		// t.A and the summed count, adds "and t.A in('x')", and ends with "group by
		// t.A,t1.BANK_ID".
		stringBuffer.append("select ");
		if ("Y".equals(splitFlag)) {
			stringBuffer.append(" t1.BANK_ID,");
		}
		stringBuffer.append(outContext);
		stringBuffer.append("sum(nvl(t1.COUNT_OF_VERIFY,0))as COUNT_OF_VERIFY");
		stringBuffer.append(" from dis_verify_config t");
		// The conditions on t1 columns in the WHERE clause drop config rows that have no verify
		// row for the split flag and report set (and the date, when given), so only matched rules
		// are counted.
		stringBuffer.append(" left join dis_rpt_set_verify t1 on t1.RULE_IMP_ID=t.RULE_IMP_ID");
		stringBuffer.append(" where t.SS_ID='" + sqlLiteral(ssId) + "' ");
		if (!StringUtil.isBlank(condition.toString())) {
			stringBuffer.append(condition.toString());
		}
		// A blank date adds no date condition, so the counts of all dates are summed.
		if (!StringUtil.isBlank(dataDate)) {
			stringBuffer.append("and t1.data_date='" + sqlLiteral(dataDate) + "'");
		}
		// SPLIT_BANK_FLAG selects either per-bank rows ("Y") or total rows ("N"), so one query
		// never mixes the two.
		stringBuffer.append(" and t1.SPLIT_BANK_FLAG='" + sqlLiteral(splitFlag) + "' ");
		stringBuffer.append("and t1.REPORT_SET_ID='" + sqlLiteral(reportSetId) + "'");
		if (outContext.endsWith(",")) {
			outContext = outContext.substring(0, outContext.length() - 1);
		}
		stringBuffer.append(" group by " + outContext);
		// In split mode, BANK_ID joins the grouping. The comma is added only when type columns
		// precede it.
		if ("Y".equals(splitFlag)) {
			if (StringUtil.isNotBlank(outContext)) {
				stringBuffer.append(",");
			}
			stringBuffer.append("t1.BANK_ID");
		}

		return stringBuffer.toString();
	}

	/**
	 * Returns the classify field keys of the subsystem. A null dictionary list yields an empty
	 * set, which makes getClassifyResultSql reject every type.
	 */
	private Set<String> getClassifyFields(String ssId) {
		Set<String> fields = new HashSet<String>();
		List<Map<String, String>> analyseTypeMapList = dictionaryService.getDictListFromCache(ssId + CLASSIFY_FIELDS_SUFFIX);
		if (analyseTypeMapList != null) {
			for (Map<String, String> analyseTypeMap : analyseTypeMapList) {
				fields.add(analyseTypeMap.get("key"));
			}
		}
		return fields;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal: a'b becomes
	 * a''b. Null stays null and is concatenated as the text "null".
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 获取子系统下分类项ID树结构集合
	 *
	 * @param ssId 子系统ID
	 *
	 * @return TreeModel
	 */
	public TreeModel getMemberTree(String ssId) {

		List<Map<String, String>> analyseTypeMapList = dictionaryService.getDictListFromCache(ssId + CLASSIFY_FIELDS_SUFFIX);
		List<String> memberList = new ArrayList<>();
		for (Map<String, String> analyseTypeMap : analyseTypeMapList) {
			memberList.add(analyseTypeMap.get("key"));
		}

		// Builds the quoted IN list of classify keys, so keys A and B give 'A','B'.
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < memberList.size(); i++) {
			if (i > 0) {
				stringBuffer.append(",").append("'").append(memberList.get(i)).append("'");
			} else {
				stringBuffer.append("'").append(memberList.get(i)).append("'");
			}
		}

		String querySql = "SELECT DICT_KEY, DICT_VALUE FROM jes_dictionary WHERE DICT_KEY IN (" + stringBuffer.toString() + ") AND SS_ID=?";
		List<Map<String, Object>> rootList = JdbcSupportDAO.getJdbcTemplate().queryForList(querySql, new Object[] { ssId });

		TreeModel treeNodeModels = new TreeModel();
		// Each matching dictionary row becomes an expanded, checked root node. Its children are
		// the entries of dictionary type ssId + "_VERIFY_CLS_" + DICT_KEY.
		for (Map<String, Object> map : rootList) {
			CheckedTreeNodeModel node = getTreeNodeModel(map, ssId);
			node.setExpanded(true);
			node.setChecked(true);
			treeNodeModels.addNode(node, null);

			String childSql = "SELECT * FROM jes_dictionary WHERE DICT_TYPE=? AND SS_ID=?";
			String childDictType = ssId + CLASSIFY_COL_MIDDLEFIX + map.get("DICT_KEY");
			List<Map<String, Object>> childList = JdbcSupportDAO.getJdbcTemplate().queryForList(childSql, new Object[] { childDictType, ssId });

			for (Map<String, Object> childMap : childList) {
				CheckedTreeNodeModel childNode = new CheckedTreeNodeModel();
				String key = (String) childMap.get("DICT_KEY");
				// A child id is its dictionary type followed by its key, which is exactly the
				// treeMap key form that getClassifyResultSql matches. other holds the bare key.
				childNode.setId(childDictType + key);
				childNode.setText((String) childMap.get("DICT_VALUE"));
				childNode.setOther(key);
				childNode.setChecked(true);
				childNode.setIconCls("star-full-icon");
				// Children are attached under their DICT_TYPE, which equals the root node's id set
				// in getTreeNodeModel.
				treeNodeModels.addNode(childNode, (String) childMap.get("DICT_TYPE"));
			}
		}
		return treeNodeModels;
	}

	/**
	 * Builds a root node whose id is the dictionary type of its children and whose text is the
	 * field's dictionary value.
	 */
	private CheckedTreeNodeModel getTreeNodeModel(Map<String, Object> map, String ssId) {
		CheckedTreeNodeModel node = new CheckedTreeNodeModel();
		node.setId(ssId + CLASSIFY_COL_MIDDLEFIX + map.get("DICT_KEY"));
		node.setText((String) map.get("DICT_VALUE"));
		return node;
	}

	/**
	 * 固定报表ID、ssId、dataDate、typeOne(根据字典获取其子项值)后统计COUNT_OF_VERIFY，形成map( "name": "字典值", "data": "COUNT_OF_VERIFY
	 * 值")
	 *
	 * @param reportSetId 报表综合ID
	 * @param dataDate 数据日期
	 * @param ssId 子系统ID
	 * @param typeArr 分类项字段集合
	 *
	 * @return List<Map < String, String>> 数据集合
	 */
	public List<Map<String, String>> getGraphData(String reportSetId, String dataDate, String ssId, String[] typeArr) {

		List<Map<String, String>> result = new ArrayList<>();

		// Only the first classify type is charted, so typeArr needs at least one element.
		String[] firstType = { typeArr[0] };

		String childSql = "SELECT DICT_KEY FROM jes_dictionary WHERE DICT_TYPE=? AND SS_ID=?";
		String childDictType = ssId + CLASSIFY_COL_MIDDLEFIX + typeArr[0];
		List<Map<String, Object>> childMapList = JdbcSupportDAO.getJdbcTemplate().queryForList(childSql, new Object[] { childDictType, ssId });
		// treeMap lists every child value of that type in the key form getClassifyResultSql
		// expects, so all configured values are included in the IN filter.
		Map<String, String> treeMap = new HashMap<>();
		for (Map<String, Object> childMap : childMapList) {
			String value = (String) childMap.get("DICT_KEY");
			treeMap.put(childDictType + value, value);
		}

		// Totals are requested without the bank split, using flag "N" rows.
		List<Map<String, String>> resultMapList = getDataQualityAnalysis("N", reportSetId, dataDate, firstType, ssId, treeMap);

		boolean allZero = true;
		for (Map<String, String> resultMap : resultMapList) {
			Map<String, String> map = new HashMap<>();
			String data = resultMap.get("STATISTICS");
			String name = resultMap.get(typeArr[0]);
			map.put("data", data);
			// name shows the value's text with its count, such as "text(5)".
			map.put("name", name + "(" + data + ")");
			if (!"0".equals(data)) {
				allZero = false;
			}
			result.add(map);
		}
		// When every count is "0", each entry's data becomes "1", giving the entries equal
		// non-zero values while their names keep the real counts.
		if (allZero) {
			for (Map<String, String> map : result) {
				map.put("data", "1");
			}
		}
		// With no rows at all, a single entry is returned. It is named by the type's dictionary
		// value (or the key, if none is found), followed by "(0)", with data "1".
		if (result.size() == 0) {
			List<Map<String, String>> dictListFromCache = dictionaryService.getDictListFromCache(ssId + CLASSIFY_FIELDS_SUFFIX);
			String name = typeArr[0];
			for (Map<String, String> map : dictListFromCache) {
				if (typeArr[0].equals(map.get("key"))) {
					name = map.get("value");
				}
			}
			Map<String, String> map = new HashMap<>();

			map.put("data", "1");
			map.put("name", name + "(" + 0 + ")");
			result.add(map);
		}
		return result;
	}

	/**
	 * 查询报表下拉菜单数据
	 * @param ssId 子系统ID
	 *
	 * @return 报表下拉菜单显示数据
	 */
	public List<Map<String, Object>> getReportSetList(String ssId) {
		String setSql = "SELECT REPORT_SET_ID, REPORT_SET_NAME FROM jes_report_set WHERE SS_ID=?";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(setSql, new Object[] { ssId });
	}

	/**
	 * 获取在报表锁表中被锁定的报表，查询当前被锁定报表列表中存在的报表列表
	 *
	 * @param ssId 子系统ID
	 *
	 * @return Set<String> 锁定的报表ID集合
	 */
	public Set<String> getLockReportSets(String ssId) {
		Set<String> lockReportSets = new HashSet<String>();

		List<Map<String, Object>> reportSetList = getReportSetList(ssId);

		for (Map<String, Object> reportSet : reportSetList) {
			// A report set counts as locked when its "RSV_" + id lock row exists with lock flag
			// "Y". This takes one lookup per report set.
			String lockName = "RSV_" + reportSet.get("REPORT_SET_ID");
			DjobLock djobLock = djobLockMapper.selectByPrimaryKey(lockName);
			if (null != djobLock && StringUtil.isY(djobLock.getLockFlag())) {
				lockReportSets.add((String) reportSet.get("REPORT_SET_ID"));
			}
		}
		return lockReportSets;
	}

	/**
	 * 导出详细校验信息
	 * @param response HttpServletResponse响应对象
	 * @param conditionMap 页面传过来的条件信息
	 *
	 */
	public void reportSetVerifyExport(HttpServletResponse response, Map<String,String> conditionMap){
		String reportSetId = conditionMap.get("reportSetId");
		String dataDate = conditionMap.get("dataDate");
		String sql = getInforSql(conditionMap.get("ssId"),reportSetId,dataDate);
		String fileName = "数据质量分析校验"+conditionMap.get("reportSetName")+"["+dataDate+"]";
		// titleNames and titleFields are matched by position, so both lists must keep the same
		// order and length.
		List<String> titleNames = Arrays.asList("规则编号","报表","列","规则类型","规则描述","分机构","机构号","错误数","开始时间","结束时间","执行结果");
		List<String> titleFields = Arrays.asList("RULE_IMP_ID","TEMPLATE_NAME","COL_NAME","INFO_VALUE","RULE_DES","SPLIT_BANK_FLAG","BANK_ID","COUNT_OF_VERIFY","START_TIME","END_TIME","SQL_INFO");
		// dictionary maps a column to its codes, each code to a map holding "value". This turns
		// SPLIT_BANK_FLAG Y/N and SQL_INFO SUCCESS/EXCEPTION into display text.
		Map<String, Map<String, Map<String,String>>> dictionary = new HashMap<String,Map<String,Map<String,String>>>();

		//SPLIT_BANK_FLAG值字典
		Map<String, Map<String,String>> splitBankFlagMap = new HashMap<String, Map<String,String>>();
		splitBankFlagMap.put("Y", MapUtil.mapAnyString("value","是") );
		splitBankFlagMap.put("N", MapUtil.mapAnyString("value","否") );
		dictionary.put("SPLIT_BANK_FLAG", splitBankFlagMap);

		//SQL_INFO 值字典
		Map<String, Map<String,String>> sqlInfoMap = new HashMap<String, Map<String,String>>();
		sqlInfoMap.put("SUCCESS", MapUtil.mapAnyString("value","完成") );
		sqlInfoMap.put("EXCEPTION", MapUtil.mapAnyString("value","异常") );
		dictionary.put("SQL_INFO", sqlInfoMap);
		excelExportService.export(sql, response, fileName, titleNames, titleFields, dictionary);
	}

	/**
	 * 根据子系统id获取报表校验详细信息sql语句
	 * @param ssId
	 * @param reportSetId
	 * @param dataDate
	 * @return
	 */
	public String getInforSql(String ssId,String reportSetId,String dataDate){
		Map<String,String> conditionMap = new HashMap<String,String>();
		// Blank arguments add no condition. The filled map and the SQL with its ${condition}
		// placeholder go to JdbcUtil.makeSqlCondition.
		if(StringUtils.isNotBlank(reportSetId)){
			conditionMap.put("f.sv.REPORT_SET_ID:eq", reportSetId);
		}
		if(StringUtils.isNotBlank(dataDate)){
			conditionMap.put("f.sv.DATA_DATE:eq", dataDate);
		}
		// Joins each result row to its rule config, its template, and the RULE_DEFINE entry whose
		// INFO_VALUE labels the rule type. Rows whose template belongs to another subsystem are
		// excluded, and the newest dates and highest counts come first.
		String infosSql = "select sv.SPLIT_BANK_FLAG,sv.REPORT_SET_ID,sv.DATA_DATE,sv.BANK_ID,sv.COUNT_OF_VERIFY,sv.START_TIME,sv.END_TIME,vc.RULE_DES,"
				+ " vc.COL_NAME,tp.TEMPLATE_NAME,sv.RULE_IMP_ID,jdi.INFO_VALUE,sv.TEMPLATE_ID,sv.COLUMN_ID,SQL_INFO from dis_rpt_set_verify sv"
				+ " left join DIS_VERIFY_CONFIG vc on sv.RULE_IMP_ID=vc.RULE_IMP_ID "
				+ " left join DIS_TEMPLATE_INFO tp on sv.TEMPLATE_ID=tp.TEMPLATE_ID"
				+ " left join (select INFO_TYPE,INFO_KEY,INFO_VALUE,SS_ID from jes_dev_info where INFO_TYPE='RULE_DEFINE' AND ss_id='DIS') jdi "
				+ " on vc.RULE_ID=jdi.INFO_KEY  where tp.SS_ID='"+sqlLiteral(ssId)+"' ${condition} order by sv.DATA_DATE desc,sv.COUNT_OF_VERIFY desc,sv.TEMPLATE_ID,sv.COLUMN_ID";
		return JdbcUtil.makeSqlCondition(conditionMap, infosSql);
	}

	/**
	 * 获取分页总记录数接口前端使用
	 * @param ssId
	 * @param reportSetId
	 * @param dataDate
	 * @return
	 */
	public String getCountSql(String ssId,String reportSetId,String dataDate){
		Map<String,String> conditionMap = new HashMap<String,String>();
		if(StringUtils.isNotBlank(reportSetId)){
			conditionMap.put("f.sv.REPORT_SET_ID:eq", reportSetId);
		}
		if(StringUtils.isNotBlank(dataDate)){
			conditionMap.put("f.sv.DATA_DATE:eq", dataDate);
		}
		// Builds a count over the same template join as getInforSql, with the same condition map.
		String countSql = "select count(sv.template_id) from dis_rpt_set_verify sv"
				+ " left join DIS_TEMPLATE_INFO tp on sv.TEMPLATE_ID=tp.TEMPLATE_ID"
				+ " where  tp.SS_ID='"+sqlLiteral(ssId)+"' ";
		return JdbcUtil.makeSqlCondition(conditionMap, countSql);
	}

	/**
	 * 近12期时间序列数据
	 *
	 * @param splitFlag 拆分标识
	 * @param reportSetId 报表综合ID
	 * @param dataDate 数据日期
	 * @param typeArr 分类项ID集合
	 *
	 * @return List<Map < String, String>>数据集合
	 */
	public List<Map<String, String>> sequentialData(String splitFlag, String reportSetId, String dataDate, String[] typeArr, String ssId, Map<String, String> treeMap) {

		List<Map<String, String>> resultMapList = new ArrayList<>();

		Map<String, String> yearsDateMap = new HashMap<>();

		String freqenceSql = "select REPORT_FREQENCE from jes_report_set where REPORT_SET_ID=?";
		String freqence = JdbcSupportDAO.getJdbcTemplate().queryForObject(freqenceSql, String.class, new Object[] { reportSetId });

		// Walks back twelve periods. The first pass stores the period of dataDate, and each later
		// pass steps to the period before the last one, giving P0, P-1 and so on down to P-11.
		for (int i = 1; i < 13; i++) {
			Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freqence));
			dataDate = fre.getDataDate(); // 当前日期
			String preDate = fre.prev().getDataDate(); // 前一日期
			if (i == 1) {
				// Keys are the dates without dashes, mapped to the form passed to the SQL.
				yearsDateMap.put(dataDate.replace("-", ""), dataDate);
			} else {
				dataDate = preDate;

				yearsDateMap.put(preDate.replace("-", ""), preDate);
			}
		}

		Set<String> keySet = yearsDateMap.keySet();
		Object[] arr = keySet.toArray();
		// Sorting the compact keys as strings puts the periods oldest first.
		Arrays.sort(arr);

		for (Object key : arr) {
			String classifyResultSql  = getClassifyResultSql(splitFlag, reportSetId, yearsDateMap.get(key), typeArr, ssId, treeMap);
			List<Map<String, Object>> classifyMapList = JdbcSupportDAO.getJesJdbcTemplate().queryForList(classifyResultSql);
			Map<String, String> map = new HashMap<>();
			map.put("name", key+"");
			map.put("data", "0");
			// data is taken only when the query returns exactly one group. Several groups, from
			// several types, selected values or banks, leave it at "0".
			if (null != classifyMapList && classifyMapList.size() == 1) {
				String data = String.valueOf(classifyMapList.get(0).get("COUNT_OF_VERIFY"));
				map.put("data", data);
			}
			resultMapList.add(map);
		}

		return resultMapList;
	}
}
