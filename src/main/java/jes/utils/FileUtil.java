package jes.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class FileUtil {

	/** Writes the file into out; out stays open. */
	public static void copyFile(File file, OutputStream out) throws IOException {
		Files.copy(file.toPath(), out);
	}
}
