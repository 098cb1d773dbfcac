/*
 * Adds two list queries over jes_file_authority that each filter on part of the key and return
 * every matching row.
 */
package jes.ioc.dao.toolkit;

import java.util.List;

import jes.ioc.entity.toolkit.JesFileAuthority;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface JesFileAuthorityMapperDao {
	/**
	 * Placeholders 0 and 1 take the arguments by position, so swapping the parameters would swap
	 * the filters.
	 */
	@Select("select * from jes_file_authority where SS_ID = #{0,jdbcType=VARCHAR} and CATALOGUE_KEY=#{1,jdbcType=VARCHAR}")
    @ResultMap("BaseResultMap")
	List<JesFileAuthority> getFileAuthority(String ssId, String catalogueKey);
	
	@Select("select * from jes_file_authority where SS_ID = #{0,jdbcType=VARCHAR} and USER_ID = #{1,jdbcType=VARCHAR} and CERTIGIER = #{2,jdbcType=VARCHAR}")
    @ResultMap("BaseResultMap")
	List<JesFileAuthority> getAuthority(String ssId, String userId, String certigier);
}
