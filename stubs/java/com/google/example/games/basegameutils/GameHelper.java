package com.google.example.games.basegameutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in helper: signs in, on the main thread after the call, with the
 * device's first Google account, and fails when there is none.
 */
public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final Context context;
	private final GameHelperListener listener;
	private final GoogleApiClient client = new GoogleApiClient();
	private boolean connecting;

	public GameHelper(Context context, GameHelperListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public void beginUserInitiatedSignIn() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			connecting = false;
			if (accounts.length == 0) {
				Log.i("Games", "sign-in failed: no Google account");
				listener.onSignInFailed();
			} else {
				client.account = accounts[0];
				Log.i("Games", "signed in");
				listener.onSignInSucceeded();
			}
		});
	}
}
