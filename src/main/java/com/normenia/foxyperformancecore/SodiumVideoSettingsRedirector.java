/*
 * Handles screen-opening events at the lowest priority, so it acts after other handlers have
 * chosen the new screen. It only replaces the screen when the config flag is on, the requested
 * screen is exactly the vanilla video settings class, and the "sodium" mod is loaded. The Reese's
 * screen is tried first, and any failure there returns null and falls back to Sodium's own screen.
 * If both fail, the vanilla screen stays. Three static flags limit the success message and each
 * failure message to one log line per run.
 */
package com.normenia.foxyperformancecore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Opens Sodium's settings screen in place of Minecraft's vanilla video screen when Sodium is
 * loaded, preferring Reese's Sodium Options when that mod is loaded as well. Both screens are
 * created reflectively.
 */
final class SodiumVideoSettingsRedirector {
    private static final String REESES_SCREEN = "me.flashyreese.mods.reeses_sodium_options.client.gui.SodiumVideoOptionsScreen";
    private static final String SODIUM_SCREEN = "net.caffeinemc.mods.sodium.client.gui.VideoSettingsScreen";

    /**
     * Each flag is set once and never reset, so repeated openings log nothing more.
     */
    private static boolean loggedSuccess;
    private static boolean loggedReesesFailure;
    private static boolean loggedSodiumFailure;

    private SodiumVideoSettingsRedirector() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (!FoxyConfig.REDIRECT_VIDEO_SETTINGS_TO_SODIUM.getAsBoolean()) {
            return;
        }

        Screen requested = event.getNewScreen();
        // An exact class check, so subclasses of VideoSettingsScreen open unchanged.
        if (requested == null || requested.getClass() != VideoSettingsScreen.class) {
            return;
        }

        ModList mods = ModList.get();
        if (!mods.isLoaded("sodium")) {
            return;
        }

        // The screen being left is passed as the parent of the replacement.
        Screen parent = event.getCurrentScreen();
        Screen replacement = null;
        if (mods.isLoaded("reeses_sodium_options")) {
            replacement = createReesesScreen(parent);
        }
        if (replacement == null) {
            replacement = createSodiumScreen(parent);
        }
        if (replacement != null) {
            event.setNewScreen(replacement);
            if (!loggedSuccess) {
                loggedSuccess = true;
                FoxyPerformanceCore.LOGGER.info("Redirected vanilla video settings to {}.", replacement.getClass().getName());
            }
        }
    }

    private static Screen createReesesScreen(Screen parent) {
        try {
            // Loads and initializes the class through the context loader, falling back to this
            // class's loader when the thread has none.
            Class<?> screenClass = Class.forName(REESES_SCREEN, true, contextClassLoader());
            // Requires a public constructor taking a single Screen parent.
            Constructor<?> constructor = screenClass.getConstructor(Screen.class);
            return (Screen) constructor.newInstance(parent);
        } catch (ReflectiveOperationException | LinkageError exception) {
            if (!loggedReesesFailure) {
                loggedReesesFailure = true;
                FoxyPerformanceCore.LOGGER.warn(
                        "Reese's Sodium Options was detected but its screen could not be created; trying Sodium.",
                        exception
                );
            }
            return null;
        }
    }

    private static Screen createSodiumScreen(Screen parent) {
        try {
            Class<?> screenClass = Class.forName(SODIUM_SCREEN, true, contextClassLoader());
            // Requires a public static createScreen(Screen) factory; the null receiver passed to
            // invoke below reflects that it is static.
            Method factory = screenClass.getMethod("createScreen", Screen.class);
            return (Screen) factory.invoke(null, parent);
        } catch (ReflectiveOperationException | LinkageError exception) {
            if (!loggedSodiumFailure) {
                loggedSodiumFailure = true;
                FoxyPerformanceCore.LOGGER.error(
                        "Sodium was detected but its video settings screen could not be created.",
                        exception
                );
            }
            return null;
        }
    }

    private static ClassLoader contextClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : SodiumVideoSettingsRedirector.class.getClassLoader();
    }
}
