/*
 * Registers the /npc command tree with Brigadier and implements each subcommand as a static
 * handler that reads its arguments from the CommandContext by name and acts through NPCManager and
 * the FakePlayer objects it returns. Most handlers first look the NPC up by name and stop with an
 * error message and return 0 if it is missing. Every handler that changes an NPC calls
 * NPCManager.saveAllNPCs afterwards. Creating an NPC and changing its skin fetch a profile through
 * SkinFetcher and then pass the NPC work to method_9211().execute, so their return value only says
 * the fetch was started. Handlers return 1 on success and 0 when a lookup failed or there was
 * nothing to show.
 */
package io.github.cytavik.znpcs.fabric;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Keeps no NPC data of its own apart from one distance constant; handlers read and change NPCs
 * only through NPCManager and the FakePlayer it hands back.
 */
public class NPCCommand {
    /**
     * Search distance passed to NPCManager.getNearestNPC when /npc lock is given only a state, so
     * a player standing near an NPC need not type its name.
     */
    private static final double NEAREST_NPC_COMMAND_DISTANCE = 10.0;

    /**
     * Builds the whole tree in one register call. The argument names given to method_9244 here are
     * the keys the handlers later pass to getString, getInteger, getDouble and getFloat, so
     * renaming one on only one side breaks that lookup when the command runs. A node runs only if
     * it carries executes, so partial input such as /npc action <name> is not a complete command.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires check sits on the root, so when source.method_9259(2) is false none of the
        // subcommands can be used. The action and line arguments are greedy strings that take the
        // rest of the input, spaces included, which is why each is the last node of its branch.
        // Index arguments reject values below 0 and lock states accept only 0 or 1. Teleport runs
        // with x y z alone or with both yaw and pitch; yaw alone has no executes.
        dispatcher.register(class_2170.method_9247("npc").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .then(class_2170.method_9244("skinPlayer", StringArgumentType.word())
                                        .executes(NPCCommand::createNPC))))
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(NPCCommand::removeNPC)))
                .then(class_2170.method_9247("action")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .then(class_2170.method_9247("add")
                                        .then(class_2170.method_9244("action", StringArgumentType.greedyString())
                                                .executes(NPCCommand::addAction)))
                                .then(class_2170.method_9247("remove")
                                        .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                                .executes(NPCCommand::removeAction)))
                                .then(class_2170.method_9247("list")
                                        .executes(NPCCommand::listActions))
                                .then(class_2170.method_9247("clear")
                                        .executes(NPCCommand::clearActions))))
                .then(class_2170.method_9247("lines")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .then(class_2170.method_9247("add")
                                        .then(class_2170.method_9244("line", StringArgumentType.greedyString())
                                                .executes(NPCCommand::addLine)))
                                .then(class_2170.method_9247("remove")
                                        .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                                .executes(NPCCommand::removeLine)))
                                .then(class_2170.method_9247("list")
                                        .executes(NPCCommand::listLines))
                                .then(class_2170.method_9247("clear")
                                        .executes(NPCCommand::clearLines))))
                .then(class_2170.method_9247("skin")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .then(class_2170.method_9244("skinPlayer", StringArgumentType.word())
                                        .executes(NPCCommand::changeSkin))))
                .then(class_2170.method_9247("teleport")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg())
                                        .then(class_2170.method_9244("y", DoubleArgumentType.doubleArg())
                                                .then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                                                        .executes(NPCCommand::teleportNPC)
                                                        .then(class_2170.method_9244("yaw", FloatArgumentType.floatArg())
                                                                .then(class_2170.method_9244("pitch", FloatArgumentType.floatArg())
                                                                        .executes(NPCCommand::teleportNPCWithRotation))))))))
                .then(class_2170.method_9247("moveto")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(NPCCommand::moveToPlayer)))
                .then(class_2170.method_9247("lock")
                        .then(class_2170.method_9244("state", IntegerArgumentType.integer(0, 1))
                                .executes(NPCCommand::lockNearestNPC))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .then(class_2170.method_9244("state", IntegerArgumentType.integer(0, 1))
                                        .executes(NPCCommand::lockNPC))))
                .then(class_2170.method_9247("list")
                        .executes(NPCCommand::listNPCs))
                .then(class_2170.method_9247("removeall")
                        .executes(NPCCommand::removeAllNPCs)));
    }

    /**
     * Fails at once with return 0 if the name is taken; otherwise it records the world and spawn
     * point now and does the rest after SkinFetcher completes. The returned 1 only means the fetch
     * was started, and any later failure reaches the user as a message only.
     */
    private static int createNPC(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        String skinPlayer = StringArgumentType.getString(context, "skinPlayer");
        class_2168 source = context.getSource();

        // The duplicate check runs before the fetch, against the NPCs registered at this moment.
        if (NPCManager.getNPC(name) != null) {
            source.method_9213(class_2561.method_43470("§cNPC com nome '" + name + "' já existe!"));
            return 0;
        }

        source.method_9226(() -> class_2561.method_43470("§eBuscando skin de " + skinPlayer + "..."), false);

        // The world is read now, so the NPC is created in the source's world even though creation
        // happens after the fetch.
        class_3218 spawnWorld = source.method_9225();

        // A player source spawns the NPC at its own position and rotation; when method_44023
        // returns null the NPC goes to 0, 64, 0 with yaw 0 and pitch 0.
        class_3222 commandPlayer = source.method_44023();
        // Each of these locals is assigned exactly once on either path, so they are effectively
        // final and the callback lambdas below can capture them.
        double spawnX;
        double spawnY;
        double spawnZ;
        float spawnYaw;
        float spawnPitch;
        if (commandPlayer != null) {
            spawnX = commandPlayer.method_23317();
            spawnY = commandPlayer.method_23318();
            spawnZ = commandPlayer.method_23321();
            spawnYaw = commandPlayer.method_36454();
            spawnPitch = commandPlayer.method_36455();
        } else {
            spawnX = 0.0;
            spawnY = 64.0;
            spawnZ = 0.0;
            spawnYaw = 0.0f;
            spawnPitch = 0.0f;
        }

        // The callback runs when the fetch completes; a null profile ends it with an error and no
        // NPC is created.
        SkinFetcher.fetchSkin(skinPlayer).thenAccept(skinProfile -> {
            if (skinProfile == null) {
                source.method_9213(class_2561.method_43470("§cNão foi possível obter a skin de " + skinPlayer));
                return;
            }

            // Creation, spawning and saving are passed to method_9211().execute instead of running
            // inside the fetch callback.
            source.method_9211().execute(() -> {
                try {
                    FakePlayer npc = NPCManager.createNPC(spawnWorld, name, skinProfile, skinPlayer);
                    // The NPC is spawned and saved only when createNPC returns an object; null
                    // gives a generic error.
                    if (npc != null) {
                        npc.spawn(spawnX, spawnY, spawnZ, spawnYaw, spawnPitch);
                        NPCManager.saveAllNPCs(source.method_9211());

                        source.method_9226(() -> class_2561.method_43470("§aNPC '" + name + "' criado com sucesso com a skin de " + skinPlayer + "!"), true);
                    } else {
                        source.method_9213(class_2561.method_43470("§cErro ao criar NPC!"));
                    }
                } catch (Exception e) {
                    source.method_9213(class_2561.method_43470("§cErro: " + e.getMessage()));
                    e.printStackTrace();
                }
            });
        });

        return 1;
    }

