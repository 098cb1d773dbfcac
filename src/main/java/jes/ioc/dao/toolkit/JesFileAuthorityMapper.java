/*
 * Maps the jes_file_authority table for MyBatis, with one statement per primary-key operation. A
 * row is keyed by four columns, SS_ID, USER_ID, CERTIGIER and CATALOGUE_KEY, all bound as VARCHAR.
 * JesFileAuthorityKey carries those four values into delete and select, while a full
 * JesFileAuthority record carries them plus the other columns into insert and update. The two list
 * queries of JesFileAuthorityMapperDao are inherited, so one mapper serves both.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.JesFileAuthority;
import jes.ioc.entity.toolkit.JesFileAuthorityKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesFileAuthorityMapper extends JesFileAuthorityMapperDao {
    /**
     * Removes the rows whose four key columns all equal the key's values. The int is the affected
     * row count, so 0 means nothing matched.
     */
    @Delete({
        "delete from jes_file_authority",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}",
          "and CERTIGIER = #{certigier,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(JesFileAuthorityKey key);

    /**
     * Writes all nine columns, null fields included. The jdbcType on each placeholder lets a null
     * be bound without the driver guessing its type.
     */
    @Insert({
        "insert into jes_file_authority (SS_ID, USER_ID, ",
          "CERTIGIER, CATALOGUE_KEY, ",
          "UPLOADING_AUTHORITY, DOWNLOAD_AUTHORITY, ",
          "PARENT_CATALOGUE_ID, A2, A3)",
        "values (#{ssId,jdbcType=VARCHAR}, #{userId,jdbcType=VARCHAR}, ",
          "#{certigier,jdbcType=VARCHAR}, #{catalogueKey,jdbcType=VARCHAR}, ",
          "#{uploadingAuthority,jdbcType=VARCHAR}, #{downloadAuthority,jdbcType=VARCHAR}, ",
          "#{parentCatalogueId,jdbcType=VARCHAR}, #{a2,jdbcType=VARCHAR}, #{a3,jdbcType=VARCHAR})"
    })
    int insert(JesFileAuthority record);

    /**
     * Has no SQL annotation, so MyBatis resolves its statement by this method's name in the
     * mapper's namespace.
     */
    int insertSelective(JesFileAuthority record);

    /**
     * Returns null when no row matches. The row is turned into an object through the result map
     * with id BaseResultMap.
     */
    @Select({
        "select",
        "SS_ID, USER_ID, CERTIGIER, CATALOGUE_KEY, UPLOADING_AUTHORITY, DOWNLOAD_AUTHORITY, ",
          "PARENT_CATALOGUE_ID, A2, A3",
        "from jes_file_authority",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}",
          "and CERTIGIER = #{certigier,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesFileAuthority selectByPrimaryKey(JesFileAuthorityKey key);

    int updateByPrimaryKeySelective(JesFileAuthority record);

    /**
     * Overwrites all five non-key columns, so a null field clears the stored value. The four key
     * columns only pick the row.
     */
    @Update({
        "update jes_file_authority",
        "set UPLOADING_AUTHORITY = #{uploadingAuthority,jdbcType=VARCHAR},",
          "DOWNLOAD_AUTHORITY = #{downloadAuthority,jdbcType=VARCHAR},",
          "PARENT_CATALOGUE_ID = #{parentCatalogueId,jdbcType=VARCHAR},",
          "A2 = #{a2,jdbcType=VARCHAR},",
          "A3 = #{a3,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}",
          "and CERTIGIER = #{certigier,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesFileAuthority record);
}
