// Stand-in for OPAC's claims manager API: the claim info of every player who ever claimed.
package xaero.pac.common.server.claims.api;

import java.util.stream.Stream;

import xaero.pac.common.server.claims.player.api.IServerPlayerClaimInfoAPI;

public interface IServerClaimsManagerAPI {
    Stream<IServerPlayerClaimInfoAPI> getPlayerInfoStream();
}
