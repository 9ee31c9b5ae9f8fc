/*
 * Keeps a per-language scenario fetched from KiwiPlugin in step with the Unity object
 * ScenarioManager, either writing it to disk as JSON or replacing it with the contents of an
 * embedded file. One shared instance holds the file paths and the two-letter language set by init,
 * so init has to run before synchronizeScenario, writeScenario or updateScenario read them. Writes
 * and updates run on new threads and report their outcome to Unity only through SendMessageToUnity
 * callbacks. In this class the activity field is passed only to LogUtils;
 * UnityPlayerActivity.onCreate assigns it.
 */
package com.drabeza.playkids;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.drabeza.kiwi.sdk.api.model.Scenario;
import com.drabeza.playkids.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class ScenarioPlugin {

	private static ScenarioPlugin instance;

	private String mScenarioFilePath = null;
	private String mEmbeddedScenarioFilePath = null;
	private String mLanguage = "";
	public UnityPlayerActivity activity;
	private Scenario mScenarioKiwi = null;

	/**
	 * Creates the shared instance on the first call; later calls return that same object, so the
	 * fields set by init and onCreate persist between calls.
	 */
	public static ScenarioPlugin instance() {

		if (instance == null)
			instance = new ScenarioPlugin();

		return instance;
	}

	private void notifyUnityScenarioIsReady() {
		UnityPlayerActivity.SendMessageToUnity("ScenarioManager",
				"Synchronize", "");
	}

	public void init(String scenariofilePath, String embeddedScenarioFilePath, String language) {

		mScenarioFilePath = scenariofilePath;
		mEmbeddedScenarioFilePath = embeddedScenarioFilePath;
		// Keeps only the first two characters, so "pt_BR" becomes "pt"; a language shorter than
		// two characters throws StringIndexOutOfBoundsException, after the two paths have already
		// been stored.
		mLanguage = language.substring(0, 2);
		LogUtils.i(activity, "[ScenarioPlugin] init: " + mLanguage);
	}

	public void synchronizeScenario() {

		try {
			// The fetched scenario is stored for later use; Unity gets Synchronize only when Kiwi
			// returns one, and otherwise the call just logs.
			mScenarioKiwi = KiwiPlugin.instance().getScenario(mLanguage);
			if (mScenarioKiwi != null)
				notifyUnityScenarioIsReady();
			else
				LogUtils.i(activity, "[ScenarioPlugin] Kiwi not initialized yet");

		} catch (Exception e) {
			LogUtils.e(activity, "Error on synchronizeScenario", e);
		}

	}

	/**
	 * Rewrites allowed_videos_ids in place as a bare comma-separated list: the string ["a","b"]
	 * loses its brackets and then its quotes, becoming a,b. Because the map comes from an
	 * unchecked cast, a non-string value fails with ClassCastException, which the caller's catch
	 * reports.
	 */
	private void processApplicationParameters(Map<String, String> parameters) {
		if (parameters != null && parameters.containsKey("allowed_videos_ids")) {
			// remove brackets, backslashes and quotes
			String allowedVideosIds = parameters.get("allowed_videos_ids").replace("[", "").replace("]", "").replace("\\", "").replace("\"", "");
			parameters.put("allowed_videos_ids", allowedVideosIds);
		}
	}
 
	private void writeScenarioKiwi(final String filePath,final  String language) {

		LogUtils.i(activity, "[ScenarioPlugin] WriteScenarioKiwi");

		// The fetch and the file write both happen off the calling thread; Unity learns the result
		// only from ProcessScenario with "ok", "Scenario error" or "Scenario == null".
		Runnable runnable = new Runnable() {
			public void run() {

				mScenarioKiwi = KiwiPlugin.instance().getScenario(language);

				if (mScenarioKiwi != null) {

					try {
						
						LogUtils.i(activity, "[ScenarioPlugin] mScenario ok");

						// Without HTML escaping Gson leaves "=", "&", "<", ">" and "'" readable; the
						// escapes that JSON needs stay.
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						// The scenario is round-tripped through a JSON tree into a plain Map so
						// keys can be edited generically; Gson reads every JSON number in that Map
						// as a Double.
						JsonElement je = gson.toJsonTree(mScenarioKiwi);
						Map<String, Object> javaRootMapObject = new Gson()
								.fromJson(je, Map.class);

						Map<String, String> params = (Map<String, String>) javaRootMapObject
								.get("parameters");
						if (params != null) {
							processApplicationParameters(params);
							javaRootMapObject.put("parameters", params);
						}
						// Putting the original Long back makes the id serialize as 42 rather than
						// 42.0.
						Long id = mScenarioKiwi.getScenarioId();
						if (id != null) {
							// force the id parameter to be a Long and not a Double
							javaRootMapObject.put("id", id); 
						}
						// force default name
						javaRootMapObject.put("name", "scenario_" + id);

						// When id is null the name above is "scenario_null". After serialization,
						// unescapeHtml4 turns HTML entities left in string values, such as &amp;,
						// back into characters.
						String json = gson.toJson(javaRootMapObject);
						json = StringEscapeUtils.unescapeHtml4(json);

						// Uses the field, which writeScenario sets just before starting this
						// thread. getBytes uses the platform charset, which is UTF-8 on Android.
						FileOutputStream fout = new FileOutputStream(mScenarioFilePath);
						try {
							fout.write(json.getBytes());
						} finally {
							fout.close();
						}

						LogUtils.i(activity, "[ScenarioPlugin] Scenario written: "
								+ json);

						UnityPlayerActivity.SendMessageToUnity(
								"ScenarioManager", "ProcessScenario", "ok");

					} catch (Exception e) {
						LogUtils.i(activity, "[ScenarioPlugin] Could Not Write scenario file. "
										+ e.getMessage());
						UnityPlayerActivity.SendMessageToUnity(
								"ScenarioManager", "ProcessScenario",
								"Scenario error");
					}

				} else {

					LogUtils.i(activity, "[ScenarioPlugin]  scenario == null");
					UnityPlayerActivity.SendMessageToUnity("ScenarioManager",
							"ProcessScenario", "Scenario == null");
				}

			}

		};

		Thread thread = new Thread(runnable);
		thread.start();

	}

	public void writeScenario(String filePath) {

		mScenarioFilePath = filePath;
		LogUtils.i(activity, "[ScenarioPlugin]  WriteScenario");
		writeScenarioKiwi(mScenarioFilePath, mLanguage);
	}

	/**
	 * Reads the whole embedded file, joining lines with no separator so line breaks are dropped,
	 * then hands the text to Kiwi under the given id. Unity gets "ok" only if setScenario returns
	 * normally. The inner catch closes the reader and reports "error"; the outer catch covers a
	 * file that cannot be opened.
	 */
	public void updateScenarioKiwi(final int integerId) {

		try {

			BufferedReader br = new BufferedReader(new FileReader(mEmbeddedScenarioFilePath));
			
			try {

			    StringBuilder sb = new StringBuilder();
			    String line = br.readLine();

			    while (line != null) {
			        sb.append(line);
			        line = br.readLine();
			    }
			    br.close();
			    String scenarioJson = sb.toString();
			    
			    LogUtils.i(activity, "[ScenarioPlugin] Scenario read: "	+ scenarioJson);
			    LogUtils.i(activity, "[ScenarioPlugin] updateScenarioKiwi");
				
				// Boxes the int id as a Long, so 7 becomes 7L.
				KiwiPlugin.instance().setScenario(new Long(integerId), scenarioJson);

				UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "ok");
				
			}catch(Exception e){
				br.close();
				UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "error");
			}
		} catch (Exception e) {
			UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "error");
		}

	}

	/**
	 * Runs updateScenarioKiwi on a new thread. That method already reports its own errors, so this
	 * catch only sees exceptions that escape it, such as a failure inside one of its error
	 * reports.
	 */
	public void updateScenario(final int id) {

		LogUtils.i(activity, "[ScenarioPlugin] updateScenario");

		Runnable runnable = new Runnable() {

			public void run() {
				try {
					updateScenarioKiwi(id);
				} catch (Exception e) {
					UnityPlayerActivity.SendMessageToUnity("ScenarioManager", "UpdateScenarioCallback", "error");
				}

			}

		};

		Thread thread = new Thread(runnable);
		thread.start();
	}
}
