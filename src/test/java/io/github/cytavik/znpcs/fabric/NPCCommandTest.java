/*
 * Drives the /npc command tree end to end on a fresh in-process server per test. It checks effects
 * through the captured output lines, the live NPCManager registry and the saved dknpcs/npcs.json.
 * Each test starts from an empty config folder and stops its server afterwards, so no NPC carries
 * over between tests. Skin lookups finish later, so tests wait with until, which ticks the server
 * until a condition holds, and use ticks for a fixed number of ticks. Output checks are substring
 * matches, so a message only has to appear somewhere in one captured line.
 */
package io.github.cytavik.znpcs.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.List;

import net.minecraft.class_1531;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NPCCommandTest {
    private TestServer test;

    @BeforeEach
    void start() throws Exception {
        test = TestServer.start();
    }

    @AfterEach
    void stop() {
        test.close();
    }

    /**
     * Compares position and facing as one list so a mismatch shows all five values together; the
     * match is exact, with no tolerance.
     */
    private static void assertAt(FakePlayer npc, double x, double y, double z, float yaw, float pitch) {
        class_3222 entity = npc.getEntity();
        assertEquals(List.of(x, y, z, yaw, pitch), List.of(entity.method_23317(), entity.method_23318(),
                entity.method_23321(), entity.method_36454(), entity.method_36455()));
    }

    @Test
    void createFromTheConsoleSpawnsAt0640WithTheSkinAndSaves() throws Exception {
        // Viewer joins first so the spawn packet carrying the profile's textures reaches a player
        // and is captured in output.
        test.run("join Viewer 5 64 5");
        FakePlayer bob = test.create("Bob", "Steve");

        // From the console the NPC is placed at 0, 64, 0 with yaw and pitch 0.
        assertAt(bob, 0, 64, 0, 0, 0);
        assertEquals(class_1937.field_25179, bob.getEntity().method_37908().method_27983());
        assertTrue(test.saw("§aNPC 'Bob' criado com sucesso com a skin de Steve!"));
        // The add entry names the NPC with its UUID and carries textures; signed=true shows the
        // signature from the session lookup was kept.
        assertTrue(test.saw("[Viewer] <- class_2703[add Bob (" + bob.getUUID() + ") textures="));
        assertTrue(test.saw("signed=true"));
        // Creation writes the save file at once, and it holds only Bob.
        assertEquals(List.of("Bob"), TestServer.savedNames());
    }

    @Test
    void createFromAPlayerSpawnsWhereThePlayerStands() {
        test.run("join Maker 3 70 -4").run("op Maker");
        // Yaw 45, set before the command, must be copied to the NPC while pitch stays 0.
        test.player("Maker").method_36456(45);
        test.run("as Maker npc create Bob Alex");
        // Creation waits on the skin lookup, so the server must tick until the NPC appears before
        // its position can be checked.
        test.until(() -> NPCManager.getNPC("Bob") != null);

        assertAt(NPCManager.getNPC("Bob"), 3, 70, -4, 45, 0);
        assertTrue(test.saw("[Maker] chat: §aNPC 'Bob' criado com sucesso com a skin de Alex!"));
    }

    @Test
    void createRefusesANameTakenInAnyCaseAndAnUnknownSkinPlayer() throws Exception {
        test.create("Bob", "Steve");
        // Names collide regardless of case: 'bob' is refused because 'Bob' exists.
        test.run("npc create bob Alex");
        assertTrue(test.saw("§cNPC com nome 'bob' já existe!"));

        test.run("npc create Ann Nobody");
        // No profile exists for Nobody, so the fetch completes with null and the command reports
        // the failure instead of spawning.
        test.until(() -> test.saw("§cNão foi possível obter a skin de Nobody"));
        // Extra ticks give a late spawn the chance to happen before the test asserts that Ann
        // never appeared.
        test.ticks(5);
        assertNull(NPCManager.getNPC("Ann"));
        // Lookup by 'BOB' finds Bob, so skin names are stored under a case-insensitive key.
        assertEquals("Steve", NPCManager.getSkinPlayerName("BOB"));
        assertEquals(List.of("Bob"), TestServer.savedNames());
    }

    @Test
    void removeDespawnsTheNpcAndItsHologramsAndDropsItFromTheSave() throws Exception {
        FakePlayer bob = test.create("Bob", "Steve");
        test.run("npc lines Bob add Hi").run("join Viewer 1 64 1");
        // Ids are captured before removal because the entities no longer exist afterwards.
        int npcId = bob.getEntity().method_5628();
        int standId = bob.getHologramStands().get(0).method_5628();

        // Removal by 'BOB' works regardless of case and must send Viewer a removal for both the
        // hologram stand and the NPC.
        test.run("npc remove BOB");
        assertTrue(test.saw("[Viewer] <- class_2716[ids=[" + standId + "]]"));
        assertTrue(test.saw("[Viewer] <- class_2716[ids=[" + npcId + "]]"));
        // Only Viewer is left among the world's entities, so neither the NPC nor its stand
        // lingers.
        assertEquals(List.of(test.player("Viewer")), test.server.method_3847(class_1937.field_25179).entities());
        assertNull(NPCManager.getNPC("Bob"));
        assertTrue(TestServer.savedNames().isEmpty());

        // A second removal finds nothing and reports that the NPC was not found.
        test.run("npc remove Bob");
        assertTrue(test.saw("§cNPC 'Bob' não encontrado!"));
    }

    @Test
    void actionAddListRemoveAndClear() throws Exception {
        test.create("Bob", "Steve");
        // The second add uses lowercase 'bob' and still reaches the same NPC; actions keep the
        // order they were added in.
        test.run("npc action Bob add MESSAGE:hello there").run("npc action bob add /npc list");
        assertEquals(List.of("MESSAGE:hello there", "/npc list"), NPCManager.getActions("Bob"));

        test.run("npc action Bob list");
        // The list numbers actions from 0, the same index that remove takes.
        assertTrue(test.saw("§70. §fMESSAGE:hello there") && test.saw("§71. §f/npc list"));

        test.run("npc action Bob remove 0");
        assertEquals(List.of("/npc list"), NPCManager.getActions("Bob"));
        // The save file is rewritten on removal, so the dropped action's text is gone from it.
        assertFalse(TestServer.config("dknpcs/npcs.json").contains("hello there"));

        test.run("npc action Bob clear").run("npc action Bob list");
        assertTrue(NPCManager.getActions("Bob").isEmpty());
        assertTrue(test.saw("§eNPC 'Bob' não tem ações configuradas."));
    }

    @Test
    void indexesPastTheEndOrNegativeAndUnknownNpcsAreRefused() {
        test.create("Bob", "Steve");
        test.run("npc action Bob add a").run("npc lines Bob add b");
        // With one entry each, index 1 is one past the end and is refused by the handler, while -1
        // is rejected earlier by the argument's minimum of 0 and yields the parser's message.
        test.run("npc action Bob remove 1").run("npc lines Bob remove 1").run("npc action Bob remove -1");

        assertTrue(test.saw("§cÍndice de ação inválido!"));
        assertTrue(test.saw("§cÍndice de linha inválido!"));
        assertTrue(test.saw("Integer must not be less than 0, found -1"));
        assertEquals(List.of("a"), NPCManager.getActions("Bob"));
        assertEquals(List.of("b"), NPCManager.getLines("Bob"));

        test.run("npc action Ghost add x");
        assertTrue(test.saw("§cNPC 'Ghost' não encontrado!"));
        // An unknown NPC gives an empty action list rather than null.
        assertTrue(NPCManager.getActions("Ghost").isEmpty());
    }

    @Test
    void linesAreMarkerArmorStandsStackedAboveTheNpc() {
        FakePlayer bob = test.create("Bob", "Steve");
        // Teleporting to y 70 gives a known base height for the stacked lines.
        test.run("npc teleport Bob 0 70 0").run("join Viewer 1 70 1");
        test.run("npc lines Bob add &aFirst").run("npc lines Bob add Second").run("npc lines Bob add Third");

        List<class_1531> stands = bob.getHologramStands();
        assertEquals(3, stands.size());
        for (int i = 0; i < 3; i++) {
            // Line i sits at 70 + 2.3 + 0.3 * i, so the three lines are at 72.3, 72.6 and 72.9.
            assertEquals(72.3 + 0.3 * i, stands.get(i).method_23318(), 1e-9);
        }
        // The &a colour code is shown as §a in the stand's name.
        assertEquals("§aFirst", stands.get(0).method_5477().getString());
        // Only bit 0x10 of this tracked value is checked; the mask ignores any other bits.
        assertEquals(0x10, stands.get(0).method_5841().method_12789(class_1531.field_7107) & 0x10);
        // Players already watching get each line at its own height, not at the block's.
        assertTrue(test.saw("y=72.6, z=0.0, pitch=0.0, yaw=0.0, type=entity.minecraft.armor_stand"));

        test.run("npc lines Bob remove 0").run("npc lines Bob list");
        assertEquals("Second", bob.getHologramStands().get(0).method_5477().getString());
        assertEquals(72.3, bob.getHologramStands().get(0).method_23318(), 1e-9);
        assertTrue(test.saw("§70. §fSecond"));

        // Clearing removes every stand from the world, not only from the NPC's list.
        test.run("npc lines Bob clear");
        assertTrue(bob.getHologramStands().isEmpty());
        assertFalse(test.server.method_3847(class_1937.field_25179).entities().stream().anyMatch(e -> e instanceof class_1531));
    }

    @Test
    void skinRecreatesTheNpcWithTheNewSkinSamePoseLockActionsAndLines() {
        FakePlayer old = test.create("Bob", "Steve");
        // Pose, lock, an action and a line are set first so the skin change can be shown to carry
        // all of them across.
        test.run("npc teleport Bob 10.5 64 -3 90 10").run("npc lock Bob 1").run("npc action Bob add MESSAGE:Hi")
                .run("npc lines Bob add Top").run("npc skin Bob Alex");
        // A skin change replaces the FakePlayer object, so waiting for a different instance marks
        // that it has finished.
        test.until(() -> NPCManager.getNPC("Bob") != old);

        FakePlayer bob = NPCManager.getNPC("Bob");
        assertAt(bob, 10.5, 64, -3, 90, 10);
        assertTrue(bob.isLookAtPlayerLocked());
        assertEquals(List.of("MESSAGE:Hi"), NPCManager.getActions("Bob"));
        assertEquals("Top", bob.getHologramStands().get(0).method_5477().getString());
        assertEquals("Alex", NPCManager.getSkinPlayerName("Bob"));
        String textures = bob.getGameProfile().getProperties().get("textures").iterator().next().value();
        // The textures value is Base64 JSON, and decoding it shows the profile came from Alex's
        // lookup.
        assertTrue(new String(Base64.getDecoder().decode(textures)).contains("\"profileName\":\"Alex\""));
        // The old entity is gone from the world, so the replacement leaves no duplicate behind.
        assertFalse(test.server.method_3847(class_1937.field_25179).entities().contains(old.getEntity()));

        // An operator in another world leaves the NPC in its own world.
        test.run("join Op 0 64 0").run("op Op");
        // Op is moved into the_nether before running the skin command from there.
        test.player("Op").method_14251(test.server.method_3847(
                class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("the_nether"))), 0, 64, 0, 0, 0);
        test.run("as Op npc skin Bob Steve");
        test.until(() -> NPCManager.getNPC("Bob") != bob);
        // The recreated NPC keeps its original world key and does not follow the operator into
        // the_nether.
        assertEquals(class_1937.field_25179, NPCManager.getNPC("Bob").getEntity().method_37908().method_27983());
    }

    @Test
    void teleportMovesTheNpcAndItsHologramsAndResendsThem() {
        FakePlayer bob = test.create("Bob", "Steve");
        test.run("npc lines Bob add Hi").run("join Viewer 2 64 2");
        int id = bob.getEntity().method_5628();
        // Clearing the output isolates the packets sent by the teleport.
        test.out.clear();

        test.run("npc teleport Bob 5 70 -5");
        assertAt(bob, 5, 70, -5, 0, 0);
        // The line follows the NPC: 70 + 2.3 = 72.3.
        assertEquals(72.3, bob.getHologramStands().get(0).method_23318(), 1e-9);
        // Viewer is sent a removal of the old entity and a spawn at 5, 70, -5 under the same id.
        assertTrue(test.saw("[Viewer] <- class_2716[ids=[" + id + "]]"));
        assertTrue(test.saw("[Viewer] <- class_2777[id=" + id + ", x=5.0, y=70.0, z=-5.0"));

        // Optional yaw and pitch arguments set the facing as well.
        test.run("npc teleport Bob 1 2 3 45 -10");
        assertAt(bob, 1, 2, 3, 45, -10);
        assertTrue(test.saw("§aNPC 'Bob' teleportado!"));
    }

    @Test
    void movetoTakesThePlayersPositionAndFacingAndIsForPlayersOnly() {
        FakePlayer bob = test.create("Bob", "Steve");
        test.run("join Mover 7 65 8").run("op Mover");
        test.player("Mover").method_36456(30);
        test.player("Mover").method_36457(-5);

        test.run("as Mover npc moveto Bob");
        // Yaw 30 and pitch -5 are copied along with the position.
        assertAt(bob, 7, 65, 8, 30, -5);

        // The console has no position to copy, so moveto is refused.
        test.run("npc moveto Bob");
        assertTrue(test.saw("§cEste comando só pode ser executado por um jogador!"));
    }

    @Test
    void lockWithoutANameTakesTheNearestNpcWithin10BlocksAndWithANameThatNpc() throws Exception {
        FakePlayer near = test.create("Near", "Steve");
        FakePlayer far = test.create("Far", "Alex");
        // From Looker at 0, 64, 8, Near is 8 blocks away and Far about 31, so only Near lies
        // within 10.
        test.run("npc teleport Far 30 64 0").run("join Looker 0 64 8").run("op Looker");

        test.run("as Looker npc lock 1");
        assertTrue(near.isLookAtPlayerLocked());
        assertFalse(far.isLookAtPlayerLocked());
        assertTrue(test.saw("[Looker] chat: §aLock de olhar do NPC 'Near' ativado!"));

        // At z 100 both NPCs are far beyond 10 blocks, so no NPC is found.
        test.run("tp Looker 0 64 100").run("as Looker npc lock 0");
        assertTrue(test.saw("[Looker] chat: §cNenhum NPC encontrado perto de voce."));
        // From the console the name is required.
        test.run("npc lock 1");
        assertTrue(test.saw("§cUse /npc lock <nome> <0|1> pelo console."));

        test.run("npc lock Far 1").run("npc lock Near 0");
        assertFalse(near.isLookAtPlayerLocked());
        assertTrue(far.isLookAtPlayerLocked());
        // The lock state is saved as lookAtPlayer.
        assertTrue(TestServer.config("dknpcs/npcs.json").contains("\"lookAtPlayer\": true"));
    }

    @Test
    void lockedNpcTurnsToFaceTheNearestPlayerWithin16Blocks() {
        FakePlayer bob = test.create("Bob", "Steve");
        test.run("npc lock Bob 1").run("join Watcher 5 64 0");
        // Two ticks let the per-tick look update run.
        test.ticks(2);
        // Watcher is 5 blocks along +x at the same height, which gives yaw -90 and pitch 0.
        assertEquals(-90, bob.getEntity().method_36454(), 1e-3);
        assertEquals(0, bob.getEntity().method_36455(), 1e-3);

        test.run("tp Watcher 0 68 3");
        test.ticks(2);
        assertEquals(0, bob.getEntity().method_36454(), 1e-3);
        // At 0, 68, 3 the offset is dz 3 and dy 4, giving yaw 0 and pitch -atan(4/3), about
        // -53.13.
        assertEquals(-53.13, bob.getEntity().method_36455(), 1e-2);

        // At 17 blocks, beyond 16, the NPC keeps its last yaw of 0.
        test.run("tp Watcher 17 64 0");
        test.ticks(2);
        assertEquals(0, bob.getEntity().method_36454(), 1e-3);

        // With the lock off, the NPC does not turn even when a player is 5 blocks away.
        test.run("npc lock Bob 0").run("tp Watcher 5 64 0");
        test.ticks(2);
        assertEquals(0, bob.getEntity().method_36454(), 1e-3);
    }

    @Test
    void listShowsEveryNpcOrSaysThereAreNone() {
        test.run("npc list");
        assertTrue(test.saw("§eNenhum NPC criado."));

        test.create("Bob", "Steve");
        test.create("Ann", "Alex");
        // A leading slash is accepted, and names are listed as lowercase keys.
        test.run("/npc list");
        assertTrue(test.saw("§aNPCs ativos (2):"));
        assertTrue(test.saw("§7- §fbob") && test.saw("§7- §fann"));
    }

    @Test
    void removeAllDespawnsAndForgetsEveryNpc() throws Exception {
        test.create("Bob", "Steve");
        test.create("Ann", "Alex");
        test.run("npc removeall");

        // The message counts the NPCs it removed, here 2.
        assertTrue(test.saw("§a2 NPC(s) removido(s)!"));
        assertTrue(NPCManager.getAllNPCs().isEmpty());
        assertTrue(test.server.method_3847(class_1937.field_25179).entities().isEmpty());
        assertTrue(TestServer.savedNames().isEmpty());
    }

    @Test
    void npcNeedsPermissionLevel2() {
        test.run("join Guest 0 64 0").run("as Guest npc list");
        // Without level 2, the command is reported as unknown rather than as a permission error.
        assertTrue(test.saw("[Guest] chat: Unknown or incomplete command"));
        assertFalse(test.saw("Nenhum NPC criado"));

        test.run("op Guest").run("as Guest npc list");
        assertTrue(test.saw("[Guest] chat: §eNenhum NPC criado."));
    }
}
