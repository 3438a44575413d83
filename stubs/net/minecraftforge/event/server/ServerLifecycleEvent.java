// Stand-in for Forge's ServerLifecycleEvent: a server start or stop event.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleEvent {
    private final MinecraftServer server;

    public ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
