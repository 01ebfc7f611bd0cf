// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
	public static IntTag valueOf(int value) {
		return new IntTag(value);
	}

	@Override
	public byte getId() {
		return TAG_INT;
	}

	@Override
	public IntTag copy() {
		return this;
	}

	public int getAsInt() {
		return value;
	}
}
