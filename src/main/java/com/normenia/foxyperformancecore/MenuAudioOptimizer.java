/*
 * Rewrites the text layout files in config/fancymenu/customization so that each occurrence of
 * fondo.mp3 names fondo.wav instead, and only when fondo.wav is present in the assets folder. Each
 * changed file is written to a sibling temporary file, which is then moved over the original. The
 * move is atomic where the file system allows it. apply returns a Result holding the number of
 * files rewritten and a status message; an I/O error ends the scan early.
 */
package com.normenia.foxyperformancecore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

final class MenuAudioOptimizer {
    private static final String WAV_REFERENCE = "fondo.wav";
    private static final String UNSUPPORTED_REFERENCE = "fondo.mp3";

    private MenuAudioOptimizer() {
    }

    static Result apply(Path configDirectory) {
        Path fancyMenu = configDirectory.resolve("fancymenu");
        Path assets = fancyMenu.resolve("assets");
        Path compatible = assets.resolve(WAV_REFERENCE);
        if (!Files.isRegularFile(compatible)) {
            // Without the WAV asset, rewriting the layouts would point them at a missing file.
            return new Result(0, "compatible WAV asset not installed");
        }

        // Files rewritten so far, so the error Result below still reports any progress made before
        // a failure.
        int changed = 0;
        Path customization = fancyMenu.resolve("customization");
        if (!Files.isDirectory(customization)) {
            return new Result(0, "FancyMenu customization directory not found");
        }

        // Only direct children are listed. The names are collected with toList before any write,
        // and temporary names end in .tmp rather than .txt, so temporary files never enter the
        // loop.
        try (Stream<Path> files = Files.list(customization)) {
            for (Path file : files.filter(path -> path.getFileName().toString().endsWith(".txt")).toList()) {
                String original = Files.readString(file, StandardCharsets.UTF_8);
                if (!original.contains(UNSUPPORTED_REFERENCE)) {
                    continue;
                }

                // String.replace changes every occurrence, so a layout naming fondo.mp3 twice ends
                // up with two fondo.wav references.
                String updated = original.replace(UNSUPPORTED_REFERENCE, WAV_REFERENCE);
                // The temporary file sits beside its target so the move stays in one directory,
                // e.g. main.txt is written first as main.txt.foxy-audio.tmp.
                Path temporary = file.resolveSibling(file.getFileName() + ".foxy-audio.tmp");
                Files.writeString(temporary, updated, StandardCharsets.UTF_8);
                try {
                    Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException atomicMoveUnsupported) {
                    Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
                }
                changed++;
            }
        } catch (IOException exception) {
            return new Result(changed, exception.getClass().getSimpleName() + ": " + exception.getMessage());
        }
        // Zero here means no .txt file held the old reference, including the case of no .txt files
        // at all.
        return new Result(changed, changed == 0 ? "compatible audio already selected" : "repaired to fondo.wav");
    }

    record Result(int layoutsChanged, String message) {
    }
}
