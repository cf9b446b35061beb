// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, with its
// network handler and permission level (0, or 4 once made an operator).
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    private final MinecraftServer server;
    private int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 clientOptions) {
        super(world, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    /** Moves the player, into another world if it is not in that one. */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        if (world != method_37908()) {
            method_37908().remove(this);
            world.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }

    /** A chat message to this player, delivered through its connection. */
    public void method_43496(class_2561 message) {
        if (field_13987 != null) {
            field_13987.connection.receive("chat: " + message.getString());
        }
    }

    /** A command source acting as this player: feedback goes to its chat. */
    @Override
    public class_2168 method_5671() {
        return new class_2168(server, (class_3218) method_37908(), method_19538(), this, permissionLevel, this::method_43496);
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
}
