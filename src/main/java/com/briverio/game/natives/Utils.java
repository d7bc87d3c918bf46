/*
 * Static bridge between Java and the game's native code. Most members are native declarations
 * whose bodies live in a native library; the rest of the app calls them to pass device details,
 * locale, screen size, purchase results, controller state and Google Play events.
 * StartAsyncHttpRequest and Print have Java bodies. Android_ID and DevLocale are static fields
 * shared by every caller.
 */
package com.briverio.game.natives;

import com.briverio.game.AsyncHttpRequest;

public class Utils {

  public native static boolean Exit();

  public native static boolean IsValidScreen();

  public native static void SetDeviceLanguage(final String devLocale);

  public native static void SetResolution(
      final int width,
      final int height
  );

  public native static void StopFMod();

  public native static void HideRevoKbd();

  public static void StartAsyncHttpRequest(
      String url,
      final int request_id
  ) {
    // Each call starts a new thread and returns at once, so the request runs off the caller's
    // thread and nothing comes back here.
    new Thread(new AsyncHttpRequest(url, request_id)).start();
  }

  public native static void AdResponse(final int request_id);

  public native static void SendPlayerID(final String id);

  public native static void SendPlayerAlias(final String alias);

  /**
   * Static and null until some caller assigns it.
   */
  public static String Android_ID;

  public static String DevLocale;

  public native static void SetDeviceInfo(
      final String deviceBrand,
      final String deviceModel,
      final String osVersion
  );

  public native static void PurchasesRestored(final int code);

  public native static void PurchasesRestoredFailed(final int code);

  public native static void PurchaseResponse(
      final int current,
      final String purchaseID,
      final int code,
      final int IAP
  );

  public native static void Register();

  public native static void InitAll();

  public native static void DestroyAll();

  public native static void SetControllerState(final boolean connected);

  public native static void GooglePlayStartGame();

  public native static void GooglePlayCleanGPUIDs();

  public native static void GooglePlayAddGPUID(final String gpuid);

  public native static void GooglePlayIncrementPostsCount();

  public native static void GoogleAuthStopped(final boolean withoutPopup);

  public native static void GooglePlayCreateGame(final String is_creator);

  public native static void GooglePlayJoinGame(
      final String token,
      final String id
  );

  public static native void SetDUID(final String uniqueID);

  /**
   * The body is empty, so the string passed in is discarded.
   */
  public static void Print(String str) {
  }
}
