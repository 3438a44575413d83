// Stand-in for Minecraft's ServerLevel: its forced chunks and its chunk source.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    public final Set<ChunkPos> forcedChunks = new LinkedHashSet<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    // A forced chunk is loaded at once; releasing it leaves it loaded.
    public boolean m_8602_(int x, int z, boolean forced) {
        ChunkPos pos = new ChunkPos(x, z);
        if (!forced) return forcedChunks.remove(pos);
        m_6522_(x, z, ChunkStatus.f_62326_, true);
        // No FORCED ticket is added here, unlike Minecraft.
        return forcedChunks.add(pos);
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public LevelChunk m_6522_(int x, int z, ChunkStatus status, boolean create) {
        return chunkSource.loaded.computeIfAbsent(new ChunkPos(x, z), pos -> new LevelChunk());
    }
}
