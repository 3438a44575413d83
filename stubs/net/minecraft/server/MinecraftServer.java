// Stand-in for Minecraft's dedicated server: a world folder and its levels.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    /**
     * Public and filled by hand; Minecraft creates its levels itself.
     */
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }
}
