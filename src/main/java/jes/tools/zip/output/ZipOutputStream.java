package jes.tools.zip.output;

import java.io.OutputStream;
import java.nio.charset.Charset;

public class ZipOutputStream extends java.util.zip.ZipOutputStream {

	public ZipOutputStream(OutputStream out) {
		super(out);
	}

	protected ZipOutputStream(OutputStream out, Charset charset) {
		super(out, charset);
	}
}
