// Stand-in for the Crashlytics crash reporting kit (not served here): it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
