// Stand-in for Minecraft's World (class_1937): its key, its server and the entities in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("overworld"));

    public boolean field_9236;
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final List<class_3222> players = new ArrayList<>();
    private final List<class_1297> entities = new ArrayList<>();

    protected class_1937(MinecraftServer server, class_5321<class_1937> key) {
        this.server = server;
        this.key = key;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    /** The players in this world: joined players and spawned NPC players alike. */
    public List<class_3222> method_18456() {
        return players;
    }

    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        entities.add(entity);
        if (entity instanceof class_3222 player) {
            players.add(player);
        }
        return true;
    }

    /** Every entity in this world (the stand-in server looks entities up by name here). */
    public List<class_1297> entities() {
        return entities;
    }

    void remove(class_1297 entity) {
        entities.remove(entity);
        players.remove(entity);
    }
}
