// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.neoforge.event;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/** Lets mods add packs from their own files to the repository of one pack type, ordered bottom to top. */
public class AddPackFindersEvent extends Event {
	private static final Logger LOGGER = LogUtils.getLogger();
	private final PackType packType;
	private final List<Pack> repository;

	public AddPackFindersEvent(PackType packType, List<Pack> repository) {
		this.packType = packType;
		this.repository = repository;
	}

	public PackType getPackType() {
		return packType;
	}

	/** Adds the folder at the location's path in the files of the mod named by its namespace, when it holds a pack.mcmeta. */
	public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay, PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
		if (packType != this.packType) return;
		Path path = ModList.get().getModContainerById(packLocation.namespace()).orElseThrow().getRoot().resolve(packLocation.path());
		if (!Files.isRegularFile(path.resolve("pack.mcmeta"))) {
			LOGGER.error("Pack {} has no pack.mcmeta at {}", packLocation, path);
			return;
		}
		Pack pack = new Pack("mod/" + packLocation, packNameDisplay, path, packSource, alwaysActive, packPosition);
		repository.add(packPosition == Pack.Position.TOP ? repository.size() : 0, pack);
		LOGGER.info("Added {} pack '{}' ({}) at the {}, always on: {}", packType, packNameDisplay.getString(), pack.id(), packPosition, alwaysActive);
	}
}
