/*
 * Splits a set of chunk positions into regions connected through shared edges, using union-find,
 * and picks one position per region as its representative. group starts each position as its own
 * root, unions it with each orthogonal neighbour that is also in the set, then buckets the
 * positions by root. find compresses paths and union attaches by rank. pickRepresentative then
 * chooses the member nearest the region's mean position.
 */
package com.zenvotec.opacfixes.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

/**
 * Groups chunk positions into connected chunks (diagonals treated as separate claims).
 */
public class ClaimGrouper {

    /**
     * A group of connected chunks with its center representative position.
     */
    public static class ClaimGroup {
        /**
         * Positions keep the order in which the input set yielded them.
         */
        private final Set<ChunkPos> chunks;
        private final ChunkPos representative;

        public ClaimGroup(Set<ChunkPos> chunks, ChunkPos representative) {
            this.chunks = chunks;
            this.representative = representative;
        }

        public Set<ChunkPos> getChunks() { return chunks; }
        public ChunkPos getRepresentative() { return representative; }
        public int size() { return chunks.size(); }
    }

    /**
     * Groups chunks into connected components using union-find.
     * Diagonal chunks are NOT connected: they are treated as separate 1-chunk claims.
     * Each group has a representative: the chunk closest to the group's geometric center.
     */
    public static List<ClaimGroup> group(Set<ChunkPos> positions) {
        // Empty input gives an immutable empty list.
        if (positions.isEmpty()) return Collections.emptyList();

        // Union-Find for connectivity
        Map<ChunkPos, ChunkPos> parent = new HashMap<>();
        // Rank is an upper bound on tree height, and only the ranks of roots are read.
        Map<ChunkPos, Integer> rank = new HashMap<>();
        for (ChunkPos pos : positions) {
            parent.put(pos, pos);
            rank.put(pos, 0);
        }

        // Connect orthogonal neighbors only (no diagonals)
        int[][] offsets = {{1,0}, {-1,0}, {0,1}, {0,-1}};
        for (ChunkPos pos : positions) {
            for (int[] off : offsets) {
                // For (3,5) this checks (4,5), (2,5), (3,6) and (3,4), so a chunk that touches
                // others only at corners stays its own group; each adjacent pair is met twice, and
                // the second union returns early.
                ChunkPos neighbor = new ChunkPos(pos.f_45578_ + off[0], pos.f_45579_ + off[1]);
                if (positions.contains(neighbor)) {
                    union(parent, rank, pos, neighbor);
                }
            }
        }

        // Collect groups
        Map<ChunkPos, Set<ChunkPos>> groups = new HashMap<>();
        for (ChunkPos pos : positions) {
            ChunkPos root = find(parent, pos);
            groups.computeIfAbsent(root, k -> new LinkedHashSet<>()).add(pos);
        }

        List<ClaimGroup> result = new ArrayList<>();
        // The groups come out in HashMap order, which is not stable across inputs.
        for (Set<ChunkPos> groupChunks : groups.values()) {
            ChunkPos rep = pickRepresentative(groupChunks);
            result.add(new ClaimGroup(groupChunks, rep));
        }

        return result;
    }

    private static ChunkPos find(Map<ChunkPos, ChunkPos> parent, ChunkPos pos) {
        ChunkPos p = parent.get(pos);
        // Each position visited on the way up is pointed directly at the root, which keeps later
        // lookups short.
        if (!p.equals(pos)) {
            ChunkPos root = find(parent, p);
            parent.put(pos, root);
            return root;
        }
        return pos;
    }

    private static void union(Map<ChunkPos, ChunkPos> parent, Map<ChunkPos, Integer> rank, ChunkPos a, ChunkPos b) {
        ChunkPos ra = find(parent, a);
        ChunkPos rb = find(parent, b);
        if (ra.equals(rb)) return;
        int rankA = rank.get(ra);
        int rankB = rank.get(rb);
        // The lower-ranked root goes under the higher one; on equal ranks b's root goes under a's
        // and a's rank grows by one.
        if (rankA < rankB) {
            parent.put(ra, rb);
        } else if (rankA > rankB) {
            parent.put(rb, ra);
        } else {
            parent.put(rb, ra);
            rank.put(ra, rankA + 1);
        }
    }

    private static ChunkPos pickRepresentative(Set<ChunkPos> chunks) {
        // Pick the chunk closest to the group's geometric center
        double cx = 0, cz = 0;
        for (ChunkPos pos : chunks) {
            cx += pos.f_45578_;
            cz += pos.f_45579_;
        }
        cx /= chunks.size();
        cz /= chunks.size();

        ChunkPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (ChunkPos pos : chunks) {
            double dist = (pos.f_45578_ - cx) * (pos.f_45578_ - cx) + (pos.f_45579_ - cz) * (pos.f_45579_ - cz);
            // A strict comparison keeps the first position found on ties, e.g. (0,0) and (1,0) are
            // both 0.25 from (0.5, 0).
            if (dist < bestDist) {
                bestDist = dist;
                best = pos;
            }
        }
        // This is never null, because every group holds at least one position.
        return best;
    }
}
