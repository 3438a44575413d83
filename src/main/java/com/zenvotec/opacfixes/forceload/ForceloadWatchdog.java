package com.zenvotec.opacfixes.forceload;

import com.zenvotec.opacfixes.Config;
import com.zenvotec.opacfixes.data.ClaimOwnerIndex;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Drives both periodic jobs from the server tick, using one shared counter.
 */
public class ForceloadWatchdog {

    private static long tickCounter = 0;
    /** 5 minutes at 20 TPS: periodic owner index refresh and forceload re-scan. */
    private static final int INDEX_REFRESH_INTERVAL = 6000;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Counting only the END phase keeps one increment per tick.
        if (event.phase != TickEvent.Phase.END) return;

        tickCounter++;

        MinecraftServer server = ClaimOwnerIndex.getServer();
        // Nothing runs before ClaimOwnerIndex.initialize or after shutdown, but the counter keeps
        // advancing.
        if (server == null) return;

        // Watchdog: periodically re-force any tracked chunks that have been unloaded
        if (ForceloadEnforcer.isWatchdogEnabled()) {
            int interval = Config.watchdogInterval;
            // An interval of zero or less turns the watchdog off and avoids a modulo by zero. For
            // example, an interval of 200 fires every 10 seconds at 20 TPS.
            if (interval > 0 && tickCounter % interval == 0) {
                ForceloadEnforcer.watchdogTick(server);
            }
        }

        // Periodic re-scan of claim owners and forceloaded claims
        if (tickCounter % INDEX_REFRESH_INTERVAL == 0) {
            ClaimOwnerIndex.refreshFromOpac(server);
            // The refresh only changes the map in memory, so an explicit save is needed here.
            ClaimOwnerIndex.save();

            if (ForceloadEnforcer.isEnabled()) {
                ForceloadEnforcer.rescan(server);
            }
        }
    }
}
