package jes;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.sql.DataSource;

import jes.subsystem.web.f.RequestInitFilter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/** The whole application on the in-memory database, driven through MockMvc. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring/jes-context.xml")
public abstract class JesMvcTestBase {

	@Autowired
	protected WebApplicationContext wac;

	@Autowired
	private DataSource dataSource;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		RequestInitFilter filter = new RequestInitFilter();
		filter.init(new MockFilterConfig(wac.getServletContext()));
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(filter).build();
	}

	/** Signs in through the stand-in's login.html and returns the session. */
	protected MockHttpSession loginAs(String userId) throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc.perform(post("/login.html").param("userId", userId).session(session))
				.andExpect(status().is3xxRedirection());
		return session;
	}

	protected JdbcTemplate jdbc() {
		return new JdbcTemplate(dataSource);
	}
}
