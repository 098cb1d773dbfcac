/*
 * Spring MVC endpoints for maintaining partner system configuration records. One action renders a
 * script page from a classpath template. The other calls are AJAX calls, matched only when the f
 * parameter fits *.partner0001, and they delegate to JesPartnerSysConfigService. Listing,
 * add/update, delete and public-key import return objects that carry a success flag and a message,
 * and any service exception becomes a failure result instead of propagating. Key generation
 * decrypts the submitted password, asks the service for the generated files and streams them back
 * as one zip archive. Signature verification calls CertificateUtil directly.
 */
package jes.ioc.web.c.toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.entity.toolkit.JesPartnerSysConfig;
import jes.ioc.s.toolkit.JesPartnerSysConfigService;
import jes.ioc.util.CertificateUtil;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ResultMsg;
import jes.subsystem.s.MybatisSupportDao;
import jes.tools.zip.output.ZipEntry;
import jes.tools.zip.output.ZipOutputStream;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.IOUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.third.JavaScript3DESUtil;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class JesPartnerSysConfigController {
	/**
	 * Used by importPartnerPubKey and downloadSecretKeys; the other handlers print stack traces
	 * instead.
	 */
	private static final Logger logger = LoggerFactory.getLogger(JesPartnerSysConfigController.class);

	@Autowired
	private JesPartnerSysConfigService jesPartnerSysConfigService;

	@RequestMapping(value = "jesPartnerSysConfig.do", params = "f=*.partner0001")
	public String jesPartnerSysConfig(ModelMap modelMap, HttpServletRequest request, @RequestParam("ssId") String ssId) {
		Map<String, Object> params = new HashMap<>();
		params.put("ssId", ssId);
		// The template receives the property list of the mapper's BaseResultMap.
		params.put("partnerSysConfigFields",
				MybatisSupportDao.getResultMapProperty("jes.ioc.dao.toolkit.JesPartnerSysConfigMapper.BaseResultMap"));
		String reqUrl = request.getRequestURL().toString();
		String downFileBaseUrl = reqUrl.substring(0, reqUrl.indexOf(request.getServletPath())) + "/jres";
		params.put("downFileBaseUrl", downFileBaseUrl);
		modelMap.put("jsContent",
				TextTemplateUtil.mergingByClassPath("vm/toolkit/jesPartnerSysConfig.js", params));
		return "nojsp4jsDownload";
	}

	@RequestMapping(value = "getPartnerSysConfig.ajax", params = "f=*.partner0001")
	@ResponseBody
	public Map<String, Object> getPartnerSysConfig(@RequestParam Map<String, String> conditionMap,
			@RequestParam("start") int start, @RequestParam("limit") int limit) {
		// The map binds every request parameter, so start, limit and f are in it too. start and
		// limit become a RowBounds offset and row count, e.g. start=20, limit=10 skips 20 rows and
		// returns at most 10.
		return jesPartnerSysConfigService.getPartnerSysConfig(conditionMap, new RowBounds(start, limit));
	}
	
	@RequestMapping(value = "addOrUpdatePartnerSysConfig.ajax", params = "f=*.partner0001")
	@ResponseBody
	public EasyResult4FormSubmit addOrUpdatePartnerSysConfig(@RequestParam("method") String method, JesPartnerSysConfig jesPartnerSysConfig) {
		try{
			// Spring fills the entity from the request parameters; method is handed to the service
			// unchanged and is also prefixed to the reply message in both outcomes.
			jesPartnerSysConfigService.addOrUpdatePartnerSysConfig(jesPartnerSysConfig, method);
		}catch(Exception e){
			e.printStackTrace();
			// The failure message puts the exception text in square brackets after the method
			// value.
			return new EasyResult4FormSubmit(false, method+"外系统配置失败["+e.getMessage()+"]");
		}
		return new EasyResult4FormSubmit(true, method+"外系统配置成功");
	}
	
	@RequestMapping(value = "deletePartnerSysConfigByPk.ajax", params = "f=*.partner0001")
	@ResponseBody
	public ResultMsg deletePartnerSysConfigByPk(@RequestParam("sysId") String sysId) {
		try{
			jesPartnerSysConfigService.deletePartnerSysConfigByPk(sysId);
		}catch(Exception e){
			e.printStackTrace();
			// Unlike add/update, a failed delete reports a fixed message with no exception detail.
			return new ResultMsg(false, "删除失败");
		}
		return new ResultMsg(true, "删除成功");
	}
	
	@RequestMapping(value = "importPartnerPubKey.ajax",params="f=*.partner0001")
	@ResponseBody
	public EasyResult4FormSubmit importPartnerPubKey(@RequestParam("file") MultipartFile file,@RequestParam("sysId") String sysId){
		try {
			// The upload arrives as the multipart field named file, and sysId names the record it
			// belongs to.
			jesPartnerSysConfigService.importPartnerPubKey(file,sysId);
		} catch (Exception e) {
			logger.error("",e);
			return new EasyResult4FormSubmit(false,"公钥上传失败["+e.getMessage()+"]");
		}
		return new EasyResult4FormSubmit(true,"公钥上传成功");
	}
	
	@RequestMapping(value = "downloadSecretKeys.ajax", params = "f=*.partner0001")
	@ResponseBody
	public void downloadSecretKeys(@RequestParam("sysId") String sysId,
			@RequestParam("keyPassword") String keyPassword,
			@RequestParam("commonName") String commonName,
			@RequestParam("organizationalUnit") String organizationalUnit,
			@RequestParam("organization") String organization,
			@RequestParam("city") String city,
			@RequestParam("state") String state,
			@RequestParam("country") String country,
			HttpServletResponse response) {
		try {
			// The archive name is sysId, then _secret_key_, then a 14-digit yyyyMMddHHmmss
			// timestamp, then .zip.
			String zipFile = sysId + "_secret_key_" + DateUtil.getNow("yyyyMMddHHmmss")
					+ ".zip";
			// The download headers are set before anything is written to the response stream,
			// since headers cannot change once the body has been committed.
			DownloadUtil.makeResponseHeader(response, zipFile);
			// The password arrives encrypted from the client and is decrypted before it is passed
			// to key generation.
			keyPassword = JavaScript3DESUtil.decrypt(keyPassword);
			// The service returns file system paths; each path is read back below and copied into
			// the archive.
			List<String> fileList = jesPartnerSysConfigService.generateSecretKeysAndCreateFile(sysId,
					commonName, organizationalUnit, organization, city,
					state, country, keyPassword) ;
			ZipOutputStream zipOutputStream = new ZipOutputStream(
					response.getOutputStream());
			for (String fileName : fileList) {
				// Only the text after the last File.separator is kept, so the archive is flat,
				// e.g. /tmp/keys/A01.jks becomes A01.jks. A path with no separator gives
				// lastIndexOf -1, plus 1 is 0, and the whole name is kept.
				ZipEntry zipEntry = new ZipEntry(fileName.substring(fileName
						.lastIndexOf(File.separator)+1));
				zipOutputStream.putNextEntry(zipEntry);
				FileInputStream fin = new FileInputStream(fileName);
				try {
					IOUtil.copy(fin, zipOutputStream);
				} finally {
					// Each input file is closed even when copying it into the archive throws.
					IOUtil.closeQuietly(fin);
				}
			}
			zipOutputStream.flush();
			zipOutputStream.close();
		} catch (Exception e) {
			// Failures are only logged; by then the headers may already be sent, so the client can
			// get an empty or partial file.
			logger.error("", e);
		}
	}
	
	@RequestMapping(value = "keystoreVerify.ajax", params = "f=*.partner0001")
	@ResponseBody
	public ResultMsg keystoreVerify(@RequestParam("sysId") String sysId,@RequestParam("token") String token,@RequestParam("sign") String sign,@RequestParam("password") String password) {
		try {
			// Both verdicts return success true, meaning the check ran. Whether the signature
			// matched is carried only in the message text.
			if(CertificateUtil.verify(sysId, password, token, sign)){
				return new ResultMsg(true, "签名验证通过");
			}else{
				return new ResultMsg(true, "签名验证未通过");
			}
		}catch(Exception e){
			e.printStackTrace();
			// Only an exception yields success false, and the exception's string form is appended
			// to the message.
			return new ResultMsg(false, "签名验证出现异常，请检查配置。"+e);
		}
	}
}
