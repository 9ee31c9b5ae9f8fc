/*
 * Fills in and submits the suggestion form, then checks what reaches the Kiwi feedback list. A
 * filled form is trimmed and sent with type and subtype 3 plus a JSON extras string. Blank fields
 * or a malformed email bring a toast and send nothing. A Google account on the device hides the
 * email field and supplies the address.
 */
package com.drabeza.playkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.TextView;

import com.drabeza.kiwi.sdk.Kiwi;
import com.drabeza.playkids.activities.SuggestionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SuggestionsActivityTest extends AppTest {

	/**
	 * Types into both fields and presses send, so each call is one submission attempt.
	 */
	private static void send(SuggestionsActivity activity, String email, String comment) {
		((TextView) activity.findViewById(R.id.suggestion_layout_email)).setText(email);
		((TextView) activity.findViewById(R.id.suggestion_layout_comment)).setText(comment);
		activity.findViewById(R.id.suggestion_layout_send).performClick();
	}

	@Test
	public void aFilledFormIsSentAsFeedback() {
		ActivityController<SuggestionsActivity> controller = Robolectric.buildActivity(SuggestionsActivity.class).setup();
		// Creating the activity opens a Kiwi session, and stopping it closes the session again.
		assertTrue(Kiwi.sessionOpen);

		send(controller.get(), " mom@example.com ", " More videos ");

		String[] feedback = Kiwi.feedbacks.get(0);
		// The values come back trimmed; the entries are type, subtype, email, comment and extras
		// JSON, in that order.
		assertEquals("3 3 mom@example.com More videos", String.join(" ", feedback[0], feedback[1], feedback[2], feedback[3]));
		assertTrue(feedback[4].contains("\"app_version_code\":\"1\""));
		assertTrue(feedback[4].contains("\"comment_type\":\"improvement\""));
		// After a successful send, the last dialog shown is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		controller.pause().stop();
		assertFalse(Kiwi.sessionOpen);
	}

	@Test
	public void emptyFieldsAndABadEmailAreRefused() {
		SuggestionsActivity activity = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();

		send(activity, "", "More videos");
		assertEquals(activity.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
		send(activity, "mom@example.com", " ");
		assertEquals(activity.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
		// An address with no dot after the at-sign fails the email pattern.
		send(activity, "mom@example", "More videos");
		assertEquals(activity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		assertTrue(Kiwi.feedbacks.isEmpty());
	}

	@Test
	public void theAccountEmailIsUsedAndNotAskedFor() {
		shadowOf(AccountManager.get(unity)).addAccount(new Account("dad@example.com", "com.google"));
		SuggestionsActivity activity = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();

		assertEquals(View.GONE, activity.findViewById(R.id.suggestion_layout_ll_email).getVisibility());
		// With the field hidden, an empty typed email is not refused; the account's address is
		// sent instead.
		send(activity, "", "More videos");
		assertEquals("dad@example.com", Kiwi.feedbacks.get(0)[2]);
	}
}
