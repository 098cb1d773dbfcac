package jes.pub.runtime;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.tools.ObjectBuilder;

/**
 * A login kept in the session. Also holds the process-wide business cache (B cache).
 */
public class Login implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Map<String, Object> B_CACHE = new ConcurrentHashMap<>();

	private final LoginUser user;

	public Login(LoginUser user) {
		this.user = user;
	}

	public LoginUser getUser() {
		return user;
	}

	public String getUserId() {
		return user.getUserId();
	}

	public String getInstId() {
		return user.getInstId();
	}

	/** Returns the cached value, or builds and caches it. A null result is not cached. */
	@SuppressWarnings("unchecked")
	public static <T> T getBCacheValue(String key, ObjectBuilder<T> builder) {
		Object value = B_CACHE.get(key);
		if (value == null) {
			value = builder.getObject();
			if (value != null) {
				B_CACHE.put(key, value);
			}
		}
		return (T) value;
	}

	/** Removes every cached value whose key starts with keyPrefix. */
	public static void clearBCache(String keyPrefix) {
		for (Iterator<String> it = B_CACHE.keySet().iterator(); it.hasNext();) {
			if (it.next().startsWith(keyPrefix)) {
				it.remove();
			}
		}
	}
}
