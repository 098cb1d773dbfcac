package jes.utils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.AbstractSqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.datasource.DataSourceUtils;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.TwoValues;

public class JdbcUtil {
	private static final String CONDITION = "${condition}";
	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
	private static final Map<String, String> OPS = new HashMap<>();
	static {
		OPS.put("eq", "=");
		OPS.put("ne", "<>");
		OPS.put("like", "like");
		OPS.put("gt", ">");
		OPS.put("ge", ">=");
		OPS.put("lt", "<");
		OPS.put("le", "<=");
	}

	public static String makeSqlCondition(Map<String, String> conditionMap, String sql) {
		return makeSqlCondition(conditionMap, sql, true);
	}

	/**
	 * Turns the keys "f.&lt;column&gt;:&lt;op&gt;" (op eq, ne, like, gt, ge, lt, le) into " and column op 'value'"
	 * and puts them in place of ${condition}, or at the end when the SQL has none. Other keys are ignored.
	 * skipBlank leaves out blank values; otherwise they compare as ''.
	 */
	public static String makeSqlCondition(Map<String, String> conditionMap, String sql, boolean skipBlank) {
		StringBuilder cond = new StringBuilder();
		if (conditionMap != null) {
			for (Map.Entry<String, ?> e : conditionMap.entrySet()) {
				String key = e.getKey();
				int i = key == null ? -1 : key.lastIndexOf(':');
				if (i < 0 || !key.startsWith("f."))
					continue;
				String column = key.substring(2, i);
				String op = OPS.get(key.substring(i + 1).toLowerCase());
				String value = e.getValue() == null ? "" : e.getValue().toString();
				if (op == null || !COLUMN.matcher(column).matches() || (skipBlank && StringUtils.isBlank(value)))
					continue;
				if ("like".equals(op))
					value = "%" + value + "%";
				cond.append(" and ").append(column).append(' ').append(op).append(" '").append(value.replace("'", "''")).append('\'');
			}
		}
		return sql.contains(CONDITION) ? sql.replace(CONDITION, cond) : sql + cond;
	}

	/** One page of infosSql (start = row offset, limit = rows) under "infos", and the count of totalSql under "total". */
	public static Map<String, Object> getPagingConditonResult(final int start, final int limit, Map<String, String> conditionMap,
			String infosSql, String totalSql) {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		List<Map<String, Object>> infos = jdbc.query(makeSqlCondition(conditionMap, infosSql), new ResultSetExtractor<List<Map<String, Object>>>() {
			@Override
			public List<Map<String, Object>> extractData(ResultSet rs) throws SQLException {
				List<Map<String, Object>> rows = new ArrayList<>();
				ColumnMapRowMapper mapper = new ColumnMapRowMapper();
				for (int row = 0; rows.size() < limit && rs.next(); row++)
					if (row >= start)
						rows.add(mapper.mapRow(rs, row));
				return rows;
			}
		});
		Map<String, Object> result = new HashMap<>();
		result.put("infos", infos);
		result.put("total", jdbc.queryForObject(makeSqlCondition(conditionMap, totalSql), Integer.class));
		return result;
	}

	/**
	 * Turns Spring ":name" parameters into "?" with their values in order. With nullForMissing a name the
	 * map does not hold binds null, otherwise it fails.
	 */
	public static TwoValues<String, Object[]> getSqlAndParametersByNameParas(String sql, final Map<String, Object> params,
			boolean nullForMissing) {
		ParsedSql parsed = NamedParameterUtils.parseSqlStatement(sql);
		SqlParameterSource source = new MapSqlParameterSource(params);
		if (nullForMissing) {
			source = new AbstractSqlParameterSource() {
				@Override
				public boolean hasValue(String name) {
					return true;
				}

				@Override
				public Object getValue(String name) {
					return params == null ? null : params.get(name);
				}
			};
		}
		// a collection value stands for a list of "?" (e.g. "in (:ids)"), so its elements are bound one by one
		List<Object> values = new ArrayList<>();
		for (Object v : NamedParameterUtils.buildValueArray(parsed, source, null)) {
			if (v instanceof Iterable)
				for (Object o : (Iterable<?>) v)
					values.add(o);
			else
				values.add(v);
		}
		return new TwoValues<>(NamedParameterUtils.substituteNamedParameters(parsed, source), values.toArray());
	}

	public static List<Map<String, Object>> selectByNameParas(JdbcTemplate jdbcTemplate, String sql, Map<String, Object> params) {
		TwoValues<String, Object[]> sqlAndParams = getSqlAndParametersByNameParas(sql, params, true);
		return jdbcTemplate.queryForList(sqlAndParams.getV1(), sqlAndParams.getV2());
	}

	/** UPDATE table SET column=? WHERE whereClause with the stream as the value; joins a Spring transaction if there is one. */
	public static int blobUpdate(DataSource dataSource, String table, String column, String whereClause, InputStream in)
			throws SQLException {
		Connection con = DataSourceUtils.getConnection(dataSource);
		try {
			PreparedStatement ps = con.prepareStatement("UPDATE " + table + " SET " + column + "=? WHERE " + whereClause);
			try {
				ps.setBinaryStream(1, in);
				int count = ps.executeUpdate();
				if (!DataSourceUtils.isConnectionTransactional(con, dataSource) && !con.getAutoCommit())
					con.commit();
				return count;
			} finally {
				ps.close();
			}
		} finally {
			DataSourceUtils.releaseConnection(con, dataSource);
		}
	}
}
