/*
 * Runs an online exam for one subsystem. exam renders the exam script with the subsystem name,
 * scoring settings and user name. getExamList sends a random set of questions without their
 * correct answers. submit grades each answer against the stored correct answer, writes one
 * exam_result_detail row per question and one exam_result row, and returns the pass flag and a
 * redirect URL. Before grading, submit calls judgeDupSubmit, which groups today's earlier results
 * for the same subsystem, user and institution by exam and uses hasDupAnswer to reject a
 * resubmission of identical answers. Detail rows and the summary row are linked by userId+examId,
 * stored in SUBLIST_KEY and GL_KEY.
 */
package jes.ioc.web.c.toolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JesExamController {
	
	/**
	 * Settings are read under keys prefixed with ssId and default to 10 points per question, 10
	 * questions and a pass mark of 60; they reach the template as strings.
	 */
	@RequestMapping("exam.do")
	public String exam(ModelMap modelMap, @RequestParam("ssId") String ssId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ssId", ssId);
		String sql = "select SS_NAME from jes_sub_system where SS_ID=?";
		String ssName = JdbcSupportDAO.queryForString(sql,new Object[]{ssId});
		params.put("ssName",ssName);
		String eachQuestionScore = JesConfig.getConfigValue(ssId+".EACH_QUESTION_SCORE","10");
		String questionNumber = JesConfig.getConfigValue(ssId+".QUESTION_NUMBER","10");
		String passingGrade = JesConfig.getConfigValue(ssId+".PASSING_GRADE","60");
		params.put("eachQuestionScore",eachQuestionScore);
		params.put("questionNumber",questionNumber);
		params.put("passingGrade",passingGrade);
		// The user name is read from the current login and handed to the template with the other
		// values.
		params.put("userName",LoginManager.getLogin().getUser().getUserName());
		modelMap.put("jsContent",TextTemplateUtil.mergingByClassPath("vm/toolkit/jesExam.js", params));
		return "nojsp4js";
	}
	@ResponseBody
	@RequestMapping(value = "getExamList.ajax", params = "f=exam.0001")
	public Map<String, Object> getExamList(@RequestParam("ssId") String ssId) {
		// 只返回题目和选项,不返回正确答案,交卷时在服务端判分
		String sql = "select SS_ID,QUESTION_ID,QUESTION_NAME,ANSWER_A,ANSWER_B,ANSWER_C,ANSWER_D from exam_questions where ss_id=?";
		List<Map<String, Object>>list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,new Object[]{ssId});
		// A null or empty question bank returns null rather than an empty result map.
		if(list!=null&&list.size()>0) {
			String num = JesConfig.getConfigValue(ssId+".QUESTION_NUMBER","10");
			List<Map<String, Object>> datas = new ArrayList<Map<String,Object>>();
			// With fewer rows than the configured count, every row is sent in query order.
			// Otherwise exactly num distinct rows are picked: for 25 rows and num 10, there are 10
			// distinct indexes in 0..24.
			if((list.size()) < Integer.parseInt(num)) {
				datas.addAll(list);
			}else {
				Random random = new Random();//随机值的工具类
				List<Integer> indexes = new ArrayList<>();//要获得的随机值放在集合中
				// Each pass adds one random index and rebuilds the list through a LinkedHashSet,
				// so a repeated index is dropped and first-draw order is kept. The loop ends once
				// num distinct indexes exist, which is reachable because this branch has
				// list.size() >= num.
				while(indexes.size() < Integer.parseInt(num)) {
					HashSet<Integer> set = new LinkedHashSet<>();//用LinkedHashSet保证数据的唯一性，并且保证集合顺序不变
					indexes.add(random.nextInt(list.size()));//根据题库的数量获取0-list.size范围内的值，不包括list.size
					set.addAll(indexes);//将产生的随机值放在set集合中
					indexes.clear();//清空Indexes
					indexes.addAll(set);//将set集合中的值放在indexes中
				}
				for (int i = 0; i < indexes.size(); i++) {
					datas.add(list.get(indexes.get(i)));
				}
			}
			Map<String, Object> result = new HashMap<>();
			result.put("datas", datas);
			// total is the number of questions actually sent, which may be below the configured
			// count.
			result.put("total", datas.size());
			return result;
		}else {
			return null;
		}
	}
	@ResponseBody
	@RequestMapping(value = "submitExam.ajax", params = "f=exam.0001")
	public Map<String, Object> submit(@RequestBody List<Map<String, String>> params,
			@RequestParam("ssId") String ssId) {
		Map<String, Object> result = new HashMap<>();
		double eachQuestionScore = Double
				.valueOf(JesConfig.getConfigValue(ssId + ".EACH_QUESTION_SCORE", "10"));
		String userId = LoginManager.getUserId();
		String userName = LoginManager.getLogin().getUser().getUserName();
		// 这里的instId是机构号
		String bankId = LoginManager.getLogin().getUser().getInstId();
		// Today's date, together with ssId, user and institution, scopes the duplicate check and
		// is stored on every written row.
		String dataDate = DateUtil.getToday();
		
		// 先判断有没有交卷
		if(judgeDupSubmit(ssId,userId,bankId,dataDate,params)) {
			result.put("success", false);
			result.put("msg", "已经交卷了，不要重复交卷");
			return result;
		}
		
		// 考试编号
		String examId = DateUtil.getToday3();
		double passingGrade = Double.valueOf(JesConfig.getConfigValue(ssId + ".PASSING_GRADE", "60"));
		double score = 0d;
		HashSet<String> answeredIds = new HashSet<>();
		for (Map<String, String> map : params) {
			String questionId = map.get("questionId");
			// 每道题只按第一次作答记分和记录,重复提交的同一题忽略
			if (!answeredIds.add(questionId)) {
				continue;
			}
			String questionName = map.get("questionName");
			// The correct answer is fetched from the database for each question, not taken from
			// the request; an unknown question or a null answer gives null, so the answer counts
			// as wrong.
			String correctAnswer = getCorrectAnswer(ssId, questionId);
			String answer = map.get("answer");
			String correctFlag = null;
			// 判断答案是否正确,如果正确累加分数
			if (correctAnswer != null && correctAnswer.equals(answer)) {
				correctFlag = "Y";
				score += eachQuestionScore;
			} else {
				correctFlag = "N";
			}
			// Detail rows store option text rather than the letter: for answer "B", the text is
			// the submitted "answerB" value, and the correct text is looked up the same way from
			// the submitted map.
			String answerContent = map.get("answer" + answer);
			String correctAnswerContent = map.get("answer" + correctAnswer);
			// exam_result_detail 这张表的作用是存储每道题的考试详情
			String detailSql = "INSERT INTO exam_result_detail (USER_ID, EXAM_ID, QUESTION_ID, QUESTION_NAME, CORRECT_FLAG, "
					+ "ANSWER, CORRECT_ANSWER, SUBLIST_KEY,DIS_BANK_ID,DIS_DATA_DATE) " + "VALUES (?,?,?,?,?,?,?,?,?,?)";
			// SUBLIST_KEY equals the summary row's GL_KEY, which is the join judgeDupSubmit relies
			// on.
			JdbcSupportDAO.getJdbcTemplate().update(detailSql, new Object[] { userId, examId, questionId, questionName,
					correctFlag, answerContent, correctAnswerContent, userId + examId, bankId, dataDate });
		}
		// 判断用户是否成功还是不成功
		String passFlag = null;
		// The pass mark is inclusive: at 10 points each with a mark of 60, six correct answers
		// pass.
		if (score >= passingGrade) {
			passFlag = "Y";
		} else {
			passFlag = "N";
		}

		// exam_result 这张表是用来存储考试总成绩的
		String sql = "INSERT INTO exam_result (SS_ID, USER_ID, USER_NAME, EXAM_ID, SCORE, PASS_FLAG, GL_KEY,DIS_BANK_ID,DIS_DATA_DATE) VALUES (?,?,?,?,?,?,?,?,?)";
		JdbcSupportDAO.getJdbcTemplate().update(sql,
				new Object[] { ssId, userId, userName, examId, score, passFlag, userId + examId, bankId, dataDate });

		String hrefUrl = null;
		// Redirect targets come from settings, defaulting to main.do on pass and login.html on
		// fail.
		if (StringUtil.isY(passFlag)) {
			hrefUrl = JesConfig.getConfigValue(ssId + ".PASS_URL", "main.do");
		} else {
			hrefUrl = JesConfig.getConfigValue(ssId + ".UNPASS_URL", "login.html");
		}

		result.put("success", true);
		result.put("score", score);
		result.put("passFlag", passFlag);
		result.put("hrefUrl", hrefUrl);
		return result;
	}
	/**
	 * Returns the first matching row's CORRECT_ANSWER as a string, or null when there is no row or
	 * the value is null.
	 */
	private String getCorrectAnswer(String ssId, String questionId) {
		String sql = "select CORRECT_ANSWER from exam_questions where ss_id=? and question_id=?";
		List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId, questionId});
		if (rows == null || rows.isEmpty()) {
			return null;
		}
		Object value = rows.get(0).get("CORRECT_ANSWER");
		return value == null ? null : value.toString();
	}
	private boolean judgeDupSubmit(String ssId, String userId, String bankId, String dataDate, List<Map<String, String>> params) {
		// The left join keeps an exam_result that has no detail rows, giving one row whose
		// QUESTION_ID and ANSWER are null.
		String sql = "select main.EXAM_ID,erd.QUESTION_ID,erd.ANSWER from exam_result main left join exam_result_detail erd on main.GL_KEY=erd.SUBLIST_KEY where main.SS_ID=? and main.USER_ID=? and main.DIS_BANK_ID=? and main.DIS_DATA_DATE=?";
		List<Map<String, Object>> examResultList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId,userId,bankId,dataDate});
		if(examResultList==null||examResultList.size()==0) {
			return false;
		}
		// Maps each earlier exam id to a map of questionId to the stored answer text.
		Map<String, Map<String, String>> compareMap = new HashMap<>();
		for (Map<String, Object> examResultMap : examResultList) {
			String examId = (String) examResultMap.get("EXAM_ID");
			String questionId = (String) examResultMap.get("QUESTION_ID");
			String answer = (String) examResultMap.get("ANSWER");
			if(!compareMap.containsKey(examId)) {
				compareMap.put(examId, new HashMap<String, String>());
			}
			Map<String, String> questionMap = compareMap.get(examId);
			questionMap.put(questionId, answer);
		}
		
		// Returns true at the first earlier exam whose stored answers match the whole submission.
		for(Map.Entry<String, Map<String, String>> entry : compareMap.entrySet()) {
			Map<String, String> values = entry.getValue();
			if(hasDupAnswer(params,values)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * True only when the submission is non-empty and every submitted question appears in the
	 * earlier exam with identical option text. It compares the same "answer"+option value that
	 * submit stores in ANSWER: for example, stored Q1 "Paris" matches a new Q1 answer "C" with
	 * answerC "Paris".
	 */
	private boolean hasDupAnswer(List<Map<String, String>> params, Map<String, String> values) {
		if(params.isEmpty()) {
			return false;
		}
		
		for (Map<String, String> answerMap : params) {
			String questionId = answerMap.get("questionId");
			String answerOption = answerMap.get("answer");
			String answerContent = answerMap.get("answer" + answerOption);
			String dbAnswer = values.get(questionId);
			// 之前的考试里没有这道题时也算不同
			if(dbAnswer==null||!dbAnswer.equals(answerContent)) {
				return false;
			}
		}
		return true;
	}
}
