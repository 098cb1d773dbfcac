package jes.subsystem.web.f;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/** Sets UTF-8 on each request and response and records the web application's name. */
public class RequestInitFilter implements Filter {

	private static volatile String myWebAppName;

	/** The context path without the leading '/', e.g. "jes". */
	public static String getMyWebAppName() {
		return myWebAppName;
	}

	@Override
	public void init(FilterConfig filterConfig) {
		myWebAppName = filterConfig.getServletContext().getContextPath().replaceFirst("^/", "");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
