/*
 * Builds the SQL text run by ExamQuestionsMapperDao's @SelectProvider methods: one row query and
 * one count query on exam_questions. Each starts from an always-true (1=1) where clause and is
 * passed, with the params map, through JdbcUtil.makeSqlCondition.
 */
package jes.ioc.dao.toolkit;

import java.util.Map;

import jes.utils.JdbcUtil;

public class ExamQuestionProvider {
	 /**
     * 获取考试试题list
     * @param params
     * @return
     */
    public String  getExamQuestionList(Map<String, String> params) {
		String sql = "select * from exam_questions where (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
    /**
     * 获取考试试题数量
     * @param params
     * @return
     */
	public String  getExamQuestionListCount(Map<String, String> params){
		String sql = "select count(*) from exam_questions where (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
}
