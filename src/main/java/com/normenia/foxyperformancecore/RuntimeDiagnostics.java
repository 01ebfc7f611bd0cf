/*
 * Gathers a point-in-time view of the JVM: Java version, processor count, heap limit and use, live
 * thread count, loaded mod count and time since a caller-supplied start. It also groups live
 * threads by a normalized name pattern and an inferred owning package. snapshot builds that
 * record. write combines it with a ThreadBudgetGuard.Result into hand-formatted JSON and replaces
 * the output through a temporary sibling. summarizeThreadOwners renders the leading groups on one
 * line, relying on collectThreadOwners having sorted the groups largest first.
 */
package com.normenia.foxyperformancecore;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.neoforged.fml.ModList;

final class RuntimeDiagnostics {
    /**
     * Case-insensitive and keeps the keyword as written, so "Worker-12" becomes "Worker-*" and
     * "pool-3-thread-7" becomes "pool-*-thread-*"; the second result ends in "*", so the
     * trailing-number pass leaves it alone.
     */
    private static final Pattern POOL_NUMBER = Pattern.compile("(?i)(pool|worker|thread|scheduler|executor)[- #]?\\d+");
    /**
     * Collapses any remaining trailing number, so "Timer 3" becomes "Timer-*".
     */
    private static final Pattern TRAILING_NUMBER = Pattern.compile("[- #]?\\d+$");
    /**
     * Class-name prefixes treated as runtime or game code; inferOwner skips any frame whose class
     * starts with one of these.
     */
    private static final List<String> RUNTIME_PACKAGES = List.of(
            "java.",
            "jdk.",
            "sun.",
            "org.lwjgl.",
            "org.slf4j.",
            "com.mojang.",
            "net.minecraft.",
            "net.neoforged.",
            "cpw.mods.",
            "org.spongepowered."
    );

    private RuntimeDiagnostics() {
    }

    /**
     * startNanos must come from System.nanoTime, since elapsed time is the difference divided by
     * 1,000,000, e.g. 2,500,000,000 ns gives 2500 ms. Used heap is total minus free memory of the
     * currently reserved heap.
     */
    static Snapshot snapshot(long startNanos) {
        Runtime runtime = Runtime.getRuntime();
        return new Snapshot(
                Runtime.version().toString(),
                runtime.availableProcessors(),
                runtime.maxMemory(),
                runtime.totalMemory() - runtime.freeMemory(),
                ManagementFactory.getThreadMXBean().getThreadCount(),
                ModList.get().size(),
                (System.nanoTime() - startNanos) / 1_000_000L,
                collectThreadOwners()
        );
    }

