/*
 * Builds SQL text at call time for file data, reports and verify-configuration listings. Each list
 * has a count twin that must keep the same FROM and WHERE so totals match pages. The file and
 * report builders choose their text from LoginManager's current login: a real admin sees every
 * non-deleted file across all SS_ID values, while other users are narrowed to one SS_ID and to
 * their catalogue or report rights. All builders except listTempCoulmnId pass their text and the
 * map to JdbcUtil.makeSqlCondition.
 */
package jes.ioc.dao.toolkit;

import java.util.Map;

import jes.pub.runtime.LoginManager;
import jes.utils.FuncJdbcUtil;
import jes.utils.JdbcUtil;

/**
 * 数据抽取工具接口方法
 */
public class ToolKitSqlProvider {

    /*
        获取表数据
     */
    public String getFileDataByPage(Map<String, String> conditionMap) {
        // One of the two branches below always replaces this empty start. LoginManager.getLogin()
        // must return a login with a user, because it is dereferenced directly.
        String sql="";

        // Admin text keeps jes_file_manage rows whose DEL_SIGN is not 'Y'; the is null test is
        // needed because != on NULL is never true. It joins jes_file_blob on SS_ID, CATALOGUE_KEY,
        // VERSIONS and FILE_KEY, giving one row per matching blob. The other branch adds SS_ID =
        // #{ssId} and keeps only catalogues listed in jes_file_authority for the login's user id.
        // #{...} markers become bound parameters, while ${condition} is inserted as text.
        if(LoginManager.getLogin().getUser().isRealAdmin())
            sql="SELECT c.*,d.FILE_BLOB FROM " +
                "( SELECT a.* FROM jes_file_manage a where DEL_SIGN!='Y' or DEL_SIGN is null ) c " +
                "JOIN jes_file_blob d ON c.SS_ID = d.SS_ID  AND c.CATALOGUE_KEY = d.CATALOGUE_KEY and c.VERSIONS = d.VERSIONS and c.FILE_KEY = d.FILE_KEY " + "where (1=1) ${condition}";
        else
            sql="SELECT c.*,d.FILE_BLOB FROM " +
                "( SELECT a.* FROM jes_file_manage a , ( SELECT CATALOGUE_KEY FROM jes_file_authority WHERE USER_ID = '"+ LoginManager.getLogin().getUserId() +"' AND SS_ID = #{ssId,jdbcType=VARCHAR}) b WHERE a.SS_ID = #{ssId,jdbcType=VARCHAR} AND a.CATALOGUE_KEY = b.CATALOGUE_KEY  and (a.DEL_SIGN!='Y' or a.DEL_SIGN is null) ) c " +
                "JOIN jes_file_blob d ON c.SS_ID = d.SS_ID  AND c.CATALOGUE_KEY = d.CATALOGUE_KEY and c.VERSIONS = d.VERSIONS and c.FILE_KEY = d.FILE_KEY " +
                "where (1=1) ${condition}";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }
    public String getFileDataCount(Map<String, String> conditionMap) {
        String sql="";

        // Count twin of getFileDataByPage with count(*) in place of the columns. Any change to the
        // joins or filters there must be repeated here, or the totals will not match the pages.
        if(LoginManager.getLogin().getUser().isRealAdmin())
            sql="SELECT count(*) FROM " +
                "( SELECT a.* FROM jes_file_manage a where DEL_SIGN!='Y' or DEL_SIGN is null ) c " +
                "JOIN jes_file_blob d ON c.SS_ID = d.SS_ID  AND c.CATALOGUE_KEY = d.CATALOGUE_KEY and c.VERSIONS = d.VERSIONS and c.FILE_KEY = d.FILE_KEY " + "where (1=1) ${condition}";
        else
            sql="SELECT count(*) FROM " +
                "( SELECT a.* FROM jes_file_manage a , ( SELECT CATALOGUE_KEY FROM jes_file_authority WHERE USER_ID = '"+ LoginManager.getLogin().getUserId() +"' AND SS_ID = #{ssId,jdbcType=VARCHAR}) b WHERE a.SS_ID = #{ssId,jdbcType=VARCHAR} AND a.CATALOGUE_KEY = b.CATALOGUE_KEY  and (a.DEL_SIGN!='Y' or a.DEL_SIGN is null) ) c " +
                "JOIN jes_file_blob d ON c.SS_ID = d.SS_ID  AND c.CATALOGUE_KEY = d.CATALOGUE_KEY and c.VERSIONS = d.VERSIONS and c.FILE_KEY = d.FILE_KEY " +
                "where (1=1) ${condition}";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }
    public String getHistoryFile(Map<String, String> conditionMap) {
        // Keys are the upper-case SS_ID, CATALOGUE_KEY and FILE_KEY, unlike ssId elsewhere.
        // VERSIONS is not filtered, so every stored version row of the file comes back.
        String sql = "select * from jes_file_blob where SS_ID = #{SS_ID,jdbcType=VARCHAR} and CATALOGUE_KEY = #{CATALOGUE_KEY,jdbcType=VARCHAR} and FILE_KEY = #{FILE_KEY,jdbcType=VARCHAR}";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }

