// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The client start: loads the mods, starts the integrated server and runs each line typed on
 * standard input as a console command; "stop" or the end of input stops the server.
 */
public class Main {
	public static void main(String[] args) throws Exception {
		List<String> options = List.of(args);
		MinecraftServer server = start(Path.of(option(options, "--gameDir", ".")),
			Integer.parseInt(option(options, "--width", "854")), Integer.parseInt(option(options, "--height", "480")));
		CommandSourceStack console = new CommandSourceStack(server, 4, message -> System.out.println(message.getString()));
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null; ) {
			String command = line.strip().startsWith("/") ? line.strip().substring(1) : line.strip();
			if (command.equals("stop")) break;
			// Minecraft's client reads no commands from standard input; this loop is the stub's
			// own.
			if (!command.isEmpty()) server.execute(() -> server.runCommand(command, console));
		}
		server.halt();
	}

	public static MinecraftServer start(Path gameDirectory, int width, int height) throws Exception {
		FMLPaths.setup(gameDirectory.toAbsolutePath().normalize());
		new Minecraft(FMLPaths.GAMEDIR.get(), width, height);
		ModLoader.loadMods();
		MinecraftServer server = new MinecraftServer(FMLPaths.GAMEDIR.get());
		server.start();
		return server;
	}

	private static String option(List<String> options, String name, String defaultValue) {
		int index = options.indexOf(name);
		return index >= 0 && index + 1 < options.size() ? options.get(index + 1) : defaultValue;
	}
}
