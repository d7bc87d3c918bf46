package com.android.vending.billing;

import android.util.Log;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Google Play in-app store: every purchase answers unpaid, and nothing is owned. */
public class InAppStore {

	public boolean purchase(String sku, String payload) {
		Log.i("InAppStore", "purchase " + sku + ": unpaid");
		return false;
	}

	public List<String> getOwnedItems() {
		return Collections.emptyList();
	}
}
