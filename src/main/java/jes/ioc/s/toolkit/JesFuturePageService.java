/*
 * Builds pages and their pagelets from configuration in jes_future_page, jes_pagelet and
 * jes_script, and exports or imports that configuration as XML. getJesFutureViewPort reads the
 * page's template id, renders every pagelet of the page, and merges the rendered pagelets and the
 * escaped request parameters into the page template. Each pagelet render first builds a context
 * from dates, URL parameters, login values, a stored JSON map and an MVEL pre-extend script. It
 * then runs the pagelet's main SQL with that context, derives column lists and per-column maximum
 * lengths, and merges everything into the pagelet template. Script contents are fetched through
 * JesScriptService by id, ssId and a FOR_WHAT category, and in dev mode the matching cache keys
 * are cleared first so that edits take effect immediately.
 */
package jes.ioc.s.toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.toolkit.JesPageLetMapper;
import jes.ioc.entity.toolkit.JesPageLet;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesScriptService;
import jes.subsystem.web.f.RequestInitFilter;
import jes.tools.ObjectBuilder;
import jes.tools.TwoValues;
import jes.utils.ChineseUtil;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.mvel2.MVEL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JesFuturePageService {

    private static final Logger logger = LoggerFactory.getLogger(JesFuturePageService.class);

    @Autowired
    private JesPageLetMapper jesPageLetMapper;

    @Autowired
    private JesScriptService jesScriptService;

    /**
     * FOR_WHAT categories used both to look up jes_script content and to store it on import. Page
     * templates and pagelet templates share TOOLKIT_TEMPLATE, so a page template and a pagelet
     * template with the same id under one ssId resolve to the same content.
     */
    private final static String TEMPLATE_FOR_WHAT = "TOOLKIT_TEMPLATE";
    /**
     * Used only by getBeforeContent.
     */
    private final static String TOOLKIT_CSS_JS  =  "TOOLKIT_CSS_JS";
    private final static String MAIN_SQL_FOR_WHAT = "TOOLKIT_MAIN_SQL";
    private final static String EXTEND_SQL_FOR_WHAT = "TOOLKIT_EXTEND_SQL";

    /**
     * 生成页面：把各部件内容合并到页面模板中
     */
    public String getJesFutureViewPort(final String ssId,final String pageId,Map<String,String> requestParamMap){
        String futureTemplateSql="select PAGE_TEMPLATE from jes_future_page where SS_ID=? and PAGE_ID=?";
        // Spring's queryForObject throws EmptyResultDataAccessException when no row matches, so
        // the blank check below only handles a row whose PAGE_TEMPLATE is null or blank.
        String templateId=JdbcSupportDAO.getJdbcTemplate().queryForObject(futureTemplateSql,new Object[]{ssId,pageId},String.class);
        if(StringUtil.isBlank(templateId)){
            // Outside dev, the error is logged and a neutral script is returned. In dev, the
            // pageId is shown, escaped so that a quote in it cannot end the document.write string.
            if(!JesConfig.isDevEnv()){
                logger.error("pageId:{}未配置",new JesMetaDataDefineException("FuturePage-PageId not found "+
                        " ssId:["+ssId+"]  pageId:["+pageId+"]"),pageId);
                return "document.write(\"该页无数据显示\");";
            }else{
                return "document.write(\"pageId="+toJsStringContent(pageId)+"对应的template未配置，请检查\");";
            }
        }

        List<JesPageLet> jesPageLetList = jesPageLetMapper.selectBySsIdAndPageId(ssId,pageId);
        // An empty list passes this check and yields a page with no pageLet entries.
        if(jesPageLetList==null){
            if(!JesConfig.isDevEnv()){
                logger.error("JesPageLet:{}未配置",new JesMetaDataDefineException("FuturePage-JesPageLet not found "+
                        " ssId:["+ssId+"]  pageId:["+pageId+"]"),pageId);
                return "document.write(\"该页无数据显示\");";
            }else{
                return "document.write(\"pageId="+toJsStringContent(pageId)+"对应的JesPageLet未配置，请检查\");";
            }
        }

        // Keys are "pageLet" plus the area id, so area A1's content is stored under pageLetA1. Two
        // pagelets with the same area id leave only the later one's content.
        Map<String,Object> viewPortPageLetMap = new HashMap<String,Object>();
        //遍历每个部件
        for(JesPageLet jesPageLet : jesPageLetList){
            //pageLet
            String areaId = jesPageLet.getAreaId();
            // Each pagelet gets a fresh context map, so entries that one pagelet's pre-extend
            // script adds are not in the next pagelet's context.
            Map<String,Object> context = getPageLetContext(requestParamMap,jesPageLet);
            String pageLetContent = getPageLetContent(jesPageLet,context);
            viewPortPageLetMap.put("pageLet"+areaId,pageLetContent);
        }

        //dev环境下，清除页面模板缓存
        if(JesConfig.isDevEnv()) {
            // With ssId S1 and templateId T1 this key is JESSCRIPT_S1_T1, the same form
            // clearPageLetCache builds for pagelet scripts.
            String keyPrefix = "JESSCRIPT_"+ssId+"_" + templateId;
            Login.clearBCache(keyPrefix);
        }

        //合并模板生成
        String viewPortTemplate = jesScriptService.getScriptContent(templateId,ssId,TEMPLATE_FOR_WHAT);
        // Request parameters are added after the pagelet contents, so a parameter with the same
        // name as a pageLet key replaces that content. The page template writes its values raw
        // ($!{x}) into the page's script, so each request value is escaped as script string content.
        for(Map.Entry<String,String> requestParam : requestParamMap.entrySet()){
            viewPortPageLetMap.put(requestParam.getKey(),toJsStringContent(requestParam.getValue()));
        }
        // The request values were escaped just above, but the pageLet values are inserted as their
        // templates produced them.
        return TextTemplateUtil.mergingByString(viewPortTemplate,viewPortPageLetMap);
    }
    /**
     * PageLet
     * @param pageLetId 部件id
     * @param requestParamMap url参数
     * @return 部件内容
     */
    public String getPageLet(String pageLetId, Map requestParamMap){
        // Renders one pagelet by id, outside any page, using the same context and content steps as
        // one pass of getJesFutureViewPort's loop.
        JesPageLet jesPageLet = getJesPageLet(pageLetId);
        Map<String,Object> context = getPageLetContext(requestParamMap,jesPageLet);
        return getPageLetContent(jesPageLet,context);
    }

    /**
     * PageLet
     */
    private String getPageLetContent(JesPageLet jesPageLet,Map<String,Object> context){
        //清除部件缓存
        clearPageLetCache(jesPageLet);

        // The main SQL runs before the template is checked, so a pagelet with a blank template
        // still executes its query.
        List<Map<String,Object>> dataList = getPageLetDataList(jesPageLet,context);
        //设置结果类
        Map<String,List<String>> dataMaps = new HashMap<String,List<String>>();
        Map<String,Integer> maxLengthMap = new HashMap<String,Integer>();
        context.put("mainSqlData",dataList);
        // Transposes rows into per-column value lists. For rows {NAME:"Ann"}, {NAME:"Robert"} and
        // {NAME:null}, dataMaps gets NAME -> ["Ann","Robert",""] and maxLengthMap gets NAME -> 6.
        for(Map<String,Object> dataMap : dataList){
            for(Map.Entry<String,Object> entry : dataMap.entrySet()){
                String key = entry.getKey();
                // A null cell becomes an empty string, so value lists stay aligned with row order
                // and a null adds length 0.
                String value = entry.getValue()==null?"":entry.getValue().toString();
                List<String> valueList = null;
                // The list is created on first sight of a column and then fetched, so the lookup
                // on the next line always finds a list.
                if(!dataMaps.containsKey(key)){
                    valueList = new ArrayList<String>();
                    dataMaps.put(key,valueList);
                }
                valueList = dataMaps.get(key);
                valueList.add(value);
                //设置普通表达字段总长度
                maxLengthMap = putMaxLengthToMap(value.length(),maxLengthMap,key);
            }
        }
        context.put("maxLengthMap", maxLengthMap);
        context.put("mainSqlDataMaps",dataMaps);

        // Column ids come from a separate JdbcSupportDAO.getFieldInfo call on the same main SQL
        // and context, not from the row maps above.
        List<String> fields = getPageLetDataFields(jesPageLet,context);
        context.put("mainSqlFields",fields);

        String templateContent = jesScriptService.getScriptContent(
                jesPageLet.getPageletTemplate(),jesPageLet.getSsId(),TEMPLATE_FOR_WHAT);

        if(StringUtil.isBlank(templateContent)){
            if(!JesConfig.isDevEnv()){
                logger.error("JesPageLet template:{}未配置",new JesMetaDataDefineException("FuturePage-JesPageLet-template not found "+
                        " ssId:["+jesPageLet.getSsId()+"]  pageLetId:["+jesPageLet.getPageletId()+"]"),jesPageLet.getPageletId());
                return "document.write(\"该页无数据显示\");";
            }else{
                return "document.write(\"JesPageLetId="+toJsStringContent(jesPageLet.getPageletId())+"对应的template未配置，请检查\");";
            }
        }

        // The template sees every context entry: dates, request parameters, login values, stored
        // map, script results, mainSqlData, mainSqlDataMaps, maxLengthMap and mainSqlFields.
        return TextTemplateUtil.mergingByString(templateContent,context);
    }

    /**
     * 转义为JavaScript字符串字面量中的内容
     */
    private static String toJsStringContent(String value){
        // A null becomes the text null, so inside quotes the page shows the word null rather than
        // breaking the literal.
        if(value==null){
            return "null";
        }
        // Characters are mapped one at a time, so no replacement can be escaped twice.
        StringBuilder sb = new StringBuilder(value.length());
        for(char c : value.toCharArray()){
            switch(c){
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                // The characters '/', '<', '>' and '&' are escaped so that a value like </script>
                // cannot close the surrounding script element or start markup.
                case '/': sb.append("\\/"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '&': sb.append("\\u0026"); break;
                // U+2028 and U+2029 end a line in older JavaScript string literals, so they are
                // written as escapes.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if(c < 0x20){
                        sb.append(String.format("\\u%04X", (int) c));
                    }else{
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Entries go in this order, and a later step overwrites an earlier key: dates, then URL
     * parameters, then login, then the stored context map, then the pre-extend script. A URL
     * parameter named userId therefore cannot replace the login value, and the script sees and
     * can change everything before it.
     */
    public Map<String,Object> getPageLetContext(Map requestParamMap,JesPageLet jesPageLet){
        Map<String,Object> context = new HashMap<String,Object>();
        //日期
        context = putDateContext(context);
        //请求参数
        context = putUrlParams(context,requestParamMap);
        //登录信息
        context = putLoginContext(context);
        //上下文对象
        context = putContextMapFromDB(context,jesPageLet);
        //数据库脚本中的上下文对象
        context = putExtendScriptContext(context,jesPageLet);

        return context;
    }
    /**
     * Returns only mainSqlFields, wrapped in a map, after building the full context that the main
     * SQL's named parameters may need.
     */
    public Map<String,Object> getPageLetDataFields(String pageLetId, Map queryString){
        Map<String,Object> result = new HashMap<String,Object>();
        JesPageLet jesPageLet = getJesPageLet(pageLetId);
        Map<String,Object> context = getPageLetContext(queryString,jesPageLet);
        List<String> fields = getPageLetDataFields(jesPageLet,context);
        result.put("mainSqlFields",fields);

        return result;
    }
    private Map<String,Integer> putMaxLengthToMap(int length, Map<String,Integer> lengthMap,String key){
        // A missing key counts as 0, so a column whose values are all empty never gets an entry.
        // With a stored 3, a length of 6 replaces it and a length of 2 leaves it.
        Integer maxLength = lengthMap.get(key)==null?0:lengthMap.get(key);
        if(length > maxLength.intValue()){
            lengthMap.put(key,length);
        }
        return lengthMap;
    }

    private List<String> getPageLetDataFields(JesPageLet jesPageLet,Map<String,Object> context){
        //主SQL处理
        String mainSql = jesScriptService.getScriptContent(jesPageLet.getMainSql(),jesPageLet.getSsId(),MAIN_SQL_FOR_WHAT);

        List<String> fields = new ArrayList<String>();
        //如果SQL不为空
        if(StringUtil.isNotBlank(mainSql)) {
            List<Map<String, String>> fieldInfoList = JdbcSupportDAO.getFieldInfo(mainSql, context ,true);
            for (Map<String, String> fieldInfoMap : fieldInfoList) {
                fields.add(fieldInfoMap.get("colId"));
            }
        }
        return fields;
    }

    /**
     * Returns data and fields without a template, length map or per-column lists. Unlike
     * getPageLetContent, it clears no script cache in dev; only getJesPageLet clears its own key.
     */
    public Map<String,Object> getPageLetDataMap(String pageLetId, Map requestParamMap){
        Map<String,Object> result = new HashMap<String,Object>();
        JesPageLet jesPageLet = getJesPageLet(pageLetId);
        Map<String,Object> context = getPageLetContext(requestParamMap,jesPageLet);
        List<Map<String,Object>> dataList = getPageLetDataList(jesPageLet,context);
        result.put("mainSqlData",dataList);
        List<String> fields = getPageLetDataFields(jesPageLet,context);
        result.put("mainSqlFields",fields);

        return result;
    }

    /**
     * Returns only the query rows, built with the same context as a rendered pagelet.
     */
    public List<Map<String,Object>> getPageLetDataList(String pageLetId, Map requestParamMap){
        JesPageLet jesPageLet = getJesPageLet(pageLetId);
        Map<String,Object> context = getPageLetContext(requestParamMap,jesPageLet);
        return getPageLetDataList(jesPageLet,context);
    }

    /**
     * 登陆信息，如：用户编号 用户机构编号
     */
    private Map<String,Object> putLoginContext(Map<String,Object> context){
        // userId and instId are written after the URL parameters, so a request cannot supply its
        // own values for them.
        context.put("userId", LoginManager.getLogin().getUserId());
        context.put("instId", LoginManager.getLogin().getInstId());
        return context;
    }

    /**
     * 日期上下文
     */
    private Map<String,Object> putDateContext(Map<String,Object> context){
        // These values are recomputed on every context build, so cached pagelets still see the
        // current date.
        context.put("today", DateUtil.getToday());
        context.put("yesterday", DateUtil.getOffsetDay(1));
        context.put("lastMonthDay",DateUtil.getLastMonthDay());
        return context;
    }

    /**
     * 请求url所带的参数
     */
    private Map<String,Object> putUrlParams(Map<String,Object> context,Map requestParamMap){
        // Raw request values are copied unescaped, unlike the escaped copies getJesFutureViewPort
        // adds to the page template.
        context.putAll(requestParamMap);
        return context;
    }

    /**
     * 把部件中配置的json上下文解析后放入上下文
     */
    private Map<String,Object> putContextMapFromDB(Map<String,Object> context,JesPageLet jesPageLet){
        String pageLetContextMapJson = jesPageLet.getContextMap();
        if(StringUtil.isNotBlank(pageLetContextMapJson)) {
            //全角字符转半角
            pageLetContextMapJson = ChineseUtil.qj2bj(pageLetContextMapJson);
            Map<String,String> pageLetContextMap = StringUtil.mapFromjson(pageLetContextMapJson);
            // An unparseable map stops the whole render with the converted text in the message,
            // rather than continuing without those entries.
            if(pageLetContextMap == null){
                throw new JesDebugException("无法转换pageLetContextMapJson:["+pageLetContextMapJson+"],");
            }else{
                context.putAll(pageLetContextMap);
            }
        }
        return context;
    }

    /**
     * 执行数据库中配置的预扩展脚本
     */
    private Map<String,Object> putExtendScriptContext(Map<String,Object> context,JesPageLet jesPageLet){
        // A pagelet with no pre-extend script id yields blank content, which
        // executePreExtendScript skips.
        String preExtendScript = jesScriptService.getScriptContent(
                jesPageLet.getPreExtendScript(),jesPageLet.getSsId(),EXTEND_SQL_FOR_WHAT);
        context = executePreExtendScript(preExtendScript,context);

        return context;
    }
    /**
     * 用MVEL执行预扩展脚本
     */
    private Map<String,Object> executePreExtendScript(String preExtendScript,Map<String,Object> context){
        if(StringUtil.isNotBlank(preExtendScript)){
            // MVEL evaluates with context as its variable map, so assignments in the script add or
            // change context entries. The script's return value is discarded.
            MVEL.eval(preExtendScript,context);
        }
        return context;
    }

    /**
     * 缓存清理
     * 清除模板缓存、主SQL缓存、扩展SQL缓存
     */
    private void clearPageLetCache(JesPageLet jesPageLet){
        // Keys combine only ssId and script id, not FOR_WHAT. For example, ssId S1 and main SQL id
        // Q1 give JESSCRIPT_S1_Q1. Outside dev, nothing is cleared.
        String keyPrefix="JESSCRIPT_"+jesPageLet.getSsId()+"_";
        if(JesConfig.isDevEnv()) {
            String scriptCacheKey = keyPrefix + jesPageLet.getPageletTemplate();
            Login.clearBCache(scriptCacheKey);

            scriptCacheKey = keyPrefix + jesPageLet.getMainSql();
            Login.clearBCache(scriptCacheKey);

            scriptCacheKey = keyPrefix + jesPageLet.getPreExtendScript();
            Login.clearBCache(scriptCacheKey);
        }
    }


    /**
     * 获取部件（带缓存）
     */
    private JesPageLet getJesPageLet(final String pageLetId){
        // The key holds only the pagelet id, e.g. TOOLKIT_PAGELET_P1, so pagelet ids are looked up
        // without regard to ssId.
        String pageLetCacheKey = "TOOLKIT_PAGELET_"+pageLetId;

        if(JesConfig.isDevEnv()) {
            Login.clearBCache(pageLetCacheKey);
        }

        // The builder returns null both when no row matches and when the lookup throws; the second
        // case is logged.
        JesPageLet jesPageLet = Login.getBCacheValue(pageLetCacheKey, new ObjectBuilder<JesPageLet>() {
            @Override
            public JesPageLet getObject() {
                try{
                   return jesPageLetMapper.selectByPrimaryKey(pageLetId);
                }catch(EmptyResultDataAccessException e){
                    return null;
                }catch(Exception e){
                    logger.error("数据查询失败!!",e);
                    return null;
                }
            }
        });
        return jesPageLet;
    }

    /**
     * 根据sql和参数返回结果
     */
    private List<Map<String,Object>> getPageLetDataList(JesPageLet jesPageLet,Map<String,Object> context){
        List<Map<String,Object>> dataList=null;
        try {
            //主SQL处理
            String mainSql = jesScriptService.getScriptContent(jesPageLet.getMainSql(), jesPageLet.getSsId(), MAIN_SQL_FOR_WHAT);

            //如果SQL不为空
            if (StringUtil.isNotBlank(mainSql)) {
                //设置参数
                TwoValues<String, Object[]> twoValues = JdbcUtil.getSqlAndParametersByNameParas(mainSql, context, true);
                //执行查询
                dataList=JdbcSupportDAO.getJdbcTemplate().queryForList(twoValues.getV1(),twoValues.getV2());
            }

            // A blank main SQL leaves dataList null; replacing it with an empty list lets callers
            // iterate without a null check.
            if (dataList==null) {
                dataList=new ArrayList<Map<String, Object>>();
            }
        }catch(DataAccessException e){
            // The stack trace is printed and the same exception is rethrown, so callers still see
            // the query failure.
            e.printStackTrace();
            throw e;
        }
        return dataList;
    }
    public void exportJesFuturePageXml(String pageId, PrintWriter printWriter) {
        // Matches on PAGE_ID only, so every ssId that has this page id is exported as a separate
        // page element.
        String sql = "select * from jes_future_page where PAGE_ID=?";
        Document doc = DocumentHelper.createDocument();
        doc.setXMLEncoding("UTF-8");
        final Element rootElement = doc.addElement("records");
        JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor<Object>() {
            @Override
            public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
                // Each row becomes a page element with its text fields and template, followed by a
                // pageLets element holding one child per pagelet.
                while (resultSet.next()) {
                    String ssId = resultSet.getString("SS_ID");
                    String pageId = resultSet.getString("PAGE_ID");

                    Element futurePage = rootElement.addElement("page");
                    setFuturePageText(resultSet,futurePage);

                    //获取pageLet
                    Element pageLets = futurePage.addElement("pageLets");
                    // Pagelets are queried for each page row while the outer result set is still
                    // open.
                    List<JesPageLet> jesPageLetList = jesPageLetMapper.selectBySsIdAndPageId(ssId, pageId);

                    for (JesPageLet jesPageLet : jesPageLetList) {
                        Element pageLet = pageLets.addElement("pageLet");
                        setPageLetText(jesPageLet, pageLet);
                    }

                }
                return null;
            }
        }, pageId);

        // Output uses four-space indentation and declares UTF-8, matching the document's XML
        // encoding.
        OutputFormat xmlFormat = new OutputFormat();
        xmlFormat.setNewlines(true);
        xmlFormat.setIndent(true);
        xmlFormat.setIndent("    "); //缩进4个空格
        xmlFormat.setEncoding("UTF-8");

        try {
            // Closing the dom4j XMLWriter also closes printWriter. An IOException is only printed,
            // so the method returns normally with possibly partial output.
            XMLWriter xmlWriter = new XMLWriter(printWriter,xmlFormat);
            xmlWriter.write(doc);
            xmlWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Element names here must match those read by importJesFuturePageXml and setPageLetParams. Ids
     * are written as text and script contents as CDATA, so SQL and markup keep their characters.
     */
    private void setPageLetText(JesPageLet jesPageLet, Element pageLet) {
        pageLet.addElement("pageLetId").addText(jesPageLet.getPageletId());
        pageLet.addElement("pageLetTemplateId").addText(jesPageLet.getPageletTemplate());
        pageLet.addElement("pageLetDesc").addText(StringUtil.nvl(jesPageLet.getPageletDesc()));
        pageLet.addElement("areaId").addText(jesPageLet.getAreaId());
        pageLet.addElement("contextMap").addCDATA(StringUtil.nvl(jesPageLet.getContextMap()));
        pageLet.addElement("mainSqlId").addText(jesPageLet.getMainSql());
        pageLet.addElement("preExtendScriptId").addText(jesPageLet.getPreExtendScript());

        // Each id is resolved to its current jes_script content, so the export carries the scripts
        // themselves and not just references to them.
        String pageLetTemplate = jesScriptService.getScriptContent(jesPageLet.getPageletTemplate(),
                jesPageLet.getSsId(), TEMPLATE_FOR_WHAT);
        pageLet.addElement("pageLetTemplate").addCDATA(pageLetTemplate);

        String mainSql = jesScriptService.getScriptContent(jesPageLet.getMainSql(),
                jesPageLet.getSsId(), MAIN_SQL_FOR_WHAT);
        pageLet.addElement("pageLetMainSql").addCDATA(mainSql);

        String extScript = jesScriptService.getScriptContent(jesPageLet.getPreExtendScript(),
                jesPageLet.getSsId(), EXTEND_SQL_FOR_WHAT);
        pageLet.addElement("preExtendScript").addCDATA(extScript);
    }

    /**
     * Reads the row the extractor's loop is positioned on; it must be called before
     * resultSet.next() moves on.
     */
    private void setFuturePageText(ResultSet resultSet, Element futurePage) throws SQLException {
        String pageTemplateId = resultSet.getString("PAGE_TEMPLATE");
        String ssId = resultSet.getString("SS_ID");
        String pageId = resultSet.getString("PAGE_ID");

        futurePage.addElement("ssId").addText(ssId);
        futurePage.addElement("pageId").addText(pageId);
        futurePage.addElement("templateId").addText(pageTemplateId);
        futurePage.addElement("desc").addText(StringUtil.nvl(resultSet.getString("PAGE_DESC")));

        String pageTemplate = jesScriptService.getScriptContent(pageTemplateId, ssId, TEMPLATE_FOR_WHAT);
        futurePage.addElement("template").addCDATA(pageTemplate);
    }

    /**
     * Rolling back on any Exception means checked failures, such as an empty file, also undo every
     * batch below.
     */
    @Transactional(rollbackFor = Exception.class)
    public void importJesFuturePageXml(InputStream inputStream) throws Exception {
        // With DOCTYPE declarations disallowed, a file that contains one fails at read time
        // instead of being parsed.
        SAXReader saxReader = new SAXReader();
        //禁止DOCTYPE，防止外部实体注入
        saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = null;
        try {
            document = saxReader.read(inputStream);
        } catch (DocumentException e) {
            e.printStackTrace();
            throw e;
        }

        Element rootElement = document.getRootElement();

        // A root with no child elements is rejected before any delete runs.
        if (rootElement.elements().isEmpty()) {
            throw new Exception("导入文件为空");
        }

        String insertPageSql = "INSERT INTO jes_future_page (SS_ID, PAGE_ID, PAGE_TEMPLATE, PAGE_DESC) VALUES (?,?,?,?)";
        List<Object[]> pageParams = new ArrayList<>();

        String insertJesScriptSql = "INSERT INTO jes_script (SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT, V1, V2, V3, V4, V5) VALUES (?,?,?,?,?,?,?,?,?)";
        List<Object[]> jesScriptParams = new ArrayList<>();
        String insertPageLetSql = "INSERT INTO jes_pagelet (PAGELET_ID, PAGELET_TEMPLATE, PAGELET_DESC, SS_ID, PAGE_ID, AREA_ID, CONTEXT_MAP, MAIN_SQL, PRE_EXTEND_SCRIPT)" +
                " VALUES (?,?,?,?,?,?,?,?,?)";
        List<Object[]> pageLetParams = new ArrayList<>();

        String deletePageSql = "delete from jes_future_page where SS_ID=? and PAGE_ID=?";
        List<Object[]> deletePageParams = new ArrayList<>();
        String deleteJesScriptSql = "delete from jes_script where SS_ID=? and FOR_WHAT=? and RES_ID=?";
        List<Object[]> deleteJesScriptParams = new ArrayList<>();

        // Every child of the root is treated as a page. A page missing any child element read
        // below fails with a NullPointerException, and the transaction rolls back.
        List<Element> pages = rootElement.elements();
        for (Element onePage : pages) {

            String ssId = onePage.element("ssId").getText();
            String pageId = onePage.element("pageId").getText();
            String content = onePage.element("template").getText();
            setPageParams(pageParams, onePage);
            //page删除参数
            deletePageParams.add(new Object[]{ssId, pageId});

            // The page template is stored in jes_script under the templateId that PAGE_TEMPLATE names.
            String templateId = onePage.element("templateId").getText();
            // The page template goes into the same list as pagelet scripts, so a pagelet template
            // with the same id and ssId is added only once.
            jesScriptParams = setJesScriptParams(ssId, TEMPLATE_FOR_WHAT, templateId, content, jesScriptParams);
            //页面模板删除参数
            deleteJesScriptParams.add(new Object[]{ssId, TEMPLATE_FOR_WHAT, templateId});

            Element pageLets = onePage.element("pageLets");
            List<Element> pageLetList = pageLets.elements();

            for (Element pageLet : pageLetList) {
                // Pagelet rows take their ssId and pageId from the enclosing page element, not
                // from the pagelet.
                setPageLetParams(pageLetParams, onePage, pageLet);

                String mainSqlId = pageLet.element("mainSqlId").getText();
                String mainSqlContent = pageLet.element("pageLetMainSql").getText();

                String preExtendScriptId = pageLet.element("preExtendScriptId").getText();
                String preExtendScript = pageLet.element("preExtendScript").getText();

                String pageLetTemplateId = pageLet.element("pageLetTemplateId").getText();
                String pageLetTemplate = pageLet.element("pageLetTemplate").getText();

                // The three scripts are added even when their id is blank. When two pagelets share
                // an id, only the first pagelet's content is kept.
                jesScriptParams = setJesScriptParams(ssId, MAIN_SQL_FOR_WHAT, mainSqlId, mainSqlContent, jesScriptParams);
                jesScriptParams = setJesScriptParams(ssId, EXTEND_SQL_FOR_WHAT, preExtendScriptId, preExtendScript, jesScriptParams);
                jesScriptParams = setJesScriptParams(ssId, TEMPLATE_FOR_WHAT, pageLetTemplateId, pageLetTemplate, jesScriptParams);

                //部件脚本删除参数
                deleteJesScriptParams.add(new Object[]{ssId, MAIN_SQL_FOR_WHAT, mainSqlId});
                deleteJesScriptParams.add(new Object[]{ssId, EXTEND_SQL_FOR_WHAT, preExtendScriptId});
                deleteJesScriptParams.add(new Object[]{ssId, TEMPLATE_FOR_WHAT, pageLetTemplateId});
            }

        }

        logger.debug("delete page count : {}, delete jes_script count : {}",deletePageParams.size(),deleteJesScriptParams.size());

        // Deletes run before inserts, so re-importing a page replaces its jes_future_page row, its
        // pagelets and its jes_script rows instead of adding them again. Changing this order would make
        // repeated imports insert duplicate rows.
        JdbcSupportDAO.getJdbcTemplate().batchUpdate(deletePageSql, deletePageParams);
        // Pagelets are removed by their page's ssId and pageId, reusing the page delete
        // parameters.
        JdbcSupportDAO.getJdbcTemplate().batchUpdate("delete from jes_pagelet where SS_ID=? and PAGE_ID=?", deletePageParams);
        JdbcSupportDAO.getJdbcTemplate().batchUpdate(deleteJesScriptSql, deleteJesScriptParams);
        // Inserts run in the order pages, pagelets, scripts, all after every delete.
        JdbcSupportDAO.getJdbcTemplate().batchUpdate(insertPageSql, pageParams);
        JdbcSupportDAO.getJdbcTemplate().batchUpdate(insertPageLetSql, pageLetParams);
        JdbcSupportDAO.getJdbcTemplate().batchUpdate(insertJesScriptSql, jesScriptParams);
    }

    private void setPageLetParams(List<Object[]> pageLetParams, Element onePage, Element pageLet) {
        // Values follow the column order of insertPageLetSql exactly; reordering either one stores
        // values in the wrong columns.
        Object[] pageLetObject = {
                pageLet.element("pageLetId").getText(),
                pageLet.element("pageLetTemplateId").getText(),
                pageLet.element("pageLetDesc").getText(),
                onePage.element("ssId").getText(),
                onePage.element("pageId").getText(),
                pageLet.element("areaId").getText(),
                pageLet.element("contextMap").getText(),
                pageLet.element("mainSqlId").getText(),
                pageLet.element("preExtendScriptId").getText()
        };
        pageLetParams.add(pageLetObject);
    }

    private void setPageParams(List<Object[]> pageParams, Element onePage) {
        // Values follow the column order of insertPageSql exactly.
        Object[] pageParam = {
                onePage.element("ssId").getText(),
                onePage.element("pageId").getText(),
                onePage.element("templateId").getText(),
                onePage.element("desc").getText()
        };
        pageParams.add(pageParam);
    }

    /**
     * Fills one row in the column order of insertJesScriptSql. V1 to V5 are always null. The list
     * passed in is extended and returned; a script that pagelets share is added once.
     */
    private List<Object[]> setJesScriptParams(String ssId, String forWhat, String resId, String content, List<Object[]> jesScriptParams) {
        // Linear scan for an existing (ssId, forWhat, resId) row. For example, a second pagelet
        // that uses main SQL Q1 under S1 finds the first pagelet's row and adds nothing.
        for (Object[] added : jesScriptParams) {
            if (added[0].equals(ssId) && added[1].equals(forWhat) && added[2].equals(resId)) {
                return jesScriptParams;
            }
        }
        Object[] jesScriptParam = new Object[9];
        jesScriptParam[0] = ssId;
        jesScriptParam[1] = forWhat;
        jesScriptParam[2] = resId;
        jesScriptParam[3] = content;
        jesScriptParam[4] = null;
        jesScriptParam[5] = null;
        jesScriptParam[6] = null;
        jesScriptParam[7] = null;
        jesScriptParam[8] = null;
        jesScriptParams.add(jesScriptParam);
        return jesScriptParams;
    }

    //前置功能，返回合并请求参数后的脚本内容
    public String getBeforeContent(final String ssId, String pageId, Map<String,String> requestMap) {
        String functionIdSql="select FUNCTION_ID from jes_future_page where SS_ID=? and PAGE_ID=?";
        // As in getJesFutureViewPort, a missing row throws instead of reaching the blank check.
        String funId=JdbcSupportDAO.getJdbcTemplate().queryForObject(functionIdSql,new Object[]{ssId,pageId},String.class);
        if(StringUtil.isNotBlank(funId)){
            String scriptContent = jesScriptService.getScriptContent(funId, ssId,TOOLKIT_CSS_JS);
            if(StringUtil.isNotBlank(scriptContent)) {
                // This writes into the caller's map, replacing any request parameter named app,
                // before merging with the script content.
                requestMap.put("app", RequestInitFilter.getMyWebAppName());
                return TextTemplateUtil.mergingByString(scriptContent, requestMap);
            }
        }
        // Returns an empty string when the page has no function id or its script content is blank.
        return "";
    }
}
