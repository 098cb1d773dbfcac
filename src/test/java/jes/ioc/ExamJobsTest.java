/*
 * Tests the exam feature end to end through MockMvc: showing the exam page, drawing questions,
 * grading a hand-in, managing the question bank, moving questions through an Excel export and
 * import, and listing, exporting and deleting results. Before every test, the setup merges one
 * subsystem row and seven questions into the database, and every question has A as its correct
 * letter. The helpers build requests and then read each JSON reply into a map. The reply's row
 * list sits under "datas". A hand-in comes from answers(), which turns "id:letter" strings into
 * the JSON list the page posts, and submit() sends that list.
 */
package jes.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jes.JesMvcTestBase;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Exam page, question bank, results (subsystems T_EXAM*). */
public class ExamJobsTest extends JesMvcTestBase {
	private static final ObjectMapper JSON = new ObjectMapper();

	static {
		// These are set when the class loads, so they are in place before any test runs. With 10
		// points per question and a passing grade of 20, two right answers out of the three drawn
		// are enough to pass.
		System.setProperty("T_EXAM.EACH_QUESTION_SCORE", "10");
		System.setProperty("T_EXAM.QUESTION_NUMBER", "3");
		System.setProperty("T_EXAM.PASSING_GRADE", "20");
	}

	@Before
	public void questions() {
		// Every insert in the setup is a merge on the key, so running @Before again before each
		// test leaves the same rows and adds no duplicates.
		jdbc().update("merge into jes_sub_system (SS_ID, SS_NAME) key(SS_ID) values('T_EXAM','Exam test')");
		// T_EXAM gets five questions, more than the three to draw, so the draw has to choose.
		// T_EXAM2 gets only two, fewer than three.
		for (int i = 1; i <= 5; i++) {
			addQuestion("T_EXAM", "Q" + i);
		}
		addQuestion("T_EXAM2", "Q1");
		addQuestion("T_EXAM2", "Q2");
	}

	private void addQuestion(String ssId, String id) {
		// The answer texts are the lower-case letter followed by the id, so Q3 has "aQ3" to "dQ3".
		// answers() and the draw test rebuild texts the same way.
		jdbc().update("merge into exam_questions (SS_ID, QUESTION_ID, QUESTION_NAME, ANSWER_A, ANSWER_B, ANSWER_C, ANSWER_D,"
				+ " CORRECT_ANSWER) key(SS_ID, QUESTION_ID) values(?,?,?,?,?,?,?,'A')", ssId, id, "name " + id, "a" + id,
				"b" + id, "c" + id, "d" + id);
	}

