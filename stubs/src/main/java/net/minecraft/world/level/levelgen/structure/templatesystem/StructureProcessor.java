// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public abstract class StructureProcessor {
	/** The block to place in place of relativeBlockInfo, or null to drop it. */
	public StructureTemplate.StructureBlockInfo processBlock(LevelAccessor level, BlockPos offset, BlockPos pos, StructureTemplate.StructureBlockInfo blockInfo, StructureTemplate.StructureBlockInfo relativeBlockInfo, StructurePlaceSettings settings) {
		return relativeBlockInfo;
	}
}
