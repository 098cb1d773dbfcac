/*
 * Stand-in for the sign-in service, which this project does not rebuild: a request without a
 * login in its session is sent to login.html, except login.html itself and the partner entry
 * doPartnerSysRequest.html, whose callers are checked by their own rules.
 */
package jes.stub.login;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jes.pub.runtime.LoginManager;

import org.springframework.web.servlet.HandlerInterceptor;

public class LoginCheckInterceptor implements HandlerInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		String path = request.getRequestURI().substring(request.getContextPath().length());
		HttpSession session = request.getSession(false);
		if ("/login.html".equals(path) || "/doPartnerSysRequest.html".equals(path)
				|| (session != null && session.getAttribute(LoginManager.SESSION_KEY) != null)) {
			return true;
		}
		// back to this page after signing in, relative to the application
		String back = path.substring(1) + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
		response.sendRedirect(request.getContextPath() + "/login.html?redirect=" + URLEncoder.encode(back, "UTF-8"));
		return false;
	}
}
