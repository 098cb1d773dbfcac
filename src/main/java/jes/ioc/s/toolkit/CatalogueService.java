/*
 * Copies one catalogue entry, together with its whole subtree of child catalogues, to a new
 * catalogue id under the same parent. The public method loads the source row by ssId, key and id
 * and inserts the caller's record as a sibling of the source. It then hands the source's children
 * to the private recursive method, which inserts each one beneath the new path, level by level.
 * Every inserted row takes its creator from the current login and its creation time from the
 * clock.
 */
package jes.ioc.s.toolkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.toolkit.JesCatalogueManageMapper;
import jes.ioc.entity.toolkit.JesCatalogueManage;
import jes.ioc.entity.toolkit.JesCatalogueManageKey;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CatalogueService {

	@Autowired
	private JesCatalogueManageMapper jesCatalogueManageMapper;

	public Map<String, String> copyCatalogue(JesCatalogueManage jesCatalogueManage, String ssId, String catalogueKey, String clId) {
		JesCatalogueManageKey catalogueManageKey = new JesCatalogueManageKey();

		catalogueManageKey.setSsId(ssId);
		catalogueManageKey.setCatalogueId(clId);
		catalogueManageKey.setCatalogueKey(catalogueKey);

		// The source row must exist: a null result here fails on the next line before anything is
		// inserted.
		JesCatalogueManage catalogueManage = jesCatalogueManageMapper.selectByPrimaryKey(catalogueManageKey);

		// A source without a parent is stored with an empty parent id on the copy, not null.
		String parentCatalogueId = (catalogueManage.getParentCatalogueId() == null ? "" : catalogueManage.getParentCatalogueId());

		jesCatalogueManage.setSsId(ssId);
		// The copy's key keeps the source's parent path and ends with the new id, e.g. source key
		// "A/B/C" and new id "D" give "A/B/D"; the key must contain at least one "/", or
		// substring(0, -1) throws.
		jesCatalogueManage.setCatalogueKey(catalogueKey.substring(0, catalogueKey.lastIndexOf("/")) + "/" + jesCatalogueManage.getCatalogueId());
		jesCatalogueManage.setParentCatalogueId(parentCatalogueId);
		jesCatalogueManage.setCreateUser(LoginManager.getLogin().getUserId());
		jesCatalogueManage.setCreateDate(DateUtil.getNowTime());

		jesCatalogueManageMapper.insertSelective(jesCatalogueManage);

		// Children are fetched by the source id clId; the new id and key become their parent, and
		// the source key is passed on for filtering.
		List<JesCatalogueManage> catalogues = jesCatalogueManageMapper.getCatalogues(ssId, clId);

		copyCatalogue(catalogues,ssId,jesCatalogueManage.getCatalogueId(),jesCatalogueManage.getCatalogueKey(),catalogueKey);

		//封装返回信息
		Map<String, String> map = new HashMap<>();

		return map;
	}

	/**
	 * A child row belongs to the node being copied only if its key is exactly sourceKey + "/" +
	 * its own id, because the same catalogue id may occur under other parents and getCatalogues
	 * matches on id alone.
	 */
	private void copyCatalogue(List<JesCatalogueManage> catalogues, String ssId,String parentCatalogueId,String catalogueKey,String sourceKey) {

		for (JesCatalogueManage catalogue : catalogues) {
			// 目录ID可重复，只复制源目录下的子目录
			if (!catalogue.getCatalogueKey().equals(sourceKey + "/" + catalogue.getCatalogueId())) {
				continue;
			}

			JesCatalogueManage newCatalogue = new JesCatalogueManage();

			newCatalogue.setSsId(ssId);
			// Each copy's key extends the new parent's key, e.g. new parent "A/B/D" and child id
			// "E" give "A/B/D/E", so the copied subtree mirrors the source layout.
			newCatalogue.setCatalogueKey(catalogueKey + "/" + catalogue.getCatalogueId());
			newCatalogue.setCreateUser(LoginManager.getLogin().getUserId());
			newCatalogue.setCreateDate(DateUtil.getNowTime());
			newCatalogue.setParentCatalogueId(parentCatalogueId);
			newCatalogue.setCatalogueId(catalogue.getCatalogueId());

			jesCatalogueManageMapper.insertSelective(newCatalogue);
			List<JesCatalogueManage> subCatalogues = jesCatalogueManageMapper.getCatalogues(ssId, catalogue.getCatalogueId());
	
			// Recursion stops at a catalogue with no children, so its depth equals the depth of
			// the copied subtree.
			if(subCatalogues != null && subCatalogues.size() != 0) {
				copyCatalogue(subCatalogues,ssId,newCatalogue.getCatalogueId(),newCatalogue.getCatalogueKey(),catalogue.getCatalogueKey());
			}
		}
	}
}
