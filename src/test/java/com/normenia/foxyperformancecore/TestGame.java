/*
 * Builds a temporary game folder holding options, mod configs, FancyMenu assets and data-pack
 * files, routes every root-logger message into LOG, then starts the client and server on that
 * folder through Main.start at 2560 by 1440. Right after the start, it copies each JSON report
 * found in config/foxyperformance into STARTED_REPORTS. All of this runs once, in the static
 * initializer, so the first test that touches any member starts the game, and a failure surfaces
 * as ExceptionInInitializerError. Tests then drive the server with command() and read files back
 * through read() and json(), whose paths are relative to DIR.
 */
package com.normenia.foxyperformancecore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/** The stand-in game, started once per test JVM as the README starts it, on a game folder holding the files the mod works on. */
final class TestGame {
	/**
	 * Root of the temporary game folder; write, read and json resolve every path they get against
	 * it.
	 */
	static final Path DIR;
	/**
	 * Already started when the initializer ends; command() uses it both as command target and as
	 * the executor that runs the command.
	 */
	static final MinecraftServer SERVER;
	/** The JSON reports of config/foxyperformance as the start left them, before any command ran. */
	static final Map<String, JsonObject> STARTED_REPORTS = new HashMap<>();
	/** Every message logged after the appender was added, as formatted. */
	static final List<String> LOG = new CopyOnWriteArrayList<>();

	static {
		// LOG and STARTED_REPORTS are declared above this block, so their initializers have run
		// before it uses them; moving them below it would leave them null here.
		try {
			// A fresh folder for each JVM, so no file survives from an earlier run.
			DIR = Files.createTempDirectory("foxy-game");
			// Every file is written before Main.start so that mod loading and the start already
			// see it.
			write("options.txt", "version:3955\nsimulationDistance:16\nmaxFps:144\n");
			write("config/foxyperformance/startup-in-progress.marker", "2026-01-01T00:00:00Z\n");
			write("config/foxyperformance-common.toml", "maxInventoryParticles = 500\nmaxSimulationDistance = 99\n");
			write("config/fml.toml", "earlyWindowControl = true\nmaxThreads = 8\n");
			write("config/inventory_particles.json5", "{\n  \"max_particles\": 3000\n}\n");
			write("config/dynamicrenderdistance.json", "{\"minFps\": 30, \"maxFps\": 300, \"increaseStep\": 3, \"cooldownSeconds\": 5}");
			// The customization file names a 720p video and an .mp3, while assets holds only 1080p
			// and 1440p videos and a .wav.
			write("config/fancymenu/assets/render_1080p_60.mp4", "video");
			write("config/fancymenu/assets/render_1440p_60.mp4", "video");
			write("config/fancymenu/assets/fondo.wav", "audio");
			write("config/fancymenu/customization/title_screen.txt", "video = /config/fancymenu/assets/render_720p_60.mp4\naudio = /config/fancymenu/assets/fondo.mp3\n");
			write("datapacks/compat/data/snuffles/recipe/fluff.json", "{\"type\": \"minecraft:crafting_shapeless\", \"result\": {\"item\": \"snuffles:fluff\", \"count\": 2}}");
			write("datapacks/compat/data/unusualfishmod/loot_table/entities/sailfin.json", "{\"pools\": [{\"entries\": [{\"functions\": [{\"function\": \"minecraft:looting_enchant\"}]}]}]}");
			write("datapacks/compat/data/expandeddelight/loot_modifiers/salt.json", "{\"type\": \"farmersdelight:add_loot_table\", \"lootTable\": \"expandeddelight:chests/salt\"}");
			write("datapacks/compat/data/minecraft/recipe/torch.json", "{\"type\": \"minecraft:crafting_shapeless\", \"result\": {\"id\": \"minecraft:torch\"}}");
			// Set before the start so that it is already in place while the mods load.
			System.setProperty("kotlinx.coroutines.io.parallelism", "3");
			// Arguments in order: appender name, no filter, no layout, and true to ignore
			// exceptions; each event is stored as its formatted message text.
			AbstractAppender appender = new AbstractAppender("Test", null, null, true, Property.EMPTY_ARRAY) {
				@Override
				public void append(LogEvent event) {
					LOG.add(event.getMessage().getFormattedMessage());
				}
			};
			// A Log4j appender has to be started before it takes events.
			appender.start();
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			// Added to the root logger only, so a logger that does not pass events up to root is
			// not captured.
			context.getConfiguration().getRootLogger().addAppender(appender, null, null);
			// Without this the loggers keep their old configuration and do not reach the new
			// appender.
			context.updateLoggers();
			// The appender is attached before this call, so messages logged during loading also
			// land in LOG.
			SERVER = Main.start(DIR, 2560, 1440);
			try (var files = Files.list(DIR.resolve("config/foxyperformance"))) {
				// Files.list is not recursive and the .marker file is skipped; each report is
				// keyed by its bare file name, while json() is given the path relative to DIR
				// because it resolves against DIR.
				for (Path file : files.filter(file -> file.toString().endsWith(".json")).toList()) STARTED_REPORTS.put(file.getFileName().toString(), json(DIR.relativize(file).toString()));
			}
		} catch (Exception exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

	private TestGame() {}

	/**
	 * Creates any missing parent folders, then replaces the file if it already exists.
	 */
	static void write(String path, String text) throws IOException {
		Files.createDirectories(DIR.resolve(path).getParent());
		Files.writeString(DIR.resolve(path), text);
	}

	static String read(String path) throws IOException {
		return Files.readString(DIR.resolve(path));
	}

	static JsonObject json(String path) throws IOException {
		return JsonParser.parseString(read(path)).getAsJsonObject();
	}

	/**
	 * Substring match against any captured message, so a test can look for part of a line.
	 */
	static boolean logged(String text) {
		return LOG.stream().anyMatch(line -> line.contains(text));
	}

	/** A report of config/foxyperformance as a measurement stopped by command writes it. */
	static JsonObject report(String name) throws IOException {
		command("foxyperf measure start");
		command("foxyperf measure stop");
		return json("config/foxyperformance/" + name);
	}

	/** Runs a console command on the server thread, as typed, and returns its feedback. */
	static List<String> command(String line) {
		return command(line, 4);
	}

	/**
	 * runAsync with SERVER as executor puts the command on the server thread, and join blocks the
	 * test until it has run; an exception thrown by the command comes back from join wrapped in
	 * CompletionException.
	 */
	static List<String> command(String line, int permissionLevel) {
		List<String> feedback = new CopyOnWriteArrayList<>();
		CompletableFuture.runAsync(() -> SERVER.runCommand(line, new CommandSourceStack(SERVER, permissionLevel, message -> feedback.add(message.getString()))), SERVER).join();
		return feedback;
	}
}
