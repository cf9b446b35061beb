/*
 * Blocks damage to NPC entities through a ServerLivingEntityEvents.ALLOW_DAMAGE handler, where
 * returning false rejects the damage.
 */
package io.github.cytavik.znpcs.fabric;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

public class NPCDamageListener {
    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(NPCDamageListener::onEntityDamage);
    }

    /**
     * Anything that is not a class_3222 passes. Otherwise each NPC's entity is compared by
     * method_5667, a linear scan on every damage event.
     */
    private static boolean onEntityDamage(class_1309 entity, class_1282 source, float amount) {
        if (!(entity instanceof class_3222 damaged)) {
            return true;
        }

        for (FakePlayer npc : NPCManager.getAllNPCs().values()) {
            if (npc.getEntity() != null && npc.getEntity().method_5667().equals(damaged.method_5667())) {
                return false;
            }
        }

        return true;
    }
}
