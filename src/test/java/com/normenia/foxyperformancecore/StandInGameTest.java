/*
 * Checks what the mod left behind when the test game started with it: system properties, config
 * files it wrote or rewrote, log lines, reports, command replies, the log filter, the built-in fix
 * pack and the video settings redirect. Most tests only read files and logs under TestGame.DIR
 * that the start already produced. The measurement, log filter, video selection and screen tests
 * act on the running game and assert the outcome.
 */
package com.normenia.foxyperformancecore;

import static com.normenia.foxyperformancecore.TestGame.command;
import static com.normenia.foxyperformancecore.TestGame.json;
import static com.normenia.foxyperformancecore.TestGame.logged;
import static com.normenia.foxyperformancecore.TestGame.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import dev.streamsreflowing.core.grid.LowResGrid;

import java.nio.file.Files;
import java.util.List;

import me.flashyreese.mods.reeses_sodium_options.client.gui.SodiumVideoOptionsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

/** The mod's start, settings, setup, reports, commands, log filter, fix pack and screen redirect, through the stand-in game as its start joins the mod. */
class StandInGameTest {
	/**
	 * The test game's server, used to build a level and to read its data packs.
	 */
	private static final MinecraftServer SERVER = TestGame.SERVER;

	@Test
	void earlyLimitsAndStartupMarker() {
		// The common fork-join pool and the coroutine IO pool are expected to be limited to 2 and
		// 3 threads through system properties.
		assertEquals("2", System.getProperty("java.util.concurrent.ForkJoinPool.common.parallelism"));
		assertEquals("3", System.getProperty("kotlinx.coroutines.io.parallelism"));
		// The log must report that the earlier start left its in-progress marker. After load
		// completes, the marker is gone and a last-successful-start file exists.
		assertTrue(logged("The previous startup did not reach load-complete (marker: 2026-01-01T00:00:00Z)"));
		assertFalse(Files.exists(TestGame.DIR.resolve("config/foxyperformance/startup-in-progress.marker")));
		assertTrue(Files.exists(TestGame.DIR.resolve("config/foxyperformance/last-successful-start.txt")));
	}

	@Test
	void settingsFile() throws Exception {
		String settings = read("config/foxyperformance-common.toml");
		assertTrue(settings.contains("# Writes a small local report without telemetry or networking.\nwriteDiagnosticReport = true"));
		assertTrue(settings.contains("# Range: 5 ~ 32\nmaxSimulationDistance = 10"));
		// Blank lines count here too, because only lines starting with # are filtered out, so the
		// file must have exactly 27 lines that are not comments.
		assertEquals(27, settings.lines().filter(line -> !line.startsWith("#")).count());
		// The user's in-range edit is used; the out-of-range value fell back to its default.
		assertEquals(500, FoxyConfig.MAX_INVENTORY_PARTICLES.getAsInt());
		assertEquals(10, FoxyConfig.MAX_SIMULATION_DISTANCE.getAsInt());
	}

	@Test
	void threadBudgetCaps() throws Exception {
		// Each capped config is rewritten with only its new value, and each change is logged with
		// its old and new numbers, such as maxThreads going from 8 to 2.
		assertEquals("earlyWindowControl = true\nmaxThreads = 2\n", read("config/fml.toml"));
		assertEquals("{\n  \"max_particles\": 500\n}\n", read("config/inventory_particles.json5"));
		assertTrue(logged("Applied thread safety cap: NeoForge maxThreads: 8 -> 2"));
		assertTrue(logged("Applied thread safety cap: Inventory Particles max_particles: 3000 -> 500"));
	}

