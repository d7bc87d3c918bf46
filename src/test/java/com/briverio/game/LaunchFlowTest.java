/*
 * Launches each entry screen through Robolectric, with the storage permission granted or not, and
 * checks which screen it starts next and which obb path it leaves. The permission and downloader
 * screens are tested by calling their callbacks directly with chosen results.
 */
package com.briverio.game;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.atypicalgames.radiationisland.R;
import com.briverio.game.downloader.SampleDownloaderActivity;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

/** Jobs 1 to 4: the launchers, the permission screen and the downloader screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
	static final String PKG = "com.atypicalgames.radiationisland";

	@Before
	public void noGameYet() {
		// Both are static, so values left by another test would carry over into these.
		GameActivity.selfreference = null;
		GameActivity.setObbPath(null);
	}

	/** Starts a launcher as Android does and returns the class of the screen it hands off to. */
	static String handOff(Class<? extends Activity> launcher, boolean permitted) {
		// Without this grant, Robolectric reports the storage permission as denied.
		if (permitted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		Activity activity = Robolectric.setupActivity(launcher);
		// Every launcher must finish itself once it has handed off.
		assertTrue(activity.isFinishing());
		// Throws a NullPointerException if the launcher started nothing.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The obb root that the launcher searches, as it computed it when it was loaded. */
	static String obbRoot(Class<?> launcher) throws Exception {
		// Reads the private static array paths by reflection. Its element at index 2 is the obb
		// root.
		Field paths = launcher.getDeclaredField("paths");
		paths.setAccessible(true);
		return ((String[]) paths.get(null))[2];
	}

	@Test
	public void withoutPermissionThePermissionScreenIsNext() {
		assertEquals(PermissionsActivity.class.getName(), handOff(StartupActivity.class, false));
	}

	@Test
	public void anExpansionFileOfExactSizeStartsTheGame() throws Exception {
		// The file is named main.7.<package>.obb inside <root><package>/. Its length must equal
		// OBBMainFileSize exactly for the game to start.
		File obb = new File(obbRoot(StartupActivity.class) + PKG + "/main.7." + PKG + ".obb");
		obb.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) {
			// setLength gives the file that exact size without writing any data.
			f.setLength(StartupActivity.OBBMainFileSize);
		}
		try {
			assertEquals(GameActivity.class.getName(), handOff(StartupActivity.class, true));
			assertEquals(obb.getAbsolutePath(), GameActivity.getObbPath());
		} finally {
			obb.delete();
		}
	}

	@Test
	public void withoutExpansionFileTheDownloaderIsNextAndTheObbFolderMade() throws Exception {
		File folder = new File(obbRoot(StartupActivity.class) + PKG);
		// delete only removes the folder if it is empty. The launcher is then expected to create
		// it again.
		folder.delete();
		assertEquals(SampleDownloaderActivity.class.getName(), handOff(StartupActivity.class, true));
		assertTrue(folder.isDirectory());
		// When no file is found, the obb path stays null.
		assertNull(GameActivity.getObbPath());
	}

	@Test
	public void tvLauncherHandsOffTheSameWay() {
		assertEquals(SampleDownloaderActivity.class.getName(), handOff(TvActivity.class, true));
	}

	@Test
	public void permissionScreenStartsOverWhenGrantedAndExplainsWhenRefused() {
		String[] asked = { WRITE_EXTERNAL_STORAGE };
		PermissionsActivity refused = Robolectric.setupActivity(PermissionsActivity.class);
		refused.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_DENIED });
		// requestPermissions itself starts the system permission request, so that is the first
		// started intent. On refusal nothing follows it.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(refused).getNextStartedActivity().getAction());
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertEquals(refused.getString(R.string.permission_needed), ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());

		PermissionsActivity granted = Robolectric.setupActivity(PermissionsActivity.class);
		// The screen asks for exactly the storage permission, first in its request.
		assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
		granted.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		// A grant sends the user back to StartupActivity so the checks run again.
		assertEquals(StartupActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
		assertTrue(granted.isFinishing());
	}

	@Test
	public void downloaderShowsTheUnlicensedStateAndStartsTheGameOnCompletion() {
		SampleDownloaderActivity screen = Robolectric.setupActivity(SampleDownloaderActivity.class);
		// startDownload reports fetching and then unlicensed during onCreate. The text shows the
		// later state, and the screen stays open with nothing started.
		assertEquals(screen.getString(R.string.state_failed_unlicensed), ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Completion is delivered by hand, and it alone starts the game and finishes the screen.
		screen.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals(GameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
