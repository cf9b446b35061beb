/*
 * Checks what a main-hand click on an NPC does. Its actions run in order for the clicking player,
 * action prefixes choose who runs a command, and repeat clicks within 500 ms are dropped. Off-hand
 * clicks and clicks on other players pass, and only NPCs ignore damage. Each test starts a fresh
 * server holding the NPC Bob.
 */
package io.github.cytavik.znpcs.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NPCInteractionTest {
    private TestServer test;

    @BeforeEach
    void start() throws Exception {
        test = TestServer.start();
        test.create("Bob", "Steve");
    }

    @AfterEach
    void stop() {
        test.close();
    }

    @Test
    void rightClickRunsTheActionsInOrderForThatPlayer() {
        // %player% becomes the clicker's name and every & becomes §, even the one before ' co';
        // the unprefixed command succeeds even though Clicker is not an operator.
        test.run("npc action Bob add MESSAGE: &bHi %player% & co").run("npc action Bob add npc lines Bob add seen by %player%");
        test.run("join Clicker 1 64 1").run("use Clicker Bob");

        assertTrue(test.saw("Clicker used Bob: SUCCESS"));
        assertTrue(test.saw("[Clicker] chat: §bHi Clicker § co"));
        assertEquals(List.of("seen by Clicker"), NPCManager.getLines("Bob"));
    }

    @Test
    void actionPrefixesChooseWhoRunsTheCommand() {
        // Guest is not an operator, so /npc works only when the console runs it.
        for (String action : List.of("/npc lines Bob add slash", "CONSOLE: npc lines Bob add console",
                "PLAYER:npc lines Bob add player", "console:npc lines Bob add lower")) {
            test.run("npc action Bob add " + action);
        }
        test.run("join Guest 1 64 1").run("use Guest Bob");

        // Only the slash and CONSOLE: forms succeed: PLAYER: runs as Guest, who lacks the
        // permission, and the lowercase console: form ends in the parser error at position 0.
        assertEquals(List.of("slash", "console"), NPCManager.getLines("Bob"));
        assertTrue(test.saw("[Guest] chat: Unknown or incomplete command"));
        assertTrue(test.saw("Unknown or incomplete command at position 0: <--[HERE]"));
    }

    @Test
    void clicksWithin500MsOfTheLastAcceptedOneAreIgnored() throws Exception {
        test.run("npc action Bob add MESSAGE:click").run("join Rapid 1 64 1");
        // The second click falls inside the 500 ms window and returns PASS without running the
        // action.
        test.run("use Rapid Bob").run("use Rapid Bob");
        assertEquals(1, test.count("[Rapid] chat: click"));
        assertTrue(test.saw("Rapid used Bob: PASS"));

        // Sleeping 500 ms reaches the window's edge, so the next click is accepted.
        Thread.sleep(500);
        test.run("use Rapid Bob");
        assertEquals(2, test.count("[Rapid] chat: click"));
    }

    @Test
    void offHandClicksAndClicksOnOtherPlayersPass() {
        test.run("npc action Bob add MESSAGE:click").run("join Lefty 1 64 1").run("join Other 2 64 2");
        class_3222 lefty = test.player("Lefty");
        // Calls the callback directly so the hand, field_5810, can be chosen.
        class_1269 offHand = UseEntityCallback.EVENT.invoker()
                .interact(lefty, lefty.method_37908(), class_1268.field_5810, NPCManager.getNPC("Bob").getEntity(), null);

        assertEquals(class_1269.field_5811, offHand);
        test.run("use Lefty Other");
        assertTrue(test.saw("Lefty used Other: PASS"));
        assertEquals(0, test.count("[Lefty] chat: click"));
    }

    @Test
    void npcsTakeNoDamageButOtherEntitiesDo() {
        test.run("npc lines Bob add Label").run("join Victim 1 64 1");
        // 20 health minus 5 damage leaves 15 for both the player and the line's stand.
        test.run("hurt Bob 5").run("hurt Victim 5").run("hurt Label 5");

        assertTrue(test.saw("Damage to Bob cancelled"));
        assertTrue(test.saw("Victim took 5.0 damage, health 15.0"));
        assertTrue(test.saw("Label took 5.0 damage, health 15.0"));
    }
}
