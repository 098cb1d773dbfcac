/*
 * Single entry point for requests from partner systems. A transCode of getTocken is answered at
 * once with the current time as a 17-digit yyyyMMddHHmmssSSS string. Any other request goes to
 * JesPartnerSysService with the caller's IP and the application's base URL. The returned result
 * object then writes the content type, the headers and the body to the response, in that order.
 */
package jes.ioc.web.c.toolkit;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.toolkit.JesPartnerSysService;
import jes.ioc.util.AbstractPartnerSysResult;
import jes.utils.DateUtil;
import jes.utils.SSOHelper;
import jes.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JesPartnerSysController {
	
	private static final Logger logger = LoggerFactory.getLogger(JesPartnerSysController.class);
	
	@Autowired
	private JesPartnerSysService jesPartnerSysService; 
	
	/**外系统请求处理入口
	 * @throws IOException 
	 * */
	@RequestMapping("doPartnerSysRequest.html")
	@ResponseBody
	public void doPartnerSysRequest(@RequestParam Map<String, String> paramMap,HttpServletRequest request,HttpServletResponse response) throws IOException{
		logger.info("partner sys request deal start...");
		// The token request is handled before the IP and URL are worked out and before the service
		// is called.
		if(paramMap.containsKey("transCode") && "getTocken".equals(paramMap.get("transCode"))){
			//获取token,这里无需跳转验证
			response.getWriter().write(DateUtil.formatDateTime(new Date(), "yyyyMMddHHmmssSSS"));
			return ;
		}
		// The remote address from SSOHelper goes through makeIpv6toIpv4ForLocalhost before the
		// service sees it.
		String clientIp = StringUtil.makeIpv6toIpv4ForLocalhost(SSOHelper.getRemoteAddr(request));
		String path = request.getContextPath();
		String basePath = request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+path+"/";
		AbstractPartnerSysResult abstractPartnerSysResult = jesPartnerSysService.doPartnerSysRequest(paramMap, clientIp, basePath);
		// The content type and headers go first because they must be on the response before
		// writeResponse writes the body.
		abstractPartnerSysResult.setContentType(response);
		abstractPartnerSysResult.addHeader(response);
		abstractPartnerSysResult.writeResponse(response);
	}
}
