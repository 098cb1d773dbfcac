package jes.tools.frequence;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

/** The period of a frequency that holds a date, named by its end date (yyyy-MM-dd); weeks end on Sunday. */
public class Frequence {
	private final LocalDate end;
	private final FrequenceType type;

	private Frequence(LocalDate end, FrequenceType type) {
		this.end = end;
		this.type = type;
	}

	/** dataDate as yyyy-MM-dd or yyyyMMdd. */
	public static Frequence getInstance(String dataDate, FrequenceType type) {
		return of(LocalDate.parse(dataDate.trim().replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE), type);
	}

	private static Frequence of(LocalDate d, FrequenceType type) {
		LocalDate monthEnd = d.with(TemporalAdjusters.lastDayOfMonth());
		switch (type) {
		case W:
			return new Frequence(d.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)), type);
		case T:
			return new Frequence(d.getDayOfMonth() > 20 ? monthEnd : d.withDayOfMonth(d.getDayOfMonth() > 10 ? 20 : 10), type);
		case M:
			return new Frequence(monthEnd, type);
		case Q:
			return new Frequence(endOfMonth(d, 3), type);
		case H:
			return new Frequence(endOfMonth(d, 6), type);
		case Y:
			return new Frequence(endOfMonth(d, 12), type);
		default:
			return new Frequence(d, type);
		}
	}

	/** The end of the last month of d's block of months (3 = quarter, 6 = half year, 12 = year). */
	private static LocalDate endOfMonth(LocalDate d, int months) {
		int last = ((d.getMonthValue() - 1) / months + 1) * months;
		return d.withDayOfMonth(1).withMonth(last).with(TemporalAdjusters.lastDayOfMonth());
	}

	public String getDataDate() {
		return end.toString();
	}

	/** The period just before this one. */
	public Frequence prev() {
		switch (type) {
		case W:
			return of(end.minusWeeks(1), type);
		case T:
			return of(end.withDayOfMonth(end.getDayOfMonth() <= 10 ? 1 : end.getDayOfMonth() <= 20 ? 11 : 21).minusDays(1), type);
		case M:
			return of(end.minusMonths(1), type);
		case Q:
			return of(end.minusMonths(3), type);
		case H:
			return of(end.minusMonths(6), type);
		case Y:
			return of(end.minusYears(1), type);
		default:
			return of(end.minusDays(1), type);
		}
	}
}
