// Stand-in for Minecraft's EntitySetHeadYawS2CPacket (class_2726).
package net.minecraft;

public record class_2726(int id, byte headYaw) implements class_2596 {
    public class_2726(class_1297 entity, byte headYaw) {
        this(entity.method_5628(), headYaw);
    }
}
