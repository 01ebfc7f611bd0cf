// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/** The integrated server: loads the data packs, then ticks 20 times a second on its own thread, running queued tasks between ticks. */
public class MinecraftServer implements Executor, Runnable {
	private static final Logger LOGGER = LogUtils.getLogger();
	public final List<Pack> dataPacks = new ArrayList<>();
	/** The loaded JSON of each data directory, by resource id. */
	public final Map<String, Map<ResourceLocation, JsonElement>> data = new HashMap<>();
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final Thread thread = new Thread(this, "Server thread");
	private final Path gameDirectory;
	private volatile boolean running = true;

	public MinecraftServer(Path gameDirectory) {
		this.gameDirectory = gameDirectory;
	}

	public void start() {
		ModLoader.postModBusEvent(new AddPackFindersEvent(PackType.SERVER_DATA, dataPacks));
		ResourceManager resources = new ResourceManager(gameDirectory.resolve("datapacks"));
		// Only these three directories are read, kept as raw JSON in data; the real server loads
		// all data pack content through its reload listeners and parses it.
		for (String directory : List.of("recipe", "loot_table", "loot_modifiers")) {
			Map<ResourceLocation, JsonElement> loaded = new HashMap<>();
			SimpleJsonResourceReloadListener.scanDirectory(resources, directory, new Gson(), loaded);
			data.put(directory, loaded);
			LOGGER.info("Loaded {} {} files", loaded.size(), directory);
		}
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
		NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
		thread.start();
	}

	@Override
	public void run() {
		while (running) {
			long tickStart = System.nanoTime();
			for (Runnable task; (task = tasks.poll()) != null; ) task.run();
			// Nothing runs between Pre and Post here, while the real server ticks its levels and
			// players there.
			NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
			NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
			LockSupport.parkNanos(50_000_000L - (System.nanoTime() - tickStart));
		}
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
		LOGGER.info("Server stopped");
	}

	@Override
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Runs one command line; its feedback, or the error, goes to the source. */
	public void runCommand(String command, CommandSourceStack source) {
		try {
			dispatcher.execute(command, source);
		} catch (CommandSyntaxException exception) {
			source.sendFailure(Component.literal(exception.getMessage()));
		}
	}

	/** Stops ticking once the tasks queued before this have run, posts ServerStoppedEvent and waits for it. */
	public void halt() throws InterruptedException {
		execute(() -> running = false);
		thread.join();
	}
}
