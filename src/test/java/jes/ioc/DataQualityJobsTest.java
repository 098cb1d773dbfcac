package jes.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.JesMvcTestBase;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Verify runs, quality analysis, verify config classify (subsystem T_DQ). */
@SuppressWarnings("unchecked")
public class DataQualityJobsTest extends JesMvcTestBase {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String DATE = "2024-01-31";
	private static final String RULE = "insert into jes_dev_info (INFO_TYPE, INFO_KEY, INFO_VALUE, SS_ID, V4, V6) values ('RULE_DEFINE', ?, ?, 'DIS', ?, 'Y')";
	private static final String CONFIG = "insert into dis_verify_config (RULE_IMP_ID, SS_ID, TEMPLATE_ID, COL_ID, COL_NAME, RULE_ID, RULE_DES, PARA1,"
			+ " ENABLE, VC_KIND) values (?, 'T_DQ', 'T_DQ_TPL', ?, ?, ?, ?, ?, ?, ?)";

	private MockHttpSession session;

	/**
	 * A business table of four loans for DATE (two without customer, one with a negative and one with a
	 * zero amount) and one more row of another date; one template, one report set and two rules.
	 */
	@Before
	public void data() throws Exception {
		session = loginAs("admin");
		jdbc().execute("alter table dis_verify_config add column if not exists VC_KIND varchar(200)");
		jdbc().execute("create table if not exists dis_r_tdq_loan (LOAN_ID varchar(20), CUST varchar(20), AMOUNT int,"
				+ " DIS_BANK_ID varchar(20), DIS_DATA_DATE varchar(10))");
		jdbc().update("delete from dis_r_tdq_loan");
		jdbc().update("insert into dis_r_tdq_loan values ('L1', null, 5, 'B1', ?), ('L2', null, -1, 'B1', ?),"
				+ " ('L3', 'C3', 0, 'B2', ?), ('L4', 'C4', 7, 'B2', ?), ('L5', null, -9, 'B1', '2023-12-31')", DATE, DATE, DATE, DATE);
		for (String t : new String[] { "dis_template_info", "dis_verify_config", "jes_report_set", "jes_dictionary" }) {
			jdbc().update("delete from " + t + " where SS_ID='T_DQ'");
		}
		jdbc().update("delete from jes_dev_info where INFO_KEY like '%T_DQ_%'");
		jdbc().update("delete from dis_rpt_set_verify where REPORT_SET_ID='T_DQ_RS'");
		jdbc().update("delete from jes_djob_lock where LOCK_NAME='RSV_T_DQ_RS'");
		jdbc().update("delete from jes_report_sets where REPORT_SET_ID='T_DQ_RS'");
		jdbc().update("delete from dis_template_column where TEMPLATE_ID='T_DQ_TPL'");
		jdbc().update("insert into dis_template_info values ('T_DQ_TPL', 'Loans', 'dis_r_tdq_loan', 'T_DQ', 'N', 'M')");
		jdbc().update("insert into dis_template_column values ('T_DQ_TPL', 'CUST', 'Customer', '1'), ('T_DQ_TPL', 'AMOUNT', null, '2')");
		jdbc().update("insert into jes_report_set values ('T_DQ_RS', 'Loan report', 'T_DQ', 'M', '0001')");
		jdbc().update("insert into jes_report_sets values ('T_DQ_RS', 'T_DQ_TPL', 'DIS_DATA_DATE=''${date1}''')");
		jdbc().update(RULE, "T_DQ_NULL", "Not null", "${COL_ID} is null and ${FILTER_SQL}");
		jdbc().update(RULE, "T_DQ_POS", "Positive", "${COL_ID} <= ${PARA1}");
		jdbc().update(RULE, "H2.T_DQ_POS", "Positive (H2)", "${COL_ID} < ${PARA1}");
		jdbc().update(CONFIG, "T_DQ_R1", "CUST", "Customer", "T_DQ_NULL", "customer given", null, "Y", "A");
		jdbc().update(CONFIG, "T_DQ_R2", "AMOUNT", "Amount", "T_DQ_POS", "amount positive", "0", "Y", "B");
		jdbc().update(CONFIG, "T_DQ_R3", "AMOUNT", "Amount", "T_DQ_NULL", "disabled", null, "N", "B");
		String dict = "insert into jes_dictionary (SS_ID, DICT_TYPE, DICT_KEY, DICT_VALUE, VIEW_ORDER) values ('T_DQ', ?, ?, ?, ?)";
		jdbc().update(dict, "T_DQ_VERIFY_CLASSIFY", "VC_KIND", "Kind", "1");
		jdbc().update(dict, "T_DQ_VERIFY_CLS_VC_KIND", "A", "Kind A", "1");
		jdbc().update(dict, "T_DQ_VERIFY_CLS_VC_KIND", "B", "Kind B", "2");
	}

