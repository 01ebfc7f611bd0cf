/*
 * Measures how long server ticks take, along with chunk loads, garbage collection, heap and
 * process CPU, over a bounded interval, and writes the results as a JSON report. Only one Session
 * exists at a time. start creates it, either automatically when the server starts or by a direct
 * call. The Pre and Post tick handlers record each tick's duration, and chunk load events
 * increment counters. stop clears the session and writes the report when the interval ends, when
 * the sample array fills, or when the server stops. The handlers read the volatile field once into
 * a local, and start and stop are synchronized against each other.
 */
package com.normenia.foxyperformancecore;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

final class WorldPerformanceMonitor {
    private volatile Session session;

    @SubscribeEvent public void started(ServerStartedEvent event) {
        // A configured value of zero or less turns off the automatic measurement at startup. A
        // direct call to start still works.
        int seconds = FoxyConfig.MEASURE_FIRST_WORLD_SECONDS.getAsInt();
        if (seconds > 0) start(event.getServer(), seconds);
    }

    /**
     * Returns false and changes nothing if a session is already running. Seconds are clamped to
     * the range 10 to 600, so 5 becomes 10 and 900 becomes 600.
     */
    synchronized boolean start(MinecraftServer server, int seconds) {
        if (session != null) return false;
        session = new Session(server, Math.max(10, Math.min(600, seconds)));
        FoxyPerformanceCore.LOGGER.info("Started local world performance measurement for {} seconds; no profiling upload or generated chunks", session.seconds);
        return true;
    }

    @SubscribeEvent public void beforeTick(ServerTickEvent.Pre event) {
        Session current = session;
        // Only ticks of the server that owns the session are timed. Events from any other server
        // instance are ignored.
        if (current != null && current.server == event.getServer()) current.tickStart = System.nanoTime();
    }

    @SubscribeEvent public void afterTick(ServerTickEvent.Post event) {
        Session current = session;
        if (current == null || current.server != event.getServer()) return;
        long now = System.nanoTime();
        // A sample is stored only if a Pre timestamp exists, so a tick that was already running
        // when the session started is skipped. Negative differences become zero, and once all
        // 12,000 slots are used no further samples are stored.
        if (current.tickStart > 0 && current.count < current.ticks.length) current.ticks[current.count++] = Math.max(0L, now - current.tickStart);
        current.tickStart = 0;
        // The comparison is done in long arithmetic, so 600 s gives 600,000,000,000 ns without int
        // overflow. At 20 ticks per second, 12,000 samples cover the 600-second maximum.
        if (now - current.started >= current.seconds * 1_000_000_000L || current.count == current.ticks.length) stop(event.getServer(), "completed");
    }

    @SubscribeEvent public void chunkLoaded(ChunkEvent.Load event) {
        Session current = session;
        // Chunk loads from every dimension of this server are counted; client-side levels are
        // excluded by the ServerLevel check.
        if (current != null && event.getLevel() instanceof ServerLevel level && level.getServer() == current.server) {
            // Every load counts toward chunks, but only loads flagged as new also count toward
            // newChunks, so newChunks can never exceed chunks.
            current.chunks.increment();
            if (event.isNewChunk()) current.newChunks.increment();
        }
    }

    /**
     * Writes a partial report if the server stops mid-interval. If the session has already
     * completed, stop returns false and nothing is written.
     */
    @SubscribeEvent public void stopped(ServerStoppedEvent event) { stop(event.getServer(), "world closed before interval ended"); }

