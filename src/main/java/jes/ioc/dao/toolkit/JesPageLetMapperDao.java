/*
 * Adds one query that lists the pagelets of a page under one SS_ID.
 */
package jes.ioc.dao.toolkit;

import java.util.List;

import jes.ioc.entity.toolkit.JesPageLet;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface JesPageLetMapperDao {

    /**
     * Rows come back sorted by AREA_ID ascending. An empty list means no pagelet has this SS_ID
     * and PAGE_ID pair.
     */
    @Select({
        "select",
        "PAGELET_ID, SS_ID, PAGE_ID, PAGELET_TEMPLATE, PAGELET_DESC, AREA_ID, CONTEXT_MAP, ",
          "MAIN_SQL, PRE_EXTEND_SCRIPT",
        "from jes_pagelet",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and PAGE_ID = #{pageId,jdbcType=VARCHAR}",
          "ORDER BY AREA_ID ASC"
    })
    @ResultMap("BaseResultMap")
	List<JesPageLet> selectBySsIdAndPageId(@Param("ssId")String ssId, @Param("pageId")String pageId);
}
