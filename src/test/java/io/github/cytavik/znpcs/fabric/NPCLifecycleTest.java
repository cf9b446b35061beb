/*
 * Covers NPC persistence across server starts and stops: the version 2 file
 * config/dknpcs/npcs.json, copying from the legacy config/dknpcs.json, recovery from the backup,
 * spawning saved NPCs in their worlds, sending NPCs to joining and returning players, and writing
 * the live state on stop. Tests that prepare files call clearConfig, write them, and then call
 * startKeepingConfig so those files are not wiped; try-with-resources closes each server.
 */
package io.github.cytavik.znpcs.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_1937;

import org.junit.jupiter.api.Test;

class NPCLifecycleTest {
    /**
     * The version text goes in verbatim before npcs, so pass an empty string for the unversioned
     * shape or a storageVersion field ending in a comma and a space.
     */
    private static String npcs(String version, String name) {
        return "{" + version + "\"npcs\": [{\"name\": \"" + name + "\", \"skinPlayerName\": \"Steve\","
                + " \"x\": 0, \"y\": 64, \"z\": 0, \"yaw\": 0, \"pitch\": 0}]}";
    }

    private static JsonObject firstSaved(String file) throws Exception {
        return JsonParser.parseString(TestServer.config(file)).getAsJsonObject().getAsJsonArray("npcs").get(0).getAsJsonObject();
    }

    @Test
    void serverLoadsTheModFromFabricModJson() throws Exception {
        try (TestServer test = TestServer.start()) {
            test.run("npc list");
            assertTrue(test.saw("§eNenhum NPC criado."));
            JsonObject saved = JsonParser.parseString(TestServer.config("dknpcs/npcs.json")).getAsJsonObject();
            // Even with no NPCs, a save is written at version 2.
            assertEquals(2, saved.get("storageVersion").getAsInt());
            assertTrue(saved.getAsJsonArray("npcs").isEmpty());
        }
    }

    @Test
    void startCopiesANonEmptyLegacyFileAndSkipsAnEmptyOne() throws Exception {
        TestServer.clearConfig();
        TestServer.config("dknpcs.json", npcs("", "Old"));
        try (TestServer test = TestServer.startKeepingConfig()) {
            test.until(() -> NPCManager.getNPC("Old") != null);
            // Copying the legacy file leaves it in place.
            assertTrue(Files.exists(TestServer.CONFIG.resolve("dknpcs.json")));
        }

        TestServer.clearConfig();
        // An empty legacy file is skipped, leaving a fresh version 2 save with no NPCs.
        TestServer.config("dknpcs.json", "");
        try (TestServer test = TestServer.startKeepingConfig()) {
            assertTrue(TestServer.config("dknpcs/npcs.json").contains("\"storageVersion\": 2"));
            assertTrue(NPCManager.getAllNPCs().isEmpty());
        }
    }

    @Test
    void startSpawnsEverySavedNpcInItsWorldWithItsDetails() throws Exception {
        TestServer.clearConfig();
        // Nether has a valid world and every detail set; Lost names a world that does not exist,
        // and Bad has a world id that cannot be parsed.
        TestServer.config("dknpcs/npcs.json", """
                {"storageVersion": 2, "npcs": [
                  {"name": "Nether", "skinPlayerName": "Alex", "world": "minecraft:the_nether", "x": 1, "y": 70, "z": 2,
                   "yaw": 90, "pitch": 0, "lookAtPlayer": true, "actions": ["MESSAGE:hi"], "lines": ["&aTop", "Bottom"]},
                  {"name": "Lost", "skinPlayerName": "Nobody", "world": "minecraft:nowhere", "x": 0, "y": 64, "z": 0, "yaw": 0, "pitch": 0},
                  {"name": "Bad", "skinPlayerName": "Kai", "world": "Not A World!", "x": 0, "y": 64, "z": 0, "yaw": 0, "pitch": 0}
                ]}""");
        try (TestServer test = TestServer.startKeepingConfig()) {
            // All three spawn, so a missing or malformed world does not drop an NPC.
            test.until(() -> NPCManager.getAllNPCs().size() == 3);

            FakePlayer nether = NPCManager.getNPC("Nether");
            assertEquals("minecraft:the_nether", nether.getEntity().method_37908().method_27983().method_29177().toString());
            assertEquals(1, nether.getGameProfile().getProperties().get("textures").size());
            assertTrue(nether.isLookAtPlayerLocked());
            assertEquals(List.of("MESSAGE:hi"), NPCManager.getActions("Nether"));
            assertEquals("§aTop", nether.getHologramStands().get(0).method_5477().getString());
            // The second line is at 70 + 2.3 + 0.3 = 72.6.
            assertEquals(72.6, nether.getHologramStands().get(1).method_23318(), 1e-9);

            for (String name : List.of("Lost", "Bad")) {
                // Both fall back to the world key field_25179.
                assertEquals(class_1937.field_25179, NPCManager.getNPC(name).getEntity().method_37908().method_27983());
            }
            // Nobody has no profile, so Lost spawns without textures.
            assertFalse(NPCManager.getNPC("Lost").getGameProfile().getProperties().containsKey("textures"));
        }
    }

