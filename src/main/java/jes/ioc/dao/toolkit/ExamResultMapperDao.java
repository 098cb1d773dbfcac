/*
 * Provides paged and counted reads of exam_result whose SQL comes from ExamResultProvider. MyBatis
 * keeps RowBounds out of the statement parameters, so the params map alone reaches the provider.
 * Passing the same map to both calls gives a page and its matching total.
 */
package jes.ioc.dao.toolkit;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.toolkit.ExamResult;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface ExamResultMapperDao {
	 /**
     * 获取考试结果list
     * @param params
     * @param row
     * @return
     */
	@ResultMap("BaseResultMap")
    @SelectProvider(type = ExamResultProvider.class, method = "getExamResultList")
	List<ExamResult> getExamResultList(Map<String, String> params,RowBounds row);
	
	 /**
     * 获取考试结果数量
     * @param params
     * @return
     */
	 @SelectProvider(type = ExamResultProvider.class, method = "getExamResultListCount")
	 int getExamResultListCount(Map<String, String> params);
}
