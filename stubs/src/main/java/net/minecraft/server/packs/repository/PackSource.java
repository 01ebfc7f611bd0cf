// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.server.packs.repository;

public record PackSource(String name) {
	public static final PackSource BUILT_IN = new PackSource("built-in");
}