	@Test
	void clientTuning() throws Exception {
		// The simulation distance lands both in options.txt and in the running options. The
		// render-distance thresholds get maxFps 120 and step 1, while the backup keeps the old
		// maxFps of 300.
		assertTrue(read("options.txt").contains("simulationDistance:10"));
		assertEquals(10, Minecraft.getInstance().options.simulationDistance().get());
		JsonObject thresholds = json("config/dynamicrenderdistance.json");
		assertEquals(120, thresholds.get("maxFps").getAsInt());
		assertEquals(1, thresholds.get("increaseStep").getAsInt());
		assertEquals(300, json("config/dynamicrenderdistance.before-core-0.6.4.json").get("maxFps").getAsInt());
	}

	@Test
	void streamsReflowingSamplerCap() {
		// The sampler cap of 2 must be in force in the grid class, and its drop from 6 must be
		// logged.
		assertEquals(2, LowResGrid.samplerMaximum());
		assertTrue(logged("Runtime pool cap: Streams Reflowing sampler 6 -> 2 workers"));
	}

	@Test
	void menuVideoByWindowSize() throws Exception {
		// The leftover marker made this a recovery start, which keeps 1080p.
		JsonObject selection = json("config/foxyperformance/video-selection.json");
		assertEquals("render_1080p_60.mp4", selection.get("selectedVideo").getAsString());
		assertTrue(selection.get("recoveryMode").getAsBoolean());
		assertTrue(read("config/fancymenu/customization/title_screen.txt").contains("/render_1080p_60.mp4"));
		// With false as the second argument, apply picks the 1440p video and rewrites the title
		// screen file to point at it.
		assertEquals("render_1440p_60.mp4", DynamicVideoSelector.apply(TestGame.DIR.resolve("config"), false).selectedVideo());
		assertTrue(read("config/fancymenu/customization/title_screen.txt").contains("/render_1440p_60.mp4"));
	}

	@Test
	void menuAudio() throws Exception {
		// The title screen layout must point its audio at the bundled file.
		assertTrue(read("config/fancymenu/customization/title_screen.txt").contains("audio = /config/fancymenu/assets/fondo.wav"));
	}

	@Test
	void loadCompleteReport() throws Exception {
		JsonObject report = json("config/foxyperformance/load-complete.json");
		// The report is expected to count 3 loaded mods and 8 logical processors, with a loading
		// thread budget of 2.
		assertEquals(3, report.get("loadedMods").getAsInt());
		assertEquals(8, report.get("logicalProcessors").getAsInt());
		assertEquals(2, report.getAsJsonObject("threadBudget").get("loading").getAsInt());
		assertTrue(logged("Memory budget is 1024 MiB."));
	}

	@Test
	void serverReports() {
		// Each report captured at server start must carry its own key: thread owners, schema
		// repairs since launch, and empty-processor fast paths.
		assertTrue(TestGame.STARTED_REPORTS.get("server-started.json").has("threadOwners"));
		assertTrue(TestGame.STARTED_REPORTS.get("compatibility-repairs.json").has("schemaRepairsSinceLaunch"));
		assertTrue(TestGame.STARTED_REPORTS.get("code-optimizations.json").has("emptyProcessorFastPaths"));
	}

	@Test
	void statusCommand() {
		List<String> feedback = command("foxyperf status");
		assertEquals(1, feedback.size());
		// The single status line must show the processor count and whole numbers for live Java
		// threads and used heap MiB; the line itself is passed as the failure message.
		assertTrue(feedback.get(0).matches("FOXY Core 0\\.7\\.1: 8 CPU lógicos, \\d+ hilos Java activos, \\d+ MiB de heap usados\\."), feedback.get(0));
	}

	@Test
	void threadsCommand() {
		List<String> feedback = command("foxyperf threads");
		assertEquals("FOXY Core - principales propietarios de hilos:", feedback.get(0));
		// A header plus between one and ten owner lines, one of which is the single server thread.
		assertTrue(feedback.size() > 1 && feedback.size() <= 11);
		assertTrue(feedback.stream().anyMatch(line -> line.matches("1x Server thread \\[.+]")));
	}

