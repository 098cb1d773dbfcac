/*
 * Gateway for requests from partner systems: it checks each request against the partner's stored
 * configuration, then hands it to the handler bean registered for its transaction code. At startup
 * every AbstractPartnerSysService bean is indexed by its transCode. A request then passes, in
 * order, an optional signature and token check, an IP check, optional decryption of its parameters
 * and an optional timestamp drift check. After these come an optional callback URL hit, handler
 * lookup, the handler's required-field check and the call itself, with a log row written
 * afterwards when the log configuration asks for one. A failed check returns an error result from
 * writeErrorResponse instead of throwing.
 */
package jes.ioc.s.toolkit;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.toolkit.JesPartnerSysConfigMapper;
import jes.ioc.entity.toolkit.JesPartnerSysConfig;
import jes.ioc.util.AbstractPartnerSysResult;
import jes.ioc.util.AbstractPartnerSysService;
import jes.ioc.util.CertificateUtil;
import jes.ioc.util.PartnerSecretUtil;
import jes.pub.runtime.JesConfig;
import jes.subsystem.dao.FileExpandMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.ConcurrentLRUMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.UrlHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Title: 业务处理类
 */
@Service
public class JesPartnerSysService {

	private static final Logger logger = LoggerFactory.getLogger(JesPartnerSysService.class);
	
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private JesPartnerSysConfigMapper jesPartnerSysConfigMapper;
	@Autowired
	private JesPartnerSysConfigService jesPartnerSysConfigService;
	@Autowired
	private FileExpandMapper fileExpandMapper;
	/**
	 * Handler beans keyed by transaction code; filled once at startup and only read afterwards.
	 */
	private Map<String,AbstractPartnerSysService> registerMap = new HashMap<String,AbstractPartnerSysService>();
	/**
	 * For each client IP and sysId pair, holds the partner's last accepted timestamp and this
	 * server's clock at that moment, so drift can be measured between requests.
	 */
	private Map<String, Map<String,Long>> timeStampMap = new Hashtable<String, Map<String,Long>>(); 
	//每个sysId最近一次的token,本地缓存
	private static final ConcurrentLRUMap<String,String> tokenMap = new ConcurrentLRUMap<String, String>(1000);
	
    /**
     * 注册所有以AbstractPartnerSysService为Bean的接口处理类
     */
    @PostConstruct
    void registerService(){
    	Collection<AbstractPartnerSysService> abstractPartnerSysServiceList = applicationContext.getBeansOfType(AbstractPartnerSysService.class).values();
        for(AbstractPartnerSysService abstractPartnerSysService : abstractPartnerSysServiceList){
            // If two beans report the same trans code, the one iterated later replaces the earlier
            // one.
            String transCode = abstractPartnerSysService.getTransCode();
            registerMap.put(transCode, abstractPartnerSysService);
        }
    }
	
