/*
 * Tests exports that fill stored templates from SQL, through HTTP requests and by calling the
 * services directly, and also tests PreviewService. Before each test the setup creates and fills a
 * small data table, gives admin a role in T_EXPORT and adds a monthly report set. It also stores
 * an xlsx template built in code and an HTML template script. send() adds the subsystem and id=2
 * to each request and logs in as the given user. The tests then read the returned workbook cell by
 * cell as its displayed text.
 */
package jes.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import jes.JesMvcTestBase;
import jes.exception.JesRuntimeException;
import jes.ioc.s.toolkit.ExportExcelByFixedTemplateService;
import jes.ioc.s.toolkit.PreviewService;
import jes.tools.calc.Context;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Excel and HTML by template, PreviewService (subsystem T_EXPORT). */
public class ExportJobsTest extends JesMvcTestBase {
	@Autowired
	private PreviewService previewService;
	@Autowired
	private ExportExcelByFixedTemplateService excelService;

	@Before
	public void data() throws Exception {
		// "if not exists" and the merges keep the setup repeatable, because it runs before every
		// test.
		jdbc().execute("create table if not exists t_export_data (ID varchar(10), NAME varchar(20), AMOUNT number(10,2))");
		jdbc().update("merge into t_export_data (ID, NAME, AMOUNT) key(ID) values('1','one',1.5),('2','two',2),('3','three',3)");
		// Only admin gets a role here, and the file template export refuses user1.
		jdbc().update("merge into jes_user_role (USER_ID, SS_ID, ROLE_ID) key(USER_ID, SS_ID, ROLE_ID) values('admin','T_EXPORT','ADMIN')");
		jdbc().update("merge into jes_report_set (REPORT_SET_ID, SS_ID, REPORT_FREQENCE) key(REPORT_SET_ID) values('T_EXPORT_M','T_EXPORT','M')");
		// row 0: one value inside text; 1: several rows; 5: a row turned into a column; 8: the report set's dates
		storeTemplate("TPL", 0, "Name: $$[select NAME from t_export_data where ID='${id}'] by $$[select '${userId}' from dual]",
				1, "$$[select ID, NAME, AMOUNT from t_export_data order by ID]",
				5, "$$[select 'x' R2C__, 'a' A, 'b' B, 'c' C from dual]",
				8, "$$[select '${dataDate}' D, '${preDataDate}' P from dual]", 10, "$$[select '123456789012345678' from dual]");
		// V1 supplies the download name: the export's Content-Disposition carries "report.html".
		jdbc().update("merge into jes_script (SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT, V1) key(SS_ID, FOR_WHAT, RES_ID)"
				+ " values('T_EXPORT','HTML_TEMPLATE','H1','<p>${name} by ${userId}</p>','report.html')");
	}

