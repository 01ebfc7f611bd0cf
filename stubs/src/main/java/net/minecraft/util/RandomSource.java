// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.util;

public interface RandomSource {
}
