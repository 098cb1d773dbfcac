/*
 * Provides admin endpoints for a subsystem's question bank, and every mapping requires the request
 * parameter f=exam.0001. examQuestion renders the management script with ssId and the properties
 * of the ExamQuestionsMapper result map. The list, add, update, delete and import endpoints
 * delegate to JesExamQuestionService and turn exceptions into failure results. exportExamQuestion
 * streams matching exam_questions rows into an .xlsx download; header and fields are parallel
 * lists, so export column i is titled header[i] and filled from column fields[i].
 */
package jes.ioc.web.c.toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.entity.toolkit.ExamQuestions;
import jes.ioc.s.toolkit.JesExamQuestionService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ResultMsg;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MybatisSupportDao;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.JdbcUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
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
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class JesExamQuestionController {
	private static final Logger logger = LoggerFactory.getLogger(JesExamQuestionController.class);
	/**
	 * Must keep the same length and order as fields, since both are walked by column index.
	 */
	private static final List<String> header = Collections.unmodifiableList(ListUtil.makeList(new String[]{
			"子系统","考题ID","考题题干","答案A","答案B","答案C","答案D","正确答案","机构号","数据日期","操作人"}));
	private static final List<String> fields = Collections.unmodifiableList(ListUtil.makeList(new String[]{
			"SS_ID","QUESTION_ID","QUESTION_NAME","ANSWER_A","ANSWER_B","ANSWER_C","ANSWER_D","CORRECT_ANSWER"
			,"DIS_BANK_ID","DIS_DATA_DATE","DIS_USER"}));
	@Autowired
	private JesExamQuestionService jesExamQuestionService;
	@Autowired
	private ExcelExportService excelExportService;
	@RequestMapping(value = "examQuestion.do", params = "f=exam.0001")
	public String examQuestion(ModelMap modelMap, @RequestParam("ssId") String ssId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ssId", ssId);
		params.put("questionFields", MybatisSupportDao.getResultMapProperty("jes.ioc.dao.toolkit.ExamQuestionsMapper.BaseResultMap"));
		modelMap.put("jsContent", TextTemplateUtil
				.mergingByClassPath("vm/toolkit/jesExamQuestion.js", params));
		return "nojsp4js";
	}
	
	@RequestMapping(value = "getExamQuestionList.ajax", params = "f=exam.0001")
	@ResponseBody
	public Map<String, Object> getExamQuestionList(@RequestParam("ssId") String ssId, @RequestParam Map<String, String> conditionMap,
			@RequestParam("start") int start, @RequestParam("limit") int limit) {
		// Forces the subsystem filter, overwriting any client value under that key. start and
		// limit become the offset and row count of a MyBatis RowBounds.
		conditionMap.put("f.SS_ID:eq",ssId);
		return jesExamQuestionService.getExamQuestionList(conditionMap, new RowBounds(start, limit));
	}
	
	@RequestMapping(value = "addExamQuestion.ajax", params = "f=exam.0001")
	@ResponseBody
	public EasyResult4FormSubmit addExamQuestion(ExamQuestions examQuestions) {
		// On failure, the exception message is echoed in brackets after the fixed text.
		try {
			jesExamQuestionService.addExamQuestion(examQuestions);
		} catch (Exception e) {
			return new EasyResult4FormSubmit(false, "新增考题失败["+e.getMessage()+"]");
		}
		return new EasyResult4FormSubmit(true, "新增考题成功");
}
	@RequestMapping(value = "updateExamQuestion.ajax", params = "f=exam.0001")
	@ResponseBody
	public EasyResult4FormSubmit updateExamQuestion(ExamQuestions examQuestions) {
		try {
			jesExamQuestionService.updateExamQuestion(examQuestions);
		} catch (Exception e) {
			return new EasyResult4FormSubmit(false, "修改考题失败["+e.getMessage()+"]");
		}
		return new EasyResult4FormSubmit(true, "修改考题成功");
}
	@RequestMapping(value = "deleteExamQuestion.ajax", params = "f=exam.0001")
	@ResponseBody
	public ResultMsg deleteExamQuestion(@RequestParam("ssId") String ssId,@RequestParam("questionId") String questionId) {
		try {
			jesExamQuestionService.deleteExamQuestion(ssId,questionId);
		} catch (Exception e) {
			e.printStackTrace();
			return new ResultMsg(false, "删除考题失败["+e.getMessage()+"]");
		}
		return new ResultMsg(true, "删除考题成功");
}
	@RequestMapping(value = "exportExamQuestion.ajax", params = "f=exam.0001")
	@ResponseBody
	public void exportExamQuestion(@RequestParam Map<String, String> conditionMap,HttpServletResponse response) {
		// The file name carries a yyyyMMddHHmmss timestamp, and the download headers are set
		// before the workbook is built.
		String fileName = "考试系统考题_" + DateUtil.getNow("yyyyMMddHHmmss") + ".xlsx";
		DownloadUtil.makeResponseHeader(response, fileName);
		String sql = "select * from exam_questions where (1=1)";
		// Every request parameter is passed to makeSqlCondition, and no ssId filter is forced
		// here, so the export covers whatever those conditions select.
		sql = JdbcUtil.makeSqlCondition(conditionMap, sql);
		SXSSFWorkbook workbook = null;
		try {
			// SXSSFWorkbook streams rows, keeping only a window of them in memory; the finally
			// block closes it.
			workbook = new SXSSFWorkbook();
			SXSSFSheet sheet = workbook.createSheet();
			JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor<Object>() {
				@Override
				public Object extractData(ResultSet resultSet) throws SQLException {
					// The title row is written inside the extractor, so it appears even when no
					// rows match; data rows start at row 1 through ++rows.
					makeTitle(header,sheet);
					int rows = 0;
					while (resultSet.next()) {
						SXSSFRow r = sheet.createRow(++rows);
						int c = 0;
						for (String field : fields) {
							SXSSFCell cell = r.createCell(c++);
							// Every column is read with getString and written as text, so numbers
							// and dates appear in their string form.
							String value = StringUtil.nvl(resultSet.getString(field));
							cell.setCellValue(new XSSFRichTextString(value));
						}
					}
					return null;
				}
			});
			// Only IOException is caught and logged; runtime exceptions from the query leave this
			// method.
			workbook.write(response.getOutputStream());
		} catch (IOException e) {
			logger.error("",e);
		}finally {
			try {
				if(workbook!=null)
					workbook.close();
			} catch (IOException e) {
				logger.error("",e);
			}
		}
	}
	/**
	 * Builds one bold, centred style and applies it to every cell of row 0.
	 */
	private void makeTitle(List<String> list, SXSSFSheet sheet) {
		CellStyle headstyle = sheet.getWorkbook().createCellStyle();
		Font headfont = sheet.getWorkbook().createFont();
		headfont.setBold(true);
		headstyle.setFont(headfont);
		headstyle.setAlignment(HorizontalAlignment.CENTER);
		SXSSFRow rowCaption = sheet.createRow(0);
		for (int c = 0; c < list.size(); c++) {
			SXSSFCell cell = rowCaption.createCell(c);
			cell.setCellValue(new XSSFRichTextString(StringUtil.nvl(list.get(c))));
			cell.setCellStyle(headstyle);
		}
	}
	@RequestMapping(value = "importExamQuestion.ajax", method = RequestMethod.POST, params = "f=exam.0001")
	@ResponseBody
	public EasyResult4FormSubmit importExamQuestion(@RequestParam("file") MultipartFile file) {
		// Opening the stream and importing fail with separate messages; the exception detail goes
		// only to the log.
		InputStream in = null;
		try {
			in = file.getInputStream();
		} catch (IOException e) {
			logger.error("", e);
			return new EasyResult4FormSubmit(false, "文件解析失败");
		}
		try {
			jesExamQuestionService.importExamQuestion(in);
		} catch (Exception e) {
			logger.error("", e);
			return new EasyResult4FormSubmit(false, "文件导入失败");
		}
		
		return new EasyResult4FormSubmit(true, "文件导入成功");
	}
}
