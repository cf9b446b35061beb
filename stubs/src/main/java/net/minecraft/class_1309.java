// Stand-in for Minecraft's LivingEntity (class_1309): an entity with health (at most 20).
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private float health = 20.0F;

    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(20.0F, health));
    }

    public float method_6032() {
        return health;
    }
}
