// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** The data packs in a folder, each laid out as <pack>/data/<namespace>/<directory>/...; later packs win. */
public class ResourceManager {
	private final Path packs;

	public ResourceManager(Path packs) {
		this.packs = packs;
	}

	/** Files under directory ending in extension, keyed by namespace and the path between them. */
	public Map<ResourceLocation, Path> listResources(String directory, String extension) {
		Map<ResourceLocation, Path> found = new TreeMap<>((left, right) -> left.toString().compareTo(right.toString()));
		try {
			for (Path namespace : list(packs).stream().flatMap(pack -> list(pack.resolve("data")).stream()).toList()) {
				Path root = namespace.resolve(directory);
				if (!Files.isDirectory(root)) continue;
				try (Stream<Path> files = Files.walk(root)) {
					for (Path file : files.filter(path -> path.toString().endsWith(extension) && Files.isRegularFile(path)).toList()) {
						String path = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
						// Keys drop directory and extension; Minecraft's listResources keeps both,
						// as in recipe/a.json.
						found.put(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), path.substring(0, path.length() - extension.length())), file);
					}
				}
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return found;
	}

	private static List<Path> list(Path directory) {
		if (!Files.isDirectory(directory)) return List.of();
		try (Stream<Path> children = Files.list(directory)) {
			return children.filter(Files::isDirectory).sorted().toList();
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
