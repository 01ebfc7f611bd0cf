/*
 * Mod entry point. The constructor runs before the configuration can be read, so it applies early
 * runtime limits, installs log filters, records startup-recovery state, registers the COMMON
 * config and wires listeners on both event buses. Common, client and load-complete setup queue
 * their work onto the main thread and read config values there. Common setup stores the
 * thread-budget result in `tuning`, which every later report reuses. Load-complete writes a
 * snapshot and then marks startup as finished, while server start and stop write reports. The
 * /foxyperf command starts and stops measurements and shows status and thread owners.
 */
package com.normenia.foxyperformancecore;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

@Mod(FoxyPerformanceCore.MOD_ID)
public final class FoxyPerformanceCore {
    public static final String MOD_ID = "foxyperformance";
    public static final String VERSION = "0.7.1";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Captured when the class is initialized and passed to every RuntimeDiagnostics.snapshot call,
     * so all snapshots share one reference time.
     */
    private static final long START_NANOS = System.nanoTime();

    /**
     * This placeholder is built from the processor count, fixed caps and empty change and failure
     * lists, so a report written before common setup still has a value. It is volatile because the
     * setup task replaces it while other threads may later read it.
     */
    private volatile ThreadBudgetGuard.Result tuning = new ThreadBudgetGuard.Result(Runtime.getRuntime().availableProcessors(), 2, 2, 4, List.of(), List.of());
    /**
     * Assigned once in the constructor. It is read by client setup to choose recovery mode and
     * handed back to StartupRecovery.complete at load-complete.
     */
    private final StartupRecovery.State startupState;

    /**
     * A single monitor instance serves both the game-bus registration and the measure commands, so
     * start and stop act on the same measurement state.
     */
    private final WorldPerformanceMonitor worldMonitor = new WorldPerformanceMonitor();

    public FoxyPerformanceCore(IEventBus modEventBus, ModContainer container) {
        // The returned limits are only logged below.
        var earlyLimits = EarlyRuntimeLimits.apply();
        // The filters are installed here, at common setup and at client reload-listener
        // registration. Only the common-setup path checks REDUCE_KNOWN_LOG_SPAM; the other two
        // install the filters whatever that setting says.
        applyKnownLogFilters();
        // Runs before the config is registered, so it cannot depend on config values. If a launch
        // never reaches StartupRecovery.complete in onLoadComplete, the warning below reports the
        // previous startup as interrupted.
        startupState = StartupRecovery.begin(FMLPaths.CONFIGDIR.get());
        // Config values only become readable after FML loads this file, so every config-dependent
        // step is placed in the later event handlers.
        container.registerConfig(ModConfig.Type.COMMON, FoxyConfig.SPEC);

        modEventBus.addListener(this::onCommonSetup);
        modEventBus.addListener(this::onLoadComplete);
        modEventBus.addListener(FoxyResourceFixPack::register);
        // Registering the instance subscribes its @SubscribeEvent methods: server started, server
        // stopped and command registration.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(worldMonitor);

        // These listeners are registered only on the client distribution, so a dedicated server
        // never wires up client setup, reload listeners or the video-screen redirector.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(this::onClientSetup);
            modEventBus.addListener(this::onRegisterClientReloadListeners);
            // The class itself is registered rather than an instance, so only its static
            // subscriber methods receive events.
            NeoForge.EVENT_BUS.register(SodiumVideoSettingsRedirector.class);
        }

