/*
 * Hosts the Unity player as a native activity and acts as the Java side of the bridge to Unity.
 * Lifecycle, focus, configuration and key events are forwarded to the UnityPlayer, and
 * onStart/onStop open and close a Kiwi session. onCreate hands this activity to the singleton
 * plugins, starts the Kiwi SDK and SVMClient, and stores the version code in preferences. The
 * remaining methods read launch intents and push extras, build a video playlist, start other
 * activities and report connectivity, storage and SIM state, returning results directly or through
 * SendMessageToUnity.
 */
package com.drabeza.playkids;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drabeza.playkids.activities.LearnToDrawActivity;
import com.drabeza.playkids.activities.base.BaseNativeActivity;
import com.drabeza.playkids.activities.secretScreen.SecretScreenActivity;
import com.drabeza.playkids.analytics.AnalyticsEventLogger;
import com.drabeza.playkids.svm.SVMClient;
import com.drabeza.playkids.utils.CommunicationUtils;
import com.drabeza.playkids.utils.LogUtils;
import com.unity3d.player.UnityPlayer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Unity native activity and communication with Unity
 * 
 */
public class UnityPlayerActivity extends BaseNativeActivity {

	private UnityPlayer mUnityPlayer;
	public int versionCode = 0;
	/**
	 * Name of the private preferences file returned by getPlaykidsSharedPreferences, where
	 * onCreate records versionCode.
	 */
	public static final String PREFS_FILE_NAME = "playkids";

	/**
	 * Playlist filled by addVideoToPlayList and emptied by playVideo once handed over; it stays
	 * null until the first video is added.
	 */
	private List<VideoInfo> mVideoInfos;

