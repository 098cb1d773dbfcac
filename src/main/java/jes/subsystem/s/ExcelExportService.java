/*
 * Writes query results as .xlsx through streaming POI: export sends a title row and one row per
 * record straight to the HTTP response. writeWorkbook and writeZipEntry form a second path, saving
 * a workbook to a temp file whose path a caller later copies into a zip, which then deletes the
 * file.
 */
package jes.subsystem.s;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.tools.zip.output.ZipEntry;
import jes.tools.zip.output.ZipOutputStream;
import jes.utils.DownloadUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Service;

/**
 * Writes query results as .xlsx (SXSSF).
 */
@Service
public class ExcelExportService {
	private static final Logger logger = Logger.getLogger(ExcelExportService.class);

	/**
	 * Sends the rows of sql as fileName.xlsx: a title row, then one row per record with the
	 * titleFields' values; a value found in dictionary.get(field) is replaced by its "value".
	 */
	public void export(String sql, HttpServletResponse response, String fileName, List<String> titleNames,
			final List<String> titleFields, final Map<String, Map<String, Map<String, String>>> dictionary) {
		// Headers go out first, because once the workbook streams into the body the response is
		// committed and headers can no longer change.
		DownloadUtil.makeResponseHeader(response, fileName + ".xlsx");
		// SXSSF flushes older rows to temp files, which dispose in finally deletes even when
		// writing fails.
		SXSSFWorkbook wb = new SXSSFWorkbook();
		try {
			final SXSSFSheet sheet = wb.createSheet();
			makeTitle(titleNames, sheet);
			JdbcSupportDAO.getJdbcTemplate().query(sql, new RowCallbackHandler() {
				private int rows = 0;

				@Override
				public void processRow(ResultSet rs) throws SQLException {
					// Data rows start at 1 because makeTitle uses row 0; the pre-increment gives 1
					// for the first record.
					SXSSFRow row = sheet.createRow(++rows);
					for (int c = 0; c < titleFields.size(); c++) {
						String field = titleFields.get(c);
						String value = StringUtil.nvl(rs.getString(field));
						Map<String, Map<String, String>> dict = dictionary == null ? null : dictionary.get(field);
						// Example: field STATUS read as 1 with dictionary {STATUS: {1: {value:
						// Open}}} writes Open; a value missing from the dictionary is written as
						// read.
						if (dict != null && dict.containsKey(value)) {
							value = dict.get(value).get("value");
						}
						row.createCell(c).setCellValue(new XSSFRichTextString(value));
					}
				}
			});
			wb.write(response.getOutputStream());
			wb.close();
		} catch (IOException e) {
			// Only an IOException is logged here; a data access error from the query goes to the
			// caller, with dispose still run.
			logger.error("导出Excel失败：" + fileName, e);
		} finally {
			wb.dispose();
		}
	}

	/** Row 0 of the sheet: the titles in bold, centred. */
	public void makeTitle(List<String> titles, SXSSFSheet sheet) {
		// One style and one font are created per call and shared by every title cell.
		CellStyle style = sheet.getWorkbook().createCellStyle();
		Font font = sheet.getWorkbook().createFont();
		font.setBold(true);
		style.setFont(font);
		style.setAlignment(HorizontalAlignment.CENTER);
		SXSSFRow row = sheet.createRow(0);
		for (int c = 0; c < titles.size(); c++) {
			SXSSFCell cell = row.createCell(c);
			cell.setCellValue(new XSSFRichTextString(StringUtil.nvl(titles.get(c))));
			cell.setCellStyle(style);
		}
	}

	/** Writes the workbook to a temporary file and adds that file's path to fileNameList. */
	public void writeWorkbook(SXSSFWorkbook wb, List<String> fileNameList) throws IOException {
		File file = File.createTempFile("jesExport", ".xlsx");
		OutputStream out = new FileOutputStream(file);
		try {
			wb.write(out);
		} finally {
			out.close();
			wb.dispose();
		}
		// The path is added only after a successful write, so the list never names a half-written
		// file.
		fileNameList.add(file.getAbsolutePath());
	}

	/** Puts the file into the zip under entry, then deletes the file. */
	public void writeZipEntry(String fileName, ZipOutputStream zos, ZipEntry entry) throws IOException {
		try {
			zos.putNextEntry(entry);
			Files.copy(Paths.get(fileName), zos);
			zos.closeEntry();
		} finally {
			// The file is deleted even when copying fails, so each path can be zipped once only.
			Files.deleteIfExists(Paths.get(fileName));
		}
	}
}
