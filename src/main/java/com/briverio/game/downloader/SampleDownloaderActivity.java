/*
 * The status view is a bare TextView made in code. startDownload may call back before onCreate
 * returns, so mStatusText has to exist before that call.
 */
package com.briverio.game.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.atypicalgames.radiationisland.R;
import com.briverio.game.GameActivity;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Asks the expansion downloader for the game's data files and shows the state it reports; once
 * the download completes, the game starts.
 */
public class SampleDownloaderActivity extends AppCompatActivity implements IDownloaderClient
{
	TextView mStatusText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mStatusText = new TextView(this);
		setContentView(mStatusText);
		DownloaderService.startDownload(this, this);
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		// States other than these three leave the text as it was. Only completion leaves this
		// screen; a failure keeps it open showing its message.
		switch (newState)
		{
		case STATE_FETCHING_URL: mStatusText.setText(R.string.state_fetching_url); break;
		case STATE_FAILED_UNLICENSED: mStatusText.setText(R.string.state_failed_unlicensed); break;
		case STATE_COMPLETED:
			mStatusText.setText(R.string.state_completed);
			// The game starts without an obb path set here, and this screen finishes so Back does
			// not return to it.
			startActivity(new Intent(this, GameActivity.class));
			finish();
			break;
		}
	}
}
