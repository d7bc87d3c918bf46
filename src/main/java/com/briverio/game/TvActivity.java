/*
 * Launch activity that only routes and then closes. Without write-storage permission it opens
 * PermissionsActivity. With permission, it searches external storage for the main expansion file
 * and, if one is expected, the patch file, storing any match's path in GameActivity. It starts
 * GameActivity when both checks pass, or SampleDownloaderActivity otherwise. Each search tries
 * version codes from 1 to APKCodeVersion and, for each code, every directory in paths. A file
 * counts only when its length equals the expected size exactly.
 */
package com.briverio.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.vending.expansion.downloader.Helpers;
import com.briverio.game.downloader.SampleDownloaderActivity;

import java.io.File;

public class TvActivity extends AppCompatActivity {

  /**
   * Upper bound on the version codes tried when building expansion file names.
   */
  public static int APKCodeVersion = 1000;

  private static String extDir = Environment.getExternalStorageDirectory().getPath();

  /**
   * The search order is the storage root, then Android/, then Android/obb/; paths[2] is also where
   * the downloader folder is created.
   */
  private static String[] paths =
      new String[]{ extDir + "/", extDir + "/Android/", extDir + "/Android/obb/" };

  public static boolean OBBHasPatch = false;

  /**
   * Exact byte length a main expansion file must have to be accepted; a file of any other size is
   * ignored.
   */
  public static long OBBMainFileSize = 1983266881L;

  public static long OBBPatchFileSize = 1184104513L;

  public static boolean mainExpansionFilesDelivered(final Context context) {
    boolean found = false;
    // The break below only leaves the path loop; the !found condition then ends the version loop,
    // so the first match wins. For example, a match for version code 3 sets the OBB path and the
    // search stops there.
    for (int versionCode = 1; versionCode <= APKCodeVersion && !found; versionCode++) {
      final String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
      for (String path : paths) {
        File file = new File(path + context.getPackageName() + "/" + fileName);
        if (file.exists() && file.length() == OBBMainFileSize) {
          found = true;
          GameActivity.setObbPath(file.getAbsolutePath());
          break;
        }
        // Fallback check of the file placed directly in the directory, without the package-named
        // subfolder.
        file = new File(path + fileName);
        if (file.exists() && file.length() == OBBMainFileSize) {
          found = true;
          GameActivity.setObbPath(file.getAbsolutePath());
          break;
        }
      }
    }
    return found;
  }

  public static boolean patchExpansionFilesDelivered(final Context context) {
    // Starts true, so when OBBHasPatch is false the method returns true without touching storage.
    boolean found = true;
    if (OBBHasPatch) {
      found = false;
      for (int versionCode = 1; versionCode <= APKCodeVersion && !found; versionCode++) {
        final String fileName = Helpers.getExpansionAPKFileName(
            context,
            false,
            versionCode
        );
        for (String path : paths) {
          File file = new File(path + context.getPackageName() + "/" + fileName);
          if (file.exists() && file.length() == OBBPatchFileSize) {
            found = true;
            GameActivity.setObbPatchPath(file.getAbsolutePath());
            break;
          }
          file = new File(path + fileName);
          if (file.exists() && file.length() == OBBPatchFileSize) {
            found = true;
            GameActivity.setObbPatchPath(file.getAbsolutePath());
            break;
          }
        }
      }
    }
    return found;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Permission is checked first because the file search reads external storage. The &&
    // short-circuits, so the patch search runs only after a main file is found.
    if (ActivityCompat.checkSelfPermission(
        this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) != PackageManager.PERMISSION_GRANTED) {
      startActivity(new Intent(this, PermissionsActivity.class));
    } else if (mainExpansionFilesDelivered(this) &&
        patchExpansionFilesDelivered(this)) {
      // GameActivity is started only while its selfreference is null.
      if (GameActivity.selfreference == null) {
        startActivity(new Intent(this, GameActivity.class));
      }
    } else {
      final Intent intent = new Intent(this, SampleDownloaderActivity.class);
      // Makes sure Android/obb/<package> exists before the downloader starts.
      final File file = new File(paths[2] + this.getPackageName());
      if (!file.exists()) {
        file.mkdirs();
      }
      startActivity(intent);
    }
    // Runs in every branch, so this activity and its task affinity close whichever screen was
    // launched.
    finishAffinity();
  }

  @Override
  protected void onActivityResult(
      int requestCode,
      int resultCode,
      Intent data
  ) {
  }
}
