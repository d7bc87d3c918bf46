package com.google.android.vending.expansion.downloader;

/** Stand-in for the expansion downloader library: the screen that the download service reports to. */
public interface IDownloaderClient {
	int STATE_FETCHING_URL = 1;
	int STATE_COMPLETED = 2;
	int STATE_FAILED_UNLICENSED = 3;

	void onDownloadStateChanged(int newState);
}
