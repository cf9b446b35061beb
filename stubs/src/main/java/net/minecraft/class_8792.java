// Stand-in for Minecraft's ConnectedClientData (class_8792): what a connection knows of its client.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_8792(GameProfile gameProfile, int latency, class_8791 syncedOptions, boolean transferred) {
}
