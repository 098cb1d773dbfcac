/*
 * MyBatis mapper listing the ReportSets rows for one report set id.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.ReportSets;

public interface ReportSetsMapper {
	List<ReportSets> selectByresReportSetId(String reportSetId);
}
