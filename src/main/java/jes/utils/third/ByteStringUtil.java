package jes.utils.third;

public class ByteStringUtil {

	/** ASCII hex digits (e.g. "0aff".getBytes()) to the bytes they spell. */
	public static byte[] hex2byte(byte[] hex) {
		if (hex.length % 2 != 0)
			throw new IllegalArgumentException("hex text of odd length");
		byte[] b = new byte[hex.length / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(new String(hex, 2 * i, 2), 16);
		return b;
	}
}
