/*
 * Applies CompatibilityJsonRules to recipe, loot table and loot modifier JSON before decoding. It
 * counts repairs per resource, along with the template-sign repairs that callers report, and
 * writes those counters to compatibility-repairs.json. The counters are static thread-safe adders
 * that accumulate from launch, and writeReport snapshots their current sums.
 */
package com.normenia.foxyperformancecore;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.resources.ResourceLocation;

public final class CompatibilityFixes {
	/**
	 * Keyed by "directory/resource id". New keys stop being added once 256 exist, but keys already
	 * present keep counting.
	 */
	private static final Map<String, LongAdder> REPAIRS = new ConcurrentHashMap<>();
	private static final LongAdder SIGNS = new LongAdder();

	private CompatibilityFixes() {}

	public static boolean enabled() {
		return FoxyConfig.REPAIR_COMPATIBILITY_DATA.getAsBoolean();
	}

	public static void repairJson(String directory, Map<ResourceLocation, JsonElement> resources) {
		// Other directories, or a disabled config, return without touching the resources.
		if (!(directory.equals("recipe") || directory.equals("loot_table") || directory.equals("loot_modifiers")) || !enabled()) return;
		int repaired = 0;
		for (var resource : resources.entrySet()) {
			// Null and non-object values are skipped. Rules edit the JsonObject in place, so the
			// map's value reflects the repair without being re-put.
			if (resource.getValue() == null || !resource.getValue().isJsonObject()) continue;
			JsonObject json = resource.getValue().getAsJsonObject();
			if (CompatibilityJsonRules.repair(directory, resource.getKey().toString(), json)) {
				if (REPAIRS.size() < 256 || REPAIRS.containsKey(directory + "/" + resource.getKey())) {
					REPAIRS.computeIfAbsent(directory + "/" + resource.getKey(), ignored -> new LongAdder()).increment();
				}
				// The logged total counts every repaired resource, including those no longer
				// tracked in REPAIRS.
				repaired++;
			}
		}
		if (repaired > 0) {
			FoxyPerformanceCore.LOGGER.info("Repaired {} audited {} schemas before decoding; contents and amounts preserved", repaired, directory);
		}
	}

	/**
	 * The amount is added as given, so a negative value lowers the total.
	 */
	public static void recordSigns(int amount) {
		SIGNS.add(amount);
	}

	static long repairedSigns() {
		return SIGNS.sum();
	}

	static void writeReport(Path directory) {
		JsonObject report = new JsonObject();
		report.addProperty("coreVersion", "0.7.1");
		report.addProperty("repairedTemplateSignsSinceLaunch", SIGNS.sum());
		JsonObject byResource = new JsonObject();
		// Sorting by key gives a stable order in the report across runs.
		REPAIRS.entrySet().stream().sorted(Map.Entry.comparingByKey())
			.forEach(entry -> byResource.addProperty(entry.getKey(), entry.getValue().sum()));
		report.add("schemaRepairsSinceLaunch", byResource);
		report.addProperty("notes", "Counters are not performance gains. Missing item references, extra sign lines and unfamiliar formats are left unchanged for manual repair. Existing saved chunks are not scanned or rewritten.");
		try {
			Files.createDirectories(directory);
			Files.writeString(directory.resolve("compatibility-repairs.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n");
		} catch (Exception exception) {
			FoxyPerformanceCore.LOGGER.warn("Could not write compatibility report", exception);
		}
	}
}