	private MockHttpServletRequestBuilder call(String url, String f, String... params) {
		MockHttpServletRequestBuilder b = get(url).param("f", "T_DQ." + f).param("ssId", "T_DQ").session(session);
		for (int i = 0; i < params.length; i += 2) {
			b.param(params[i], params[i + 1]);
		}
		return b;
	}

	private <T> T json(MockHttpServletRequestBuilder request) throws Exception {
		return (T) JSON.readValue(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Object.class);
	}

	private String page(String url, String f) throws Exception {
		return (String) mvc.perform(call(url, f)).andExpect(status().isOk()).andReturn().getModelAndView().getModel().get("jsContent");
	}

	/** Starts a verify from the page's call and waits until the worker gives the lock back. */
	private Map<String, Object> runVerify() throws Exception {
		return runVerify(DATE);
	}

	private Map<String, Object> runVerify(String date) throws Exception {
		Map<String, Object> reply = json(call("/reportSetVerify.ajax", "0410.reportSetVerify", "reportSetId", "T_DQ_RS", "dataDate", date));
		for (int i = 0; i < 100 && "Y".equals(lockFlag()); i++) {
			Thread.sleep(100);
		}
		assertEquals("N", lockFlag());
		return reply;
	}

	private String lockFlag() {
		return jdbc().queryForObject("select LOCK_FLAG from jes_djob_lock where LOCK_NAME='RSV_T_DQ_RS'", String.class);
	}

	private Map<String, Object> counts() {
		Map<String, Object> counts = new HashMap<>();
		for (Map<String, Object> row : jdbc().queryForList("select RULE_IMP_ID, COUNT_OF_VERIFY from dis_rpt_set_verify"
				+ " where REPORT_SET_ID='T_DQ_RS' and DATA_DATE=?", DATE)) {
			assertNull("one row per rule", counts.put((String) row.get("RULE_IMP_ID"), row.get("COUNT_OF_VERIFY")));
		}
		return counts;
	}

	private Map<String, Object> detail(int start, int limit) throws Exception {
		return json(call("/getReportSetVerifyDetailList.ajax", "0410.getReportSetVerifyDetailList", "reportSetId", "T_DQ_RS",
				"dataDate", DATE, "start", "" + start, "limit", "" + limit));
	}

