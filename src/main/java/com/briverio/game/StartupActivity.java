/*
 * Launch activity: after storage permission is granted it searches several external-storage
 * folders for the main and optional patch expansion files, identifying each by exact byte size,
 * records the found path in GameActivity, then starts either the game or the downloader. Without
 * permission it opens PermissionsActivity instead, and every path ends by finishing its task
 * affinity.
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

import ru.lenovo.banner_2;

public class StartupActivity extends AppCompatActivity {

	private static String extDir = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Search roots: storage root, Android/ and Android/obb/, each tried both with and without a
	 * package-name subfolder.
	 */
	private static String[] paths = {extDir+"/", extDir+"/Android/", extDir+"/Android/obb/"};
	
	/**
	 * Upper bound for version numbers tried in expansion file names.
	 */
	public static int APKCodeVersion = 1000;	
	public static long OBBMainFileSize = 1983266881L;
	public static boolean OBBHasPatch = false;
	public static long OBBPatchFileSize = 1184104513L;
	
	
	/**
	 * Tries versions 1 to APKCodeVersion in every root and layout, accepting only a file whose
	 * length equals OBBMainFileSize exactly; the first match is stored via setObbPath. break
	 * leaves only the path loop, and !result then stops the version loop.
	 */
	public static boolean mainExpansionFilesDelivered(Context ctx)
	{
		boolean result = false;

		for (int version = 1; version <= APKCodeVersion && !result; version++)
		{
			String fileName = Helpers.getExpansionAPKFileName(ctx, true, version);			
			for(String path : paths)
			{
				File fileForNewFile = new File(path + ctx.getPackageName() + "/" + fileName);
				if (fileForNewFile.exists())
				{
					long dataFileSize = fileForNewFile.length();
					if(dataFileSize==OBBMainFileSize)
					{
						GameActivity.setObbPath(fileForNewFile.getAbsolutePath());
						result = true;
						break;						
					}					
				}
				
				File fileForNewFileAlt = new File(path + fileName);
				if (fileForNewFileAlt.exists())
				{
					long dataFileSize = fileForNewFileAlt.length();
					if(dataFileSize==OBBMainFileSize)
					{
						GameActivity.setObbPath(fileForNewFileAlt.getAbsolutePath());
						result = true;
						break;						
					}					
				}				
			}
		}
		return result;
	}
	
	/**
	 * Returns true at once when OBBHasPatch is false, so with that setting only the main file
	 * decides.
	 */
	public static boolean patchExpansionFilesDelivered(Context ctx)
	{
		if(OBBHasPatch == false)
			return true;
		boolean result = false;

		for (int version = 1; version <= APKCodeVersion && !result; version++)
		{
			String fileName = Helpers.getExpansionAPKFileName(ctx, false, version);
			for(String path : paths)
			{
				File fileForNewFile = new File(path + ctx.getPackageName() + "/" + fileName);
				if (fileForNewFile.exists())
				{
					long dataFileSize = fileForNewFile.length();
					if(dataFileSize==OBBPatchFileSize)
					{
						GameActivity.setObbPatchPath(fileForNewFile.getAbsolutePath());
						result = true;
						break;						
					}					
				}
				
				fileForNewFile = new File(path + fileName);
				if (fileForNewFile.exists())
				{
					long dataFileSize = fileForNewFile.length();
					if(dataFileSize==OBBPatchFileSize)
					{
						GameActivity.setObbPatchPath(fileForNewFile.getAbsolutePath());
						result = true;
						break;						
					}					
				}				
			}
		}
		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);		
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data)
	{
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	banner_2.lenovo(this);

        super.onCreate(savedInstanceState);
		
		// Without write permission the expansion check is skipped entirely.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
		{
			Intent intent1 = new Intent(this, PermissionsActivity.class);
			startActivity(intent1);	        	
		}
		else
		{
			if(mainExpansionFilesDelivered(this) && patchExpansionFilesDelivered(this))
			{
				// A live GameActivity singleton is not started a second time.
				if (GameActivity.selfreference == null)
				{
					Intent intent1 = new Intent(this, GameActivity.class);
					startActivity(intent1);	        	
				}
	        }
	        else
	        {
				Intent intent2 = new Intent(this, SampleDownloaderActivity.class);
	        	// Creates Android/obb/<package> before the downloader runs.
	        	File file = new File(paths[2]+this.getPackageName());
	        	if(!file.exists()) file.mkdirs();
	            startActivity(intent2);
			}
		}
        // Runs on every path, closing this activity once whichever screen it chose has been
        // started.
        finishAffinity();
    }
}
