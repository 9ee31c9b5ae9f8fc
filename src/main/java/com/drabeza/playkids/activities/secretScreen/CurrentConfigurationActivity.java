/*
 * Debug screen that shows the app's current configuration as text and offers three actions on it.
 * onCreate builds the text from the package version, the Kiwi plugin's user and install ids, and
 * four values passed as intent extras under SecretScreenActivity's keys. It then wires every view
 * to the single onClick. Tapping the text copies it to the clipboard, and the email row opens a
 * mail chooser prefilled with it. The clear row asks for confirmation before sending Unity a
 * message to clear the saved player data.
 */
package com.drabeza.playkids.activities.secretScreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.UnityPlayerActivity;
import com.drabeza.playkids.analytics.AnalyticsManager;
import com.drabeza.playkids.utils.Utils;

public class CurrentConfigurationActivity extends Activity implements View.OnClickListener{
	
	private TextView backTextView;
	private TextView currentCfgTextView;
	
	private LinearLayout sendEmailLayout;
	private LinearLayout clearPlayerPrefsLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsManager.onCreate(this);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.ss_current_configuration_layout);
		
		backTextView = (TextView) findViewById(R.id.ss_current_cfg_back);
		backTextView.setOnClickListener(this);
		
		currentCfgTextView = (TextView) findViewById(R.id.ss_current_cfg_text);
		currentCfgTextView.setOnClickListener(this);
		FillCurrentConfigurationData(currentCfgTextView);
		
		sendEmailLayout = (LinearLayout) findViewById(R.id.ss_send_email);
		sendEmailLayout.setOnClickListener(this);
		
		clearPlayerPrefsLayout = (LinearLayout) findViewById(R.id.ss_clear_user_data);
		clearPlayerPrefsLayout.setOnClickListener(this);
	}
	
	/**
	 * The caller must have put the extras on the intent. Keys it did not set give null strings,
	 * which String.format prints as "null".
	 */
	private void FillCurrentConfigurationData(TextView currentCfgTextView)
	{
		Bundle bundle = getIntent().getExtras();
		
		String appVersion = getAppVersion();
		String userId = KiwiPlugin.instance().getUserId();
		String appInstallId = KiwiPlugin.instance().getAppInstallId();
		String scenarioId = bundle.getString(SecretScreenActivity.EXTRA_SCENARIO_ID);
		String countryCode = bundle.getString(SecretScreenActivity.EXTRA_COUNTRY_CODE);
		String subscriptionState = bundle.getString(SecretScreenActivity.EXTRA_SUBSCRIPTION_STATE);
		String freeDaysExpirationDate = bundle.getString(SecretScreenActivity.EXTRA_FREE_DAYS_EXPIRATION_DATE);
		
		// The positional specifiers %1$s to %7$s tie each label to the argument in the same
		// position of the format call below.
		String currentCfg = "Application version: %1$s\n" +
							"User Id: %2$s\n"  +
							"Application Install Id: %3$s\n" +
							"Scenario Id: %4$s\n" +
							"Scenario Country: %5$s\n" +
							"Subscription State: %6$s\n" +
							"Free days expiration date: %7$s";
		
		currentCfg = String.format(currentCfg, appVersion, userId, appInstallId, 
											   scenarioId, countryCode, subscriptionState, freeDaysExpirationDate);
		
		currentCfgTextView.setText(currentCfg);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsManager.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.onResume(this);
	}

	@Override
	public void onClick(View view) {
		// Views are told apart by comparing ids with the fields set in onCreate, so each clickable
		// view needs a distinct id.
		if(view.getId() == backTextView.getId())
		{
			finish();
		}
		else if(view.getId() == currentCfgTextView.getId())
		{
			// ClipData and this ClipboardManager exist only from Honeycomb on, so on older devices
			// tapping the text does nothing.
			if (Utils.hasHoneycomb()) {
				copyToClipboard(currentCfgTextView.getText().toString());
			}
		}
		else if(view.getId() == clearPlayerPrefsLayout.getId())
		{
			clearPlayerPrefs();
		}
		else if(view.getId() == sendEmailLayout.getId())
		{
			sendEmail(currentCfgTextView.getText().toString());
		}
	}
	
	/**
	 * Returns versionName from the package manager, or an empty string when the lookup throws, so
	 * building the display text does not fail on this value.
	 */
	private String getAppVersion()
	{
		String appVersion = "";
		try{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch(Exception e){
			Log.w("SecretScreen", "Error trying to retrieve app version!");
		}
		return appVersion;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipboard(String text)
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("PlayKids", text);
		clipboard.setPrimaryClip(clip);	
		
		String toastText = "Text copied to clipboard!";
		showToast(toastText, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Builds a mailto URI that carries the subject and the configuration text as its body, then
	 * lets the user pick a mail app through a chooser.
	 */
	private void sendEmail(String message)
	{
		String subject = "PlayKids Config";
		String email = "support@helpdesk.example";
		
		StringBuffer mailAddress = new StringBuffer();
		mailAddress.append("mailto:");
		mailAddress.append(email);
		mailAddress.append("?subject=");
		mailAddress.append(subject);
		mailAddress.append("&body=");
		mailAddress.append(message);
		
		// Only spaces are percent-encoded; for example "User Id: 7" becomes "User%20Id:%207". All
		// other characters, including the newlines of the config text, reach Uri.parse unchanged.
		String mailUri = mailAddress.toString().replace(" ", "%20");
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailUri));
		startActivity(Intent.createChooser(i, "Contact Developer"));
	}
	
	private void clearPlayerPrefs()
	{
		// One listener serves both dialog buttons and branches on which one was pressed; only the
		// positive button does anything.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// Sends the ClearPlayerPrefs message to the LoadDataManager object through
		        	// UnityPlayerActivity with a null argument, then asks the user to restart.
		        	UnityPlayerActivity.SendMessageToUnity("LoadDataManager", "ClearPlayerPrefs", null);
		        	showToast("Cleared all user data!\nPlease restart the application.", Toast.LENGTH_LONG);
		            break;
		
		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure that you want to permanently delete all user data?").setPositiveButton("Yes, I'm sure!", dialogClickListener)
		    .setNegativeButton("Cancel", dialogClickListener).show();
	}
	
	private void showToast(CharSequence text, int duration) {
		
		Context context = getApplicationContext();
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
