package jes.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

	public static void closeQuietly(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			// nothing to do: the stream is done with
		}
	}

	/** Copies every byte; closes neither stream. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		long count = 0;
		for (int n; (n = in.read(buf)) != -1; count += n)
			out.write(buf, 0, n);
		return count;
	}
}
