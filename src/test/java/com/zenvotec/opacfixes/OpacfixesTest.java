/*
 * Runs the mod the way Forge would on an ExampleServer: the class constructs it once, each test
 * gets a fresh server over a temporary world folder, start writes the server TOML, loads every
 * registered config and posts ServerStartedEvent, and each test ends by posting
 * ServerStoppingEvent. Claims go straight into the server's OPAC claims manager, and the checks
 * cover Config, the ClaimOwnerIndex in memory and in opacfixes/claim_owners.json, and each level's
 * forced chunks, loaded chunks and OPAC tickets.
 */
package com.zenvotec.opacfixes;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvotec.opacfixes.data.ClaimOwnerIndex;

import example.ExampleServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xaero.pac.common.server.claims.ServerClaimsManager;
import xaero.pac.common.server.claims.forceload.ForceLoadTicketManager;

/**
 * Drives the mod as Forge joins it: constructed once, its config loaded per world, events posted.
 */
class OpacfixesTest {

    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft:overworld");
    private static final UUID ALICE = new UUID(0, 1);
    private static final UUID BOB = new UUID(0, 2);
    /**
     * The one chunk, (1, 2), that most forceload tests claim, kept as the exact set expected of
     * forced chunks, loaded chunks or OPAC tickets.
     */
    private static final Set<ChunkPos> CHUNK = Set.of(new ChunkPos(1, 2));

    static {
        // Runs once for the class: each construction registers one more config with
        // ModLoadingContext, which the configs.get(0) check and loadConfigs would both see.
        new Opacfixes();
    }

    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerClaimsManager claims;

    @BeforeEach
    void newServer() {
        server = ExampleServer.newServer(world);
        claims = ExampleServer.claimsOf(server);
    }

    // The mod's own stop resets its static state between tests.
    @AfterEach
    void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /**
     * Lets one test run several start cycles: the stop clears the mod's state, and the new server
     * drops earlier claims while the world folder and its index file stay.
     */
    private void restartWithForceloadClaim() {
        stop();
        newServer();
        claims.claim(ALICE, "Alice", OVERWORLD, 1, 2, true);
    }

