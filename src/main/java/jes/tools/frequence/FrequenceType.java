package jes.tools.frequence;

/** Report frequencies: day, week, ten days (旬), month, quarter, half year, year. */
public enum FrequenceType {
	D, W, T, M, Q, H, Y;

	/** A code (D, W, T, M, Q, H, Y), in any case. */
	public static FrequenceType getTypeByString(String s) {
		String v = s == null ? "" : s.trim().toUpperCase();
		for (FrequenceType t : values())
			if (t.name().equals(v))
				return t;
		throw new IllegalArgumentException("unknown frequency: " + s);
	}
}
