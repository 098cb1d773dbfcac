/*
 * Builds the list and count SQL for jes_partner_log by handing a base text ending in where (1=1),
 * together with the condition map, to JdbcUtil.makeSqlCondition.
 */
package jes.ioc.dao.toolkit;

import java.util.Map;

import jes.utils.JdbcUtil;

public class JesPartnerLogProvider {
    public String getPartnerSysLog(Map<String, String> conditionMap){
        String sql = "select * from jes_partner_log where (1=1)";
        // Calls the two-argument makeSqlCondition, unlike JesPartnerLogConfigProvider, which
        // passes a true flag.
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }

    public String getPartnerSysLogCount(Map<String, String> conditionMap){
        String sql = "select count(*) from jes_partner_log where (1=1)";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }
}
