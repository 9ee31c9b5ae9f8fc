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

	private void updateScenarioAndWait(int id) throws InterruptedException {
		int before = UnityPlayer.messages.size();
		plugin.updateScenario(id);
		for (int i = 0; i < 500 && UnityPlayer.messages.size() == before; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void embeddedScenarioGoesToKiwiAndIsWrittenForUnity() throws Exception {
		File embedded = new File(unity.getFilesDir(), "embedded.json");
		Files.write(embedded.toPath(), ("{\"name\":\"Embedded\",\n\"parameters\":{\"allowed_videos_ids\":\"[\\\"12\\\",\\\"34\\\"]\","
				+ "\"title\":\"Tom &amp; Ana\"}}").getBytes(StandardCharsets.UTF_8));
		File scenario = new File(unity.getFilesDir(), "scenario.json");
		plugin.init(scenario.getPath(), embedded.getPath(), "pt_BR");

		plugin.synchronizeScenario();
		plugin.writeScenario(scenario.getPath());
		updateScenarioAndWait(7);
		plugin.synchronizeScenario();
		plugin.writeScenario(scenario.getPath());

		assertEquals(asList("ScenarioManager.ProcessScenario:Scenario == null", "ScenarioManager.UpdateScenarioCallback:ok",
				"ScenarioManager.Synchronize:", "ScenarioManager.ProcessScenario:ok"), unityMessages());
		assertEquals("{\"id\":7,\"name\":\"scenario_7\",\"parameters\":{\"allowed_videos_ids\":\"12,34\",\"title\":\"Tom & Ana\"}}",
				new String(Files.readAllBytes(scenario.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void unreadableOrUnwritableScenarioFilesAreReportedToUnity() throws Exception {
		File embedded = new File(unity.getFilesDir(), "embedded.json");
		Files.write(embedded.toPath(), "{\"name\":\"Embedded\"}".getBytes(StandardCharsets.UTF_8));
		plugin.init(unity.getFilesDir().getPath(), new File(unity.getFilesDir(), "missing.json").getPath(), "es");
		updateScenarioAndWait(1);

		plugin.init(unity.getFilesDir().getPath(), embedded.getPath(), "es");
		updateScenarioAndWait(1);
		plugin.writeScenario(unity.getFilesDir().getPath());

		assertEquals(asList("ScenarioManager.UpdateScenarioCallback:error", "ScenarioManager.UpdateScenarioCallback:ok",
				"ScenarioManager.ProcessScenario:Scenario error"), unityMessages());
	}
}
