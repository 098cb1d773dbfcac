/*
 * Serves partner requests with the transaction code JES_DATA_LIST by running a stored SQL script
 * and returning its rows as JSON. The resId and ssId request values, together with the fixed
 * category code, select the script text from jesScriptService. That text runs as a named-parameter
 * query against the shared JdbcTemplate. The outcome goes into a string map under code plus data
 * or msg. An anonymous result object writes that map to the HTTP response, and checkNotNull
 * reports which of the two lookup keys are blank.
 */
package jes.ioc.s.toolkit;

import com.alibaba.druid.support.json.JSONUtils;

import httl.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.annotation.JesPartnerDoc;
import jes.ioc.util.AbstractPartnerSysResult;
import jes.ioc.util.AbstractPartnerSysService;
import jes.ioc.web.c.sys.JesScriptController;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesScriptService;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通过sql获取列表接口（通过在JES_SCRIPT中定义SQL）
 * 
 */
@Service
@JesPartnerDoc(name="自定义sql获取数据", transCode="JES_DATA_LIST" ,
			docTitle="自定义sql获取数据", 
			desc="通过在JES_SCRIPT中定义SQL,使用该接口返回数据",
			requestType={"HTTP Post请求：","http://{ip}:${port}/jes/doPartnerSysRequest.html"},
			requestParams={"参数中文描述|参数名称|长度|描述|必填/选填|默认值",
					   "请求标识|transCode|[1,32]|请求标识：固定值：JES_DATA_LIST|必填| ",
					   "外系统配置Id|sysId|[1,32]|外系统配置Id|必填| ",
					   "数据内容|token|[17]|数据内容：时间戳[yyyyMMddHHmmssSSS]新请求的时间必须晚于上一次请求|必填| ",
					   "数据签名|sign|无限制|数据签名：针对token的数据签名（查看“外系统接入配置”功能菜单的“帮助”功能）|必填| ",
					   "脚本名称|resId|[1,50]|脚本名称：JES_SCRIPT中的resId|必填| ",
					   "子系统Id|ssId|[1,20]|子系统Id：JES_SCRIPT中的ssId|必填| "},
			responseParams={"参数中文描述|参数名称|长度|描述",
							"响应状态码|code|[1,3]|响应状态码：-1，200，500",
							"sql执行结果|data|不确定|json格式的sql执行结果，（当code等于200时返回）",
							"异常描述|msg|不确定|当code不等于200时返回"},
			responseInfo={"响应状态码|描述",
					"-1|系统异常，一般为请求参数验签错误或者外部接口配置证书存在问题（msg）",
					"200|找到记录并返回执行结果（data）",
					"500|执行过程中出现异常（msg）"})
public class JesDataListSysService implements AbstractPartnerSysService {
	// Serves both as the transaction code returned by getTransCode and as the category passed to
	// getScriptContent, so a script is found only if it is stored under this same code.
	private final String FOR_WHAT="JES_DATA_LIST";
	private static final Logger logger = Logger.getLogger(JesScriptController.class);
	@Autowired
    private JesScriptService jesScriptService;
	
	@Override
	public AbstractPartnerSysResult call(Map<String, String> params) {
		Map<String,String> result=new HashMap<String, String>();
		/*取值*/
		String resId=params.get("resId");//脚本名称
		String ssId=params.get("ssId");//子系统Id
		try{
			List<Map<String, Object>> rows =new ArrayList<Map<String, Object>>();
			String sql=jesScriptService.getScriptContent(resId,ssId, FOR_WHAT);
			if(StringUtils.isNotBlank(sql)){
				//用请求参数取代sql中命名参数
				Map<String, Object> sqlParams = new HashMap<String, Object>();
				// Every request parameter becomes available to the SQL by name, including
				// transCode, sysId, token and sign, not just resId and ssId. Copying into a
				// Map<String, Object> is needed because a Map<String, String> cannot be passed
				// where the Object-valued map is expected.
				sqlParams.putAll(params);
				rows=JdbcUtil.selectByNameParas(JdbcSupportDAO.getJdbcTemplate(), sql, sqlParams);
			}else{
				logger.info("通过在JES_SCRIPT中定义SQL获取数据失败：JES_SCRIPT中未找到对应数据，ssId="+ssId+",forwhat="+FOR_WHAT+",resId="+resId);
			}
			// With no script, rows stays empty, so data is "[]" and code is still 200.
			result.put("data", JSONUtils.toJSONString(rows));
			result.put("code", "200");
		}catch(Exception e){
			// Any failure in the lookup, the query or the JSON conversion lands here, so the map
			// holds code 500 and msg but no data key; msg is null when the exception has no
			// message.
			logger.error("getDataListBySrciptResId---"+resId,e);
			result.put("msg", e.getMessage()) ;
			result.put("code", "500");
		}
		// Writes whatever getResultMsg returns as a JSON string with a text/html UTF-8 content
		// type and adds no headers.
		AbstractPartnerSysResult apsResult=new AbstractPartnerSysResult(result) {
			@Override
			public void setContentType(HttpServletResponse response) {
				response.setContentType("text/html;charset=UTF-8");
			}
			@Override
			public void addHeader(HttpServletResponse response) {}
			@Override
			public void writeResponse(HttpServletResponse response) {
				try {
					response.getWriter().write(JSONUtils.toJSONString(getResultMsg()));
					response.flushBuffer();
				} catch (IOException e) {
					// A write failure is only printed, so the client may get an empty or partial
					// body and call still returns normally.
					e.printStackTrace();
				}
			}
		};
		return apsResult;
	}

	@Override
	public String getTransCode() {
		return FOR_WHAT;
	}

	@Override
	public String checkNotNull(Map<String, String> params) {
		// Collects the names of blank required keys, comma-separated. For example, if both are
		// blank, "resId,ssId," becomes "resId,ssId" after the trim below; if neither is blank, an
		// empty string is returned.
		String blankParams="";
		if(StringUtil.isBlank(params.get("resId")))
			blankParams = blankParams + "resId,";
		if(StringUtil.isBlank(params.get("ssId")))
			blankParams = blankParams + "ssId,";
		
		if(blankParams.length()>0)
			blankParams = blankParams.substring(0, blankParams.length() - 1);
		return blankParams;
	}
}
