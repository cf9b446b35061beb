// Stand-in for Minecraft's EntitiesDestroyS2CPacket (class_2716): entities vanish from a client.
package net.minecraft;

import java.util.Arrays;

public record class_2716(int... ids) implements class_2596 {
    @Override
    public String toString() {
        return "class_2716[ids=" + Arrays.toString(ids) + "]";
    }
}
