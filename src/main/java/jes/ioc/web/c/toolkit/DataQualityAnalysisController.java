/*
 * Serves the data quality analysis pages and their Ajax calls, handing most of the work to
 * DataQualityAnalysisService. Page entries either take their view name from the service or merge a
 * script template into the jsContent model attribute. Verification works in two steps:
 * checkReportSetVerify counts earlier verify rows for a report set and date, and reportSetVerify
 * takes a per-report-set lock, then runs the batch on AsynRunner and releases the lock when it
 * ends. List endpoints page through results with JdbcUtil.getPagingConditonResult, and the export
 * endpoints write Excel straight into the servlet response.
 */
package jes.ioc.web.c.toolkit;

import httl.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.toolkit.DataQualityAnalysisService;
import jes.ioc.s.toolkit.ExportExcelByFixedTemplateService;
import jes.pub.entity.AuditLog;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesLocksmithService;
import jes.tools.calc.Context;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 质量分析校验对应Controller
 */
@SuppressWarnings("serial")
@Controller
public class DataQualityAnalysisController {

    /**
     * Shared by the asynchronous batch task and the template export error path.
     */
    private Logger logger = Logger.getLogger(DataQualityAnalysisController.class);

    @Autowired
    private DataQualityAnalysisService dataQualityAnalysisService;

    @Autowired
    private JesLocksmithService jesLocksmithService;

    @Autowired
    private AsynRunner asynRunner;

    @Autowired
    private AuditLogService auditLogService;

    @Autowired
    private ExportExcelByFixedTemplateService excelByFixedTemplateService;

    /**
     * 打开页面对应的action
     */
    @RequestMapping(value = "dataQualityAnalysis.do", params = "f=*.0403")
    public String dataQualityAnalysisPage(ModelMap modelmap,
                                          @RequestParam("ssId") String ssId) {

        return dataQualityAnalysisService.getPage(modelmap, ssId);
    }

    /**
     * 获取校验数据的action
     */
    @ResponseBody
    @RequestMapping(value = "getDataQualityAnalysis.ajax", params = "f=*.0405.getDataQualityAnalysis")
    public Object getDataQualityAnalysis(
            @RequestParam("splitFlag") String splitFlag,
            @RequestParam("reportSetId") String reportSetId,
            @RequestParam("dataDate") String dataDate,
            @RequestParam(value = "typeArr", required = false) String[] typeArr,
            @RequestParam("ssId") String ssId,
            @RequestParam(value = "treeMap", required = false) String treeStr) {

        // A blank or missing treeMap parameter is parsed as "{}", so the service receives an empty
        // map rather than a blank string to parse.
        Map<String, String> treeMap = StringUtil.mapFromjson(StringUtil.isBlank(treeStr) ? "{}" : treeStr);

        return dataQualityAnalysisService.getDataQualityAnalysis(splitFlag, reportSetId, dataDate, typeArr, ssId, treeMap);
    }


    /**
     * 页面初始加载树
     */
    @ResponseBody
    @RequestMapping(value = "getMemberTree.ajax", params = "f=*.0406.getMemberTree")
    public TreeModel getMemberTree(@RequestParam("ssId") String ssId) {
        return dataQualityAnalysisService.getMemberTree(ssId);
    }

    /**
     * 获取图表数据的action
     */
    @ResponseBody
    @RequestMapping(value = "getGraphData.ajax", params = "f=*.0407.getGraphData")
    public Object getGraphData(@RequestParam("reportSetId") String reportSetId,
                               @RequestParam("dataDate") String dataDate,
                               @RequestParam("ssId") String ssId,
                               @RequestParam("typeArr") String[] typeArr) {

        return dataQualityAnalysisService.getGraphData(reportSetId, dataDate, ssId, typeArr);

    }

