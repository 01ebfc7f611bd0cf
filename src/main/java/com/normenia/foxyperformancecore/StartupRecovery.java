package com.normenia.foxyperformancecore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

/**
 * Records a persistent startup attempt so a future launch can surface interrupted startup attempts.
 *
 * <p>The marker is removed by {@link #complete(State)}; a marker still present at the next launch
 * means the previous startup did not finish.</p>
 */
final class StartupRecovery {
    private static final String MARKER = "startup-in-progress.marker";

    private StartupRecovery() {
    }

    /**
     * The marker's existence is tested before the new marker is written, because the write always
     * creates it.
     */
    static State begin(Path configDirectory) {
        Path directory = configDirectory.resolve("foxyperformance");
        Path marker = directory.resolve(MARKER);
        boolean previousStartupInterrupted = Files.isRegularFile(marker);
        String previousMarker = "";
        try {
            if (previousStartupInterrupted) {
                // strip removes the line separator that the previous begin wrote after the
                // timestamp.
                previousMarker = Files.readString(marker, StandardCharsets.UTF_8).strip();
            }
            Files.createDirectories(directory);
            Files.writeString(marker, Instant.now() + System.lineSeparator(), StandardCharsets.UTF_8);
            return new State(marker, previousStartupInterrupted, previousMarker, "ok");
        } catch (IOException exception) {
            // On failure, an interrupted previous start is reported as false even when a marker
            // existed, though previousMarker keeps any text already read.
            return new State(marker, false, previousMarker, exception.getClass().getSimpleName() + ": " + exception.getMessage());
        }
    }

    /**
     * The marker is deleted before the timestamp is written, so a failed write still leaves the
     * marker removed; a failed delete skips the write.
     */
    static void complete(State state) {
        try {
            Files.deleteIfExists(state.marker());
            Files.writeString(state.marker().resolveSibling("last-successful-start.txt"),
                    Instant.now() + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            FoxyPerformanceCore.LOGGER.warn("Could not complete the startup recovery marker", exception);
        }
    }

    /**
     * Carries the marker path from begin to complete, plus what begin found and its status
     * message.
     */
    record State(Path marker, boolean previousStartupInterrupted, String previousMarker, String message) {
    }
}
