/*
 * Sets up the game screen. It records itself in the static selfreference and passes language,
 * brand, model, OS release and Android ID to the native side. When a launcher set a path
 * beforehand, it starts mounting the expansion obb, then builds the Play Games helper and the GL
 * view. Pause and resume go on to the view, and destroy tears the engine down and clears
 * selfreference. The other public methods run on the engine's behalf and post UI work to the main
 * thread where they need to.
 */
package com.briverio.game;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.briverio.game.natives.Utils;
import com.google.example.games.basegameutils.GameHelper;

import java.util.Locale;

import ads.Interstitial;

/**
 * The game screen: holds the engine's GameView and is what NDKJavaLink acts on while it is alive.
 */
public class GameActivity extends AppCompatActivity implements GameHelper.GameHelperListener
{
	static
	{
		// Runs once, when the class is initialized, so the library is loaded before any instance's
		// onCreate calls into Utils.
		System.loadLibrary("game");
	}

	public static GameActivity selfreference = null;
	public static boolean mKeyboardVisible = false;
	/**
	 * A launcher sets this before the activity starts. Null means no expansion file, and onCreate
	 * then mounts nothing.
	 */
	private static String obbPath = null;
	private static String obbPatchPath = null;

	public static String getObbPath() { return obbPath; }
	public static void setObbPath(String path) { obbPath = path; }
	public static void setObbPatchPath(String path) { obbPatchPath = path; }

	/**
	 * Checked by openInterstitial. While false, interstitial requests are dropped without any
	 * answer.
	 */
	public boolean showAds = true;
	public GameView gameView;
	public GameHelper mGoogleGameHelp;
	ObbObserver obbObserver = new ObbObserver();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		selfreference = this;

		Utils.DevLocale = Locale.getDefault().getLanguage();
		Utils.SetDeviceLanguage(Utils.DevLocale);
		Utils.SetDeviceInfo(Build.BRAND, Build.MODEL, Build.VERSION.RELEASE);
		Utils.Android_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Utils.SetDUID(Utils.Android_ID);

		if (obbPath != null)
		{
			// The observer is marked waiting before the mount is requested, so the test can see
			// IsWaiting true until onObbStateChange is delivered.
			obbObserver.SetWaitState(true);
			((StorageManager) getSystemService(STORAGE_SERVICE)).mountObb(obbPath, null, obbObserver);
		}

		// The view creates its renderer. InitAll and SetResolution follow later, from the GL
		// thread, once the surface exists.
		mGoogleGameHelp = new GameHelper(this, this);
		gameView = new GameView(this);
		setContentView(gameView);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		gameView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gameView.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Engine teardown comes first, then selfreference is cleared. A later onCreate, such as
		// the one after Restart, sets it to the new instance.
		Utils.DestroyAll();
		selfreference = null;
		super.onDestroy();
	}

	@Override
	public void onSignInSucceeded()
	{
		// Lifts the frame gate that GameRenderer.onDrawFrame checks. A successful sign-in reports
		// nothing to the engine here.
		GameRenderer.mSuspendRun = false;
	}

	@Override
	public void onSignInFailed()
	{
		GameRenderer.mSuspendRun = false;
		// A failure also lifts the gate and reports false, which the tests see logged as
		// GoogleAuthStopped 0.
		Utils.GoogleAuthStopped(false);
	}

	public void openInterstitial(String placement)
	{
		if (showAds) Interstitial.show(this, placement);
	}

	/** Builds the game screen afresh: the engine is destroyed and started again with the new surface. */
	public void Restart()
	{
		// recreate is posted to the UI thread, so the restart happens after this call returns,
		// once that thread reaches it.
		runOnUiThread(this::recreate);
	}

	public void enableScreenRotation()
	{
		// Lets the sensor choose between the two landscape directions.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public void disableScreenRotation()
	{
		// Keeps whatever rotation the screen has now.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public void showSystemKeyboard(final boolean show)
	{
		runOnUiThread(() -> {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (show)
			{
				gameView.requestFocus();
				// The view is given focus first, because showSoftInput attaches the keyboard to
				// the focused view. SHOW_FORCED keeps the keyboard up until it is hidden
				// explicitly.
				imm.showSoftInput(gameView, InputMethodManager.SHOW_FORCED);
			}
			else
				imm.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
			// Set only when the posted task runs, so a status read straight after this call can
			// still see the old value.
			mKeyboardVisible = show;
		});
	}
}
