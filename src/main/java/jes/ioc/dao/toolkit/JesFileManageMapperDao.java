/*
 * Adds paged list and count queries on jes_file_manage, whose SQL ToolKitSqlProvider builds from a
 * parameter map, and a lookup by the full three-column key.
 */
package jes.ioc.dao.toolkit;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.toolkit.JesFileManage;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface JesFileManageMapperDao {
	
	/**
	 * RowBounds gives the offset and limit of the page, and the map is passed to
	 * ToolKitSqlProvider.getFileDataByPage.
	 */
	@SelectProvider(type = ToolKitSqlProvider.class,method ="getFileDataByPage")
	@ResultMap("BaseResultMap")
	List<JesFileManage> getFileDataByPage(RowBounds rowBounds,Map<String,String> param);
	
	@SelectProvider(type = ToolKitSqlProvider.class,method="getFileDataCount")
	int getFileDataCount(Map<String,String> param);
	
	@Select("select * from jes_file_manage where SS_ID = #{ssId,jdbcType=VARCHAR} and FILE_KEY = #{fileKey,jdbcType=VARCHAR} and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	JesFileManage getFile(@Param("ssId") String ssId,@Param("fileKey")String fileKey, @Param("catalogueKey")String catalogueKey);
	
	@SelectProvider(type = ToolKitSqlProvider.class,method ="getReportByPage")
	@ResultMap("BaseResultMap")
	List<JesFileManage> getReportByPage(RowBounds rowBounds,Map<String,String> param);
	
	@SelectProvider(type = ToolKitSqlProvider.class,method ="getReportCount")
	int getReportCount(Map<String,String> param);
}
