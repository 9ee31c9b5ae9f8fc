/*
 * Displays a scenario file as indented JSON text. onCreate reads the file path from the intent
 * extras, and ReadTextFile loads the file into one string. formatJsonString then adds line breaks
 * and tab indents before the result is set on the text view. The back label finishes the screen.
 */
package com.drabeza.playkids.activities.secretScreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabeza.playkids.R;
import com.drabeza.playkids.analytics.AnalyticsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;

public class ScenarioActivity extends Activity implements View.OnClickListener{
	
	private TextView backTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsManager.onCreate(this);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.ss_scenario_layout);
		
		backTextView = (TextView) findViewById(R.id.ss_scenario_back);
		backTextView.setOnClickListener(this);
		
		TextView scenarioTextView = (TextView) findViewById(R.id.ss_scenario_text);
		FillContentData(scenarioTextView);
	}
	
	
	private void FillContentData(TextView scenarioTextView)
	{
		Bundle bundle = getIntent().getExtras();
		String scenarioFilePath = bundle.getString(SecretScreenActivity.EXTRA_SCENARIO_FILE_PATH);
				
		String scenarioText = formatJsonString(ReadTextFile(scenarioFilePath));
		scenarioTextView.setText(scenarioText);
	}
	
	/**
	 * Joins the lines with no separator, so the file's line breaks are dropped. Any error,
	 * including a null or missing path, is printed, and whatever was read so far is returned
	 * (empty if nothing was read).
	 */
	private String ReadTextFile(String filePath) {
		String text = "";
		FileInputStream inputStream = null;
		try {
			File scenarioFile = new File(filePath);
			inputStream = new FileInputStream(scenarioFile);

			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = reader.readLine();
			while (line != null) {
				text = text + line;
				line = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return text;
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
		if(view.getId() == backTextView.getId())
		{
			finish();
		}
	}
	
	/**
	 * Walks the text once, tracking whether it is inside a string literal and whether the last
	 * character left a pending backslash, so commas and brackets inside strings are copied
	 * unchanged. Outside strings, a comma is followed by a newline and the current indent. An
	 * opening bracket goes on its own line and adds a tab, and a closing bracket removes one tab.
	 * Example: {"a":[1,2]} becomes "\n{\n\t\"a\":\n\t[\n\t\t1,\n\t\t2\n\t]\n}", including the
	 * leading newline.
	 */
	private String formatJsonString(String json) {
		
		String formatedJson = "";
		
		if(StringUtils.isBlank(json))
			formatedJson = "";
		else{
			
			StringBuilder sb = new StringBuilder();
			
			String indentString = "";
			boolean isInsideQuote = false;
			boolean metCharacterScape = false;
			for (int i = 0; i < json.length(); i++) {
				char letter = json.charAt(i);
				switch(letter) {
					
				case '"':
					if(!metCharacterScape)
						isInsideQuote = !isInsideQuote;
					metCharacterScape = false;
					break;
					
				case '\\':
					// Toggling lets a double backslash cancel out, so only an odd run of
					// backslashes keeps the following quote from ending or starting a string.
					metCharacterScape = !metCharacterScape;
					break;
					
				default:
					metCharacterScape = false;
					break;
				}
				
				if(isInsideQuote || metCharacterScape) {
					sb.append(letter);
				} else {
					switch (letter) {
					
					case ',':
						sb.append(letter + "\n" + indentString);
						break;
			
					case '[':
					case '{':
						sb.append("\n" + indentString + letter + "\n");
						indentString = indentString + "\t";
						sb.append(indentString);
						break;
						
					case ']':
					case '}':
						// replaceFirst on an empty indent changes nothing, so extra closing
						// brackets leave the indent empty instead of failing.
						indentString = indentString.replaceFirst("\t", "");
						sb.append("\n" + indentString + letter);
						break;
			
					default:
						sb.append(letter);
						break;
					}

				}
			}
			formatedJson = sb.toString();
		}
		
		return formatedJson;
	}
}
