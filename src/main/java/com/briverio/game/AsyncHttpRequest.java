/*
 * Runs on whatever thread it is handed to. A failed connection or any status other than 200 leaves
 * the engine with no answer for that id, and exceptions are only printed.
 */
package com.briverio.game;

import com.briverio.game.natives.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a url and, on an HTTP OK answer, reports request_id to the engine. */
public class AsyncHttpRequest implements Runnable
{
	private final String url;
	private final int request_id;

	public AsyncHttpRequest(String url, int request_id)
	{
		this.url = url;
		this.request_id = request_id;
	}

	@Override
	public void run()
	{
		try
		{
			// openConnection does not connect yet. getResponseCode on the next line sends the
			// request and blocks until the status line arrives.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				Utils.AdResponse(request_id);
			connection.disconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