	@Test
	void worldMeasurement() throws Exception {
		// Starts a 10-second measurement, so the next start call is refused while it is active.
		command("foxyperf measure start 10");
		assertEquals(List.of("Ya hay una medición activa; usa /foxyperf measure stop para guardarla."), command("foxyperf measure start 30"));
		// Called with a second argument of 0, stop is rejected as an incorrect argument, and the
		// measurement keeps running.
		assertEquals(List.of("Incorrect argument for command: measure"), TestGame.command("foxyperf measure stop", 0));
		ServerLevel level = new ServerLevel(SERVER);
		// Two chunk loads are posted, one flagged new; the report must count them as 2 loads and 1
		// new load.
		NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, true));
		NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level, false));
		// A short wait lets the running measurement collect tick samples before it is stopped.
		Thread.sleep(300);
		// Stopping writes the latest report and also a world-performance file with a numeric name.
		assertEquals(List.of("Medición guardada en config/foxyperformance/world-performance-latest.json."), command("foxyperf measure stop"));
		JsonObject report = json("config/foxyperformance/world-performance-latest.json");
		assertTrue(report.get("tickSamples").getAsInt() > 0);
		assertEquals(2, report.get("chunkLoadEvents").getAsInt());
		assertEquals(1, report.get("newChunkLoadEvents").getAsInt());
		try (var files = Files.list(TestGame.DIR.resolve("config/foxyperformance"))) {
			assertTrue(files.anyMatch(file -> file.getFileName().toString().matches("world-performance-\\d+\\.json")));
		}
		// After the stop, a second stop finds nothing to stop. Durations outside 10 to 600 are
		// rejected by the argument parser.
		assertEquals(List.of("No hay una medición activa."), command("foxyperf measure stop"));
		assertEquals(List.of("Integer must not be less than 10, found 5"), command("foxyperf measure start 5"));
		assertEquals(List.of("Integer must not be more than 600, found 601"), command("foxyperf measure start 601"));
	}

	@Test
	void knownWarningFilter() {
		// Of the three warnings, the create:block/belt model warning and the pack metadata warning
		// are suppressed, raising the counter by 2. The other mod's belt warning still reaches the
		// log.
		long suppressed = KnownIssueLogFilter.suppressedMessages();
		LogManager.getLogger("net.minecraft.client.resources.model.ModelBakery").warn("Unable to load model: 'create:block/belt' referenced from: x");
		LogManager.getLogger("net.minecraft.client.resources.model.ModelBakery").warn("Unable to load model: 'othermod:block/belt' referenced from: x");
		LogManager.getLogger("defaultresources").warn("Could not read metadata of pack: Not a JSON object: null");
		assertEquals(suppressed + 2, KnownIssueLogFilter.suppressedMessages());
		assertFalse(logged("'create:block/belt'"));
		assertTrue(logged("'othermod:block/belt'"));
	}

	@Test
	void builtInFixPack() {
		// In both the client resource packs and the server data packs, the fix pack must come
		// last, be required, sit at the top and be backed by a pack.mcmeta on disk.
		for (List<Pack> packs : List.of(Minecraft.getInstance().resourcePacks, SERVER.dataPacks)) {
			Pack pack = packs.get(packs.size() - 1);
			assertEquals("mod/foxyperformance:resourcepacks/foxy_fixes", pack.id());
			assertTrue(pack.required());
			assertEquals(Pack.Position.TOP, pack.position());
			assertTrue(Files.isRegularFile(pack.path().resolve("pack.mcmeta")));
		}
	}

	@Test
	void videoSettingsRedirect() {
		// Opening the vanilla video settings over a parent screen must end with the replacement
		// options screen shown, keeping the same parent.
		Screen parent = new Screen();
		Minecraft.getInstance().screen = parent;
		Minecraft.getInstance().setScreen(new VideoSettingsScreen());
		assertEquals(parent, assertInstanceOf(SodiumVideoOptionsScreen.class, Minecraft.getInstance().screen).parent);
	}
}
