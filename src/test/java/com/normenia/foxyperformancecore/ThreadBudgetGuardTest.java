/*
 * Tests ThreadBudgetGuard.apply against a JUnit temporary config folder for each test. Each test
 * writes the given mod files, calls apply, and then compares the returned caps, change list and
 * failure list, as well as the file text left on disk. The game is started first because the
 * expected caps of loading 2, client 2 and worldgen 1 depend on the test game's settings.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The caps with the test game's settings on 8 processors and a 1 GiB heap: loading 2, client 2, worldgen 1. */
class ThreadBudgetGuardTest {
	@BeforeAll
	static void startGame() throws Exception {
		// ensureInitialized runs TestGame's static initializer, and with it the game start, before
		// any test.
		MethodHandles.lookup().ensureInitialized(TestGame.class);
	}

	/**
	 * Each map key is a path under config, and its folders are created first, for example
	 * euphoria_patcher for settings.toml.
	 */
	private static ThreadBudgetGuard.Result apply(Path config, Map<String, String> files) throws Exception {
		for (var file : files.entrySet()) {
			Files.createDirectories(config.resolve(file.getKey()).getParent());
			Files.writeString(config.resolve(file.getKey()), file.getValue());
		}
		return ThreadBudgetGuard.apply(config);
	}

	@Test
	void capsLowerOnlyWhatIsAboveTheCap(@TempDir Path config) throws Exception {
		// A mix of cases: values the caps leave untouched (fml 9, Flywheel 0), values rewritten to
		// 2 (Sodium 0, Alex's Mobs -1), and 99999999999, which does not fit an int.
		ThreadBudgetGuard.Result result = apply(config, Map.of(
			"fml.toml", "maxThreadsLimit = 9\n",
			"flywheel-client.toml", "workerThreads = 0\n",
			"sodium-options.json", "{\"chunk_builder_threads\": 0}",
			"amc.json", "{\"pathfindingThreads\": -1}",
			"scalablelux.properties", "parallelism = 99999999999\n"));
		// In the order loading, client, worldgen.
		assertEquals(List.of(2, 2, 1), List.of(result.loadingCap(), result.clientCap(), result.worldgenCap()));
		assertEquals(List.of("Sodium chunk_builder_threads: 0 -> 2", "Alex's Mobs pathfindingThreads: -1 -> 2"), result.changes());
		// The number that cannot be parsed becomes a failure entry naming the exception; apply
		// does not throw it.
		assertEquals(List.of("ScalableLux parallelism: NumberFormatException - For input string: \"99999999999\""), result.failures());
		// Unchanged files keep their exact text, trailing newline included.
		assertEquals("maxThreadsLimit = 9\n", Files.readString(config.resolve("fml.toml")));
		assertEquals("workerThreads = 0\n", Files.readString(config.resolve("flywheel-client.toml")));
		// Only the value changes; the key, spacing and braces stay as they were written.
		assertEquals("{\"pathfindingThreads\": 2}", Files.readString(config.resolve("amc.json")));
	}

	@Test
	void replacementsKeepTheirDelimiters(@TempDir Path config) throws Exception {
		// c2me supplies three changes (replaceImpl, the quoted "default" and 12), Euphoria Patcher
		// and Collective one each, and Xaero's FALSE none, which gives the 5 checked below.
		ThreadBudgetGuard.Result result = apply(config, Map.of(
			"c2me.toml", "[ioSystem]\n  replaceImpl = true\n[general]\n  globalExecutorParallelism = \"default\"\n  maxConcurrentChunkLoads = 12\n",
			"euphoria_patcher/settings.toml", "doUpdateChecking = \"true\"\n",
			"xaero/world-map/client.cfg", "update_notifications = FALSE\n",
			"collective.json5", "{\"enableUpdateChecker\": true}"));
		// The list is passed as the failure message, so a wrong count shows what changed.
		assertEquals(5, result.changes().size(), result.changes().toString());
		// The quoted "default" becomes a bare 1, while the indentation and section headers are
		// kept.
		assertEquals("[ioSystem]\n  replaceImpl = false\n[general]\n  globalExecutorParallelism = 1\n  maxConcurrentChunkLoads = 2\n", Files.readString(config.resolve("c2me.toml")));
		// Here the quotes around the value are kept while "true" becomes "none".
		assertEquals("doUpdateChecking = \"none\"\n", Files.readString(config.resolve("euphoria_patcher/settings.toml")));
		assertEquals("update_notifications = FALSE\n", Files.readString(config.resolve("xaero/world-map/client.cfg")));
		assertEquals("{\"enableUpdateChecker\": false}", Files.readString(config.resolve("collective.json5")));
	}
}
