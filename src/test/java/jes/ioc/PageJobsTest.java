/*
 * Tests the T_PAGE subsystem's configurable pages through MockMvc: future pages built from
 * templates, pagelets and SQL scripts, their XML export and import, navigation pages, navigator
 * spreadsheet export and import, and task statistics. Before each test, data() merges a fixed set
 * of scripts, dictionary rows, a page, one pagelet, menus and a role into the database. Because
 * the writes are merges on their keys, repeated runs leave one copy of each row. Tests then
 * request pages as user1 or admin and compare the rendered script or model with those rows. Some
 * tests add rows of their own or remove some of the seeded ones.
 */
package jes.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jes.JesMvcTestBase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.springframework.dao.DataAccessException;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.NestedServletException;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Future pages and their XML, navigation scripts, task statistics (subsystem T_PAGE). */
public class PageJobsTest extends JesMvcTestBase {
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * The three queries snapshot the page, its pagelets and the subsystem's scripts. The %s slot
	 * of SCRIPT_ROWS takes an extra filter, and the fixed ordering lets snapshots be compared as
	 * lists.
	 */
	private static final String PAGE_ROWS = "select * from jes_future_page where SS_ID='T_PAGE' and PAGE_ID='T_PAGE_P1'";
	private static final String PAGELET_ROWS = "select * from jes_pagelet where SS_ID='T_PAGE' and PAGE_ID='T_PAGE_P1'";
	private static final String SCRIPT_ROWS = "select * from jes_script where SS_ID='T_PAGE' %s order by FOR_WHAT, RES_ID";

	@Before
	public void data() {
		// The page template outputs area A1's pagelet content inside "page[...]". The pagelet
		// template prints its label and the main SQL's field names and rows as JSON.
		script("TOOLKIT_TEMPLATE", "T_TPL", "page[$!{pageLetA1}]", null);
		script("TOOLKIT_TEMPLATE", "T_PLT", "$!{label}:$!{encodeJson(mainSqlFields)}:$!{encodeJson(mainSqlData)}", null);
		// The main SQL binds :kind, which T_PRE sets to 'COLOR', and :dataDate, matched against
		// VIEW_ORDER. Only dataDate 2024-05-31 therefore finds rows.
		script("TOOLKIT_MAIN_SQL", "T_SQL", "select DICT_KEY, DICT_VALUE from jes_dictionary where SS_ID='T_PAGE'"
				+ " and DICT_TYPE=:kind and VIEW_ORDER=:dataDate order by DICT_KEY", null);
		script("TOOLKIT_EXTEND_SQL", "T_PRE", "kind = 'COLOR'", null);
		script("TOOLKIT_CSS_JS", "T_FUN", "<style>/*$!{app} $!{dataDate}*/</style>", null);
		// A navigator for menus TM1 and TM2 with V1 "Daily"; V2 and V3 are filled by a separate
		// update because script() writes only V1.
		script("SIMPLE_NAVIGATOR", "T_NAV", "TM1,TM2", "Daily");
		jdbc().update("update jes_script set V2='two', V3='three' where SS_ID='T_PAGE' and RES_ID='T_NAV'");
		// Three task items: two tied to menus TM1 and TM2, and one with no menu whose count is the
		// number of users matching the logged-in user's id. The group title "Tasks" goes in V1.
		script("TASK_STATIS", "G1", "select 'TM1' as \"menuId\", 'one' as \"title\", 'u1' as \"url\", 1 as \"count\" from dual"
				+ " union all select 'TM2', 'two', 'u2', 2 from dual"
				+ " union all select null, 'free', 'u3', count(*) from jes_user where USER_ID=:userId", "Tasks");
		// Dictionary values are the keys in upper case (red to RED), all with VIEW_ORDER
		// 2024-05-31. The query matches red and blue, but never big, whose type is SIZE.
		for (String[] d : new String[][] { { "COLOR", "red" }, { "COLOR", "blue" }, { "SIZE", "big" } }) {
			jdbc().update("merge into jes_dictionary (SS_ID, DICT_TYPE, DICT_KEY, DICT_VALUE, VIEW_ORDER)"
					+ " key(SS_ID, DICT_TYPE, DICT_KEY) values('T_PAGE',?,?,?,'2024-05-31')", d[0], d[1], d[1].toUpperCase());
		}
		jdbc().update("merge into jes_future_page (SS_ID, PAGE_ID, PAGE_TEMPLATE, PAGE_DESC, FUNCTION_ID)"
				+ " key(SS_ID, PAGE_ID) values('T_PAGE','T_PAGE_P1','T_TPL','colors','T_FUN')");
		// The context map is written with a full-width colon (U+FF1A), and the tests expect its
		// label "Colors" in the output.
		jdbc().update("merge into jes_pagelet (PAGELET_ID, PAGELET_TEMPLATE, PAGELET_DESC, SS_ID, PAGE_ID, AREA_ID, CONTEXT_MAP,"
				+ " MAIN_SQL, PRE_EXTEND_SCRIPT) key(PAGELET_ID)"
				+ " values('T_PL1','T_PLT','color list','T_PAGE','T_PAGE_P1','A1','{\"label\"\uff1a\"Colors\"}','T_SQL','T_PRE')");
		for (String m : new String[] { "TM1", "TM2" }) {
			jdbc().update("merge into jes_menu_info (SS_ID, MENU_ID, MENU_NAME, MENU_URL) key(SS_ID, MENU_ID)"
					+ " values('T_PAGE',?,?,?)", m, "menu " + m, m + ".do");
		}
		// user1 holds role R1, which grants only menu TM1, so TM2 stays unauthorised for that
		// user.
		jdbc().update("merge into jes_user_role (USER_ID, SS_ID, ROLE_ID) key(USER_ID, SS_ID, ROLE_ID) values('user1','T_PAGE','R1')");
		jdbc().update("merge into jes_role_res (SS_ID, ROLE_ID, RES_TYPE, RES_ID) key(SS_ID, ROLE_ID, RES_TYPE, RES_ID)"
				+ " values('T_PAGE','R1','MENU','TM1')");
	}

