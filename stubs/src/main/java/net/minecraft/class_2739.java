// Stand-in for Minecraft's EntityTrackerUpdateS2CPacket (class_2739): an entity's tracked values.
package net.minecraft;

import java.util.List;

public record class_2739(int id, List<class_2945.class_7834<?>> trackedValues) implements class_2596 {
}
