/*
 * Opens the secret screen from the Unity activity with a country, a scenario id, a subscription
 * state, a scenario file path and a free-days date, then follows three of its buttons. It checks
 * the configuration text and its copy, mail and clear-data actions. It also checks the scenario
 * file shown as indented JSON and the country-code screen.
 */
package com.drabeza.playkids;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drabeza.playkids.activities.secretScreen.ContentActivity;
import com.drabeza.playkids.activities.secretScreen.CurrentConfigurationActivity;
import com.drabeza.playkids.activities.secretScreen.ScenarioActivity;
import com.drabeza.playkids.activities.secretScreen.SecretScreenActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SecretScreenTest extends AppTest {

	private SecretScreenActivity secret;
	private File scenarioFile;

	@Before
	public void openSecretScreen() {
		scenarioFile = new File(unity.getFilesDir(), "scenario.json");
		// As the expected configuration text shows, MX is the country, 5 the scenario id, None the
		// subscription and the date the free-days expiry. The file path is what the scenario
		// screen reads.
		unity.openSecretScreen("MX", "5", "None", scenarioFile.getPath(), "2026-12-31");
		secret = open(SecretScreenActivity.class, unity);
	}

	@Test
	public void configurationIsShownCopiedMailedAndUserDataCleared() {
		secret.findViewById(R.id.current_configuration).performClick();
		CurrentConfigurationActivity configuration = open(CurrentConfigurationActivity.class, secret);

		TextView text = (TextView) configuration.findViewById(R.id.ss_current_cfg_text);
		// The ids are read from KiwiPlugin at run time, so the expectation holds whatever the SDK
		// returns. The lines are joined with \n.
		String expected = "Application version: 1.0\nUser Id: " + KiwiPlugin.instance().getUserId()
				+ "\nApplication Install Id: " + KiwiPlugin.instance().getAppInstallId()
				+ "\nScenario Id: 5\nScenario Country: MX\nSubscription State: None\nFree days expiration date: 2026-12-31";
		assertEquals(expected, text.getText().toString());

		// Tapping the text copies all of it to the clipboard.
		text.performClick();
		ClipboardManager clipboard = (ClipboardManager) configuration.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		configuration.findViewById(R.id.ss_send_email).performClick();
		// The started intent wraps the mail intent under EXTRA_INTENT, as a chooser intent does.
		// The mailto body begins with the same text, URL-encoded.
		Intent mail = shadowOf(configuration).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:support@helpdesk.example?subject=PlayKids%20Config&body=Application%20version:%201.0"));

		configuration.findViewById(R.id.ss_clear_user_data).performClick();
		// Cancelling the first confirmation must send nothing. Only the positive button on the
		// second one asks Unity to clear its player prefs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		configuration.findViewById(R.id.ss_clear_user_data).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any posted work run before the messages are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("LoadDataManager.ClearPlayerPrefs:"), unityMessages());
	}

	@Test
	public void scenarioIsShownAsIndentedJson() throws Exception {
		// One value holds a comma, braces and escaped quotes, which the indenting must leave
		// untouched. The array must have each item put on its own line.
		Files.write(scenarioFile.toPath(), "{\"n\":\"a,{b} \\\"c\\\"\",\n\"a\":[1,2]}".getBytes(StandardCharsets.UTF_8));

		secret.findViewById(R.id.scenario).performClick();
		ScenarioActivity scenario = open(ScenarioActivity.class, secret);

		// Expected: a leading newline, one tab per nesting level and no space after a colon.
		assertEquals("\n{\n\t\"n\":\"a,{b} \\\"c\\\"\",\n\t\"a\":\n\t[\n\t\t1,\n\t\t2\n\t]\n}",
				((TextView) scenario.findViewById(R.id.ss_scenario_text)).getText().toString());
	}

	@Test
	public void contentShowsTheCountryCode() {
		secret.findViewById(R.id.content).performClick();
		ContentActivity content = open(ContentActivity.class, secret);

		assertEquals("MX", ((TextView) content.findViewById(R.id.ss_content_text)).getText().toString());
		content.findViewById(R.id.ss_content_back).performClick();
		assertTrue(content.isFinishing());
	}
}
