// Example host: does Forge's part to start the mod on a stand-in server beside the OPAC replacement.
package example;

import com.zenvotec.opacfixes.Opacfixes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.ServerClaimsManager;
import xaero.pac.common.server.claims.forceload.ForceLoadTicketManager;

public class ExampleServer {

    public static void main(String[] args) throws IOException {
        Path world = Path.of(args[0]);
        MinecraftServer server = newServer(world);
        ServerClaimsManager claims = claimsOf(server);
        loadClaims(claims, Path.of(args[2]));
        new Opacfixes();
        loadConfigs(world);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        for (int i = 3; i < args.length; i++) {
            claims.unclaimAll();
            loadClaims(claims, Path.of(args[i]));
        }
        server.levels.values().forEach(level -> level.m_7726_().loaded.clear());
        tick(Integer.parseInt(args[1]));
        server.levels.forEach((key, level) -> System.out.printf("%s forced=%s loaded=%s opacTickets=%s%n",
                key.location(), level.forcedChunks, level.m_7726_().loaded.keySet(),
                level.m_7726_().tickets.getOrDefault(ForceLoadTicketManager.OPAC_TICKET, Set.of())));
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.levels.forEach((key, level) -> System.out.printf("%s forced after stop=%s%n", key.location(), level.forcedChunks));
    }

    public static MinecraftServer newServer(Path world) {
        MinecraftServer server = new MinecraftServer(world);
        for (String id : new String[] {"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"}) {
            server.levels.put(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)), new ServerLevel());
        }
        return server;
    }

    public static ServerClaimsManager claimsOf(MinecraftServer server) {
        return (ServerClaimsManager) OpenPACServerAPI.get(server).getServerClaimsManager();
    }

    // One claim a line: <uuid> <username> <dimension> <x> <z> [forceload]
    public static void loadClaims(ServerClaimsManager claims, Path file) throws IOException {
        for (String line : Files.readAllLines(file)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 5) continue;
            claims.claim(UUID.fromString(f[0]), f[1], new ResourceLocation(f[2]),
                    Integer.parseInt(f[3]), Integer.parseInt(f[4]), f.length > 5 && f[5].equals("forceload"));
        }
    }

    public static void loadConfigs(Path world) {
        for (ModConfig config : ModLoadingContext.get().configs) {
            config.spec().load(world.resolve("serverconfig").resolve(config.fileName()));
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent());
        }
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
    }
}
