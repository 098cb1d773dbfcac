/*
 * Maintains exam questions keyed by ssId plus questionId through ExamQuestionsMapper. It offers a
 * paged list with a total count, a single add that rejects existing keys, an update of the text
 * fields, delete by key, and an Excel import. Add and import fill the bookkeeping dis* fields with
 * fixed workflow values. The import streams sheet rows into one shared pending list, which
 * batchInsert writes through MybatisBatchDAO whenever it reaches 100 entries and once more when
 * the sheet ends.
 */
package jes.ioc.s.toolkit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.exception.JesRuntimeException;
import jes.ioc.dao.toolkit.ExamQuestionsMapper;
import jes.ioc.entity.toolkit.ExamQuestions;
import jes.ioc.entity.toolkit.ExamQuestionsKey;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.tools.poi.RowImporter;
import jes.utils.BigExcelImporter;
import jes.utils.DateUtil;
import jes.utils.ListUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JesExamQuestionService {
	
	/**
	 * Lists the import columns in the order deal reads cellValues, index 0 (SS_ID) to 10
	 * (DIS_USER); its size, 11, is handed to the importer, so reordering or adding entries must
	 * match the indexes used in deal.
	 */
	private static final List<String> fields = Collections.unmodifiableList(ListUtil.makeList(new String[]{
			"SS_ID",
			"QUESTION_ID",
			"QUESTION_NAME",
			"ANSWER_A",
			"ANSWER_B",
			"ANSWER_C",
			"ANSWER_D",
			"CORRECT_ANSWER",
			"DIS_BANK_ID",
			"DIS_DATA_DATE",
			"DIS_USER"
	}));
	@Autowired
	private ExamQuestionsMapper examQuestionsMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	
	public Map<String, Object> getExamQuestionList(Map<String, String> conditionMap, RowBounds rowBounds){
		Map<String, Object> result = new HashMap<String, Object>();
		List<ExamQuestions> examQuestions = examQuestionsMapper.getExamQuestionList(conditionMap, rowBounds);
		// The count uses the same conditions but no RowBounds, so it is the total number of
		// matches, not the size of the returned page.
		int count = examQuestionsMapper.getExamQuestionListCount(conditionMap);
		
		result.put("datas", examQuestions);
		result.put("count", count);
		return result;
	}
	
	@Transactional(rollbackFor = Exception.class)
	public void addExamQuestion(ExamQuestions examQuestions) throws Exception{
		ExamQuestionsKey examQuestionsKey = new ExamQuestionsKey();
		examQuestionsKey.setSsId(examQuestions.getSsId());
		examQuestionsKey.setQuestionId(examQuestions.getQuestionId());
		// A duplicate key aborts with JesRuntimeException before any field is changed or written.
		ExamQuestions examQuestionsExist = examQuestionsMapper.selectByPrimaryKey(examQuestionsKey);
		if(examQuestionsExist != null){
			throw new JesRuntimeException("考题已存在");
		}
		
		// Ownership comes from the logged-in user: the bank and current institution are both the
		// login's instId, and the creator and dis user are both its user id.
		examQuestions.setDisBankId(LoginManager.getLogin().getInstId());
		examQuestions.setDisCreateDate(DateUtil.getNowTime());
		examQuestions.setDisCreateUser(LoginManager.getUserId());
		examQuestions.setDisCurrInst(LoginManager.getLogin().getInstId());
		examQuestions.setDisCurrStep("fill");
		// The data date is fixed rather than taken from the input, unlike the import, which reads
		// it from column 9.
		examQuestions.setDisDataDate("2099-12-31");
		examQuestions.setDisDataFrom("USER");
		examQuestions.setDisEditLock("N");
		examQuestions.setDisUser(LoginManager.getUserId());
		examQuestions.setDisOperateFlag("A");
		examQuestions.setDisFlowStatus("填报");
		examQuestions.setDisVerifyStatus("PASS");
		examQuestionsMapper.insertSelective(examQuestions);
	}
	
	@Transactional(rollbackFor = Exception.class)
	public void updateExamQuestion(ExamQuestions examQuestions){
		ExamQuestionsKey examQuestionsKey = new ExamQuestionsKey();
		examQuestionsKey.setSsId(examQuestions.getSsId());
		examQuestionsKey.setQuestionId(examQuestions.getQuestionId());
		ExamQuestions examQuestionsExist = examQuestionsMapper.selectByPrimaryKey(examQuestionsKey);
		// An unknown key is ignored silently. Only the question text, the four answers and the
		// correct answer are copied onto the stored row, so the key, ownership and other dis*
		// fields keep their stored values.
		if(examQuestionsExist != null){
			examQuestionsExist.setQuestionName(examQuestions.getQuestionName());
			examQuestionsExist.setAnswerA(examQuestions.getAnswerA());
			examQuestionsExist.setAnswerB(examQuestions.getAnswerB());
			examQuestionsExist.setAnswerC(examQuestions.getAnswerC());
			examQuestionsExist.setAnswerD(examQuestions.getAnswerD());
			examQuestionsExist.setCorrectAnswer(examQuestions.getCorrectAnswer());
			examQuestionsExist.setDisOperateFlag("E");
			examQuestionsExist.setDisModifyDate(DateUtil.getNowTime());
			examQuestionsExist.setDisModifyUser(LoginManager.getUserId());
			examQuestionsMapper.updateByPrimaryKey(examQuestionsExist);
		}
	}
	
	@Transactional(rollbackFor = Exception.class)
	public void deleteExamQuestion(String ssId,String questionId){
		ExamQuestionsKey examQuestionsKey = new ExamQuestionsKey();
		examQuestionsKey.setSsId(ssId);
		examQuestionsKey.setQuestionId(questionId);
		// No existence check is made, so deleting a missing key does nothing and raises no error.
		examQuestionsMapper.deleteByPrimaryKey(examQuestionsKey);
	}
	
	@Transactional(rollbackFor = Exception.class)
	public void importExamQuestion(InputStream in) throws Exception{
		// Declared final so the anonymous RowImporter can capture it; deal fills it and finish
		// writes what is left, so both share this one list for the whole import.
		final List<ExamQuestions> dataList = new ArrayList<ExamQuestions>();
		BigExcelImporter.importExcel(in, new RowImporter() {
			
			@Override
			public void deal(String[] cellValues, int currentRow) {
				// Rows with currentRow 0 are passed over and treated as the header; every other
				// row is expected to carry at least 11 cells, indexes 0 to 10.
				if(currentRow>0){
					String ssId = cellValues[0];
					String questionId = cellValues[1];
					ExamQuestionsKey examQuestionsKey = new ExamQuestionsKey();
					examQuestionsKey.setSsId(ssId);
					examQuestionsKey.setQuestionId(questionId);
					ExamQuestions examQuestionsExist = examQuestionsMapper.selectByPrimaryKey(examQuestionsKey);
					// A row whose key already exists in the table is skipped without notice. The
					// lookup sees stored rows and those of earlier batches of this import, not rows
					// still waiting in dataList.
					if(examQuestionsExist == null){
						ExamQuestions examQuestions = new ExamQuestions();
						examQuestions.setSsId(ssId);
						examQuestions.setQuestionId(questionId);
						examQuestions.setQuestionName(cellValues[2]);
						examQuestions.setAnswerA(cellValues[3]);
						examQuestions.setAnswerB(cellValues[4]);
						examQuestions.setAnswerC(cellValues[5]);
						examQuestions.setAnswerD(cellValues[6]);
						examQuestions.setCorrectAnswer(cellValues[7]);
						examQuestions.setDisBankId(cellValues[8]);
						examQuestions.setDisDataDate(cellValues[9]);
						examQuestions.setDisUser(cellValues[10]);
						examQuestions.setDisCreateDate(DateUtil.getNowTime());
						// Unlike addExamQuestion, the creator and current institution come from
						// the sheet's DIS_USER and DIS_BANK_ID columns, not from the logged-in
						// user.
						examQuestions.setDisCreateUser(cellValues[10]);
						examQuestions.setDisCurrInst(cellValues[8]);
						examQuestions.setDisCurrStep("fill");
						examQuestions.setDisDataFrom("USER");
						examQuestions.setDisEditLock("N");
						examQuestions.setDisOperateFlag("A");
						examQuestions.setDisFlowStatus("填报");
						examQuestions.setDisVerifyStatus("PASS");
						dataList.add(examQuestions);
					}
					// The check runs after each data row, including skipped ones. For example, 250
					// new rows flush at 100 and 200 pending, and finish writes the last 50.
					// Clearing must follow batchInsert because the handler reads this same list.
					if(dataList.size() >= 100){
						batchInsert(dataList);
						dataList.clear();
					}
				}
			}
			
			@Override
			public void finish() {
				// Runs whatever is still pending, which is an empty list when the row count was an
				// exact multiple of 100 or every row was skipped.
				batchInsert(dataList);
			}
		},fields.size());
	}
	
	private void batchInsert(final List<ExamQuestions> dataList){
		// The handler's getDatas returns the caller's list itself, not a copy, and doIt inserts
		// each element with insertSelective on the mapper the batch DAO supplies.
		mybatisBatchDAO.execute(ExamQuestionsMapper.class, new BatchHandler<ExamQuestionsMapper, ExamQuestions>() {
			@Override
			public void doIt (ExamQuestionsMapper examQuestionsMapper, ExamQuestions data){
				examQuestionsMapper.insertSelective(data);
			}
			public List<ExamQuestions> getDatas () {
				return dataList;
			}
		});
	}
}
