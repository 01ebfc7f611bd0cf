// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
	/**
	 * Fixed CLIENT; NeoForge sets it by the launch side.
	 */
	public static final Dist dist = Dist.CLIENT;
}