    private void start(String toml) throws IOException {
        Path file = world.resolve("serverconfig/opacfixes-server.toml");
        Files.createDirectories(file.getParent());
        // Deleting first makes start(null) run with no file, so each key takes its default, not a
        // value from an earlier start.
        Files.deleteIfExists(file);
        if (toml != null) Files.writeString(file, toml);
        // Configs load before the start event because the mode read at start decides whether
        // claims are forced at once.
        ExampleServer.loadConfigs(world);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private ServerLevel level(String id) {
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    private ServerLevel overworld() {
        return level("minecraft:overworld");
    }

    private Path indexFile() throws IOException {
        return Files.createDirectories(world.resolve("opacfixes")).resolve("claim_owners.json");
    }

    // ========== Jobs ==========

    @Test
    void modStartRegistersServerConfigAndHandlers() throws IOException {
        assertEquals("opacfixes-server.toml", ModLoadingContext.get().configs.get(0).fileName());
        start(null);
        assertSame(server, ClaimOwnerIndex.getServer());
    }

    @Test
    void serverConfigReadsKeysWithDefaultsForAbsentKeys() throws IOException {
        start("forceloadMode = \"aggressive\"\n");
        assertEquals("aggressive", Config.forceloadMode);
        // This file lacks forceloadMode, so the earlier aggressive must not survive the reload:
        // the key falls back to ticket_and_vanilla.
        start("watchdogInterval = 40\n");
        assertEquals("ticket_and_vanilla", Config.forceloadMode);
        assertEquals(40, Config.watchdogInterval);
    }

    @Test
    void indexLoadsRefreshesFromOpacAndSaves() throws IOException {
        // Bob is in the saved index but owns nothing in OPAC, so the refresh at start drops him
        // and rewrites the file.
        Files.writeString(indexFile(), "{\"" + BOB + "\": \"Bob\"}");
        claims.claim(ALICE, "Alice", OVERWORLD, 0, 0, false);
        start(null);
        assertEquals(List.of("Alice"), List.copyOf(ClaimOwnerIndex.getAllUsernames()));
        assertFalse(Files.readString(indexFile()).contains("Bob"));
    }

    @Test
    void indexCallerApiLooksUpIgnoringCaseAndSavesEachChange() throws IOException {
        claims.claim(ALICE, "Alice", OVERWORLD, 0, 0, false);
        start(null);
        assertEquals(ALICE, ClaimOwnerIndex.getUUIDByName("aLICE"));
        ClaimOwnerIndex.addOrUpdate(BOB, "Bob");
        assertEquals("Bob", ClaimOwnerIndex.getUsernameByUUID(BOB));
        // The file is read without a stop, so each addOrUpdate and remove must save at once.
        assertTrue(Files.readString(indexFile()).contains("Bob"));
        ClaimOwnerIndex.remove(BOB);
        assertNull(ClaimOwnerIndex.getUUIDByName("Bob"));
        assertFalse(Files.readString(indexFile()).contains("Bob"));
    }

    @Test
    void forceloadableClaimsBecomeForcedChunksAtStart() throws IOException {
        claims.claim(ALICE, "Alice", OVERWORLD, 1, 2, true);
        // (3, 3) is not forceloadable and must stay unforced; the_end gets only Bob's chunk.
        claims.claim(ALICE, "Alice", OVERWORLD, 3, 3, false);
        claims.claim(BOB, "Bob", new ResourceLocation("minecraft:the_end"), 4, 4, true);
        start(null);
        assertEquals(CHUNK, overworld().forcedChunks);
        assertEquals(Set.of(new ChunkPos(4, 4)), level("minecraft:the_end").forcedChunks);
    }

    // A dimension the server lacks is skipped at start, in the watchdog and at stop.
    @Test
    void watchdogReforcesUnloadedChunksInAggressiveMode() throws IOException {
        claims.claim(ALICE, "Alice", new ResourceLocation("gone:dimension"), 0, 0, true);
        claims.claim(ALICE, "Alice", OVERWORLD, 1, 2, true);
        start("forceloadMode = \"aggressive\"\nwatchdogInterval = 1\n");
        // Unloads the chunk while it stays in forcedChunks, so only the watchdog can load it
        // again.
        overworld().m_7726_().loaded.clear();
        ExampleServer.tick(1);
        assertEquals(CHUNK, overworld().m_7726_().loaded.keySet());
        assertEquals(CHUNK, overworld().m_7726_().tickets.get(ForceLoadTicketManager.OPAC_TICKET));
    }

    @Test
    void periodicRefreshTakesInNewOwnersAndForceloads() throws IOException {
        claims.claim(BOB, "Bob", OVERWORLD, 0, 0, true);
        start(null);
        claims.unclaimAll();
        claims.claim(ALICE, "Alice", OVERWORLD, 1, 2, true);
        ExampleServer.tick(6000);
        // Bob keeps an OPAC info with no claims, so this also checks that such owners are pruned.
        assertEquals(List.of("Alice"), List.copyOf(ClaimOwnerIndex.getAllUsernames()));
        assertFalse(Files.readString(indexFile()).contains("Bob"));
        // Only (1, 2) stays forced: Bob's (0, 0), forced at start, is released once his claim is
        // gone.
        assertEquals(CHUNK, overworld().forcedChunks);
    }

    @Test
    void stoppingReleasesForcedChunksAndSavesAndClearsIndex() throws IOException {
        claims.claim(ALICE, "Alice", OVERWORLD, 1, 2, true);
        start(null);
        // With the file gone, finding Alice in it afterwards shows the stop saves the index.
        Files.delete(indexFile());
        stop();
        assertTrue(overworld().forcedChunks.isEmpty());
        assertTrue(Files.readString(indexFile()).contains("Alice"));
        assertTrue(ClaimOwnerIndex.getAllUsernames().isEmpty());
    }

    // ========== Rules ==========

    @Test
    void emptyOrTruncatedIndexFileLeavesIndexAsItWas() throws IOException {
        // An empty file at the first start and a truncated one at the second must not lose Alice.
        Files.writeString(indexFile(), "");
        claims.claim(ALICE, "Alice", OVERWORLD, 0, 0, false);
        start(null);
        Files.writeString(indexFile(), "{");
        start(null);
        assertEquals(ALICE, ClaimOwnerIndex.getUUIDByName("Alice"));
    }

    @Test
    void modesDecideStartupScanAndRescan() throws IOException {
        restartWithForceloadClaim();
        // An unknown mode skips forcing at start, yet the rescan within 6000 ticks still forces
        // (1, 2).
        start("forceloadMode = \"other\"\n");
        assertTrue(overworld().forcedChunks.isEmpty());
        ExampleServer.tick(6000);
        assertEquals(CHUNK, overworld().forcedChunks);
        restartWithForceloadClaim();
        // An empty mode turns enforcement off, so even the rescan forces nothing.
        start("forceloadMode = \"\"\n");
        ExampleServer.tick(6000);
        assertTrue(overworld().forcedChunks.isEmpty());
        restartWithForceloadClaim();
        // Posting the event directly skips loadConfigs, so the null stays, as before any config
        // load, and is read as ticket_and_vanilla.
        Config.forceloadMode = null;
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        assertEquals(CHUNK, overworld().forcedChunks);
    }

    @Test
    void watchdogActsOnlyInAggressiveModeWithPositiveInterval() throws IOException {
        // The default mode with interval 1, then aggressive with interval 0; the TOML names the
        // failing case.
        for (String toml : new String[] {"watchdogInterval = 1\n", "forceloadMode = \"aggressive\"\nwatchdogInterval = 0\n"}) {
            restartWithForceloadClaim();
            start(toml);
            overworld().m_7726_().loaded.clear();
            ExampleServer.tick(10);
            assertNull(overworld().m_7726_().tickets.get(ForceLoadTicketManager.OPAC_TICKET), toml);
        }
    }
}
