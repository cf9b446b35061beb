/*
 * Keeps the server's NPC registry in static maps keyed by the lower-cased NPC name: live
 * FakePlayer instances, their action strings, hologram lines and skin-owner names, plus a snapshot
 * of saved NPCData. Commands and listeners create, look up and edit NPCs through these methods,
 * executeActions runs the stored actions for a player by prefix, and tickNPCVisibility ticks every
 * NPC. Saving merges the snapshot with data captured from each spawned entity and hands the result
 * to NPCConfigManager. Loading rebuilds the snapshot from that data, fetches each skin
 * asynchronously, and queues the actual spawn back onto the server thread with server.execute.
 */
package io.github.cytavik.znpcs.fabric;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * gerencia todos os NPCs
 */
public class NPCManager {
    // mapa de npcs ativos (por nome)
    private static final Map<String, FakePlayer> npcs = new HashMap<>();
    
    // mapa de ações por NPC (por nome)
    private static final Map<String, List<String>> npcActions = new HashMap<>();
    
    // mapa de nomes de jogadores para skins (por nome do NPC)
    private static final Map<String, String> npcSkinNames = new HashMap<>();
    
    // mapa de dados persistidos em memoria, para salvamento quando a entidade ainda nao existe
    private static final Map<String, NPCData> persistedNpcData = new HashMap<>();
    
    /**
     * cria um novo npc
     */
    public static FakePlayer createNPC(class_3218 world, String name, GameProfile skinProfile, String skinPlayerName) {
        // Names match case-insensitively because every map uses the lower-cased name as key, while
        // the FakePlayer still gets the name as typed; "Guard" and "guard" are therefore the same
        // NPC, and a null name throws NullPointerException here.
        String key = normalizeName(name);
        
        // verifica se ja existe um npc com esse nome
        if (npcs.containsKey(key)) {
            // A duplicate name yields null instead of replacing the live NPC; spawnLoadedNPC reads
            // that null as "already loaded".
            return null;
        }
        
        // Spawning is a separate step: spawnLoadedNPC calls spawn with the saved position after
        // this returns.
        FakePlayer npc = new FakePlayer(world, name, skinProfile);
        npcs.put(key, npc);
        // Each new NPC starts with an empty action list, replacing any actions stored earlier
        // under the same key, while hologram lines in npcLines are left as they are.
        npcActions.put(key, new ArrayList<>());
        npcSkinNames.put(key, skinPlayerName); // armazena o nome do jogador da skin
        return npc;
    }
    
    /**
     * remove um npc
     */
    public static boolean removeNPC(String name) {
        // Drops the name from all four per-name maps and from the saved snapshot, so the next save
        // omits it and a pending asynchronous load skips it in spawnLoadedNPC.
        String key = normalizeName(name);
        FakePlayer npc = npcs.remove(key);
        // The snapshot entry is removed whether or not a live entity exists, before the entity is
        // checked.
        boolean hadPersistedData = persistedNpcData.remove(key) != null;
        npcActions.remove(key);
        npcSkinNames.remove(key);
        npcLines.remove(key);
        
        // True when a live entity was removed; otherwise true only if saved data existed, for
        // example for an NPC whose world was missing at load or whose skin is still being fetched.
        if (npc != null) {
            npc.remove();
            return true;
        }
        
        // sem entidade ativa, conta como removido se havia dados persistidos
        return hadPersistedData;
    }
    
    /**
     * pega um npc pelo nome
     */
    public static FakePlayer getNPC(String name) {
        return npcs.get(normalizeName(name));
    }
    
