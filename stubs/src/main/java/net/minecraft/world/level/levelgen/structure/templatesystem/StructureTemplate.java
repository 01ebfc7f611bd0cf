// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Holds one template's blocks; positions are not mirrored or rotated. */
public class StructureTemplate {
	private final List<StructureBlockInfo> blocks = new ArrayList<>();

	public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos position) {
		// Returns position unchanged; Minecraft applies the settings' mirror, rotation and pivot.
		return position;
	}

	/** Reads palette and blocks (position, palette index, block-entity NBT) from the template tag. */
	public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
		blocks.clear();
		List<BlockState> palette = new ArrayList<>();
		// Only Name is read, so block properties are lost; Minecraft reads them too.
		for (Tag state : tag.getList("palette", Tag.TAG_COMPOUND)) palette.add(new BlockState(((CompoundTag) state).getString("Name")));
		for (Tag entry : tag.getList("blocks", Tag.TAG_COMPOUND)) {
			CompoundTag block = (CompoundTag) entry;
			CompoundTag nbt = block.contains("nbt", Tag.TAG_COMPOUND) ? block.getCompound("nbt") : null;
			blocks.add(new StructureBlockInfo(position(block.getList("pos", Tag.TAG_INT)), palette.get(block.getInt("state")), nbt));
		}
	}

	/**
	 * Places the processed blocks in order. With waterlogging on, a placed block beside water that
	 * this template did not place is waterlogged.
	 */
	public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings, RandomSource random, int flags) {
		if (blocks.isEmpty()) return false;
		List<BlockPos> toWaterlog = Lists.newArrayListWithCapacity(settings.shouldApplyWaterlogging() ? blocks.size() : 0);
		List<BlockPos> waterSources = Lists.newArrayListWithCapacity(settings.shouldApplyWaterlogging() ? blocks.size() : 0);
		for (StructureBlockInfo block : processBlockInfos(level, offset, pos, settings, blocks, this)) {
			// Block NBT is not applied here; Minecraft loads it into the block entity.
			if (level.setBlock(block.pos(), block.state(), flags) && settings.shouldApplyWaterlogging()) {
				(block.state().isWaterSource() ? waterSources : toWaterlog).add(block.pos());
			}
		}
		for (BlockPos position : toWaterlog) {
			for (Direction side : new Direction[]{Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
				BlockPos neighbour = position.relative(side);
				if (level.getBlockState(neighbour).isWaterSource() && !waterSources.contains(neighbour)) {
					level.setBlock(position, level.getBlockState(position).waterlogged(), flags);
					break;
				}
			}
		}
		return true;
	}

	/** Moves each block into place with a copy of its NBT, then runs the settings' processors on it; a processor may drop it. */
	public static List<StructureBlockInfo> processBlockInfos(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings, List<StructureBlockInfo> blockInfos, StructureTemplate template) {
		List<StructureBlockInfo> processed = new ArrayList<>();
		for (StructureBlockInfo block : blockInfos) {
			StructureBlockInfo info = new StructureBlockInfo(calculateRelativePosition(settings, block.pos()).offset(offset), block.state(), block.nbt() == null ? null : block.nbt().copy());
			for (StructureProcessor processor : settings.getProcessors()) {
				info = processor.processBlock(level, offset, pos, block, info, settings);
				if (info == null) break;
			}
			if (info != null) processed.add(info);
		}
		return processed;
	}

	private static BlockPos position(ListTag coordinates) {
		return new BlockPos(coordinates.getInt(0), coordinates.getInt(1), coordinates.getInt(2));
	}

	public List<StructureBlockInfo> blocks() {
		return blocks;
	}

	public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
	}
}