    /**
     * 数据校验Tab入口
     */
    @RequestMapping(value = "dataQualityAnalysisVerify.do", params = "f=*.0410")
    public String dataQualityAnalysisVerify(ModelMap modelMap, @RequestParam("ssId") String ssId) {
        Map<String, Object> map = new HashMap<>();
        map.put("ssId", ssId);
        // The report set list is serialized to JSON so the script template can embed it directly.
        map.put("reportSetList", StringUtil.jsonFromObject(dataQualityAnalysisService.getReportSetList(ssId)));
        modelMap.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/toolkit/dataQualityAnalysisVerify.js", map));
        // The merged script travels in jsContent and is rendered by this view.
        return "nojsp4jsWithEcharts";
    }

    /**
     * 数据校验Tab入口(校验该报表是否校验过)
     */
    @ResponseBody
    @RequestMapping(value = "checkReportSetVerify.ajax", params = "f=*.0410.checkReportSetVerify")
    public Map<String, Object> checkReportSetVerify(@RequestParam("ssId") String ssId,
                                                    @RequestParam("reportSetId") String reportSetId,
                                                    @RequestParam("dataDate") String dataDate) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        // The join on jes_report_set limits the count to verify rows whose report set belongs to
        // the given subsystem, for that exact data date.
        String checkSql = "select count(*) from dis_rpt_set_verify t "
                + " left join jes_report_set jrs on t.REPORT_SET_ID=jrs.REPORT_SET_ID "
                + " where jrs.SS_ID=? and t.REPORT_SET_ID=? and t.DATA_DATE=?";
        int count = JdbcSupportDAO.getJdbcTemplate().queryForObject(checkSql,
                Integer.class, new Object[]{ssId, reportSetId, dataDate});

