/*
 * Reads, writes and deletes single rows of jes_partner_log_config with inline MyBatis SQL, keyed
 * by the pair TRANS_CODE and SYS_ID, and inherits the paged list and count queries from
 * JesPartnerLogConfigMapperDao. Key-only methods take a JesPartnerLogConfigKey, while inserts and
 * updates take the full JesPartnerLogConfig record.
 */
package jes.ioc.dao.toolkit;

import jes.ioc.entity.toolkit.JesPartnerLogConfig;
import jes.ioc.entity.toolkit.JesPartnerLogConfigKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesPartnerLogConfigMapper extends JesPartnerLogConfigMapperDao{
    /**
     * Both key columns must match, so this removes at most one row per pair and returns 0 when the
     * pair is absent.
     */
    @Delete({
        "delete from jes_partner_log_config",
        "where TRANS_CODE = #{transCode,jdbcType=VARCHAR}",
          "and SYS_ID = #{sysId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(JesPartnerLogConfigKey key);

    @Insert({
        "insert into jes_partner_log_config (TRANS_CODE, SYS_ID, ",
        "TRANS_NAME, LOG_FLAG)",
        "values (#{transCode,jdbcType=VARCHAR}, #{sysId,jdbcType=VARCHAR}, ",
        "#{transName,jdbcType=VARCHAR}, #{logFlag,jdbcType=VARCHAR})"
    })
    int insert(JesPartnerLogConfig record);

    /**
     * Has no SQL annotation, so MyBatis can run it only through a mapped statement registered
     * under this method's id.
     */
    int insertSelective(JesPartnerLogConfig record);

    /**
     * Returns null when no row matches both key columns. Rows are built through the result map
     * named BaseResultMap, which must be known under this mapper's namespace.
     */
    @Select({
        "select",
        "TRANS_CODE, SYS_ID, TRANS_NAME, LOG_FLAG",
        "from jes_partner_log_config",
        "where TRANS_CODE = #{transCode,jdbcType=VARCHAR}",
          "and SYS_ID = #{sysId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesPartnerLogConfig selectByPrimaryKey(JesPartnerLogConfigKey key);

    int updateByPrimaryKeySelective(JesPartnerLogConfig record);

    /**
     * Overwrites TRANS_NAME and LOG_FLAG from the record and writes NULL for any null field. The
     * key columns only locate the row and are never changed.
     */
    @Update({
        "update jes_partner_log_config",
        "set TRANS_NAME = #{transName,jdbcType=VARCHAR},",
          "LOG_FLAG = #{logFlag,jdbcType=VARCHAR}",
        "where TRANS_CODE = #{transCode,jdbcType=VARCHAR}",
          "and SYS_ID = #{sysId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesPartnerLogConfig record);
}
