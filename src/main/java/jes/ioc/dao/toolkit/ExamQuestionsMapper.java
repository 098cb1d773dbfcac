/*
 * Annotated MyBatis mapper for single-row work on exam_questions, where a row is addressed by the
 * SS_ID and QUESTION_ID pair. Delete and select take an ExamQuestionsKey, while insert and update
 * take a full ExamQuestions record. Because it extends ExamQuestionsMapperDao, the filtered list
 * and count queries belong to the same mapper. The two selective methods carry no SQL in this
 * file.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.ExamQuestions;
import jes.ioc.entity.toolkit.ExamQuestionsKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ExamQuestionsMapper extends ExamQuestionsMapperDao {
    /**
     * Both key columns must match, so a null ssId or questionId matches no row. The int is the
     * number of rows removed, and it is 0 when nothing matches.
     */
    @Delete({
        "delete from exam_questions",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and QUESTION_ID = #{questionId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(ExamQuestionsKey key);

    /**
     * Writes all 28 columns from the record, and a null field becomes SQL NULL. The jdbcType on
     * each placeholder lets MyBatis bind that null with a known type.
     */
    @Insert({
        "insert into exam_questions (SS_ID, QUESTION_ID, ",
        "QUESTION_NAME, ANSWER_A, ",
        "ANSWER_B, ANSWER_C, ",
        "ANSWER_D, CORRECT_ANSWER, ",
        "V1, V2, V3, ",
        "DIS_BANK_ID, DIS_USER, ",
        "DIS_DATA_DATE, DIS_CURR_STEP, ",
        "DIS_MODIFY_DATE, DIS_MODIFY_USER, ",
        "DIS_CREATE_USER, DIS_PRE_STEP, ",
        "DIS_PRE_OPT_DATE, DIS_CURR_INST, ",
        "DIS_PRE_OPT_USER, DIS_CREATE_DATE, ",
        "DIS_FLOW_STATUS, DIS_EDIT_LOCK, ",
        "DIS_VERIFY_STATUS, DIS_DATA_FROM, ",
        "DIS_OPERATE_FLAG)",
        "values (#{ssId,jdbcType=VARCHAR}, #{questionId,jdbcType=VARCHAR}, ",
        "#{questionName,jdbcType=VARCHAR}, #{answerA,jdbcType=VARCHAR}, ",
        "#{answerB,jdbcType=VARCHAR}, #{answerC,jdbcType=VARCHAR}, ",
        "#{answerD,jdbcType=VARCHAR}, #{correctAnswer,jdbcType=VARCHAR}, ",
        "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, ",
        "#{disBankId,jdbcType=VARCHAR}, #{disUser,jdbcType=VARCHAR}, ",
        "#{disDataDate,jdbcType=VARCHAR}, #{disCurrStep,jdbcType=VARCHAR}, ",
        "#{disModifyDate,jdbcType=VARCHAR}, #{disModifyUser,jdbcType=VARCHAR}, ",
        "#{disCreateUser,jdbcType=VARCHAR}, #{disPreStep,jdbcType=VARCHAR}, ",
        "#{disPreOptDate,jdbcType=VARCHAR}, #{disCurrInst,jdbcType=VARCHAR}, ",
        "#{disPreOptUser,jdbcType=VARCHAR}, #{disCreateDate,jdbcType=VARCHAR}, ",
        "#{disFlowStatus,jdbcType=VARCHAR}, #{disEditLock,jdbcType=VARCHAR}, ",
        "#{disVerifyStatus,jdbcType=VARCHAR}, #{disDataFrom,jdbcType=VARCHAR}, ",
        "#{disOperateFlag,jdbcType=VARCHAR})"
    })
    int insert(ExamQuestions record);

    /**
     * This method has no SQL annotation, so MyBatis looks it up as a mapped statement by its
     * qualified method name.
     */
    int insertSelective(ExamQuestions record);

    @Select({
        "select",
        "SS_ID, QUESTION_ID, QUESTION_NAME, ANSWER_A, ANSWER_B, ANSWER_C, ANSWER_D, CORRECT_ANSWER, ",
        "V1, V2, V3, DIS_BANK_ID, DIS_USER, DIS_DATA_DATE, DIS_CURR_STEP, DIS_MODIFY_DATE, ",
        "DIS_MODIFY_USER, DIS_CREATE_USER, DIS_PRE_STEP, DIS_PRE_OPT_DATE, DIS_CURR_INST, ",
        "DIS_PRE_OPT_USER, DIS_CREATE_DATE, DIS_FLOW_STATUS, DIS_EDIT_LOCK, DIS_VERIFY_STATUS, ",
        "DIS_DATA_FROM, DIS_OPERATE_FLAG","from exam_questions",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and QUESTION_ID = #{questionId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    ExamQuestions selectByPrimaryKey(ExamQuestionsKey key);

    /**
     * Also unannotated, and resolved by statement id in the same way as insertSelective.
     */
    int updateByPrimaryKeySelective(ExamQuestions record);

    /**
     * Overwrites all 26 non-key columns, so any field left null in the record is written as NULL.
     * SS_ID and QUESTION_ID only choose the row and cannot be changed through this call. It
     * returns 0 when no row has that key.
     */
    @Update({
        "update exam_questions",
        "set QUESTION_NAME = #{questionName,jdbcType=VARCHAR},",
          "ANSWER_A = #{answerA,jdbcType=VARCHAR},",
          "ANSWER_B = #{answerB,jdbcType=VARCHAR},",
          "ANSWER_C = #{answerC,jdbcType=VARCHAR},",
          "ANSWER_D = #{answerD,jdbcType=VARCHAR},",
          "CORRECT_ANSWER = #{correctAnswer,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "DIS_BANK_ID = #{disBankId,jdbcType=VARCHAR},",
          "DIS_USER = #{disUser,jdbcType=VARCHAR},",
          "DIS_DATA_DATE = #{disDataDate,jdbcType=VARCHAR},",
          "DIS_CURR_STEP = #{disCurrStep,jdbcType=VARCHAR},",
          "DIS_MODIFY_DATE = #{disModifyDate,jdbcType=VARCHAR},",
          "DIS_MODIFY_USER = #{disModifyUser,jdbcType=VARCHAR},",
          "DIS_CREATE_USER = #{disCreateUser,jdbcType=VARCHAR},",
          "DIS_PRE_STEP = #{disPreStep,jdbcType=VARCHAR},",
          "DIS_PRE_OPT_DATE = #{disPreOptDate,jdbcType=VARCHAR},",
          "DIS_CURR_INST = #{disCurrInst,jdbcType=VARCHAR},",
          "DIS_PRE_OPT_USER = #{disPreOptUser,jdbcType=VARCHAR},",
          "DIS_CREATE_DATE = #{disCreateDate,jdbcType=VARCHAR},",
          "DIS_FLOW_STATUS = #{disFlowStatus,jdbcType=VARCHAR},",
          "DIS_EDIT_LOCK = #{disEditLock,jdbcType=VARCHAR},",
          "DIS_VERIFY_STATUS = #{disVerifyStatus,jdbcType=VARCHAR},",
          "DIS_DATA_FROM = #{disDataFrom,jdbcType=VARCHAR},",
          "DIS_OPERATE_FLAG = #{disOperateFlag,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and QUESTION_ID = #{questionId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(ExamQuestions record);
}
