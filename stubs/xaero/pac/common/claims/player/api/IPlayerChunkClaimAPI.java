// Stand-in for OPAC's chunk claim state API.
package xaero.pac.common.claims.player.api;

public interface IPlayerChunkClaimAPI {
    boolean isForceloadable();
}
