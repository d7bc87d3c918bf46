package com.google.android.gms.common.api;

import android.accounts.Account;

/** Stand-in for Google Play services' API client: connected once the sign-in stand-in gives it an account. */
public class GoogleApiClient {
	public Account account;

	public boolean isConnected() {
		return account != null;
	}
}
