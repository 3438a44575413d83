package com.zenvotec.opacfixes.forceload;

import com.zenvotec.opacfixes.Config;
import com.zenvotec.opacfixes.Opacfixes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.claims.player.api.IPlayerDimensionClaimsAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.claims.forceload.ForceLoadTicketManager;

/**
 * Tracks forceloaded OPAC claims and mirrors them as vanilla forced chunks. The same tracked set
 * drives the aggressive-mode watchdog and the release on stop.
 */
public class ForceloadEnforcer {

    /**
     * Stored forceloaded chunk positions grouped by dimension.
     * Rebuilt on every scan.
     */
    private static final Map<ResourceLocation, Set<ChunkPos>> trackedChunks = new HashMap<>();

    /**
     * Called once when the server starts. Scans all OPAC claims and enforces forceloading
     * for claims marked as forceloadable.
     */
    public static void onServerStarted(MinecraftServer server) {
        String mode = Config.forceloadMode;
        // An unset mode is treated as ticket_and_vanilla, so enforcement runs by default.
        if (mode == null) mode = "ticket_and_vanilla";

        // Any other mode value skips the startup scan, leaving trackedChunks empty until a
        // periodic rescan fills it.
        if (mode.equals("vanilla") || mode.equals("ticket_and_vanilla") || mode.equals("aggressive")) {
            scanAndEnforce(server);
            Opacfixes.LOGGER.info("[OpacFixes] Forceload enforcer initialized (mode={}). Tracked {} dimension(s).",
                    mode, trackedChunks.size());
        }
    }

    /**
     * Called on server stopping to clean up forceloaded chunks.
     */
    public static void onServerStopping(MinecraftServer server) {
        for (Map.Entry<ResourceLocation, Set<ChunkPos>> entry : trackedChunks.entrySet()) {
            ResourceKey<Level> levelKey = ResourceKey.m_135785_(Registries.f_256858_, entry.getKey());
            ServerLevel level = server.m_129880_(levelKey);
            // The dimension may no longer exist, for example when a mod is removed. Its chunks are
            // then skipped, not released.
            if (level == null) continue;

            for (ChunkPos pos : entry.getValue()) {
                // Passing false releases the vanilla forced flag that scanAndEnforce set.
                level.m_8602_(pos.f_45578_, pos.f_45579_, false);
            }
        }
        trackedChunks.clear();
    }

    /**
     * Scans all OPAC claims for forceloadable status and enforces forceloading.
     */
    public static void scanAndEnforce(MinecraftServer server) {
        // Tracked chunks are released first, so those that lost forceloadable status do not stay
        // forced. The rest are forced again below.
        onServerStopping(server);

        try {
            OpenPACServerAPI api = OpenPACServerAPI.get(server);
            IServerClaimsManagerAPI claims = api.getServerClaimsManager();

            claims.getPlayerInfoStream().forEach(playerInfo -> {
                // This skips the per-dimension walk for players without any forceload claims.
                if (playerInfo.getForceloadCount() <= 0) return;

                playerInfo.getStream().forEach(dimEntry -> {
                    ResourceLocation dim = dimEntry.getKey();
                    IPlayerDimensionClaimsAPI dimClaims = dimEntry.getValue();

                    // getStream() returns Stream<IPlayerClaimPosListAPI>
                    dimClaims.getStream().forEach(posList -> {
                        IPlayerChunkClaimAPI claimState = posList.getClaimState();
                        if (!claimState.isForceloadable()) return;

                        posList.getStream().forEach(chunkPos -> {
                            trackedChunks.computeIfAbsent(dim, k -> new HashSet<>()).add(chunkPos);
                        });
                    });
                });
            });

            // Enforce forceloading
            for (Map.Entry<ResourceLocation, Set<ChunkPos>> entry : trackedChunks.entrySet()) {
                ResourceKey<Level> levelKey = ResourceKey.m_135785_(Registries.f_256858_, entry.getKey());
                ServerLevel level = server.m_129880_(levelKey);
                if (level == null) continue;

                for (ChunkPos pos : entry.getValue()) {
                    // Setting a chunk forced that is already forced again is how each rescan
                    // reapplies the flag.
                    level.m_8602_(pos.f_45578_, pos.f_45579_, true);
                }
                Opacfixes.LOGGER.info("[OpacFixes] Enforced {} forceloaded chunks in {}",
                        entry.getValue().size(), entry.getKey());
            }
        } catch (Exception e) {
            Opacfixes.LOGGER.warn("[OpacFixes] Error during forceload scan", e);
        }
    }

    /**
     * Returns whether the watchdog tick is active (aggressive mode only).
     */
    public static boolean isWatchdogEnabled() {
        return "aggressive".equals(Config.forceloadMode);
    }

    /**
     * Returns whether forceload enforcement is enabled at all.
     */
    public static boolean isEnabled() {
        String mode = Config.forceloadMode;
        return mode != null && !mode.isEmpty();
    }

    /**
     * Watchdog tick: re-forceloads any previously-forceloaded chunks that have been unloaded.
     * Only runs in aggressive mode, called from ForceloadWatchdog at the configured interval.
     */
    public static void watchdogTick(MinecraftServer server) {
        int reforced = 0;
        for (Map.Entry<ResourceLocation, Set<ChunkPos>> entry : trackedChunks.entrySet()) {
            ResourceKey<Level> levelKey = ResourceKey.m_135785_(Registries.f_256858_, entry.getKey());
            ServerLevel level = server.m_129880_(levelKey);
            if (level == null) continue;

            for (ChunkPos pos : entry.getValue()) {
                // Check if the chunk is currently loaded
                if (level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_) == null) {
                    // Chunk is unloaded; re-enforce forceload
                    level.m_8602_(pos.f_45578_, pos.f_45579_, true);
                    // Also re-add the OPAC region ticket
                    level.m_7726_().m_8387_(
                            ForceLoadTicketManager.OPAC_TICKET, pos, 2, pos);
                    // Force the chunk back to FULL so entities and block ticks resume
                    level.m_6522_(pos.f_45578_, pos.f_45579_, ChunkStatus.f_62326_, true);
                    // This counts chunks re-forced in this tick, used only for the log line.
                    reforced++;
                }
            }
        }
        if (reforced > 0) {
            Opacfixes.LOGGER.info("[OpacFixes] Watchdog re-forced {} chunk(s).", reforced);
        }
    }

    /**
     * Re-scans to pick up new/removed forceload claims.
     */
    public static void rescan(MinecraftServer server) {
        // This also runs in modes other than vanilla, ticket_and_vanilla or aggressive, as long as
        // the mode is non-empty. Those modes still get a scan every refresh interval.
        scanAndEnforce(server);
    }
}
