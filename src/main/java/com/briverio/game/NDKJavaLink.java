/*
 * A static bridge that native game code calls into: SendCommand takes an integer command code plus
 * three strings, three ints and three floats and routes it to Android services, Google Play Games,
 * billing, the soft keyboard or shared preferences, returning an int answer or -1 when the command
 * yields no value. Nearly every path goes through the GameActivity.selfreference singleton, so the
 * bridge may only be used once that activity exists. The expansion-file helpers read entries under
 * "bin/" in the OBB zip: ObbContainsFile opens and caches the zip, and ObbGetFile reuses that
 * cached expansionFile, so a containment check has to come first. The static buffers file and data
 * are shared by every read, so overlapping ObbGetFile calls would overwrite each other's data.
 */
package com.briverio.game;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.atypicalgames.radiationisland.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.briverio.game.natives.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class NDKJavaLink 
{	
	static ZipResourceFile expansionFile = null;
	/**
	 * Shared 1 MiB scratch buffer; ObbGetFile reads each chunk into it before copying the chunk
	 * into file.
	 */
	static byte[] data = new byte[1048576];
	/**
	 * Result array of the latest ObbGetFile call; reset to null at the start of each call and
	 * again on IOException.
	 */
	static byte[] file = null;
	/**
	 * List of every zip entry, captured once when ObbContainsFile first opens the expansion zip.
	 */
	static ZipResourceFile.ZipEntryRO[] zipFiles;
	/**
	 * Command codes sent from native code; codes with no case in SendCommand, such as 4, 10 to 16,
	 * 23, 24, 30 and 33, fall through and return -1.
	 */
	final static int CMD_INAPPPURCHASE = 1;
	final static int CMD_OF_ACHIEVUNLOCK = 2;
	final static int CMD_OF_LEADERBOARDPUBLISH = 3;
	final static int CMD_OF_SHOWDASH = 4;
	final static int CMD_OF_SHOWLEADERBOARDS = 5;
	final static int CMD_OF_SHOWACHIEVEMENTS = 6;
	final static int CMD_OF_LOGGEDIN = 7;
	
	final static int CMD_NETWORKSTATUS = 8;
	final static int CMD_OPENLINK = 9;
	
	final static int CMD_FLURRY_EVENT = 10;
	final static int CMD_SHOW_OFGF = 11;
	final static int CMD_HIDE_OFGF = 12;
	final static int CMD_SHOW_NAB = 13;
	final static int CMD_HIDE_NAB = 14;
	
	final static int CMD_TMOB_IAP_VALIDATE = 15;
	final static int CMD_SHOW_MNG = 16;
	
	final static int CMD_SET_KEEPSCREENON = 17;
	final static int CMD_RESTART = 18;
	final static int CMD_SHOW_INTERSTITIALAD = 19;
	final static int CMD_RESTOREALL = 20;
	final static int CMD_ENABLE_SCREEN_ROTATION = 21;
	final static int CMD_DISABLE_SCREEN_ROTATION = 22;
	
	final static int CMD_POST_GOOGLE_PLUS = 23;
	final static int CMD_POST_FACEBOOK = 24;
	
	final static int CMD_GP_SHOW_LEADERBOARDS = 25;
	final static int CMD_GP_SHOW_ACHIEVEMENTS = 26;
	final static int CMD_GP_UPDATE_SCORE = 27;
	final static int CMD_GP_INCREMENT_ACHIEVEMENT = 28;	
	final static int CMD_SAVE_DATA_TO_CLOUD = 29;
	final static int CMD_GP_STARTNETWORK_GAME = 30;
	final static int CMD_LOGIN_TO_GOOGLE_GAMES = 31;
	final static int CMD_ONLINESTATUS = 32;
	final static int CMD_PHREQUESTPLACEMENT = 33;
	final static int CMD_RESULTSCREEN_SHARE = 34;
	final static int CMD_SHOW_KEYBOARD = 35;
	final static int CMD_HIDE_KEYBOARD = 36;
	final static int CMD_GET_KBD_STATUS = 37;
	final static int CMD_GET_KBD_OUTPUT_CHAR = 38;
	final static int CMD_GET_KBD_OUTPUT_LENGTH = 39;
	final static int CMD_CLEAR_KBD_OUTPUT = 40;
	final static int CMD_IS_GOOGLE_AUTHENTICATED = 41;
	final static int CMD_GET_PLAYER_ID = 42;
	final static int CMD_GET_PLAYER_ALIAS = 43;
	final static int CMD_GET_DEVICE_RAM_MB = 44;
	final static int CMD_GET_NATIVE_RESOLUTION = 45;
	final static int CMD_SET_RESOLUTION = 46;
	final static int CMD_GET_RESOLUTION = 47;
	final static int CMD_GP_UNLOCK_ACHIEVEMENT = 48;
	final static int CMD_GP_UNLOCK_ACHIEVEMENT_BY_NAME = 49;
	final static int CMD_GP_UPDATE_LEADERBOARD = 50;
	final static int CMD_GP_UPDATE_LEADERBOARD_BY_NAME = 51;
	
	/**
	 * Purchase outcomes passed to Utils.PurchaseResponse; within this class only CBPURCHASE_FAILED
	 * is ever sent.
	 */
	public static int CBPURCHASE_USERCANCELLED = 0;
	public static int CBPURCHASE_FAILED = 1;
	public static int CBPURCHASE_PURCHASED = 2;
	public static int CBPURCHASE_REFUNDED = 3;

	/**
	 * Values returned by GetNetworkStatus.
	 */
	public static int NETSTATUS_WIFI = 2;
	public static int NETSTATUS_TELSERV = 1;
	public static int NETSTATUS_UNKNOWN = 0;
	
	/**
	 * Values held in return_status and returned by GetOnlineStatus; WAIT is set whenever a new
	 * check is started.
	 */
	public static int ONLINESTATUS_TRUE = 1;
	public static int ONLINESTATUS_FALSE = 0;
	public static int ONLINESTATUS_WAIT = 2;
	
	/**
	 * Each case reads only the arguments it needs and none reads the floats. Action-only commands
	 * and unknown codes both end at the final return of -1, so -1 means "no value" rather than an
	 * error, while query commands return 0/1 flags, counts or sizes.
	 */
	public static int SendCommand(int cmd, 
			String sVal1, 
			String sVal2, 
			String sVal3, 
			int iVal1, 
			int iVal2, 
			int iVal3, 
			float fVal1, 
			float fVal2,
			float fVal3)
	{		
		switch(cmd)
		{
		// iVal1 carries the native callback pointer and sVal1 the product id.
		case CMD_INAPPPURCHASE: return MakeInAppPurchase(iVal1, sVal1);
		case CMD_OF_ACHIEVUNLOCK: OFUnlockAchievement(sVal1, iVal1==1); break;
		case CMD_OF_LEADERBOARDPUBLISH: 
			// With sVal2 present the score goes out with app id sVal2 and board name sVal1;
			// otherwise sVal1 is the app id.
			if (sVal2 != null) 
				OFReportScore(iVal1, sVal2, sVal1); 
			else 
				OFReportScore(iVal1, sVal1); 
		break;
		case CMD_OF_SHOWLEADERBOARDS: ShowOFLeaderboard(); break;
		case CMD_OF_SHOWACHIEVEMENTS: ShowOFAchievements(); break;
		case CMD_OF_LOGGEDIN: return (OFLoggedInStatus()?1:0);
		
		case CMD_NETWORKSTATUS: return GetNetworkStatus();
		case CMD_OPENLINK: 
			// sVal1 must hold a URI; the viewer is started from the activity singleton.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sVal1 ));
			GameActivity.selfreference.startActivity(browserIntent);
		break;
		
		case CMD_HIDE_NAB: 
			// Only clears the flag; no case in this switch sets it back to true.
			GameActivity.selfreference.showAds = false; 
		break;
		
		case CMD_SHOW_INTERSTITIALAD: 
			GameActivity.selfreference.openInterstitial("Online Multiplayer Access Gate AS");
		break;
		
		case CMD_SET_KEEPSCREENON: 
			// iVal1 of 0 turns keep-screen-on off, any other value turns it on.
			if(iVal1==0){
			System.out.println("###########################################################");
			System.out.println("###########    setKeepScreenOn(false)    ##################");
			System.out.println("###########################################################");
			GameActivity.selfreference.gameView.setKeepScreenOn(false);	
			} else {
			System.out.println("###########################################################");
			System.out.println("###########    setKeepScreenOn(true)    ##################");
			System.out.println("###########################################################");
			GameActivity.selfreference.gameView.setKeepScreenOn(true); 
			}
		break;
		
		case CMD_RESTART: GameActivity.selfreference.Restart(); break;
		case CMD_RESTOREALL: return RestoreAllInAppPurchases(iVal1);
		
		case CMD_ENABLE_SCREEN_ROTATION:
			GameActivity.selfreference.enableScreenRotation();
		break;
		
		case CMD_DISABLE_SCREEN_ROTATION:
			GameActivity.selfreference.disableScreenRotation();
		break;
		
		case CMD_LOGIN_TO_GOOGLE_GAMES: 
			// Sign-in starts only when neither connecting nor signed in, so repeated commands
			// don't start overlapping flows; GameRenderer.mSuspendRun is raised before control
			// passes to the sign-in UI.
			if(!GameActivity.selfreference.mGoogleGameHelp.isConnecting() && !GameActivity.selfreference.mGoogleGameHelp.isSignedIn())
			{
				GameRenderer.mSuspendRun = true;
				GameActivity.selfreference.mGoogleGameHelp.beginUserInitiatedSignIn();
			}
		break;
		
		case CMD_IS_GOOGLE_AUTHENTICATED:
			return (GameActivity.selfreference.mGoogleGameHelp.isSignedIn()? 1 : 0);
		
		case CMD_ONLINESTATUS:			
			// sVal1 must be non-null; "CHECK" starts a fresh background check, any other string
			// just reads the last stored status.
			return GetOnlineStatus(sVal1.equals("CHECK"));
		
		case CMD_GP_SHOW_LEADERBOARDS:
			GoogleApiClient googleApiClient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
			// Both show-UI commands use request code 2016 and do nothing while the client is
			// disconnected.
			if(googleApiClient.isConnected())
				GameActivity.selfreference.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient,""), 2016);
		break;
		
		case CMD_GP_SHOW_ACHIEVEMENTS:
			GoogleApiClient googleApiClient2 = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
			if(googleApiClient2.isConnected())
				GameActivity.selfreference.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient2), 2016);
		break;
		
		case CMD_GP_UPDATE_SCORE: break;
		case CMD_GP_INCREMENT_ACHIEVEMENT: 
			GoogleApiClient googleApiClient3 = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
			if(googleApiClient3.isConnected())
				Games.Achievements.increment(googleApiClient3, GameActivity.selfreference.getString(R.string.achievement_0+iVal1), iVal2); 	
		break;
		
		case CMD_GP_UNLOCK_ACHIEVEMENT:
			GoogleApiClient googleApiClient5 = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
			if(googleApiClient5.isConnected()) 
				Games.Achievements.unlock(googleApiClient5, GameActivity.selfreference.getString(R.string.achievement_0+iVal1));
		break;
		
		case CMD_GP_UNLOCK_ACHIEVEMENT_BY_NAME:
			GoogleApiClient googleApiClient6 = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
			if(googleApiClient6.isConnected()) 
				Games.Achievements.unlock(googleApiClient6, sVal1);
		break;
		
		case CMD_GP_UPDATE_LEADERBOARD:
			GoogleApiClient googleApiClient7 = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
			if(googleApiClient7.isConnected()) 
				Games.Leaderboards.submitScore(googleApiClient7, GameActivity.selfreference.getString(R.string.leaderboard_days_survived+iVal1), iVal2);
		break;
		
		case CMD_GP_UPDATE_LEADERBOARD_BY_NAME: 
			GoogleApiClient googleApiClient8 = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
			if(googleApiClient8.isConnected()) 
				switch(sVal1)
				{
				case "grp.radisland.dayssurvived": Games.Leaderboards.submitScore(googleApiClient8, GameActivity.selfreference.getString(R.string.leaderboard_days_survived), iVal1); break;
				case "grp.radisland.animalshunted": Games.Leaderboards.submitScore(googleApiClient8, GameActivity.selfreference.getString(R.string.leaderboard_animals_hunted), iVal1); break;
				case "grp.radisland.zombieskilled": Games.Leaderboards.submitScore(googleApiClient8, GameActivity.selfreference.getString(R.string.leaderboard_zombies_killed), iVal1); break;
				case "grp.radisland.daysplayed": Games.Leaderboards.submitScore(googleApiClient8, GameActivity.selfreference.getString(R.string.leaderboard_days_played), iVal1); break;
				case "grp.radisland.itemscrafted": Games.Leaderboards.submitScore(googleApiClient8, GameActivity.selfreference.getString(R.string.leaderboard_items_crafted), iVal1); break;
				}
		break;
		
		case CMD_SAVE_DATA_TO_CLOUD:
		break;
		
		case CMD_RESULTSCREEN_SHARE:
		break;
		
		case CMD_SHOW_KEYBOARD:
			GameActivity.selfreference.showSystemKeyboard(true);
		break;
		
		case CMD_HIDE_KEYBOARD:
			GameActivity.selfreference.showSystemKeyboard(false);
		break;
		
		case CMD_GET_KBD_STATUS:
			return (GameActivity.mKeyboardVisible?1:0);
		
		case CMD_GET_KBD_OUTPUT_CHAR:
			// Native code reads the text one char at a time: ask for the length, then each index;
			// an index at or past the end gives 0. For "ab", length is 2 and index 0 returns 97.
			return (GameView.nativeKbdOutput != null && !GameView.nativeKbdOutput.isEmpty() && iVal1 < GameView.nativeKbdOutput.length() ? GameView.nativeKbdOutput.charAt(iVal1) : 0);
			
		case CMD_GET_KBD_OUTPUT_LENGTH:
			return (GameView.nativeKbdOutput != null && !GameView.nativeKbdOutput.isEmpty() ? GameView.nativeKbdOutput.length() : 0);
	
		case CMD_CLEAR_KBD_OUTPUT:
			// Empties the buffer that RInputConnection trims on backspace.
			GameView.nativeKbdOutput = "";				
		break;
		
		case CMD_GET_PLAYER_ID:
			// The id and alias are delivered through Utils.SendPlayerAlias rather than returned,
			// so SendCommand still returns -1.
			Utils.SendPlayerAlias(Games.Players.getCurrentPlayer(GameActivity.selfreference.mGoogleGameHelp.getApiClient()).getPlayerId());
		break;
		
		case CMD_GET_PLAYER_ALIAS:
			Utils.SendPlayerAlias(Games.Players.getCurrentPlayer(GameActivity.selfreference.mGoogleGameHelp.getApiClient()).getDisplayName());
		break;
		
		case CMD_GET_DEVICE_RAM_MB:
			ActivityManager actManager = (ActivityManager) GameActivity.selfreference.getSystemService(Context.ACTIVITY_SERVICE);
		    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		    actManager.getMemoryInfo(memInfo);			    
		    // totalMem is in bytes; 3,221,225,472 bytes gives 3072 MiB.
		    return (int) (memInfo.totalMem / 1024L / 1024L);
			
		case CMD_GET_NATIVE_RESOLUTION: // returns the longer side of the real display size
			Display display = GameActivity.selfreference.getWindowManager().getDefaultDisplay();
			Point realSize = new Point();
			display.getRealSize(realSize);
			// Orientation-independent: a 1080x2340 display returns 2340 either way.
			return Math.max(realSize.x, realSize.y);
		
		case CMD_SET_RESOLUTION:
			// Stored under "UserResolution"; commit writes synchronously before returning.
			SharedPreferences sharedPrefs = GameActivity.selfreference.getSharedPreferences("AtypicalGames", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt( "UserResolution", iVal1);
			editor.commit(); 
		break;
		
		case CMD_GET_RESOLUTION:
			SharedPreferences sharedPrefs2 = GameActivity.selfreference.getSharedPreferences("AtypicalGames", Context.MODE_PRIVATE );
			// -1 when nothing was ever stored, the same value unknown commands return.
			return sharedPrefs2.getInt("UserResolution", -1);
		}
		return -1;
	}

	/**
	 * The OF* methods have empty bodies; this one returns false, so CMD_OF_LOGGEDIN yields 0.
	 */
	public static boolean OFLoggedInStatus()
	{
		return false;
	}
	
	public static void ShowOFDashBoard()
	{
		
	}
	
	public static void ShowOFLeaderboard()
	{
	}
	
	public static void ShowOFAchievements()
	{
	}
	
	public static void OFUnlockAchievement(String achievementLabel, boolean instantly)
	{
	}
	
	public static void OFReportScore(int score, String appId)
	{
	}
	
	public static void OFReportScore(int score, String appId, String leaderBoardName)
	{

	}
	
	/**
	 * Reports WIFI whenever the Wi-Fi radio is enabled, regardless of connection state; only with
	 * Wi-Fi off is the telephony network type consulted.
	 */
	public static int GetNetworkStatus()
	{
		int result = NETSTATUS_UNKNOWN;
		WifiManager manager = (WifiManager) GameActivity.selfreference.getSystemService(Context.WIFI_SERVICE);
	    if( manager.isWifiEnabled())
	    {
	       result = NETSTATUS_WIFI;
	    }
	    else
	    {
		    TelephonyManager telephonyManager = (TelephonyManager)GameActivity.selfreference.getSystemService(Context.TELEPHONY_SERVICE);
		    int nt = telephonyManager.getNetworkType();
		    // any known mobile network type counts as telephone service
		    if (nt > TelephonyManager.NETWORK_TYPE_UNKNOWN) result = NETSTATUS_TELSERV;
	    }
	    return result;
	}
	
	/**
	 * count caps how many key/value pairs are used and null keys are skipped; count 2 with key2
	 * null logs a single pair.
	 */
	public static void FlurryLogEvent(String name, int count, String key1, String key2, String key3, String key4, String val1, String val2, String val3, String val4)
	{
		Map<String, String> dictionary = new HashMap<String, String>();		
		if(count > 0) if(key1 != null) dictionary.put(key1, val1);
		if(count > 1) if(key2 != null) dictionary.put(key2, val2);
		if(count > 2) if(key3 != null) dictionary.put(key3, val3);
		if(count > 3) if(key4 != null) dictionary.put(key4, val4);
		FlurryAgent.logEvent(name, dictionary);
	}
	
	/**
	 * Purchase results arrive asynchronously through the renderer's billing code; a thrown
	 * exception instead reports FAILED to GameRenderer.cbMarketPtr, not to cbPtr. The return value
	 * is 0 in both cases.
	 */
	public static int MakeInAppPurchase(int cbPtr, String productID)
	{
		Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::MakeInAppPurchase(): marketptr = "+cbPtr+", sku = "+productID);
		try
		{
			GameActivity.selfreference.gameView.mRenderer.MakePurchase(productID, "DEVPAYLOAD", cbPtr);		
		}
		catch(Exception ex)
		{
			Utils.PurchaseResponse(GameRenderer.cbMarketPtr, productID, CBPURCHASE_FAILED,1);
		}	
		return 0;
	}
	
	/**
	 * Same pattern as MakeInAppPurchase: failures are reported through GameRenderer.cbMarketPtr
	 * with an empty product id, and 0 is returned.
	 */
	public static int RestoreAllInAppPurchases(int cbPtr)
	{
		Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::RestoreAllInAppPurchases()");
		try
		{
			GameActivity.selfreference.gameView.mRenderer.RestoreAllPurchases(cbPtr);
		}
		catch(Exception ex)
		{
			Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "", CBPURCHASE_FAILED,1);
		}	
		return 0;
	}
	
	/**
	 * Latest online-check status, shared between callers and the CheckOnlinStatus background
	 * thread.
	 */
	static int return_status = ONLINESTATUS_WAIT;
	/**
	 * Never blocks: a CHECK call resets the status to WAIT and starts one new thread per call,
	 * then returns the current value, so the caller that started it sees WAIT.
	 */
	public static int GetOnlineStatus(boolean bCheckNowOnline)
	{
		if(bCheckNowOnline)
		{
			return_status = ONLINESTATUS_WAIT;
			CheckOnlinStatus asyncThread = new CheckOnlinStatus();
			new Thread(asyncThread).start();
		}
		
		return return_status;
	}
	
	/**
	 * Opens and caches the OBB zip on first use; returns 1 when "bin/"+name yields a stream, 0
	 * when the stream is null or an IOException occurs.
	 */
	public static int ObbContainsFile(String name)
	{
		String OBBPath = GameActivity.getObbPath();
		int result = 0;
		try
		{
			if(expansionFile == null)
			{
				expansionFile = new ZipResourceFile(OBBPath);	
				zipFiles = expansionFile.getAllEntries();
			}

			// The stream is opened only to test existence and closed at once.
			InputStream is = expansionFile.getInputStream("bin/"+name);		
			if(is != null) 
			{
				result = 1;				
				is.close();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return result; 
		
	}
	static int call_gc = 0;
	/**
	 * Reads a whole "bin/" entry into a fresh array and returns it, or null on IOException;
	 * expansionFile must already be open via ObbContainsFile.
	 */
	public static byte[] ObbGetFile(String name)
	{
		// lookup of the alternate "L.etc" texture variant is switched off
		final boolean bIsGTC1 = false;
		InputStream is = null;
		file = null;
		
		// Counts calls and forces a collection once the counter passes 30, then restarts it.
		if(call_gc++ > 30)
		{
			call_gc= 0;
			System.gc();
		}
		
		try
		{
			if(bIsGTC1) is = expansionFile.getInputStream("bin/"+(name.replace(".etc","L.etc")));
			else is = expansionFile.getInputStream("bin/"+name);
			
			System.gc();
			call_gc = 30;
			
			int amountread=0, readBytes=0;			
			// The array is sized from available(), and each read appends up to 1 MiB at offset
			// amountread; a 2.5 MiB entry is read as 1 MiB, 1 MiB and 0.5 MiB, then -1 ends the
			// loop.
			file = new byte[is.available()];
			while(readBytes != -1)
			{
				readBytes = is.read(data,0,data.length);
				if(readBytes != -1)
					System.arraycopy( data, 0, file, amountread, readBytes);
				amountread += readBytes;
			}
			is.close();
			is = null;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			file = null;
		}
		finally
		{
			// Closes the stream only when an exception left it open; the success path already
			// closed it and set it to null.
			try { if(is != null) is.close(); } catch(IOException e) {}
		}
		return file;
	}
	
}
