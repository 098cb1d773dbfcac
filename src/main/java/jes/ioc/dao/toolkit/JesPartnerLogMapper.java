/*
 * Reads, writes and deletes single jes_partner_log rows by their DATA_ID key with inline MyBatis
 * SQL, and inherits the paged log queries from JesPartnerLogMapperDao. Every column, including the
 * request and response parameters, is bound as VARCHAR.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.JesPartnerLog;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesPartnerLogMapper extends JesPartnerLogMapperDao{
    /**
     * Matches on DATA_ID alone and returns the number of rows removed, which is 0 when the id is
     * absent.
     */
    @Delete({
        "delete from jes_partner_log",
        "where DATA_ID = #{dataId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String dataId);

    /**
     * DATA_ID is read from the record like every other column, so it must be set before the call.
     * A null field is written as NULL.
     */
    @Insert({
        "insert into jes_partner_log (DATA_ID, SYS_ID, ",
        "SYS_NAME, CLIENT_IP, ",
        "REQ_PARAMS, RESP_PARAMS, ",
        "OPT_DATE, OPT_TIME, ",
        "TRANS_CODE)",
        "values (#{dataId,jdbcType=VARCHAR}, #{sysId,jdbcType=VARCHAR}, ",
        "#{sysName,jdbcType=VARCHAR}, #{clientIp,jdbcType=VARCHAR}, ",
        "#{reqParams,jdbcType=VARCHAR}, #{respParams,jdbcType=VARCHAR}, ",
        "#{optDate,jdbcType=VARCHAR}, #{optTime,jdbcType=VARCHAR}, ",
        "#{transCode,jdbcType=VARCHAR})"
    })
    int insert(JesPartnerLog record);

    /**
     * Has no SQL annotation, so it runs only through a mapped statement registered under this
     * method's id.
     */
    int insertSelective(JesPartnerLog record);

    /**
     * Returns null when no row has this DATA_ID. Rows are mapped through BaseResultMap rather than
     * by column auto-mapping.
     */
    @Select({
        "select",
        "DATA_ID, SYS_ID, SYS_NAME, CLIENT_IP, REQ_PARAMS, RESP_PARAMS, OPT_DATE, OPT_TIME, ",
        "TRANS_CODE",
        "from jes_partner_log",
        "where DATA_ID = #{dataId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesPartnerLog selectByPrimaryKey(String dataId);

    int updateByPrimaryKeySelective(JesPartnerLog record);

    /**
     * Replaces all eight non-key columns from the record, so any null field clears its column.
     * DATA_ID only locates the row.
     */
    @Update({
        "update jes_partner_log",
        "set SYS_ID = #{sysId,jdbcType=VARCHAR},",
          "SYS_NAME = #{sysName,jdbcType=VARCHAR},",
          "CLIENT_IP = #{clientIp,jdbcType=VARCHAR},",
          "REQ_PARAMS = #{reqParams,jdbcType=VARCHAR},",
          "RESP_PARAMS = #{respParams,jdbcType=VARCHAR},",
          "OPT_DATE = #{optDate,jdbcType=VARCHAR},",
          "OPT_TIME = #{optTime,jdbcType=VARCHAR},",
          "TRANS_CODE = #{transCode,jdbcType=VARCHAR}",
        "where DATA_ID = #{dataId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesPartnerLog record);
}
