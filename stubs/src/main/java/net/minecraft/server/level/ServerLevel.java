// Stand-in for Minecraft 1.21.1 (plain, written from this mod's calls).
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel implements ServerLevelAccessor {
	private final MinecraftServer server;
	private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();

	public ServerLevel(MinecraftServer server) {
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		// Only stores the state in a map; flags are ignored, unlike the real level.
		blocks.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
		return true;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, BlockState.AIR);
	}
}
