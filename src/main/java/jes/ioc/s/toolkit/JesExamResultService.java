/*
 * Reads and deletes exam results. Paged lists with a total count come from ExamResultMapper, while
 * the detail rows for one result are read with plain JDBC from exam_result_detail. Details are
 * linked to a result by its glKey, stored in the SUBLIST_KEY column. Deleting a result looks up
 * its glKey first, then removes the detail rows and finally the result itself.
 */
package jes.ioc.s.toolkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.toolkit.ExamResultMapper;
import jes.ioc.entity.toolkit.ExamResult;
import jes.ioc.entity.toolkit.ExamResultKey;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JesExamResultService {
	@Autowired
	private ExamResultMapper examResultMapper;
	
	public Map<String, Object> getExamResultList(Map<String, String> conditionMap, RowBounds rowBounds){
		Map<String, Object> result = new HashMap<String, Object>();
		List<ExamResult> examResultList = examResultMapper.getExamResultList(conditionMap, rowBounds);
		int count = examResultMapper.getExamResultListCount(conditionMap);
		result.put("datas", examResultList);
		result.put("count", count);
		return result;
	}
	
	public Map<String, Object> getExamResultDetailList(String glKey){
		Map<String, Object> result = new HashMap<String, Object>();
		
		// glKey is bound as a parameter, not joined into the SQL, and each row comes back as a
		// column-name-to-value map; no match gives an empty list.
		String sql = "select * from exam_result_detail where SUBLIST_KEY=?";
		List<Map<String, Object>> examResultDetailList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{glKey});
		
		result.put("datas", examResultDetailList);
		return result;
	}
	
	@Transactional(rollbackFor = Exception.class)
	public void deleteExamResult(String userId,String examId) throws Exception{
		ExamResultKey examResultKey = new ExamResultKey();
		examResultKey.setUserId(userId);
		examResultKey.setExamId(examId);
		ExamResult examResult = examResultMapper.selectByPrimaryKey(examResultKey);
		// If no result exists for the user and exam, nothing is deleted and no error is raised;
		// the glKey is needed before the main row goes, since it is the only link to the details.
		if(examResult != null){
			String glKey = examResult.getGlKey();
			/*先删除考试明细表*/
			String sql = "delete from exam_result_detail where SUBLIST_KEY=?";
			JdbcSupportDAO.getJdbcTemplate().update(sql, glKey);
			/*再删考试主表*/
			examResultMapper.deleteByPrimaryKey(examResultKey);
		}
	}
}
