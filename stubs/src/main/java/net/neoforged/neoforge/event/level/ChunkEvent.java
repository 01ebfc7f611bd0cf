// Stand-in for NeoForge 21.1 (plain, written from this mod's calls).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's version, this one carries only the level and no chunk.
 */
public abstract class ChunkEvent extends Event {
	private final LevelAccessor level;

	protected ChunkEvent(LevelAccessor level) {
		this.level = level;
	}

	public LevelAccessor getLevel() {
		return level;
	}

	public static class Load extends ChunkEvent {
		private final boolean newChunk;

		public Load(LevelAccessor level, boolean newChunk) {
			super(level);
			this.newChunk = newChunk;
		}

		public boolean isNewChunk() {
			return newChunk;
		}
	}
}
