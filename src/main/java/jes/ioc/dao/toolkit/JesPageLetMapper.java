/*
 * Maps jes_pagelet, whose rows are keyed by the single column PAGELET_ID. Each row holds a
 * template, a description, SS_ID, PAGE_ID, AREA_ID, a context map, a main SQL text and a
 * pre-extend script, all bound as VARCHAR. Delete and select take the bare id string, while insert
 * and update take a JesPageLet.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.JesPageLet;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesPageLetMapper extends JesPageLetMapperDao {
    /**
     * Takes the id itself rather than a key object and returns the number of rows deleted.
     */
    @Delete({
        "delete from jes_pagelet",
        "where PAGELET_ID = #{pageletId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String pageletId);

    /**
     * Writes all nine columns; MAIN_SQL and PRE_EXTEND_SCRIPT are bound as VARCHAR like the rest.
     */
    @Insert({
        "insert into jes_pagelet (PAGELET_ID, PAGELET_TEMPLATE, ",
          "PAGELET_DESC, SS_ID, ",
          "PAGE_ID, AREA_ID, ",
          "CONTEXT_MAP, MAIN_SQL, ",
          "PRE_EXTEND_SCRIPT)",
        "values (#{pageletId,jdbcType=VARCHAR}, #{pageletTemplate,jdbcType=VARCHAR}, ",
          "#{pageletDesc,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
          "#{pageId,jdbcType=VARCHAR}, #{areaId,jdbcType=VARCHAR}, ",
          "#{contextMap,jdbcType=VARCHAR}, #{mainSql,jdbcType=VARCHAR}, ",
          "#{preExtendScript,jdbcType=VARCHAR})"
    })
    int insert(JesPageLet record);

    int insertSelective(JesPageLet record);

    /**
     * Returns null when no pagelet has this id.
     */
    @Select({
        "select",
        "PAGELET_ID, PAGELET_TEMPLATE, PAGELET_DESC, SS_ID, PAGE_ID, AREA_ID, CONTEXT_MAP, ",
          "MAIN_SQL, PRE_EXTEND_SCRIPT",
        "from jes_pagelet",
        "where PAGELET_ID = #{pageletId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesPageLet selectByPrimaryKey(String pageletId);

    int updateByPrimaryKeySelective(JesPageLet record);

    /**
     * Because only PAGELET_ID is the key, this also rewrites SS_ID and PAGE_ID, so it can move a
     * pagelet to another page. Null fields clear stored values.
     */
    @Update({
        "update jes_pagelet",
        "set PAGELET_TEMPLATE = #{pageletTemplate,jdbcType=VARCHAR},",
          "PAGELET_DESC = #{pageletDesc,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "PAGE_ID = #{pageId,jdbcType=VARCHAR},",
          "AREA_ID = #{areaId,jdbcType=VARCHAR},",
          "CONTEXT_MAP = #{contextMap,jdbcType=VARCHAR},",
          "MAIN_SQL = #{mainSql,jdbcType=VARCHAR},",
          "PRE_EXTEND_SCRIPT = #{preExtendScript,jdbcType=VARCHAR}",
        "where PAGELET_ID = #{pageletId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesPageLet record);
}
