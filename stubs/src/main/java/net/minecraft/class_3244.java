// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): sends packets to one player's
// connection.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    final class_2535 connection;
    private final class_3222 player;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 clientData) {
        this.connection = connection;
        this.player = player;
    }

    public void method_14364(class_2596 packet) {
        // Unlike the game, this prints the packet's text instead of sending it.
        connection.receive("<- " + packet);
    }

    public class_3222 method_32311() {
        return player;
    }
}
