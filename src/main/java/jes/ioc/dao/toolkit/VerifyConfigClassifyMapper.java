/*
 * Runs the verify-configuration queries. The paged list, its count and the template column listing
 * get their SQL from ToolKitSqlProvider, while the template and rule lookups are inline. listRule
 * keeps only RULE_DEFINE rows whose V6 is not 'N'; under SQL comparison, a NULL V6 is dropped as
 * well.
 */
package jes.ioc.dao.toolkit;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 模板分类
 */
public interface VerifyConfigClassifyMapper {

    /**
     * RowBounds comes first here, yet MyBatis still keeps it out of the provider's arguments and
     * passes the condition map alone.
     */
    @SelectProvider(type = ToolKitSqlProvider.class, method = "getVerifyConfigClassifyList")
    List<Map<String,String>> getVerifyConfigClassifyList(RowBounds rowBounds, Map<String, String> conditionMap);

    @SelectProvider(type = ToolKitSqlProvider.class,method = "getVerifyConfigClassifyListCount")
    int getVerifyConfigClassifyListCount(Map<String, String> conditionMap);

    @SelectProvider(type = ToolKitSqlProvider.class,method = "listTempCoulmnId")
    List<Map<String,String>> listTempCoulmnId(@Param("ssId") String ssId, @Param("templateId") String templateId);

    /**
     * 列出对应业务域下所有的模板ID
     */
    @Select("SELECT TEMPLATE_ID,TEMPLATE_NAME,TABLE_NAME,FREQENCE FROM dis_template_info WHERE SS_ID = #{ssId}")
    List<Map<String,String>> getTemplateInfoBySsId(String ssId);

    /**
     * 列出对应业务域下所有的规则ID和规则名称
     */
    @Select("SELECT INFO_KEY,INFO_VALUE,SS_ID,V6 FROM jes_dev_info WHERE INFO_TYPE='RULE_DEFINE' AND V6<>'N' AND SS_ID=#{ssId} ")
    List<Map<String, String>> listRule(String ssId);

}
