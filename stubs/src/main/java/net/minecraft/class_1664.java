// Stand-in for Minecraft's PlayerModelPart (class_1664): the seven skin layers and their bits.
package net.minecraft;

public enum class_1664 {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT;

    public int method_7430() {
        return 1 << ordinal();
    }
}