	@Test
	public void verifyPageRunListDetailAndExport() throws Exception {
		assertTrue(page("/dataQualityAnalysisVerify.do", "0410").contains("\"Loan report\""));
		String[] check = { "reportSetId", "T_DQ_RS", "dataDate", DATE };
		assertNull(this.<Map<String, Object>> json(call("/checkReportSetVerify.ajax", "0410.checkReportSetVerify", check)).get("ckeckMsgType"));
		assertEquals(true, runVerify().get("success"));
		assertEquals("2", this.<Map<String, Object>> json(call("/checkReportSetVerify.ajax", "0410.checkReportSetVerify", check)).get("ckeckMsgType"));
		assertEquals("admin", jdbc().queryForObject("select OPER_USER from jes_audit_log where SS_ID='T_DQ'"
				+ " and OPER_OBJECT_KEY=? fetch first 1 rows only", String.class, "RSV_T_DQ_RS#" + DATE));

		Map<String, Object> runs = json(call("/getReportSetVerifyList.ajax", "0410.getReportSetVerifyList", "start", "0", "limit", "10"));
		assertEquals(1, runs.get("total"));
		Map<String, Object> run = ((List<Map<String, Object>>) runs.get("infos")).get(0);
		assertEquals("Loan report", run.get("REPORT_SET_NAME"));
		assertEquals(DATE, run.get("DATA_DATE"));
		Map<String, Object> first = ((List<Map<String, Object>>) detail(0, 10).get("infos")).get(0);
		assertEquals("T_DQ_R1", first.get("RULE_IMP_ID"));
		assertEquals(2, first.get("COUNT_OF_VERIFY"));
		assertEquals("Not null", first.get("INFO_VALUE"));

		byte[] xlsx = mvc.perform(call("/reportSetVerifyExport.ajax", "0410.reportSetVerifyExport", "reportSetId", "T_DQ_RS",
				"dataDate", DATE, "reportSetName", "Loan report")).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			Sheet sheet = wb.getSheetAt(0);
			assertEquals(2, sheet.getLastRowNum());
			assertEquals("T_DQ_R1", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("2", sheet.getRow(1).getCell(7).getStringCellValue());
			assertEquals("完成", sheet.getRow(1).getCell(10).getStringCellValue());
		}
	}

	@Test
	public void runCountsFailingRowsOfItsDateAndRerunReplacesThem() throws Exception {
		runVerify();
		assertEquals(2, counts().get("T_DQ_R1"));
		assertFalse("a disabled rule is not run", counts().containsKey("T_DQ_R3"));
		jdbc().update("update dis_r_tdq_loan set CUST='C1' where LOAN_ID='L1'");
		runVerify();
		assertEquals(1, counts().get("T_DQ_R1"));
	}

	@Test
	public void dialectRuleWinsOverThePlainOne() throws Exception {
		runVerify();
		// the plain rule (<= 0) would count two rows, the H2 one (< 0) counts one
		assertEquals(1, counts().get("T_DQ_R2"));
		jdbc().update("delete from jes_dev_info where INFO_KEY='H2.T_DQ_POS'");
		runVerify();
		assertEquals(2, counts().get("T_DQ_R2"));
	}

	@Test
	public void rulesOnQualifiedReportTablesCountTheirDateAndAFailingRuleStopsNoOther() throws Exception {
		// a second template of the report set: customer C3 on DATE, C4 a month before
		jdbc().execute("create table if not exists dis_r_tdq_cust (CUST varchar(20), DIS_BANK_ID varchar(20), DIS_DATA_DATE varchar(10))");
		jdbc().update("delete from dis_r_tdq_cust");
		jdbc().update("insert into dis_r_tdq_cust values ('C3', 'B2', ?), ('C4', 'B2', '2023-12-31')", DATE);
		jdbc().update("insert into dis_template_info values ('T_DQ_TPL2', 'Customers', 'dis_r_tdq_cust', 'T_DQ', 'N', 'M')");
		jdbc().update("insert into jes_report_sets values ('T_DQ_RS', 'T_DQ_TPL2', 'DIS_DATA_DATE=''${date1}''')");
		// L1 shares C4 with L4 on DATE; L5 shares C3 with L3 a month before
		jdbc().update("update dis_r_tdq_loan set CUST = case LOAN_ID when 'L1' then 'C4' else 'C3' end where LOAN_ID in ('L1', 'L5')");
		jdbc().update(RULE, "T_DQ_BAD", "Broken", "${COL_ID} = NO_SUCH_COLUMN");
		jdbc().update(RULE, "T_DQ_SHARED", "Shared", "${COL_ID} in (select t.CUST from dis_r_tdq_loan t where t.LOAN_ID <> dis_r_tdq_loan.LOAN_ID)");
		jdbc().update(RULE, "T_DQ_KNOWN", "Known", "${COL_ID} not in (select dis_r_tdq_cust.CUST from dis_r_tdq_cust where dis_r_tdq_cust.CUST is not null)");
		jdbc().update(CONFIG, "T_DQ_R4", "CUST", "Customer", "T_DQ_BAD", "broken", null, "Y", "A");
		jdbc().update(CONFIG, "T_DQ_R5", "CUST", "Customer", "T_DQ_SHARED", "customer of one loan", null, "Y", "A");
		jdbc().update(CONFIG, "T_DQ_R6", "CUST", "Customer", "T_DQ_KNOWN", "customer known", null, "Y", "A");
		runVerify();
		assertEquals("EXCEPTION", jdbc().queryForObject("select SQL_INFO from dis_rpt_set_verify where RULE_IMP_ID='T_DQ_R4'", String.class));
		// L1 and L4 share a customer on DATE, and their C4 is no customer of DATE
		assertEquals(2, counts().get("T_DQ_R5"));
		assertEquals(2, counts().get("T_DQ_R6"));
	}

