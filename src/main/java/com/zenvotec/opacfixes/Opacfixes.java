package com.zenvotec.opacfixes;

import com.zenvotec.opacfixes.data.ClaimOwnerIndex;
import com.zenvotec.opacfixes.forceload.ForceloadEnforcer;
import com.zenvotec.opacfixes.forceload.ForceloadWatchdog;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point. Forge constructs it once; it wires the config and the server handlers.
 */
@Mod(Opacfixes.MODID)
public class Opacfixes {

    public static final String MODID = "opacfixes";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public Opacfixes() {
        // A SERVER config lives in the world folder, so each world keeps its own settings.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, Config.SPEC, MODID + "-server.toml");
        // Registered as a class, so only Config's static handlers subscribe.
        FMLJavaModLoadingContext.get().getModEventBus().register(Config.class);
        // The instance carries the start and stop handlers below. ForceloadWatchdog is registered
        // as a class, so only its static handlers subscribe.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(ForceloadWatchdog.class);
    }

    // ========== Server Lifecycle ==========

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The index goes first: it holds the server reference that the watchdog ticks against.
        ClaimOwnerIndex.initialize(event.getServer());
        ForceloadEnforcer.onServerStarted(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Stop runs in the reverse order of start: the enforcer releases chunks while the index
        // still holds its server.
        ForceloadEnforcer.onServerStopping(event.getServer());
        ClaimOwnerIndex.shutdown();
    }
}
