package jes.utils;

import java.io.InputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import jes.tools.poi.RowImporter;

public class BigExcelImporter {

	/**
	 * Hands every non-empty row of the first sheet (.xlsx or .xls), the header included, to the importer
	 * as exactly cellCount texts ("" for an empty cell) with its 0-based row number, then calls finish() once.
	 */
	public static void importExcel(InputStream in, RowImporter importer, int cellCount) throws Exception {
		Workbook workbook = WorkbookFactory.create(in);
		try {
			Sheet sheet = workbook.getSheetAt(0);
			for (Row row : sheet) {
				String[] values = new String[cellCount];
				boolean empty = true;
				for (int i = 0; i < cellCount; i++) {
					values[i] = Poi4ExcelUtil.getCellValue(row.getCell(i));
					empty &= values[i].trim().isEmpty();
				}
				if (!empty)
					importer.deal(values, row.getRowNum());
			}
			importer.finish();
		} finally {
			workbook.close();
		}
	}
}
