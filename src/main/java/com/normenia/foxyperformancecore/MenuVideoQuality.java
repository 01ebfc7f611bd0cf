package com.normenia.foxyperformancecore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

final class MenuVideoQuality {
    private MenuVideoQuality() {
    }

    static int requestedHeight(int windowWidth, int windowHeight, boolean recoveryMode) {
        // Dimensions below 1 are clamped to 1, so a minimized zero-sized window gets 1080.
        int shorterSide = Math.min(Math.max(1, windowWidth), Math.max(1, windowHeight));
        // Windows whose shorter side exceeds 1200 pixels get the 1440p source unless recovery mode is on.
        return !recoveryMode && shorterSide > 1200 ? 1440 : 1080;
    }

    static String selectAvailableVideo(Path assets, int requestedHeight) {
        // The requested height is tried first and the other height second, so either file is used
        // if it is the only one present.
        int[] priorities = requestedHeight >= 1440 ? new int[]{1440, 1080} : new int[]{1080, 1440};
        for (int height : priorities) {
            String name = "render_" + height + "p_60.mp4";
            Path file = assets.resolve(name);
            try {
                if (Files.isRegularFile(file) && Files.size(file) > 0L) {
                    return name;
                }
            } catch (IOException ignored) {
                // An unreadable variant falls through to the next one.
            }
        }
        // An empty name means neither variant exists with a nonzero size.
        return "";
    }
}
