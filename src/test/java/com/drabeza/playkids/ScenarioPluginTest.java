/*
 * Exercises ScenarioPlugin against real files in the app's files directory, waiting each time for
 * a reply it sends to Unity from another thread. The first test follows the embedded scenario
 * through synchronize, write, update and a second write, and checks how values are escaped in the
 * written file. The second test checks that a missing embedded file and a directory used as output
 * are reported to Unity as errors.
 */
package com.drabeza.playkids;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ScenarioPluginTest extends AppTest {

	private final ScenarioPlugin plugin = ScenarioPlugin.instance();

	/** Both calls answer Unity from their own thread. */
	private static void andWait(Runnable call) throws InterruptedException {
		// The count taken before the call lets the loop see when the reply arrives. It polls up to
		// 500 times at 10 ms, about five seconds, then carries on so the assertions fail instead
		// of hanging.
		int before = UnityPlayer.messages.size();
		call.run();
		for (int i = 0; i < 500 && UnityPlayer.messages.size() == before; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void embeddedScenarioGoesToKiwiAndIsWrittenForUnity() throws Exception {
		File embedded = new File(unity.getFilesDir(), "embedded.json");
		// The parameters hold an escaped JSON array, an HTML entity, escaped quotes, a backslash
		// and a newline, so the written file shows how each one is rewritten.
		Files.write(embedded.toPath(), ("{\"name\":\"Embedded\",\n\"parameters\":{\"allowed_videos_ids\":\"[\\\"12\\\",\\\"34\\\"]\","
				+ "\"title\":\"Tom &amp; Ana\",\"note\":\"a \\\"b\\\" c\\\\d\\ne\"}}").getBytes(StandardCharsets.UTF_8));
		File scenario = new File(unity.getFilesDir(), "scenario.json");
		plugin.init(scenario.getPath(), embedded.getPath(), "pt_BR");

		plugin.synchronizeScenario();
		// Writing before any update gives Unity the Scenario == null reply, which comes first in
		// the expected list, so the first synchronize sent nothing.
		andWait(() -> plugin.writeScenario(scenario.getPath()));
		andWait(() -> plugin.updateScenario(7));
		plugin.synchronizeScenario();
		andWait(() -> plugin.writeScenario(scenario.getPath()));

		assertEquals(asList("ScenarioManager.ProcessScenario:Scenario == null", "ScenarioManager.UpdateScenarioCallback:ok",
				"ScenarioManager.Synchronize:", "ScenarioManager.ProcessScenario:ok"), unityMessages());
		// Id 7 and name scenario_7 come from the update. The array becomes comma-separated ids and
		// &amp; becomes &, while the quotes, backslash and newline stay escaped.
		assertEquals("{\"id\":7,\"name\":\"scenario_7\",\"parameters\":{\"allowed_videos_ids\":\"12,34\",\"title\":\"Tom & Ana\",\"note\":\"a \\\"b\\\" c\\\\d\\ne\"}}",
				new String(Files.readAllBytes(scenario.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void unreadableOrUnwritableScenarioFilesAreReportedToUnity() throws Exception {
		File embedded = new File(unity.getFilesDir(), "embedded.json");
		Files.write(embedded.toPath(), "{\"name\":\"Embedded\"}".getBytes(StandardCharsets.UTF_8));
		// The embedded file does not exist, so this update replies error.
		plugin.init(unity.getFilesDir().getPath(), new File(unity.getFilesDir(), "missing.json").getPath(), "es");
		andWait(() -> plugin.updateScenario(1));

		plugin.init(unity.getFilesDir().getPath(), embedded.getPath(), "es");
		andWait(() -> plugin.updateScenario(1));
		// The files directory itself cannot be written as a file, so Unity gets Scenario error.
		andWait(() -> plugin.writeScenario(unity.getFilesDir().getPath()));

		assertEquals(asList("ScenarioManager.UpdateScenarioCallback:error", "ScenarioManager.UpdateScenarioCallback:ok",
				"ScenarioManager.ProcessScenario:Scenario error"), unityMessages());
	}
}
