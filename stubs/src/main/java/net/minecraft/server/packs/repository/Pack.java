// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.server.packs.repository;

import java.nio.file.Path;

import net.minecraft.network.chat.Component;

public record Pack(String id, Component title, Path path, PackSource source, boolean required, Position position) {
	public enum Position {
		TOP,
		BOTTOM
	}
}