    /**
     * Removal and reporting both hinge on NPCManager.removeNPC's result; the save happens only
     * when it returns true.
     */
    private static int removeNPC(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        class_2168 source = context.getSource();

        if (NPCManager.removeNPC(name)) {
            NPCManager.saveAllNPCs(source.method_9211());
            source.method_9226(() -> class_2561.method_43470("§aNPC '" + name + "' removido!"), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }
    }

    /**
     * The short form passes yaw 0 and pitch 0 to teleport, so an NPC facing yaw 90 faces yaw 0
     * after /npc teleport n 1 2 3.
     */
    private static int teleportNPC(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        double x = DoubleArgumentType.getDouble(context, "x");
        double y = DoubleArgumentType.getDouble(context, "y");
        double z = DoubleArgumentType.getDouble(context, "z");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        npc.teleport(x, y, z, 0, 0);
        NPCManager.saveAllNPCs(source.method_9211());
        // The coordinates are echoed as parsed doubles, so an input of 1 is shown as 1.0.
        source.method_9226(() -> class_2561.method_43470("§aNPC '" + name + "' teleportado para (" + x + ", " + y + ", " + z + ")!"), true);
        return 1;
    }

    /**
     * Yaw and pitch are parsed as floats with no range limits and passed to teleport unchanged.
     */
    private static int teleportNPCWithRotation(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        double x = DoubleArgumentType.getDouble(context, "x");
        double y = DoubleArgumentType.getDouble(context, "y");
        double z = DoubleArgumentType.getDouble(context, "z");
        float yaw = FloatArgumentType.getFloat(context, "yaw");
        float pitch = FloatArgumentType.getFloat(context, "pitch");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        npc.teleport(x, y, z, yaw, pitch);
        NPCManager.saveAllNPCs(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("§aNPC '" + name + "' teleportado!"), true);
        return 1;
    }

    /**
     * Returns 0 with a notice when no NPC exists; otherwise it sends a header with the count, then
     * one message per name in the order the map's keySet gives them.
     */
    private static int listNPCs(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        Map<String, FakePlayer> npcs = NPCManager.getAllNPCs();

        if (npcs.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("§eNenhum NPC criado."), false);
            return 0;
        }

        source.method_9226(() -> class_2561.method_43470("§aNPCs ativos (" + npcs.size() + "):"), false);
        for (String npcName : npcs.keySet()) {
            // npcName is a new variable on each pass of the loop, so each lambda captures its own
            // name.
            source.method_9226(() -> class_2561.method_43470("§7- §f" + npcName), false);
        }
        return 1;
    }