	private Map<String, Object> json(RequestBuilder request) throws Exception {
		// Any status other than 200 fails the test here, before the body is parsed.
		String body = mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return JSON.readValue(body, Map.class);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> datas(Map<String, Object> result) {
		return (List<Map<String, Object>>) result.get("datas");
	}

	/** The hand-in list as the page sends it, one answer letter per question. */
	private String answers(String... idAndLetter) throws Exception {
		List<Map<String, String>> list = new ArrayList<>();
		for (String s : idAndLetter) {
			// Each argument is split at the colon, so "Q2:C" becomes questionId Q2 with answer C.
			// An argument with no colon throws ArrayIndexOutOfBoundsException.
			String id = s.split(":")[0];
			Map<String, String> m = new HashMap<>();
			m.put("questionId", id);
			m.put("questionName", "name " + id);
			m.put("answer", s.split(":")[1]);
			for (String k : new String[] { "A", "B", "C", "D" }) {
				m.put("answer" + k, k.toLowerCase() + id);
			}
			list.add(m);
		}
		return JSON.writeValueAsString(list);
	}

	private Map<String, Object> submit(MockHttpSession session, String answers) throws Exception {
		// The form id "exam.0001" and subsystem T_EXAM are fixed. The session decides which user
		// the hand-in is stored for.
		return json(post("/submitExam.ajax").param("f", "exam.0001").param("ssId", "T_EXAM")
				.contentType(MediaType.APPLICATION_JSON).content(answers).session(session));
	}

	@Test
	public void examPageShowsSubsystemAndSettings() throws Exception {
		String js = (String) mvc.perform(get("/exam.do").param("ssId", "T_EXAM").session(loginAs("admin")))
				.andExpect(status().isOk()).andReturn().getModelAndView().getModel().get("jsContent");
		// The page script must contain the subsystem name, the passing grade from the property and
		// the quoted "Admin".
		assertTrue(js, js.contains("\"Exam test\"") && js.contains("\"20\"") && js.contains("\"Admin\""));
		// without settings the page shows the passing grade that the hand-in grades against
		js = (String) mvc.perform(get("/exam.do").param("ssId", "T_EXAM2").session(loginAs("admin")))
				.andReturn().getModelAndView().getModel().get("jsContent");
		assertTrue(js, js.contains("passing grade: ' + \"60\""));
	}

	@Test
	public void drawGivesAllOrExactlyTheConfiguredNumberOfDistinctQuestions() throws Exception {
		MockHttpSession session = loginAs("admin");
		// T_EXAM2 holds two questions, fewer than the three configured, so the draw gives both.
		Map<String, Object> few = json(get("/getExamList.ajax").param("f", "exam.0001").param("ssId", "T_EXAM2").session(session));
		assertEquals(2, few.get("total"));
		// The draw is repeated ten times so that a random pick that repeats a question has a
		// chance to show up as fewer than three distinct ids.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> r = json(get("/getExamList.ajax").param("f", "exam.0001").param("ssId", "T_EXAM").session(session));
			Set<Object> ids = new HashSet<>();
			for (Map<String, Object> q : datas(r)) {
				ids.add(q.get("QUESTION_ID"));
			}
			assertEquals(3, ids.size());
		}
	}

	@Test
	public void handInScoresAgainstPassingGradeAndRefusesTheSameAnswersTwice() throws Exception {
		MockHttpSession session = loginAs("admin");
		// Q1 and Q2 are right and Q3 is wrong, which gives 2 × 10 = 20. That equals the passing
		// grade, so the result is "Y" and the reply sends the user on to main.do.
		Map<String, Object> pass = submit(session, answers("Q1:A", "Q2:A", "Q3:B"));
		assertEquals(20.0, pass.get("score"));
		assertEquals("Y", pass.get("passFlag"));
		assertEquals("main.do", pass.get("hrefUrl"));
		// Only Q1 is right, so the score is 10, below 20. The result is "N" and the target becomes
		// login.html.
		Map<String, Object> fail = submit(session, answers("Q1:A", "Q2:C", "Q3:B"));
		assertEquals(10.0, fail.get("score"));
		assertEquals("N", fail.get("passFlag"));
		assertEquals("login.html", fail.get("hrefUrl"));
		// Sending the same answers as the first hand-in again is refused. The count below shows
		// that the score-20 result is still stored only once.
		assertEquals(false, submit(session, answers("Q1:A", "Q2:A", "Q3:B")).get("success"));
		assertEquals(1, jdbc().queryForObject("select count(*) from exam_result where SS_ID='T_EXAM' and USER_ID='admin'"
				+ " and SCORE=20", Integer.class).intValue());
	}

	@Test
	public void drawCarriesNoAnswerAndARepeatedQuestionScoresOnce() throws Exception {
		MockHttpSession session = loginAs("admin");
		Map<String, Object> q = datas(json(get("/getExamList.ajax").param("f", "exam.0001").param("ssId", "T_EXAM").session(session))).get(0);
		// Each drawn question carries its answer texts but not its correct letter.
		assertEquals("a" + q.get("QUESTION_ID"), q.get("ANSWER_A"));
		assertFalse(q.containsKey("CORRECT_ANSWER"));
		// Q1 first answered wrong, then again with the right letter
		Map<String, Object> result = submit(session, answers("Q1:B", "Q1:A", "Q1:A", "Q2:A"));
		// A score of 10 is Q2 alone. If one of Q1's later right letters had counted, the total
		// would be 20 and the exam would pass.
		assertEquals(10.0, result.get("score"));
		assertEquals("N", result.get("passFlag"));
	}

