/*
 * Stores NPC definitions as pretty-printed JSON in a dknpcs folder under the Fabric config
 * directory. A backup copy and a legacy file beside that folder serve as recovery sources.
 * initialize resolves the three paths and seeds npcs.json from the legacy file or with an empty
 * current-version document. saveNPCs and loadNPCs call ensureInitialized first, so initialize is
 * retried lazily until it succeeds. Saving backs up the existing file, writes a temp file and
 * moves it over npcs.json. Loading reads npcs.json and, when that yields nothing and is not marked
 * current, tries the backup and then the legacy file.
 */
package io.github.cytavik.znpcs.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public class NPCConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Every saved file carries this value. A loaded file counts as current only when its
     * storageVersion is at least this value. So an empty file at version 1, or one without the
     * field, is sent to recovery, while an empty version 2 file is accepted as intentionally
     * empty.
     */
    private static final int STORAGE_VERSION = 2;
    private static final String CONFIG_FOLDER_NAME = "dknpcs";
    private static final String NPCS_FILE_NAME = "npcs.json";

    private static final String LEGACY_FILE_NAME = "dknpcs.json";
    /**
     * These paths stay null until initialize reaches them. initialized becomes true only when
     * initialize finishes without an exception.
     */
    private static Path configFile;
    private static Path backupFile;
    private static Path legacyConfigFile;
    private static boolean initialized;

    public static void initialize(MinecraftServer server) {
        try {
            Path fabricConfigDir = FabricLoader.getInstance().getConfigDir();
            Path pluginConfigDir = fabricConfigDir.resolve(CONFIG_FOLDER_NAME);
            Files.createDirectories(pluginConfigDir);
            configFile = pluginConfigDir.resolve(NPCS_FILE_NAME);
            backupFile = pluginConfigDir.resolve("npcs.backup.json");
            legacyConfigFile = fabricConfigDir.resolve(LEGACY_FILE_NAME);

            // Seeding happens only when npcs.json is missing. The legacy file is copied, not
            // moved, so it stays available as the last fallback in loadNPCs. A zero-byte legacy
            // file is ignored and a default document is written instead.
            if (Files.notExists(configFile)) {
                if (Files.isRegularFile(legacyConfigFile) && Files.size(legacyConfigFile) > 0) {
                    Files.copy(legacyConfigFile, configFile, StandardCopyOption.COPY_ATTRIBUTES);
                    ZNPCsFabricMod.LOGGER.info(
                            "Legacy NPC config migrated from {} to {}",
                            legacyConfigFile.toAbsolutePath(),
                            configFile.toAbsolutePath());
                } else {
                    writeDefaultConfig(configFile);
                    ZNPCsFabricMod.LOGGER.info("NPC config file created at {}", configFile.toAbsolutePath());
                }
            }
            initialized = true;
        } catch (Exception e) {
            // The failure is logged and swallowed, and initialized stays false, so the next save
            // or load retries through ensureInitialized.
            ZNPCsFabricMod.LOGGER.error("Error preparing NPC config file: {}", e.getMessage(), e);
        }
    }

    /**
     * The whole JSON tree is built in memory before anything touches disk. Every failure,
     * including one from ensureInitialized, is caught and only logged, so callers get no signal
     * that a save failed.
     */
    public static void saveNPCs(Map<String, NPCData> npcsData) {
        try {
            ensureInitialized();
            JsonObject root = new JsonObject();
            root.addProperty("storageVersion", STORAGE_VERSION);
            JsonArray npcsArray = new JsonArray();

            for (NPCData data : npcsData.values()) {
                JsonObject npcObj = new JsonObject();
                npcObj.addProperty("name", data.name);
                npcObj.addProperty("skinPlayerName", data.skinPlayerName);
                npcObj.addProperty("world", safeWorld(data.world));
                npcObj.addProperty("x", data.x);
                npcObj.addProperty("y", data.y);
                npcObj.addProperty("z", data.z);
                npcObj.addProperty("yaw", data.yaw);
                npcObj.addProperty("pitch", data.pitch);
                npcObj.addProperty("lookAtPlayer", data.lookAtPlayer);

                JsonArray actionsArray = new JsonArray();
                for (String action : data.actions) {
                    actionsArray.add(action);
                }
                npcObj.add("actions", actionsArray);

                JsonArray linesArray = new JsonArray();
                for (String line : data.lines) {
                    linesArray.add(line);
                }
                npcObj.add("lines", linesArray);

                npcsArray.add(npcObj);
            }

            root.add("npcs", npcsArray);

            // The backup is taken before the move replaces npcs.json, so it holds the previous
            // save rather than the one being written.
            createBackupIfPresent();
            // The temp file is created in the same directory as npcs.json, which keeps the later
            // move on one file system, as an atomic move generally requires.
            Path tempFile = Files.createTempFile(configFile.getParent(), "npcs", ".tmp");
            try {
                try (BufferedWriter writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
                    GSON.toJson(root, writer);
                }
                moveIntoPlace(tempFile);
            } finally {
                // After a successful move the temp file no longer exists, so this only removes a
                // leftover when writing or moving failed.
                Files.deleteIfExists(tempFile);
            }
            ZNPCsFabricMod.LOGGER.info("Saved {} NPCs to {}", npcsData.size(), configFile.toAbsolutePath());
        } catch (Exception e) {
            ZNPCsFabricMod.LOGGER.error("Error saving NPCs: {}", e.getMessage(), e);
        }
    }

    /**
     * Returns a map keyed by lowercased NPC name. A missing npcs.json gives an empty map without
     * consulting the fallbacks. Unlike in saveNPCs, an IllegalStateException from
     * ensureInitialized reaches the caller.
     */
    public static Map<String, NPCData> loadNPCs() {
        ensureInitialized();
        if (Files.notExists(configFile)) {
            ZNPCsFabricMod.LOGGER.warn("NPC config file does not exist: {}", configFile.toAbsolutePath());
            return new HashMap<>();
        }

        LoadedNPCConfig primaryConfig = loadNPCsFromFile(configFile);
        // Example: a file with storageVersion 2 and an empty npcs array returns its empty map
        // here. The same file without storageVersion, or one that failed to parse, goes on to the
        // fallbacks.
        if (!primaryConfig.npcsData.isEmpty() || primaryConfig.currentStorageVersion) {
            return primaryConfig.npcsData;
        }

        // The backup is tried before legacy, since it holds the previous save and the legacy file
        // is kept unchanged after migration. The first non-empty one wins. It is saved back so
        // later loads read it from npcs.json.
        for (Path fallbackFile : new Path[] { backupFile, legacyConfigFile }) {
            LoadedNPCConfig fallbackConfig = loadNPCsFromFile(fallbackFile);
            if (!fallbackConfig.npcsData.isEmpty()) {
                ZNPCsFabricMod.LOGGER.warn(
                        "Recovered {} NPCs from {} because {} is empty or from an old format",
                        fallbackConfig.npcsData.size(),
                        fallbackFile.toAbsolutePath(),
                        configFile.toAbsolutePath());
                // saveNPCs first copies the current npcs.json over the backup, then replaces
                // npcs.json with the recovered NPCs at the current storage version.
                saveNPCs(fallbackConfig.npcsData);
                return fallbackConfig.npcsData;
            }
        }

        return primaryConfig.npcsData;
    }

    /**
     * Parses one file into a LoadedNPCConfig. A null or missing path, a document without an npcs
     * key, or a parse failure all give currentStorageVersion false. If an entry throws partway,
     * for example because x is absent, the catch returns the NPCs parsed before it, so a partly
     * read file can still be non-empty.
     */
    private static LoadedNPCConfig loadNPCsFromFile(Path file) {
        Map<String, NPCData> npcsData = new HashMap<>();
        if (file == null || Files.notExists(file)) {
            return new LoadedNPCConfig(npcsData, false);
        }

        try {
            try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                if (root == null || !root.has("npcs")) {
                    ZNPCsFabricMod.LOGGER.warn("NPC config file is empty or invalid: {}", file.toAbsolutePath());
                    return new LoadedNPCConfig(npcsData, false);
                }

                // A storageVersion that is not a number makes getAsInt throw, which sends the
                // whole file to the catch below.
                boolean currentStorageVersion = root.has("storageVersion")
                        && root.get("storageVersion").getAsInt() >= STORAGE_VERSION;
                JsonArray npcsArray = root.getAsJsonArray("npcs");
                ZNPCsFabricMod.LOGGER.info("Loading {} NPCs from {}", npcsArray.size(), file.toAbsolutePath());

                for (int i = 0; i < npcsArray.size(); i++) {
                    JsonObject npcObj = npcsArray.get(i).getAsJsonObject();

                    NPCData data = new NPCData();
                    // name, x, y, z, yaw and pitch are required and throw when absent.
                    // skinPlayerName defaults to the name, world to minecraft:overworld, and
                    // lookAtPlayer to false.
                    data.name = npcObj.get("name").getAsString();
                    data.skinPlayerName = npcObj.has("skinPlayerName")
                            ? npcObj.get("skinPlayerName").getAsString()
                            : data.name;
                    data.world = npcObj.has("world")
                            ? safeWorld(npcObj.get("world").getAsString())
                            : "minecraft:overworld";
                    data.x = npcObj.get("x").getAsDouble();
                    data.y = npcObj.get("y").getAsDouble();
                    data.z = npcObj.get("z").getAsDouble();
                    data.yaw = npcObj.get("yaw").getAsFloat();
                    data.pitch = npcObj.get("pitch").getAsFloat();
                    data.lookAtPlayer = npcObj.has("lookAtPlayer") && npcObj.get("lookAtPlayer").getAsBoolean();

                    if (npcObj.has("actions")) {
                        JsonArray actionsArray = npcObj.getAsJsonArray("actions");
                        for (int j = 0; j < actionsArray.size(); j++) {
                            data.actions.add(actionsArray.get(j).getAsString());
                        }
                    }

                    if (npcObj.has("lines")) {
                        JsonArray linesArray = npcObj.getAsJsonArray("lines");
                        for (int j = 0; j < linesArray.size(); j++) {
                            data.lines.add(linesArray.get(j).getAsString());
                        }
                    }

                    // Entries whose names differ only in case collide here, and the later one in
                    // the array replaces the earlier.
                    npcsData.put(data.name.toLowerCase(), data);
                    ZNPCsFabricMod.LOGGER.info("NPC loaded: {} (skin: {}, {} actions, {} lines)",
                            data.name, data.skinPlayerName, data.actions.size(), data.lines.size());
                }

                return new LoadedNPCConfig(npcsData, currentStorageVersion);
            }
        } catch (Exception e) {
            ZNPCsFabricMod.LOGGER.error("Error loading NPCs from {}: {}", file.toAbsolutePath(), e.getMessage(), e);
        }

        return new LoadedNPCConfig(npcsData, false);
    }

    /**
     * initialize is re-run whenever an earlier attempt failed. If that attempt set configFile
     * before throwing, this call proceeds with that path. It throws only when configFile is still
     * null.
     */
    private static void ensureInitialized() {
        if (!initialized || configFile == null) {
            initialize(null);
        }
        if (configFile == null) {
            throw new IllegalStateException("NPC config file is not initialized");
        }
    }

    /**
     * Writes the same shape as saveNPCs with an empty npcs array, so loadNPCs accepts the new file
     * as current and does not start recovery.
     */
    private static void writeDefaultConfig(Path file) throws Exception {
        JsonObject root = new JsonObject();
        root.addProperty("storageVersion", STORAGE_VERSION);
        root.add("npcs", new JsonArray());
        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        }
    }

    private static void createBackupIfPresent() throws Exception {
        // A missing or zero-byte npcs.json leaves the existing backup as it is.
        if (Files.isRegularFile(configFile) && Files.size(configFile) > 0) {
            Files.copy(
                    configFile,
                    backupFile,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static void moveIntoPlace(Path tempFile) throws Exception {
        try {
            // With an atomic move, a reader sees either the old or the new npcs.json, never a
            // partly written one. If the file system refuses atomic moves, the plain move below
            // replaces the target without that guarantee.
            Files.move(
                    tempFile,
                    configFile,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException | UnsupportedOperationException e) {
            Files.move(tempFile, configFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String safeWorld(String world) {
        // Example: null, "" and "   " all become minecraft:overworld. Any other string is kept as
        // it is.
        return world == null || world.isBlank() ? "minecraft:overworld" : world;
    }

    /**
     * Pairs the parsed NPCs with whether the file declared the current storage version. loadNPCs
     * uses this to tell an intentionally empty file from one needing recovery.
     */
    private static class LoadedNPCConfig {
        private final Map<String, NPCData> npcsData;
        private final boolean currentStorageVersion;

        private LoadedNPCConfig(Map<String, NPCData> npcsData, boolean currentStorageVersion) {
            this.npcsData = npcsData;
            this.currentStorageVersion = currentStorageVersion;
        }
    }

}
