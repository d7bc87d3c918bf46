/*
 * Calls here are only logged under the tag Games, while Play Games services would send them to its
 * servers. The getters return a plain Intent with an action of its own rather than one that opens
 * the Play Games screens.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play Games services: every call is logged under the tag "Games". */
public final class Games {
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final PlayersApi Players = new PlayersApi();

	static Intent show(String what) {
		Log.i("Games", "show " + what);
		return new Intent("com.google.android.gms.games.SHOW_" + what);
	}

	public static class LeaderboardsApi {
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return show("LEADERBOARDS");
		}

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.i("Games", "submitScore " + leaderboardId + " " + score);
		}
	}

	public static class AchievementsApi {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return show("ACHIEVEMENTS");
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			Log.i("Games", "increment " + id + " " + numSteps);
		}

		public void unlock(GoogleApiClient client, String id) {
			Log.i("Games", "unlock " + id);
		}
	}

	public static class PlayersApi {
		public Player getCurrentPlayer(GoogleApiClient client) {
			return new Player(client.account);
		}
	}
}
