/*
 * Tests how MenuVideoQuality picks a menu video height from the window size, and how it chooses
 * among the video files present in a folder.
 */
package com.normenia.foxyperformancecore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuVideoQualityTest {
	@Test
	void requestedHeightFollowsTheShorterSide() {
		assertEquals(1080, MenuVideoQuality.requestedHeight(2560, 1440, true));
		// A 1440-tall window with the flag set and a 1200-tall window with it clear both ask for
		// 1080.
		assertEquals(1080, MenuVideoQuality.requestedHeight(3840, 1200, false));
	}

	@Test
	void selectsTheRequestedOrTheOtherNonEmptyVideo(@TempDir Path assets) throws Exception {
		// An empty folder yields an empty name. An empty 1440p file is passed over for the
		// non-empty 1080p one until the 1440p file gets content.
		assertEquals("", MenuVideoQuality.selectAvailableVideo(assets, 1440));
		Files.writeString(assets.resolve("render_1440p_60.mp4"), "");
		Files.writeString(assets.resolve("render_1080p_60.mp4"), "video");
		assertEquals("render_1080p_60.mp4", MenuVideoQuality.selectAvailableVideo(assets, 1440));
		Files.writeString(assets.resolve("render_1440p_60.mp4"), "video");
		assertEquals("render_1440p_60.mp4", MenuVideoQuality.selectAvailableVideo(assets, 1440));
		assertEquals("render_1080p_60.mp4", MenuVideoQuality.selectAvailableVideo(assets, 1080));
	}
}
