package com.drabeza.playkids.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountUtils {

	/**
	 * The first Google account whose name is an email address, or null when the device has none.
	 */
	public static String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (RegExpUtils.isValidEmail(account.name)) {
				return account.name;
			}
		}
		return null;
	}
}
