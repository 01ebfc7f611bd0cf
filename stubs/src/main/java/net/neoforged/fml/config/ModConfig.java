// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.fml.config;

public class ModConfig {
	public enum Type {
		COMMON,
		CLIENT,
		SERVER,
		STARTUP
	}
}
