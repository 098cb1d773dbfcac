package jes.subsystem.s;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Dictionaries of jes_dictionary by DICT_TYPE. Read on each call, so callers get lists they may change.
 */
@Service
public class DictionaryService {

	/** Entries {"key": DICT_KEY, "value": DICT_VALUE} in view order; empty for an unknown type. */
	public List<Map<String, String>> getDictListFromCache(String dictType) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, Object> row : JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select DICT_KEY, DICT_VALUE from jes_dictionary where DICT_TYPE=? order by VIEW_ORDER, DICT_KEY", dictType)) {
			Map<String, String> entry = new LinkedHashMap<>();
			entry.put("key", (String) row.get("DICT_KEY"));
			entry.put("value", (String) row.get("DICT_VALUE"));
			list.add(entry);
		}
		return list;
	}

	/** DICT_KEY -> {"value": DICT_VALUE}. */
	public Map<String, Map<String, String>> getDictMapFromCache(String dictType) {
		Map<String, Map<String, String>> map = new LinkedHashMap<>();
		for (Map<String, String> entry : getDictListFromCache(dictType)) {
			map.put(entry.get("key"), entry);
		}
		return map;
	}
}