        // success is true either way. ckeckMsgType "2" only marks that an earlier verification
        // exists for this report set and date.
        if (count > 0) {
            result.put("ckeckMsgType", "2");
        }
        return result;

    }

    /**
     * 数据校验跑批
     */
    @ResponseBody
    @RequestMapping(value = "reportSetVerify.ajax", params = "f=*.0410.reportSetVerify")
    public Map<String, Object> reportSetVerify(@RequestParam("ssId") final String ssId,
                                               @RequestParam("reportSetId") final String reportSetId,
                                               @RequestParam("dataDate") final String dataDate) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        // The lock name holds only the report set id, so two dates of the same report set cannot
        // run at once. objectKey adds the date only for audit and log text.
        String lockName = "RSV_" + reportSetId;
        final String objectKey = lockName + "#" + dataDate;

        String checkKey = null;
        try {
            // The name is registered before tryLock. If locking fails, the reply carries
            // ckeckMsgType "1" with success still true, and no batch is started.
            jesLocksmithService.register(lockName);
            checkKey = jesLocksmithService.tryLock(lockName);
        } catch (JesLocksmithService.LockFailureException e) {
            result.put("ckeckMsgType", "1");
            return result;
        }

        // A final copy is needed because the anonymous Runnable cannot capture checkKey, which is
        // assigned more than once.
        final String key = checkKey;

        // The reply is sent as soon as the task is queued, so it never reflects the batch outcome.
        // The lock stays held until the task ends.
        asynRunner.run(new Runnable() {

            @Override
            public void run() {
                try {
                    // 1、写入日志
                    addAuditLog(ssId, objectKey, "[" + objectKey + "],开始跑批！");
                    // 2、执行跑批
                    dataQualityAnalysisService.dataVerifyAndQualityAnalysis(reportSetId, dataDate, ssId);

                } catch (Exception e) {
                    // Batch failures reach only the log; the caller has already had its reply.
                    logger.error("[" + objectKey + "],跑批时出现异常，结束！", e);
                } finally {
                    // Unlocking with the key returned by tryLock in finally releases the lock even
                    // when the audit write or the batch throws.
                    jesLocksmithService.unlock(lockName, key);
                }
            }
        });

        return result;

    }

    /**
     * 分页获取上次跑批具体的信息
     */
    @ResponseBody
    @RequestMapping(value = "getReportSetVerifyList.ajax", params = "f=*.0410.getReportSetVerifyList")
    public Map<String, Object> getReportSetVerifyList(@RequestParam("ssId") String ssId,
                                                      @RequestParam("start") int start,
                                                      @RequestParam("limit") int limit,
                                                      @RequestParam(value = "reportSetId", required = false) String reportSetId,
                                                      @RequestParam(value = "dataDate", required = false) String dataDate) {

        // 构造查询条件Map
        Map<String, String> conditionMap = new HashMap<>();

        // Keys take the f.column:operator form that JdbcUtil.getPagingConditonResult reads along
        // with the ${condition} placeholder in the SQL below.
        if (StringUtils.isNotBlank(reportSetId)) {
            conditionMap.put("f.t.REPORT_SET_ID:eq", reportSetId);
        }

        if (StringUtils.isNotBlank(dataDate)) {
            conditionMap.put("f.t.DATA_DATE:eq", dataDate);
        }

        // ssId拼接进SQL，需转义单引号
        String infosSql = "select distinct t.REPORT_SET_ID,jrs.REPORT_SET_NAME,t.DATA_DATE "
                + "from dis_rpt_set_verify t "
                + " left join jes_report_set jrs on t.REPORT_SET_ID=jrs.REPORT_SET_ID "
                + "where jrs.SS_ID='" + ssId.replace("'", "''") + "' ${condition}" + " order by t.DATA_DATE desc";

        // Wrapping the distinct query as a subquery makes the total count distinct rows, with the
        // same ${condition} filter applied.
        String totalSql = "select count(ct.REPORT_SET_ID) from " + "(" + infosSql + ") ct";

        // The result map carries the page rows under "infos", each row a map keyed by column name.
        Map<String, Object> map = JdbcUtil.getPagingConditonResult(start, limit, conditionMap, infosSql, totalSql);

        // 标记上次锁定的表
        Set<String> lockReportSets = dataQualityAnalysisService.getLockReportSets(ssId);
        List<Map<String, Object>> infos = (List<Map<String, Object>>) map.get("infos");

        // Rows are marked only when there are both locked report sets and rows on this page.
        if (CollectionUtils.isNotEmpty(lockReportSets) && CollectionUtils.isNotEmpty(infos)) {
            for (Map<String, Object> info : infos) {
                // Each id is removed from the set after its first match. Rows are sorted by date
                // descending, so with rows (A, newer) and (A, older) only the newer row turns red.
                if (lockReportSets.contains(info.get("REPORT_SET_ID"))) {
                    info.put("REPORT_SET_NAME", "<font color=red>" + info.get("REPORT_SET_NAME") + "</font>");
                    lockReportSets.remove(info.get("REPORT_SET_ID"));
                }
            }
        }

        // The map is returned with the marked names already in place.
        return map;

    }

    /**
     * 分页获取上次跑批具体的信息
     */
    @ResponseBody
    @RequestMapping(value = "getReportSetVerifyDetailList.ajax", params = "f=*.0410.getReportSetVerifyDetailList")
    public Map<String, Object> getReportSetVerifyDetailList(@RequestParam("ssId") String ssId,
                                                            @RequestParam(value = "reportSetId", required = false) String reportSetId,
                                                            @RequestParam(value = "dataDate", required = false) String dataDate,
                                                            @RequestParam("start") int start,
                                                            @RequestParam("limit") int limit) {

        // 构造查询条件Map
        Map<String, String> conditionMap = new HashMap<>();

        // conditionMap stays empty here. Filtering by report set and date is built into the SQL by
        // the service.
        String infosSql = dataQualityAnalysisService.getInforSql(ssId, reportSetId, dataDate);

        String totalSql = dataQualityAnalysisService.getCountSql(ssId, reportSetId, dataDate);

        return JdbcUtil.getPagingConditonResult(start, limit, conditionMap, infosSql, totalSql);

    }

    /**
     * 数据校验导出对应的action
     */
    @RequestMapping(value = "reportSetVerifyExport.ajax", params = "f=*.0410.reportSetVerifyExport")
    public void reportSetVerifyExport(HttpServletResponse response, @RequestParam Map<String, String> conditionMap) {
        // Every request parameter is passed on as the condition map.
        dataQualityAnalysisService.reportSetVerifyExport(response, conditionMap);
    }

    /**
     * Builds an audit record with fixed operation type and object labels, stamped with the current
     * user and time. The only caller ignores the returned int.
     */
    private int addAuditLog(String ssId, String objectKey, String content) {
        AuditLog auditLog = new AuditLog();
        auditLog.setSsId(ssId);
        auditLog.setOperType("通过前台运行任务");
        auditLog.setOperObject("质量分析校验任务");
        auditLog.setOperObjectKey(objectKey);
        auditLog.setOperContent(content);
        auditLog.setOperUser(LoginManager.getUserId());
        auditLog.setOperDateTime(DateUtil.getNowTime());
        return auditLogService.addAuditLog(auditLog);
    }

    /**
     * 按模板导出Excel
     */
    @RequestMapping(value = "exportExcelByTemplate.ajax", params = "f=*.0408.export")
    @ResponseBody
    public void exportExcelByTemplate(HttpServletResponse response, @RequestParam Map<String, String> conditionMap) {
        try {
            Context context = new Context();
            // userId and nowDate are added to the request parameters so the template context can
            // use them.
            conditionMap.put("userId", LoginManager.getUserId());
            conditionMap.put("nowDate", DateUtil.getToday());

            String dataDate = conditionMap.get("dataDate");
            String freqenceSql = "select REPORT_FREQENCE from jes_report_set where REPORT_SET_ID=?";
            // Spring's queryForObject throws when no report set row matches. The catch below then
            // logs it, and nothing is exported but an error status.
            String freqence = JdbcSupportDAO.getJdbcTemplate().queryForObject(freqenceSql,
                    String.class, new Object[]{conditionMap.get("reportSetId")});
            // The data date is normalized to the report set's frequency. prev() then gives the
            // preceding period's date, stored as preDataDate.
            Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freqence));
            dataDate = fre.getDataDate();
            conditionMap.put("dataDate", dataDate);

            String preDataDate = fre.prev().getDataDate();
            conditionMap.put("preDataDate", preDataDate);
            conditionMap.put("splitFlag", conditionMap.get("splitFlag"));
            conditionMap.put("reportSetId", conditionMap.get("reportSetId"));
            String ssId = conditionMap.get("ssId");
            String fileTemplateId = conditionMap.get("fileTemplateId");
            conditionMap.put("ssId", conditionMap.get("ssId"));
            conditionMap.put("fileTemplateId", conditionMap.get("fileTemplateId"));

            // Every request parameter, plus the added and normalized values, becomes a template
            // variable.
            context.putAll(conditionMap);

            excelByFixedTemplateService.exportFixedTemplateExcel(ssId, fileTemplateId, context, response);
        } catch (Exception e) {
            logger.error("exportExcelByTemplate：", e);
            // If part of the file has already been streamed, nothing can be reset, and the failure
            // shows only in the log.
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }

    }

    @ResponseBody
    @RequestMapping(value = "sequentialData.ajax", params = "f=*.0409.sequentialData")
    public Object sequentialData(@RequestParam("splitFlag") String splitFlag,
                                 @RequestParam("reportSetId") String reportSetId,
                                 @RequestParam("dataDate") String dataDate,
                                 @RequestParam("ssId") String ssId,
                                 @RequestParam("definitionId") String definitionId) {
        // definitionId is read as "type:value" pairs separated by commas. For example, "A:1,B:2"
        // gives keys ssId_VERIFY_CLS_A1 → "1" and ssId_VERIFY_CLS_B2 → "2", with types [A, B]. A
        // pair with no colon throws ArrayIndexOutOfBoundsException.
        String[] pairs = definitionId.split(",");
        Map<String, String> treeMap = new HashMap<>();
        List<String> types = new ArrayList<>();
        for (String pair : pairs) {
            String[] typeAndValue = pair.split(":");
            String key = ssId + "_VERIFY_CLS_" + typeAndValue[0] + typeAndValue[1];
            String value = typeAndValue[1];
            treeMap.put(key, value);
            types.add(typeAndValue[0]);
        }
        String[] typeArr = types.toArray(new String[types.size()]);
        return dataQualityAnalysisService.sequentialData(splitFlag, reportSetId, dataDate, typeArr, ssId, treeMap);
    }
}
