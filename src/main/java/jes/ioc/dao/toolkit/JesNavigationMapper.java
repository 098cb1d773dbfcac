/*
 * Has one query, which returns a list of JesScript rows for a JesScriptKey.
 */
package jes.ioc.dao.toolkit;

import java.util.List;

import jes.pub.entity.JesScript;
import jes.pub.entity.JesScriptKey;

public interface JesNavigationMapper {
	List<JesScript> selectByPrimaryKey(JesScriptKey jesScriptKey);
}
