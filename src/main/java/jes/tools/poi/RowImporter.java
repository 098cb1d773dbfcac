package jes.tools.poi;

/** Receives the rows of a sheet one by one (see jes.utils.BigExcelImporter). */
public interface RowImporter {
	void deal(String[] cellValues, int currentRow);

	void finish();
}