    /**
     * The count is read before removeAllNPCs so the message reports how many NPCs there were; the
     * result is 1 even when that count is 0.
     */
    private static int removeAllNPCs(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        int count = NPCManager.getAllNPCs().size();

        NPCManager.removeAllNPCs();
        // The save after removal writes out the now empty set.
        NPCManager.saveAllNPCs(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("§a" + count + " NPC(s) removido(s)!"), true);
        return 1;
    }

    /**
     * Changing the skin replaces the NPC rather than changing it in place. Its world, pose, look
     * lock, actions and lines are carried over to the new one.
     */
    private static int changeSkin(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        String skinPlayer = StringArgumentType.getString(context, "skinPlayer");
        class_2168 source = context.getSource();

        // The NPC is looked up here and again in the callback, which goes on only if the same NPC
        // is still registered under the name.
        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        // The notice is sent before the fetch and the command returns 1 at once; success or
        // failure arrives later as a separate message.
        source.method_9226(() -> class_2561.method_43470("§eBuscando nova skin de " + skinPlayer + "..."), false);

        // A null profile ends the change here, before anything is scheduled, and the old NPC stays
        // as it was.
        SkinFetcher.fetchSkin(skinPlayer).thenAccept(skinProfile -> {
            if (skinProfile == null) {
                source.method_9213(class_2561.method_43470("§cNão foi possível obter a skin de " + skinPlayer));
                return;
            }

            source.method_9211().execute(() -> {
                // The check compares by identity, so an NPC that was removed and recreated under
                // the same name during the fetch also stops this change.
                if (NPCManager.getNPC(name) != npc) {
                    source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
                    return;
                }
                try {
                    // World, position, rotation, lock state, actions and lines must be read before
                    // removeNPC, since the old NPC is gone afterwards. For example, an NPC at 10.5,
                    // 64, -3 facing yaw 90 comes back at 10.5, 64, -3 facing yaw 90.
                    double x = npc.getEntity().method_23317();
                    double y = npc.getEntity().method_23318();
                    double z = npc.getEntity().method_23321();
                    float yaw = npc.getEntity().method_36454();
                    float pitch = npc.getEntity().method_36455();
                    boolean lookAtPlayer = npc.isLookAtPlayerLocked();
                    class_3218 world = (class_3218) npc.getEntity().method_37908();
                    List<String> actions = NPCManager.getActions(name);
                    List<String> lines = NPCManager.getLines(name);

                    NPCManager.removeNPC(name);

                    // The replacement is created in the world read from the old NPC's entity, not
                    // in source.method_9225() as createNPC does.
                    FakePlayer newNpc = NPCManager.createNPC(world, name, skinProfile, skinPlayer);

                    if (newNpc != null) {
                        newNpc.spawn(x, y, z, yaw, pitch);
                        // The lock, actions and lines are applied after spawn, as read from the old
                        // NPC.
                        newNpc.setLookAtPlayerLocked(lookAtPlayer);
                        // Actions and lines are added back one by one through NPCManager, in the
                        // order getActions and getLines returned them.
                        actions.forEach(action -> NPCManager.addAction(name, action));
                        lines.forEach(line -> NPCManager.addLine(name, line));
                        // One save covers the new NPC together with everything copied onto it.
                        NPCManager.saveAllNPCs(source.method_9211());
                        source.method_9226(() -> class_2561.method_43470("§aSkin do NPC '" + name + "' alterada para " + skinPlayer + "!"), true);
                    } else {
                        source.method_9213(class_2561.method_43470("§cErro ao recriar NPC com nova skin!"));
                    }
                } catch (Exception e) {
                    // Exceptions thrown while rebuilding are caught and shown with their message,
                    // and the stack trace is printed.
                    source.method_9213(class_2561.method_43470("§cErro: " + e.getMessage()));
                    e.printStackTrace();
                }
            });
        });

        return 1;
    }

