package com.google.android.gms.games;

import android.accounts.Account;

/** Stand-in for a Play Games player: the signed-in Google account. */
public class Player {
	private final Account account;

	Player(Account account) {
		this.account = account;
	}

	public String getPlayerId() {
		return account.name;
	}

	public String getDisplayName() {
		return account.name.split("@")[0];
	}
}
