/*
 * MyBatis mapper loading one ReportSet by its primary key reportSetId.
 */
package jes.subsystem.dao;

import jes.pub.entity.ReportSet;

public interface ReportSetMapper {
	ReportSet selectByPrimaryKey(String reportSetId);
}
