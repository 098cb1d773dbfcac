/*
 * Stand-in for the sign-in service, which this project does not rebuild: login.html lists the
 * users of jes_user and signs in the chosen one, without a password.
 */
package jes.stub.login;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.LoginUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

@Controller
public class LoginStubController {

	private static final String USER_SQL = "select USER_ID, USER_NAME, INST_ID, ADMIN_FLAG from jes_user";

	@Autowired
	private DataSource dataSource;

	@ResponseBody
	@RequestMapping(value = "login.html", method = RequestMethod.GET, produces = "text/html;charset=UTF-8")
	public String loginPage(HttpSession session,
			@RequestParam(value = "redirect", required = false) String redirect) {
		StringBuilder html = new StringBuilder(
				"<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Sign in</title></head><body><h1>Sign in</h1>");
		Login login = (Login) session.getAttribute(LoginManager.SESSION_KEY);
		if (login != null) {
			html.append("<p>Signed in as ").append(esc(login.getUserId())).append(" (")
					.append(esc(login.getUser().getUserName())).append(")</p>");
		}
		html.append("<form method=\"post\" action=\"login.html\"><select name=\"userId\">");
		for (Map<String, Object> row : new JdbcTemplate(dataSource).queryForList(USER_SQL + " order by USER_ID")) {
			html.append("<option value=\"").append(esc(row.get("USER_ID"))).append("\">").append(esc(row.get("USER_ID")))
					.append(" - ").append(esc(row.get("USER_NAME"))).append(", inst ").append(esc(row.get("INST_ID")))
					.append("Y".equals(row.get("ADMIN_FLAG")) ? ", admin" : "").append("</option>");
		}
		html.append("</select>");
		if (redirect != null) {
			html.append("<input type=\"hidden\" name=\"redirect\" value=\"").append(esc(redirect)).append("\">");
		}
		return html.append(" <button type=\"submit\">Sign in</button></form></body></html>").toString();
	}

	@RequestMapping(value = "login.html", method = RequestMethod.POST)
	public String login(HttpSession session, @RequestParam("userId") String userId,
			@RequestParam(value = "redirect", required = false) String redirect) {
		List<Map<String, Object>> rows = new JdbcTemplate(dataSource).queryForList(USER_SQL + " where USER_ID = ?", userId);
		if (rows.isEmpty()) {
			return "redirect:login.html";
		}
		Map<String, Object> row = rows.get(0);
		session.setAttribute(LoginManager.SESSION_KEY, new Login(new LoginUser((String) row.get("USER_ID"),
				(String) row.get("USER_NAME"), (String) row.get("INST_ID"), "Y".equals(row.get("ADMIN_FLAG")))));
		return "redirect:" + (redirect == null || redirect.isEmpty() ? "login.html" : redirect);
	}

	private static String esc(Object value) {
		return value == null ? "" : HtmlUtils.htmlEscape(value.toString());
	}
}
