/*
 * Declares the paged partner-system config list and its count, whose SQL
 * JesPartnerSysConfigProvider builds from the condition map.
 */
package jes.ioc.dao.toolkit;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.toolkit.JesPartnerSysConfig;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * The method attribute binds getPartnerSysConfig to the provider method getPartnerSysConfigList,
 * so renaming either one means updating that string.
 */
public interface JesPartnerSysConfigMapperDao {
    /*
        获取合作方系统配置
     */
    @ResultMap("BaseResultMap")
    @SelectProvider(type = JesPartnerSysConfigProvider.class, method = "getPartnerSysConfigList")
    List<JesPartnerSysConfig> getPartnerSysConfig(Map<String, String> conditionMap, RowBounds rowBounds);
    /**
     * Takes no RowBounds, so the condition map is its only argument and reaches the provider
     * directly.
     */
    @SelectProvider(type = JesPartnerSysConfigProvider.class, method = "getPartnerSysConfigCount")
    int getPartnerSysConfigCount(Map<String, String> conditionMap);
}