    /*
           获取报表
        */
    public String getReportByPage(Map<String, String> conditionMap) {
        String sql = "";

        // Admin text is the same as getFileDataByPage's. For other users, the lpCodes entry is
        // placed inside parentheses as a boolean expression: a value "A or B" becomes and (A or
        // B), and a missing entry inserts (null). The EXISTS on jes_res_authority checks RES_ID
        // 'REPORT' for #{userId} from the map, not for LoginManager's user, and it does not refer
        // to c, so it keeps either every row or none.
        if (LoginManager.getLogin().getUser().isRealAdmin())
            sql = "SELECT c.*,d.FILE_BLOB FROM " +
                    "( SELECT a.* FROM jes_file_manage a where DEL_SIGN!='Y' or DEL_SIGN is null ) c " +
                    "JOIN jes_file_blob d ON c.SS_ID = d.SS_ID  AND c.CATALOGUE_KEY = d.CATALOGUE_KEY and c.VERSIONS = d.VERSIONS and c.FILE_KEY = d.FILE_KEY " + "where (1=1) ${condition}";
        else
            sql = "SELECT c.*,d.FILE_BLOB FROM ( SELECT a.* FROM jes_file_manage a WHERE a.SS_ID = #{ssId,jdbcType=VARCHAR} and (a.DEL_SIGN!='Y' or a.DEL_SIGN is null) and (" + conditionMap.get("lpCodes") + ") ) c " +
                    "JOIN jes_file_blob d ON c.SS_ID = d.SS_ID  AND c.CATALOGUE_KEY = d.CATALOGUE_KEY and c.VERSIONS = d.VERSIONS and c.FILE_KEY = d.FILE_KEY " +
                    "where (1=1) ${condition} AND EXISTS (SELECT 1 FROM jes_res_authority r  WHERE r.SS_ID = #{ssId,jdbcType=VARCHAR} AND  r.RES_ID = 'REPORT' AND r.USER_ID = #{userId,jdbcType=VARCHAR}) ";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }
    public String getReportCount(Map<String, String> conditionMap) {
        String sql = "";

        // Count twin of getReportByPage, including the lpCodes text and the EXISTS, so both must
        // change together.
        if (LoginManager.getLogin().getUser().isRealAdmin())
            sql = "SELECT count(*) FROM " +
                    "( SELECT a.* FROM jes_file_manage a where DEL_SIGN!='Y' or DEL_SIGN is null ) c " +
                    "JOIN jes_file_blob d ON c.SS_ID = d.SS_ID  AND c.CATALOGUE_KEY = d.CATALOGUE_KEY and c.VERSIONS = d.VERSIONS and c.FILE_KEY = d.FILE_KEY " + "where (1=1) ${condition}";
        else
            sql = "SELECT count(*) FROM ( SELECT a.* FROM jes_file_manage a WHERE a.SS_ID = #{ssId,jdbcType=VARCHAR} and (a.DEL_SIGN!='Y' or a.DEL_SIGN is null) and (" + conditionMap.get("lpCodes") + ")) c " +
                    "JOIN jes_file_blob d ON c.SS_ID = d.SS_ID  AND c.CATALOGUE_KEY = d.CATALOGUE_KEY and c.VERSIONS = d.VERSIONS and c.FILE_KEY = d.FILE_KEY " +
                    "where (1=1) ${condition} AND EXISTS (SELECT 1 FROM jes_res_authority r  WHERE r.SS_ID = #{ssId,jdbcType=VARCHAR} AND  r.RES_ID = 'REPORT' AND  r.USER_ID = #{userId,jdbcType=VARCHAR})";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }

    /*
           获取验证配置
        */
    public String getVerifyConfigClassifyList(Map<String, String> conditionMap) {
        // extendedFields goes straight after t.RULE_DES, so it must be empty or begin with a
        // comma: ",t.X" yields t.RULE_DES ,t.X from. A missing entry inserts the word null.
        String extendedFields = conditionMap.get("extendedFields");
        // The left joins keep verify rows that have no template or rule definition; TEMPLATE_NAME
        // or RULE_NAME is then NULL. Rule names come only from jes_dev_info rows of type
        // RULE_DEFINE under ss_id DIS, whatever #{ssId} is.
        String sql = "select t.RULE_IMP_ID,t.TEMPLATE_ID,dt.TEMPLATE_NAME,t.COL_ID,t.COL_NAME,t.RULE_ID,jdi.INFO_VALUE as RULE_NAME,t.RULE_DES "+extendedFields+" from dis_verify_config t " +
                "left join dis_template_info dt on t.TEMPLATE_ID=dt.TEMPLATE_ID\t" +
                "left join (select INFO_TYPE,INFO_KEY,INFO_VALUE,SS_ID from jes_dev_info where INFO_TYPE='RULE_DEFINE' AND ss_id='DIS') jdi on t.RULE_ID=jdi.INFO_KEY " +
                "where t.ss_id=#{ssId,jdbcType=VARCHAR} ${condition}";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }
    public String getVerifyConfigClassifyListCount(Map<String, String> conditionMap) {
        // Counts dis_verify_config without the joins, so the total matches the list only while
        // each left join finds at most one row per verify row.
        String sql="select count(*) from dis_verify_config t where t.ss_id=#{ssId,jdbcType=VARCHAR} ${condition}";
        return JdbcUtil.makeSqlCondition(conditionMap, sql);
    }
    public String listTempCoulmnId(Map<String, String> conditionMap){
        // conditionMap is not read here; #{ssId} and #{templateId} are bound from the mapper's
        // @Param names. COLUMN_NAME falls back to COLUMN_ID unless the FuncJdbcUtil.length
        // expression on it is above zero, and rows follow c.view_order.
        String sql = "select c.TEMPLATE_ID,c.COLUMN_ID, case when "+ FuncJdbcUtil.length("c.COLUMN_NAME")+">0 then c.COLUMN_NAME else c.COLUMN_ID end as COLUMN_NAME  from dis_template_info f "+
                "join dis_template_column c "+
                "on f.TEMPLATE_ID = c.TEMPLATE_ID where f.SS_ID = #{ssId,jdbcType=VARCHAR} and f.template_id=#{templateId,jdbcType=VARCHAR} order by c.view_order ";
        // Returned unchanged, without JdbcUtil.makeSqlCondition, so no conditions from the map are
        // added.
        return sql;
    }
}
