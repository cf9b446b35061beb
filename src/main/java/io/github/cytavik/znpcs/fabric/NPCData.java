/*
 * Plain mutable record of one saved NPC: where it stands and faces, whose skin it wears, whether
 * it tracks players, and its action and hologram line lists, which start empty so callers can add
 * to them directly.
 */
package io.github.cytavik.znpcs.fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Dados salvos de um NPC
 */
public class NPCData {
    public String name;
    public String skinPlayerName;
    public String world;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public boolean lookAtPlayer;
    public List<String> actions = new ArrayList<>();
    public List<String> lines = new ArrayList<>();

    public NPCData() {
    }

    /**
     * Leaves world null and lookAtPlayer false, so callers that need them set them afterwards.
     */
    public NPCData(String name, String skinPlayerName, double x, double y, double z, float yaw, float pitch) {
        this.name = name;
        this.skinPlayerName = skinPlayerName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
