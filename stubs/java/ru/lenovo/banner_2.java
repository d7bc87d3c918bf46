package ru.lenovo;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the store banner library that the launcher activity calls first. */
public class banner_2 {

	public static void lenovo(Activity activity) {
		Log.i("Ads", "banner " + activity.getLocalClassName());
	}
}