    /**
     * Returns false when no session exists or the session belongs to another server. The field is
     * cleared first so the handlers stop recording. Every metric is then a delta against the
     * baselines captured when the Session was constructed.
     */
    synchronized boolean stop(MinecraftServer server, String reason) {
        Session current = session;
        if (current == null || current.server != server) return false;
        session = null;
        // For example, 120,500,000,000 ns gives 120.5 seconds.
        double elapsed = (System.nanoTime() - current.started) / 1_000_000_000D;
        // Only the first count slots hold real samples; the rest of the array is unused.
        TickSummary ticks = TickSummary.of(current.ticks, current.count);
        JsonObject report = new JsonObject();
        report.addProperty("coreVersion", "0.7.1");
        report.addProperty("generatedAt", Instant.now().toString());
        report.addProperty("reason", reason);
        report.addProperty("elapsedSeconds", elapsed);
        report.addProperty("requestedSeconds", current.seconds);
        report.addProperty("tickSamples", ticks.samples());
        report.addProperty("meanTickMs", ticks.meanMs());
        report.addProperty("p95TickMs", ticks.p95Ms());
        report.addProperty("p99TickMs", ticks.p99Ms());
        report.addProperty("maxTickMs", ticks.maxMs());
        report.addProperty("ticksOver50Ms", ticks.over50Ms());
        report.addProperty("chunkLoadEvents", current.chunks.sum());
        report.addProperty("newChunkLoadEvents", current.newChunks.sum());
        // The delta is clamped at zero, so a lower reading at stop never yields a negative value.
        report.addProperty("gcCollectionsDuringInterval", Math.max(0L, gcCount() - current.gcCount));
        report.addProperty("gcReportedMillisecondsDuringInterval", Math.max(0L, gcTime() - current.gcTime));
        // Integer division truncates to whole MiB, so 1,610,612,736 bytes is reported as 1536.
        report.addProperty("heapUsedStartMiB", current.heapStart / (1024L * 1024L));
        report.addProperty("heapUsedEndMiB", usedHeap() / (1024L * 1024L));
        long cpuNow = processCpuTime();
        // The CPU average is omitted when CPU time was unavailable (-1), went backwards, or no
        // time elapsed. For example, 240 s of CPU time over 120 s of wall time gives 2.0 cores.
        if (current.cpuStart >= 0 && cpuNow >= current.cpuStart && elapsed > 0) report.addProperty("averageProcessCpuCoresUsed", (cpuNow - current.cpuStart) / 1_000_000_000D / elapsed);
        report.addProperty("repairedTemplateSignsDuringInterval", CompatibilityFixes.repairedSigns() - current.signsStart);
        report.addProperty("notes", "Measurements begin after server startup, not initial spawn preparation. Chunk events are not unique coordinates or isolated generation timings. All dimensions are counted. No sensor data, forced GC, networking, background workers or synthetic workload. Compare the same workload; these counters alone do not prove an improvement.");
        Path output = FMLPaths.CONFIGDIR.get().resolve("foxyperformance");
        // Any exception while writing this file or the two other reports is logged and swallowed.
        // The session is already cleared, so stop still returns true.
        try {
            Files.createDirectories(output);
            String json = new GsonBuilder().setPrettyPrinting().create().toJson(report) + "\n";
            // Each run writes a timestamped copy and also overwrites the "latest" file with the
            // same JSON.
            Files.writeString(output.resolve("world-performance-" + System.currentTimeMillis() + ".json"), json);
            Files.writeString(output.resolve("world-performance-latest.json"), json);
            CompatibilityFixes.writeReport(output);
            StructureOptimizationMetrics.writeReport(output);
            FoxyPerformanceCore.LOGGER.info("World measurement saved: {} ticks, mean {} ms, p95 {} ms, {} new chunk load events", ticks.samples(), ticks.meanMs(), ticks.p95Ms(), current.newChunks.sum());
        } catch (Exception error) { FoxyPerformanceCore.LOGGER.warn("Could not write world measurement", error); }
        return true;
    }

    /**
     * Collectors that report -1 (undefined) are counted as zero.
     */
    private static long gcCount() { return ManagementFactory.getGarbageCollectorMXBeans().stream().mapToLong(bean -> Math.max(0L, bean.getCollectionCount())).sum(); }
    private static long gcTime() { return ManagementFactory.getGarbageCollectorMXBeans().stream().mapToLong(bean -> Math.max(0L, bean.getCollectionTime())).sum(); }
    /**
     * This is the heap currently in use: allocated heap minus its free part, not the configured
     * maximum.
     */
    private static long usedHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    /**
     * Returns -1 when the JVM's bean does not implement the com.sun extension, which makes stop
     * skip the CPU average.
     */
    private static long processCpuTime() { OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean(); return bean instanceof com.sun.management.OperatingSystemMXBean os ? os.getProcessCpuTime() : -1L; }

    /**
     * Holds the baselines captured at construction: start time, GC totals, CPU time, used heap and
     * repaired sign count. The ticks array holds durations in nanoseconds, filled up to count.
     */
    private static final class Session {
        final MinecraftServer server; final int seconds; final long started = System.nanoTime(), gcCount = gcCount(), gcTime = gcTime(), cpuStart = processCpuTime(), heapStart = usedHeap(), signsStart = CompatibilityFixes.repairedSigns();
        final LongAdder chunks = new LongAdder(), newChunks = new LongAdder(); final long[] ticks = new long[12_000]; int count; long tickStart;
        Session(MinecraftServer server, int seconds) { this.server = server; this.seconds = seconds; }
    }
}
