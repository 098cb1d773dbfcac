package jes.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class StringUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)\\}");

	static {
		MAPPER.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		MAPPER.setDateFormat(format);
	}

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}

	/** null, or a text that is empty once trimmed. */
	public static boolean isEmpty(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isY(String flag) {
		return flag != null && "Y".equalsIgnoreCase(flag.trim());
	}

	public static String jsonFromObject(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot write JSON: " + e.getMessage(), e);
		}
	}

	/** A JSON object as a mutable map of texts (nested values as JSON text); null when the text is no JSON object. */
	public static Map<String, String> mapFromjson(String json) {
		JsonNode node;
		try {
			node = json == null ? null : MAPPER.readTree(json);
		} catch (Exception e) {
			return null;
		}
		if (node == null || !node.isObject())
			return null;
		Map<String, String> map = new LinkedHashMap<>();
		for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			JsonNode v = e.getValue();
			map.put(e.getKey(), v.isNull() ? null : v.isValueNode() ? v.asText() : v.toString());
		}
		return map;
	}

	/** Replaces each ${name} by the map's value for name; names the map does not hold stay as they are. */
	public static String makeTruthString(String template, Map<String, ?> values) {
		if (template == null || values == null)
			return template;
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String text = m.group();
			if (values.containsKey(name))
				text = nvl(values.get(name));
			m.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String getExceptionMsg(Exception e) {
		String msg = e.getMessage();
		return isBlank(msg) ? e.toString() : msg;
	}

	/** The exception and its causes, e.g. "java.lang.Exception: a; caused by java.io.IOException: b". */
	public static String getErrorDetailMessage(Exception e) {
		StringBuilder sb = new StringBuilder(e.toString());
		for (Throwable c = e.getCause(); c != null && c != c.getCause(); c = c.getCause())
			sb.append("; caused by ").append(c.toString());
		return sb.toString();
	}

	/** 32 hex characters, no dashes. */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String nvl(Object o) {
		return o == null ? "" : o.toString();
	}

	/** A JDBC value as cell text: dates as yyyy-MM-dd HH:mm:ss (SQL dates as yyyy-MM-dd). */
	public static String convertToStr(Object o) {
		if (o instanceof java.sql.Date)
			return o.toString();
		if (o instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o);
		return nvl(o);
	}

	public static String safeJoin(String a, String b) {
		return nvl(a) + "|" + nvl(b);
	}

	/** The IPv6 loopback, bare or in brackets as Jetty gives it, becomes 127.0.0.1. */
	public static String makeIpv6toIpv4ForLocalhost(String ip) {
		String bare = ip == null ? null : ip.replaceAll("^\\[(.*)\\]$", "$1");
		if ("0:0:0:0:0:0:0:1".equals(bare) || "::1".equals(bare))
			return "127.0.0.1";
		return ip;
	}
}