	/**
	 * 处理合作系统请求
	 * @param paramMap
	 * @param clientIp
	 * @param basePath
	 */
	public AbstractPartnerSysResult doPartnerSysRequest(Map<String, String> paramMap, String clientIp, String basePath) {
		String sysId = paramMap.get("sysId");
		if(StringUtil.isBlank(sysId)){
			return writeErrorResponse("sysId不可为空");
		}
		JesPartnerSysConfig jesPartnerSysConfig = this.jesPartnerSysConfigMapper.selectByPrimaryKey(sysId);
		if(jesPartnerSysConfig == null){
			return writeErrorResponse("未找到sysId="+sysId+"的配置,请配置");
		}
		//=====================验签===========start
		//如此配置,需要验签
		if(StringUtil.isY(JesConfig.getConfigValue("USE_CERT_KEY","N"))){
			String signInfo = paramMap.get("sign");
			String token = paramMap.get("token");
			if(tokenMap.get(sysId)!=null){
				String lastToken = tokenMap.get(sysId);
				//本次token必须比上次大,否则认作非法请求
				if(Long.parseLong(token)<=Long.parseLong(lastToken)){
					return writeErrorResponse("token异常，非法请求...");
				}
			}
			logger.info("verify sign params: sign=[{}],token=[{}]",signInfo,token);
			boolean verifySign = false;
			try {
				verifySign = CertificateUtil.verify(sysId,jesPartnerSysConfig.getSysSecretKey(),token,signInfo);
			} catch (Exception e) {
				logger.error("验签异常",e);
				return writeErrorResponse("验签异常"+StringUtil.getErrorDetailMessage(e));
			}
			if(!verifySign){
				return writeErrorResponse("验签未通过...");
			}
			//验签通过后才记下本次token
			tokenMap.put(sysId, token);
		}
		//=====================验签===========end
		//校验ip地址
		boolean ipCheck = checkIpAddress(clientIp,jesPartnerSysConfig);
		if (!ipCheck) {
			return writeErrorResponse("由于您配置了指定IP地址访问,请使用正确IP地址访问");
		}
		
		//根据配置选择是否使用密钥加密解密
		String secretName = jesPartnerSysConfig.getSysSecretName();
		String secretKey = jesPartnerSysConfig.getSysSecretKey();
		//这里非空表示使用密钥
		if(StringUtil.isNotBlank(secretName)&&StringUtil.isNotBlank(secretKey)){
			String secretParams = paramMap.get("secretParams");
			if(StringUtil.isBlank(secretParams)){
				return writeErrorResponse("由于您配置了密钥访问,secretParams不可为空");
			}
			// From here on paramMap is the decrypted JSON map, so timeStamp and transCode must be
			// inside the ciphertext; sysId is put back later from the outer request.
			paramMap = doDecryptParam(secretName,secretKey,secretParams);
			//若解密失败,返回null;
			if(paramMap==null) return writeErrorResponse("使用"+secretName+"的方式对"+secretParams+"密文解密失败");
		}
		//使用时间戳
		if("Y".equals(jesPartnerSysConfig.getUseTimeStamp())){
			String timeStamp = paramMap.get("timeStamp");
			if(StringUtil.isBlank(timeStamp)){
				return writeErrorResponse("由于配置使用时间戳，timeStamp不可为空");
			}
			//获取当前时间戳
			long jesTimeStamp = System.currentTimeMillis();
			//获取合作系统传输过来的时间戳
			long partnerTimeStamp;
			try {
				partnerTimeStamp = Long.parseLong(timeStamp);
			} catch (NumberFormatException e) {
				return writeErrorResponse("timeStamp必须为数字");
			}
			// Drift is tracked per client IP and sysId pair, so the same partner calling from two
			// addresses keeps two separate histories.
			String cacheTimeStampKey = StringUtil.safeJoin(clientIp,sysId);
			if(timeStampMap.containsKey(cacheTimeStampKey)){
				//拿出上次的数据
				Map<String, Long> timeMap = timeStampMap.get(cacheTimeStampKey);
				long partnerTimeStampPre = timeMap.get("partnerTime");
				long jesTimeStampPre = timeMap.get("jesTime");
				//本系统与合作系统各自距上次请求的时间间隔,单位毫秒
				long jesTimeDiffer = jesTimeStamp-jesTimeStampPre;
				long partnerTimeDiffer = partnerTimeStamp-partnerTimeStampPre;
				//两者相差的绝对值大于1秒,即认为时间戳已过期;
				if(Math.abs(jesTimeDiffer-partnerTimeDiffer)>1000){
					return writeErrorResponse("系统检测到timeStamp已过期");
				}
			}
			//未出错,即放到缓存中
			Map<String,Long> timeMap = new Hashtable<String, Long>();
			timeMap.put("partnerTime", partnerTimeStamp);
			timeMap.put("jesTime", jesTimeStamp);
			timeStampMap.put(cacheTimeStampKey, timeMap);
		}
		String url = jesPartnerSysConfig.getCallBackUrl();
		if(StringUtil.isNotBlank(url)){
			try {
				// The callback URL is fetched on every request before the handler runs; its
				// content is discarded and failures are only logged, so they never stop the
				// request.
				UrlHelper.getUrlContent(url);
			} catch (Exception e) {
				logger.warn("",e);
				e.printStackTrace();
			}
		}
		String transCode = paramMap.get("transCode");
		if(StringUtil.isBlank(transCode)){
			return writeErrorResponse("transCode不可为空");
		}
		// These entries overwrite any client-sent values with the same names; sysId is restored
		// because a decrypted map may not contain it.
		paramMap.put("sysName",jesPartnerSysConfig.getSysName());
		paramMap.put("clientIp",clientIp);
		paramMap.put("basePath",basePath);
		paramMap.put("sysId",sysId);
		AbstractPartnerSysService service = registerMap.get(transCode);
		//若找不到,则认为接口未配置
		if(null==service){
			return writeErrorResponse("未找到["+transCode+"]"+"对应的Service实现请检查transCode参数或者咨询是否应该有对应的实现！");
		}
		//参数校验
		String checkResult = service.checkNotNull(paramMap);
		if(StringUtil.isNotBlank(checkResult)){
			return writeErrorResponse("接口["+transCode+"]参数["+checkResult+"]不可为空");			
		}
		AbstractPartnerSysResult result = null;
		try {
			result = service.call(paramMap);
		} finally {
			
			//若设置日志配置,则采用这个是否记录日志的结果
			//若Result为null,说明调用出错,记录为Error!
			String logConfigSql = "select LOG_FLAG from jes_partner_log_config where TRANS_CODE=? AND SYS_ID=?";
			// The log step runs in finally, so it also records calls whose handler threw; then
			// result is null and "Error!" is stored as the response. Only the first LOG_FLAG row
			// is used, and nothing is written unless that flag is "Y".
			List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(logConfigSql,new Object[]{transCode, sysId});
			if(list!=null&&list.size()>0){
				String logFlag = (String)list.get(0).get("LOG_FLAG");
				if("Y".equals(logFlag)){
					String insertSql = "INSERT INTO jes_partner_log (SYS_ID, SYS_NAME, CLIENT_IP, REQ_PARAMS, RESP_PARAMS, OPT_DATE, OPT_TIME, TRANS_CODE, DATA_ID) VALUES (?,?,?,?,?,?,?,?,?)";
					// The request column holds paramMap after the extra fields were added, and
					// DATA_ID is a fresh UUID for each row.
					JdbcSupportDAO.getJdbcTemplate().update(insertSql,new Object[]{
							sysId,jesPartnerSysConfig.getSysName(),clientIp,StringUtil.jsonFromObject(paramMap),
							StringUtil.jsonFromObject(result==null?"Error!":result.getResultMsg()),
							DateUtil.getToday(),DateUtil.getNowTime(),transCode,StringUtil.getUUID()});
				}
			}
			
		}
		return result;
	}
	
