// Stand-in for Minecraft's EntityS2CPacket (class_2684) and its Rotate packet (class_2687).
package net.minecraft;

public abstract class class_2684 implements class_2596 {
    public static class class_2687 extends class_2684 {
        private final int id;
        private final byte yaw;
        private final byte pitch;
        private final boolean onGround;

        public class_2687(int id, byte yaw, byte pitch, boolean onGround) {
            this.id = id;
            this.yaw = yaw;
            this.pitch = pitch;
            this.onGround = onGround;
        }

        @Override
        public String toString() {
            return "class_2687[id=" + id + ", yaw=" + yaw + ", pitch=" + pitch + ", onGround=" + onGround + "]";
        }
    }
}
