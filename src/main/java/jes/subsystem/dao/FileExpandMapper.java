/*
 * MyBatis mapper loading one FileExpand by the key object FileExpandKey.
 */
package jes.subsystem.dao;

import jes.pub.entity.FileExpand;
import jes.pub.entity.FileExpandKey;

public interface FileExpandMapper {
	FileExpand selectByPrimaryKey(FileExpandKey key);
}
