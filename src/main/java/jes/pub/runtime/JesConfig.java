package jes.pub.runtime;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Settings from the classpath file jes.properties. A JVM system property of the same name
 * overrides the value from the file.
 */
public class JesConfig {

	private static final Properties PROPS = new Properties();

	static {
		InputStream in = JesConfig.class.getClassLoader().getResourceAsStream("jes.properties");
		if (in != null) {
			try {
				PROPS.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	public static String getConfigValue(String key, String defaultValue) {
		String value = System.getProperty(key, PROPS.getProperty(key));
		return value == null ? defaultValue : value.trim();
	}

	public static long getConfigValue(String key, long defaultValue) {
		String value = getConfigValue(key, (String) null);
		return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value);
	}

	/** DEV_ENV=Y marks the development environment. */
	public static boolean isDevEnv() {
		return "Y".equals(getConfigValue("DEV_ENV", "N"));
	}
}
