// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.world.level.block.state;

/** A block named by its id, such as minecraft:stone. */
public record BlockState(String name) {
	public static final BlockState AIR = new BlockState("minecraft:air");

	public boolean isWaterSource() {
		return name.equals("minecraft:water");
	}

	public BlockState waterlogged() {
		return new BlockState(name + "[waterlogged=true]");
	}
}
