/*
 * Maps the jes_file_blob table, where each row holds file content in FILE_BLOB together with
 * metadata. Rows are keyed by five columns: SS_ID, VERSIONS, CATALOGUE_KEY, FILE_KEY and
 * CREATE_DATE. Key objects drive delete and select, and full records drive insert and the two
 * update forms, which differ only in whether FILE_BLOB is rewritten. Further lookups come from
 * JesFileBlobMapperDao.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.JesFileBlob;
import jes.ioc.entity.toolkit.JesFileBlobKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesFileBlobMapper extends JesFileBlobMapperDao {
    /**
     * CREATE_DATE is bound as VARCHAR and must equal the stored value exactly; otherwise no row is
     * removed and 0 is returned.
     */
    @Delete({
        "delete from jes_file_blob",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and VERSIONS = #{versions,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and CREATE_DATE = #{createDate,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(JesFileBlobKey key);

    /**
     * FILE_BLOB is bound as BLOB while every other column is VARCHAR, so the record's content
     * field is sent as binary data.
     */
    @Insert({
        "insert into jes_file_blob (SS_ID, VERSIONS, ",
          "CATALOGUE_KEY, FILE_KEY, ",
          "CREATE_DATE, CREATE_USER, ",
          "OPERATION, FILE_TYPE, B2, ",
          "B3, FILE_BLOB)",
        "values (#{ssId,jdbcType=VARCHAR}, #{versions,jdbcType=VARCHAR}, ",
          "#{catalogueKey,jdbcType=VARCHAR}, #{fileKey,jdbcType=VARCHAR}, ",
          "#{createDate,jdbcType=VARCHAR}, #{createUser,jdbcType=VARCHAR}, ",
          "#{operation,jdbcType=VARCHAR}, #{fileType,jdbcType=VARCHAR}, #{b2,jdbcType=VARCHAR}, ",
          "#{b3,jdbcType=VARCHAR}, #{fileBlob,jdbcType=BLOB})"
    })
    int insert(JesFileBlob record);

    /**
     * Has no annotation, so its statement is looked up by method name in the mapper namespace.
     */
    int insertSelective(JesFileBlob record);

    /**
     * Loads FILE_BLOB with the row, so each call carries the full content. Returns null when no
     * row matches all five key columns.
     */
    @Select({
        "select",
        "SS_ID, VERSIONS, CATALOGUE_KEY, FILE_KEY, CREATE_DATE, CREATE_USER, OPERATION, ",
          "FILE_TYPE, B2, B3, FILE_BLOB",
        "from jes_file_blob",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and VERSIONS = #{versions,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and CREATE_DATE = #{createDate,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesFileBlob selectByPrimaryKey(JesFileBlobKey key);

    int updateByPrimaryKeySelective(JesFileBlob record);

    /**
     * Use this form when the content changes: it rewrites FILE_BLOB as well as the five metadata
     * columns.
     */
    @Update({
        "update jes_file_blob",
        "set CREATE_USER = #{createUser,jdbcType=VARCHAR},",
          "OPERATION = #{operation,jdbcType=VARCHAR},",
          "FILE_TYPE = #{fileType,jdbcType=VARCHAR},",
          "B2 = #{b2,jdbcType=VARCHAR},",
          "B3 = #{b3,jdbcType=VARCHAR},",
          "FILE_BLOB = #{fileBlob,jdbcType=BLOB}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and VERSIONS = #{versions,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and CREATE_DATE = #{createDate,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(JesFileBlob record);

    /**
     * Leaves FILE_BLOB untouched, so a record whose content field is null still keeps the stored
     * bytes.
     */
    @Update({
        "update jes_file_blob",
        "set CREATE_USER = #{createUser,jdbcType=VARCHAR},",
          "OPERATION = #{operation,jdbcType=VARCHAR},",
          "FILE_TYPE = #{fileType,jdbcType=VARCHAR},",
          "B2 = #{b2,jdbcType=VARCHAR},",
          "B3 = #{b3,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and VERSIONS = #{versions,jdbcType=VARCHAR}",
          "and CATALOGUE_KEY = #{catalogueKey,jdbcType=VARCHAR}",
          "and FILE_KEY = #{fileKey,jdbcType=VARCHAR}",
          "and CREATE_DATE = #{createDate,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesFileBlob record);
}
