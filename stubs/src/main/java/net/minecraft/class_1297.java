// Stand-in for Minecraft's Entity (class_1297): id, uuid, world, position, rotation and the
// tracked values a client is sent. It has no physics: it stays where it is put.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final class_2940<Byte> FLAGS = new class_2940<>(0);
    private static final class_2940<Optional<class_2561>> CUSTOM_NAME = new class_2940<>(2);
    private static final class_2940<Boolean> NAME_VISIBLE = new class_2940<>(3);
    private static final class_2940<Boolean> NO_GRAVITY = new class_2940<>(5);
    private static final int INVISIBLE_FLAG = 0x20;

    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final class_1299<?> type;
    private final class_2945 dataTracker = new class_2945();
    class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private float headYaw;
    private float bodyYaw;
    private boolean invulnerable;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        // Minecraft also tracks air, silence, pose and frozen ticks; only these four are here.
        dataTracker.startTracking(FLAGS, (byte) 0);
        dataTracker.startTracking(CUSTOM_NAME, Optional.empty());
        dataTracker.startTracking(NAME_VISIBLE, false);
        dataTracker.startTracking(NO_GRAVITY, false);
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    /** The custom name if set, else the type's name. */
    public class_2561 method_5477() {
        // Falls back to literal type-name text, where Minecraft uses the type's translatable name.
        return dataTracker.method_12789(CUSTOM_NAME).orElseGet(() -> class_2561.method_43470(type.name));
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world.method_8503();
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public float method_5751() {
        // Fixed per type, where Minecraft's follows pose and size, as for sneaking players.
        return type.eyeHeight;
    }

    public double method_23320() {
        return y + method_5751();
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    public float method_5791() {
        return headYaw;
    }

    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_243 method_18798() {
        // Always zero, unlike Minecraft, which returns the entity's velocity.
        return new class_243(0, 0, 0);
    }

    public boolean method_24828() {
        // Always false, unlike Minecraft, which reports standing on a block.
        return false;
    }

    public void method_5665(class_2561 name) {
        dataTracker.method_12778(CUSTOM_NAME, Optional.ofNullable(name));
    }

    public void method_5880(boolean visible) {
        dataTracker.method_12778(NAME_VISIBLE, visible);
    }

    public void method_5875(boolean noGravity) {
        dataTracker.method_12778(NO_GRAVITY, noGravity);
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void method_5648(boolean invisible) {
        byte flags = dataTracker.method_12789(FLAGS);
        dataTracker.method_12778(FLAGS, (byte) (invisible ? flags | INVISIBLE_FLAG : flags & ~INVISIBLE_FLAG));
    }

    public class_2945 method_5841() {
        return dataTracker;
    }

    public void method_5650(class_5529 reason) {
        // The reason is ignored here; Minecraft records it on the entity.
        world.remove(this);
    }

    /** A command source acting as this entity: its position and world, permission level 0. */
    public class_2168 method_5671() {
        return new class_2168(method_5682(), (class_3218) world, method_19538(), this, 0, text -> { });
    }

    public enum class_5529 {
        field_26999
    }
}
