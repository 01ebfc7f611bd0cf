// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
	/**
	 * No check here; Minecraft throws ResourceLocationException on invalid characters.
	 */
	public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
		return new ResourceLocation(namespace, path);
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
