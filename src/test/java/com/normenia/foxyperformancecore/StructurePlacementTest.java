/*
 * Places small templates into a recording level and compares the blocks set, in order, with and
 * without processors. This holds the fast path and the indexed position lists to the game's own
 * output. The code-optimizations report is read before and after a run to check how much each
 * counter grows.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import org.junit.jupiter.api.Test;

/** Structure placement, through the StructureTemplate the stand-in game's agent wove. */
class StructurePlacementTest {
	private static final BlockPos OFFSET = new BlockPos(100, 10, 0);
	private static final BlockState WATER = new BlockState("minecraft:water");

	/** A level that records each block set, in order. */
	private static final class RecordingLevel implements ServerLevelAccessor {
		/**
		 * Holds the latest state per position, which getBlockState reads back for later neighbour
		 * checks.
		 */
		final Map<BlockPos, BlockState> blocks = new HashMap<>();
		/**
		 * Records every setBlock call as a position followed by a state name, including repeated
		 * sets of the same position.
		 */
		final List<String> placed = new ArrayList<>();

		@Override
		public boolean setBlock(BlockPos pos, BlockState state, int flags) {
			blocks.put(pos, state);
			placed.add(pos + " " + state.name());
			return true;
		}

		@Override
		public BlockState getBlockState(BlockPos pos) {
			// Positions that were never set read as air.
			return blocks.getOrDefault(pos, BlockState.AIR);
		}
	}

	/** Places the template at OFFSET beside one water source of the world's own, and returns the blocks set. */
	private static List<String> place(StructureTemplate template, StructurePlaceSettings settings) {
		RecordingLevel level = new RecordingLevel();
		// Before placement, the world's only water sits at (169, 10, 2), beside where the last
		// template stone lands.
		level.blocks.put(new BlockPos(169, 10, 2), WATER);
		// Every call uses the same arguments, so two placements of one template can be compared
		// line by line.
		template.placeInWorld(level, OFFSET, OFFSET, settings, new RandomSource() {}, 2);
		return level.placed;
	}

	@Test
	void emptyProcessorPlacementIsFastAndTheSame() throws Exception {
		StructureTemplate template = new StructureTemplate();
		CompoundTag chest = new CompoundTag();
		chest.putString("id", "minecraft:chest");
		// Seventy columns each hold template water at z 0 and stone at z 1, 140 blocks in all;
		// only the first stone carries chest data.
		for (int x = 0; x < 70; x++) {
			template.blocks().add(new StructureBlockInfo(new BlockPos(x, 0, 0), WATER, null));
			template.blocks().add(new StructureBlockInfo(new BlockPos(x, 0, 1), new BlockState("minecraft:stone"), x == 0 ? chest : null));
		}
		var before = TestGame.report("code-optimizations.json");
		List<String> fast = place(template, new StructurePlaceSettings());
		// A processor that changes nothing must give the same block list as the fast path.
		assertEquals(place(template, new StructurePlaceSettings().addProcessor(new StructureProcessor() {})), fast);
		// The 141 sets are the 140 template blocks plus one more set of the stone at x 169, which
		// adds waterlogging.
		assertEquals(141, fast.size());
		// Index 1 is the first stone, because each column's water is set before its stone; the
		// offset moves it to (100, 10, 1).
		assertEquals("BlockPos{x=100, y=10, z=1} minecraft:stone", fast.get(1));
		// Only the stone beside the world's water is waterlogged, not those beside the template's.
		assertEquals("BlockPos{x=169, y=10, z=1} minecraft:stone[waterlogged=true]", fast.get(140));
		// Calling processBlockInfos directly also takes the fast path, and the chest data comes
		// back equal but as a separate copy.
		StructureBlockInfo moved = StructureTemplate.processBlockInfos(new RecordingLevel(), OFFSET, OFFSET, new StructurePlaceSettings(), template.blocks(), template).get(1);
		assertEquals(chest, moved.nbt());
		assertNotSame(chest, moved.nbt());

		var after = TestGame.report("code-optimizations.json");
		// Expected growth over the two placements and the direct call: two fast paths; 280 blocks
		// through it, 140 each; four buffers, from two wrapped lists per placement; 4 × (140 − 64)
		// = 304 slots not reserved; and one water-source index per placement.
		for (var counter : Map.of("emptyProcessorFastPaths", 2, "blocksThroughEmptyProcessorFastPath", 280, "auxiliaryBuffersOptimized", 4,
				"initialReferenceSlotsNotReserved", 4 * (140 - 64), "waterSourceIndexesBuilt", 2).entrySet()) {
			assertEquals(before.get(counter.getKey()).getAsLong() + counter.getValue(), after.get(counter.getKey()).getAsLong(), counter.getKey());
		}
	}

	@Test
	void aProcessorDisqualifiesTheFastPath() {
		StructureTemplate template = new StructureTemplate();
		template.blocks().add(new StructureBlockInfo(new BlockPos(0, 0, 0), new BlockState("minecraft:stone"), null));
		template.blocks().add(new StructureBlockInfo(new BlockPos(1, 0, 0), new BlockState("minecraft:dirt"), null));
		long fastPaths = StructureOptimizationMetrics.fastPaths();
		List<String> seen = new ArrayList<>();
		StructureProcessor dropStone = new StructureProcessor() {
			@Override
			public StructureBlockInfo processBlock(LevelAccessor level, BlockPos offset, BlockPos pos, StructureBlockInfo blockInfo, StructureBlockInfo relativeBlockInfo, StructurePlaceSettings settings) {
				// Records each state the processor sees, in order, and drops stone by returning
				// null.
				seen.add(relativeBlockInfo.state().name());
				return relativeBlockInfo.state().name().equals("minecraft:stone") ? null : relativeBlockInfo;
			}
		};
		// Only dirt is set, at (101, 10, 0), and both blocks passed through the processor first.
		assertEquals(List.of("BlockPos{x=101, y=10, z=0} minecraft:dirt"), place(template, new StructurePlaceSettings().addProcessor(dropStone)));
		assertEquals(List.of("minecraft:stone", "minecraft:dirt"), seen);
		// A settings subclass with no processors still places both blocks, yet the fast-path
		// counter stays where it was, so the subclass is expected not to take the fast path.
		assertEquals(2, place(template, new StructurePlaceSettings() {}).size());
		assertEquals(fastPaths, StructureOptimizationMetrics.fastPaths());
	}
}
