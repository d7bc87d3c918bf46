package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the APK expansion zip library: reads the expansion zip through java.util.zip.ZipFile,
 * whose entry streams answer available() with the uncompressed bytes still to come.
 */
public class ZipResourceFile {

	public static class ZipEntryRO {
		public final String mFileName;

		ZipEntryRO(String fileName) {
			mFileName = fileName;
		}
	}

	private final ZipFile zip;

	public ZipResourceFile(String zipFileName) throws IOException {
		zip = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		return zip.stream().map(e -> new ZipEntryRO(e.getName())).toArray(ZipEntryRO[]::new);
	}

	/** Returns null when the archive has no entry of that name. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = zip.getEntry(assetPath);
		return entry == null ? null : zip.getInputStream(entry);
	}
}
