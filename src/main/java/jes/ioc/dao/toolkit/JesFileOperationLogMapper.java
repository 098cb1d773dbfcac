/*
 * Maps jes_file_operation_log, one row per recorded operation on a file, keyed by OPERATION_DATE,
 * FILE_KEY and SS_ID, with OPERATION_USER, OPERATIO_DESC and columns O1 to O3. Key objects drive
 * delete and select, and full records drive insert and update. JesFileOperationLogMapperDao adds
 * nothing.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.JesFileOperationLog;
import jes.ioc.entity.toolkit.JesFileOperationLogKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesFileOperationLogMapper extends JesFileOperationLogMapperDao {
    /**
     * OPERATION_DATE is part of the key, so deleting one entry needs its exact stored value. The
     * method returns the number of rows removed.
     */
    @Delete({
        "delete from jes_file_operation_log",
        "where OPERATION_DATE = #{operationDate,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(JesFileOperationLogKey key);

    /**
     * Writes all eight columns. Because OPERATION_DATE is in the key, two entries for the same
     * file and SS_ID need different OPERATION_DATE values to be told apart.
     */
    @Insert({
        "insert into jes_file_operation_log (OPERATION_DATE, FILE_KEY, ",
          "SS_ID, OPERATION_USER, ",
          "OPERATIO_DESC, O1, ",
          "O2, O3)",
        "values (#{operationDate,jdbcType=VARCHAR}, #{fileKey,jdbcType=VARCHAR}, ",
          "#{ssId,jdbcType=VARCHAR}, #{operationUser,jdbcType=VARCHAR}, ",
          "#{operatioDesc,jdbcType=VARCHAR}, #{o1,jdbcType=VARCHAR}, ",
          "#{o2,jdbcType=VARCHAR}, #{o3,jdbcType=VARCHAR})"
    })
    int insert(JesFileOperationLog record);

    /**
     * Its statement is resolved by name, since no annotation is given.
     */
    int insertSelective(JesFileOperationLog record);

    /**
     * Returns null when no entry matches all three key columns.
     */
    @Select({
        "select",
        "OPERATION_DATE, FILE_KEY, SS_ID, OPERATION_USER, OPERATIO_DESC, O1, O2, O3",
        "from jes_file_operation_log",
        "where OPERATION_DATE = #{operationDate,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesFileOperationLog selectByPrimaryKey(JesFileOperationLogKey key);

    int updateByPrimaryKeySelective(JesFileOperationLog record);

    /**
     * Rewrites the user, description and O1 to O3 columns; the date, file and SS_ID only pick the
     * row.
     */
    @Update({
        "update jes_file_operation_log",
        "set OPERATION_USER = #{operationUser,jdbcType=VARCHAR},",
          "OPERATIO_DESC = #{operatioDesc,jdbcType=VARCHAR},",
          "O1 = #{o1,jdbcType=VARCHAR},",
          "O2 = #{o2,jdbcType=VARCHAR},",
          "O3 = #{o3,jdbcType=VARCHAR}",
        "where OPERATION_DATE = #{operationDate,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesFileOperationLog record);
}
