/*
 * Pins the edge cases of TickSummary.of and WorldgenBudget with fixed inputs and expected outputs.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BudgetAndTickTest {
	private static final long GIB = 1024L * 1024 * 1024;

	@Test
	void tickSummaryEdges() {
		// A second argument of zero or below gives an all-zero summary, even though the array has
		// entries.
		assertEquals(new TickSummary(0, 0, 0, 0, 0, 0), TickSummary.of(new long[4], 0));
		assertEquals(new TickSummary(0, 0, 0, 0, 0, 0), TickSummary.of(new long[4], -3));
		long[] nanos = new long[100];
		// Samples run from 100 ms down to 1 ms, so the mean is 5050 / 100 = 50.5 ms and the
		// maximum is 100 ms. The samples from 51 to 100 ms make 50 over the slow line.
		for (int i = 0; i < 100; i++) nanos[i] = (100 - i) * 1_000_000L;
		TickSummary summary = TickSummary.of(nanos, 500);
		assertEquals(100, summary.samples());
		assertEquals(50.5, summary.meanMs(), 1e-9);
		assertEquals(95.0, summary.p95Ms(), 1e-9);
		assertEquals(99.0, summary.p99Ms(), 1e-9);
		assertEquals(100.0, summary.maxMs(), 1e-9);
		// Exactly 50 ms is not slow.
		assertEquals(50, summary.over50Ms());
	}

	@Test
	void worldgenBudgetEdges() {
		// These cases expect one worker when memory is just under 6 GiB, when one processor is
		// given, or when the last argument is zero, so the result does not drop below one.
		assertEquals(2, WorldgenBudget.workers(16, 7 * GIB, 6));
		assertEquals(1, WorldgenBudget.workers(16, 6 * GIB - 1, 6));
		assertEquals(8, WorldgenBudget.workers(32, 8 * GIB, 8));
		assertEquals(1, WorldgenBudget.workers(1, 16 * GIB, 8));
		assertEquals(1, WorldgenBudget.workers(16, 16 * GIB, 0));
		assertEquals(4, WorldgenBudget.concurrentLoads(2, 6));
		assertEquals(6, WorldgenBudget.concurrentLoads(8, 6));
	}
}
