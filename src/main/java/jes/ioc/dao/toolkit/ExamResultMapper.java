/*
 * Annotated MyBatis mapper for single-row work on exam_result, where a row is addressed by USER_ID
 * plus EXAM_ID. Key-only methods take an ExamResultKey and write methods take a full ExamResult.
 * Extending ExamResultMapperDao brings the provider-built list and count queries into the same
 * mapper. Unlike the question table, SS_ID here is an ordinary column and not part of the key.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.ExamResult;
import jes.ioc.entity.toolkit.ExamResultKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ExamResultMapper extends ExamResultMapperDao {
    /**
     * Both USER_ID and EXAM_ID must match. The result is the count of deleted rows, which is 0
     * when the pair is absent.
     */
    @Delete({
        "delete from exam_result",
        "where USER_ID = #{userId,jdbcType=VARCHAR}",
          "and EXAM_ID = #{examId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(ExamResultKey key);

    /**
     * Writes all 24 columns. SCORE is bound as DECIMAL while every other placeholder is VARCHAR,
     * and null record fields go in as SQL NULL.
     */
    @Insert({
        "insert into exam_result (USER_ID, EXAM_ID, ",
        "SS_ID, USER_NAME, ",
        "SCORE, PASS_FLAG, ",
        "GL_KEY, DIS_BANK_ID, ",
        "DIS_USER, DIS_DATA_DATE, ",
        "DIS_CURR_STEP, DIS_MODIFY_DATE, ",
        "DIS_MODIFY_USER, DIS_CREATE_USER, ",
        "DIS_PRE_STEP, DIS_PRE_OPT_DATE, ",
        "DIS_CURR_INST, DIS_PRE_OPT_USER, ",
        "DIS_CREATE_DATE, DIS_FLOW_STATUS, ",
        "DIS_EDIT_LOCK, DIS_VERIFY_STATUS, ",
        "DIS_DATA_FROM, DIS_OPERATE_FLAG)",
        "values (#{userId,jdbcType=VARCHAR}, #{examId,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR}, #{userName,jdbcType=VARCHAR}, ",
        "#{score,jdbcType=DECIMAL}, #{passFlag,jdbcType=VARCHAR}, ",
        "#{glKey,jdbcType=VARCHAR}, #{disBankId,jdbcType=VARCHAR}, ",
        "#{disUser,jdbcType=VARCHAR}, #{disDataDate,jdbcType=VARCHAR}, ",
        "#{disCurrStep,jdbcType=VARCHAR}, #{disModifyDate,jdbcType=VARCHAR}, ",
        "#{disModifyUser,jdbcType=VARCHAR}, #{disCreateUser,jdbcType=VARCHAR}, ",
        "#{disPreStep,jdbcType=VARCHAR}, #{disPreOptDate,jdbcType=VARCHAR}, ",
        "#{disCurrInst,jdbcType=VARCHAR}, #{disPreOptUser,jdbcType=VARCHAR}, ",
        "#{disCreateDate,jdbcType=VARCHAR}, #{disFlowStatus,jdbcType=VARCHAR}, ",
        "#{disEditLock,jdbcType=VARCHAR}, #{disVerifyStatus,jdbcType=VARCHAR}, ",
        "#{disDataFrom,jdbcType=VARCHAR}, #{disOperateFlag,jdbcType=VARCHAR})"
    })
    int insert(ExamResult record);

    /**
     * This method carries no SQL annotation, so MyBatis resolves it as a mapped statement by its
     * qualified method name.
     */
    int insertSelective(ExamResult record);

    /**
     * Returns the row for one USER_ID and EXAM_ID pair, mapped through BaseResultMap, or null when
     * none matches.
     */
    @Select({
        "select",
        "USER_ID, EXAM_ID, SS_ID, USER_NAME, SCORE, PASS_FLAG, GL_KEY, DIS_BANK_ID, DIS_USER, ",
        "DIS_DATA_DATE, DIS_CURR_STEP, DIS_MODIFY_DATE, DIS_MODIFY_USER, DIS_CREATE_USER, ",
        "DIS_PRE_STEP, DIS_PRE_OPT_DATE, DIS_CURR_INST, DIS_PRE_OPT_USER, DIS_CREATE_DATE, ",
        "DIS_FLOW_STATUS, DIS_EDIT_LOCK, DIS_VERIFY_STATUS, DIS_DATA_FROM, DIS_OPERATE_FLAG","from exam_result",
        "where USER_ID = #{userId,jdbcType=VARCHAR}",
          "and EXAM_ID = #{examId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    ExamResult selectByPrimaryKey(ExamResultKey key);

    /**
     * Resolved by statement id in the same way as insertSelective.
     */
    int updateByPrimaryKeySelective(ExamResult record);

    /**
     * Replaces all 22 non-key columns, SS_ID included, so null record fields clear the stored
     * values. The key pair only selects the row, and the call returns 0 when no row has it.
     */
    @Update({
        "update exam_result",
        "set SS_ID = #{ssId,jdbcType=VARCHAR},",
          "USER_NAME = #{userName,jdbcType=VARCHAR},",
          "SCORE = #{score,jdbcType=DECIMAL},",
          "PASS_FLAG = #{passFlag,jdbcType=VARCHAR},",
          "GL_KEY = #{glKey,jdbcType=VARCHAR},",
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
        "where USER_ID = #{userId,jdbcType=VARCHAR}",
          "and EXAM_ID = #{examId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(ExamResult record);
}
