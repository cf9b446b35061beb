// Stand-in for Minecraft's PlayerManager (class_3324): the joined players (never NPCs).
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_3324 {
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();

    public class_3222 method_14602(UUID uuid) {
        return players.get(uuid);
    }

    public void add(class_3222 player) {
        players.put(player.method_5667(), player);
    }

    public Collection<class_3222> players() {
        return players.values();
    }
}
