package jes.subsystem.s;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jes.tools.TwoValues;
import jes.utils.JdbcUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Component;

/**
 * Static access to the one DataSource (the same one MyBatis and the transaction manager use).
 * Filled when Spring creates this bean at start.
 */
@Component
public class JdbcSupportDAO {
	private static DataSource dataSource;
	private static JdbcTemplate jdbcTemplate;
	private static DbType dbType;

	@Autowired
	public void setDataSource(DataSource ds) {
		dataSource = ds;
		jdbcTemplate = new JdbcTemplate(ds);
		dbType = DbType.fromProductName(jdbcTemplate.execute(new ConnectionCallback<String>() {
			@Override
			public String doInConnection(java.sql.Connection con) throws SQLException {
				return con.getMetaData().getDatabaseProductName();
			}
		}));
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/** The platform tables live in the same database. */
	public static JdbcTemplate getJesJdbcTemplate() {
		return jdbcTemplate;
	}

	public static DbType getDbType() {
		return dbType;
	}

	/**
	 * One map per column of the SQL ("colId" = column label), read from the statement's metadata,
	 * so the columns are known even when the query returns no rows.
	 */
	public static List<Map<String, String>> getFieldInfo(String sql, Map<String, Object> context, boolean nullForMissing) {
		final TwoValues<String, Object[]> twoValues = JdbcUtil.getSqlAndParametersByNameParas(sql, context, nullForMissing);
		return jdbcTemplate.execute(twoValues.getV1(), new PreparedStatementCallback<List<Map<String, String>>>() {
			@Override
			public List<Map<String, String>> doInPreparedStatement(PreparedStatement ps) throws SQLException {
				ResultSetMetaData md = ps.getMetaData();
				List<Map<String, String>> fields = new ArrayList<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Map<String, String> field = new HashMap<>();
					field.put("colId", md.getColumnLabel(i));
					fields.add(field);
				}
				return fields;
			}
		});
	}

	/** At most n rows, never null. */
	public static List<Map<String, Object>> queryForListTopN(int n, String sql, Object[] args) {
		JdbcTemplate template = new JdbcTemplate(dataSource);
		template.setMaxRows(n);
		return template.queryForList(sql, args);
	}

	/** The first column of the first row, or null when there is no row. */
	public static String queryForString(String sql, Object[] args) {
		return jdbcTemplate.query(sql, new ResultSetExtractor<String>() {
			@Override
			public String extractData(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getString(1) : null;
			}
		}, args);
	}
}
