/*
 * Checks that the per-server NPC state is cached and that NPCData survives a round trip through
 * NBT: method_75 writes into a fresh class_2487, createFromNbt reads it back, and every field is
 * compared in one list.
 */
package io.github.cytavik.znpcs.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

class NPCStateSaverTest {
    @Test
    void serverStateIsWrittenAsNbtAndReadBack() throws Exception {
        try (TestServer test = TestServer.start()) {
            NPCStateSaver state = NPCStateSaver.getServerState(test.server);
            assertSame(state, NPCStateSaver.getServerState(test.server));

            NPCData data = new NPCData("Bob", "Steve", 1.5, 64, -2, 90, 10);
            data.actions.add("MESSAGE:hi");
            data.lines.addAll(List.of("&aTop", "Bottom"));
            state.npcsData.put("bob", data);
            class_2487 nbt = state.method_75(new class_2487(), null);

            NPCData read = NPCStateSaver.createFromNbt(nbt, null).npcsData.get("bob");
            // y and z are written as 64.0 and -2.0 and yaw and pitch as floats, because boxed
            // values only equal their own type.
            assertEquals(List.of("Bob", "Steve", 1.5, 64.0, -2.0, 90f, 10f, List.of("MESSAGE:hi"), List.of("&aTop", "Bottom")),
                    List.of(read.name, read.skinPlayerName, read.x, read.y, read.z, read.yaw, read.pitch, read.actions, read.lines));
        }
    }
}
