/*
 * Runs an NPC's actions when a player uses an entity. The UseEntityCallback handler filters the
 * event, applies a per-player click cooldown, then looks up the clicked entity among NPCManager's
 * NPCs by method_5667. Each step logs at info level.
 */
package io.github.cytavik.znpcs.fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

public class NPCInteractListener {
    /**
     * Holds the time of each player's last accepted click, keyed by their method_5667 UUID.
     * Entries are overwritten but never removed.
     */
    private static final Map<UUID, Long> clickCooldown = new HashMap<>();
    private static final long COOLDOWN_MS = 500;

    public static void register() {
        UseEntityCallback.EVENT.register(NPCInteractListener::onPlayerInteractEntity);
    }

    private static class_1269 onPlayerInteractEntity(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, @Nullable class_3966 hitResult) {
        ZNPCsFabricMod.LOGGER.info("UseEntityCallback disparado! Jogador: {}, Entidade: {}, Mão: {}", 
            player.method_5477().getString(), entity.method_5864().toString(), hand);
        
        // Ignorar lado cliente e mão secundária
        if (world.field_9236 || (hand != class_1268.field_5808)) {
            ZNPCsFabricMod.LOGGER.info("Ignorado: isClient={}, hand={}", world.field_9236, hand);
            return class_1269.field_5811;
        }

        if (!(player instanceof class_3222 serverPlayer)) {
            ZNPCsFabricMod.LOGGER.info("Jogador não é ServerPlayerEntity");
            return class_1269.field_5811;
        }

        // Only class_3222 targets can match an NPC. Any other entity returns class_1269.field_5811
        // before the cooldown is touched.
        if (!(entity instanceof class_3222 clickedEntity)) {
            ZNPCsFabricMod.LOGGER.info("Entidade clicada não é ServerPlayerEntity");
            return class_1269.field_5811;
        }

        ZNPCsFabricMod.LOGGER.info("Entidade clicada é ServerPlayerEntity! UUID: {}", clickedEntity.method_5667());

        UUID playerUUID = serverPlayer.method_5667();
        long currentTime = System.currentTimeMillis();
        
        Long lastClick = clickCooldown.get(playerUUID);
        // Example: after an accepted click at 1000 ms, one at 1400 gives 400 < 500 and is dropped
        // without updating the time. One at 1500 gives 500 and passes.
        if (lastClick != null && (currentTime - lastClick) < COOLDOWN_MS) {
            return class_1269.field_5811;
        }
        // The timestamp is stored before the NPC lookup, so clicking a class_3222 that is not an
        // NPC also starts the cooldown.
        clickCooldown.put(playerUUID, currentTime);

        for (Map.Entry<String, FakePlayer> entry : NPCManager.getAllNPCs().entrySet()) {
            FakePlayer npc = entry.getValue();
            if (npc.getEntity() != null && npc.getEntity().method_5667().equals(clickedEntity.method_5667())) {
                ZNPCsFabricMod.LOGGER.info("Jogador {} clicou no NPC {}", serverPlayer.method_5477().getString(), entry.getKey());
                
                NPCManager.executeActions(entry.getKey(), serverPlayer);
                
                // A matched NPC ends the search with class_1269.field_5812 after its actions run.
                // If nothing matches, field_5811 is returned.
                return class_1269.field_5812;
            }
        }

        return class_1269.field_5811;
    }
}
