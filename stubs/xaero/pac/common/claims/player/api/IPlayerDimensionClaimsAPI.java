// Stand-in for OPAC's per-dimension claims API: one position list per claim state.
package xaero.pac.common.claims.player.api;

import java.util.stream.Stream;

public interface IPlayerDimensionClaimsAPI {
    Stream<IPlayerClaimPosListAPI> getStream();
}
