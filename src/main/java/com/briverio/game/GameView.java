package com.briverio.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The engine's surface. Typed characters collect in nativeKbdOutput, where the engine reads them.
 */
public class GameView extends GLSurfaceView
{
	public static String nativeKbdOutput = "";
	/** Set by a typed period, so that RInputConnection swallows the space a keyboard adds after it. */
	public static boolean periodEventSend = false;

	public GameRenderer mRenderer;

	public GameView(Context context)
	{
		super(context);
		setEGLContextClientVersion(2);
		mRenderer = new GameRenderer();
		setRenderer(mRenderer);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		return new RInputConnection(this, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int c = event.getUnicodeChar();
		if (c == 0)
			return super.onKeyDown(keyCode, event);
		type(String.valueOf((char) c));
		return true;
	}

	/** A keyboard that commits several characters at once sends them in one event. */
	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event)
	{
		if (event.getCharacters() == null)
			return super.onKeyMultiple(keyCode, count, event);
		type(event.getCharacters());
		return true;
	}

	private static void type(String text)
	{
		nativeKbdOutput += text;
		if (text.endsWith(".")) periodEventSend = true;
	}
}
