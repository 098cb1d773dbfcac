/*
 * Takes only a name and passes it unchanged to java.util.zip.ZipEntry.
 */
package jes.tools.zip.output;

public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(String name) {
		super(name);
	}
}
