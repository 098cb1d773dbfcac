/*
 * Annotated MyBatis mapper for single rows of jes_catalogue_manage, where a row is addressed by
 * the three columns SS_ID, CATALOGUE_KEY and CATALOGUE_ID. It extends JesCatalogueManageMapperDao,
 * so the list queries share this mapper and its BaseResultMap.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.JesCatalogueManage;
import jes.ioc.entity.toolkit.JesCatalogueManageKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesCatalogueManageMapper extends JesCatalogueManageMapperDao{
    /**
     * All three key columns must match, and the method returns the number of rows deleted.
     */
    @Delete({
        "delete from jes_catalogue_manage",
         "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}",
          "and CATALOGUE_ID = #{catalogueId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(JesCatalogueManageKey key);

    /**
     * Inserts all 10 columns, PARENT_CATALOGUE_ID included, so a null parent is stored as NULL.
     */
    @Insert({
        "insert into jes_catalogue_manage (SS_ID, CATALOGUE_KEY, CATALOGUE_ID, ",
        "PARENT_CATALOGUE_ID, CREATE_USER, ",
        "CREATE_DATE, C1, ",
        "C2, C3, C4)",
        "values (#{ssId,jdbcType=VARCHAR}, #{catalogueKey,jdbcType=VARCHAR}, #{catalogueId,jdbcType=VARCHAR}, ",
        "#{parentCatalogueId,jdbcType=VARCHAR}, #{createUser,jdbcType=VARCHAR}, ",
        "#{createDate,jdbcType=VARCHAR}, #{c1,jdbcType=VARCHAR}, ",
        "#{c2,jdbcType=VARCHAR}, #{c3,jdbcType=VARCHAR}, #{c4,jdbcType=VARCHAR})"
    })
    int insert(JesCatalogueManage record);

    /**
     * This method has no annotation, so MyBatis finds it as a statement id by its qualified method
     * name.
     */
    int insertSelective(JesCatalogueManage record);

    /**
     * Returns null when no row has all three key values.
     */
    @Select({
        "select",
        "SS_ID, CATALOGUE_KEY, CATALOGUE_ID, PARENT_CATALOGUE_ID, CREATE_USER, CREATE_DATE, C1, C2, ",
        "C3, C4","from jes_catalogue_manage",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}",
          "and CATALOGUE_ID = #{catalogueId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    public JesCatalogueManage selectByPrimaryKey(JesCatalogueManageKey key);

    int updateByPrimaryKeySelective(JesCatalogueManage record);

    /**
     * Rewrites the seven non-key columns. It can move a catalogue under a new PARENT_CATALOGUE_ID
     * but never change its key, and null record fields become NULL.
     */
    @Update({
        "update jes_catalogue_manage",
        "set PARENT_CATALOGUE_ID = #{parentCatalogueId,jdbcType=VARCHAR},",
          "CREATE_USER = #{createUser,jdbcType=VARCHAR},",
          "CREATE_DATE = #{createDate,jdbcType=VARCHAR},",
          "C1 = #{c1,jdbcType=VARCHAR},",
          "C2 = #{c2,jdbcType=VARCHAR},",
          "C3 = #{c3,jdbcType=VARCHAR},",
          "C4 = #{c4,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}",
          "and CATALOGUE_ID = #{catalogueId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesCatalogueManage record);
}
