package jes;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.handler;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.lang.reflect.Method;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class WebContextTest extends JesMvcTestBase {

	/** Every method of every registered mapper has its statement (annotation or XML). */
	@Test
	public void everyMapperMethodHasAStatement() {
		Configuration configuration = wac.getBean(SqlSessionFactory.class).getConfiguration();
		for (Class<?> mapper : configuration.getMapperRegistry().getMappers()) {
			for (Method method : mapper.getMethods()) {
				String id = mapper.getName() + "." + method.getName();
				assertTrue(id, method.isDefault() || configuration.hasStatement(id));
			}
		}
	}

	@Test
	public void wildcardFParamMatchesAnyPrefixAndExactValueWins() throws Exception {
		MockHttpSession session = loginAs("admin");
		mvc.perform(get("/directFileAccess.do").param("f", "BSYS.0403").param("ssId", "T_WEB").session(session))
				.andExpect(status().isOk()).andExpect(handler().methodName("directFileAccessOldVersion"));
		mvc.perform(get("/directFileAccess.do").param("f", "X.0403").param("ssId", "T_WEB").session(session))
				.andExpect(status().isOk()).andExpect(handler().methodName("directFileAccess"));
		mvc.perform(get("/directFileAccess.do").param("f", "X.0404").param("ssId", "T_WEB").session(session))
				.andExpect(status().isNotFound());
	}
}
