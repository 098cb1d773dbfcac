/*
 * Builds the list and count SQL for jes_partner_sys_config by passing a base text ending in where
 * (1=1), with the condition map, to JdbcUtil.makeSqlCondition.
 */
package jes.ioc.dao.toolkit;

import java.util.Map;

import jes.utils.JdbcUtil;

public class JesPartnerSysConfigProvider {
    public String getPartnerSysConfigList(Map<String, String> conditionMap){
        String sql = "select * from jes_partner_sys_config where (1=1)";
        // Both methods use the same two-argument call, so the list and the count get the same
        // conditions.
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }

    public String getPartnerSysConfigCount(Map<String, String> conditionMap){
        String sql = "select count(*) from jes_partner_sys_config where (1=1)";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }
}
