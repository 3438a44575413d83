// Stand-in for Minecraft's ServerChunkCache: loaded chunks and region tickets in plain maps.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    public final Map<ChunkPos, LevelChunk> loaded = new LinkedHashMap<>();
    public final Map<TicketType<?>, Set<ChunkPos>> tickets = new HashMap<>();

    public LevelChunk m_7131_(int x, int z) {
        return loaded.get(new ChunkPos(x, z));
    }

    /**
     * Records pos by type only; in Minecraft the ticket also loads chunks within distance.
     */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(pos);
    }
}