	/** Pairs of row index and the text of column A. */
	private void storeTemplate(String key, Object... rowAndText) throws Exception {
		// The arguments alternate between a row index and the text for column A. Rows are created
		// only at the given indexes, so the rows between them stay absent.
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		for (int i = 0; i < rowAndText.length; i += 2) {
			sheet.createRow((Integer) rowAndText[i]).createCell(0).setCellValue((String) rowAndText[i + 1]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		// FILE_NAME is the name that workbook() expects to find in the download header.
		jdbc().update("merge into jes_file_ex (SS_ID, FILE_KEY, FILE_NAME, FILE_BLOB) key(SS_ID, FILE_KEY) values(?,?,?,?)",
				"T_EXPORT", key, "filled.xlsx", out.toByteArray());
	}

	private MockHttpServletResponse send(MockHttpServletRequestBuilder request, String user) throws Exception {
		// id=2 fills ${id} in row 0, so that query gives "two".
		return mvc.perform(request.param("ssId", "T_EXPORT").param("id", "2").session(loginAs(user))).andReturn().getResponse();
	}

	private Sheet workbook(MockHttpServletResponse response) throws Exception {
		assertTrue(response.getHeader("Content-Disposition"), response.getHeader("Content-Disposition").contains("filled.xlsx"));
		return new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
	}

	private String text(Sheet sheet, int row, int col) {
		// DataFormatter returns the cell's displayed text, so the numeric 1.5 reads "1.5" and 3
		// reads "3".
		return new DataFormatter().formatCellValue(sheet.getRow(row).getCell(col));
	}

	@Test
	public void fileTemplateFillsValueRowsAndRowToColumnCells() throws Exception {
		Sheet sheet = workbook(send(get("/exportExcelByFileTemplate.ajax").param("templateId", "TPL"), "admin"));
		assertEquals("Name: two by admin", text(sheet, 0, 0));
		// The multi-row query in row 1 fills rows 1 to 3 and spreads its columns across A to C.
		assertEquals("1|one|1.5", text(sheet, 1, 0) + "|" + text(sheet, 1, 1) + "|" + text(sheet, 1, 2));
		assertEquals("3|three|3", text(sheet, 3, 0) + "|" + text(sheet, 3, 1) + "|" + text(sheet, 3, 2));
		// AMOUNT stays a number in the cell rather than becoming text.
		assertEquals(1.5, sheet.getRow(1).getCell(2).getNumericCellValue(), 0);
		// The R2C__ column makes the values a, b and c run down column A from row 5.
		assertEquals("a|b|c", text(sheet, 5, 0) + "|" + text(sheet, 6, 0) + "|" + text(sheet, 7, 0));
		// Eighteen digits are more than a double keeps exactly, so the value has to come through
		// as text for all digits to survive.
		assertEquals("123456789012345678", text(sheet, 10, 0));
	}

	@Test
	public void fileTemplateIsRefusedToPlainUser() throws Exception {
		MockHttpServletResponse response = send(get("/exportExcelByFileTemplate.ajax").param("templateId", "TPL"), "user1");
		// A refused export still comes back as a download, errorInfo.txt, whose text mentions
		// permission.
		assertTrue(response.getHeader("Content-Disposition").contains("errorInfo.txt"));
		assertTrue(response.getContentAsString().contains("permission"));
	}

	@Test
	public void templateExportByE0001() throws Exception {
		Sheet sheet = workbook(send(get("/exportExcelByTemplate.ajax").param("f", "T_EXPORT.E0001")
				.param("fileTemplateId", "TPL").param("userId", "admin"), "user1"));
		// Even though the request sends userId=admin, ${userId} is filled from the logged-in
		// user1.
		assertEquals("Name: two by user1", text(sheet, 0, 0));
	}

	@Test(expected = JesRuntimeException.class)
	public void templateExportToAFileThrowsItsFailure() throws Exception {
		File file = File.createTempFile("export", ".xlsx");
		file.deleteOnExit();
		// The template key doesn't exist, and writing to a file path surfaces the failure as
		// JesRuntimeException.
		excelService.exportFixedTemplateExcel("T_EXPORT", "NO_SUCH_TEMPLATE", new Context(), file.getPath());
	}

	@Test
	public void templateExportBy0408SetsMonthlyDates() throws Exception {
		Sheet sheet = workbook(send(get("/exportExcelByTemplate.ajax").param("f", "T_EXPORT.0408.export")
				.param("fileTemplateId", "TPL").param("reportSetId", "T_EXPORT_M").param("dataDate", "2024-03-15"), "user1"));
		// The monthly set turns the data date into its month's last day and the previous month's
		// last day, including a leap-year February.
		assertEquals("2024-03-31|2024-02-29", text(sheet, 8, 0) + "|" + text(sheet, 8, 1));
	}

	@Test
	public void htmlTemplateExportAndPreview() throws Exception {
		MockHttpServletResponse export = send(get("/exportHtmlByTemplate.ajax").param("templateId", "H1").param("name", "<b>").param("userId", "admin"), "user1");
		assertTrue(export.getHeader("Content-Disposition"), export.getHeader("Content-Disposition").contains("attachment"));
		assertTrue(export.getHeader("Content-Disposition").contains("report.html"));
		// The name value "<b>" is HTML-escaped in the output, and ${userId} again comes from the
		// session.
		assertEquals("<p>&lt;b&gt; by user1</p>", export.getContentAsString());
		MockHttpServletResponse preview = send(get("/previewHtmlByTemplate.do").param("templateId", "H1").param("name", "x").param("userId", "user1"), "admin");
		// Preview sends the same kind of template inline as text/html instead of as an attachment.
		assertTrue(preview.getHeader("Content-Disposition").startsWith("inline"));
		assertTrue(preview.getContentType().startsWith("text/html"));
		assertEquals("<p>x by admin</p>", preview.getContentAsString());
	}

	@Test
	public void previewServiceSendsWithDictionaryOrDefaultContentType() throws Exception {
		// The dictionary maps the key BMP to a content type; the lower-case "bmp" passed below is
		// matched to it.
		jdbc().update("merge into jes_dictionary (SS_ID, DICT_TYPE, DICT_KEY, DICT_VALUE) key(DICT_TYPE, DICT_KEY)"
				+ " values('T_EXPORT','PREVIEW_CONTENT_TYPE','BMP','image/bmp')");
		MockHttpServletResponse response = new MockHttpServletResponse();
		previewService.showPreviewByStream(response, new ByteArrayInputStream(new byte[] { 1, 2 }), "bmp");
		assertEquals("image/bmp", response.getContentType());
		assertEquals(2, response.getContentAsByteArray().length);

		// There is no dictionary entry for png, so the type comes from the file's extension.
		File file = File.createTempFile("preview", ".png");
		Files.write(file.toPath(), new byte[] { 7 });
		response = new MockHttpServletResponse();
		previewService.showPreviewFromPath(response, file.getPath());
		assertEquals("image/png", response.getContentType());
		assertEquals(7, response.getContentAsByteArray()[0]);
		file.delete();
		response = new MockHttpServletResponse();
		// After the file is deleted, the preview writes a message containing the missing path.
		previewService.showPreviewFromPath(response, file.getPath());
		assertTrue(response.getContentAsString().contains(file.getPath()));

		response = new MockHttpServletResponse();
		// The query gives the blob and its extension. "PK" is the zip signature that every xlsx
		// starts with, read one byte per character.
		previewService.showPreviewFromDB(response, "select FILE_BLOB, 'xlsx' from jes_file_ex where SS_ID=? and FILE_KEY=?", null, "T_EXPORT", "TPL");
		assertEquals("PK", new String(response.getContentAsByteArray(), 0, 2, "ISO-8859-1"));
	}
}
