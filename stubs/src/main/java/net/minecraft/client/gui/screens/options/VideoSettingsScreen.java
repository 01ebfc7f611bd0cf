// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;

public class VideoSettingsScreen extends Screen {
}
