package com.normenia.foxyperformancecore;

import java.util.Set;
import java.util.concurrent.atomic.LongAdder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Suppresses specific known log lines about optional resource content.
 *
 * <p>The filter is attached to the root logger of the Log4j2 configuration, which checks each
 * event. Every predicate requires an exact logger name and message prefix, so other failures
 * still reach the log.</p>
 */
final class KnownIssueLogFilter extends AbstractFilter {
    private static final KnownIssueLogFilter INSTANCE = new KnownIssueLogFilter();
    private static final LongAdder SUPPRESSED = new LongAdder();

    private static final Set<String> DYNAMIC_COLOR_NAMESPACES = Set.of(
        "amendments",
        "comforts",
        "create",
        "createdeco",
        "supplementaries",
        "suppsquared",
        "valhelsia_furniture"
    );
    /**
     * Remembers the configuration that already holds the filter, so repeated installs do nothing
     * until Log4j swaps in a new configuration.
     */
    private static volatile Configuration installedConfiguration;

    private KnownIssueLogFilter() {
        super(Result.NEUTRAL, Result.NEUTRAL);
    }

    /**
     * Synchronized so that two concurrent installs cannot add the filter twice to the same
     * configuration.
     */
    static synchronized void install() {
        if (!(LogManager.getContext(false) instanceof LoggerContext context)) {
            return;
        }

        Configuration configuration = context.getConfiguration();
        if (configuration == installedConfiguration) {
            return;
        }

        configuration.getRootLogger().addFilter(INSTANCE);
        installedConfiguration = configuration;
        // Rebinds every logger to this configuration, whose root logger now holds the filter.
        context.updateLoggers();
    }

    static long suppressedMessages() {
        return SUPPRESSED.sum();
    }

    @Override
    public Result filter(LogEvent event) {
        if (event == null || event.getMessage() == null) {
            return Result.NEUTRAL;
        }
        String logger = event.getLoggerName();
        String message = event.getMessage().getFormattedMessage();
        if (logger == null || message == null) {
            return Result.NEUTRAL;
        }

        // Each branch needs the exact logger name, the message prefix and a listed namespace, so
        // the same messages from other mods still reach the log.
        boolean knownDynamicColorWarning = logger.equals("net.minecraft.client.resources.model.BlockStateModelLoader")
            && message.startsWith("Exception loading blockstate definition: '")
            && containsKnownNamespace(message)
            || logger.equals("net.minecraft.client.resources.model.ModelBakery")
            && message.startsWith("Unable to load model: '")
            && containsKnownNamespace(message);

        // Drops only the metadata message logged for packs that have no such metadata object.
        boolean normalPackWithoutDefaultResourcesMetadata = logger.equals("defaultresources")
            && message.startsWith("Could not read metadata of ")
            && message.contains("Not a JSON object: null");

        // Only denied events are counted; every other event stays NEUTRAL so later filters and the
        // logger level still decide.
        if (knownDynamicColorWarning || normalPackWithoutDefaultResourcesMetadata) {
            SUPPRESSED.increment();
            return Result.DENY;
        }
        return Result.NEUTRAL;
    }

    private static boolean containsKnownNamespace(String message) {
        for (String namespace : DYNAMIC_COLOR_NAMESPACES) {
            // The namespace may follow either a quote or a space.
            if (message.contains("'" + namespace + ":") || message.contains(" " + namespace + ":")) {
                return true;
            }
        }
        return false;
    }
}
