/*
 * Serialises NPC data as NBT in a persistent state kept by the overworld under the mod id.
 * method_75 writes each NPCData as a compound in an "npcs" list, with actions and lines as lists
 * of one-string compounds, and createFromNbt reads the same layout back into a map keyed by
 * lower-cased name. getServerState fetches or creates the state through the type descriptor built
 * from createNew and createFromNbt.
 */
package io.github.cytavik.znpcs.fabric;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Salva e carrega o estado dos NPCs no mundo
 */
public class NPCStateSaver extends class_18 {
    /**
     * createFromNbt fills this with lower-cased names as keys; method_75 ignores the keys and
     * writes only the values.
     */
    public Map<String, NPCData> npcsData = new HashMap<>();
    
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 npcsList = new class_2499();
        
        npcsData.forEach((npcName, data) -> {
            class_2487 npcNbt = new class_2487();
            // Each NPC becomes one compound; x, y and z go through method_10549 and yaw and pitch
            // through method_10548, matching the readers method_10574 and method_10583 in
            // createFromNbt.
            npcNbt.method_10582("name", data.name);
            npcNbt.method_10582("skinPlayerName", data.skinPlayerName);
            npcNbt.method_10549("x", data.x);
            npcNbt.method_10549("y", data.y);
            npcNbt.method_10549("z", data.z);
            npcNbt.method_10548("yaw", data.yaw);
            npcNbt.method_10548("pitch", data.pitch);
            
            // Salvar acoes
            class_2499 actionsList = new class_2499();
            // Each action is wrapped in its own compound under the key "action", which
            // createFromNbt unwraps when reading the list back.
            for (String action : data.actions) {
                class_2487 actionNbt = new class_2487();
                actionNbt.method_10582("action", action);
                actionsList.add(actionNbt);
            }
            npcNbt.method_10566("actions", actionsList);
            
            // Salvar linhas
            class_2499 linesList = new class_2499();
            for (String line : data.lines) {
                class_2487 lineNbt = new class_2487();
                lineNbt.method_10582("line", line);
                linesList.add(lineNbt);
            }
            npcNbt.method_10566("lines", linesList);
            
            npcsList.add(npcNbt);
        });
        
        // All NPCs end up in a single list under "npcs", the only key createFromNbt reads.
        nbt.method_10566("npcs", npcsList);
        return nbt;
    }
    
    public static NPCStateSaver createFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        NPCStateSaver state = new NPCStateSaver();
        
        // The element type passed here must match how method_75 built the list: one compound per
        // NPC.
        class_2499 npcsList = tag.method_10554("npcs", 10);
        
        ZNPCsFabricMod.LOGGER.info("Carregando dados NBT: {} NPCs encontrados no arquivo", npcsList.size());
        
        for (int i = 0; i < npcsList.size(); i++) {
            class_2487 npcNbt = npcsList.method_10602(i);
            NPCData data = new NPCData();
            
            data.name = npcNbt.method_10558("name");
            data.skinPlayerName = npcNbt.method_10558("skinPlayerName");
            data.x = npcNbt.method_10574("x");
            data.y = npcNbt.method_10574("y");
            data.z = npcNbt.method_10574("z");
            data.yaw = npcNbt.method_10583("yaw");
            data.pitch = npcNbt.method_10583("pitch");
            
            // Carregar acoes
            class_2499 actionsList = npcNbt.method_10554("actions", 10);
            for (int j = 0; j < actionsList.size(); j++) {
                class_2487 actionNbt = actionsList.method_10602(j);
                data.actions.add(actionNbt.method_10558("action"));
            }
            
            // Carregar linhas
            class_2499 linesList = npcNbt.method_10554("lines", 10);
            for (int j = 0; j < linesList.size(); j++) {
                class_2487 lineNbt = linesList.method_10602(j);
                data.lines.add(lineNbt.method_10558("line"));
            }
            
            // Keys are lower-cased names, so two entries whose names differ only in case collapse
            // into one, and the later one in the list wins.
            state.npcsData.put(data.name.toLowerCase(), data);
            ZNPCsFabricMod.LOGGER.info("NPC carregado do NBT: {} (skin: {})", data.name, data.skinPlayerName);
        }
        
        return state;
    }

    public static NPCStateSaver createNew() {
        return new NPCStateSaver();
    }

    private static final class_18.class_8645<NPCStateSaver> type = new class_18.class_8645<>(
        NPCStateSaver::createNew,
        NPCStateSaver::createFromNbt,
        null
    );

    public static NPCStateSaver getServerState(MinecraftServer server) {
        class_26 persistentStateManager = server.method_3847(class_1937.field_25179).method_17983();
        // The data is filed under MOD_ID in the overworld's state manager, whichever world the
        // NPCs stand in.
        NPCStateSaver state = persistentStateManager.method_17924(type, ZNPCsFabricMod.MOD_ID);
        // method_80 runs on the state every time it is fetched, before it is returned.
        state.method_80();
        return state;
    }
}
