// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;

/**
 * Loads the mods as NeoForge's client does: constructs each @Mod class, loads the configs, then
 * posts the mod-bus events and runs the setup work each one enqueued.
 */
public final class ModLoader {
	private static final Logger LOGGER = LogUtils.getLogger();

	private ModLoader() {}

	public static void loadMods() throws Exception {
		Map<Path, Config> files = ModList.modFiles();
		List<ModContainer> mods = new ArrayList<>();
		files.forEach((root, toml) -> toml.<List<Config>>get("mods").forEach(mod -> mods.add(new ModContainer(mod.get("modId"), root))));
		ModList list = new ModList(mods);
		for (Path root : files.keySet()) construct(root, list);
		for (ModContainer mod : mods) {
			mod.configs.forEach((type, spec) -> spec.load(FMLPaths.CONFIGDIR.get().resolve(mod.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml")));
		}
		postModBusEvent(new RegisterClientReloadListenersEvent());
		postModBusEvent(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, Minecraft.getInstance().resourcePacks));
		dispatch(new FMLCommonSetupEvent());
		dispatch(new FMLClientSetupEvent());
		dispatch(new FMLLoadCompleteEvent());
		LOGGER.info("Loaded {} mods", mods.size());
	}

	/** Finds the classes of a mod file that carry @Mod and constructs each with its mod's bus and container. */
	private static void construct(Path root, ModList list) throws Exception {
		List<Path> classes;
		try (Stream<Path> files = Files.walk(root)) {
			classes = files.filter(file -> file.toString().endsWith(".class")).toList();
		}
		for (Path file : classes) {
			if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
			String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
			Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
			Mod mod = type.getAnnotation(Mod.class);
			ModContainer container = mod == null ? null : list.getModContainerById(mod.value()).orElse(null);
			if (container == null) continue;
			// Only a constructor taking exactly an IEventBus and a ModContainer is used; NeoForge
			// also accepts other shapes, such as no arguments or one taking Dist.
			var constructor = type.getDeclaredConstructor(IEventBus.class, ModContainer.class);
			constructor.setAccessible(true);
			constructor.newInstance(container.getEventBus(), container);
		}
	}

	public static void postModBusEvent(Event event) {
		for (ModContainer mod : ModList.get().mods) mod.getEventBus().post(event);
	}

	private static void dispatch(ParallelDispatchEvent event) {
		postModBusEvent(event);
		event.runEnqueuedWork();
	}
}