	@Test
	public void lockedReportSetIsRefusedAndMarkedInTheRunList() throws Exception {
		runVerify();
		jdbc().update("update jes_djob_lock set LOCK_FLAG='Y', LOCK_KEY='other' where LOCK_NAME='RSV_T_DQ_RS'");
		try {
			Map<String, Object> reply = json(call("/reportSetVerify.ajax", "0410.reportSetVerify", "reportSetId", "T_DQ_RS", "dataDate", DATE));
			assertEquals("1", reply.get("ckeckMsgType"));
			Map<String, Object> runs = json(call("/getReportSetVerifyList.ajax", "0410.getReportSetVerifyList", "start", "0", "limit", "10"));
			assertEquals("<font color=red>Loan report</font>", ((List<Map<String, Object>>) runs.get("infos")).get(0).get("REPORT_SET_NAME"));
		} finally {
			jdbc().update("update jes_djob_lock set LOCK_FLAG='N' where LOCK_NAME='RSV_T_DQ_RS'");
		}
	}

	@Test
	public void analysisPageTreeGridGraphAndSequence() throws Exception {
		runVerify();
		String js = page("/dataQualityAnalysis.do", "0403");
		assertTrue(js, js.contains("\"Loan report\"") && js.contains("'VC_KIND'") && js.contains("\"Kind\""));
		List<Map<String, Object>> tree = json(call("/getMemberTree.ajax", "0406.getMemberTree"));
		assertEquals("T_DQ_VERIFY_CLS_VC_KIND", tree.get(0).get("id"));
		Map<String, Object> childA = ((List<Map<String, Object>>) tree.get(0).get("children")).get(0);
		assertEquals("A", childA.get("other"));

		// only kind A is chosen in the tree; the date is moved to its month end
		List<Map<String, Object>> grid = json(call("/getDataQualityAnalysis.ajax", "0405.getDataQualityAnalysis", "splitFlag", "N",
				"reportSetId", "T_DQ_RS", "dataDate", "2024-01-15", "typeArr", "VC_KIND", "treeMap", "{\"" + childA.get("id") + "\":\"A\"}"));
		assertEquals(1, grid.size());
		assertEquals("Kind A", grid.get(0).get("VC_KIND"));
		assertEquals("2", grid.get(0).get("STATISTICS"));
		assertEquals("VC_KIND:A", grid.get(0).get("definitionId"));

		List<Map<String, Object>> graph = json(call("/getGraphData.ajax", "0407.getGraphData", "reportSetId", "T_DQ_RS",
				"dataDate", DATE, "typeArr", "VC_KIND"));
		assertEquals("Kind A(2)", graph.get(0).get("name"));
		assertEquals("Kind B(1)", graph.get(1).get("name"));

		List<Map<String, Object>> seq = json(call("/sequentialData.ajax", "0409.sequentialData", "splitFlag", "N",
				"reportSetId", "T_DQ_RS", "dataDate", DATE, "definitionId", "VC_KIND:A"));
		assertEquals(12, seq.size());
		assertEquals("20230228", seq.get(0).get("name"));
		assertEquals("20240131", seq.get(11).get("name"));
		assertEquals("2", seq.get(11).get("data"));
		assertEquals("0", seq.get(10).get("data"));
	}

