package jes.ioc.dao.toolkit;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.toolkit.ExamQuestions;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 考试试题dao
 */
public interface ExamQuestionsMapperDao {
	 /**
     * 获取考试试题list
     * @param params
     * @param row
     * @return
     */
	@ResultMap("BaseResultMap")
    @SelectProvider(type = ExamQuestionProvider.class, method = "getExamQuestionList")
	List<ExamQuestions> getExamQuestionList(Map<String, String> params,RowBounds row);
	
	 /**
     * 获取考试试题数量
     * @param params
     * @return
     */
	 @SelectProvider(type = ExamQuestionProvider.class, method = "getExamQuestionListCount")
	 int getExamQuestionListCount(Map<String, String> params);
}