        LOGGER.info("FOXY Performance Core {} loaded in thermal-safe mode; no GPU probes, networking or permanent worker pool.", VERSION);
        LOGGER.info("Portable early pool budget: {} logical processors, common <= {}, coroutine core <= {}, max <= {}",
                earlyLimits.processors(), earlyLimits.commonParallelism(), earlyLimits.coroutineCore(), earlyLimits.coroutineMaximum());
        if (startupState.previousStartupInterrupted()) {
            // An empty marker is logged as "unknown".
            LOGGER.warn("The previous startup did not reach load-complete (marker: {}). Recovery mode is available.", startupState.previousMarker().isEmpty() ? "unknown" : startupState.previousMarker());
        }
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main thread after the parallel setup phase.
        event.enqueueWork(() -> {
            ClientPerformanceTuner.apply(FMLPaths.CONFIGDIR.get());
            if (FoxyConfig.LIMIT_RUNTIME_POOLS.getAsBoolean()) {
                var poolResult = RuntimePoolGuard.capStreamsReflowingSampler();
                if (poolResult.changed()) {
                    LOGGER.info("Runtime pool cap: {} {} -> {} workers", poolResult.pool(), poolResult.before(), poolResult.after());
                } else if (!poolResult.message().equals("not installed")) {
                    LOGGER.info("Runtime pool check: {}", poolResult.message());
                }
            }
            // This early return also skips the menu-audio step below, so audio optimization only
            // runs while DYNAMIC_MENU_VIDEO is on.
            if (!FoxyConfig.DYNAMIC_MENU_VIDEO.getAsBoolean()) {
                return;
            }
            // Recovery mode needs both the STARTUP_RECOVERY switch and an interrupted previous
            // startup. If either is false, the selector gets false.
            boolean recoveryMode = FoxyConfig.STARTUP_RECOVERY.getAsBoolean() && startupState.previousStartupInterrupted();
            var result = DynamicVideoSelector.apply(FMLPaths.CONFIGDIR.get(), recoveryMode);
            // An empty selected video means no asset could be chosen, and the result's message
            // explains why.
            if (result.selectedVideo().isEmpty()) {
                LOGGER.warn("Dynamic menu video could not select an available asset: {}", result.message());
            } else {
                LOGGER.info("Dynamic menu video: {}x{} window -> {} ({} layout files updated)", result.windowWidth(), result.windowHeight(), result.selectedVideo(), result.layoutsChanged());
            }
            if (FoxyConfig.OPTIMIZE_MENU_AUDIO.getAsBoolean()) {
                var audioResult = MenuAudioOptimizer.apply(FMLPaths.CONFIGDIR.get());
                LOGGER.info("Menu audio optimization: {} ({} layout files updated)", audioResult.message(), audioResult.layoutsChanged());
            }
        });
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            reduceKnownLogSpam();
            // Replaces the placeholder from the field initializer. From this point on, reports
            // include the real caps, changes and failures.
            tuning = ThreadBudgetGuard.apply(FMLPaths.CONFIGDIR.get());
            tuning.changes().forEach(change -> LOGGER.info("Applied thread safety cap: {}", change));
            tuning.failures().forEach(failure -> LOGGER.warn("Could not apply thread safety cap: {}", failure));
            LOGGER.info("Thread budget: {} logical processors, loading <= {}, known client pools <= {}",
                    tuning.processors(), tuning.loadingCap(), tuning.clientCap());
            LOGGER.info("Independent C2ME configured worldgen budget: {} workers. C2ME reads its pool configuration at startup; changes during setup apply on next launch.", tuning.worldgenCap());
        });
    }

    private void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
        applyKnownLogFilters();
    }

    private static void reduceKnownLogSpam() {
        if (!FoxyConfig.REDUCE_KNOWN_LOG_SPAM.getAsBoolean()) {
            return;
        }
        applyKnownLogFilters();
        LOGGER.info("Reduced known resource-loading warning floods; errors remain visible.");
    }

    private static void applyKnownLogFilters() {
        KnownIssueLogFilter.install();
    }

    private void onLoadComplete(FMLLoadCompleteEvent event) {
        event.enqueueWork(() -> {
            // writeReport always takes and logs a snapshot, even when file output is turned off.
            // The returned snapshot is reused for the heap check, so both read the same numbers.
            RuntimeDiagnostics.Snapshot snapshot = writeReport("load-complete.json");
            logMemoryBudget(snapshot);
            long suppressed = KnownIssueLogFilter.suppressedMessages();
            if (suppressed > 0) {
                LOGGER.info("Suppressed {} audited compatibility warning messages during startup.", suppressed);
            }
            // Runs last, so if an earlier step in this task throws, the startup is left incomplete
            // and the next launch sees it as interrupted.
            StartupRecovery.complete(startupState);
        });
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Writes the diagnostic snapshot, the compatibility-fix report and the structure metrics
        // into config/foxyperformance once the server has started.
        writeReport("server-started.json");
        CompatibilityFixes.writeReport(FMLPaths.CONFIGDIR.get().resolve("foxyperformance"));
        StructureOptimizationMetrics.writeReport(FMLPaths.CONFIGDIR.get().resolve("foxyperformance"));
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // The structure metrics are written again at shutdown, so that file also covers work done
        // during play.
        StructureOptimizationMetrics.writeReport(FMLPaths.CONFIGDIR.get().resolve("foxyperformance"));
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The measure subtree requires permission level 2, which covers both start and stop. The
        // status and threads subcommands have no requirement, so any command source can run them.
        event.getDispatcher().register(Commands.literal("foxyperf")
                .then(Commands.literal("measure")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("start")
                                .executes(context -> startMeasurement(context.getSource(), 120))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(10, 600))
                                        .executes(context -> startMeasurement(context.getSource(), IntegerArgumentType.getInteger(context, "seconds")))))
                        .then(Commands.literal("stop").executes(context -> {
                            // stop returns false when no measurement is active. That outcome
                            // becomes the command result: 1 on success and 0 otherwise.
                            boolean stopped = worldMonitor.stop(context.getSource().getServer(), "stopped by command");
                            context.getSource().sendSuccess(() -> Component.literal(stopped
                                    ? "Medición guardada en config/foxyperformance/world-performance-latest.json."
                                    : "No hay una medición activa."), false);
                            return stopped ? 1 : 0;
                        })))
                .then(Commands.literal("status").executes(context -> {
                    RuntimeDiagnostics.Snapshot snapshot = RuntimeDiagnostics.snapshot(START_NANOS);
                    // Heap usage is converted from bytes to MiB by two integer divisions by 1024,
                    // which truncates. For example, 3,221,225,472 bytes becomes 3072 MiB.
                    context.getSource().sendSuccess(() -> Component.literal("FOXY Core 0.7.1: " + snapshot.processors() + " CPU lógicos, "
                            + snapshot.liveThreads() + " hilos Java activos, "
                            + snapshot.usedHeapBytes() / 1024 / 1024 + " MiB de heap usados."), false);
                    return 1;
                }))
                .then(Commands.literal("threads").executes(context -> {
                    RuntimeDiagnostics.Snapshot snapshot = RuntimeDiagnostics.snapshot(START_NANOS);
                    context.getSource().sendSuccess(() -> Component.literal("FOXY Core - principales propietarios de hilos:"), false);
                    // The chat list is limited to 10 owners, while the log summary in writeReport
                    // uses 12.
                    snapshot.threadOwners().stream().limit(10).forEach(owner ->
                            context.getSource().sendSuccess(() -> Component.literal(owner.threads() + "x " + owner.namePattern() + " [" + owner.owner() + "]"), false));
                    return 1;
                })));
    }

    /**
     * The snapshot and the log lines are produced on every call. Only the JSON file depends on
     * WRITE_DIAGNOSTIC_REPORT.
     */
    private RuntimeDiagnostics.Snapshot writeReport(String fileName) {
        RuntimeDiagnostics.Snapshot snapshot = RuntimeDiagnostics.snapshot(START_NANOS);
        if (FoxyConfig.WRITE_DIAGNOSTIC_REPORT.getAsBoolean()) {
            Path output = FMLPaths.CONFIGDIR.get().resolve("foxyperformance").resolve(fileName);
            RuntimeDiagnostics.write(output, snapshot, tuning);
        }
        LOGGER.info("FOXY snapshot: {} mods, {} Java threads, {} MiB heap used / {} MiB max",
                snapshot.loadedMods(), snapshot.liveThreads(), snapshot.usedHeapBytes() / 1024 / 1024, snapshot.maxHeapBytes() / 1024 / 1024);
        LOGGER.info("FOXY thread owners (top): {}", RuntimeDiagnostics.summarizeThreadOwners(snapshot, 12));
        return snapshot;
    }

    private int startMeasurement(CommandSourceStack source, int seconds) {
        // start returns false if a measurement is already running, and the reply then tells the
        // player how to stop it.
        boolean started = worldMonitor.start(source.getServer(), seconds);
        source.sendSuccess(() -> Component.literal(started
                ? "Medición local iniciada por " + seconds + " segundos. Explora normalmente; no se enviará información."
                : "Ya hay una medición activa; usa /foxyperf measure stop para guardarla."), false);
        return started ? 1 : 0;
    }

    private static void logMemoryBudget(RuntimeDiagnostics.Snapshot snapshot) {
        if (!FoxyConfig.WARN_MEMORY_BUDGET.getAsBoolean()) {
            return;
        }
        // Below 7168 MiB the heap triggers a low warning, above 12288 MiB a high warning, and
        // anything in between is logged as info. For example, a 6144 MiB heap warns, while 8192
        // MiB passes.
        long maximumMiB = snapshot.maxHeapBytes() / 1024 / 1024;
        if (maximumMiB < 7168) {
            LOGGER.warn("Memory budget is {} MiB. This pack is more stable with roughly 8192-10240 MiB.", maximumMiB);
        } else if (maximumMiB > 12288) {
            LOGGER.warn("Memory budget is {} MiB. More than 12288 MiB can lengthen garbage-collection pauses; 8192-10240 MiB is recommended.", maximumMiB);
        } else {
            LOGGER.info("Memory budget {} MiB is within the recommended range for this pack.", maximumMiB);
        }
    }
}