	@Test
	public void questionBankAddListUpdateDelete() throws Exception {
		MockHttpSession session = loginAs("admin");
		// The form is a list of key and value pairs. Index 5 holds the value of questionName.
		String[] form = { "ssId", "T_EXAMQ", "questionId", "N1", "questionName", "new", "answerA", "x", "correctAnswer", "A" };
		assertEquals(true, json(withParams(post("/addExamQuestion.ajax"), form).session(session)).get("success"));
		// Adding the same subsystem and question id a second time is refused.
		assertEquals(false, json(withParams(post("/addExamQuestion.ajax"), form).session(session)).get("success"));
		form[5] = "changed";
		assertEquals(true, json(withParams(post("/updateExamQuestion.ajax"), form).session(session)).get("success"));
		// The filter "f.QUESTION_ID:eq" narrows the list to N1. The reply has "count" and
		// camel-case row keys, and disCreateUser is the logged-in user.
		Map<String, Object> list = json(get("/getExamQuestionList.ajax").param("f", "exam.0001").param("ssId", "T_EXAMQ")
				.param("start", "0").param("limit", "10").param("f.QUESTION_ID:eq", "N1").session(session));
		assertEquals(1, list.get("count"));
		assertEquals("changed", datas(list).get(0).get("questionName"));
		assertEquals("admin", datas(list).get(0).get("disCreateUser"));
		// The reply is not checked here; the count query below confirms the delete.
		json(post("/deleteExamQuestion.ajax").param("f", "exam.0001").param("ssId", "T_EXAMQ").param("questionId", "N1").session(session));
		assertEquals(0, jdbc().queryForObject("select count(*) from exam_questions where SS_ID='T_EXAMQ'", Integer.class).intValue());
	}

	/**
	 * The builder gets the form id, then one parameter for each pair. An array of odd length
	 * throws on its last key.
	 */
	private MockHttpServletRequestBuilder withParams(MockHttpServletRequestBuilder b, String[] kv) {
		b.param("f", "exam.0001");
		for (int i = 0; i < kv.length; i += 2) {
			b.param(kv[i], kv[i + 1]);
		}
		return b;
	}

