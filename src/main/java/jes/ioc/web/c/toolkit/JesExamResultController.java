/*
 * Spring MVC controller for the exam results of one subsystem, with every mapping gated by
 * f=exam.0002. It renders a page script, returns paged result lists and per-result detail lists as
 * JSON, deletes one user's result for one exam, and streams a zip of two spreadsheets. In the
 * export, a filtered query over exam_result runs first. Each main row's GL_KEY then drives a query
 * for the exam_result_detail rows whose SUBLIST_KEY matches. Each header list and its field list
 * line up column by column, so changing one means changing the other in the same position.
 */
package jes.ioc.web.c.toolkit;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.toolkit.JesExamResultService;
import jes.pub.model.ResultMsg;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MybatisSupportDao;
import jes.tools.zip.output.ZipEntry;
import jes.tools.zip.output.ZipOutputStream;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.JdbcUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JesExamResultController {
	
	private final static Logger logger = LoggerFactory
			.getLogger(JesExamResultController.class);
	
	// 成绩主表头
	private final static List<String> resultHeader = Collections
			.unmodifiableList(ListUtil.makeList(
					"子系统", "用户ID", "用户名", "试卷编号", "所得分数", "是否通过",
					"机构", "数据日期", "子表关联键"));

	// 成绩明细表头
	private final static List<String> resultDetailHeader = Collections
			.unmodifiableList(ListUtil.makeList(  "用户ID", "试卷编号", 
					"问题题干", "所选答案", "正确答案","是否正确", "机构号", "数据日期",
					"主表关联键"));
	// 成绩主表字段
	private final static List<String> resultFields = Collections
			.unmodifiableList(ListUtil.makeList("SS_ID",
					"USER_ID", "USER_NAME", "EXAM_ID", "SCORE",
					"PASS_FLAG", "DIS_BANK_ID", "DIS_DATA_DATE", "GL_KEY"));
	// 成绩明细字段
	private final static List<String> resultDetailFields = Collections
			.unmodifiableList(ListUtil.makeList( "USER_ID", "EXAM_ID",
					"QUESTION_NAME", "ANSWER", "CORRECT_ANSWER", "CORRECT_FLAG",
					"DIS_BANK_ID", "DIS_DATA_DATE", "SUBLIST_KEY"));

	@Autowired
	private JesExamResultService jesExamResultService;

	@Autowired
	private ExcelExportService excelExportService;

	/**
	 * The mapper's BaseResultMap properties and the ssId go into a classpath template, and the
	 * merged script is handed to the "nojsp4js" view as jsContent.
	 */
	@RequestMapping(value = "examResult.do", params = "f=exam.0002")
	public String examResult(ModelMap modelMap, @RequestParam("ssId") String ssId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ssId", ssId);
		params.put("resultFields", MybatisSupportDao
				.getResultMapProperty("jes.ioc.dao.toolkit.ExamResultMapper.BaseResultMap"));
		modelMap.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/toolkit/jesExamResult.js", params));
		return "nojsp4js";
	}
	
	@RequestMapping(value = "getExamResultList.ajax", params = "f=exam.0002")
	@ResponseBody
	public Map<String, Object> getExamResultList(@RequestParam("ssId") String ssId,
			@RequestParam Map<String, String> conditionMap, @RequestParam("start") int start,
			@RequestParam("limit") int limit){
		// The bound map holds every request parameter, so this entry overwrites any client-sent
		// SS_ID filter and pins the list to the given ssId.
		conditionMap.put("f.SS_ID:eq", ssId);
		// RowBounds takes an offset and a row count, so start=20 and limit=10 asks for the 21st to
		// 30th rows.
		return jesExamResultService.getExamResultList(conditionMap, new RowBounds(start, limit));
	}
	
	@RequestMapping(value = "getExamResultDetailList.ajax", params = "f=exam.0002")
	@ResponseBody
	public Map<String, Object> getExamResultDetailList(@RequestParam("glKey") String glKey){
		// glKey is a main result's GL_KEY, which the detail rows carry as SUBLIST_KEY.
		return jesExamResultService.getExamResultDetailList(glKey);
	}
	
	@RequestMapping(value = "deleteExamResult.ajax", params = "f=exam.0002")
	@ResponseBody
	public ResultMsg deleteExamResult(@RequestParam("userId") String userId, 
			@RequestParam("examId") String examId){
		try{
			jesExamResultService.deleteExamResult(userId, examId);
		}catch(Exception e){
			// Failures come back as a ResultMsg with success false and the exception message
			// rather than as an error status.
			e.printStackTrace();
			return new ResultMsg(false, "删除考核结果失败["+e.getMessage()+"]");
		}
		return new ResultMsg(true, "删除考核结果成功");
	}
	
	@RequestMapping(value = "exportExamResult.ajax", params = "f=exam.0002")
	@ResponseBody
	public void exportExamResult(
			@RequestParam Map<String, String> conditionMap,
			HttpServletResponse response) {
		// The second-resolution timestamp gives each export its own download name.
		String fileName = "考试结果_" + DateUtil.getNow("yyyyMMddHHmmss") + ".zip";
		DownloadUtil.makeResponseHeader(response, fileName);
		// The always-true (1=1) keeps the where clause valid whatever JdbcUtil appends from the
		// request parameters, including nothing.
		String sql = "select * from exam_result where (1=1)";
		sql = JdbcUtil.makeSqlCondition(conditionMap, sql);
		List<String> fileNameList = new ArrayList<String>();
		SXSSFWorkbook resultBook = null;
		SXSSFWorkbook resultDetailBook = null;
		ZipOutputStream zos = null;
		try {
			// SXSSF workbooks stream rows out instead of holding the whole sheet in memory, which
			// suits large result sets.
			resultBook = new SXSSFWorkbook();
			resultDetailBook = new SXSSFWorkbook();
			// 结果主表数据
			final SXSSFSheet sheet = resultBook.createSheet();
			// 结果明细表数据
			final SXSSFSheet detailSheet = resultDetailBook.createSheet();
			// The extractor sees the whole result set once and fills both sheets in a single pass.
			JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor<Object>() {
				@Override
				public Object extractData(ResultSet resultSet) throws SQLException {
					excelExportService.makeTitle(resultHeader, sheet);
					excelExportService.makeTitle(resultDetailHeader, detailSheet);
					// Both counters are pre-incremented before use, so data starts at row index 1
					// and row 0 stays free for the titles.
					int rows = 0;
					int detailRow = 0;
					while (resultSet.next()) {
						int c = 0;
						SXSSFRow r = sheet.createRow(++rows);
						for(String field : resultFields){
							SXSSFCell cell = r.createCell(c++);
							// Null columns are written through nvl, and each column index follows
							// resultFields order.
							String value = StringUtil.nvl(resultSet.getString(field));
							cell.setCellValue(new XSSFRichTextString(value));
						}
						// Each main row costs one more query, so N main rows mean N+1 queries in
						// total.
						String glKey = resultSet.getString("GL_KEY");
						// 查询明细表信息
						String detailSql = "select * from exam_result_detail where SUBLIST_KEY=?";
						List<Map<String, Object>> detailList = 
								JdbcSupportDAO.getJdbcTemplate().queryForList(detailSql, glKey);
						for(Map<String, Object> detailMap : detailList){
							int detailCol = 0;
							// detailRow is shared across all main rows, so details stack in one
							// sheet: main rows with 3 and 2 details fill detail rows 1 to 5.
							SXSSFRow detailSheetRow = detailSheet.createRow(++detailRow);
							for(String field : resultDetailFields){
								SXSSFCell cell = detailSheetRow.createCell(detailCol++);
								String value = StringUtil.nvl(detailMap.get(field));
								cell.setCellValue(new XSSFRichTextString(value));
							}
						}
					}
					return null;
				}
			});
			// The write order fixes index 0 as the main workbook's file and index 1 as the detail
			// file, and the two zip entries below rely on that.
			excelExportService.writeWorkbook(resultBook, fileNameList);
			excelExportService.writeWorkbook(resultDetailBook, fileNameList);
			try {
				// The zip wraps the servlet output stream, so the download headers must already be
				// set.
				zos = new ZipOutputStream(response.getOutputStream());
			} catch (IOException e) {
				logger.error("压缩包文件构建异常", e);
			}
			ZipEntry mainEntry = new ZipEntry("MAIN_EXAM_RESULT.xlsx");
			ZipEntry detailEntry = new ZipEntry("EXAM_RESULT_DETAIL.xlsx");
			excelExportService.writeZipEntry(fileNameList.get(0), zos, mainEntry);
			excelExportService.writeZipEntry(fileNameList.get(1), zos, detailEntry);
			try {
				zos.flush();
				zos.close();
			} catch (IOException e) {
				logger.error("导出数据失败：", e);
			}
		} catch (Exception e) {
			logger.error("", e);
			// If bytes have already gone out, the response is left as is; otherwise it is cleared
			// and turned into a 500.
			if (!response.isCommitted()) {
				response.reset();
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			// Both workbooks are closed here whether or not the export succeeded.
			try {
				if (resultBook != null) {
					resultBook.close();
				}
				if (resultDetailBook != null) {
					resultDetailBook.close();
				}
			} catch (IOException e) {
				logger.error("", e);
			}
		}
	}

}
