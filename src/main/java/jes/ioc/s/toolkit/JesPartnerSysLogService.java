/*
 * Serves the partner-system log screens. It lists the configured partner systems as key/value
 * pairs and pages through log configuration rows (one per system and transaction) and stored log
 * records. It also adds, updates and deletes configuration rows. Paged queries go through the two
 * mappers, and each returns the page under "data" and the total under "count". The system list
 * reads the configuration table directly through the shared JDBC template.
 */
package jes.ioc.s.toolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.toolkit.JesPartnerLogConfigMapper;
import jes.ioc.dao.toolkit.JesPartnerLogMapper;
import jes.ioc.entity.toolkit.JesPartnerLog;
import jes.ioc.entity.toolkit.JesPartnerLogConfig;
import jes.ioc.entity.toolkit.JesPartnerLogConfigKey;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Title: 外系统日志Service
 */
@Service
public class JesPartnerSysLogService {
	
	@Autowired
	private JesPartnerLogConfigMapper jesPartnerLogConfigMapper;
	
	@Autowired 
	private JesPartnerLogMapper jesPartnerLogMapper;
	
	@Autowired 
	private JesPartnerSysDocService jesPartnerSysDocService;
	
	public List<Map<String, Object>> getDistinctSysId() {
		// Each row of jes_partner_sys_config becomes one map, with SYS_ID under "key" and SYS_NAME
		// under "value", in query order; an empty table gives an empty list.
		List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		String sql = "select * from jes_partner_sys_config";
		List<Map<String, Object>> dataList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		for (Map<String, Object> map : dataList) {
			Map<String,Object> resultMap = new HashMap<String,Object>();
			resultMap.put("key",map.get("SYS_ID"));
			resultMap.put("value",map.get("SYS_NAME"));
			result.add(resultMap);
		}
		
		return result;
	}
	
	/**
	 * 根据查询条件查询所有合作者日志配置
	 * @param conditionMap
	 * @param rowBounds
	 */
	public Map<String,Object> getPartnerSysLogConfig(Map<String, String> conditionMap, RowBounds rowBounds) {
		Map<String,Object> result = new HashMap<String,Object>();
		List<JesPartnerLogConfig> jesPartnerSysLogConfigList = this.jesPartnerLogConfigMapper.getPartnerSysLogConfigList(conditionMap, rowBounds);
		// The count is taken with the same conditions as the page, so the caller can work out the
		// number of pages from it.
		int count = this.jesPartnerLogConfigMapper.getPartnerSysLogConfigListCount(conditionMap, rowBounds);
		result.put("data", jesPartnerSysLogConfigList);
		result.put("count", count);
		return result;
	}
	
	/**
	 * 增加合作者日志配置信息
	 * @param jesPartnerLogConfig
	 * @throws Exception 
	 */
	public void addPartnerSysLogConfig(JesPartnerLogConfig jesPartnerLogConfig) throws Exception {
		JesPartnerLogConfigKey jesPartnerLogConfigKey = new JesPartnerLogConfigKey();
		jesPartnerLogConfigKey.setSysId(jesPartnerLogConfig.getSysId());
		jesPartnerLogConfigKey.setTransCode(jesPartnerLogConfig.getTransCode());
		// The key is the pair of sysId and transCode; if a row with that pair already exists, the
		// add stops with an exception before anything is written.
		JesPartnerLogConfig existingLogConfig = this.jesPartnerLogConfigMapper.selectByPrimaryKey(jesPartnerLogConfigKey);
		if(existingLogConfig != null){
			throw new Exception("外系统日志配置已存在！");
		}
		// The transaction name is looked up from the code through the document service, so any
		// transName already set on the input is overwritten before insertion.
		jesPartnerLogConfig.setTransName(jesPartnerSysDocService.getTransNameByCode(jesPartnerLogConfig.getTransCode()));
		this.jesPartnerLogConfigMapper.insert(jesPartnerLogConfig);
	}
	
	public void updatePartnerSysLogFlag(JesPartnerLogConfig jesPartnerLogConfig) throws Exception {
		this.jesPartnerLogConfigMapper.updateByPrimaryKey(jesPartnerLogConfig);
	}
	
	/**
	 * 根据主键删除合作者日志配置信息
	 * @param jesPartnerLogConfig
	 * @throws Exception 
	 */
	public void deletePartnerSysLogConfigByPk(JesPartnerLogConfig jesPartnerLogConfig) throws Exception {
		this.jesPartnerLogConfigMapper.deleteByPrimaryKey(jesPartnerLogConfig);
	}
	
	/**
	 * 根据查询条件查询合作者日志
	 * @param conditionMap
	 * @param rowBounds
	 */
	public Map<String,Object> getPartnerSysLog(Map<String, String> conditionMap, RowBounds rowBounds) {
		Map<String,Object> result = new HashMap<String,Object>();
		List<JesPartnerLog> jesPartnerSysLogList = this.jesPartnerLogMapper.getPartnerSysLog(conditionMap, rowBounds);
		// Same shape as the configuration query: the page of log records goes under "data" and the
		// total of matching records under "count".
		int count = this.jesPartnerLogMapper.getPartnerSysLogCount(conditionMap, rowBounds);
		result.put("data", jesPartnerSysLogList);
		result.put("count", count);
		return result;
	}
}