	/** The questions of ssId as the export gives them, each row moved to subsystem toSsId. */
	private XSSFWorkbook exportedAs(MockHttpSession session, String ssId, String toSsId) throws Exception {
		// The export is filtered with "f.SS_ID:eq", and the reply is the xlsx file's bytes.
		byte[] xlsx = mvc.perform(get("/exportExamQuestion.ajax").param("f", "exam.0001").param("f.SS_ID:eq", ssId)
				.session(session)).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx));
		Sheet sheet = wb.getSheetAt(0);
		// Row 0 is the header. From row 1 on, column 0 is overwritten with the target subsystem so
		// that the import files the rows under it.
		for (int r = 1; r <= sheet.getLastRowNum(); r++) {
			sheet.getRow(r).getCell(0).setBlank();
			sheet.getRow(r).getCell(0).setCellValue(toSsId);
		}
		return wb;
	}

	/** Posts the sheet to the import and gives its success flag. */
	private Object importSheet(MockHttpSession session, XSSFWorkbook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writing comes before close; once closed, the workbook can't be used again.
		wb.write(out);
		wb.close();
		return json(multipart("/importExamQuestion.ajax").file(new MockMultipartFile("file", out.toByteArray()))
				.param("f", "exam.0001").session(session)).get("success");
	}

	@Test
	public void exportedQuestionsImportIntoAnotherSubsystem() throws Exception {
		MockHttpSession session = loginAs("admin");
		XSSFWorkbook wb = exportedAs(session, "T_EXAM", "T_EXAMI");
		// The last row index 5 is the header plus the five T_EXAM questions.
		assertEquals(5, wb.getSheetAt(0).getLastRowNum());
		assertEquals(true, importSheet(session, wb));
		// The imported rows must match the originals column for column, ordered by question id.
		assertEquals(jdbc().queryForList("select QUESTION_ID, QUESTION_NAME, ANSWER_D, CORRECT_ANSWER from exam_questions where SS_ID='T_EXAM' order by 1"),
				jdbc().queryForList("select QUESTION_ID, QUESTION_NAME, ANSWER_D, CORRECT_ANSWER from exam_questions where SS_ID='T_EXAMI' order by 1"));
	}

	@Test
	public void importWithARepeatedKeyAddsNoQuestion() throws Exception {
		MockHttpSession session = loginAs("admin");
		// T_EXAM2 exports to rows 1 and 2, so row 3 is new.
		XSSFWorkbook wb = exportedAs(session, "T_EXAM2", "T_EXAMF");
		Sheet sheet = wb.getSheetAt(0);
		// a third row repeats the first one's new key
		org.apache.poi.ss.usermodel.Row repeat = sheet.createRow(3);
		for (int c = 0; c < 11; c++) {
			// Every one of the 11 cells is read as a string, so the exported row is expected to
			// hold text in each column.
			repeat.createCell(c).setCellValue(sheet.getRow(1).getCell(c).getStringCellValue());
		}
		// The import fails as a whole: the count below shows that the two rows with unique keys
		// are not kept either.
		assertEquals(false, importSheet(session, wb));
		assertEquals(0, jdbc().queryForObject("select count(*) from exam_questions where SS_ID='T_EXAMF'", Integer.class).intValue());
	}

	@Test
	public void resultListDetailExportAndDelete() throws Exception {
		MockHttpSession session = loginAs("user1");
		// Only Q4 is answered right. The hand-in still succeeds, because a low score is stored
		// like any other.
		assertEquals(true, submit(session, answers("Q4:A", "Q5:D")).get("success"));
		Map<String, Object> list = json(get("/getExamResultList.ajax").param("f", "exam.0002").param("ssId", "T_EXAM")
				.param("start", "0").param("limit", "10").param("f.USER_ID:eq", "user1").session(session));
		assertEquals(1, list.get("count"));
		Map<String, Object> result = datas(list).get(0);
		// glKey links a result to its detail rows, one row for each answer handed in, which makes
		// two here.
		List<Map<String, Object>> detail = datas(json(get("/getExamResultDetailList.ajax").param("f", "exam.0002")
				.param("glKey", (String) result.get("glKey")).session(session)));
		assertEquals(2, detail.size());

		// The result export is a zip with one xlsx per table. Each entry is read whole from the
		// zip stream before the next one is opened.
		byte[] zip = mvc.perform(get("/exportExamResult.ajax").param("f", "exam.0002").param("f.USER_ID:eq", "user1")
				.param("f.SS_ID:eq", "T_EXAM").session(session)).andReturn().getResponse().getContentAsByteArray();
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip));
		Map<String, Integer> rows = new HashMap<>();
		for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
			XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(IOUtils.toByteArray(zin)));
			rows.put(e.getName(), wb.getSheetAt(0).getLastRowNum());
			// The user id is in column 1 of the main result sheet and in column 0 of the detail
			// sheet.
			assertEquals("user1", wb.getSheetAt(0).getRow(1).getCell(e.getName().startsWith("MAIN") ? 1 : 0).getStringCellValue());
		}
		// Last row index 1 is the header plus one result; index 2 is the header plus two detail
		// rows.
		assertEquals(Integer.valueOf(1), rows.get("MAIN_EXAM_RESULT.xlsx"));
		assertEquals(Integer.valueOf(2), rows.get("EXAM_RESULT_DETAIL.xlsx"));

		// The delete is keyed by user and examId. The checks below show that both the result row
		// and its detail rows under glKey are gone.
		json(post("/deleteExamResult.ajax").param("f", "exam.0002").param("userId", "user1")
				.param("examId", (String) result.get("examId")).session(session));
		assertEquals(0, jdbc().queryForObject("select count(*) from exam_result where USER_ID='user1'", Integer.class).intValue());
		assertFalse(jdbc().queryForObject("select count(*) from exam_result_detail where SUBLIST_KEY=?", Integer.class,
				result.get("glKey")) > 0);
	}
}
