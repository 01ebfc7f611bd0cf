/*
 * Checks that IndexedBlockPosList.contains agrees with the list through every kind of change, and
 * watches StructureOptimizationMetrics.indexes() to see when a lookup index is built.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class IndexedBlockPosListTest {
	/**
	 * Fills a list with count positions along x at y 64, from x 0 to count minus 1.
	 */
	private static IndexedBlockPosList positions(int count) {
		IndexedBlockPosList list = new IndexedBlockPosList(count);
		for (int i = 0; i < count; i++) list.add(new BlockPos(i, 64, 0));
		return list;
	}

	@Test
	void containsFollowsEveryChange() {
		IndexedBlockPosList list = positions(100);
		long indexes = StructureOptimizationMetrics.indexes();
		assertTrue(list.contains(new BlockPos(99, 64, 0)));
		assertTrue(list.contains(new BlockPos.MutableBlockPos(5, 64, 0)));
		assertFalse(list.contains(new BlockPos(100, 64, 0)));
		// Three lookups raise the index counter by exactly one, so the index is built once and
		// reused; a MutableBlockPos with the same coordinates is found as well.
		assertEquals(indexes + 1, StructureOptimizationMetrics.indexes());
		list.add(new BlockPos(100, 64, 0));
		assertTrue(list.contains(new BlockPos(100, 64, 0)));
		list.remove(new BlockPos(99, 64, 0));
		assertFalse(list.contains(new BlockPos(99, 64, 0)));
		list.set(0, new BlockPos(-1, 64, 0));
		assertFalse(list.contains(new BlockPos(0, 64, 0)));
		assertTrue(list.contains(new BlockPos(-1, 64, 0)));
		// A change made through a subList view is seen by the parent list's lookups too.
		list.subList(0, 10).set(1, new BlockPos(-2, 64, 0));
		assertTrue(list.contains(new BlockPos(-2, 64, 0)));
		assertFalse(list.contains(new BlockPos(1, 64, 0)));
	}

	@Test
	void mutablePositionsAreNotIndexed() {
		IndexedBlockPosList list = positions(80);
		BlockPos.MutableBlockPos moving = new BlockPos.MutableBlockPos(500, 0, 0);
		list.add(moving);
		long indexes = StructureOptimizationMetrics.indexes();
		// Once the list holds a mutable position, lookups follow that position's current
		// coordinates and the counter does not move, so no index is built for this list.
		assertTrue(list.contains(new BlockPos(500, 0, 0)));
		moving.set(600, 0, 0);
		assertTrue(list.contains(new BlockPos(600, 0, 0)));
		assertFalse(list.contains(new BlockPos(500, 0, 0)));
		assertEquals(indexes, StructureOptimizationMetrics.indexes());
	}
}
