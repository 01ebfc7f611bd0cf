package com.normenia.foxyperformancecore;

/** Limits worldgen workers and concurrent loads by CPU count and heap size. */
final class WorldgenBudget {
    private WorldgenBudget() {}
    /**
     * Workers are the smallest of half the processors, a heap tier and the configured count, never
     * below 1; 16 cores with 7 GiB heap and 6 configured gives 2.
     */
    static int workers(int processors, long maxHeapBytes, int configuredWorkers) {
        int byCpu = Math.max(1, processors / 2);
        // Under 6 GiB of max heap allows one worker, under 8 GiB two, otherwise up to eight.
        int byMemory = maxHeapBytes < 6_442_450_944L ? 1 : maxHeapBytes < 8_589_934_592L ? 2 : 8;
        return Math.max(1, Math.min(Math.min(byCpu, byMemory), configuredWorkers));
    }
    /**
     * Loads are twice the workers, capped by configuration but never below 2.
     */
    static int concurrentLoads(int workers, int configuredLoads) { return Math.max(2, Math.min(configuredLoads, Math.max(1, workers) * 2)); }
}
