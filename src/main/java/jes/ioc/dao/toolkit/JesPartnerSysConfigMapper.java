/*
 * Reads, writes and deletes single jes_partner_sys_config rows keyed by SYS_ID with inline MyBatis
 * SQL, and inherits the paged config queries from JesPartnerSysConfigMapperDao. Each row holds
 * SYS_NAME, SYS_IP_ADDRESS, SYS_SECRET_KEY, SYS_SECRET_NAME, USE_TIME_STAMP and CALL_BACK_URL, all
 * bound as VARCHAR.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.JesPartnerSysConfig;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesPartnerSysConfigMapper extends JesPartnerSysConfigMapperDao{
    /**
     * Matches on SYS_ID alone and returns 0 when no row has that id.
     */
    @Delete({
        "delete from jes_partner_sys_config",
        "where SYS_ID = #{sysId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String sysId);

    /**
     * SYS_ID comes from the record, so the caller must set it. Null fields are stored as NULL.
     */
    @Insert({
        "insert into jes_partner_sys_config (SYS_ID, SYS_NAME, ",
        "SYS_IP_ADDRESS, SYS_SECRET_KEY, ",
        "SYS_SECRET_NAME, USE_TIME_STAMP, ",
        "CALL_BACK_URL)",
        "values (#{sysId,jdbcType=VARCHAR}, #{sysName,jdbcType=VARCHAR}, ",
        "#{sysIpAddress,jdbcType=VARCHAR}, #{sysSecretKey,jdbcType=VARCHAR}, ",
        "#{sysSecretName,jdbcType=VARCHAR}, #{useTimeStamp,jdbcType=VARCHAR}, ",
        "#{callBackUrl,jdbcType=VARCHAR})"
    })
    int insert(JesPartnerSysConfig record);

    /**
     * Has no SQL annotation, so it runs only through a mapped statement registered under this
     * method's id.
     */
    int insertSelective(JesPartnerSysConfig record);

    /**
     * Returns null when SYS_ID is unknown. The result includes the SYS_SECRET_KEY column, mapped
     * through BaseResultMap.
     */
    @Select({
        "select",
        "SYS_ID, SYS_NAME, SYS_IP_ADDRESS, SYS_SECRET_KEY, SYS_SECRET_NAME, USE_TIME_STAMP, ",
        "CALL_BACK_URL",
        "from jes_partner_sys_config",
        "where SYS_ID = #{sysId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesPartnerSysConfig selectByPrimaryKey(String sysId);


    int updateByPrimaryKeySelective(JesPartnerSysConfig record);

    /**
     * Overwrites all six non-key columns, secret key included, so a null field in the record
     * clears that column. SYS_ID only locates the row.
     */
    @Update({
        "update jes_partner_sys_config",
        "set SYS_NAME = #{sysName,jdbcType=VARCHAR},",
          "SYS_IP_ADDRESS = #{sysIpAddress,jdbcType=VARCHAR},",
          "SYS_SECRET_KEY = #{sysSecretKey,jdbcType=VARCHAR},",
          "SYS_SECRET_NAME = #{sysSecretName,jdbcType=VARCHAR},",
          "USE_TIME_STAMP = #{useTimeStamp,jdbcType=VARCHAR},",
          "CALL_BACK_URL = #{callBackUrl,jdbcType=VARCHAR}",
        "where SYS_ID = #{sysId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesPartnerSysConfig record);
}
