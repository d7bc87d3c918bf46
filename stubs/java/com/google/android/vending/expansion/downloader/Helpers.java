package com.google.android.vending.expansion.downloader;

import android.content.Context;

/** Stand-in for the expansion downloader library's helpers: the expansion file names. */
public class Helpers {

	/** main.&lt;versionCode&gt;.&lt;package&gt;.obb, or patch.… */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}
}
