/*
 * Each test starts from a fresh game screen with no obb and a fixed Android ID. It issues commands
 * through send and reads the engine side from the log tag "engine" and the services from their own
 * tags. Tests that start background work poll with waitFor, and tests that rely on posted UI work
 * call idle first.
 */
package com.briverio.game;

import static com.briverio.game.NDKJavaLink.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.vending.billing.InAppStore;
import com.briverio.game.natives.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Jobs 5 to 20: Robolectric creates the game screen; each test then calls NDKJavaLink as the engine
 * would and reads what the engine stand-in and the other stand-ins were given from their logs.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	GameActivity game;

	@Before
	public void startGame() {
		// Cleared so that a path left by an earlier test does not make onCreate mount an obb.
		GameActivity.setObbPath(null);
		// A fixed Android ID, so onCreate's SetDUID line can be checked exactly.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// setup runs create, start and resume, and the window is also given focus.
		game = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true).get();
	}

	/**
	 * Passes one string and two ints. The other two string slots are null and the last four ints
	 * are 0.
	 */
	static int send(int cmd, String s1, int i1, int i2) {
		return SendCommand(cmd, s1, null, null, i1, i2, 0, 0, 0, 0);
	}

	/**
	 * Message texts of every line logged under that tag, oldest first.
	 */
	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** The last n lines that the engine stand-in logged. */
	static List<String> lastEngineLogs(int n) {
		// Throws when fewer than n lines exist, because the subList start would be negative.
		List<String> engine = logs("engine");
		return engine.subList(engine.size() - n, engine.size());
	}

	static void idle() {
		// Runs the tasks queued on the main looper so far, which Robolectric otherwise leaves
		// pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to five seconds for a background thread's effect. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 100 tries 50 ms apart, so at most 5 seconds. On timeout it returns quietly, and
		// the assertion after it is what fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	@Test
	public void gameScreenHandsTheEngineTheDeviceAndTheSurface() throws Exception {
		// An empty temporary file is enough here, because the mount result is delivered by hand
		// below.
		File obb = File.createTempFile("main", ".obb");
		GameActivity.setObbPath(obb.getPath());
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity screen = controller.get();
		assertSame(screen, GameActivity.selfreference);
		assertTrue(screen.obbObserver.IsWaiting());
		// Delivers a failed mount as the storage service would. Afterwards the observer must not
		// report mounted.
		screen.obbObserver.onObbStateChange(obb.getPath(), OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT);
		assertFalse(screen.obbObserver.IsMounted());
		// Both surface callbacks are called directly on the test thread instead of by the GL
		// thread.
		screen.gameView.mRenderer.onSurfaceCreated(null, null);
		screen.gameView.mRenderer.onSurfaceChanged(null, 1280, 720);
		// The five newest engine lines are onCreate's three device calls (indices 0 to 2) followed
		// by the two surface calls (3 and 4).
		List<String> engine = lastEngineLogs(5);
		assertEquals("SetDeviceLanguage " + Utils.DevLocale, engine.get(0));
		assertTrue(engine.get(1).startsWith("SetDeviceInfo "));
		assertEquals("SetDUID a1b2c3", engine.get(2));
		assertEquals(Arrays.asList("InitAll", "SetResolution 1280 720"), engine.subList(3, 5));

		// Taking the lifecycle through to destroy must clear selfreference and leave DestroyAll as
		// the latest engine line.
		controller.pause().stop().destroy();
		assertNull(GameActivity.selfreference);
		assertEquals(Arrays.asList("DestroyAll"), lastEngineLogs(1));
	}

	@Test
	public void expansionAssetsAreReadWholeFromTheMainZip() throws Exception {
		// 1536 * 1024 = 1,572,864 bytes. The fixed seed gives the same contents on every run, and
		// the first 4096 bytes are then overwritten with 'x'.
		byte[] asset = new byte[1536 * 1024];
		new Random(7).nextBytes(asset);
		Arrays.fill(asset, 0, 4096, (byte) 'x');
		File zip = File.createTempFile("main", ".obb");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Stored under bin/, yet looked up below by its bare name level1.pak.
			out.putNextEntry(new ZipEntry("bin/level1.pak"));
			out.write(asset);
		}
		GameActivity.setObbPath(zip.getPath());
		// Reset so the lookup starts with no expansion file open and uses the path set above.
		NDKJavaLink.expansionFile = null;
		// 1 means found and 0 means absent, as the last assertion shows.
		assertEquals(1, ObbContainsFile("level1.pak"));
		assertArrayEquals(asset, ObbGetFile("level1.pak"));
		assertEquals(0, ObbContainsFile("level2.pak"));
	}

	@Test
	public void purchasesAnswerUnpaidUnlessTheStoreSaysPaid() {
		// The default store answers unpaid, so callback 41 is answered with the failed status,
		// logged as 1.
		assertEquals(0, send(CMD_INAPPPURCHASE, "sku.full", 41, 0));
		// With this store every purchase is paid and two items are owned, in this order.
		game.gameView.mRenderer.store = new InAppStore() {
			@Override
			public boolean purchase(String sku, String payload) {
				return true;
			}

			@Override
			public List<String> getOwnedItems() {
				return Arrays.asList("sku.full", "sku.map");
			}
		};
		send(CMD_INAPPPURCHASE, "sku.full", 42, 0);
		// Restore answers each owned item as purchased (logged as 2), in list order, then sends
		// PurchasesRestored. All of these carry 43.
		assertEquals(0, send(CMD_RESTOREALL, null, 43, 0));
		assertEquals(Arrays.asList("PurchaseResponse 41 1 1 sku.full", "PurchaseResponse 42 2 1 sku.full",
				"PurchaseResponse 43 2 1 sku.full", "PurchaseResponse 43 2 1 sku.map", "PurchasesRestored 43"),
				lastEngineLogs(5));
		// Keeps the callback of the latest request.
		assertEquals(43, GameRenderer.cbMarketPtr);
	}

	@Test
	public void networkStatusIsWifiThenPhoneThenUnknown() {
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		assertEquals(NETSTATUS_WIFI, send(CMD_NETWORKSTATUS, null, 0, 0));
		wifi.setWifiEnabled(false);
		// Reading the phone network type needs READ_PHONE_STATE, so it is granted before the phone
		// branch is checked.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(NETSTATUS_TELSERV, send(CMD_NETWORKSTATUS, null, 0, 0));
		// With Wi-Fi off and an unknown phone network type, the answer is unknown.
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertEquals(NETSTATUS_UNKNOWN, send(CMD_NETWORKSTATUS, null, 0, 0));
	}

	@Test
	public void onlineCheckWaitsThenAnswersFromTheActiveNetwork() throws Exception {
		// CHECK answers WAIT at once, and the real answer arrives later from the background check.
		// READ returns whatever is stored.
		assertEquals(ONLINESTATUS_WAIT, send(CMD_ONLINESTATUS, "CHECK", 0, 0));
		waitFor(() -> send(CMD_ONLINESTATUS, "READ", 0, 0) != ONLINESTATUS_WAIT);
		assertEquals(ONLINESTATUS_TRUE, send(CMD_ONLINESTATUS, "READ", 0, 0));

		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The second CHECK must put WAIT back. Otherwise the wait below would end at once on the
		// earlier TRUE.
		assertEquals(ONLINESTATUS_WAIT, send(CMD_ONLINESTATUS, "CHECK", 0, 0));
		waitFor(() -> send(CMD_ONLINESTATUS, "READ", 0, 0) != ONLINESTATUS_WAIT);
		assertEquals(ONLINESTATUS_FALSE, send(CMD_ONLINESTATUS, "READ", 0, 0));
	}

	@Test
	public void openLinkStartsTheBrowser() {
		send(CMD_OPENLINK, "https://example.com/news", 0, 0);
		// Robolectric records started activities instead of launching them. This one must be a
		// VIEW intent carrying the link.
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/news", browser.getDataString());
	}

	@Test
	public void interstitialShowsUntilAdsAreHidden() {
		send(CMD_SHOW_INTERSTITIALAD, null, 0, 0);
		send(CMD_HIDE_NAB, null, 0, 0);
		send(CMD_SHOW_INTERSTITIALAD, null, 0, 0);
		// Only the first request is logged; after CMD_HIDE_NAB the second logs nothing.
		assertEquals(Arrays.asList("interstitial Online Multiplayer Access Gate AS"), logs("Ads"));
	}

	@Test
	public void screenCommandsKeepTheScreenOnRotateAndRestart() {
		send(CMD_SET_KEEPSCREENON, null, 1, 0);
		assertTrue(game.gameView.getKeepScreenOn());
		send(CMD_SET_KEEPSCREENON, null, 0, 0);
		assertFalse(game.gameView.getKeepScreenOn());

		send(CMD_ENABLE_SCREEN_ROTATION, null, 0, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		send(CMD_DISABLE_SCREEN_ROTATION, null, 0, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, game.getRequestedOrientation());

		// Restart posts recreate, so only after idle has a new instance set selfreference and the
		// old one logged DestroyAll.
		send(CMD_RESTART, null, 0, 0);
		idle();
		assertTrue(GameActivity.selfreference != null && GameActivity.selfreference != game);
		assertTrue(logs("engine").contains("DestroyAll"));
	}

	@Test
	public void playGamesWithoutAccountFailsAndSendsNothing() {
		send(CMD_LOGIN_TO_GOOGLE_GAMES, null, 0, 0);
		// Frame work is suspended as soon as the request is made, and the sign-in outcome arrives
		// only when the main looper runs.
		assertTrue(GameRenderer.mSuspendRun);
		idle();
		assertFalse(GameRenderer.mSuspendRun);
		// GoogleAuthStopped with false is logged as 0.
		assertEquals(Arrays.asList("GoogleAuthStopped 0"), lastEngineLogs(1));
		assertEquals(0, send(CMD_IS_GOOGLE_AUTHENTICATED, null, 0, 0));
		send(CMD_GP_UPDATE_LEADERBOARD, null, 0, 100);
		send(CMD_GP_UNLOCK_ACHIEVEMENT, null, 0, 0);
		// Scores and achievements sent while signed out add nothing under Games; only the failure
		// line is there.
		assertEquals(Arrays.asList("sign-in failed: no Google account"), logs("Games"));
	}

	@Test
	public void playGamesWithAccountSendsScoresAndAchievements() {
		// A com.google account on the device is what lets this sign-in succeed.
		shadowOf(AccountManager.get(game)).addAccount(new Account("ann@example.com", "com.google"));
		send(CMD_LOGIN_TO_GOOGLE_GAMES, null, 0, 0);
		idle();
		assertFalse(GameRenderer.mSuspendRun);
		assertEquals(1, send(CMD_IS_GOOGLE_AUTHENTICATED, null, 0, 0));

		send(CMD_GP_UPDATE_LEADERBOARD, null, 1, 300);
		send(CMD_GP_UPDATE_LEADERBOARD_BY_NAME, "grp.radisland.zombieskilled", 12, 0);
		send(CMD_GP_UPDATE_LEADERBOARD_BY_NAME, "grp.radisland.itemscrafted", 7, 0);
		send(CMD_GP_INCREMENT_ACHIEVEMENT, null, 2, 5);
		send(CMD_GP_UNLOCK_ACHIEVEMENT, null, 0, 0);
		send(CMD_GP_UNLOCK_ACHIEVEMENT_BY_NAME, "ACH_NAMED", 0, 0);
		send(CMD_GP_SHOW_LEADERBOARDS, null, 0, 0);
		// Indices and grp.radisland names become ID constants: leaderboard 1 is the animals-hunted
		// board and achievement 2 with 5 steps is increment ACHIEVEMENT_ID_2 5. A name given to
		// unlock-by-name is passed on unchanged.
		assertEquals(Arrays.asList("signed in", "submitScore LEADERBOARD_ID_ANIMALS_HUNTED 300",
				"submitScore LEADERBOARD_ID_ZOMBIES_KILLED 12", "submitScore LEADERBOARD_ID_ITEMS_CRAFTED 7",
				"increment ACHIEVEMENT_ID_2 5",
				"unlock ACHIEVEMENT_ID_0", "unlock ACH_NAMED", "show LEADERBOARDS"), logs("Games"));
		// Showing the leaderboards starts the intent for a result with request code 2016.
		assertEquals(2016, shadowOf(game).getNextStartedActivityForResult().requestCode);

		send(CMD_GET_PLAYER_ID, null, 0, 0);
		send(CMD_GET_PLAYER_ALIAS, null, 0, 0);
		// Both answers come back through SendPlayerAlias. The ID is the full account name, and the
		// alias is the part before @.
		assertEquals(Arrays.asList("SendPlayerAlias ann@example.com", "SendPlayerAlias ann"),
				lastEngineLogs(2));
	}

	@Test
	public void keyboardShowsTypesAndClears() {
		send(CMD_SHOW_KEYBOARD, null, 0, 0);
		assertEquals(1, send(CMD_GET_KBD_STATUS, null, 0, 0));
		InputConnection input = game.gameView.onCreateInputConnection(new EditorInfo());
		input.commitText("Hi.", 1);
		idle();
		// This space follows a committed period, so it is dropped and never reaches the output.
		input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
		input.commitText("Yo", 1);
		input.commitText("u", 1);
		idle();
		input.deleteSurroundingText(1, 0);
		input.deleteSurroundingText(1, 0);
		// Trace: "Hi." is kept and sets the period flag, the space is dropped, and "Yo" plus "u"
		// give "Hi.You". Two single deletes leave "Hi.Y", which has length 4, 'Y' at index 3 and 0
		// past the end.
		assertEquals(4, send(CMD_GET_KBD_OUTPUT_LENGTH, null, 0, 0));
		assertEquals('Y', send(CMD_GET_KBD_OUTPUT_CHAR, null, 3, 0));
		assertEquals(0, send(CMD_GET_KBD_OUTPUT_CHAR, null, 4, 0));
		send(CMD_CLEAR_KBD_OUTPUT, null, 0, 0);
		assertEquals(0, send(CMD_GET_KBD_OUTPUT_LENGTH, null, 0, 0));
		send(CMD_HIDE_KEYBOARD, null, 0, 0);
		assertEquals(0, send(CMD_GET_KBD_STATUS, null, 0, 0));
	}

	@Test
	public void deviceFactsAndTheStoredResolution() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3221225472 / 1048576 = 3072, the expected MB value.
		memory.totalMem = 3221225472L;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(3072, send(CMD_GET_DEVICE_RAM_MB, null, 0, 0));
		assertTrue(send(CMD_GET_NATIVE_RESOLUTION, null, 0, 0) > 0);
		// -1 until a resolution is set. After that the stored value comes back unchanged.
		assertEquals(-1, send(CMD_GET_RESOLUTION, null, 0, 0));
		send(CMD_SET_RESOLUTION, null, 720, 0);
		assertEquals(720, send(CMD_GET_RESOLUTION, null, 0, 0));
	}

	@Test
	public void unknownCommandsAnswerMinusOne() {
		// A defined command with no handler answers -1, the same as a number outside the command
		// set.
		assertEquals(-1, send(CMD_OF_SHOWDASH, null, 0, 0));
		assertEquals(-1, send(999, null, 0, 0));
	}

	@Test
	public void asyncHttpRequestReportsItsIdOnOkOnly() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /ad answers 200 and every other path gets 404. The -1 means no response body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ad") ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Utils.StartAsyncHttpRequest(base + "/missing", 8);
			Utils.StartAsyncHttpRequest(base + "/ad", 9);
			waitFor(() -> logs("engine").contains("AdResponse 9"));
			// Seeing 9 does not rule out a late 8, so a further 200 ms lets the 404 request finish
			// before checking that 8 was never reported.
			Thread.sleep(200);
			assertTrue(logs("engine").contains("AdResponse 9"));
			assertFalse(logs("engine").contains("AdResponse 8"));
		} finally {
			server.stop(0);
		}
	}
}
