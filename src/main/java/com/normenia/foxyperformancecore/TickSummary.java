/*
 * Summarises tick durations given in nanoseconds as a sample count, the mean, 95th and 99th
 * percentiles and maximum in milliseconds, and the number of ticks over 50 ms.
 */
package com.normenia.foxyperformancecore;

import java.util.Arrays;

record TickSummary(int samples, double meanMs, double p95Ms, double p99Ms, double maxMs, long over50Ms) {
    static TickSummary of(long[] nanos, int count) {
        // Clamping to 0..nanos.length keeps a negative or oversized count from indexing past the
        // array; only the first count entries are sorted, on a copy.
        count = Math.max(0, Math.min(count, nanos.length));
        if (count == 0) {
            return new TickSummary(0, 0, 0, 0, 0, 0);
        }
        long[] sorted = Arrays.copyOf(nanos, count);
        Arrays.sort(sorted);
        double sum = 0;
        long slow = 0;
        for (long value : sorted) {
            sum += value;
            if (value > 50_000_000L) {
                slow++;
            }
        }
        // Percentiles use index ceil(count × p) − 1, so with 10 samples both p95 and p99 pick
        // index 9, which is the maximum.
        return new TickSummary(
            count,
            sum / count / 1_000_000.0,
            sorted[(int) Math.ceil(count * 0.95) - 1] / 1_000_000.0,
            sorted[(int) Math.ceil(count * 0.99) - 1] / 1_000_000.0,
            sorted[count - 1] / 1_000_000.0,
            slow
        );
    }
}
