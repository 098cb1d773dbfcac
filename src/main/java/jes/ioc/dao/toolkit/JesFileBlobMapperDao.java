/*
 * Adds lookups on jes_file_blob by part of its key; one of them is paged and uses provider-built
 * SQL.
 */
package jes.ioc.dao.toolkit;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.toolkit.JesFileBlob;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface JesFileBlobMapperDao {
	
	/**
	 * RowBounds supplies the offset and limit for the rows, and the map goes to
	 * ToolKitSqlProvider.getHistoryFile.
	 */
	@SelectProvider(type = ToolKitSqlProvider.class,method ="getHistoryFile")
	@ResultMap("BaseResultMap")
	List<JesFileBlob> getHistoryFile(RowBounds rowBounds,Map<String,String> conditionMap);
	
	/**
	 * CREATE_DATE is not matched, so if two rows share the other four values, this single-result
	 * call fails.
	 */
	@Select("select * from jes_file_blob where SS_ID = #{0,jdbcType=VARCHAR} and CATALOGUE_KEY = #{1,jdbcType=VARCHAR} and FILE_KEY = #{2,jdbcType=VARCHAR} and VERSIONS = #{3,jdbcType=VARCHAR}")
    @ResultMap("BaseResultMap")
    JesFileBlob getFileBlob(String ssId, String catalogueKey, String fileKey,String versions);
	
	@Select("select * from jes_file_blob where SS_ID = #{0,jdbcType=VARCHAR} and CATALOGUE_KEY = #{1,jdbcType=VARCHAR}")
    @ResultMap("BaseResultMap")
    List<JesFileBlob> getFiles(String ssId, String catalogueKey);
}
