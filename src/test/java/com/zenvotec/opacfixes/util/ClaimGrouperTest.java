/*
 * Checks ClaimGrouper.group on sets of chunk positions: chunks touching along an edge form one
 * group whose representative is a central chunk, chunks touching only at a corner stay apart, and
 * an empty set gives no groups.
 */
package com.zenvotec.opacfixes.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class ClaimGrouperTest {

    @Test
    void groupsOrthogonalNeighboursAroundTheirCentreChunk() {
        List<ClaimGrouper.ClaimGroup> groups = ClaimGrouper.group(Set.of(
                new ChunkPos(0, 0), new ChunkPos(1, 0), new ChunkPos(2, 0), new ChunkPos(9, 9)));
        assertEquals(2, groups.size());
        // Set.of has no fixed order, so the row is found by its size of three.
        ClaimGrouper.ClaimGroup line = groups.get(0).size() == 3 ? groups.get(0) : groups.get(1);
        assertEquals(new ChunkPos(1, 0), line.getRepresentative());
    }

    @Test
    void diagonalsStayApartAndAnLShapeCentresOnItsCorner() {
        assertEquals(2, ClaimGrouper.group(Set.of(new ChunkPos(0, 0), new ChunkPos(1, 1))).size());
        List<ClaimGrouper.ClaimGroup> l = ClaimGrouper.group(Set.of(new ChunkPos(0, 0), new ChunkPos(1, 0), new ChunkPos(0, 1)));
        assertEquals(1, l.size());
        // (0, 0) touches both other chunks, each of which touches only it.
        assertEquals(new ChunkPos(0, 0), l.get(0).getRepresentative());
    }

    @Test
    void emptyInputGroupsToNothing() {
        assertTrue(ClaimGrouper.group(Set.of()).isEmpty());
    }
}