	@Test
	public void byBankAnalysisComparesEachBankWithItsOwnPreviousPeriod() throws Exception {
		jdbc().update("update dis_template_info set V6='Y' where TEMPLATE_ID='T_DQ_TPL'");
		// customers missing: bank B1 1 in December and 3 in January, bank B2 2 and then 1
		jdbc().update("delete from dis_r_tdq_loan");
		jdbc().update("insert into dis_r_tdq_loan values ('D1', null, 1, 'B1', '2023-12-31'), ('D2', null, 1, 'B2', '2023-12-31'),"
				+ " ('D3', null, 1, 'B2', '2023-12-31'), ('J1', null, 1, 'B1', ?), ('J2', null, 1, 'B1', ?), ('J3', null, 1, 'B1', ?),"
				+ " ('J4', null, 1, 'B2', ?)", DATE, DATE, DATE, DATE);
		runVerify("2023-12-31");
		runVerify(DATE);
		List<Map<String, Object>> grid = json(call("/getDataQualityAnalysis.ajax", "0405.getDataQualityAnalysis", "splitFlag", "Y",
				"reportSetId", "T_DQ_RS", "dataDate", DATE, "typeArr", "VC_KIND"));
		grid.sort((a, b) -> ((String) a.get("BANK_ID")).compareTo((String) b.get("BANK_ID")));
		assertEquals(2, grid.size());
		assertEquals(Arrays.asList("B1", "3", "1", "2"), Arrays.asList(grid.get(0).get("BANK_ID"), grid.get(0).get("STATISTICS"),
				grid.get(0).get("PRESTATISTICS"), grid.get(0).get("TREND")));
		assertEquals(Arrays.asList("B2", "1", "2", "-1"), Arrays.asList(grid.get(1).get("BANK_ID"), grid.get(1).get("STATISTICS"),
				grid.get(1).get("PRESTATISTICS"), grid.get(1).get("TREND")));
	}

	@Test
	public void classifyPageColumnsListAndDictionaries() throws Exception {
		jdbc().update("update dis_verify_config set VC_KIND=null where RULE_IMP_ID='T_DQ_R3'");
		String js = page("/verifyConfigClassify.do", "vcc001");
		assertTrue(js, js.contains("Positive (H2)") && js.contains("\"Loans\"") && js.contains("var classifySize = 1;"));
		assertEquals("other", jdbc().queryForObject("select VC_KIND from dis_verify_config where RULE_IMP_ID='T_DQ_R3'", String.class));
		List<Map<String, Object>> cols = json(call("/listTemplateColumn.ajax", "vcc001", "templateId", "T_DQ_TPL"));
		assertEquals("Customer", cols.get(1).get("COLUMN_NAME"));
		assertEquals("AMOUNT", cols.get(2).get("COLUMN_NAME"));
		Map<String, Object> list = json(call("/verifyConfigClassifyList.ajax", "vcc001", "start", "0", "limit", "10",
				"classifyField", "VC_KIND", "classifyValue", "B", "f.t.RULE_ID:eq", "T_DQ_POS"));
		assertEquals(1, list.get("count"));
		assertEquals("Positive", ((List<Map<String, Object>>) list.get("collectionList")).get(0).get("RULE_NAME"));
		List<Map<String, Object>> fields = json(call("/getDictListByKey.ajax", "vcc001", "dicKey", "T_DQ_VERIFY_CLASSIFY"));
		assertEquals("VC_KIND", fields.get(1).get("key"));
		List<Map<String, Object>> values = json(call("/getDictListByKey.ajax", "vcc001", "dicKey", "T_DQ_VERIFY_CLS_VC_KIND"));
		assertEquals("other", values.get(2).get("key"));
	}

	@Test
	public void classifyBatchUpdateChangesOnlyTheChosenRules() throws Exception {
		json(call("/batchUpdateVerifyConfigClassify.ajax", "vcc001", "ruleImpIds", "T_DQ_R1",
				"ruleImpIds", "T_DQ_R3", "VC_KIND", "C"));
		assertEquals(Arrays.asList("C", "B", "C"),
				jdbc().queryForList("select VC_KIND from dis_verify_config where SS_ID='T_DQ' order by RULE_IMP_ID", String.class));
	}
}
