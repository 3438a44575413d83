/*
 * Keeps a map from player UUID strings to usernames for players who hold at least one claim in
 * Open Parties and Claims, and stores it as a pretty-printed JSON file. initialize sets the file
 * path and server, loads the file, replaces its contents with the claim holders that OPAC reports,
 * then writes it back. shutdown saves the map and clears all state. addOrUpdate and remove write
 * the file straight away. All state is static and shared by every caller, and the map is
 * concurrent so it can be read while other calls change it.
 */
package com.zenvotec.opacfixes.data;

import com.zenvotec.opacfixes.Opacfixes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

public class ClaimOwnerIndex {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Both load and save use this type, so the JSON object is read and written as a map of
     * strings.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    // UUID string -> username
    private static final Map<String, String> players = new ConcurrentHashMap<>();

    /**
     * This is null before initialize and after shutdown, and load and save return early while it
     * is null.
     */
    @Nullable
    private static Path savePath;
    /**
     * ForceloadWatchdog reads this through getServer and skips its tick work while it is null.
     */
    @Nullable
    private static MinecraftServer serverRef;

    // ========== Lifecycle ==========

    public static void initialize(MinecraftServer server) {
        serverRef = server;
        savePath = server.m_129843_(LevelResource.f_78182_).resolve("opacfixes").resolve("claim_owners.json");
        // The file is loaded first, so if the OPAC refresh fails (it only logs a warning) the
        // previously saved owners stay in place.
        load();
        refreshFromOpac(server);
        save();
    }

    public static void shutdown() {
        save();
        players.clear();
        // Clearing the path makes any later save or mutation update memory only.
        savePath = null;
        serverRef = null;
    }

    // ========== Query API ==========

    public static Collection<String> getAllUsernames() {
        // This is a live view of the map, not a copy, and the same name can appear under more than
        // one UUID.
        return players.values();
    }

    @Nullable
    public static UUID getUUIDByName(String username) {
        // The scan is linear and case-insensitive, and with duplicate names the first entry in the
        // map's undefined order wins.
        for (Map.Entry<String, String> entry : players.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(username)) {
                try {
                    return UUID.fromString(entry.getKey());
                } catch (IllegalArgumentException e) {
                    // A key that is not a valid UUID ends the search with null and does not go on
                    // to other entries.
                    return null;
                }
            }
        }
        return null;
    }

    @Nullable
    public static String getUsernameByUUID(UUID uuid) {
        // The uuid must be non-null, because toString is called on it.
        return players.get(uuid.toString());
    }

    public static void addOrUpdate(UUID uuid, String username) {
        players.put(uuid.toString(), username);
        save();
    }

    public static void remove(UUID uuid) {
        players.remove(uuid.toString());
        save();
    }

    // ========== OPAC Integration ==========

    public static void refreshFromOpac(MinecraftServer server) {
        try {
            OpenPACServerAPI api = OpenPACServerAPI.get(server);
            IServerClaimsManagerAPI claims = api.getServerClaimsManager();

            // Example: the map holds A and B, and OPAC reports A with 3 claims and B with 0, so A
            // is refreshed and B is removed below.
            Set<String> seen = new HashSet<>();
            claims.getPlayerInfoStream().forEach(info -> {
                if (info.getClaimCount() > 0) {
                    String uuidStr = info.getPlayerId().toString();
                    players.put(uuidStr, info.getPlayerUsername());
                    seen.add(uuidStr);
                }
            });

            // Remove entries that no longer have claims
            players.keySet().removeIf(key -> !seen.contains(key));
        } catch (Exception e) {
            // If the stream fails partway, entries already put stay in the map and the removal
            // step is skipped.
            Opacfixes.LOGGER.warn("[OpacFixes] Could not refresh claim owner index from OPAC", e);
        }
    }

    // ========== Persistence ==========

    private static void load() {
        if (savePath == null || !Files.exists(savePath)) return;
        try (Reader reader = Files.newBufferedReader(savePath)) {
            Map<String, String> data = GSON.fromJson(reader, MAP_TYPE);
            // Gson returns null for an empty file, and in that case the map is left unchanged.
            if (data != null) {
                players.clear();
                players.putAll(data);
            }
        } catch (IOException | JsonParseException e) {
            Opacfixes.LOGGER.warn("[OpacFixes] Failed to load claim_owners.json", e);
        }
    }

    public static void save() {
        if (savePath == null) return;
        try {
            Files.createDirectories(savePath.getParent());
            try (Writer writer = Files.newBufferedWriter(savePath)) {
                GSON.toJson(players, MAP_TYPE, writer);
            }
        } catch (IOException e) {
            Opacfixes.LOGGER.warn("[OpacFixes] Failed to save claim_owners.json", e);
        }
    }

    @Nullable
    public static MinecraftServer getServer() {
        return serverRef;
    }
}
