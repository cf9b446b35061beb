// Stand-in for Minecraft's ArmorStandEntity (class_1531), with its flags byte (0x10: marker).
package net.minecraft;

public class class_1531 extends class_1309 {
    public static final class_2940<Byte> field_7107 = new class_2940<>(15);

    public class_1531(class_1937 world, double x, double y, double z) {
        super(class_1299.field_6131, world);
        method_5841().startTracking(field_7107, (byte) 0);
        method_5808(x, y, z, 0.0F, 0.0F);
    }
}
