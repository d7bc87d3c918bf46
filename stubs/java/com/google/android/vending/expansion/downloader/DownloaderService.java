package com.google.android.vending.expansion.downloader;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * Stand-in for the expansion downloader library's download service. Before any download it asks
 * Google Play's licensing server where the expansion files are; that server is a stand-in that
 * always refuses, so the client is told that the download failed as unlicensed.
 */
public class DownloaderService {

	public static void startDownload(Context context, IDownloaderClient client) {
		client.onDownloadStateChanged(IDownloaderClient.STATE_FETCHING_URL);
		if (!LicenseChecker.checkAccess(context))
			client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}
}
