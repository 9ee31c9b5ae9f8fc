/*
 * Keeps process-wide analytics state in static fields and routes events to targets chosen by a
 * bitmask: the Localytics library, KiwiPlugin, and the TYPE_FLURRY and TYPE_MIXPANEL routes. Init
 * must run first to set _context; until then, preference-backed helpers return defaults and store
 * nothing. AppOpen records install and first-open flags in default shared preferences and stamps
 * the session start that StartSession measures from. The Activity lifecycle methods open and close
 * Localytics sessions. The RegisterAudience methods time video watching with System.nanoTime,
 * removing paused spans when a resume follows a pause, and RegisterAudienceEnd then logs the watch
 * to KiwiPlugin and through logEvent.
 */
package com.drabeza.playkids.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.localytics.android.Localytics;
import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.VideoInfo;
import com.drabeza.playkids.utils.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

    /**
     * AppOpen sets this, and StartSession sets it only if still null; StartSession reports the
     * time elapsed since it.
     */
    static Date _sessionStartDate;
    /**
     * Null until Init, and each method here that reads preferences or package info checks it
     * first.
     */
    public static Context _context;

    /**
     * The flags are distinct powers of two so they can be ORed, e.g. TYPE_FLURRY | TYPE_LOCALYTICS
     * = 9, and tested with & in logEvent.
     */
    public static final int TYPE_FLURRY     = 1;
    public static final int TYPE_MIXPANEL   = 2;
    public static final int TYPE_KIWI       = 4;
    public static final int TYPE_LOCALYTICS = 8;
    /**
     * Whole seconds of watching that RegisterAudienceEnd needs to exceed before it logs anything.
     */
    public static final int AUDIENCE_TIME   = 5;

    static final String SKIN_KEY = "SkinKey";

    static String _superPropertiesToSend = "";
    /**
     * In-memory skin, used as the fallback when preferences have no SKIN_KEY and as the answer
     * when _context is null.
     */
    static String _skin = "Classic";
    /**
     * Result of the last AppOpen, reported again by each StartSession.
     */
    static Boolean _firstOpen = false;

    /**
     * RegisterAudienceEnd compares this with "None"; the empty default counts as a subscriber.
     */
    private static String mSubscriptionType = "";
    private static String mContentCountryCode = "";

    /**
     * Returns the first install time in epoch milliseconds as a float, or 0 when there is no
     * context or the package lookup throws.
     */
    public static float GetInstallDate() {
        
        if(_context == null) {
            return 0;
        }

        try {
            PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            return firstInstallTime;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;

    }

    /**
     * Whole seconds from first install to now, truncated by integer division; 0 without a context
     * or on lookup failure.
     */
    public static long secondsSinceInstall() {

        if(_context == null) {
            return 0;
        }

        try {
            Date dNow = new Date();

            PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            Date dInstall = new Date(packageInfo.firstInstallTime);

            long milisseconds = dNow.getTime() - dInstall.getTime();
            long timeInSeconds = milisseconds/1000;       //ms -> s

            return timeInSeconds;

        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns true only while the "AppInstall" key is absent, and writes it at once, so later
     * calls with the same preferences return false. commit writes synchronously, so the flag is
     * saved before AppOpen logs the install event.
     */
    static Boolean evaluateAppInstall() {
        
        if(_context == null) {
            return false;
        }

        String appInstallKey = "AppInstall";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        if(!sharedPref.contains(appInstallKey)) {

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(appInstallKey, true);
            editor.commit();

            return true;
        }

        return false;
    }

    /**
     * Reads "FirstOpen" with a default of true, then stores false, so only the first call across
     * launches returns true. It returns false when there is no context.
     */
    static Boolean evaluateFirstAppOpen() {
        
        if(_context == null) {
            return false;
        }

        String firstOpenKey = "FirstOpen";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        Boolean firstOpen = sharedPref.getBoolean(firstOpenKey, true);   //True se nao existe

        if(firstOpen) {

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(firstOpenKey, false);
            editor.commit();
        }

        return firstOpen;
    }

    /**
     * Refreshes _skin from preferences, keeping the current value when the key is missing.
     */
    static String getCurrentSkin() {

        if(_context != null) {    
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
            String skinSaved = sharedPref.getString(SKIN_KEY, _skin);

            _skin = skinSaved;
        }

        return _skin;
    }

    /**
     * Memory is updated before the context check, so the skin survives for this process even when
     * it can't be saved.
     */
    public static void setCurrentSkin(String skin) {

        _skin = skin;

        if(_context != null) {    
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(SKIN_KEY, skin);
            editor.commit();
        }
    }


    /**
     * Stores the context, then records a fresh, non-reopen app open, which uses the context for
     * its preference checks.
     */
    public static void Init(Context context) {

        _context = context;

        AppOpen(false);
    }

    public static void onCreate(Activity activity) {
        Localytics.integrate(activity.getApplication());
    }

    /**
     * Pairs with onPause, which closes the session and clears the in-app display activity set
     * here.
     */
    public static void onResume(Activity activity) {
        Localytics.openSession();
        Localytics.upload();

        // You can only set the InAppMessageDisplayActivity if it extends FragmentActivity,
        // which is required for in-app message dialogs to display properly.
        if (activity instanceof FragmentActivity) {
            Localytics.setInAppMessageDisplayActivity((FragmentActivity) activity);
        }

        Localytics.handleTestMode(activity.getIntent());
    }

    public static void onPause(Activity activity) {
        // If it was set in onResume, clear the InAppMessageDisplayActivity in onPause
        if (activity instanceof FragmentActivity) {
            Localytics.dismissCurrentInAppMessage();
            Localytics.clearInAppMessageDisplayActivity();
        }

        Localytics.closeSession();
        Localytics.upload();
    }

    /**
     * The install check runs first, so the install event precedes the open event. A reopen skips
     * the "FirstOpen" preference, leaving it for the next fresh open, and reports false.
     */
    public static void AppOpen(Boolean reopen) {

        if(evaluateAppInstall()) {
            AnalyticsEventLogger.logAppInstall();
        }

        if(!reopen) {
            _firstOpen = evaluateFirstAppOpen();
        }
        else {
            _firstOpen = false;
        }

        // Resets the base that StartSession measures from, so durations count from the latest
        // open.
        _sessionStartDate = new Date();

        AnalyticsEventLogger.logAppOpen(getCurrentSkin(), AnalyticsHelper.toString(reopen), AnalyticsHelper.toString(_firstOpen));
    }

    /**
     * Logs "App Session" with the minutes since the last AppOpen. If none has run, it stamps now
     * and reports "0.0".
     */
    public static void StartSession() {

        if(_sessionStartDate == null) {
            _sessionStartDate = new Date();
        }

        Float sessionDurationInMinutes = AnalyticsHelper.deltaTimeInMinutes(_sessionStartDate);
        AnalyticsEventLogger.logStartSession(getCurrentSkin(), Float.toString(sessionDurationInMinutes), AnalyticsHelper.toString(_firstOpen));
    }

    public static boolean mixpanelInitialized = false;

    public static int mixpanelSelectedForSampling = 255;

    public static void SetMixpanelSampling(int mixpanelFilter) {

        mixpanelSelectedForSampling = mixpanelFilter;

    }

    private static void InitializeMixpanel(Context context, String token)
    {
    }

    /**
     * Each flag is tested on its own, so one call can reach several targets. For example, 9
     * reaches the TYPE_FLURRY and TYPE_LOCALYTICS routes, and bits outside the four flags are
     * ignored.
     */
    public static void logEvent(String eventName, int eventType) {
          if ((eventType & TYPE_FLURRY) != 0) {
            logEventFlurry(eventName);
        }

        if ((eventType & TYPE_MIXPANEL) != 0) {
            logEventMixpanel(eventName, "");
        }

        if ((eventType & TYPE_LOCALYTICS) != 0) {
            logEventLocalytics(eventName);
        }

        if ((eventType & TYPE_KIWI) != 0) {
            logEventKiwi(eventName, "");
        }
    }

    /**
     * Same routing as above, but each target receives the property map.
     */
    public static void logEvent(String eventName, Map<String, String> eventInfo, int eventType) {

          if ((eventType & TYPE_FLURRY) != 0) {
            logEventFlurry(eventName, eventInfo);
        }

        if ((eventType & TYPE_MIXPANEL) != 0) {
            logEventMixpanel(eventName, eventInfo);
        }

if ((eventType & TYPE_LOCALYTICS) != 0) {
            logEventLocalytics(eventName, eventInfo);
        }

        if ((eventType & TYPE_KIWI) != 0) {
            logEventKiwi(eventName, eventInfo);
        }

    }

    private static void logEventFlurry(String eventName) {}

    private static void logEventFlurry(String eventName, Map<String, String> eventInfo) {}

    public static void logFlurryTimedEvent(String eventName) {}

    public static void logFlurryTimedEvent(String eventName, Map<String, String> eventInfo) {}

    public static void logFlurryEndTimedEvent(String eventName) {}

    public static void logEventKiwi(String eventName, String parameters) {
        // Splits comma-separated parameters: "a,b" gives ["a","b"], and the empty string that
        // logEvent passes gives a single empty element.
        String[] args = parameters.split(",");
        KiwiPlugin.instance().logEvent(eventName, args);
    }

    private static void logEventKiwi(String eventName, Map<String, String> info) {
        try {
            // The map is copied into a new HashMap before being handed over. Any exception is
            // caught and only logged, so bad parameters don't reach the caller.
            KiwiPlugin.instance().logEvent(eventName, new HashMap<String, String>(info));
        }
        catch (Exception e) {
            Log.d("Analytics", "Kiwi Event " + eventName + " failed. There is something wrong with the parameters");
        }
    }

    private static void setCustomDimension(int dimension, String value) {
        Localytics.setCustomDimension(dimension, value);
    }
    
    private static void logEventLocalytics(String eventName) {
        Localytics.tagEvent(eventName);
    }

    private static void logEventLocalytics(String eventName, Map<String, String> info) {

        Localytics.tagEvent(eventName, info);
    }

    public static void logLocalyticsScreen(String screenName) {
        Localytics.tagScreen(screenName);
    }

    public static void setMixpanelSuperPropertyOnce(String data) {}

    public static void setMixpanelSuperProperty(String data) {}

    public static void setMixpanelExtraProperties(String data) {}

    public static void ResetMixPanelExtraProperties() {}

    private static void logEventMixpanel(String eventName, Map<String, String> info) {}

    public static void logEventMixpanel(String event, String type) {}

    public static void flushMixpanel() {}

    public static String getSubscriptionType() {
        return AnalyticsManager.mSubscriptionType;
    }

    public static void setSubscriptionType(String subscriptionType) {
        AnalyticsManager.mSubscriptionType = subscriptionType;
    }

    public static String getContentCountryCode() {
        return AnalyticsManager.mContentCountryCode;
    }

    public static void setContentCountryCode(String contentCountryCode) {
        AnalyticsManager.mContentCountryCode = contentCountryCode;
    }

    /**
     * mAudienceStartTime holds a System.nanoTime stamp. 0 means no measurement is running.
     * nanoTime is unaffected by wall-clock changes.
     */
    static long mAudienceStartTime = 0;
    /**
     * nanoTime of the latest pause not yet matched by a resume, or 0 when none is pending.
     */
    static long mAudiencePausedTime  = 0;

    // ns -> s
    private static long nanoSecondsToSeconds(long nanoTime) {
        // Truncates: 5.9e9 ns becomes 5 s, which fails the > AUDIENCE_TIME test.
        return nanoTime / 1000000000L;
    }

    /**
     * Starts a new measurement and drops any pending pause.
     */
    public static void RegisterAudienceStart() {
        mAudienceStartTime = System.nanoTime();
        mAudiencePausedTime = 0;
    }
    
    /**
     * A second pause before a resume overwrites the first, so only the time since the latest pause
     * is removed.
     */
    public static void RegisterAudiencePause() {
        mAudiencePausedTime = System.nanoTime();
    }
    
    /**
     * Example in seconds: start at 100, pause at 130, resume at 150; the start moves to 120, so at
     * 160 the elapsed time is 40 rather than 60.
     */
    public static void RegisterAudienceResume() {

        // Shift the start time forward by the time spent paused, once per pause
        if (mAudienceStartTime > 0 && mAudiencePausedTime > 0) {
            long pausedTime = System.nanoTime() - mAudiencePausedTime;
            mAudienceStartTime = mAudienceStartTime + pausedTime;
            mAudiencePausedTime = 0;
        }

    }
    
    /**
     * Does nothing when videoInfo is null or no measurement is running. Otherwise it logs only
     * when more than AUDIENCE_TIME whole seconds have passed, so 6 s logs and exactly 5 s does
     * not.
     */
    public static void RegisterAudienceEnd(VideoInfo videoInfo, Integer mediaPosition) {

        if (videoInfo == null) {
          return;
        }

        if (mAudienceStartTime > 0) {
          String characterId = videoInfo.characterId;
          String videoId     = videoInfo.videoId;
		      long elapsedTime   = nanoSecondsToSeconds(System.nanoTime() - mAudienceStartTime);

          // Debug log
          LogUtils.i(AnalyticsManager._context, "[AnalyticsManager] RegisterAudienceEnd \"" + characterId + "-" + videoId + "\" open for more than " + elapsedTime + " seconds." );

          // If it was open for more than AUDIENCE_TIME seconds log it!
          if (elapsedTime > AUDIENCE_TIME) {

            // Reset start time
            mAudienceStartTime = 0;

            Date date = new Date();

            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(date);
            // Local hour 0 to 23 as a string, e.g. "14".
            String hour = calendar.get(Calendar.HOUR_OF_DAY) + "";

            String accountType = "subscriber";

            // Only exactly "None" means free; the empty default and any other value count as
            // subscriber.
            if (AnalyticsManager.getSubscriptionType().equals("None"))
              accountType = "free";

            String [ ] params;

            // Both ids must be non-empty to be sent. The flat array alternates keys and values,
            // e.g. {"accountType","free","contentTree",code}.
            if (!characterId.equals("") && !videoId.equals("")) {
              params = new String[] { "characterId", characterId, "videoId", videoId, "accountType", accountType, "contentTree", getContentCountryCode() };
              LogUtils.i(AnalyticsManager._context, "[AnalyticsManager] characterId: " + characterId + " videoId: " + videoId + " accountType: " + accountType + " contentTree: " + getContentCountryCode());
            } else { // No character or video
              params = new String[] { "accountType", accountType, "contentTree", getContentCountryCode() };
              LogUtils.i(AnalyticsManager._context, "[AnalyticsManager] characterId: EMPTY videoId: EMPTY accountType: " + accountType + " contentTree: " + getContentCountryCode());
            }

            // KiwiPlugin receives the flat array here. The map version below uses mask 1 | 2 = 3,
            // which lacks TYPE_KIWI, so it doesn't reach KiwiPlugin a second time.
            KiwiPlugin.instance().logEvent("watch_a_video", params);

          Map<String, String> videoInfoMap = new HashMap<>();
          videoInfoMap.put("character", characterId);
          videoInfoMap.put("video_id", videoId);
          videoInfoMap.put("video_type", videoInfo.videoType);
          videoInfoMap.put("video_name", videoInfo.videoName);
          videoInfoMap.put("source", videoInfo.sourceType);
          videoInfoMap.put("hour", hour);
          videoInfoMap.put("is_new_video", videoInfo.isNewVideo ? "true" : "false");
          videoInfoMap.put("accountType", accountType);
          videoInfoMap.put("contentTree", getContentCountryCode());

          logEvent("watch_a_video", videoInfoMap, TYPE_FLURRY | TYPE_MIXPANEL);

            // Reuses the truncated seconds, e.g. 90 gives 1.5 minutes, so the video event's time
            // always comes from the same measurement.
            Float timeInMinutes = AnalyticsHelper.convertSecondsToMinutes(elapsedTime);
			      // Has Finished is "True" only when mediaPosition is above 95. The source type
			      // fills the "Prev. View Name" value.
			      AnalyticsEventLogger.logVideoPlayed(videoInfo.characterId, videoInfo.videoId,
			              videoInfo.videoName, AnalyticsHelper.toString(videoInfo.isStream),
			              videoInfo.sourceType, AnalyticsHelper.toString(mediaPosition > 95),
			              Float.toString(timeInMinutes));
          }
        }
    }
}
