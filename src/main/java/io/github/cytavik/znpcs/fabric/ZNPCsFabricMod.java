/*
 * Wires the NPC system into Fabric server events: commands and the interact and damage listeners
 * are registered at startup, NPCs are loaded once the server has started and saved while it stops,
 * each joining player is sent the NPC packets, and every NPC is ticked at the end of each server
 * tick.
 */
package io.github.cytavik.znpcs.fabric;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZNPCsFabricMod implements DedicatedServerModInitializer {
    /**
     * NPCStateSaver uses this id as the name of its persistent-state entry.
     */
    public static final String MOD_ID = "dknpcs";
    public static final Logger LOGGER = LoggerFactory.getLogger("DK NPCs");

    @Override
    public void onInitializeServer() {
        LOGGER.info("DK NPCs carregado! (Usando Armor Stands)");
        
        // Registrar comandos
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            NPCCommand.register(dispatcher);
        });
        
        // Registrar listeners de interação e dano com NPCs
        NPCInteractListener.register();
        NPCDamageListener.register();
        
        // Inicializar sistema de configuração quando o servidor iniciar
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            LOGGER.info("Servidor iniciado, inicializando sistema de configuração...");
            // Has to run before loadAllNPCs, which reads saved NPCs through NPCConfigManager.
            NPCConfigManager.initialize(server);
            
            // Carregar NPCs salvos
            LOGGER.info("Carregando NPCs salvos...");
            NPCManager.loadAllNPCs(server);
        });
        
        // Salvar NPCs quando o servidor parar
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            LOGGER.info("Servidor parando, salvando NPCs...");
            // saveAllNPCs writes live entities merged with the snapshot, so NPCs that never
            // spawned are kept as well.
            NPCManager.saveAllNPCs(server);
        });
        
        // Quando um jogador entrar, enviar os pacotes dos NPCs
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            LOGGER.info("Jogador {} entrou, enviando pacotes dos NPCs...", handler.method_32311().method_5477().getString());
            // Each joining player receives every spawned NPC through sendNPCsToPlayer.
            NPCManager.sendNPCsToPlayer(handler.method_32311());
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Calls tick on every registered NPC once per server tick.
            NPCManager.tickNPCVisibility();
        });
        
        LOGGER.info("Comandos DK NPCs registrados!");
    }
}
