/*
 * Provides read-only list queries over jes_catalogue_manage, all mapped through BaseResultMap. The
 * user query joins jes_file_authority on SS_ID, CATALOGUE_KEY and a PARENT_CATALOGUE_ID that is
 * equal, or null on both sides. In that query #{0} binds the first argument and #{1} the second.
 * getCatalogues compares the parent with =, so a null parent argument returns no rows.
 */
package jes.ioc.dao.toolkit;

import java.util.List;

import jes.ioc.entity.toolkit.JesCatalogueManage;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface JesCatalogueManageMapperDao {
    @Select("select * from jes_catalogue_manage order by CATALOGUE_ID")
    @ResultMap("BaseResultMap")
    public List<JesCatalogueManage> selectAll();

    // 获取用户在平台下有权限的目录
    @ResultMap("BaseResultMap")
    @Select("select a.* from jes_catalogue_manage a join   jes_file_authority b on a.SS_ID=b.SS_ID and a.CATALOGUE_KEY = b.CATALOGUE_KEY and (a.PARENT_CATALOGUE_ID=b.PARENT_CATALOGUE_ID or ( a.PARENT_CATALOGUE_ID is null and b.PARENT_CATALOGUE_ID is null)) where b.USER_ID=#{1,jdbcType=VARCHAR} and b.SS_ID=#{0,jdbcType=VARCHAR}")
    List<JesCatalogueManage> selectCatalogueById(String ssId,String userId);

    /**
     * 获取对应平台下一级目录
     * @param ssId
     * @param parentCatalogueId
     * @return
     */
    @ResultMap("BaseResultMap")
    @Select("select * from jes_catalogue_manage where SS_ID = #{0,jdbcType=VARCHAR} and PARENT_CATALOGUE_ID = #{1,jdbcType=VARCHAR}")
    List<JesCatalogueManage> getCatalogues(String ssId,String parentCatalogueId);
    /**
     * Matches SS_ID and CATALOGUE_ID but not CATALOGUE_KEY, so it can return several rows, one for
     * each CATALOGUE_KEY that shares that id.
     */
    @ResultMap("BaseResultMap")
    @Select("select * from jes_catalogue_manage where SS_ID = #{0,jdbcType=VARCHAR} and CATALOGUE_ID = #{1,jdbcType=VARCHAR}")
    List<JesCatalogueManage> getCatalogue(String ssId,String catalogueId);
}
