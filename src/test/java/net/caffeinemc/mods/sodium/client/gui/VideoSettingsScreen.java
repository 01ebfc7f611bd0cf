package net.caffeinemc.mods.sodium.client.gui;

import net.minecraft.client.gui.screens.Screen;

/** Test fake of Sodium's video settings screen. */
public class VideoSettingsScreen extends Screen {
	public static Screen createScreen(Screen parent) {
		// The parent is ignored; each call gives a new screen of this class.
		return new VideoSettingsScreen();
	}
}
