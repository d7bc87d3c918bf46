package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/** Stand-in for Google Play's licensing server: it refuses every package. */
public class LicenseChecker {

	public static boolean checkAccess(Context context) {
		Log.i("LicenseChecker", "not licensed: " + context.getPackageName());
		return false;
	}
}
