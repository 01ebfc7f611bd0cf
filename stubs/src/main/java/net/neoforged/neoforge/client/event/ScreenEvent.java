// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
	/** Posted before a screen opens; listeners may replace the screen that opens. */
	public static class Opening extends ScreenEvent {
		/**
		 * Not cancellable here, unlike NeoForge's Opening event.
		 */
		private final Screen currentScreen;
		private Screen newScreen;

		public Opening(Screen currentScreen, Screen newScreen) {
			this.currentScreen = currentScreen;
			this.newScreen = newScreen;
		}

		public Screen getCurrentScreen() {
			return currentScreen;
		}

		public Screen getNewScreen() {
			return newScreen;
		}

		public void setNewScreen(Screen newScreen) {
			this.newScreen = newScreen;
		}
	}
}
