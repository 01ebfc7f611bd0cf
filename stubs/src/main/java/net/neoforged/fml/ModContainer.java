// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod: its id, the root of its file, its own mod bus and its registered configs. */
public class ModContainer {
	private final String modId;
	private final Path root;
	private final IEventBus eventBus = BusBuilder.builder().build();
	final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

	public ModContainer(String modId, Path root) {
		this.modId = modId;
		this.root = root;
	}

	public String getModId() {
		return modId;
	}

	public Path getRoot() {
		return root;
	}

	public IEventBus getEventBus() {
		return eventBus;
	}

	public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
		configs.put(type, spec);
	}
}
