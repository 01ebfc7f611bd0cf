/*
 * Declares the mod's common configuration as boolean switches and bounded integer limits, all
 * appended in declaration order to one shared builder and frozen into SPEC. FoxyPerformanceCore
 * registers SPEC as a COMMON config, and code in this package reads each value through
 * getAsBoolean or get. That registration happens in the mod constructor, which is why the code
 * that reads these values runs from later lifecycle and server events.
 */
package com.normenia.foxyperformancecore;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static constants and cannot be instantiated. It is package-private, so only classes
 * in this package can read these values.
 */
final class FoxyConfig {
    /**
     * Each define call below adds an entry to this single builder. Java runs static initializers
     * in textual order, so every entry is added before SPEC calls build(). Any new field must be
     * declared above SPEC, or it will not be part of the spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The string passed to define is the key written to the config file, and the comment text is
     * written beside it. Like most switches here, the default is true.
     */
    static final ModConfigSpec.BooleanValue OPTIMIZE_STRUCTURE_PLACEMENT = BUILDER
            .comment("Enables code-level structure optimizations: indexed water-source membership, smaller auxiliary buffers, and an empty-processor fast path. Preserves block order, NBT copies, random calls and water rules; does not increase threads or alter worldgen content.")
            .define("optimizeStructurePlacement", true);

    static final ModConfigSpec.BooleanValue OPTIMIZE_FIELD_GUIDE_SEARCH = BUILDER
            .comment("Indexes Field Guide 1.15.2 biome modifier rules within each search, preserving order, duplicates and current edits. No persistent cache or visual changes.")
            .define("optimizeFieldGuideSearch", true);

    static final ModConfigSpec.BooleanValue AUTO_TUNE_THREAD_BUDGETS = BUILDER
            .comment("Caps known mod thread settings. It never raises a user's lower limit.")
            .define("autoTuneThreadBudgets", true);

    static final ModConfigSpec.BooleanValue THERMAL_SAFE_STARTUP = BUILDER
            .comment("Reduces simultaneous CPU-heavy startup work. This lowers temperature spikes at the cost of a slightly longer cold start; it does not remove mods or visual resources.")
            .define("thermalSafeStartup", true);

    /**
     * defineInRange sets the default to 2 and the accepted range to 1 through 8. When the spec
     * validates the file, a value outside the range is corrected rather than used.
     */
    static final ModConfigSpec.IntValue MAX_LOADING_THREADS = BUILDER
            .comment("Hard ceiling for NeoForge's early loading workers.")
            .defineInRange("maxLoadingThreads", 2, 1, 8);

    /**
     * Has a narrower range than the loading-thread limit: 1 through 4, with a default of 2.
     */
    static final ModConfigSpec.IntValue MAX_CLIENT_WORKERS = BUILDER
            .comment("Hard ceiling for known client worker pools such as Sodium and Flywheel.")
            .defineInRange("maxClientWorkers", 2, 1, 4);

    static final ModConfigSpec.BooleanValue STABILIZE_CHUNK_LOADING = BUILDER
            .comment("Uses conservative C2ME, DimThread and Voxy settings to avoid competing chunk pools. It does not change render quality or world-generation content.")
            .define("stabilizeChunkLoading", true);

    /**
     * Accepts 2 through 12, with a default of 6. The lower bound of 2 keeps at least two loads in
     * flight.
     */
    static final ModConfigSpec.IntValue MAX_CONCURRENT_CHUNK_LOADS = BUILDER
            .comment("Maximum C2ME no-tick chunk loads in flight. Lower values reduce CPU and RAM spikes while moving quickly.")
            .defineInRange("maxConcurrentChunkLoads", 6, 2, 12);

    /**
     * Accepts 1 through 8, with a default of 4. According to its comment, the value is read once
     * at startup, so edits made while the game is running take effect on a later launch.
     */
    static final ModConfigSpec.IntValue MAX_WORLDGEN_THREADS = BUILDER
            .comment("Independent C2ME worker budget for world generation, bounded by available processors and heap. It does not raise startup, rendering or shared-pool limits. C2ME reads this setting at startup; a change may require another restart.")
            .defineInRange("maxWorldgenThreads", 4, 1, 8);

    static final ModConfigSpec.BooleanValue TUNE_CLIENT_PERFORMANCE = BUILDER
            .comment("Repairs unreachable Dynamic Render Distance FPS thresholds and smooths its adjustments. Preserves its minimum/maximum render distance and all visual quality settings.")
            .define("tuneClientPerformance", true);

    static final ModConfigSpec.BooleanValue LIMIT_SIMULATION_DISTANCE = BUILDER
            .comment("Caps simulation distance without changing render distance. Distant entities and farms may stop ticking sooner; disable to manage simulation distance manually.")
            .define("limitSimulationDistance", true);

    /**
     * This is the only entry without a description. It accepts 5 through 32, with a default of 10.
     */
    static final ModConfigSpec.IntValue MAX_SIMULATION_DISTANCE = BUILDER
            .defineInRange("maxSimulationDistance", 10, 5, 32);

