/*
 * Maps jes_file_manage, a table of file metadata (name, version, type, size, uploader, dates,
 * deletion sign and so on) keyed by FILE_KEY, SS_ID and CATALOGUE_KEY. JesFileManageKey feeds
 * delete and select, and a full JesFileManage record feeds insert and update. Paged, count and
 * lookup queries are inherited from JesFileManageMapperDao.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.JesFileManage;
import jes.ioc.entity.toolkit.JesFileManageKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesFileManageMapper extends JesFileManageMapperDao {
    /**
     * Returns the number of rows deleted. All three key columns must match, so a key with any null
     * field matches nothing under SQL equality.
     */
    @Delete({
        "delete from jes_file_manage",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(JesFileManageKey key);

    /**
     * Writes all sixteen columns, and each is bound as VARCHAR, including FILE_SIZE and the two
     * dates.
     */
    @Insert({
        "insert into jes_file_manage (FILE_KEY, SS_ID, ",
          "CATALOGUE_KEY, FILE_NAME, ",
          "VERSIONS, FILE_TYPE, ",
          "FILE_DESC, UPLOADING_USER, ",
          "UPLOADING_DATE, END_DATE, ",
          "FILE_SIZE, DEL_SIGN, ",
          "CHECK_USER, F1, F2, ",
          "F3)",
        "values (#{fileKey,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
          "#{catalogueKey,jdbcType=VARCHAR}, #{fileName,jdbcType=VARCHAR}, ",
          "#{versions,jdbcType=VARCHAR}, #{fileType,jdbcType=VARCHAR}, ",
          "#{fileDesc,jdbcType=VARCHAR}, #{uploadingUser,jdbcType=VARCHAR}, ",
          "#{uploadingDate,jdbcType=VARCHAR}, #{endDate,jdbcType=VARCHAR}, ",
          "#{fileSize,jdbcType=VARCHAR}, #{delSign,jdbcType=VARCHAR}, ",
          "#{checkUser,jdbcType=VARCHAR}, #{f1,jdbcType=VARCHAR}, #{f2,jdbcType=VARCHAR}, ",
          "#{f3,jdbcType=VARCHAR})"
    })
    int insert(JesFileManage record);

    /**
     * Has no annotation here, so MyBatis finds its statement by method name.
     */
    int insertSelective(JesFileManage record);

    /**
     * Returns null when nothing matches the three key columns. The result map BaseResultMap turns
     * the row into a JesFileManage.
     */
    @Select({
        "select",
        "FILE_KEY, SS_ID, CATALOGUE_KEY, FILE_NAME, VERSIONS, FILE_TYPE, FILE_DESC, UPLOADING_USER, ",
          "UPLOADING_DATE, END_DATE, FILE_SIZE, DEL_SIGN, CHECK_USER, F1, F2, F3",
        "from jes_file_manage",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesFileManage selectByPrimaryKey(JesFileManageKey key);

    /**
     * Unannotated like insertSelective, so its statement is resolved by name.
     */
    int updateByPrimaryKeySelective(JesFileManage record);

    /**
     * Overwrites all thirteen non-key columns, including DEL_SIGN and VERSIONS, so any null field
     * clears the stored value.
     */
    @Update({
        "update jes_file_manage",
        "set FILE_NAME = #{fileName,jdbcType=VARCHAR},",
          "VERSIONS = #{versions,jdbcType=VARCHAR},",
          "FILE_TYPE = #{fileType,jdbcType=VARCHAR},",
          "FILE_DESC = #{fileDesc,jdbcType=VARCHAR},",
          "UPLOADING_USER = #{uploadingUser,jdbcType=VARCHAR},",
          "UPLOADING_DATE = #{uploadingDate,jdbcType=VARCHAR},",
          "END_DATE = #{endDate,jdbcType=VARCHAR},",
          "FILE_SIZE = #{fileSize,jdbcType=VARCHAR},",
          "DEL_SIGN = #{delSign,jdbcType=VARCHAR},",
          "CHECK_USER = #{checkUser,jdbcType=VARCHAR},",
          "F1 = #{f1,jdbcType=VARCHAR},",
          "F2 = #{f2,jdbcType=VARCHAR},",
          "F3 = #{f3,jdbcType=VARCHAR}",
        "where FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesFileManage record);
}
