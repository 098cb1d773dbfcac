package jes.utils;

import jes.subsystem.s.DbType;
import jes.subsystem.s.JdbcSupportDAO;

/** SQL functions whose name differs by database. */
public class FuncJdbcUtil {

	public static String length(String column) {
		return (JdbcSupportDAO.getDbType() == DbType.SQLSERVER ? "len(" : "length(") + column + ")";
	}
}
