package jes.utils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;

public class Poi4ExcelUtil {

	/** The cell as Excel shows it; a formula gives its cached value, a missing cell "". */
	public static String getCellValue(Cell cell) {
		DataFormatter formatter = new DataFormatter();
		formatter.setUseCachedValuesForFormulaCells(true);
		return cell == null ? "" : formatter.formatCellValue(cell);
	}
}
