// Stand-in for OPAC's player claim info API: one player's claims, counted and by dimension.
package xaero.pac.common.server.claims.player.api;

import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import xaero.pac.common.claims.player.api.IPlayerDimensionClaimsAPI;

public interface IServerPlayerClaimInfoAPI {
    UUID getPlayerId();
    String getPlayerUsername();
    int getClaimCount();
    int getForceloadCount();
    Stream<Map.Entry<ResourceLocation, IPlayerDimensionClaimsAPI>> getStream();
}
