package jes.tools.zip.output;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A zip stream whose entry names are written in UTF-8 (flagged as such, so unzip tools show them right). */
public class ZipEncodingOutputStream extends ZipOutputStream {

	public ZipEncodingOutputStream(OutputStream out) {
		super(out, StandardCharsets.UTF_8);
	}
}
