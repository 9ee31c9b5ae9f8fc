/*
 * Hub of the secret debug screens. onCreate stores five values from the launching intent's extras,
 * and each tap in onClick starts a child screen with just the values it needs. The configuration
 * screen gets the country, scenario id, subscription state and free-days expiration date. The
 * scenario screen gets the file path, and the content screen gets the country code. The EXTRA_
 * constants are the keys that both this screen and its children use to read those values.
 */
package com.drabeza.playkids.activities.secretScreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeza.playkids.R;
import com.drabeza.playkids.analytics.AnalyticsManager;

public class SecretScreenActivity extends Activity implements View.OnClickListener{
	
	/**
	 * The keys are prefixed with the package name; renaming one changes what every screen reading
	 * that constant looks up.
	 */
	public static final String EXTRA_COUNTRY_CODE = "com.drabeza.playkids.countryCode";
	public static final String EXTRA_SCENARIO_ID = "com.drabeza.playkids.scenarioId";
	public static final String EXTRA_SUBSCRIPTION_STATE = "com.drabeza.playkids.subscriptionState";
	public static final String EXTRA_SCENARIO_FILE_PATH = "com.drabeza.playkids.scenarioFilePath";
	public static final String EXTRA_FREE_DAYS_EXPIRATION_DATE = "com.drabeza.playkids.freeDaysExpirationDate";
	
	private TextView backTextView;
	private LinearLayout currentCfgLayout;
	private LinearLayout scenarioLayout;
	
	private String countryCode;
	private String scenarioId;
	private String subscriptionState;
	private String scenarioFilePath;
	private String freeDaysExpirationDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsManager.onCreate(this);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.ss_secret_screen_layout);
		
		currentCfgLayout = (LinearLayout) findViewById(R.id.current_configuration);
		currentCfgLayout.setOnClickListener(this);
		
		scenarioLayout = (LinearLayout) findViewById(R.id.scenario);
		scenarioLayout.setOnClickListener(this);
		
		// The content row has no field, so onClick compares the clicked id against R.id.content
		// directly.
		findViewById(R.id.content).setOnClickListener(this);
		
		backTextView = (TextView) findViewById(R.id.ss_back);
		backTextView.setOnClickListener(this);
		
		// Values are copied into fields so the click handlers can forward them later. A key the
		// caller did not set stays null and is forwarded as null.
		Bundle bundle = getIntent().getExtras();
		countryCode = bundle.getString(EXTRA_COUNTRY_CODE);
		scenarioId = bundle.getString(EXTRA_SCENARIO_ID);
		subscriptionState = bundle.getString(EXTRA_SUBSCRIPTION_STATE);
		scenarioFilePath = bundle.getString(EXTRA_SCENARIO_FILE_PATH);
		freeDaysExpirationDate = bundle.getString(EXTRA_FREE_DAYS_EXPIRATION_DATE);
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
		if(view.getId() == currentCfgLayout.getId())
		{	
			StartCurrentConfigurationActivity();
		}
		else if(view.getId() == scenarioLayout.getId())
		{			
			StartScenarioActivity();
		}
		else if(view.getId() == R.id.content)
		{
			StartContentActivity();
		}
		else if(view.getId() == backTextView.getId())
		{			
			finish();
		}
	}
	
	/**
	 * The scenario file path is not passed here; CurrentConfigurationActivity reads only these
	 * four keys from its extras.
	 */
	private void StartCurrentConfigurationActivity()
	{
		Intent i = new Intent(this, CurrentConfigurationActivity.class);
		i.putExtra(EXTRA_COUNTRY_CODE, countryCode);
		i.putExtra(EXTRA_SCENARIO_ID, scenarioId);
		i.putExtra(EXTRA_SUBSCRIPTION_STATE, subscriptionState);
		i.putExtra(EXTRA_FREE_DAYS_EXPIRATION_DATE, freeDaysExpirationDate);
		startActivity(i);
	}
	
	private void StartContentActivity()
	{
		Intent i = new Intent(this, ContentActivity.class);
		i.putExtra(EXTRA_COUNTRY_CODE, countryCode);
		startActivity(i);
	}
	
	private void StartScenarioActivity()
	{
		Intent i = new Intent(this, ScenarioActivity.class);
		i.putExtra(EXTRA_SCENARIO_FILE_PATH, scenarioFilePath);
		startActivity(i);
	}
	
}
