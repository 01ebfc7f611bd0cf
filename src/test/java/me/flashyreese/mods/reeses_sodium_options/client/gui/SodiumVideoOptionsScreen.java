package me.flashyreese.mods.reeses_sodium_options.client.gui;

import net.minecraft.client.gui.screens.Screen;

/** Test fake of Reese's Sodium Options screen. */
public class SodiumVideoOptionsScreen extends Screen {
	/**
	 * A test can read which screen was passed as parent.
	 */
	public final Screen parent;

	public SodiumVideoOptionsScreen(Screen parent) {
		this.parent = parent;
	}
}
