package jes;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.handler;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class WebContextTest extends JesMvcTestBase {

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
