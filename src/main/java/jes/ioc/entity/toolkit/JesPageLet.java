/*
 * Serializable bean for a pagelet: its id, template, description, ssId, page and area ids, a
 * context map string, a main SQL string and a pre-extend script string.
 */
package jes.ioc.entity.toolkit;

import java.io.Serializable;

public class JesPageLet implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable after compatible class edits.
	 * Change it only when old serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String pageletId;
	private String pageletTemplate;
	private String pageletDesc;
	private String ssId;
	private String pageId;
	private String areaId;
	/**
	 * The context map is a single String, not a Map, and no parsing happens in this class.
	 */
	private String contextMap;
	/**
	 * SQL and script text are stored verbatim; this class neither runs nor checks them.
	 */
	private String mainSql;
	private String preExtendScript;

	public String getPageletId() { return pageletId; }
	public void setPageletId(String pageletId) { this.pageletId = pageletId; }
	public String getPageletTemplate() { return pageletTemplate; }
	public void setPageletTemplate(String pageletTemplate) { this.pageletTemplate = pageletTemplate; }
	public String getPageletDesc() { return pageletDesc; }
	public void setPageletDesc(String pageletDesc) { this.pageletDesc = pageletDesc; }
	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getPageId() { return pageId; }
	public void setPageId(String pageId) { this.pageId = pageId; }
	public String getAreaId() { return areaId; }
	public void setAreaId(String areaId) { this.areaId = areaId; }
	public String getContextMap() { return contextMap; }
	public void setContextMap(String contextMap) { this.contextMap = contextMap; }
	public String getMainSql() { return mainSql; }
	public void setMainSql(String mainSql) { this.mainSql = mainSql; }
	public String getPreExtendScript() { return preExtendScript; }
	public void setPreExtendScript(String preExtendScript) { this.preExtendScript = preExtendScript; }
}
