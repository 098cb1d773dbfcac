package jes.subsystem.s;

/**
 * Database kinds; the names are also the prefixes of the rule keys in jes_dev_info (e.g. ORACLE.R001).
 */
public enum DbType {
	ORACLE, MYSQL, H2, POSTGRESQL, DB2, SQLSERVER, OTHER;

	/** Picks the kind from DatabaseMetaData.getDatabaseProductName(). */
	public static DbType fromProductName(String productName) {
		String name = productName == null ? "" : productName.toUpperCase();
		if (name.contains("ORACLE")) return ORACLE;
		if (name.contains("MYSQL") || name.contains("MARIADB")) return MYSQL;
		if (name.startsWith("H2")) return H2;
		if (name.contains("POSTGRES")) return POSTGRESQL;
		if (name.startsWith("DB2")) return DB2;
		if (name.contains("SQL SERVER")) return SQLSERVER;
		return OTHER;
	}
}
