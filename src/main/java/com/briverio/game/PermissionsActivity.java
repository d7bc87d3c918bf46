package com.briverio.game;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.atypicalgames.radiationisland.R;

/**
 * Asks for the storage permission. Granted, the game starts over from StartupActivity; refused, the
 * user is told why. It closes either way.
 */
public class PermissionsActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startActivity(new Intent(this, StartupActivity.class));
		else
			Toast.makeText(this, R.string.permission_needed, Toast.LENGTH_LONG).show();
		finish();
	}
}