    /**
     * The action is the whole greedy argument and is passed to NPCManager.addAction as typed; this
     * handler does not check its content.
     */
    private static int addAction(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        String action = StringArgumentType.getString(context, "action");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        NPCManager.addAction(name, action);
        NPCManager.saveAllNPCs(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("§aAção adicionada ao NPC '" + name + "': §f" + action), true);
        return 1;
    }

    /**
     * Negative indices are rejected while parsing. The upper bound is left to
     * NPCManager.removeAction, whose false result gives the invalid index message and return 0
     * without saving.
     */
    private static int removeAction(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        int index = IntegerArgumentType.getInteger(context, "index");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        if (NPCManager.removeAction(name, index)) {
            NPCManager.saveAllNPCs(source.method_9211());
            source.method_9226(() -> class_2561.method_43470("§aAção " + index + " removida do NPC '" + name + "'!"), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("§cÍndice de ação inválido!"));
            return 0;
        }
    }

    /**
     * Lists the actions numbered from 0 by their position in getActions, so two actions are shown
     * as 0. and 1.; an empty list gives a notice and return 0.
     */
    private static int listActions(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        List<String> actions = NPCManager.getActions(name);
        if (actions.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("§eNPC '" + name + "' não tem ações configuradas."), false);
            return 0;
        }

