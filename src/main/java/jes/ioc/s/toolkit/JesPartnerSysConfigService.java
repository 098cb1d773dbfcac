/*
 * Maintains partner-system configuration rows and the per-transaction log settings created with
 * them. Adding a configuration first checks that the ID is free. It then inserts the row and one
 * log-config row for each transaction code registered in JesPartnerSysDocService, all inside one
 * transaction. Deleting removes the configuration and then all of its log-config rows by SYS_ID.
 * Key handling is delegated to CertificateUtil, which imports a partner's public key and generates
 * a key store whose password comes from the stored configuration.
 */
package jes.ioc.s.toolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.toolkit.JesPartnerLogConfigMapper;
import jes.ioc.dao.toolkit.JesPartnerSysConfigMapper;
import jes.ioc.entity.toolkit.JesPartnerLogConfig;
import jes.ioc.entity.toolkit.JesPartnerSysConfig;
import jes.ioc.util.CertificateUtil;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class JesPartnerSysConfigService {

    private static final Logger logger = LoggerFactory.getLogger(JesPartnerSysConfigService.class);

    @Autowired
    private JesPartnerSysConfigMapper jesPartnerSysConfigMapper;

    @Autowired
    private JesPartnerSysDocService jesPartnerSysDocService;

    @Autowired
    private JesPartnerLogConfigMapper jesPartnerLogConfigMapper;


    /**
     * Returns one page of matching configurations under "data" and the match count under "count".
     * The count query receives the same conditions but no RowBounds, so it counts all matches, not
     * just the rows on the page.
     */
    public Map<String,Object> getPartnerSysConfig(Map<String, String> conditionMap, RowBounds rowBounds){
        Map<String,Object> result = new HashMap<>();
        List<JesPartnerSysConfig> jesPartnerSysConfigList = jesPartnerSysConfigMapper.getPartnerSysConfig(conditionMap, rowBounds);
        int count = jesPartnerSysConfigMapper.getPartnerSysConfigCount(conditionMap);
        result.put("data",jesPartnerSysConfigList);
        result.put("count",count);
        return result;
    }

    @Transactional
    public void addOrUpdatePartnerSysConfig(JesPartnerSysConfig jesPartnerSysConfig,String method) throws Exception {
        // Any other method value, including null, takes the update path, which updates the row by
        // its primary key.
        if("add".equals(method)){
            String sysId = jesPartnerSysConfig.getSysId();
            JesPartnerSysConfig jesPartnerSysConfigExist = jesPartnerSysConfigMapper.selectByPrimaryKey(sysId);
            // An existing row with this ID stops the add before anything has been written.
            if(jesPartnerSysConfigExist!=null){

                throw new Exception("配置ID"+sysId+"已存在");
            }
            jesPartnerSysConfigMapper.insertSelective(jesPartnerSysConfig);
            // Runs after the insert, so the new system starts with logging turned on (flag Y) for
            // each registered transaction code.
            addPartnerLogConfig(sysId);
        }else{
            jesPartnerSysConfigMapper.updateByPrimaryKeySelective(jesPartnerSysConfig);
        }
    }

    /**
     * Removes the configuration first and then every jes_partner_log_config row that has the same
     * SYS_ID.
     */
    public void deletePartnerSysConfigByPk(String sysId) throws Exception{
        jesPartnerSysConfigMapper.deleteByPrimaryKey(sysId);
        deletePartnerLogConfig(sysId);
    }

    private void addPartnerLogConfig(String sysId){
        // Each entry carries a transaction code under "key" and its display name under "value",
        // which are the keys getAnnotations fills.
        List<Map<String,Object>> transCodeList = jesPartnerSysDocService.getAnnotations();
        for(Map<String,Object> transCodeMap:transCodeList){
            String transCode = (String)transCodeMap.get("key");
            String transName = (String)transCodeMap.get("value");
            JesPartnerLogConfig jesPartnerLogConfig = new JesPartnerLogConfig();
            jesPartnerLogConfig.setTransCode(transCode);
            jesPartnerLogConfig.setTransName(transName);
            jesPartnerLogConfig.setLogFlag("Y");
            jesPartnerLogConfig.setSysId(sysId);
            jesPartnerLogConfigMapper.insert(jesPartnerLogConfig);
        }
    }

    private void deletePartnerLogConfig(String sysId){
        String sql = "delete from jes_partner_log_config where SYS_ID=?";
        JdbcSupportDAO.getJdbcTemplate().update(sql,new Object[]{sysId});
    }

    public void importPartnerPubKey(MultipartFile file,String sysId) throws Exception{
        CertificateUtil.importPartnerPubKey(file,sysId);
    }

    public List<String> generateSecretKeysAndCreateFile(String sysId, String commonName,
                                                        String organizationalUnit, String organization, String city,
                                                        String state, String country, String keyPassword) throws Exception {
        List<String> fileList = new ArrayList<>();
        // The configuration must exist, because its getter is called directly on the result.
        JesPartnerSysConfig jesPartnerSysConfig = jesPartnerSysConfigMapper.selectByPrimaryKey(sysId);
        String password = CertificateUtil.DEFAULT_KEYSTORE_PASSWORD;
        // A non-blank stored system secret key becomes the key-store password; otherwise
        // CertificateUtil's default password is used.
        if(StringUtil.isNotBlank(jesPartnerSysConfig.getSysSecretKey())){
            password =jesPartnerSysConfig.getSysSecretKey();
        }
        CertificateUtil.generateSecretKey(sysId,password,commonName,organizationalUnit,organization,city,state,country,keyPassword);
        // The returned list holds only the key-store file name derived from sysId.
        fileList.add(CertificateUtil.getKeyStoreFileNameBySysId(sysId));
        return fileList;
    }
}
