/*
 * Declares the paged log list and its count for jes_partner_log, with SQL built by
 * JesPartnerLogProvider from the condition map.
 */
package jes.ioc.dao.toolkit;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.toolkit.JesPartnerLog;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * MyBatis applies RowBounds to the fetched rows itself, so the provider method gets only the
 * condition map.
 */
public interface JesPartnerLogMapperDao {
    /*
        获取日志信息
     */
    @ResultMap("BaseResultMap")
    @SelectProvider(type = JesPartnerLogProvider.class,method = "getPartnerSysLog")
    List<JesPartnerLog> getPartnerSysLog(Map<String, String> conditionMap, RowBounds rowBounds);
    @SelectProvider(type = JesPartnerLogProvider.class,method = "getPartnerSysLogCount")
    int getPartnerSysLogCount(Map<String, String> conditionMap, RowBounds rowBounds);
}
