/*
 * Collects interface documentation from the JesPartnerDoc annotations on every
 * AbstractPartnerSysService bean and serves it by transaction code. registerService runs once
 * after injection and fills registerAnnotationMap, which the other methods only read. They return
 * it as code/name pairs, as a list of codes, as a flat tree for an interface menu, or as a
 * rendered HTML page. The page is a text template whose $!{...} placeholders TextTemplateUtil
 * fills with the annotation's title, description, request types and three tables built from
 * pipe-separated rows.
 */
package jes.ioc.s.toolkit;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.ioc.annotation.JesPartnerDoc;
import jes.ioc.util.AbstractPartnerSysService;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 此类用于管理接口接口文档库
 */

@Service
public class JesPartnerSysDocService {


    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Maps each transaction code to its JesPartnerDoc annotation. A later bean with the same code
     * replaces an earlier one, and HashMap iteration order decides the order of every list built
     * from this map.
     */
    private Map<String, Annotation> registerAnnotationMap = new HashMap<>();

    private static final Logger logger = LoggerFactory.getLogger(JesPartnerSysDocService.class);


    @PostConstruct
    void registerService(){
        // The annotation is read from each bean's runtime class. A bean without it yields null,
        // and the resulting exception is printed and that bean is skipped.
        for(AbstractPartnerSysService abstractPartnerSysService:applicationContext.getBeansOfType(AbstractPartnerSysService.class).values()){
            Class clazz = abstractPartnerSysService.getClass();
            JesPartnerDoc jesPartnerDoc = (JesPartnerDoc) clazz.getAnnotation(JesPartnerDoc.class);
            try{
                String transCode = jesPartnerDoc.transCode();
                registerAnnotationMap.put(transCode,jesPartnerDoc);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces one map per registered code, with "key" holding the code and "value" the
     * annotation's name. JesPartnerSysConfigService reads exactly these two keys.
     */
    public List<Map<String,Object>> getAnnotations(){
        List<Map<String,Object>> result = new ArrayList<>();
        for(Map.Entry<String,Annotation> entry:registerAnnotationMap.entrySet()){
            Map<String,Object> resultMap = new HashMap<>();
            String key = entry.getKey();
            JesPartnerDoc jesPartnerDoc = (JesPartnerDoc)entry.getValue();
            String annotationName = jesPartnerDoc.name();
            resultMap.put("key",key);
            resultMap.put("value",annotationName);
            result.add(resultMap);
        }
        return result;
    }

    /**
     * 获取所有的交易码
     * @return
     */
    public List<String> getTransCodeList(){
        List<String> result = new ArrayList<>();
        for(String key:registerAnnotationMap.keySet()){
            result.add(key);
        }
        return result;
    }

    /**
     * 根据交易码获取交易描述
     * @param code
     * @return
     */
    public String getTransNameByCode(String code) throws Exception{
        // An unregistered code gets null from the map, and calling name() on it then throws a
        // NullPointerException.
        JesPartnerDoc jesPartnerDoc = (JesPartnerDoc)registerAnnotationMap.get(code);
        return jesPartnerDoc.name();
    }

    /**
     * 获取接口目录列表
     * @return TreeModel
     */
    public TreeModel getInterfaceList(){
        // Each code becomes one node whose ID is the code and whose text is the annotation's name,
        // all passed to addNode with the same parent argument.
        TreeModel result = new TreeModel();
        for(Map.Entry<String,Annotation> entry:registerAnnotationMap.entrySet()){
            String key = entry.getKey();
            JesPartnerDoc jesPartnerDoc = (JesPartnerDoc)entry.getValue();
            String annotationName = jesPartnerDoc.name();
            TreeNodeModel node = new TreeNodeModel();
            node.setId(key);
            node.setText(annotationName);
            result.addNode(node,"");
        }
        return result;
    }

    /**
     * 根据交易码获取接口文档
     * @param interfaceId
     * @return
     */
    public String getInterfaceDoc(String interfaceId){
        // Each $!{...} name matches a key put into params below. The request types and the three
        // tables are inserted as ready-made HTML.
        String html = "<html>\n" +
                "<head>\n" +
                "    <style type=\"text/css\">\n" +
                "        table {\n" +
                "            width: 80%; text-align: left;\n" +
                "            border-collapse: collapse;\n" +
                "            margin: 0px;\n" +
                "        }\n" +
                "        th {\n" +
                "            border: 1px solid rgb(0, 0, 0);\n" +
                "            border-collapse: collapse;\n" +
                "            margin: 0px;\n" +
                "            display: table-cell;\n" +
                "            background-color: grey;\n" +
                "        }\n" +
                "        td {\n" +
                "            border: 1px solid rgb(0, 0, 0);\n" +
                "            border-collapse: collapse;\n" +
                "            margin: 0px;\n" +
                "            display: table-cell;\n" +
                "        }\n" +
                "\n" +
                "\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div style=\"padding-left: 10%\">\n" +
                "<div><p><strong>$!{docTitle}</strong></p></div>\n" +
                "<div><p>$!{desc}</p></div>\n" +
                "<div><p><strong>1、接口调用请求说明</strong></p></div>\n" +
                "<div><pre>$!{requestType}</pre></div>\n" +
                "<div><p><strong>2、请求参数说明</strong></p></div>\n" +
                "<div>\n" +
                "    $!{requestParamsTable}\n" +
                "</div>\n" +
                "<div><p><strong>3、返回参数说明</strong></p></div>\n" +
                "<div>\n" +
                "    $!{responseParamsTable}\n" +
                "</div>\n" +
                "\n" +
                "<div><p><strong>4、响应码说明</strong></p></div>\n" +
                "<div>$!{responseCodeTable}</div>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>";
        // An unknown interfaceId yields null here, so the first annotation access below throws.
        JesPartnerDoc jesPartnerDoc = (JesPartnerDoc) registerAnnotationMap.get(interfaceId);
        Map<String,Object> params = new HashMap<>();
        params.put("docTitle",jesPartnerDoc.docTitle());
        params.put("desc",jesPartnerDoc.desc());
        String[] requestTypes = jesPartnerDoc.requestType();
        StringBuilder requestTypeString = new StringBuilder();
        // Each request type is followed by a line break. For example, {"POST /a","GET /b"} becomes
        // "POST /a<br/>GET /b<br/>".
        for(String requestType:requestTypes){
            requestTypeString.append(requestType).append("<br/>");
        }
        params.put("requestType",requestTypeString.toString());
        String requestParamsTable = createTable(jesPartnerDoc.requestParams());
        params.put("requestParamsTable",requestParamsTable);
        String responseParamsTable = createTable(jesPartnerDoc.responseParams());
        params.put("responseParamsTable",responseParamsTable);
        String responseCodeTable = createTable(jesPartnerDoc.responseInfo());
        params.put("responseCodeTable",responseCodeTable);

        return TextTemplateUtil.mergingByString(html,params);
    }

    /**
     * Element 0 is the header row and each later element is a body row. For example,
     * {"Name|Type","id|String"} gives the headers Name and Type and one body row with id and
     * String. An empty array fails on params[0].
     */
    private String createTable(String[] params){
        StringBuilder table = new StringBuilder("<table>");
        table.append("<thead><tr>");
        table.append(createTableTd(params[0],true));
        table.append("</tr></thead>");
        table.append("<tbody>");
        for(int i=1;i<params.length;i++){
            table.append("<tr>");
            table.append(createTableTd(params[i],false));
            table.append("</tr>");
        }
        table.append("</tbody></table>");
        return table.toString();
    }

    private String createTableTd(String row,boolean isHeader){
        StringBuilder tr = new StringBuilder();
        // A blank row produces an empty row with no cells.
        if(StringUtil.isNotBlank(row)){
            // The pipe is escaped because split takes a regular expression. Trailing empty cells
            // are dropped, so "a|b|" gives two cells.
            String[] cells = row.split("\\|");
            for(String cell:cells){
                if(isHeader){
                    tr.append("<th>").append(cell).append("</th>");
                }else{
                    tr.append("<td>").append(cell).append("</td>");
                }
            }
        }
        return tr.toString();
    }
}
