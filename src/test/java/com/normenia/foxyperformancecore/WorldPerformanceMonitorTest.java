/*
 * Starts a measurement on the shared test server with 5 seconds and checks that stop ignores
 * another server, that the first real stop writes world-performance-latest.json with its reason
 * and a requested time of 10 seconds, and that a second stop returns false.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class WorldPerformanceMonitorTest {
	@Test
	void clampedMeasurementStopsOnceForItsOwnServer() throws Exception {
		MinecraftServer server = TestGame.SERVER;
		WorldPerformanceMonitor monitor = new WorldPerformanceMonitor();
		assertTrue(monitor.start(server, 5));
		// A separate server instance is turned away, so the measurement keeps running for its own.
		assertFalse(monitor.stop(new MinecraftServer(Path.of(".")), "another server"));
		assertTrue(monitor.stop(server, "test"));
		var report = TestGame.json("config/foxyperformance/world-performance-latest.json");
		assertEquals("test", report.get("reason").getAsString());
		// 10 although 5 was asked for, since the measurement is clamped.
		assertEquals(10, report.get("requestedSeconds").getAsInt());
		assertFalse(monitor.stop(server, "stopped twice"));
	}
}
