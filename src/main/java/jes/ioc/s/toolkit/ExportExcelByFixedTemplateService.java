/*
 * Fills spreadsheet templates, stored as file blobs, with query results and writes the filled
 * workbook to an HTTP response, a file or a stream. getTemplateFile loads the template by ssId and
 * templateId, and getWorkBook parses it and scans every cell of every sheet for $$[...]
 * placeholders. The SQL in each placeholder is expanded against the Context and run, returning at
 * most 9999 rows. A single value is spliced into the cell text; a larger result is written into
 * the grid starting at that cell. Sheets can be protected with the context's "password", and in
 * the dev environment an extra sheet lists the context.
 */
package jes.ioc.s.toolkit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import jes.exception.JesRuntimeException;
import jes.pub.entity.FileExpand;
import jes.pub.entity.FileExpandKey;
import jes.pub.runtime.JesConfig;
import jes.subsystem.dao.FileExpandMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.calc.Context;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.IOUtil;
import jes.utils.ListUtil;
import jes.utils.MapUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.StringUtil;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExportExcelByFixedTemplateService {
	private static final Logger logger = LoggerFactory.getLogger(ExportExcelByFixedTemplateService.class);

	/**
	 * sql语句如果返回单列，但是需要填充多列的情况，可以在字段名前面加入此标识
	 */
	public static final String FIELD_NAME_FOR_TRANSFER_ROW_TO_COLUMN = "R2C__";

	/**
	 * Group 1 captures the text between "$$[" and the first "]", e.g. "Total: $$[select count(*)
	 * from t]" yields "select count(*) from t"; a query therefore cannot itself contain "]".
	 */
	public static Pattern pattern = Pattern.compile("\\$\\$\\[([^\\]]+)\\]");

	/**
	 * 生成的excel文件名称
	 */
	private static final String EXPORT_FILE_NAME = "EXPORT_EXCEL_FILE";

	@Autowired
	private FileExpandMapper fileExpandMapper;

	/**
	 * 通过固定的模板文件导出excel
	 *
	 * @param ssId
	 * @param templateId
	 * @param context
	 * @param response
	 * @throws Exception
	 */
	public void exportFixedTemplateExcel(String ssId, String templateId, Context context, HttpServletResponse response) throws Exception {
		// The download name is the template's stored file name, or a timestamped default when that
		// is blank.
		FileExpand fileExpand = getTemplateFile(ssId, templateId);

		Workbook workbook = getWorkBook(fileExpand, context);

		try {
			String fileName = fileExpand.getFileName();

			if (StringUtil.isBlank(fileName)) {
				fileName = EXPORT_FILE_NAME + "_" + DateUtil.getNow("yyyyMMddHHmmss") + ".xlsx";
			}

			DownloadUtil.makeResponseHeader(response, fileName);

			// Only the workbook is closed in finally; the response output stream is left to the
			// servlet container.
			workbook.write(response.getOutputStream());
		} finally {
			IOUtil.closeQuietly(workbook);
		}
	}

	/**
	 * 通过固定的模板文件导出excel
	 *
	 * @param ssId
	 * @param templateId
	 * @param context
	 * @param response
	 * @throws Exception
	 */
	public void exportFixedTemplateExcel(String ssId, String templateId, Context context, HttpServletResponse
			response, String fileName) throws Exception {
		// This variant works like the one above, except that a non-blank caller-supplied name
		// replaces the template's stored file name.
		FileExpand fileExpand = getTemplateFile(ssId, templateId);

		Workbook workbook = getWorkBook(fileExpand, context);

		try {

			if (StringUtil.isBlank(fileName)) {
				fileName = EXPORT_FILE_NAME + "_" + DateUtil.getNow("yyyyMMddHHmmss") + ".xlsx";
			}

			DownloadUtil.makeResponseHeader(response, fileName);

			workbook.write(response.getOutputStream());

		} finally {
			IOUtil.closeQuietly(workbook);
		}
	}

	/**
	 * 根据固定模板生成excel文件，并写入指定的文件
	 *
	 * @param ssId
	 * @param templateId
	 * @param context
	 * @param fileName
	 */
	public void exportFixedTemplateExcel(String ssId, String templateId, Context context, String fileName) throws Exception {
		File file = new File(fileName);

		if (!file.exists()) {
			// createNewFile needs the parent directories to exist already; an existing file is
			// overwritten by the stream below.
			file.createNewFile();
		}

		FileOutputStream fileOutputStream = null;

		try {
			fileOutputStream = new FileOutputStream(file);
			// The file stream is closed in finally even when rendering fails, and the exception is
			// logged and rethrown.
			exportFixedTemplateExcelToStream(ssId, templateId, context, fileOutputStream);
		} catch (Exception e) {
			logger.error("", e);
			throw e;
		} finally {
			IOUtil.closeQuietly(fileOutputStream);
		}
	}

	/**
	 * 根据固定模板生成excel，并写入输出流
	 *
	 * @param ssId
	 * @param templateId
	 * @param context
	 */
	public void exportFixedTemplateExcelToStream(String ssId, String templateId, Context context, OutputStream os) throws Exception {
		FileExpand fileExpand = getTemplateFile(ssId, templateId);

		Workbook workbook = getWorkBook(fileExpand, context);

		try {
			workbook.write(os);
		} finally {
			IOUtil.closeQuietly(workbook);
		}
	}

	/**
	 * 返回一个含有数据的WorkBook对象
	 */
	public Workbook getWorkBook(String ssId, String templateId, Context context) throws Exception {
		FileExpand fileExpand = getTemplateFile(ssId, templateId);

		if (fileExpand == null) {
			logger.error("ssId:[" + ssId + "],templateId:[" + templateId + "] lost.");
		}

		return getWorkBook(fileExpand, context);
	}

	/**
	 * 渲染获取workbook
	 *
	 * @return
	 */
	private Workbook getWorkBook(FileExpand fileExpand, Context context) throws Exception {
		// The format is chosen only by the template's file name: a name ending in ".xlsx"
		// (case-sensitive) is read as XSSF, and anything else as the older HSSF format.
		String fileName = fileExpand.getFileName();

		Workbook workbook = null;

		InputStream inputStream = new ByteArrayInputStream(fileExpand.getFileBlob());

		try {
			if (fileName.endsWith(".xlsx")) {
				workbook = new XSSFWorkbook(inputStream);
			} else {
				workbook = new HSSFWorkbook(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("excel模板转换异常" + e.getMessage());
			throw e;
		}

		logger.info("context is :[{" + context.toString() + "}]");

		// The context sheet is added after this loop, so its cells are never scanned for
		// placeholders.
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			Sheet sheet = workbook.getSheetAt(i);

			if (JesConfig.isDevEnv()) {
				logger.info("deal sheet name:{}", sheet.getSheetName());
			}

			// 处理本sheet
			dealThisSheet(context, sheet);

			/**
			 * 是否可以设置密码
			 */
			if (context.get("password") != null) {

				String pwd = context.get("password").toString();

				// The same password, taken from the context value's toString, protects every
				// sheet.
				sheet.protectSheet(pwd);
			}
		}
		// Dumping the context lets a developer check which values the placeholder SQL was expanded
		// with.
		if (JesConfig.isDevEnv()) {
			renderContextToWorkBook(workbook, context);
		}

		return workbook;
	}

	/**
	 * debug模式下需要打印context信息
	 *
	 * @param workbook
	 * @param context
	 */
	private void renderContextToWorkBook(Workbook workbook, Context context) {
		/**
		 * 创建新的sheet页
		 */
		Sheet sheet = workbook.createSheet("context");

		// 创建第一行
		Row row = sheet.createRow(0);
		Cell cell = row.createCell(0);
		setCellString(cell, "context info:");

		// 创建第二行,标明key/value
		List<String> headerList = ListUtil.makeList(new String[]{"key", "value"});
		Row headerRow = sheet.createRow(1);
		for (int i = 0; i < headerList.size(); i++) {
			String header = headerList.get(i);
			Cell headerCell = headerRow.createCell(i);
			setCellString(headerCell, header);
		}

		// 实际填充
		int rowIndex = 1;

		for (Map.Entry<String, Object> entry : context.entrySet()) {
			rowIndex = rowIndex + 1;

			Row entryRow = sheet.createRow(rowIndex);

			String key = entry.getKey();
			String value = entry.getValue() == null ? "" : entry.getValue().toString();

			Cell keyCell = entryRow.createCell(0);
			setCellString(keyCell, key);
			Cell valueCell = entryRow.createCell(1);
			setCellString(valueCell, value);
		}
	}

	/**
	 * 处理本sheet,获取SourceCell,并替换为TargetCell
	 *
	 * @param context
	 */
	private void dealThisSheet(Context context, Sheet sheet) throws Exception {
		int rowIndex;
		int cellIndex;
		// 获得总行数
		int rows = sheet.getLastRowNum() + 1;

		// 从第0行开始循环
		for (rowIndex = 0; rowIndex < rows; rowIndex++) {
			// 获得一行
			Row row = sheet.getRow(rowIndex);
			// Rows missing from the template come back null and are skipped; getLastCellNum is one
			// past the last cell index, so every cell in the row is visited.
			if (row != null) {

				// 获得总列数
				int cols = row.getLastCellNum();

				// 循环每一列
				for (cellIndex = 0; cellIndex < cols; cellIndex++) {
					// 获得一个单元格
					Cell cell = row.getCell(cellIndex);

					if (cell != null) {
						// Cells filled earlier by fillCell within the scanned range are visited
						// again; text without a placeholder comes back as a single value and is
						// written back to the same cell.
						executeSqlAndFillCell(sheet, cell, context);
					}
				}
			}
		}
	}

	/**
	 * 将模板cell的内容作为SQL语句执行并将查询结果填充到下方的Cell区域
	 *
	 * @param sheet
	 * @param cell
	 * @param context
	 */
	private void executeSqlAndFillCell(Sheet sheet, Cell cell, Context context) throws Exception {
		String value = Poi4ExcelUtil.getCellValue(cell);

		if (StringUtil.isBlank(value)) {
			return;
		}

		// The 1-based column and row numbers are used only in log messages.
		List<Map<String, Object>> resultList = getTruthValue(value, context, (cell.getColumnIndex() + 1), (cell.getRowIndex() + 1));

		fillCell(sheet, cell, resultList);
	}

	/**
	 * 鉴别出真实的值
	 *
	 * @param value
	 * @param context
	 * @return
	 */
	private List<Map<String, Object>> getTruthValue(String value, Context context, int cellIndex, int rowIndex) {
		// Each placeholder is replaced in turn, and the whole cell text is returned as one row
		// with one "value", unless a query yields more than one value.
		List<Map<String, Object>> resultList = new ArrayList<>();

		Matcher m = pattern.matcher(value);
		Map<String, Object> resultMap = new HashMap<>();
		StringBuffer stringBuffer = new StringBuffer();

		while (m.find()) {
			String originalSql = m.group(1);
			String truthSql = StringUtil.makeTruthString(originalSql, context);
			logger.debug("模板第[" + rowIndex + "]行,第[" + cellIndex + "]列SQL:[{" + truthSql + "}]");

			try {
				/**
				 * 最多查询9999条数据
				 */
				List<Map<String, Object>> executeResultList = JdbcSupportDAO.queryForListTopN(9999, truthSql, new Object[0]);

				// Reaching the cap means rows beyond 9999 were dropped from the export.
				if (executeResultList.size() >= 9999) {
					logger.warn("注意：本功能仅支持9999条数据的导出！！！");
				}

				// A query with no rows replaces its placeholder with an empty string.
				if (executeResultList == null || executeResultList.size() == 0) {
					executeResultList = new LinkedList<>();
					resultMap.put("value", "");
					executeResultList.add(resultMap);
				}

				Map<String, Object> executeResultMap = executeResultList.get(0);

				/**
				 * 判断特征字段R2C__(多列)
				 */
				if (executeResultMap.containsKey(FIELD_NAME_FOR_TRANSFER_ROW_TO_COLUMN) && executeResultList.size() == 1) {
					// A one-row result carrying the R2C__ column is turned into one row per
					// remaining column, in the map's iteration order, so the values fill downward
					// in a single column, e.g. {R2C__, A=1, B=2} becomes rows 1 and 2.
					executeResultList.clear();

					executeResultMap.remove(FIELD_NAME_FOR_TRANSFER_ROW_TO_COLUMN);

					for (Map.Entry<String, Object> entry : executeResultMap.entrySet()) {
						executeResultList.add(MapUtil.mapAnything(new Object[]{"value", entry.getValue()}));
					}
				}

				/**
				 * 单行单列的结果直接替换到单元格文本中，否则返回整个结果集用于填充
				 */
				List<Object> executeValueList = copyMapToList(executeResultMap);

				// More than one column or row returns the whole result set at once, dropping the
				// cell's surrounding text and any later placeholders, e.g. "Name: $$[select a,b
				// from t]" loses "Name: ".
				if (executeValueList.size() > 1 || executeResultList.size() > 1) {
					return executeResultList;
				} else {
					// An empty replacement copies the text before the match, and the value is
					// appended raw, so "$" or "\" in data are not read as group references, e.g.
					// "Total: $$[...]" returning 42 becomes "Total: 42".
					m.appendReplacement(stringBuffer, "");
					Object truthValue = executeValueList.get(0) == null ? "" : executeValueList.get(0);

					stringBuffer.append(truthValue);
				}
			} catch (Exception e) {
				logger.error("模板第[" + rowIndex + "]行,第[" + cellIndex + "]列SQL语句执行异常,请检查!", e);

				String msg = StringUtil.getExceptionMsg(e);
				// A failing query puts its error message in place of the placeholder, and the next
				// placeholder is still processed.
				m.appendReplacement(stringBuffer, "");
				stringBuffer.append(msg);
			}
		}

		// This appends the text after the last match; a cell with no placeholder comes back
		// unchanged.
		m.appendTail(stringBuffer);

		value = stringBuffer.toString();
		resultMap.put("value", value);
		resultList.add(resultMap);

		return resultList;
	}

	/**
	 * 将map的value按顺序放入list
	 *
	 * @param executeResultMap
	 * @return
	 */
	private List<Object> copyMapToList(Map<String, Object> executeResultMap) {
		// The values follow the map's iteration order, which sets the left-to-right column order
		// in fillCell.
		List<Object> resultList = new LinkedList<>();

		for (Map.Entry<String, Object> entry : executeResultMap.entrySet()) {

			resultList.add(entry.getValue());
		}

		return resultList;
	}

	/**
	 * 填充Cell
	 *
	 * @param sheet
	 * @param cell
	 * @param resultList
	 */
	private void fillCell(Sheet sheet, Cell cell, List<Map<String, Object>> resultList) {
		// Result row i goes to sheet row rowIndex + i, with values from the template cell's column
		// rightward, overwriting existing cells; the template cell itself receives the first
		// value.
		int rowIndex = cell.getRowIndex();
		int columnIndex = cell.getColumnIndex();
		// The counter runs across all result rows, so ROW_NUM__ values are numbered 1, 2, 3 down
		// the column.
		int currentRowNumber = 0;

		for (int i = 0; i < resultList.size(); i++) {
			Map<String, Object> resultMap = resultList.get(i);
			Row row = sheet.getRow(rowIndex + i);

			if (row == null) {
				// 行不存在时创建新行
				row = sheet.createRow(rowIndex + i);
			}

			List<Object> valueList = copyMapToList(resultMap);

			for (int j = 0; j < valueList.size(); j++) {
				// Missing cells are created blank, so results may extend past the template's
				// cells.
				cell = row.getCell(columnIndex + j, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);

				Object value = valueList.get(j);

				if (value == null) {
					cell.setCellType(CellType.BLANK);
				} else if ("ROW_NUM__".equals(value)) {
					// 如果遇到ROW_NUM__字段，则使用自增长的序号来填充
					currentRowNumber++;
					cell.setCellValue(currentRowNumber);
				} else if (value instanceof Number || (value instanceof String && isStrictNumericString((String) value)
						&& new BigDecimal((String) value).precision() <= 15)) {
					/**
					 *  数字或严格数字格式的字符串按数值类型填充
					 *  超过15位有效数字的字符串（如证件号、账号）按文本填充，数值类型会丢失末尾数字
					 */
					if (value instanceof String) {
						// "12345678901234567890" (20 significant digits) fails the precision test
						// and is written as text, while "3.14" is written as a number.
						cell.setCellValue(Double.parseDouble((String) value));
					} else {
						cell.setCellValue(((Number) value).doubleValue());
					}
				} else {
					setCellString(cell, StringUtil.convertToStr(value));
				}
			}
		}
	}

	/**
	 * Only canonical plain decimals pass: after one leading '+' is removed, the text must equal
	 * BigDecimal's plain form, so "123", "+5" and "1.50" pass, while "007", "1e3", "-0", " 12" and
	 * "" fail.
	 */
	public static boolean isStrictNumericString(String s){
		try{
			if(StringUtil.isNotBlank(s) && s.charAt(0)=='+'){
				s = s.substring(1);
			}

			return new BigDecimal(s).toPlainString().equals(s);
		}catch(NumberFormatException e){
			return false;
		}
	}

	/**
	 * 设置cell中的内容
	 *
	 * @param cell
	 * @param text
	 */
	private void setCellString(Cell cell, String text) {
		// The rich-text class must match the workbook format: HSSF cells get HSSFRichTextString,
		// and all other cells get XSSFRichTextString.
		cell.setCellValue(cell instanceof HSSFCell ? new HSSFRichTextString(text) : new XSSFRichTextString(text));
	}

	/**
	 * 根据ssId,templateId查询相应的模板文件
	 */
	private FileExpand getTemplateFile(String ssId, String templateId) throws Exception {
		FileExpandKey fileExpandKey = new FileExpandKey();
		fileExpandKey.setSsId(ssId);
		fileExpandKey.setFileKey(templateId);

		FileExpand fileExpand = fileExpandMapper.selectByPrimaryKey(fileExpandKey);

		// A missing template stops the export with a runtime exception.
		if (fileExpand == null) {
			logger.error("ssId:[" + ssId + "],templateId:[" + templateId + "] not be found," + "please check data in table [jes_file_ex].");
			throw new JesRuntimeException("ssId:[" + ssId + "],fileKey:[" + templateId + "] can not be found," + "please check data in table [jes_file_ex].");
		}

		return fileExpand;
	}
}