    static final ModConfigSpec.BooleanValue REPAIR_COMPATIBILITY_DATA = BUILDER
            .comment("Repairs audited legacy recipe/loot schemas and malformed sign text in structure templates, in memory. Does not replace missing items, remove mods, scan saved worlds, or suppress errors.")
            .define("repairCompatibilityData", true);

    /**
     * Accepts 0 through 600 seconds, and 0 switches the automatic run off. The /foxyperf measure
     * start command also defaults to 120 seconds, but its argument only accepts 10 through 600.
     */
    static final ModConfigSpec.IntValue MEASURE_FIRST_WORLD_SECONDS = BUILDER
            .comment("Bounded local tick/chunk/GC measurement after opening a world; 0 disables automatic measurement. No uploads, worker threads, forced GC, chunk generation or teleports.")
            .defineInRange("measureFirstWorldSeconds", 120, 0, 600);

    /**
     * One of the few switches that defaults to false, so the feature is opt-in.
     */
    static final ModConfigSpec.BooleanValue USE_C2ME_IO_REWRITE = BUILDER
            .comment("Enables C2ME's experimental replacement chunk I/O implementation. Disabled by default in large modpacks to avoid one storage thread per backend.")
            .define("useC2meIoRewrite", false);

    static final ModConfigSpec.BooleanValue DYNAMIC_MENU_VIDEO = BUILDER
            .comment("Selects a 1080p or 1440p 60 FPS FancyMenu video on each launch from the actual Minecraft window size. The minimum is 1080p, including recovery launches; it never selects 720p or 4K.")
            .define("dynamicMenuVideo", true);

    static final ModConfigSpec.BooleanValue OPTIMIZE_MENU_AUDIO = BUILDER
            .comment("Keeps FancyMenu on the compatible WAV soundtrack and repairs MP3 references that FancyMenu cannot decode. It preserves the same track and never downloads or replaces user media.")
            .define("optimizeMenuAudio", true);

    static final ModConfigSpec.BooleanValue LIMIT_RUNTIME_POOLS = BUILDER
            .comment("Applies processor-aware caps to redundant runtime pools such as Streams Reflowing's terrain sampler.")
            .define("limitRuntimePools", true);

    static final ModConfigSpec.BooleanValue DISABLE_BACKGROUND_PROFILERS = BUILDER
            .comment("Keeps Spark commands available but disables its permanent background profiler and sampler threads.")
            .define("disableBackgroundProfilers", true);

    static final ModConfigSpec.BooleanValue STARTUP_RECOVERY = BUILDER
            .comment("After an interrupted startup, prefers the 1080p menu video and conservative runtime limits for one recovery launch.")
            .define("startupRecovery", true);

    static final ModConfigSpec.BooleanValue WARN_MEMORY_BUDGET = BUILDER
            .comment("Writes a local warning when the assigned heap is outside the recommended range. It never changes RAM allocation.")
            .define("warnMemoryBudget", true);

    static final ModConfigSpec.BooleanValue CAP_INVENTORY_PARTICLES = BUILDER
            .comment("Keeps Inventory Particles enabled while limiting simultaneous particles.")
            .define("capInventoryParticles", true);

    /**
     * Accepts 250 through 5000, with a default of 2000. The limit is only described as applied
     * while the matching cap switch is on.
     */
    static final ModConfigSpec.IntValue MAX_INVENTORY_PARTICLES = BUILDER
            .comment("Maximum simultaneous Inventory Particles. Lower values reduce CPU and memory spikes.")
            .defineInRange("maxInventoryParticles", 2000, 250, 5000);

    static final ModConfigSpec.BooleanValue DISABLE_BACKGROUND_UPDATE_CHECKS = BUILDER
            .comment("Disables optional update checks from known client mods. It does not disable mod content.")
            .define("disableBackgroundUpdateChecks", true);

    static final ModConfigSpec.BooleanValue REDUCE_KNOWN_LOG_SPAM = BUILDER
            .comment("Keeps errors visible while suppressing only audited dynamic-color and resource-pack warning floods during resource loading.")
            .define("reduceKnownLogSpam", true);

    static final ModConfigSpec.BooleanValue REDIRECT_VIDEO_SETTINGS_TO_SODIUM = BUILDER
            .comment("Redirects Better FPS' vanilla video screen to Reese's Sodium Options or Sodium's native screen.")
            .define("redirectVideoSettingsToSodium", true);

    static final ModConfigSpec.BooleanValue WRITE_DIAGNOSTIC_REPORT = BUILDER
            .comment("Writes a small local report without telemetry or networking.")
            .define("writeDiagnosticReport", true);

    /**
     * Must remain the last static field, because build() only includes entries that were defined
     * before it runs.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The private constructor keeps the class a pure holder of static constants.
     */
    private FoxyConfig() {
    }
}
