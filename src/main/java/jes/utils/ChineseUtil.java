package jes.utils;

public class ChineseUtil {

	/** Full-width characters (U+FF01..U+FF5E, ideographic space) to their half-width forms. */
	public static String qj2bj(String s) {
		if (s == null)
			return null;
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000')
				c[i] = ' ';
			else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E')
				c[i] = (char) (c[i] - 0xFEE0);
		}
		return new String(c);
	}
}