	public UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());

		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);
		mUnityPlayer = new UnityPlayer(this);
		// Unity's player settings decide whether to go fullscreen; if the hide_status_bar key is
		// absent, the default true hides the status bar.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		// Each plugin singleton gets this activity before initSDK and checkSubscriptions run
		// below, since plugins such as ScenarioPlugin pass their activity field to LogUtils.
		FeedbackPlugin feedbackPlugin = FeedbackPlugin.instance();
		feedbackPlugin.activity = this;

		ScenarioPlugin scenarioPlugin = ScenarioPlugin.instance();
		scenarioPlugin.activity = this;

		KiwiPlugin kiwiPlugin = KiwiPlugin.instance();
		kiwiPlugin.activity = this;

		WebViewPlugin webViewPlugin = WebViewPlugin.instance();
		webViewPlugin.activity = this;
		
		SharedPreferences settings = getPlaykidsSharedPreferences();
        // Get version code.
		try {
			// If the package lookup fails, versionCode stays 0 and 0 is what gets written to the
			// preferences.
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			this.versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i(this, "[PackageInfo - handleError]");
		}
		
		Properties p = new Properties();
		p.setProperty("NOTIFICATION_ICON", String.valueOf(R.drawable.icon));  
		
		kiwiPlugin.initSDK(this);

		KiwiPlugin.instance().checkSubscriptions();

		// commit() stores the value synchronously on this thread before returning.
		settings.edit().putInt("versionCode", versionCode).commit();
		
		SVMClient.init(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		mUnityPlayer.quit();
	}

	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();

		// The player quits here only when the activity is finishing, so an ordinary pause leaves
		// it alive for onResume.
		if (isFinishing()) {
			mUnityPlayer.quit();
		}
	}

	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Ties the Kiwi session to the activity's visible period: started here, stopped in onStop.
		KiwiPlugin.instance().startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		KiwiPlugin.instance().stopSession(this);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls in getUrlScheme and
		// checkIfReceivedFreeDays see the newest launch data, not the first.
		setIntent(intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void checkIfReceivedFreeDays() {
		// Only a non-blank diasgratis extra is forwarded, as-is: "7" reaches SubscriptionManager
		// as "7". The extra is not removed, so a repeated call forwards it again.
		String freeDays = getIntent().getStringExtra("diasgratis");
		if (freeDays != null && !freeDays.trim().equals("")) {
			Log.d("Hermes", "Push data diasgratis:" + freeDays);
			UnityPlayerActivity.SendMessageToUnity("SubscriptionManager",
					"ReceivedFreeDaysCallback", freeDays);
		}
	}

	/**
	 * A data URI takes precedence. Only without one are the push extras checked, first url and
	 * then mov, so both can send a callback if both extras are present.
	 */
	public void getUrlScheme() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri uriUsedToLaunch = intent.getData();
			if (uriUsedToLaunch != null) {
				parseBrowserUrlScheme(uriUsedToLaunch);
			} else {
				parseLocalyticsUrlScheme(intent);
				parseKiwiUrlScheme(intent);
			}
		}
	}

	void parseBrowserUrlScheme(Uri uriUsedToLaunch) {
		try {
			LogUtils.d(this, "[UrlScheme]: uri " + uriUsedToLaunch.toString());
			// Clearing the data stops a later getUrlScheme call on the same intent from sending
			// the same link again.
			getIntent().setData(null);
			UnityPlayerActivity.SendMessageToUnity("UrlSchemeManager",
					"GetUrlSchemeCallback", uriUsedToLaunch.toString());
		} catch (Exception e) {
			LogUtils.e(this, "[UrlScheme]: error getting browser urlScheme", e);
		}
	}

	void parseKiwiUrlScheme(Intent intent) {
		try {
		    String kiwiExtraKey = "mov";
			String kiwiNotification = intent.getStringExtra(kiwiExtraKey);
			if (kiwiNotification != null) {
				// The mov extra holds a JSON object; if it has no url field, url is null and
				// getAsString throws NullPointerException, and non-object JSON throws
				// ClassCastException, both of which the catch logs.
				JsonObject json = (JsonObject) new JsonParser().parse(kiwiNotification);
	            JsonElement url = json.get("url");
	            String urlString = url.getAsString();
	            LogUtils.d(this, "[UrlScheme]: url " + urlString);
	            
	            if (urlString != null) {
            		// Percent-decodes with the platform default charset, so "a%2Fb" becomes "a/b".
            		// Removing the extra keeps later calls from resending the link.
            		urlString = URLDecoder.decode(urlString);
            		intent.removeExtra(kiwiExtraKey);
        			UnityPlayerActivity.SendMessageToUnity("UrlSchemeManager", "GetUrlSchemeCallback", urlString);
    	        }
	            // getExtras is non-null here because the mov extra was just read from it.
	            String message = intent.getExtras().getString("message");
	            
                AnalyticsEventLogger.logPushOpened("Kiwi", message, urlString);
			}
		} catch (Exception e) {
			LogUtils.e(this, "[UrlScheme]: error getting Kiwi urlScheme", e);
		}

	}

	void parseLocalyticsUrlScheme(Intent intent) {
		try {
		    String localyticsExtraKey = "url";
			String url = intent.getStringExtra(localyticsExtraKey);
			if (url != null) {
				LogUtils.d(this, "[UrlScheme]: url " + url);
				// Removing the extra prevents a second callback for the same notification on a
				// later call.
				intent.removeExtra(localyticsExtraKey);
				UnityPlayerActivity.SendMessageToUnity("UrlSchemeManager",
						"GetUrlSchemeCallback", url);
				String message = intent.getExtras().getString("message");
				AnalyticsEventLogger.logPushOpened("Localytics", message, url);
			}

		} catch (Exception e) {
			LogUtils.e(this, "[UrlScheme]: error getting Localytics urlScheme", e);

		}
	}

	public void rateApp() {
		// Tries the store app through a market: URI first; only an ActivityNotFoundException from
		// it leads to the web listing for the same package.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// market app store not installed, open in google play store
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
							+ getPackageName())));
		}
	}

	/**
	 * The five values travel as string extras under com.drabeza.playkids.* keys, so these key
	 * names must match what the started activity reads.
	 */
	public void openSecretScreen(String countryCode, String scenarioId, String subscriptionStatus, String scenarioFilePath, String freeDaysExpirationDate) {
		Intent i = new Intent(this, SecretScreenActivity.class);
		i.putExtra("com.drabeza.playkids.countryCode", countryCode);		
		i.putExtra("com.drabeza.playkids.scenarioId", scenarioId);
		i.putExtra("com.drabeza.playkids.subscriptionState", subscriptionStatus);
		i.putExtra("com.drabeza.playkids.scenarioFilePath", scenarioFilePath );
		i.putExtra("com.drabeza.playkids.freeDaysExpirationDate", freeDaysExpirationDate );
		startActivity(i);
	}

	/**
	 * clearVideoPlayList ensure that the video player will have a clean playlist
	 */
	public void clearVideoPlayList() {
		if (mVideoInfos != null) {
			mVideoInfos.clear();
		}

	}

	/**
	 * addVideoToPlayList will add video informations to the playlist that will be played on the video player activity
	 */
	public void addVideoToPlayList(String characterId, String videoId, String videoName, String videoPath, String videoLocalPath, boolean hasSubtitle, boolean isStream, boolean isNewVideo, String videoType, String sourceType) {
		// The list is created only on the first add, so calling clearVideoPlayList before any add
		// does nothing.
		if (mVideoInfos == null) {
			mVideoInfos = new ArrayList<VideoInfo>();
		}
		VideoInfo videoInfo = new VideoInfo(characterId, videoId, videoName, videoPath, 
				videoLocalPath, hasSubtitle, isStream,isNewVideo,videoType, sourceType);

		mVideoInfos.add(videoInfo);
	}

	/**
	 * playVideo will trigger the VideoPlayer activity
	 * @param startIndex equivalent to the position on the videoplaylist that will start Playing (zero based)
	 */
	public void playVideo(int autoRepeat, int babyMode, int startIndex) {
		// If the playlist is null or empty, the method only logs and starts nothing.
		if (mVideoInfos != null && mVideoInfos.size() > 0) {
			Log.i("UnityPlayerActivity", mVideoInfos.get(0).videoPath);

			Intent i = new Intent(this, VideoPlayerActivity.class);

			Gson gson = new Gson();
			// toJson yields a standalone string of every entry's fields, so clearing mVideoInfos
			// afterwards does not change what the player receives.
			i.putExtra("com.drabeza.playkids.videos", gson.toJson(mVideoInfos));
			// startIndex is not checked against the playlist size; 3 with two videos is passed on
			// unchanged.
			i.putExtra("com.drabeza.playkids.startIndex", startIndex);
			i.putExtra("com.drabeza.playkids.repeat", autoRepeat);
			i.putExtra("com.drabeza.playkids.babyMode", babyMode);

			// the playlist has been passed to the player, so it can be emptied
			clearVideoPlayList();

			startActivity(i);
		} else {
			Log.d("UnityPlayerActivity", "Cant play video since no video has been added to the playlist!");
		}
	}

	public void startLearnToDrawActivity(String learnToDrawInfo) {
		// Null or blank info is ignored silently; the fade animations apply only to this one
		// transition.
		if (StringUtils.isNotBlank(learnToDrawInfo)) {
			Intent intent = new Intent(this, LearnToDrawActivity.class);
			intent.putExtra("LEARN_TO_DRAW_INFO", learnToDrawInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		}
	}

	public int getVersionCode() {
		return this.versionCode;
	}
	
	public boolean isConnected() {
		return CommunicationUtils.isConnected(this);
	}

	public boolean isConnected(Context context) {
		return CommunicationUtils.isConnected(context);
	}

	public boolean isConnectedViaWifi() {
		return CommunicationUtils.isConnectedViaWifi(this);
	}

	public boolean isConnectedVia3G() {
		return CommunicationUtils.isConnectedVia3G(this);
	}

	public boolean hasSNISupport() {
		// Decided by API level alone: true from JELLY_BEAN_MR1 (API 17) upward.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public SharedPreferences getPlaykidsSharedPreferences() {
		return getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Check the available storage space in the device 
	 * @return {boolean}
	 */
	public boolean hasSufficientMemory(int percent, int megaBytes) {
		LogUtils.d(this, "[UnityPlayerActivity - hasSufficientMemory] " + "PARAMETERS - PERCENT: " + percent + ", MEGA BYTES: " + megaBytes);
		
		// Worked case: 2 GiB free of 16 GiB gives 2048 MB and 12.5 percent, so (10, 500) returns
		// true and (15, 500) returns false because both limits are strict. If both sizes fail and
		// come back as 0, 0.0/0 is NaN and the result is false.
		Long freeSpace = this.getFreeSpace();
		// Integer division rounds down, so 1.9 MiB counts as 1.
		Long freeSpaceMB = freeSpace / 1024L / 1024L;
		Long totalSpace = this.getTotalSpace();
		
		// Calculate the free space percent
		Double freeSpacePercent = ((double)freeSpace / totalSpace) * 100;
		
		LogUtils.d(this, "[UnityPlayerActivity - getFreeSpace] " + "FREE SPACE: " + freeSpace + ", FREE SPACE MB: " + freeSpaceMB + ", TOTAL SPACE: " + totalSpace + 
				", FREE SPACE PERCENT: " + freeSpacePercent);
		
		return freeSpacePercent > percent && freeSpaceMB > megaBytes;
	}

	/**
	 * Get the device free space.
	 * @return free space in bytes.
	 */
	public long getFreeSpace(){
		long freeSpace = 0;

		try {
			File path = Environment.getDataDirectory ();
			StatFs stat = new StatFs (path.getPath ());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Both counts are already long, so the product does not overflow: 2,000,000 blocks of
			// 4096 bytes gives 8,192,000,000. Any failure makes the method return 0.
			freeSpace = availableBlocks * blockSize;
		} catch (Exception e){
			LogUtils.e(this, "Error on getFreeSpace", e);
		}

		return freeSpace;        
	}

	/**
	 * Get the device total space.
	 * @return device total space in bytes.
	 */
	private long getTotalSpace() {
		long totalSpace = 0;

		try {
			File path = Environment.getDataDirectory ();
			StatFs stat = new StatFs (path.getPath ());
			long blockCount = stat.getBlockCount();
			long blockSize = stat.getBlockSize();
			// Same long arithmetic as getFreeSpace; a failure returns 0, which makes the
			// percentage in hasSufficientMemory NaN or infinite.
			totalSpace = blockCount * blockSize;
		} catch (Exception e){
			LogUtils.e(this, "Error on getTotalSpace", e);
		}

		return totalSpace;        
	}

	public String getMsisdn(){

		TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever the telephony service reports, which can be null when the number is
		// unknown.
		String mPhoneNumber = tMgr.getLine1Number();		
		return mPhoneNumber;

	}

	public boolean hasSimcard() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		// Any state other than ABSENT counts as having a SIM, including UNKNOWN and PIN-locked
		// states.
		return simState != TelephonyManager.SIM_STATE_ABSENT;
	}

	/**
	 * Static so plugins can call it without an instance; null arguments are replaced with empty
	 * strings before UnitySendMessage, so a null message arrives as "".
	 */
	public static void SendMessageToUnity(String gameObject, String methodName, String message) {
		gameObject = gameObject == null ? "" : gameObject;
		methodName = methodName == null ? "" : methodName;
		message = message == null ? "" : message;
		UnityPlayer.UnitySendMessage(gameObject, methodName, message);
	}
}
