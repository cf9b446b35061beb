// Stand-in for Minecraft's EntitySpawnS2CPacket (class_2604): an entity appears on a client.
package net.minecraft;

import java.util.UUID;

public record class_2604(int id, UUID uuid, double x, double y, double z, float pitch, float yaw,
                         class_1299<?> type, int entityData, class_243 velocity, double headYaw) implements class_2596 {
}
