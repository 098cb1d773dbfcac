/*
 * Backs a test page for partner encryption. It lists configured partner systems as key/value pairs
 * of SYS_ID and SYS_NAME. It also encrypts or decrypts a caller-supplied text with a named method
 * and key through PartnerSecretUtil.
 */
package jes.ioc.s.toolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.util.PartnerSecretUtil;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class JesPartnerSysSecretService {
	
	private static final Logger logger = LoggerFactory.getLogger(JesPartnerSysSecretService.class);
	
	public List<Map<String,String>> getAllPartnerSysConfig() {
		List<Map<String,String>> resultList = new ArrayList<Map<String,String>>();
		String sql = "select SYS_ID,SYS_NAME from jes_partner_sys_config";
		List<Map<String, Object>> configs = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		for(Map<String, Object> config : configs){
			Map<String, String> configMap = new HashMap<String, String>();
			String sysId = (String)config.get("SYS_ID");
			String sysName = (String)config.get("SYS_NAME");
			configMap.put("key", sysId);
			configMap.put("value", sysName);
			resultList.add(configMap);
		}
		return resultList;
	}
	
	public String getSecretTestResult(String secretName, String secretKey, String secretParams, String secretFlag) throws Exception {
		if(StringUtil.isBlank(secretKey)){
			logger.info("加密/解密 密钥参数为空，使用默认密钥");
			// A blank key is replaced by a fixed built-in key, so a test can run without one being
			// entered.
			secretKey = "__JES_DES_ENCRYPT_KEY1__";
		}
		String result = "";
		// Only "e", in any letter case, selects encryption; any other flag, null included,
		// decrypts.
		if("e".equalsIgnoreCase(secretFlag)){
			//加密
			result = PartnerSecretUtil.encrypt(secretName, secretKey, secretParams);
		}else{
			//解密
			result = PartnerSecretUtil.decrypt(secretName, secretKey, secretParams);
		}
		return result;
	}
}
