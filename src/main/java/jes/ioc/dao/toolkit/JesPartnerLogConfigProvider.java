/*
 * Builds the list and count SQL for jes_partner_log_config from a base text ending in where (1=1),
 * which is passed with the condition map to JdbcUtil.makeSqlCondition.
 */
package jes.ioc.dao.toolkit;

import java.util.Map;

import jes.utils.JdbcUtil;

public class JesPartnerLogConfigProvider {
    public String getPartnerSysLogConfigList(Map<String, String> conditionMap){
        String sql = "select * from jes_partner_log_config where (1=1)";
        // Uses the makeSqlCondition overload with a true flag, as the count method does, so both
        // texts are built the same way.
        return JdbcUtil.makeSqlCondition(conditionMap, sql, true);
    }

    public String getPartnerSysLogConfigListCount(Map<String, String> conditionMap){
        String sql = "select count(*) from jes_partner_log_config where (1=1)";
        return JdbcUtil.makeSqlCondition(conditionMap, sql, true);
    }
}
