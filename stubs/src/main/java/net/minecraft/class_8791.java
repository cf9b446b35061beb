// Stand-in for Minecraft's SyncedClientOptions (class_8791): a client's settings.
package net.minecraft;

public record class_8791(String language, int viewDistance, class_1659 chatVisibility, boolean chatColors,
                         int playerModelParts, class_1306 mainArm, boolean filterText, boolean allowServerListing) {
}
