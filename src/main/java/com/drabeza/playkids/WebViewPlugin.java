/*
 * Keeps one shared plugin object that carries a reference to the app's Unity activity, and does
 * nothing else.
 */
package com.drabeza.playkids;

/**
 * Lazily created singleton; UnityPlayerActivity.onCreate assigns activity.
 */
public class WebViewPlugin {

	private static WebViewPlugin instance;

	public UnityPlayerActivity activity;

	public static WebViewPlugin instance() {

		if (instance == null)
			instance = new WebViewPlugin();

		return instance;
	}
}
