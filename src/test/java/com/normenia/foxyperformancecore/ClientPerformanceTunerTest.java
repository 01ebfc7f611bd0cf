/*
 * Checks ClientPerformanceTuner.repairDynamicThresholds against small threshold objects and frame
 * caps, asserting both the returned changed flag and the edited JSON.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class ClientPerformanceTunerTest {
	/**
	 * Parses the text, asserts the changed flag, and returns the same object that the repair
	 * edited in place.
	 */
	private static JsonObject repaired(String before, int frameCap, boolean changed) {
		JsonObject json = JsonParser.parseString(before).getAsJsonObject();
		assertEquals(changed, ClientPerformanceTuner.repairDynamicThresholds(json, frameCap));
		return json;
	}

	@Test
	void unreachableMaximumIsLoweredBelowTheFrameCap() {
		assertEquals(115, repaired("{minFps:30,maxFps:120}", 120, true).get("maxFps").getAsInt());
		// A maximum below the minimum is rewritten too: minFps 110 and maxFps 100 under a cap of
		// 259 become maxFps 130.
		assertEquals(130, repaired("{minFps:110,maxFps:100}", 259, true).get("maxFps").getAsInt());
		// Unlimited frames (260 or more) and a reachable maximum need nothing.
		repaired("{minFps:30,maxFps:200}", 260, false);
		// No room above minFps leaves the maximum as it is.
		repaired("{minFps:60,maxFps:300}", 70, false);
		// Without a minFps field the object is left alone, even though 300 is far above the cap of
		// 60.
		repaired("{maxFps:300}", 60, false);
	}

	@Test
	void adjustmentsAreSmoothed() {
		JsonObject json = repaired("{minFps:30,maxFps:100,increaseStep:3,cooldownSeconds:4.5}", 144, true);
		// A step of 3 is cut to 1 and a cooldown of 4.5 seconds is raised to 12; values already at
		// 1 and 12 report no change.
		assertEquals(1, json.get("increaseStep").getAsInt());
		assertEquals(12.0, json.get("cooldownSeconds").getAsDouble());
		repaired("{minFps:30,maxFps:100,increaseStep:1,cooldownSeconds:12}", 144, false);
	}
}
