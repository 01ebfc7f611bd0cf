// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Holds one template's blocks; positions are not mirrored or rotated. */
public class StructureTemplate {
	private final List<StructureBlockInfo> blocks = new ArrayList<>();
	private BlockPos size = new BlockPos(0, 0, 0);

	public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos position) {
		return position;
	}

	/** Reads size, palette and blocks (position, palette index, block-entity NBT) from the template tag. */
	public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
		blocks.clear();
		size = position(tag.getList("size", Tag.TAG_INT));
		List<BlockState> palette = new ArrayList<>();
		for (Tag state : tag.getList("palette", Tag.TAG_COMPOUND)) palette.add(new BlockState(((CompoundTag) state).getString("Name")));
		for (Tag entry : tag.getList("blocks", Tag.TAG_COMPOUND)) {
			CompoundTag block = (CompoundTag) entry;
			CompoundTag nbt = block.contains("nbt", Tag.TAG_COMPOUND) ? block.getCompound("nbt") : null;
			blocks.add(new StructureBlockInfo(position(block.getList("pos", Tag.TAG_INT)), palette.get(block.getInt("state")), nbt));
		}
	}

	private static BlockPos position(ListTag coordinates) {
		return new BlockPos(coordinates.getInt(0), coordinates.getInt(1), coordinates.getInt(2));
	}

	public List<StructureBlockInfo> blocks() {
		return blocks;
	}

	public BlockPos getSize() {
		return size;
	}

	public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
	}
}
