package com.briverio.game;

import android.opengl.GLSurfaceView;

import com.android.vending.billing.InAppStore;
import com.briverio.game.natives.Utils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the surface to the engine and takes the store's purchases to it.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
	/** Set while Play Games sign-in runs; no frame work is done until it ends. */
	public static boolean mSuspendRun = false;
	/** The engine's callback pointer for the purchase under way. */
	public static int cbMarketPtr = 0;

	InAppStore store = new InAppStore();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Utils.InitAll();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Utils.SetResolution(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		if (mSuspendRun) return;
		// Utils declares no per-frame call: the engine draws on its own once InitAll has run.
	}

	public void MakePurchase(String productID, String payload, int cbPtr)
	{
		cbMarketPtr = cbPtr;
		boolean paid = store.purchase(productID, payload);
		Utils.PurchaseResponse(cbPtr, productID, paid ? NDKJavaLink.CBPURCHASE_PURCHASED : NDKJavaLink.CBPURCHASE_FAILED, 1);
	}

	public void RestoreAllPurchases(int cbPtr)
	{
		cbMarketPtr = cbPtr;
		for (String productID : store.getOwnedItems())
			Utils.PurchaseResponse(cbPtr, productID, NDKJavaLink.CBPURCHASE_PURCHASED, 1);
		Utils.PurchasesRestored(cbPtr);
	}
}
