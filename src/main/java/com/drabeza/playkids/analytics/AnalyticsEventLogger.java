/*
 * Builds named analytics events for app install, app open, session, feature hit, push open and
 * video play. Each event is a map from fixed string keys to the caller's string values, and it
 * goes to AnalyticsManager.logEvent with a bitmask that picks the targets. Install carries no
 * properties and goes only to the Localytics target. Every other event goes to both TYPE_FLURRY
 * and TYPE_LOCALYTICS. Values pass through unchanged, so callers format booleans and times
 * themselves, usually with AnalyticsHelper.
 */
package com.drabeza.playkids.analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEventLogger {
    
    /**
     * AnalyticsManager.AppOpen calls this only when its install flag is not yet in shared
     * preferences, so it normally fires once per install.
     */
    public static void logAppInstall() {

        AnalyticsManager.logEvent("App Install", AnalyticsManager.TYPE_LOCALYTICS);
    }

    public static void logAppOpen(String skin, String reopen, String firstTime) {

        HashMap<String, String> _eventInfo = new HashMap<String, String>();
        _eventInfo.put("Skin", skin);
        _eventInfo.put("Reopen", reopen);
        _eventInfo.put("First Time", firstTime);

        // The mask is 1 | 8 = 9, which AnalyticsManager.logEvent tests bit by bit.
        AnalyticsManager.logEvent("App Open", _eventInfo, AnalyticsManager.TYPE_FLURRY | AnalyticsManager.TYPE_LOCALYTICS);
    }

    public static void logStartSession(String skin, String sessionDurationInSeconds, String firstTime) {

        HashMap<String, String> _eventInfo = new HashMap<String, String>();
        _eventInfo.put("Skin", skin);
        // AnalyticsManager.StartSession fills this with a minute count from Float.toString, such
        // as "2.5".
        _eventInfo.put("Time", sessionDurationInSeconds);
        _eventInfo.put("First Time", firstTime);

        AnalyticsManager.logEvent("App Session", _eventInfo, AnalyticsManager.TYPE_FLURRY | AnalyticsManager.TYPE_LOCALYTICS);
    }

    public static void logFeatureHit(String name, String contextName) {

        HashMap<String, String> _eventInfo = new HashMap<String, String>();
        _eventInfo.put("Name", name);
        _eventInfo.put("Context/State", contextName);

        AnalyticsManager.logEvent("Feature Hit", _eventInfo, AnalyticsManager.TYPE_FLURRY | AnalyticsManager.TYPE_LOCALYTICS);
    }

    public static void logPushOpened(String source, String message, String extras) {

        Map<String, String> _eventInfo = new HashMap<String, String>();
        _eventInfo.put("Source", source);
        _eventInfo.put("Message", message);
        _eventInfo.put("Extras", extras);

        AnalyticsManager.logEvent("Push Opened", _eventInfo, AnalyticsManager.TYPE_FLURRY | AnalyticsManager.TYPE_LOCALYTICS);
    }

    /**
     * AnalyticsManager.RegisterAudienceEnd passes the video's source type as prevView, "True" or
     * "False" as hasFinished, and minutes formatted by Float.toString.
     */
    public static void logVideoPlayed(String character, String id, String name, String streaming, String prevView, String hasFinished, String timeInMinutes) {
        
        Map<String, String> _eventInfo = new HashMap<String, String>();
        _eventInfo.put("Character", character);
        _eventInfo.put("Identifier", id);
        _eventInfo.put("Name", name );
        _eventInfo.put("Streaming", streaming);
        _eventInfo.put("Prev. View Name", prevView);
        _eventInfo.put("Has Finished Video", hasFinished);
        _eventInfo.put("Time", timeInMinutes);

        AnalyticsManager.logEvent("Video Played", _eventInfo, AnalyticsManager.TYPE_FLURRY | AnalyticsManager.TYPE_LOCALYTICS);
    }

}
