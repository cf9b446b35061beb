// Stand-in for Minecraft's EntitySpawnS2CPacket (class_2604): an entity appears on a client.
package net.minecraft;

import java.util.UUID;

public record class_2604(int id, UUID uuid, double x, double y, double z, float pitch, float yaw,
                         class_1299<?> type, int entityData, class_243 velocity, double headYaw) implements class_2596 {
    /** Spawns the entity at the corner of the given block. */
    public class_2604(class_1297 entity, int entityData, class_2338 pos) {
        this(entity.method_5628(), entity.method_5667(), pos.x(), pos.y(), pos.z(), entity.method_36455(),
                entity.method_36454(), entity.method_5864(), entityData, entity.method_18798(), entity.method_5791());
    }
}
