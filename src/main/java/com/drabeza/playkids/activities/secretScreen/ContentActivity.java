/*
 * A one-screen viewer: the text is set once from the intent extra in onCreate, and the back button
 * finishes the activity.
 */
package com.drabeza.playkids.activities.secretScreen;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabeza.playkids.R;
import com.drabeza.playkids.activities.base.BaseActivity;

/**
 * Shows the content country code SecretScreenActivity forwards.
 */
public class ContentActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ss_content_layout);

		findViewById(R.id.ss_content_back).setOnClickListener(this);
		((TextView) findViewById(R.id.ss_content_text)).setText(
				getIntent().getStringExtra(SecretScreenActivity.EXTRA_COUNTRY_CODE));
	}

	@Override
	public void onClick(View view) {
		// Finishing without setting a result returns to whatever activity launched this one.
		finish();
	}
}