    static void write(Path output, Snapshot snapshot, ThreadBudgetGuard.Result tuning) {
        // Each owner becomes one JSON object line and the lines are joined with ",\n". An empty
        // list yields "", so the array prints empty.
        String owners = snapshot.threadOwners().stream()
                .map(owner -> "    {\"namePattern\": \"%s\", \"owner\": \"%s\", \"threads\": %d, \"daemonThreads\": %d}"
                        .formatted(escape(owner.namePattern()), escape(owner.owner()), owner.threads(), owner.daemonThreads()))
                .reduce((left, right) -> left + ",\n" + right)
                .orElse("");
        // Placeholders are filled by position, so this argument list must keep the template's
        // order. Only string values go through escape; numbers are written unquoted.
        String json = """
                {
                  "generatedAt": "%s",
                  "java": "%s",
                  "logicalProcessors": %d,
                  "heapMaximumMiB": %d,
                  "heapUsedMiB": %d,
                  "liveJavaThreads": %d,
                  "loadedMods": %d,
                  "millisecondsSinceFoxyCoreLoaded": %d,
                  "threadBudget": {
                    "loading": %d,
                    "clientWorkers": %d,
                    "configuredWorldgenWorkers": %d,
                    "changedSettings": %d,
                    "failures": %d
                  },
                  "threadOwners": [
                %s
                  ],
                  "notes": "FOXY Performance Core does not use networking, telemetry, GPU probes or permanent worker threads."
                }
                """.formatted(
                Instant.now(),
                escape(snapshot.javaVersion()),
                snapshot.processors(),
                toMiB(snapshot.maxHeapBytes()),
                toMiB(snapshot.usedHeapBytes()),
                snapshot.liveThreads(),
                snapshot.loadedMods(),
                snapshot.elapsedMillis(),
                tuning.loadingCap(),
                tuning.clientCap(),
                tuning.worldgenCap(),
                tuning.changes().size(),
                tuning.failures().size(),
                owners
        );
        // Any I/O failure is only logged, so a report that cannot be written never stops the
        // caller.
        try {
            Files.createDirectories(output.getParent());
            // Writing the whole text to a sibling first means the move replaces the report in one
            // step, atomically when supported.
            Path temporary = output.resolveSibling(output.getFileName() + ".tmp");
            Files.writeString(temporary, json, StandardCharsets.UTF_8);
            try {
                Files.move(temporary, output, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveUnsupported) {
                Files.move(temporary, output, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            FoxyPerformanceCore.LOGGER.warn("Could not write FOXY performance report", exception);
        }
    }

    /**
     * Integer division truncates, e.g. 1,610,612,735 bytes gives 1535 MiB, one byte short of 1536.
     */
    private static long toMiB(long bytes) {
        return bytes / 1024L / 1024L;
    }

    private static String escape(String value) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Groups arrive sorted, so the limit keeps the largest ones, e.g. "12x Worker-*
     * [runtime/system]". A negative limit acts as zero, and like an empty list it yields "no
     * thread data".
     */
    static String summarizeThreadOwners(Snapshot snapshot, int limit) {
        return snapshot.threadOwners().stream()
                .limit(Math.max(0, limit))
                .map(owner -> owner.threads() + "x " + owner.namePattern() + " [" + owner.owner() + "]")
                .reduce((left, right) -> left + "; " + right)
                .orElse("no thread data");
    }

    /**
     * Threads sharing both name pattern and owner are counted together, with daemon threads
     * tallied separately. Any RuntimeException yields an empty list, so snapshot still completes.
     */
    private static List<ThreadOwner> collectThreadOwners() {
        try {
            Map<String, MutableThreadOwner> grouped = new HashMap<>();
            Thread.getAllStackTraces().forEach((thread, stack) -> {
                // A thread in the captured map may have ended before this check, and is then left
                // out.
                if (!thread.isAlive()) {
                    return;
                }
                String namePattern = normalizeThreadName(thread.getName());
                String owner = inferOwner(stack);
                // The key joins pattern and owner with a NUL character, so two different pairs
                // cannot join into the same string by plain concatenation.
                MutableThreadOwner value = grouped.computeIfAbsent(namePattern + '\0' + owner,
                        ignored -> new MutableThreadOwner(namePattern, owner));
                value.threads++;
                if (thread.isDaemon()) {
                    value.daemonThreads++;
                }
            });

            List<ThreadOwner> result = new ArrayList<>();
            grouped.values().forEach(value -> result.add(new ThreadOwner(
                    value.namePattern,
                    value.owner,
                    value.threads,
                    value.daemonThreads
            )));
            // Sorted by thread count, largest first; ties are ordered by pattern and then owner,
            // so equal counts always list in the same order.
            result.sort(Comparator.comparingInt(ThreadOwner::threads).reversed()
                    .thenComparing(ThreadOwner::namePattern)
                    .thenComparing(ThreadOwner::owner));
            return List.copyOf(result);
        } catch (RuntimeException exception) {
            FoxyPerformanceCore.LOGGER.warn("Could not collect FOXY thread ownership data", exception);
            return List.of();
        }
    }

    /**
     * Pool-style numbers are collapsed first, then any trailing number, e.g. "Timer 3" becomes
     * "Timer-*".
     */
    private static String normalizeThreadName(String name) {
        String normalized = POOL_NUMBER.matcher(name).replaceAll("$1-*");
        return TRAILING_NUMBER.matcher(normalized).replaceAll("-*");
    }

    /**
     * Scans frames from the innermost call outward and returns the first class outside the runtime
     * prefixes, cut to at most three dotted segments, e.g. "a.b.c.d.Worker" gives "a.b.c". When
     * every frame is runtime code, or the stack is empty, the owner is "runtime/system".
     */
    private static String inferOwner(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            String className = frame.getClassName();
            if (RUNTIME_PACKAGES.stream().noneMatch(className::startsWith)) {
                String[] parts = className.split("\\.");
                int length = Math.min(parts.length, 3);
                return String.join(".", Arrays.copyOf(parts, length));
            }
        }
        return "runtime/system";
    }

    record Snapshot(String javaVersion,
                    int processors,
                    long maxHeapBytes,
                    long usedHeapBytes,
                    int liveThreads,
                    int loadedMods,
                    long elapsedMillis,
                    List<ThreadOwner> threadOwners) {
    }

    record ThreadOwner(String namePattern, String owner, int threads, int daemonThreads) {
    }

    /**
     * Per-group counters filled during grouping, then copied into the immutable ThreadOwner
     * records.
     */
    private static final class MutableThreadOwner {
        private final String namePattern;
        private final String owner;
        private int threads;
        private int daemonThreads;

        private MutableThreadOwner(String namePattern, String owner) {
            this.namePattern = namePattern;
            this.owner = owner;
        }
    }
}
