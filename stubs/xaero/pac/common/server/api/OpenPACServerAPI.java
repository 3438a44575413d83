// Stand-in for OPAC's server API: one claims manager per server.
package xaero.pac.common.server.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import xaero.pac.common.server.claims.ServerClaimsManager;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

public class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> APIS = new WeakHashMap<>();
    private final ServerClaimsManager claimsManager = new ServerClaimsManager();

    public static OpenPACServerAPI get(MinecraftServer server) {
        return APIS.computeIfAbsent(server, s -> new OpenPACServerAPI());
    }

    public IServerClaimsManagerAPI getServerClaimsManager() {
        return claimsManager;
    }
}
