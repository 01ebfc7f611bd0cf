/*
 * Picks a menu background video to suit the window size and points FancyMenu layouts at it. apply
 * asks MenuVideoQuality for a requested height and an available file, then rewrites each layout
 * .txt whose text names one of the 720p, 1080p or 1440p 60 FPS videos. Every path out of apply
 * writes video-selection.json describing the outcome: no video found, a listing or write error, or
 * success.
 */
package com.normenia.foxyperformancecore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

final class DynamicVideoSelector {
	/**
	 * Only these three exact file names are replaced; any other video reference in a layout is
	 * left alone.
	 */
	private static final Pattern VIDEO_REFERENCE = Pattern.compile("render_(?:720|1080|1440)p_60\\.mp4");

	private DynamicVideoSelector() {}

	static Result apply(Path configDirectory, boolean recoveryMode) {
		Minecraft minecraft = Minecraft.getInstance();
		// Clamped to 1 so a zero-sized window still passes positive dimensions.
		int windowWidth = Math.max(1, minecraft.getWindow().getWidth());
		int windowHeight = Math.max(1, minecraft.getWindow().getHeight());
		int requestedHeight = MenuVideoQuality.requestedHeight(windowWidth, windowHeight, recoveryMode);
		Path fancyMenu = configDirectory.resolve("fancymenu");
		Path assets = fancyMenu.resolve("assets");
		String selectedVideo = MenuVideoQuality.selectAvailableVideo(assets, requestedHeight);
		// An empty name means no usable asset; layouts are left unchanged.
		if (selectedVideo.isEmpty()) {
			Result result = new Result(windowWidth, windowHeight, "", 0, recoveryMode,
				"No non-empty 1080p or 1440p 60 FPS video asset was found in " + assets);
			writeReport(configDirectory, result);
			return result;
		}

		int changed = 0;
		Path customization = fancyMenu.resolve("customization");
		if (Files.isDirectory(customization)) {
			try (Stream<Path> layouts = Files.list(customization)) {
				// Files.list is not recursive, so only .txt files directly inside customization
				// are considered.
				for (Path layout : layouts.filter(path -> path.getFileName().toString().endsWith(".txt")).toList()) {
					if (updateLayout(layout, selectedVideo)) changed++;
				}
			} catch (IOException exception) {
				Result result = new Result(windowWidth, windowHeight, selectedVideo, changed, recoveryMode,
					exception.getClass().getSimpleName() + ": " + exception.getMessage());
				writeReport(configDirectory, result);
				return result;
			}
		}
		Result result = new Result(windowWidth, windowHeight, selectedVideo, changed, recoveryMode,
			recoveryMode ? "startup recovery mode" : "ok");
		writeReport(configDirectory, result);
		return result;
	}

	private static boolean updateLayout(Path layout, String selectedVideo) throws IOException {
		String original = Files.readString(layout, StandardCharsets.UTF_8);
		Matcher matcher = VIDEO_REFERENCE.matcher(original);
		if (!matcher.find()) return false;
		// quoteReplacement keeps any $ or backslash in the name from being read as a group
		// reference.
		String updated = matcher.replaceAll(Matcher.quoteReplacement(selectedVideo));
		// If every match already names the selected video, the file is neither rewritten nor
		// counted.
		if (updated.equals(original)) return false;
		Path temporary = layout.resolveSibling(layout.getFileName() + ".foxy-video.tmp");
		Files.writeString(temporary, updated, StandardCharsets.UTF_8);
		try {
			Files.move(temporary, layout, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException atomicMoveUnavailable) {
			Files.move(temporary, layout, StandardCopyOption.REPLACE_EXISTING);
		}
		return true;
	}

	private static void writeReport(Path configDirectory, Result result) {
		Path report = configDirectory.resolve("foxyperformance").resolve("video-selection.json");
		String json = "{\n"
			+ "  \"windowWidth\": " + result.windowWidth() + ",\n"
			+ "  \"windowHeight\": " + result.windowHeight() + ",\n"
			+ "  \"selectedVideo\": \"" + result.selectedVideo() + "\",\n"
			+ "  \"layoutsChanged\": " + result.layoutsChanged() + ",\n"
			+ "  \"recoveryMode\": " + result.recoveryMode() + ",\n"
			+ "  \"message\": \"" + escapeJson(result.message()) + "\"\n"
			+ "}\n";
		try {
			Files.createDirectories(report.getParent());
			Files.writeString(report, json, StandardCharsets.UTF_8);
		} catch (IOException exception) {
			FoxyPerformanceCore.LOGGER.warn("Could not write dynamic video report", exception);
		}
	}

	/**
	 * Backslashes are escaped first so those added by the later replacements are not doubled; e.g.
	 * a"b becomes a\"b.
	 */
	private static String escapeJson(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
	}

	record Result(
		int windowWidth,
		int windowHeight,
		String selectedVideo,
		int layoutsChanged,
		boolean recoveryMode,
		String message
	) {}
}
