// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.network.chat;

public interface Component {
	String getString();

	static Component literal(String text) {
		return () -> text;
	}
}