	/**
	 * Merges on (SS_ID, FOR_WHAT, RES_ID), so calling it again for the same key updates the row.
	 */
	private void script(String forWhat, String resId, String content, String v1) {
		jdbc().update("merge into jes_script (SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT, V1) key(SS_ID, FOR_WHAT, RES_ID)"
				+ " values('T_PAGE',?,?,?,?)", forWhat, resId, content, v1);
	}

	private String body(RequestBuilder request) throws Exception {
		return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	private Map<String, Object> model(RequestBuilder request) throws Exception {
		return mvc.perform(request).andExpect(status().isOk()).andReturn().getModelAndView().getModel();
	}

	/**
	 * Uses pagelet T_PL1 and the page function code; each call logs user1 in again, giving a new
	 * session.
	 */
	private MockHttpServletRequestBuilder pageCall(String url, String dataDate) throws Exception {
		return pageCall(url, dataDate, "T_PL1");
	}

	private MockHttpServletRequestBuilder pageCall(String url, String dataDate, String pageLetId) throws Exception {
		return get(url).param("f", "T_PAGE.Page0001").param("ssId", "T_PAGE").param("pageLetId", pageLetId)
				.param("dataDate", dataDate).session(loginAs("user1"));
	}

	@Test
	public void futurePageMergesPageletRowsFromUrlParameterAndPreScript() throws Exception {
		String colors = "Colors:[\"DICT_KEY\",\"DICT_VALUE\"]:[{\"DICT_KEY\":\"blue\",\"DICT_VALUE\":\"BLUE\"},"
				+ "{\"DICT_KEY\":\"red\",\"DICT_VALUE\":\"RED\"}]";
		// Rows come sorted by DICT_KEY, so blue precedes red in the expected text. The CSS/JS
		// script goes to before_content, and only its dataDate part is checked.
		Map<String, Object> model = model(pageCall("/jesFuturePage.do", "2024-05-31").param("pageId", "T_PAGE_P1"));
		assertEquals("page[" + colors + "]", model.get("jsContent"));
		assertTrue((String) model.get("before_content"), ((String) model.get("before_content")).endsWith(" 2024-05-31*/</style>"));
		assertEquals(colors, body(pageCall("/getPageLetContent.ajax", "2024-05-31")));
		Map<?, ?> data = JSON.readValue(body(pageCall("/getPageLetDataMap.ajax", "2024-05-31")), Map.class);
		assertEquals(2, ((List<?>) data.get("mainSqlData")).size());
	}

	@Test
	public void pageletFieldsAreListedForAnEmptyResult() throws Exception {
		// A date with no dictionary rows still lists the SQL's field names, and the rendered
		// content shows an empty data array.
		Map<?, ?> data = JSON.readValue(body(pageCall("/getPageLetDataMap.ajax", "1999-01-01")), Map.class);
		assertTrue(((List<?>) data.get("mainSqlData")).isEmpty());
		assertEquals("{\"mainSqlFields\":[\"DICT_KEY\",\"DICT_VALUE\"]}", body(pageCall("/getPageLetDataFields.ajax", "1999-01-01")));
		assertEquals("Colors:[\"DICT_KEY\",\"DICT_VALUE\"]:[]", body(pageCall("/getPageLetContent.ajax", "1999-01-01")));
	}

	/** A pagelet of subsystem T_PAGE_X, which the XML test leaves alone, with only a main SQL. */
	private void sqlOnlyPagelet(String pageLetId, String sql) {
		// The script id and pagelet id are the same value, and the pagelet's PAGE_ID reuses it
		// too.
		jdbc().update("merge into jes_script (SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT) key(SS_ID, FOR_WHAT, RES_ID)"
				+ " values('T_PAGE_X','TOOLKIT_MAIN_SQL',?,?)", pageLetId, sql);
		jdbc().update("merge into jes_pagelet (PAGELET_ID, SS_ID, PAGE_ID, AREA_ID, MAIN_SQL) key(PAGELET_ID)"
				+ " values(?,'T_PAGE_X',?,'A1',?)", pageLetId, pageLetId, pageLetId);
	}

	@Test
	public void requestParametersNeitherReplaceTheLoginIdsNorReachThePageUnescaped() throws Exception {
		sqlOnlyPagelet("T_PL2", "select USER_ID, INST_ID from jes_user where USER_ID=:userId and INST_ID=:instId");
		// The request also sends userId=admin and instId=0002, but the SQL still sees the
		// logged-in user1 and its institution 0001.
		Map<?, ?> data = JSON.readValue(body(pageCall("/getPageLetDataMap.ajax", "x", "T_PL2").param("userId", "admin")
				.param("instId", "0002")), Map.class);
		assertEquals("[{USER_ID=user1, INST_ID=0001}]", data.get("mainSqlData").toString());
		Map<String, Object> model = model(pageCall("/jesFuturePage.do", "x").param("pageId", "T_PAGE_P1").param("pageLetA1", "<b>Colors</b>"));
		assertEquals("page[\\u003Cb\\u003EColors\\u003C\\/b\\u003E]", model.get("jsContent"));
	}

	@Test
	public void failingPageletSqlGivesItsOwnError() throws Exception {
		sqlOnlyPagelet("T_PL3", "select NO_COLUMN from jes_dictionary");
		// The pagelet SQL names a column that does not exist. The error reaches MockMvc wrapped in
		// a NestedServletException whose cause is the database exception.
		Exception e = assertThrows(NestedServletException.class, () -> mvc.perform(pageCall("/getPageLetContent.ajax", "x", "T_PL3")));
		assertTrue(e.toString(), e.getCause() instanceof DataAccessException);
	}

	@Test
	public void unconfiguredPageAndPageletTemplateGiveTheMessages() throws Exception {
		jdbc().update("merge into jes_future_page (SS_ID, PAGE_ID) key(SS_ID, PAGE_ID) values('T_PAGE','T_PAGE_P0')");
		jdbc().update("merge into jes_pagelet (PAGELET_ID, SS_ID, PAGE_ID, PAGELET_TEMPLATE) key(PAGELET_ID)"
				+ " values('T_PL0','T_PAGE','T_PAGE_P0','T_NONE')");
		// Page T_PAGE_P0 has no template, and pagelet T_PL0 points to a template id for which no
		// script is seeded.
		MockHttpServletRequestBuilder page = pageCall("/jesFuturePage.do", "x").param("pageId", "T_PAGE_P0");
		MockHttpServletRequestBuilder pagelet = pageCall("/getPageLetContent.ajax", "x", "T_PL0");
		// Without DEV_ENV both give the same generic message; with DEV_ENV=Y each message names
		// the page or pagelet id. The property is cleared in finally so other tests see the
		// default.
		assertEquals("document.write(\"该页无数据显示\");", model(page).get("jsContent"));
		assertEquals("document.write(\"该页无数据显示\");", body(pagelet));
		System.setProperty("DEV_ENV", "Y");
		try {
			assertEquals("document.write(\"pageId=T_PAGE_P0对应的template未配置，请检查\");", model(page).get("jsContent"));
			assertEquals("document.write(\"JesPageLetId=T_PL0对应的template未配置，请检查\");", body(pagelet));
		} finally {
			System.clearProperty("DEV_ENV");
		}
	}

	private Map<String, Object> importXml(byte[] xml) throws Exception {
		// Posts the XML as multipart part "file" under an admin session and returns the JSON reply
		// with its success and msg fields.
		return JSON.readValue(body(multipart("/importJesFuturePageXml.do").file(new MockMultipartFile("file", "p.xml", null, xml))
				.param("f", "T_PAGE.Page0001").session(loginAs("admin"))), Map.class);
	}

	@Test
	public void pageXmlExportThenImportGivesTheSameRowsOnceAndEmptyFileIsRefused() throws Exception {
		// A second pagelet in area A2 shows that every pagelet of the page goes through the round
		// trip. It is deleted at the end because data() does not recreate it.
		jdbc().update("merge into jes_pagelet (PAGELET_ID, PAGELET_TEMPLATE, SS_ID, PAGE_ID, AREA_ID, MAIN_SQL, PRE_EXTEND_SCRIPT)"
				+ " key(PAGELET_ID) values('T_PL4','T_PLT','T_PAGE','T_PAGE_P1','A2','T_SQL','T_PRE')");
		List<?> pages = jdbc().queryForList(PAGE_ROWS), pagelets = jdbc().queryForList(PAGELET_ROWS);
		// The CSS/JS script is left out of the snapshot, yet the later comparison covers all
		// TOOLKIT scripts. After the delete and import, that script must therefore be absent.
		List<?> scripts = jdbc().queryForList(String.format(SCRIPT_ROWS, "and FOR_WHAT like 'TOOLKIT%' and FOR_WHAT<>'TOOLKIT_CSS_JS'"));
		byte[] xml = mvc.perform(get("/exportJesFuturePageXml.do").param("f", "T_PAGE.Page0001").param("pageId", "T_PAGE_P1")
				.session(loginAs("admin"))).andReturn().getResponse().getContentAsByteArray();
		jdbc().update("delete from jes_script where SS_ID='T_PAGE' and FOR_WHAT like 'TOOLKIT%'");
		jdbc().update("delete from jes_pagelet where PAGE_ID='T_PAGE_P1'");
		jdbc().update("delete from jes_future_page where PAGE_ID='T_PAGE_P1'");
		// Importing the same XML twice must still give one page row and the same pagelet and
		// script rows, not duplicates.
		for (int i = 0; i < 2; i++) {
			assertEquals(true, importXml(xml).get("success"));
			assertEquals(1, jdbc().queryForList(PAGE_ROWS).size());
			assertEquals(pagelets, jdbc().queryForList(PAGELET_ROWS));
			assertEquals(scripts, jdbc().queryForList(String.format(SCRIPT_ROWS, "and FOR_WHAT like 'TOOLKIT%'")));
		}
		Map<?, ?> page = (Map<?, ?>) pages.get(0);
		assertEquals(page.get("PAGE_TEMPLATE") + " " + page.get("PAGE_DESC"), jdbc().queryForObject(
				"select PAGE_TEMPLATE || ' ' || PAGE_DESC from jes_future_page where PAGE_ID='T_PAGE_P1'", String.class));
		// An XML file with no records is refused, and malformed XML gives a message mentioning
		// XML; neither changes the pagelet rows.
		assertEquals(false, importXml("<records/>".getBytes()).get("success"));
		String malformed = (String) importXml("<records>".getBytes()).get("msg");
		assertTrue(malformed, malformed.contains("XML"));
		assertEquals(pagelets, jdbc().queryForList(PAGELET_ROWS));
		jdbc().update("delete from jes_pagelet where PAGELET_ID='T_PL4'");
	}

	@Test
	public void navigationPageShowsAuthorisedMenusAndNavigators() throws Exception {
		String js = (String) model(get("/jesNavigationController.do").param("f", "T_PAGE.nav0001").param("ssId", "T_PAGE")
				.session(loginAs("user1"))).get("jsContent");
		// user1's navigation script includes TM1, keyed menuId__ssId, but leaves out TM2. It also
		// carries the navigator script with its V1 value.
		assertTrue(js, js.contains("\"TM1__T_PAGE\":[{menuUrl:\"TM1.do\",menuName:\"menu TM1\""));
		assertFalse(js, js.contains("TM2__T_PAGE"));
		assertTrue(js, js.contains("\"resId\":\"T_NAV\"") && js.contains("\"v1\":\"Daily\""));
	}

	@Test
	public void navigatorScriptsDownloadThenImportRoundTrip() throws Exception {
		List<Map<String, Object>> before = jdbc().queryForList(String.format(SCRIPT_ROWS, ""));
		MockHttpSession session = loginAs("admin");
		// The spreadsheet export of the subsystem's scripts is imported back after all of them are
		// deleted; the rows must match the snapshot taken before.
		byte[] xls = mvc.perform(get("/downLoadData.ajax").param("f", "T_PAGE.nav0001").param("ssId", "T_PAGE").session(session))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		jdbc().update("delete from jes_script where SS_ID='T_PAGE'");
		String result = body(multipart("/importData.ajax").file(new MockMultipartFile("filePath", "n.xls", null, xls))
				.param("f", "T_PAGE.nav0001").session(session));
		assertEquals("\"导入成功！\"", result);
		assertEquals(before, jdbc().queryForList(String.format(SCRIPT_ROWS, "")));
	}

	/** One sheet per row (null: an empty sheet), each with a header row; a number becomes a numeric cell, null no cell. */
	private String importNavigatorSheets(Object[]... rows) throws Exception {
		// Header names are taken by position from a five-name list, so a row may hold at most five
		// values. An Integer becomes a numeric cell, which the import rejects.
		HSSFWorkbook wb = new HSSFWorkbook();
		for (Object[] values : rows) {
			Sheet sheet = wb.createSheet();
			if (values == null) {
				continue;
			}
			Row head = sheet.createRow(0), row = sheet.createRow(1);
			for (int i = 0; i < values.length; i++) {
				head.createCell(i).setCellValue(new String[] { "SS_ID", "FOR_WHAT", "RES_ID", "V1", "V2" }[i]);
				if (values[i] == null) {
					continue;
				} else if (values[i] instanceof Integer) {
					row.createCell(i).setCellValue((Integer) values[i]);
				} else {
					row.createCell(i).setCellValue((String) values[i]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return body(multipart("/importData.ajax").file(new MockMultipartFile("filePath", "n.xls", null, out.toByteArray()))
				.param("f", "T_PAGE.nav0001").session(loginAs("admin")));
	}

	@Test
	public void navigatorImportReadsEverySheetOnceAndRefusesANumericCell() throws Exception {
		String rows = "select RES_ID || V1 || '/' || V2 from jes_script where SS_ID='T_PAGE_X' and FOR_WHAT='T_IMPORT' order by RES_ID";
		// The first sheet is empty and is skipped; each of the other two sheets adds its one row.
		assertEquals("\"导入成功！\"", importNavigatorSheets(null, new Object[] { "T_PAGE_X", "T_IMPORT", "I1", "a", null },
				new Object[] { "T_PAGE_X", "T_IMPORT", "I2", null, "b" }));
		assertEquals(Arrays.asList("I1a/", "I2/b"), jdbc().queryForList(rows, String.class));
		// A sheet with a numeric V1 makes the whole import fail. The rows from the earlier import
		// are checked unchanged afterwards, and I3 is not added.
		assertEquals("\"导入失败\"", importNavigatorSheets(new Object[] { "T_PAGE_X", "T_IMPORT", "I3", 3 }));
		assertEquals(Arrays.asList("I1a/", "I2/b"), jdbc().queryForList(rows, String.class));
	}

	@Test
	public void taskStatisDropsItemsOfUnauthorisedMenusAndKeepsItemsWithoutMenu() throws Exception {
		MockHttpServletRequestBuilder page = get("/commTaskStatisView.do").param("f", "T_PAGE.CTaskStatis").param("ssId", "T_PAGE");
		String js = (String) model(page.session(loginAs("user1"))).get("jsContent");
		// user1 gets the group title, the TM1 item and the item without a menu, but not TM2's
		// item. Admin also gets TM2's item, and the free item counts 1 because the admin user
		// exists.
		assertTrue(js, js.contains("\"title\":\"Tasks\"") && js.contains("\"title\":\"one\"") && js.contains("\"title\":\"free\""));
		assertFalse(js, js.contains("\"title\":\"two\""));
		js = (String) model(page.session(loginAs("admin"))).get("jsContent");
		assertTrue(js, js.contains("\"title\":\"two\"") && js.contains("\"title\":\"free\",\"url\":\"u3\",\"count\":1"));
	}

	@Test
	public void taskViewEscapesTitleAndUrl() throws Exception {
		String js = body(get("/taskView.do").param("f", "T_PAGE.taskView").param("title", "a\"</script>")
				.param("url", "x.do?a=1&b='2'").session(loginAs("user1")));
		// The title's double quote, "<" and "/" are escaped for script output, and the url's
		// single quotes are backslash-escaped while & and = stay as they are.
		assertTrue(js, js.contains("\"a\\\"\\u003C\\/script\\u003E\"") && js.contains("\"x.do?a=1&b=\\'2\\'\""));
	}
}
