package jes.utils;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import httl.Engine;
import httl.Template;
import jes.exception.JesRuntimeException;

/**
 * Merges HTTL templates: $!{x} writes x as it is, ${x} XML-escaped (JS-string-escaped inside
 * &lt;script&gt;/&lt;style&gt; of a template). Files come from the classpath (vm/...), texts from the database.
 */
public class TextTemplateUtil {
	private static final Engine ENGINE;
	static {
		Properties p = new Properties();
		p.setProperty("input.encoding", "UTF-8");
		p.setProperty("output.encoding", "UTF-8");
		p.setProperty("template.suffix", ".js,.css,.html,.httl");
		p.setProperty("preload", "false");
		ENGINE = Engine.getEngine(p);
	}

	public static String mergingByClassPath(String resource) {
		return mergingByClassPath(resource, new HashMap<>());
	}

	public static String mergingByClassPath(String resource, Map<String, ?> context) {
		try {
			return (String) ENGINE.getTemplate(resource).evaluate(context);
		} catch (Exception e) {
			throw new JesRuntimeException("template " + resource + ": " + e.getMessage(), e);
		}
	}

	public static String mergingByString(String source, Map<String, ?> context) {
		if (source == null)
			return "";
		try {
			return (String) ENGINE.parseTemplate(source).evaluate(context);
		} catch (Exception e) {
			throw new JesRuntimeException("template text: " + e.getMessage(), e);
		}
	}

	/** Writes the merged text to out as UTF-8. */
	public static void mergingByString(String source, Map<String, ?> context, OutputStream out) throws Exception {
		Template template = ENGINE.parseTemplate(source == null ? "" : source);
		template.render(context, out);
	}
}
