/*
 * Matches the whole string against Android's standard email-address pattern, so surrounding spaces
 * fail.
 */
package com.drabeza.playkids.utils;

import android.util.Patterns;

public class RegExpUtils {

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
