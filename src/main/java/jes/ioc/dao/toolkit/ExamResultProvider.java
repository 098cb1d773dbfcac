/*
 * Builds the exam_result row SQL and count SQL for ExamResultMapperDao. Each starts from an
 * always-true (1=1) where clause and is handed, with the params map, to JdbcUtil.makeSqlCondition.
 */
package jes.ioc.dao.toolkit;

import java.util.Map;

import jes.utils.JdbcUtil;

public class ExamResultProvider {
	 /**
     * 获取考试结果list
     * @param params
     * @return
     */
	public String  getExamResultList(Map<String, String> params) {
		String sql = "select * from exam_result where (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
	 /**
     * 获取考试结果数量
     * @param params
     * @return
     */
	public String getExamResultListCount(Map<String, String> params){
		String sql = "select count(*) from exam_result where (1=1)";
		return JdbcUtil.makeSqlCondition(params, sql);
	}
}
