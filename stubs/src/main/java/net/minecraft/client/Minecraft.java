// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
	private static Minecraft instance;
	public final Options options;
	public final List<Pack> resourcePacks = new ArrayList<>();
	private final Window window;
	public Screen screen;

	public Minecraft(Path gameDirectory, int width, int height) {
		options = new Options(gameDirectory.resolve("options.txt"));
		window = new Window(width, height);
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return window;
	}

	/** Listeners of ScreenEvent.Opening may swap the screen that opens. */
	public void setScreen(Screen screen) {
		// Only swaps the field, whereas Minecraft also closes the old screen and initialises the
		// new one.
		this.screen = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(this.screen, screen)).getNewScreen();
	}
}