    /**
     * verifica se um player é um npc
     */
    public static boolean isNPCEntity(class_3222 player) {
        // Compares the method_5667 value of each live NPC entity with the player's, scanning all
        // NPCs one by one.
        if (player == null) return false;
        
        for (FakePlayer npc : npcs.values()) {
            if (npc.getEntity() != null && npc.getEntity().method_5667().equals(player.method_5667())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * pega todos os npcs
     */
    public static Map<String, FakePlayer> getAllNPCs() {
        // A shallow copy: callers can iterate or change the returned map without touching the
        // registry, but the FakePlayer objects are shared.
        return new HashMap<>(npcs);
    }

    /**
     * Atualiza todos os NPCs a cada tick do servidor.
     */
    public static void tickNPCVisibility() {
        // Iterates over a copy of the values so that a tick that adds or removes NPCs cannot
        // disturb iteration over the live map.
        for (FakePlayer npc : new ArrayList<>(npcs.values())) {
            npc.tick();
        }
    }
    
    /**
     * pega o npc mais proximo de um jogador
     */
    public static FakePlayer getNearestNPC(class_3222 player, double maxDistance) {
        FakePlayer nearestNPC = null;
        // Squared distances avoid a square root; with maxDistance 5 the limit is 25, and an NPC at
        // squared distance exactly 25 still qualifies because the test below uses <=.
        double nearestDistanceSquared = maxDistance * maxDistance;
        
        for (FakePlayer npc : npcs.values()) {
            // NPCs without an entity, or whose world differs from the player's (compared by
            // reference), are skipped.
            if (npc.getEntity() == null || npc.getEntity().method_37908() != player.method_37908()) {
                continue;
            }

            double distanceSquared = player.method_5858(npc.getEntity());
            
            // Each hit lowers the threshold, so the loop ends with the closest NPC in range; on
            // equal distances the one visited later in map order wins.
            if (distanceSquared <= nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                nearestNPC = npc;
            }
        }
        
        // Null when no NPC lies within maxDistance in the player's world.
        return nearestNPC;
    }
    
    /**
     * remove todos os npcs
     */
    public static void removeAllNPCs() {
        // Unlike loadAllNPCs, this also empties persistedNpcData, so a save right afterwards
        // writes no NPCs at all.
        for (FakePlayer npc : npcs.values()) {
            npc.remove();
        }
        npcs.clear();
        npcActions.clear();
        npcSkinNames.clear();
        npcLines.clear();
        persistedNpcData.clear();
    }
    
    /**
     * adiciona uma acao a um npc
     */
    public static void addAction(String npcName, String action) {
        // Creates the list on demand, so actions can be attached to a name with no live NPC; a
        // later createNPC for that name replaces the list with an empty one.
        List<String> actions = npcActions.computeIfAbsent(npcName.toLowerCase(), k -> new ArrayList<>());
        actions.add(action);
    }
    
    /**
     * remove uma acao de um npc
     */
    public static boolean removeAction(String npcName, int index) {
        List<String> actions = npcActions.get(npcName.toLowerCase());
        // The index is zero-based; an unknown name or an index outside 0..size-1 returns false and
        // changes nothing.
        if (actions != null && index >= 0 && index < actions.size()) {
            actions.remove(index);
            return true;
        }
        return false;
    }
    
    /**
     * pega todas as acoes de um npc
     */
    public static List<String> getActions(String npcName) {
        // For a known name the stored list itself is returned, so edits by the caller change the
        // NPC's actions; an unknown name gets a fresh empty list that is not stored.
        return npcActions.getOrDefault(npcName.toLowerCase(), new ArrayList<>());
    }
    
    /**
     * limpa todas as acoes de um npc
     */
    public static void clearActions(String npcName) {
        // Empties the list but keeps the key in the map.
        List<String> actions = npcActions.get(npcName.toLowerCase());
        if (actions != null) {
            actions.clear();
        }
    }
    
    // mapa de hologramas por NPC (por nome)
    private static final Map<String, List<String>> npcLines = new HashMap<>();
    
    /**
     * adiciona uma linha de holograma a um npc
     */
    public static void addLine(String npcName, String line) {
        // Lines are stored even without a live NPC; restoreNpcDetails later pushes the stored
        // lines to a spawned entity.
        List<String> lines = npcLines.computeIfAbsent(npcName.toLowerCase(), k -> new ArrayList<>());
        lines.add(line);
        
        // Atualizar hologramas do NPC se ele existir
        FakePlayer npc = getNPC(npcName);
        if (npc != null) {
            // The whole stored list is passed after each change, so the entity always receives the
            // full current set of lines.
            npc.updateLines(lines);
        }
    }
    
    /**
     * remove uma linha de holograma de um npc
     */
    public static boolean removeLine(String npcName, int index) {
        // Same index rule as removeAction: zero-based, and out-of-range or unknown names return
        // false without updating the entity.
        List<String> lines = npcLines.get(npcName.toLowerCase());
        if (lines != null && index >= 0 && index < lines.size()) {
            lines.remove(index);
            
            // Atualizar hologramas do NPC se ele existir
            FakePlayer npc = getNPC(npcName);
            if (npc != null) {
                npc.updateLines(lines);
            }
            return true;
        }
        return false;
    }
    
    /**
     * pega todas as linhas de um npc
     */
    public static List<String> getLines(String npcName) {
        // Like getActions, a known name returns the stored list itself and an unknown one a fresh
        // empty list that is not stored.
        return npcLines.getOrDefault(npcName.toLowerCase(), new ArrayList<>());
    }
    
    /**
     * limpa todas as linhas de um npc
     */
    public static void clearLines(String npcName) {
        List<String> lines = npcLines.get(npcName.toLowerCase());
        if (lines != null) {
            // The now empty list is still sent to a live NPC so its holograms are cleared too.
            lines.clear();
            
            // Atualizar hologramas do NPC se ele existir
            FakePlayer npc = getNPC(npcName);
            if (npc != null) {
                npc.updateLines(lines);
            }
        }
    }
    
    /**
     * executa todas as acoes de um npc para um jogador
     */
    public static void executeActions(String npcName, class_3222 player) {
        // Actions run in their stored order; a failing action is caught inside executeAction, so
        // the remaining ones still run.
        List<String> actions = getActions(npcName);
        
        ZNPCsFabricMod.LOGGER.info("Executando ações do NPC '{}' para jogador {}", npcName, player.method_5477().getString());
        ZNPCsFabricMod.LOGGER.info("Total de ações: {}", actions.size());
        
        if (actions.isEmpty()) {
            ZNPCsFabricMod.LOGGER.info("NPC '{}' não tem ações configuradas", npcName);
            return;
        }
        
        for (String action : actions) {
            ZNPCsFabricMod.LOGGER.info("Executando ação: {}", action);
            executeAction(action, player);
        }
    }
    
    /**
     * Picks how to run one action by prefix, tested in this order: "/", "CONSOLE:", "PLAYER:",
     * "MESSAGE:", then anything else; matching is case-sensitive, so "console: say hi" falls to
     * the last branch and is dispatched whole.
     */
    private static void executeAction(String action, class_3222 player) {
        try {
            ZNPCsFabricMod.LOGGER.info("Ação original: '{}'", action);
            
            // substitui variaveis
            action = action.replace("%player%", player.method_5477().getString());
            
            // Every "%player%" is replaced with the text of player.method_5477() before the prefix
            // is examined, so "/give %player% stone" run for player42 becomes the command "give
            // player42 stone".
            ZNPCsFabricMod.LOGGER.info("Ação após substituir %player%: '{}'", action);
            
            if (action.startsWith("/")) {
                // comando do servidor (como OP)
                String cmd = action.substring(1);
                ZNPCsFabricMod.LOGGER.info("Executando comando do servidor: '{}'", cmd);
                // The leading slash is stripped and the rest is dispatched with the server's
                // method_3739 source, the same source as the CONSOLE: branch; this branch does not
                // trim.
                player.method_5682().method_3734().method_44252(
                    player.method_5682().method_3739(), 
                    cmd
                );
            } else if (action.startsWith("CONSOLE:")) {
                // comando do console
                String cmd = action.substring(8).trim();
                // substring(8) drops the eight characters of "CONSOLE:" and trim removes the usual
                // space after it, so "CONSOLE: say hi" becomes "say hi".
                ZNPCsFabricMod.LOGGER.info("Executando comando do console: '{}'", cmd);
                player.method_5682().method_3734().method_44252(
                    player.method_5682().method_3739(), 
                    cmd
                );
            } else if (action.startsWith("PLAYER:")) {
                // comando como jogador
                String cmd = action.substring(7).trim();
                ZNPCsFabricMod.LOGGER.info("Executando comando do jogador: '{}'", cmd);
                // Here the source comes from player.method_5671(), so the command runs with the
                // clicking player's own source instead of the server's; "PLAYER:" is seven
                // characters, hence substring(7).
                player.method_5682().method_3734().method_44252(
                    player.method_5671(), 
                    cmd
                );
            } else if (action.startsWith("MESSAGE:")) {
                // envia mensagem
                String msg = action.substring(8).trim();
                ZNPCsFabricMod.LOGGER.info("Enviando mensagem: '{}'", msg);
                player.method_43496(class_2561.method_43470(
                    msg.replace("&", "\u00a7")
                ));
            } else {
                // tratamento padrao - assume como comando do console
                ZNPCsFabricMod.LOGGER.info("Executando como comando do console (sem prefixo): '{}'", action);
                // Without a known prefix the whole substituted string is dispatched with the
                // server source, as for CONSOLE:.
                player.method_5682().method_3734().method_44252(
                    player.method_5682().method_3739(), 
                    action
                );
            }
        } catch (Exception e) {
            // Any exception from a branch is logged with its stack trace and swallowed, which lets
            // executeActions go on with the next action.
            ZNPCsFabricMod.LOGGER.error("Erro ao executar ação '{}': {}", action, e.getMessage(), e);
        }
    }
    
    /**
     * pega o nome do jogador da skin de um npc
     */
    public static String getSkinPlayerName(String npcName) {
        // Null when the name was never created or has been removed.
        return npcSkinNames.get(normalizeName(npcName));
    }
    
    /**
     * salva todos os npcs no arquivo JSON
     */
    public static void saveAllNPCs(MinecraftServer server) {
        // Starting from copies of the snapshot keeps NPCs that are known but not spawned, such as
        // ones whose world was missing or whose skin fetch is still pending.
        Map<String, NPCData> npcsDataToSave = new HashMap<>();

        for (Map.Entry<String, NPCData> entry : persistedNpcData.entrySet()) {
            npcsDataToSave.put(entry.getKey(), copyData(entry.getValue()));
        }

        for (Map.Entry<String, FakePlayer> entry : npcs.entrySet()) {
            String npcName = entry.getKey();
            FakePlayer npc = entry.getValue();

            // An NPC without an entity keeps its snapshot entry, if it has one, instead of being
            // captured.
            if (npc.getEntity() == null) {
                continue;
            }

            // Live data overrides the snapshot for the same key, so a moved NPC is saved at its
            // current position.
            npcsDataToSave.put(npcName, captureData(npcName, npc));
        }

        // The snapshot is rebuilt from what is about to be written, using fresh copies so the
        // written map and the snapshot never share NPCData objects or lists.
        persistedNpcData.clear();
        for (Map.Entry<String, NPCData> entry : npcsDataToSave.entrySet()) {
            persistedNpcData.put(entry.getKey(), copyData(entry.getValue()));
        }

        // The merged map of lower-cased names to NPCData goes to NPCConfigManager, which does the
        // actual writing.
        NPCConfigManager.saveNPCs(npcsDataToSave);
        ZNPCsFabricMod.LOGGER.info("Salvos {} NPCs no arquivo JSON", npcsDataToSave.size());
    }
    
    /**
     * carrega todos os npcs do arquivo JSON
     */
    public static void loadAllNPCs(MinecraftServer server) {
        // Loading replaces the current state: live NPCs are removed first, then the snapshot is
        // rebuilt from the loaded data so every NPC counts as known even before it spawns.
        Map<String, NPCData> npcsDataLoaded = NPCConfigManager.loadNPCs();
        // clearRuntimeNPCs leaves persistedNpcData untouched, which is why the snapshot is cleared
        // separately right after.
        clearRuntimeNPCs();
        persistedNpcData.clear();
        for (Map.Entry<String, NPCData> entry : npcsDataLoaded.entrySet()) {
            persistedNpcData.put(entry.getKey(), copyData(entry.getValue()));
        }

        ZNPCsFabricMod.LOGGER.info("Carregando {} NPCs salvos...", npcsDataLoaded.size());
        
        for (NPCData data : npcsDataLoaded.values()) {
            // resolveWorld already falls back to the overworld, so null here means even that world
            // was not returned; such an NPC stays only in the snapshot and is written again
            // unchanged on the next save.
            class_3218 world = resolveWorld(server, data);
            if (world == null) {
                ZNPCsFabricMod.LOGGER.error("Mundo '{}' do NPC '{}' nao encontrado!", data.world, data.name);
                continue;
            }
            
            // busca a skin do jogador
            SkinFetcher.fetchSkin(data.skinPlayerName).handle((skinProfile, throwable) -> {
                // handle runs on success and on failure alike, so a failed or empty skin fetch
                // still spawns the NPC, with skinProfile null in the failure case.
                if (throwable != null) {
                    ZNPCsFabricMod.LOGGER.warn("Erro ao buscar skin para NPC '{}': {}. Spawnando com skin padrao.", data.name, throwable.getMessage());
                } else if (skinProfile == null) {
                    ZNPCsFabricMod.LOGGER.warn("Skin do NPC '{}' nao foi carregada. Spawnando com skin padrao para o NPC nao sumir.", data.name);
                }

                // The fetch may complete on another thread, so the spawn and every map change it
                // makes are queued onto the server thread.
                server.execute(() -> {
                    try {
                        spawnLoadedNPC(world, data, skinProfile);
                    } catch (Exception e) {
                        ZNPCsFabricMod.LOGGER.error("Erro ao carregar NPC '{}': {}", data.name, e.getMessage(), e);
                    }
                });
                // The result of handle is not used, so the callback returns null.
                return null;
            });
        }
    }

    @SuppressWarnings("unused")
    private static void loadAllNPCsLegacy(MinecraftServer server) {
        Map<String, NPCData> npcsDataLoaded = NPCConfigManager.loadNPCs();
        class_3218 world = server.method_3847(class_1937.field_25179);
        
        if (world == null) {
            ZNPCsFabricMod.LOGGER.error("Mundo OVERWORLD não encontrado!");
            return;
        }
        
        ZNPCsFabricMod.LOGGER.info("Carregando {} NPCs salvos...", npcsDataLoaded.size());
        
        for (NPCData data : npcsDataLoaded.values()) {
            // busca a skin do jogador de forma assincrona
            SkinFetcher.fetchSkin(data.skinPlayerName).thenAccept(skinProfile -> {
                // executa no servidor
                server.execute(() -> {
                    try {
                        // cria o NPC
                        FakePlayer npc = createNPC(world, data.name, skinProfile, data.skinPlayerName);
                        if (npc != null) {
                            // spawn do NPC
                            npc.spawn(data.x, data.y, data.z, data.yaw, data.pitch);
                            npc.setLookAtPlayerLocked(data.lookAtPlayer);
                            
                            // carrega acoes
                            for (String action : data.actions) {
                                addAction(data.name, action);
                            }
                            
                            // carrega linhas de holograma
                            for (String line : data.lines) {
                                addLine(data.name, line);
                            }
                            
                            ZNPCsFabricMod.LOGGER.info("NPC '{}' carregado com sucesso", data.name);
                        }
                    } catch (Exception e) {
                        ZNPCsFabricMod.LOGGER.error("Erro ao carregar NPC '{}': {}", data.name, e.getMessage());
                    }
                });
            }).exceptionally(throwable -> {
                ZNPCsFabricMod.LOGGER.error("Erro ao buscar skin para NPC '{}': {}", data.name, throwable.getMessage());
                return null;
            });
        }
    }

    private static void spawnLoadedNPC(class_3218 world, NPCData data, GameProfile skinProfile) {
        // Queued spawns can arrive after removeNPC or a second loadAllNPCs, so the key is checked
        // against the current snapshot first.
        String key = normalizeName(data.name);
        // An NPC removed while its skin was fetched has left persistedNpcData and stays removed.
        if (!persistedNpcData.containsKey(key)) {
            return;
        }
        // Null from createNPC means the name is already live, e.g. when loadAllNPCs ran twice and
        // callbacks from both runs arrive.
        FakePlayer npc = createNPC(world, data.name, skinProfile, data.skinPlayerName);
        if (npc == null) {
            ZNPCsFabricMod.LOGGER.warn("NPC '{}' ja esta carregado, ignorando respawn duplicado", data.name);
            return;
        }

        // Position and rotation come from the saved data, and the look-at-player flag is restored
        // right after.
        npc.spawn(data.x, data.y, data.z, data.yaw, data.pitch);
        npc.setLookAtPlayerLocked(data.lookAtPlayer);
        // This replaces the empty action list that createNPC just stored with the saved actions.
        restoreNpcDetails(data, npc);
        // The snapshot entry is replaced by data read back from the spawned entity, so it matches
        // what the entity holds.
        persistedNpcData.put(key, captureData(key, npc));

        ZNPCsFabricMod.LOGGER.info("NPC '{}' carregado com sucesso", data.name);
    }

    private static void restoreNpcDetails(NPCData data, FakePlayer npc) {
        String key = normalizeName(data.name);
        // The saved lists are copied so later addAction or addLine calls do not alter the loaded
        // NPCData.
        npcActions.put(key, new ArrayList<>(data.actions));
        npcSkinNames.put(key, data.skinPlayerName);
        npcLines.put(key, new ArrayList<>(data.lines));
        // Pushes the restored hologram lines to the entity in their saved order.
        npc.updateLines(npcLines.get(key));
    }

    /**
     * Removes every live entity and clears the four per-name maps but keeps persistedNpcData,
     * which loadAllNPCs handles itself.
     */
    private static void clearRuntimeNPCs() {
        for (FakePlayer npc : npcs.values()) {
            npc.remove();
        }
        npcs.clear();
        npcActions.clear();
        npcSkinNames.clear();
        npcLines.clear();
    }

    private static class_3218 resolveWorld(MinecraftServer server, NPCData data) {
        // A null or blank world id defaults to "minecraft:overworld".
        String worldId = data.world == null || data.world.isBlank() ? "minecraft:overworld" : data.world;
        try {
            // A malformed id throws while the key is built; the catch below logs it and the method
            // falls through to the overworld.
            class_5321<class_1937> worldKey = class_5321.method_29179(
                class_7924.field_41223,
                class_2960.method_60654(worldId)
            );

            class_3218 world = server.method_3847(worldKey);
            if (world != null) {
                return world;
            }
        } catch (Exception e) {
            ZNPCsFabricMod.LOGGER.warn("World id '{}' do NPC '{}' e invalido: {}", worldId, data.name, e.getMessage());
        }

        // Reached for an invalid id and for a valid id whose world the server does not return; the
        // result can still be null, which loadAllNPCs checks.
        return server.method_3847(class_1937.field_25179);
    }

    /**
     * Reads position and rotation from the entity, so the caller must make sure getEntity() is not
     * null; saveAllNPCs checks this before calling.
     */
    private static NPCData captureData(String npcName, FakePlayer npc) {
        NPCData data = new NPCData(
            npc.getName(),
            npcSkinNames.get(npcName),
            npc.getEntity().method_23317(),
            npc.getEntity().method_23318(),
            npc.getEntity().method_23321(),
            npc.getEntity().method_36454(),
            npc.getEntity().method_36455()
        );
        // The world is stored as the string form of its id, the same form resolveWorld parses back
        // on load.
        data.world = npc.getEntity().method_37908().method_27983().method_29177().toString();
        // getActions and getLines return the stored lists, so addAll copies their contents instead
        // of sharing the lists.
        data.actions.addAll(getActions(npcName));
        data.lines.addAll(getLines(npcName));
        data.lookAtPlayer = npc.isLookAtPlayerLocked();
        return data;
    }

    /**
     * Copies every field and both lists element by element, so the snapshot and the map handed to
     * NPCConfigManager never share a list.
     */
    private static NPCData copyData(NPCData data) {
        NPCData copy = new NPCData(
            data.name,
            data.skinPlayerName,
            data.x,
            data.y,
            data.z,
            data.yaw,
            data.pitch
        );
        // A null or blank world is set to the overworld while copying, so every copy carries a
        // world id resolveWorld can use.
        copy.world = data.world == null || data.world.isBlank() ? "minecraft:overworld" : data.world;
        copy.lookAtPlayer = data.lookAtPlayer;
        copy.actions.addAll(data.actions);
        copy.lines.addAll(data.lines);
        return copy;
    }

    private static String normalizeName(String name) {
        // Lower-cases the name to build the shared map key; the action and line methods call
        // toLowerCase directly with the same result.
        return name.toLowerCase();
    }
    
    /**
     * Envia todos os NPCs para um jogador específico
     * Usado quando um jogador entra no servidor
     */
    public static void sendNPCsToPlayer(class_3222 player) {
        // Only NPCs with an entity are sent; a failure for one NPC is logged and the loop goes on
        // with the rest.
        for (FakePlayer npc : npcs.values()) {
            if (npc.getEntity() != null) {
                try {
                    npc.sendToPlayerWithRetries(player);
                    ZNPCsFabricMod.LOGGER.info("Pacotes do NPC '{}' enviados para {}", 
                        npc.getName(), player.method_5477().getString());
                } catch (Exception e) {
                    ZNPCsFabricMod.LOGGER.error("Erro ao enviar pacotes do NPC '{}' para {}: {}", 
                        npc.getName(), player.method_5477().getString(), e.getMessage());
                }
            }
        }
    }
}
