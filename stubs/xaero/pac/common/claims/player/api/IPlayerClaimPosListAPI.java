// Stand-in for OPAC's claim position list API: the chunks that share one claim state.
package xaero.pac.common.claims.player.api;

import java.util.stream.Stream;

import net.minecraft.world.level.ChunkPos;

public interface IPlayerClaimPosListAPI {
    IPlayerChunkClaimAPI getClaimState();

    Stream<ChunkPos> getStream();
}
