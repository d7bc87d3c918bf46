package ads;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the interstitial ad service: logs the placement it would show. */
public class Interstitial {

	public static void show(Activity activity, String placement) {
		Log.i("Ads", "interstitial " + placement);
	}
}
