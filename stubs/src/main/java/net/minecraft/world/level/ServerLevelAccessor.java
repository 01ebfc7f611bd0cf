// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
