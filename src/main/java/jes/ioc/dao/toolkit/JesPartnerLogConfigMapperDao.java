/*
 * Declares the filtered list and count queries for jes_partner_log_config, whose SQL text
 * JesPartnerLogConfigProvider builds at call time from the condition map.
 */
package jes.ioc.dao.toolkit;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.toolkit.JesPartnerLogConfig;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * MyBatis keeps RowBounds out of the provider's arguments and applies it by skipping and capping
 * fetched rows, so the provider receives the condition map alone.
 */
public interface JesPartnerLogConfigMapperDao {
    /*
        获取交易配置
     */
    @ResultMap("BaseResultMap")
    @SelectProvider(type = JesPartnerLogConfigProvider.class, method = "getPartnerSysLogConfigList")
    List<JesPartnerLogConfig> getPartnerSysLogConfigList(Map<String, String> conditionMap, RowBounds rowBounds);
    @SelectProvider(type = JesPartnerLogConfigProvider.class, method = "getPartnerSysLogConfigListCount")
    int getPartnerSysLogConfigListCount(Map<String, String> conditionMap, RowBounds rowBounds);
}
