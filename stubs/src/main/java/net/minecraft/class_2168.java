// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, where, with what
// permission level, and where its feedback and errors go.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_1297 entity;
    private final int permissionLevel;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity,
                      int permissionLevel, Consumer<class_2561> output) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get());
    }

    public void method_9213(class_2561 message) {
        output.accept(message);
    }

    public class_3218 method_9225() {
        return world;
    }

    /** The player behind this source, or null (the console). */
    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