    @Test
    void joiningPlayerGetsEveryNpcWithRetriesAndLeavesItOffTheTabList() throws Exception {
        try (TestServer test = TestServer.start()) {
            FakePlayer bob = test.create("Bob", "Steve");
            test.run("npc lines Bob add Hi");
            int standId = bob.getHologramStands().get(0).method_5628();
            long joined = System.currentTimeMillis();
            test.run("join Newcomer 3 64 3");

            // The first add is sent on join, and the retry follows on later ticks.
            assertEquals(1, test.count("[Newcomer] <- class_2703[add Bob"));
            assertTrue(test.saw("[Newcomer] <- class_2604[id=" + standId + ","));
            test.until(() -> test.count("[Newcomer] <- class_2703[add Bob") == 2);
            assertFalse(test.saw("[Newcomer] <- class_7828[profileIds=[" + bob.getUUID() + "]]"));
            test.until(() -> test.count("[Newcomer] <- class_2703[add Bob") == 4);
            // The fourth add comes at least 3000 ms after the join, and the class_7828 packet with
            // Bob's UUID appears only after it.
            assertTrue(System.currentTimeMillis() - joined >= 3000);
            assertTrue(test.saw("[Newcomer] <- class_7828[profileIds=[" + bob.getUUID() + "]]"));
        }
    }

    @Test
    void viewerGetsTheNpcResentOnlyAfterGoingPast56AndComingBackWithin48Blocks() throws Exception {
        try (TestServer test = TestServer.start()) {
            test.create("Bob", "Steve");
            test.run("join Walker 10 64 0");
            String send = "[Walker] <- class_2703[add Bob";

            // Walker starts at 10 and moves to 50, then 40, then 60 (past 56, so the NPC is
            // forgotten), then 50 (outside 48, so it is not resent).
            for (String x : List.of("50", "40", "60", "50")) {
                test.run("tp Walker " + x + " 64 0");
                test.ticks(20);
            }
            assertEquals(1, test.count(send));

            test.run("tp Walker 48 64 0");
            // At 48, within the limit, Bob is sent again.
            test.ticks(20);
            assertEquals(2, test.count(send));
        }
    }

    @Test
    void stopSavesTheLiveStateAndKeepsThePreviousFileAsBackup() throws Exception {
        try (TestServer test = TestServer.start()) {
            test.create("Bob", "Steve");
            test.run("npc lock Bob 1").run("join Turner 5 64 0");
            // Two ticks with Turner 5 blocks along +x turn Bob to yaw -90 before the stop.
            test.ticks(2);
            test.server.stop();
        }
        // The save holds the live yaw of -90, while the backup keeps the previous file, with yaw 0
        // and the lock already on.
        assertEquals(-90, firstSaved("dknpcs/npcs.json").get("yaw").getAsFloat(), 1e-3);
        JsonObject backup = firstSaved("dknpcs/npcs.backup.json");
        assertEquals(0, backup.get("yaw").getAsFloat(), 1e-3);
        assertTrue(backup.get("lookAtPlayer").getAsBoolean());
    }

    @Test
    void stopKeepsSavedNpcsThatHaveNotSpawnedYet() throws Exception {
        TestServer.clearConfig();
        TestServer.config("dknpcs/npcs.json", npcs("\"storageVersion\": 2, ", "Waiting"));
        try (TestServer test = TestServer.startKeepingConfig()) {
            // Stopping before Waiting has spawned must still keep it in the save.
            test.server.stop();
        }
        assertEquals(List.of("Waiting"), TestServer.savedNames());
    }

    @Test
    void anEmptyOldFormatOrUnreadableFileIsRecoveredFromTheBackupElseTheLegacyFile() throws Exception {
        TestServer.clearConfig();
        // The cut-off JSON cannot be read, so the backup wins over the legacy file.
        TestServer.config("dknpcs/npcs.json", "{\"storageVersion\": 2, \"npcs\": [{\"name\": \"Bo");
        TestServer.config("dknpcs.json", npcs("", "FromLegacy"));
        TestServer.config("dknpcs/npcs.backup.json", npcs("\"storageVersion\": 2, ", "FromBackup"));
        try (TestServer test = TestServer.startKeepingConfig()) {
            test.until(() -> NPCManager.getNPC("FromBackup") != null);
            assertNull(NPCManager.getNPC("FromLegacy"));
            assertEquals(List.of("FromBackup"), TestServer.savedNames());
        }

        TestServer.clearConfig();
        // No storageVersion and an empty list count as the old format; with no backup, recovery
        // falls back to the legacy file.
        TestServer.config("dknpcs/npcs.json", "{\"npcs\": []}");
        TestServer.config("dknpcs.json", npcs("", "FromLegacy"));
        try (TestServer test = TestServer.startKeepingConfig()) {
            test.until(() -> NPCManager.getNPC("FromLegacy") != null);
            assertTrue(TestServer.config("dknpcs/npcs.json").contains("\"storageVersion\": 2"));
        }

        // An empty list written at the current version is meant, and is not recovered.
        TestServer.clearConfig();
        TestServer.config("dknpcs/npcs.json", "{\"storageVersion\": 2, \"npcs\": []}");
        TestServer.config("dknpcs.json", npcs("", "FromLegacy"));
        try (TestServer test = TestServer.startKeepingConfig()) {
            // No NPC is loaded from the legacy file.
            assertTrue(NPCManager.getAllNPCs().isEmpty());
        }
    }
}
