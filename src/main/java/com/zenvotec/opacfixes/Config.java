package com.zenvotec.opacfixes;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Server config, read from serverconfig/opacfixes-server.toml in the world folder. The values are
 * copied into plain static fields when the config loads, so the tick handlers read no spec.
 */
public class Config {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Any string is accepted, so a value other than the three names reaches the enforcer
     * unchanged.
     */
    private static final ForgeConfigSpec.ConfigValue<String> FORCELOAD_MODE = BUILDER
            .comment("How OPAC forceload claims are kept loaded: vanilla, ticket_and_vanilla or aggressive.",
                    "Aggressive adds a watchdog that reloads unloaded chunks. An empty value turns enforcement off.")
            .define("forceloadMode", "ticket_and_vanilla");

    /**
     * The range spans every int, so a negative interval is kept as written and the "0 or less"
     * rule turns the watchdog off.
     */
    private static final ForgeConfigSpec.IntValue WATCHDOG_INTERVAL = BUILDER
            .comment("Ticks between watchdog passes in aggressive mode. 0 or less turns the watchdog off.")
            .defineInRange("watchdogInterval", 200, Integer.MIN_VALUE, Integer.MAX_VALUE);

    static final ForgeConfigSpec SPEC = BUILDER.build();

    // Null until the config loads, which the enforcer reads as ticket_and_vanilla.
    public static String forceloadMode;
    public static int watchdogInterval;

    /**
     * Subscribed through Config.class, so it must stay static. It overwrites both fields on every
     * config event, reloads included.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        forceloadMode = FORCELOAD_MODE.get();
        watchdogInterval = WATCHDOG_INTERVAL.get();
    }
}
