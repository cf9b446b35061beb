// Stand-in for Minecraft's PlayerListS2CPacket (class_2703): adds players, with their profiles and
// skin textures, to a client's player list.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.Collection;
import java.util.List;

public class class_2703 implements class_2596 {
    private final List<GameProfile> profiles;

    private class_2703(List<GameProfile> profiles) {
        this.profiles = profiles;
    }

    public static class_2703 method_43886(Collection<class_3222> players) {
        // The game's packet also carries each player's game mode, latency, listing and display
        // name; this stub keeps only the profiles.
        return new class_2703(players.stream().map(class_1657::method_7334).toList());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("class_2703[add");
        for (GameProfile profile : profiles) {
            text.append(' ').append(profile.getName()).append(" (").append(profile.getId()).append(")");
            for (Property texture : profile.getProperties().get("textures")) {
                text.append(" textures=").append(texture.value()).append(" signed=").append(texture.signature() != null);
            }
        }
        return text.append(']').toString();
    }
}
