// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The mods: one per [[mods]] entry of each META-INF/neoforge.mods.toml on the class path. */
public class ModList {
	private static ModList instance;
	final List<ModContainer> mods;

	ModList(List<ModContainer> mods) {
		this.mods = mods;
		instance = this;
	}

	public static ModList get() {
		return instance;
	}

	public int size() {
		return mods.size();
	}

	public boolean isLoaded(String modId) {
		return getModContainerById(modId).isPresent();
	}

	public Optional<ModContainer> getModContainerById(String modId) {
		return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
	}

	/** Each mod file's root, with its parsed neoforge.mods.toml. */
	public static Map<Path, Config> modFiles() throws Exception {
		Map<Path, Config> files = new LinkedHashMap<>();
		for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
			URI uri = url.toURI();
			if (uri.getScheme().equals("jar")) {
				try {
					FileSystems.newFileSystem(uri, Map.of());
				} catch (FileSystemAlreadyExistsException alreadyOpen) {
					// opened by an earlier call
				}
			}
			Path toml = Path.of(uri);
			try (Reader reader = Files.newBufferedReader(toml)) {
				files.put(toml.getParent().getParent(), new TomlParser().parse(reader));
			}
		}
		return files;
	}
}
