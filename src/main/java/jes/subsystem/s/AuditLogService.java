/*
 * Writes one audit entry as a row of jes_audit_log.
 */
package jes.subsystem.s;

import jes.pub.entity.AuditLog;

import org.springframework.stereotype.Service;

/**
 * Audit entries in jes_audit_log.
 */
@Service
public class AuditLogService {

	public int addAuditLog(AuditLog log) {
		// Inserts the seven AuditLog values by position and returns the affected row count, 1 for
		// the inserted row.
		return JdbcSupportDAO.getJdbcTemplate().update("insert into jes_audit_log (SS_ID, OPER_TYPE, OPER_OBJECT,"
				+ " OPER_OBJECT_KEY, OPER_CONTENT, OPER_USER, OPER_DATE_TIME) values (?, ?, ?, ?, ?, ?, ?)",
				log.getSsId(), log.getOperType(), log.getOperObject(), log.getOperObjectKey(),
				log.getOperContent(), log.getOperUser(), log.getOperDateTime());
	}
}
