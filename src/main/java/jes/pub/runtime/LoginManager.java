package jes.pub.runtime;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Finds the current login: one bound to the thread first (worker threads), then the one in the
 * current request's session.
 */
public class LoginManager {

	public static final String SESSION_KEY = "JES_LOGIN";

	private static final ThreadLocal<Login> BOUND = new ThreadLocal<>();

	public static Login getLogin() {
		Login login = BOUND.get();
		if (login != null) {
			return login;
		}
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return attributes == null ? null
				: (Login) attributes.getAttribute(SESSION_KEY, RequestAttributes.SCOPE_SESSION);
	}

	/** The current user id, null when nobody is signed in. */
	public static String getUserId() {
		Login login = getLogin();
		return login == null ? null : login.getUserId();
	}

	public static void bind(Login login) {
		BOUND.set(login);
	}

	public static void unbind() {
		BOUND.remove();
	}
}
