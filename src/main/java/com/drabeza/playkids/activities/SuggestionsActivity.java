/*
 * Collects an improvement suggestion and hands it to the feedback plugin, together with a JSON
 * bundle of app and device details. onCreate decides once whether an account email is available.
 * If it is, the email row is hidden and that address is used; otherwise onClick reads and
 * validates the typed address. The KiwiPlugin session is opened in onStart and closed in onStop,
 * so it spans the time the screen is visible.
 */
package com.drabeza.playkids.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drabeza.playkids.FeedbackPlugin;
import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.utils.AccountUtils;
import com.drabeza.playkids.utils.LogUtils;
import com.drabeza.playkids.utils.RegExpUtils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SuggestionsActivity 	extends Activity 
									implements View.OnClickListener{

	private EditText etEmail;
	private EditText etComment;
	
	private Button btSend;
	
	private ProgressDialog progressDialog;
	
	private LinearLayout llEmail;
	
	
	/**
	 * Holds the account email from onCreate, or, when no account email exists, the trimmed text
	 * typed into the email field at the moment of the click.
	 */
	private String email;
	/**
	 * True when an account email was found; it makes onClick skip both reading and validating the
	 * email field.
	 */
	private boolean isEmailAccount = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.suggestion_layout);
		
		email = AccountUtils.getEmail(this);
		
		if(StringUtils.isNotBlank(email)) {
			isEmailAccount = true;
			llEmail = (LinearLayout)findViewById(R.id.suggestion_layout_ll_email);
			llEmail.setVisibility(View.GONE);
		}
		
		etEmail = (EditText)findViewById(R.id.suggestion_layout_email);
		etComment = (EditText)findViewById(R.id.suggestion_layout_comment);
		
		btSend = (Button)findViewById(R.id.suggestion_layout_send);
		btSend.setOnClickListener(this);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start session
		KiwiPlugin.instance().startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Stop session
		KiwiPlugin.instance().stopSession(this);
	}
	
	@Override
	public void onClick(View view) {
		try {
			
			if(!isEmailAccount) {
				// Trimming means an address made only of spaces is treated as blank by the check
				// below.
				email = etEmail.getText().toString().trim();
			}
			
			String comment = etComment.getText().toString().trim();
			
			// isNotBlank is negated, so null, empty and whitespace-only values all count as
			// missing. The email is only checked when the user had to type it.
			if((!isEmailAccount && !StringUtils.isNotBlank(email)) ||
					!StringUtils.isNotBlank(comment)) {
				Toast.makeText(this, getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
			} else if (!isEmailAccount && !RegExpUtils.isValidEmail(email)) {
				Toast.makeText(this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();					
			} else {
				progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
				
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				HashMap<String, String> extraInfo = new HashMap<String, String>();
				extraInfo.put("helpdesk_platform", "TELCEL");
				extraInfo.put("app_version_code", String.valueOf(pInfo.versionCode));
				extraInfo.put("comment_type", "improvement");

				// The http.agent system property may be unset, so a null or blank value is
				// replaced with an empty string before it goes into the JSON map.
				String userAgent = System.getProperty("http.agent");
				userAgent = StringUtils.isNotBlank(userAgent) ? userAgent : "";
				extraInfo.put("user_agent", userAgent);
				FeedbackPlugin.instance().sendFeedback(3, 3, email, comment, new Gson().toJson(extraInfo));
			}
		} catch(Exception e) {
			LogUtils.e(this, "Error on send suggestion", e);
		} finally {
			// This runs after success, after a validation toast or after any caught exception, so
			// a dialog shown by this click is always dismissed when the click handler ends.
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}
}
