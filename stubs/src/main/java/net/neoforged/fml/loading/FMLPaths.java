// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
	GAMEDIR,
	CONFIGDIR;

	private Path path;

	public static void setup(Path gameDirectory) throws IOException {
		GAMEDIR.path = gameDirectory;
		CONFIGDIR.path = Files.createDirectories(gameDirectory.resolve("config"));
	}

	public Path get() {
		return path;
	}
}
