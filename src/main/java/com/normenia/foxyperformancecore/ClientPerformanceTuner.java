/*
 * Limits the client's simulation distance according to config and repairs the FPS thresholds, step
 * and cooldown in dynamicrenderdistance.json. apply runs the simulation-distance clamp first,
 * whether or not tuning is enabled. It then parses the JSON and hands it to
 * repairDynamicThresholds, which edits the object in place. Only when that reports a change does
 * it keep a one-time backup and replace the file through a temporary sibling.
 */
package com.normenia.foxyperformancecore;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.client.Minecraft;

final class ClientPerformanceTuner {
	private ClientPerformanceTuner() {}

	/**
	 * Returns true when any field was rewritten. If either maxFps or minFps is absent, nothing is
	 * touched, including the step and cooldown fields.
	 */
	static boolean repairDynamicThresholds(JsonObject config, int frameCap) {
		if (!config.has("maxFps") || !config.has("minFps")) return false;
		boolean changed = false;
		int minFps = config.get("minFps").getAsInt();
		int maxFps = config.get("maxFps").getAsInt();
		// A frame limit of 260 or more is treated as unlimited, so only maxFps > 240 or maxFps <=
		// minFps can trigger the repair.
		int cap = frameCap >= 260 ? Integer.MAX_VALUE : Math.max(1, frameCap);
		// The repair applies only when the cap leaves more than 10 FPS above minFps.
		if ((maxFps >= cap || maxFps > 240 || maxFps <= minFps) && cap > minFps + 10) {
			// Example: minFps 60, maxFps 200, frameCap 144 gives 200 >= 144 and 144 > 70, so
			// repaired = min(max(120, 80), 139) = 120.
			int repaired = Math.min(Math.max(120, minFps + 20), cap - 5);
			if (repaired != maxFps) {
				config.addProperty("maxFps", repaired);
				changed = true;
			}
		}
		if (config.has("increaseStep") && config.get("increaseStep").getAsInt() > 1) {
			config.addProperty("increaseStep", 1);
			changed = true;
		}
		if (config.has("cooldownSeconds") && config.get("cooldownSeconds").getAsDouble() < 12.0) {
			config.addProperty("cooldownSeconds", 12.0);
			changed = true;
		}
		return changed;
	}

	static void apply(Path configDir) {
		Minecraft client = Minecraft.getInstance();
		if (FoxyConfig.LIMIT_SIMULATION_DISTANCE.getAsBoolean()) {
			int current = client.options.simulationDistance().get();
			// Math.min means the distance is only ever lowered, never raised.
			int target = Math.min(current, FoxyConfig.MAX_SIMULATION_DISTANCE.getAsInt());
			if (current != target) {
				client.options.simulationDistance().set(target);
				client.options.save();
				FoxyPerformanceCore.LOGGER.info("Simulation distance {} -> {}; render quality unchanged", current, target);
			}
		}
		if (!FoxyConfig.TUNE_CLIENT_PERFORMANCE.getAsBoolean()) return;
		Path drrConfig = configDir.resolve("dynamicrenderdistance.json");
		if (!Files.isRegularFile(drrConfig)) return;
		try {
			JsonObject json = JsonParser.parseString(Files.readString(drrConfig)).getAsJsonObject();
			if (!repairDynamicThresholds(json, client.options.framerateLimit().get())) return;
			Path backup = drrConfig.resolveSibling("dynamicrenderdistance.before-core-0.6.4.json");
			// The backup is taken only once, so later repairs keep the first copy.
			if (!Files.exists(backup)) Files.copy(drrConfig, backup);
			// Writing a sibling and then moving it means a failed write leaves the existing config
			// unchanged.
			Path temporary = drrConfig.resolveSibling(drrConfig.getFileName() + ".foxy.tmp");
			Files.writeString(temporary, new GsonBuilder().setPrettyPrinting().create().toJson(json) + "\n", StandardCharsets.UTF_8);
			Files.move(temporary, drrConfig, StandardCopyOption.REPLACE_EXISTING);
			FoxyPerformanceCore.LOGGER.info("Repaired Dynamic Render Distance config. Its settings take effect when the mod reloads its config or on next launch.");
		} catch (Exception exception) {
			FoxyPerformanceCore.LOGGER.warn("Could not tune client performance settings", exception);
		}
	}
}
