// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** The key:value lines of options.txt; save() writes them back with the two options this mod reads. */
public class Options {
	private final Path file;
	private final Map<String, String> lines = new LinkedHashMap<>();
	private final OptionInstance<Integer> simulationDistance;
	private final OptionInstance<Integer> framerateLimit;

	public Options(Path file) {
		this.file = file;
		try {
			if (Files.isRegularFile(file)) {
				for (String line : Files.readAllLines(file)) {
					int colon = line.indexOf(':');
					if (colon > 0) lines.put(line.substring(0, colon), line.substring(colon + 1));
				}
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		simulationDistance = new OptionInstance<>(number("simulationDistance", 12));
		framerateLimit = new OptionInstance<>(number("maxFps", 120));
	}

	private int number(String key, int defaultValue) {
		try {
			return Integer.parseInt(lines.getOrDefault(key, "").strip());
		} catch (NumberFormatException absent) {
			return defaultValue;
		}
	}

	public OptionInstance<Integer> simulationDistance() {
		return simulationDistance;
	}

	public OptionInstance<Integer> framerateLimit() {
		return framerateLimit;
	}

	public void save() {
		lines.put("simulationDistance", simulationDistance.get().toString());
		lines.put("maxFps", framerateLimit.get().toString());
		try {
			// Only the lines read in plus the two values are written, so a line without a colon,
			// or one starting with a colon, is lost; Minecraft writes the file from its full
			// option set.
			Files.write(file, lines.entrySet().stream().map(line -> line.getKey() + ":" + line.getValue()).toList());
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
