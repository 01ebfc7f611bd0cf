// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final int permissionLevel;
	private final Consumer<Component> output;

	public CommandSourceStack(MinecraftServer server, int permissionLevel, Consumer<Component> output) {
		this.server = server;
		this.permissionLevel = permissionLevel;
		this.output = output;
	}

	public boolean hasPermission(int level) {
		return permissionLevel >= level;
	}

	public MinecraftServer getServer() {
		return server;
	}

	/**
	 * broadcastToOps is ignored, whereas Minecraft also tells other operators when it is true.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		output.accept(message.get());
	}

	public void sendFailure(Component message) {
		output.accept(message);
	}
}
