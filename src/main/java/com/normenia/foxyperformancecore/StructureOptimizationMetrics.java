/*
 * Keeps counters of structure-related work for the life of the process and writes them as a JSON
 * report, together with three counts read from FieldGuideSearchScope. indexBuilt, buffer and
 * fastPath add to the counters and may run on several threads at once. indexes, buffers, fastPaths
 * and writeReport only read running sums, so no lock or call order is needed.
 */
package com.normenia.foxyperformancecore;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.LongAdder;

public final class StructureOptimizationMetrics {
    /**
     * LongAdder lets threads increment without contending on one value. Each counter starts at
     * zero and is never reset, so every figure covers the whole run.
     */
    private static final LongAdder INDEXES = new LongAdder();
    private static final LongAdder BUFFERS = new LongAdder();
    private static final LongAdder INITIAL_SLOTS_AVOIDED = new LongAdder();
    private static final LongAdder FAST_PATHS = new LongAdder();
    private static final LongAdder FAST_PATH_BLOCKS = new LongAdder();

    private StructureOptimizationMetrics() {
    }

    public static void indexBuilt() {
        INDEXES.increment();
    }

    /**
     * Counts one buffer and adds the slots it did not reserve. For example, buffer(200, 64) adds
     * 136. An actual size at or above the original adds zero rather than a negative amount.
     */
    public static void buffer(int original, int actual) {
        BUFFERS.increment();
        INITIAL_SLOTS_AVOIDED.add(Math.max(0, original - actual));
    }

    public static void fastPath(int blocks) {
        FAST_PATHS.increment();
        FAST_PATH_BLOCKS.add(blocks);
    }

    public static long indexes() {
        return INDEXES.sum();
    }

    public static long buffers() {
        return BUFFERS.sum();
    }

    public static long fastPaths() {
        return FAST_PATHS.sum();
    }

    /**
     * Every call rebuilds the report from the current sums and overwrites any existing
     * code-optimizations.json in the directory.
     */
    static void writeReport(Path directory) {
        JsonObject report = new JsonObject();
        report.addProperty("coreVersion", "0.7.1");
        report.addProperty("waterSourceIndexesBuilt", INDEXES.sum());
        report.addProperty("auxiliaryBuffersOptimized", BUFFERS.sum());
        report.addProperty("initialReferenceSlotsNotReserved", INITIAL_SLOTS_AVOIDED.sum());
        report.addProperty("emptyProcessorFastPaths", FAST_PATHS.sum());
        report.addProperty("blocksThroughEmptyProcessorFastPath", FAST_PATH_BLOCKS.sum());
        report.addProperty("fieldGuideBiomeSearches", FieldGuideSearchScope.queries());
        report.addProperty("fieldGuideRuleIndexesBuilt", FieldGuideSearchScope.indexesBuilt());
        report.addProperty("fieldGuideUnrelatedRuleVisitsAvoided", FieldGuideSearchScope.rulesSkipped());
        report.addProperty("notes", "Since-launch operation counters, not milliseconds saved or total RAM savings. Lists can grow as needed. Zero means no eligible work has been observed; no world or FPS improvement can be inferred from these counts alone.");
        try {
            Files.createDirectories(directory);
            Files.writeString(directory.resolve("code-optimizations.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n");
        } catch (Exception error) {
            // Errors from creating the directory or writing the file are logged as a warning and
            // not rethrown, so a report that cannot be written never stops the caller.
            FoxyPerformanceCore.LOGGER.warn("Could not write code optimization counters", error);
        }
    }
}
