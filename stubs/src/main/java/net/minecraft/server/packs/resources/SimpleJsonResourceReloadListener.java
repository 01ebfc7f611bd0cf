// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public abstract class SimpleJsonResourceReloadListener {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Parses every .json file of the directory into output; a file that does not parse is logged and left out. */
	public static void scanDirectory(ResourceManager manager, String directory, Gson gson, Map<ResourceLocation, JsonElement> output) {
		for (Map.Entry<ResourceLocation, Path> resource : manager.listResources(directory, ".json").entrySet()) {
			try (Reader reader = Files.newBufferedReader(resource.getValue())) {
				output.put(resource.getKey(), gson.fromJson(reader, JsonElement.class));
			} catch (Exception exception) {
				// Any exception is caught; Minecraft catches only argument, I/O and JSON errors.
				LOGGER.error("Couldn't parse data file '{}' from '{}'", resource.getKey(), resource.getValue(), exception);
			}
		}
	}
}
