// Stand-in for OPAC's claims manager: holds real claims and answers the claims API from them.
package xaero.pac.common.server.claims;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.claims.player.api.IPlayerClaimPosListAPI;
import xaero.pac.common.claims.player.api.IPlayerDimensionClaimsAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.claims.player.api.IServerPlayerClaimInfoAPI;

public class ServerClaimsManager implements IServerClaimsManagerAPI {
    private record Claim(UUID owner, ResourceLocation dimension, ChunkPos pos, boolean forceload) {}

    // A player keeps an info once claimed, with no claims after unclaiming all.
    private final Map<UUID, String> usernames = new LinkedHashMap<>();
    // One owner per chunk: a new claim replaces the old one.
    private final Map<String, Claim> claims = new LinkedHashMap<>();

    public void claim(UUID owner, String username, ResourceLocation dimension, int x, int z, boolean forceload) {
        usernames.put(owner, username);
        claims.put(dimension + " " + x + " " + z, new Claim(owner, dimension, new ChunkPos(x, z), forceload));
    }

    public void unclaimAll() {
        claims.clear();
    }

    @Override
    public Stream<IServerPlayerClaimInfoAPI> getPlayerInfoStream() {
        return usernames.keySet().stream().map(PlayerInfo::new);
    }

    private record PosList(Map.Entry<Boolean, List<ChunkPos>> entry) implements IPlayerClaimPosListAPI {
        public IPlayerChunkClaimAPI getClaimState() {
            // Here a claim state answers only isForceloadable, so an owner's chunks split by
            // forceload alone; OPAC's claim states also carry the owner and a sub-config index.
            return entry::getKey;
        }

        public Stream<ChunkPos> getStream() {
            return entry.getValue().stream();
        }
    }

    private class PlayerInfo implements IServerPlayerClaimInfoAPI {
        private final UUID id;

        PlayerInfo(UUID id) {
            this.id = id;
        }

        private Stream<Claim> own() {
            return claims.values().stream().filter(c -> c.owner().equals(id));
        }

        public UUID getPlayerId() {
            return id;
        }

        public String getPlayerUsername() {
            return usernames.get(id);
        }

        public int getClaimCount() {
            return (int) own().count();
        }

        public int getForceloadCount() {
            return (int) own().filter(Claim::forceload).count();
        }

        // Per dimension, one position list per claim state.
        public Stream<Map.Entry<ResourceLocation, IPlayerDimensionClaimsAPI>> getStream() {
            return own().collect(Collectors.groupingBy(Claim::dimension, Collectors.groupingBy(Claim::forceload,
                            Collectors.mapping(Claim::pos, Collectors.toList()))))
                    .entrySet().stream().map(dim -> Map.entry(dim.getKey(),
                            () -> dim.getValue().entrySet().stream().map(PosList::new)));
        }
    }
}
