// Stand-in for Minecraft's EntityType (class_1299): the player and armor-stand types.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = new class_1299<>("player", "Player", 1.62F);
    public static final class_1299<class_1531> field_6131 = new class_1299<>("armor_stand", "Armor Stand", 1.7775F);

    private final String id;
    final String name;
    final float eyeHeight;

    private class_1299(String id, String name, float eyeHeight) {
        this.id = id;
        this.name = name;
        this.eyeHeight = eyeHeight;
    }

    @Override
    public String toString() {
        return "entity.minecraft." + id;
    }
}
