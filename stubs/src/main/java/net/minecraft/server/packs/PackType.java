// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.server.packs;

public enum PackType {
	CLIENT_RESOURCES,
	SERVER_DATA
}
