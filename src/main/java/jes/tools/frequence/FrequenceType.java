package jes.tools.frequence;

/** Report frequencies: day, week, ten days (旬), month, quarter, half year, year. */
public enum FrequenceType {
	D("DAY"), W("WEEK"), T("TENDAYS"), M("MONTH"), Q("QUARTER"), H("HALFYEAR"), Y("YEAR");

	private final String word;

	FrequenceType(String word) {
		this.word = word;
	}

	/** A code (D, W, T, M, Q, H, Y) or word (DAY ... HALFYEAR, YEAR), in any case. */
	public static FrequenceType getTypeByString(String s) {
		String v = s == null ? "" : s.trim().toUpperCase();
		for (FrequenceType t : values())
			if (t.name().equals(v) || t.word.equals(v))
				return t;
		throw new IllegalArgumentException("unknown frequency: " + s);
	}
}