        source.method_9226(() -> class_2561.method_43470("§aAções do NPC '" + name + "':"), false);
        for (int i = 0; i < actions.size(); i++) {
            // The index is copied to a final local because the lambda cannot capture the loop
            // counter, which keeps changing.
            final int index = i;
            String action = actions.get(i);
            source.method_9226(() -> class_2561.method_43470("§7" + index + ". §f" + action), false);
        }
        return 1;
    }

    /**
     * Saves and returns 1 even when the NPC had no actions to clear.
     */
    private static int clearActions(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        NPCManager.clearActions(name);
        NPCManager.saveAllNPCs(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("§aAções do NPC '" + name + "' limpas!"), true);
        return 1;
    }

    /**
     * The line is stored with its & characters as typed; only the echo swaps them, so &aHi is
     * stored as &aHi and echoed as §aHi.
     */
    private static int addLine(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        String line = StringArgumentType.getString(context, "line");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        NPCManager.addLine(name, line);
        NPCManager.saveAllNPCs(source.method_9211());
        // The replace changes every &, including any that are not followed by a format code.
        source.method_9226(() -> class_2561.method_43470("§aLinha adicionada ao NPC '" + name + "': §f" + line.replace("&", "§")), true);
        return 1;
    }

    /**
     * Works like removeAction: the parser rejects negative indices, and a false result from
     * NPCManager.removeLine gives the invalid index message and skips the save.
     */
    private static int removeLine(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        int index = IntegerArgumentType.getInteger(context, "index");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        if (NPCManager.removeLine(name, index)) {
            NPCManager.saveAllNPCs(source.method_9211());
            source.method_9226(() -> class_2561.method_43470("§aLinha " + index + " removida do NPC '" + name + "'!"), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("§cÍndice de linha inválido!"));
            return 0;
        }
    }

    /**
     * Numbers lines from 0 by position and, like addLine, shows each one with & replaced by §; an
     * empty list gives a notice and return 0.
     */
    private static int listLines(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        List<String> lines = NPCManager.getLines(name);
        if (lines.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("§eNPC '" + name + "' não tem linhas configuradas."), false);
            return 0;
        }

        source.method_9226(() -> class_2561.method_43470("§aLinhas do NPC '" + name + "':"), false);
        for (int i = 0; i < lines.size(); i++) {
            final int index = i;
            String line = lines.get(i);
            source.method_9226(() -> class_2561.method_43470("§7" + index + ". §f" + line.replace("&", "§")), false);
        }
        return 1;
    }

    /**
     * Saves and returns 1 even when the NPC had no lines to clear.
     */
    private static int clearLines(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        NPCManager.clearLines(name);
        NPCManager.saveAllNPCs(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("§aLinhas do NPC '" + name + "' limpas!"), true);
        return 1;
    }

    /**
     * Needs a player source to measure distance from; any other source is told to use the named
     * form and gets 0.
     */
    private static int lockNearestNPC(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cUse /npc lock <nome> <0|1> pelo console."));
            return 0;
        }

        // Only an NPC within NEAREST_NPC_COMMAND_DISTANCE of the player can be chosen; if none is
        // found the command ends with an error.
        FakePlayer npc = NPCManager.getNearestNPC(player, NEAREST_NPC_COMMAND_DISTANCE);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNenhum NPC encontrado perto de voce."));
            return 0;
        }

        // A state of 1 turns the lock on and 0 turns it off; the parser admits no other values.
        return setLockState(source, npc, IntegerArgumentType.getInteger(context, "state") == 1);
    }

    /**
     * Unlike lockNearestNPC, this form works from any source, because the NPC is found by name
     * rather than by distance.
     */
    private static int lockNPC(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' nao encontrado!"));
            return 0;
        }

        return setLockState(source, npc, IntegerArgumentType.getInteger(context, "state") == 1);
    }

    /**
     * Shared by both lock forms. The message takes the name from npc.getName() because the nearest
     * form has no name argument. The result is 1 whenever it is reached.
     */
    private static int setLockState(class_2168 source, FakePlayer npc, boolean locked) {
        npc.setLookAtPlayerLocked(locked);
        NPCManager.saveAllNPCs(source.method_9211());

        String stateText = locked ? "ativado" : "desativado";
        source.method_9226(() -> class_2561.method_43470("§aLock de olhar do NPC '" + npc.getName() + "' " + stateText + "!"), true);
        return 1;
    }

    /**
     * The NPC lookup comes before the player check, so from a source with no player an unknown
     * name gets the not found message rather than the player-only one.
     */
    private static int moveToPlayer(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        class_2168 source = context.getSource();

        FakePlayer npc = NPCManager.getNPC(name);
        if (npc == null) {
            source.method_9213(class_2561.method_43470("§cNPC '" + name + "' não encontrado!"));
            return 0;
        }

        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cEste comando só pode ser executado por um jogador!"));
            return 0;
        }

        // The player's position and rotation are copied, so unlike the short teleport form the NPC
        // takes on the player's yaw and pitch.
        double x = player.method_19538().field_1352;
        double y = player.method_19538().field_1351;
        double z = player.method_19538().field_1350;
        float yaw = player.method_36454();
        float pitch = player.method_36455();

        npc.teleport(x, y, z, yaw, pitch);
        // The save follows the move, so the stored position is the player's position at the time
        // of the command.
        NPCManager.saveAllNPCs(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("§aNPC '" + name + "' movido para sua posição!"), true);
        return 1;
    }
}
