// Part of the stand-in for the Kiwi back end SDK (the maker's own, not served here): the scenario
// model, with the fields its JSON has.
package com.drabeza.kiwi.sdk.api.model;

import java.util.Map;

public class Scenario {

	public Long id;
	public String name;
	public Map<String, String> parameters;

	public Long getScenarioId() {
		return id;
	}
}