	/**
	 * 返回错误提示信息
	 */
	public AbstractPartnerSysResult writeErrorResponse(String msg){
		// Every error result carries code "-1" and the message, written as JSON; addHeader adds
		// nothing.
		final Map<String,String> resultMap = new HashMap<String, String>();
		resultMap.put("code", "-1");
		resultMap.put("msg", msg);
		AbstractPartnerSysResult abstractPartnerSysResult = new AbstractPartnerSysResult() {
			@Override
			public void setContentType(HttpServletResponse response) {
				response.setContentType("text/html;charset=UTF-8");
			}
			@Override
			public void addHeader(HttpServletResponse response) {
				
			}
			@Override
			public void writeResponse(HttpServletResponse response) {
				try {
					response.getWriter().write(StringUtil.jsonFromObject(resultMap));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		return abstractPartnerSysResult;
	}
	
	private Map<String, String> doDecryptParam(String secretName,
			String secretKey, String secretParams) {
		String jsonParams = null;
		try {
			jsonParams = PartnerSecretUtil.decrypt(secretName,secretKey,secretParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null both when decryption throws and when it yields a blank string; the caller
		// treats either as a decryption failure.
		if(StringUtil.isNotBlank(jsonParams)){
			return StringUtil.mapFromjson(jsonParams);
		}
		return null;
	}
	
	private boolean checkIpAddress(String clientIp, JesPartnerSysConfig jesPartnerSysConfig) {
		String ipAddress = jesPartnerSysConfig.getSysIpAddress();
		// A blank configured address allows any client; otherwise the client IP must equal it
		// exactly, ignoring case.
		if(StringUtil.isNotBlank(ipAddress) && !ipAddress.equalsIgnoreCase(clientIp)){
			return false;
		}
		return true;
	}
	
}
