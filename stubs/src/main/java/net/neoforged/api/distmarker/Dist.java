// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.api.distmarker;

public enum Dist {
	CLIENT,
	DEDICATED_SERVER
}
