/*
 * Rewrites settings files of other mods in the config directory to keep thread counts and some
 * background features within limits taken from the processor count, available memory and
 * FoxyConfig. apply computes the caps, then for each enabled flag calls cap, which only lowers
 * numeric values, or replace, which sets a fixed value. Both read the file, edit the first match
 * of a pattern and write back through a temporary file. Files that are absent or lack the key are
 * skipped silently. Each edit or error becomes a line in the returned Result.
 */
package com.normenia.foxyperformancecore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ThreadBudgetGuard {
    /**
     * Each pattern keeps the key and separator in group 1 and the value in group 2. The
     * line-anchored patterns match the key only at the start of a line after whitespace, while the
     * JSON patterns match the quoted key anywhere in the text.
     */
    private static final Pattern FML_THREADS = Pattern.compile("(?m)^(\\s*maxThreads\\s*=\\s*)(-?\\d+)");
    private static final Pattern FLYWHEEL_THREADS = Pattern.compile("(?m)^(\\s*workerThreads\\s*=\\s*)(-?\\d+)");
    private static final Pattern SCALABLE_LUX_THREADS = Pattern.compile("(?m)^(\\s*parallelism\\s*=\\s*)(-?\\d+)");
    private static final Pattern SODIUM_THREADS = Pattern.compile("(\\\"chunk_builder_threads\\\"\\s*:\\s*)(-?\\d+)");
    private static final Pattern AMC_THREADS = Pattern.compile("(\\\"pathfindingThreads\\\"\\s*:\\s*)(-?\\d+)");
    /**
     * These patterns also accept a quoted "default" as the value, so replace can overwrite it with
     * a concrete number or boolean.
     */
    private static final Pattern C2ME_GLOBAL_THREADS = Pattern.compile("(?m)^(\\s*globalExecutorParallelism\\s*=\\s*)(\\\"default\\\"|-?\\d+)");
    private static final Pattern C2ME_MID_TICK = Pattern.compile("(?m)^(\\s*midTickChunkTasksInterval\\s*=\\s*)(\\\"default\\\"|-?\\d+)");
    private static final Pattern C2ME_IO_REWRITE = Pattern.compile("(?m)^(\\s*replaceImpl\\s*=\\s*)(\\\"default\\\"|true|false)");
    private static final Pattern C2ME_AQUIFER = Pattern.compile("(?m)^(\\s*optimizeAquifer\\s*=\\s*)(\\\"default\\\"|true|false)");
    private static final Pattern C2ME_ASYNC_SERIALIZATION = Pattern.compile("(?m)^(\\s*asyncSerialization\\s*=\\s*)(\\\"default\\\"|true|false)");
    private static final Pattern C2ME_CONCURRENT_LOADS = Pattern.compile("(?m)^(\\s*maxConcurrentChunkLoads\\s*=\\s*)(\\\"default\\\"|-?\\d+)");
    private static final Pattern C2ME_SEND_MULTIPLIER = Pattern.compile("(?m)^(\\s*chunkSendingSpeedMultiplierPercentage\\s*=\\s*)(\\\"default\\\"|-?\\d+)");
    private static final Pattern DIMTHREAD_THREADS = Pattern.compile("(?m)^(\\s*default_gamerule_threads\\s*=\\s*)(-?\\d+)");
    private static final Pattern VOXY_THREADS = Pattern.compile("(\\\"service_threads\\\"\\s*:\\s*)(-?\\d+)");
    /**
     * Only non-negative digits match here, so a negative value is never found or changed.
     */
    private static final Pattern INVENTORY_PARTICLES = Pattern.compile("(\\\"max_particles\\\"\\s*:\\s*)(\\d+)");
    private static final Pattern XAERO_UPDATES = Pattern.compile("(?im)^(\\s*update_notifications\\s*=\\s*)(true|false)");
    private static final Pattern CODXLIB_UPDATES = Pattern.compile("(\\\"updateNotifications\\\"\\s*:\\s*)(true|false)", Pattern.CASE_INSENSITIVE);
    private static final Pattern COLLECTIVE_UPDATES = Pattern.compile("(\\\"enableUpdateChecker\\\"\\s*:\\s*)(true|false)", Pattern.CASE_INSENSITIVE);
    /**
     * The closing quote is captured as group 3, so replace puts the new value back inside quotes.
     */
    private static final Pattern EUPHORIA_UPDATES = Pattern.compile("(?im)^(\\s*doUpdateChecking\\s*=\\s*\\\")([^\\\"]+)(\\\")");
    private static final Pattern SPARK_BACKGROUND_PROFILER = Pattern.compile("(\\\"backgroundProfiler\\\"\\s*:\\s*)(true|false)", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIGHTSPEED_ASYNC_PRELOAD = Pattern.compile("(?m)^(\\s*asyncPreloadPacks\\s*=\\s*)(true|false)", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIGHTSPEED_DEDICATED_RELOAD = Pattern.compile("(?m)^(\\s*dedicatedResourceReloadExecutor\\s*=\\s*)(true|false)", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIGHTSPEED_PARALLEL_LOOKUP = Pattern.compile("(?m)^(\\s*parallelResourceLookup\\s*=\\s*)(true|false)", Pattern.CASE_INSENSITIVE);

    private ThreadBudgetGuard() {
    }

    static Result apply(Path configDirectory) {
        // Clamped to at least one so every branch below sees a positive count.
        int processors = Math.max(1, Runtime.getRuntime().availableProcessors());
        // With thermal-safe startup the cap is 2 on four or more processors and 1 otherwise.
        // Without it, the cap is 4 from eight processors, 3 from six and 2 below. The configured
        // maximum can only lower it: 12 processors with thermal-safe off and a maximum of 3 give
        // min(4, 3) = 3.
        int adaptiveLoadingCap = FoxyConfig.THERMAL_SAFE_STARTUP.getAsBoolean()
            ? (processors >= 4 ? 2 : 1)
            : (processors >= 8 ? 4 : processors >= 6 ? 3 : 2);
        int loadingCap = Math.min(adaptiveLoadingCap, FoxyConfig.MAX_LOADING_THREADS.getAsInt());
        // Client workers get 2 from eight processors and 1 below, again lowered by the configured
        // maximum.
        int adaptiveClientCap = processors >= 8 ? 2 : 1;
        int clientCap = Math.min(adaptiveClientCap, FoxyConfig.MAX_CLIENT_WORKERS.getAsInt());
        int worldgenCap = WorldgenBudget.workers(processors, Runtime.getRuntime().maxMemory(), FoxyConfig.MAX_WORLDGEN_THREADS.getAsInt());
        List<String> changes = new ArrayList<>();
        List<String> failures = new ArrayList<>();

        // Each block is gated by its own flag and its calls run in order. Repeated edits to one
        // file each reread it, so later edits see earlier writes.
        if (FoxyConfig.AUTO_TUNE_THREAD_BUDGETS.getAsBoolean()) {
            cap(configDirectory.resolve("fml.toml"), FML_THREADS, loadingCap, "NeoForge maxThreads", changes, failures);
            cap(configDirectory.resolve("flywheel-client.toml"), FLYWHEEL_THREADS, clientCap, "Flywheel workerThreads", changes, failures);
            // Passing true makes a zero in this setting count as over the cap and be rewritten.
            cap(configDirectory.resolve("sodium-options.json"), SODIUM_THREADS, clientCap, true, "Sodium chunk_builder_threads", changes, failures);
            cap(configDirectory.resolve("scalablelux.properties"), SCALABLE_LUX_THREADS, clientCap, "ScalableLux parallelism", changes, failures);
            cap(configDirectory.resolve("amc.json"), AMC_THREADS, clientCap, "Alex's Mobs pathfindingThreads", changes, failures);
        }

        if (FoxyConfig.THERMAL_SAFE_STARTUP.getAsBoolean()) {
            Path lightspeed = configDirectory.resolve("lightspeed-common.toml");
            replace(lightspeed, LIGHTSPEED_ASYNC_PRELOAD, "false", "Lightspeed asynchronous pack preload", changes, failures);
            replace(lightspeed, LIGHTSPEED_DEDICATED_RELOAD, "false", "Lightspeed dedicated resource executor", changes, failures);
            replace(lightspeed, LIGHTSPEED_PARALLEL_LOOKUP, "false", "Lightspeed parallel resource lookup", changes, failures);
        }

        if (FoxyConfig.STABILIZE_CHUNK_LOADING.getAsBoolean()) {
            Path c2me = configDirectory.resolve("c2me.toml");
            replace(c2me, C2ME_GLOBAL_THREADS, Integer.toString(worldgenCap), "C2ME globalExecutorParallelism", changes, failures);
            replace(c2me, C2ME_MID_TICK, "-1", "C2ME mid-tick tasks (DimThread compatibility)", changes, failures);
            replace(c2me, C2ME_IO_REWRITE, Boolean.toString(FoxyConfig.USE_C2ME_IO_REWRITE.getAsBoolean()), "C2ME replacement I/O", changes, failures);
            replace(c2me, C2ME_AQUIFER, "false", "C2ME aquifer optimization", changes, failures);
            replace(c2me, C2ME_ASYNC_SERIALIZATION, "false", "C2ME async serialization", changes, failures);
            // The concurrent-load value comes from WorldgenBudget, using the worldgen cap computed
            // above and the configured maximum.
            replace(c2me, C2ME_CONCURRENT_LOADS, Integer.toString(WorldgenBudget.concurrentLoads(worldgenCap, FoxyConfig.MAX_CONCURRENT_CHUNK_LOADS.getAsInt())), "C2ME concurrent chunk loads", changes, failures);
            replace(c2me, C2ME_SEND_MULTIPLIER, "100", "C2ME chunk sending multiplier", changes, failures);
            cap(configDirectory.resolve("dimthread-common.toml"), DIMTHREAD_THREADS, 2, "DimThread thread_count", changes, failures);
            cap(configDirectory.resolve("voxy-config.json"), VOXY_THREADS, 2, "Voxy service_threads", changes, failures);
        }

        if (FoxyConfig.CAP_INVENTORY_PARTICLES.getAsBoolean()) {
            cap(configDirectory.resolve("inventory_particles.json5"), INVENTORY_PARTICLES, FoxyConfig.MAX_INVENTORY_PARTICLES.getAsInt(), "Inventory Particles max_particles", changes, failures);
        }

        if (FoxyConfig.DISABLE_BACKGROUND_UPDATE_CHECKS.getAsBoolean()) {
            replace(configDirectory.resolve("xaero/minimap/client.cfg"), XAERO_UPDATES, "false", "Xaero Minimap update notifications", changes, failures);
            replace(configDirectory.resolve("xaero/world-map/client.cfg"), XAERO_UPDATES, "false", "Xaero World Map update notifications", changes, failures);
            replace(configDirectory.resolve("codxlib.json"), CODXLIB_UPDATES, "false", "CodxLib update notifications", changes, failures);
            replace(configDirectory.resolve("collective.json5"), COLLECTIVE_UPDATES, "false", "Collective update checker", changes, failures);
            replace(configDirectory.resolve("euphoria_patcher/settings.toml"), EUPHORIA_UPDATES, "none", "Euphoria Patcher update checker", changes, failures);
        }

        if (FoxyConfig.DISABLE_BACKGROUND_PROFILERS.getAsBoolean()) {
            replace(configDirectory.resolve("spark/config.json"), SPARK_BACKGROUND_PROFILER, "false", "Spark background profiler", changes, failures);
        }

        // List.copyOf returns unmodifiable lists, so callers cannot alter the recorded lines.
        return new Result(processors, loadingCap, clientCap, worldgenCap, List.copyOf(changes), List.copyOf(failures));
    }

    private static void cap(Path file, Pattern pattern, int cap, String label, List<String> changes, List<String> failures) {
        cap(file, pattern, cap, false, label, changes, failures);
    }

    /**
     * A value from zero to the cap is kept, and a larger or negative value is replaced by the cap.
     * With zeroMeansAutomatic, zero is replaced too. For example, 6 with cap 2 becomes 2 and is
     * reported as "label: 6 -> 2".
     */
    private static void cap(Path file, Pattern pattern, int cap, boolean zeroMeansAutomatic, String label, List<String> changes, List<String> failures) {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            String original = Files.readString(file, StandardCharsets.UTF_8);
            Matcher matcher = pattern.matcher(original);
            if (!matcher.find()) {
                return;
            }
            // A number too large for an int makes parseInt throw; the outer catch records this as
            // a failure and the file is not edited.
            int current = Integer.parseInt(matcher.group(2));
            if (current >= 0 && current <= cap && !(zeroMeansAutomatic && current == 0)) {
                return;
            }
            // quoteReplacement keeps a backslash or dollar sign in the built text from being read
            // as a group reference. Only the first match is rewritten.
            String updated = matcher.replaceFirst(Matcher.quoteReplacement(matcher.group(1) + cap));
            // Writing the full text to a sibling file first means the original is replaced only
            // after the new content has been written.
            Path temporary = file.resolveSibling(file.getFileName() + ".foxy.tmp");
            Files.writeString(temporary, updated, StandardCharsets.UTF_8);
            try {
                // If the atomic move throws an IOException, a plain replacing move is tried
                // instead.
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveUnsupported) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
            changes.add(label + ": " + current + " -> " + cap);
        } catch (Exception exception) {
            // Any exception becomes a failure line of label, exception type and message instead of
            // propagating, so one bad file does not stop the remaining edits.
            failures.add(label + ": " + exception.getClass().getSimpleName() + " - " + exception.getMessage());
        }
    }

    private static void replace(Path file, Pattern pattern, String replacement, String label, List<String> changes, List<String> failures) {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            String original = Files.readString(file, StandardCharsets.UTF_8);
            Matcher matcher = pattern.matcher(original);
            if (!matcher.find()) {
                return;
            }
            // The comparison ignores case, so a value such as FALSE against the target false
            // counts as done and the file is not rewritten.
            if (matcher.group(2).equalsIgnoreCase(replacement)) {
                return;
            }
            // Most patterns have two groups, which gives an empty suffix here.
            String suffix = matcher.groupCount() >= 3 ? matcher.group(3) : "";
            String updated = matcher.replaceFirst(Matcher.quoteReplacement(matcher.group(1) + replacement + suffix));
            Path temporary = file.resolveSibling(file.getFileName() + ".foxy.tmp");
            Files.writeString(temporary, updated, StandardCharsets.UTF_8);
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveUnsupported) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
            changes.add(label + ": " + matcher.group(2) + " -> " + replacement);
        } catch (Exception exception) {
            failures.add(label + ": " + exception.getClass().getSimpleName() + " - " + exception.getMessage());
        }
    }

    /**
     * Holds the processor count, the three computed caps, and the change and failure lines in the
     * order the edits ran.
     */
    record Result(int processors, int loadingCap, int clientCap, int worldgenCap, List<String> changes, List<String> failures) {
    }
}
