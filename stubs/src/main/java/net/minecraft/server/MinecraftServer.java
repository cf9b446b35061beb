// Stand-in for Minecraft's dedicated server (MinecraftServer). It loads each "server" entrypoint
// named in the fabric.mod.json files on the classpath, as Fabric Loader does, creates the worlds
// minecraft:overworld, minecraft:the_nether and minecraft:the_end, the command manager and the
// console's source, fires the Fabric events, runs queued tasks each tick and takes console lines.
// Everything it shows users (console feedback, each joined player's chat and packets) goes to out.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1659;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8791;
import net.minecraft.class_8792;

public class MinecraftServer {
    private final Consumer<String> out;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 playerManager = new class_3324();
    private class_2170 commandManager;
    private class_2168 console;
    private volatile boolean running;

    public MinecraftServer(Consumer<String> out) {
        this.out = out;
    }

    /** Loads the mods, builds the worlds and the command manager, then fires SERVER_STARTED. */
    public void start() throws Exception {
        Event.clearAll();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("server")) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray("server")) {
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                System.err.println("[Server] Loading " + mod.get("id").getAsString() + " entrypoint " + className);
                Object initializer = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                ((DedicatedServerModInitializer) initializer).onInitializeServer();
            }
        }
        for (String id : new String[]{"overworld", "the_nether", "the_end"}) {
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
            worlds.put(key, new class_3218(this, key));
        }
        commandManager = new class_2170();
        console = new class_2168(this, method_3847(class_1937.field_25179), new class_243(0, 0, 0), null, 4,
                text -> out.accept(text.getString()));
        running = true;
        // Fabric also fires SERVER_STARTING before the worlds load; this stub fires only
        // SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One tick: the tasks queued before it began, then END_SERVER_TICK. */
    public void tick() {
        for (int queued = tasks.size(); queued > 0; queued--) {
            try {
                tasks.poll().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // The game also fires START_SERVER_TICK and ticks every world; this stub fires only
        // END_SERVER_TICK, after the queued tasks.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        running = false;
        // Fabric also fires SERVER_STOPPED once shutdown ends; this stub fires only
        // SERVER_STOPPING.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    public boolean isRunning() {
        return running;
    }

    /** Queues a task for the server thread's next tick. */
    public void execute(Runnable task) {
        // The game runs the task at once when called on the server thread; this stub always queues
        // it for the next tick.
        tasks.add(task);
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2168 method_3739() {
        // The game builds a new source on each call, placed at the overworld spawn; this stub
        // returns the one made in start, at (0, 0, 0).
        return console;
    }

    /**
     * Runs one console line: join, op, as, tp, use, hurt or stop (see the README), else a command
     * run as the console.
     */
    public void console(String line) {
        String trimmed = line.trim();
        String[] words = trimmed.split(" +");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "op" -> {
                    player(words[1]).setPermissionLevel(4);
                    out.accept("Made " + words[1] + " a server operator");
                }
                case "as" -> commandManager.method_44252(player(words[1]).method_5671(), trimmed.split(" +", 3)[2]);
                case "tp" -> {
                    class_3222 player = player(words[1]);
                    player.method_5808(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                            player.method_36454(), player.method_36455());
                }
                case "use" -> {
                    class_3222 player = player(words[1]);
                    String name = trimmed.split(" +", 3)[2];
                    class_1269 result = UseEntityCallback.EVENT.invoker()
                            .interact(player, player.method_37908(), class_1268.field_5808, entity(name), null);
                    out.accept(words[1] + " used " + name + ": " + result);
                }
                case "hurt" -> {
                    String name = trimmed.substring(5, trimmed.lastIndexOf(' ')).trim();
                    float amount = Float.parseFloat(words[words.length - 1]);
                    if (!(entity(name) instanceof class_1309 living)) {
                        throw new IllegalArgumentException(name + " is not a living entity");
                    }
                    if (ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(living, new class_1282(), amount)) {
                        living.method_6033(living.method_6032() - amount);
                        out.accept(name + " took " + amount + " damage, health " + living.method_6032());
                    } else {
                        out.accept("Damage to " + name + " cancelled");
                    }
                }
                case "stop" -> stop();
                default -> commandManager.method_44252(console, trimmed);
            }
        } catch (RuntimeException e) {
            out.accept("Error: " + e.getMessage());
        }
    }

    private void join(String name, double x, double y, double z) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (playerManager.method_14602(profile.getId()) != null) {
            throw new IllegalArgumentException(name + " has already joined");
        }
        class_3218 world = method_3847(class_1937.field_25179);
        class_8791 options = new class_8791("en_us", 10, class_1659.field_7538, true, 0x7F, class_1306.field_6183, false, true);
        class_3222 player = new class_3222(this, world, profile, options);
        class_2535 connection = new class_2535(class_2598.field_11941, text -> out.accept("[" + name + "] " + text));
        player.field_13987 = new class_3244(this, connection, player, new class_8792(profile, 0, options, false));
        player.method_5808(x, y, z, 0.0F, 0.0F);
        world.method_8649(player);
        playerManager.add(player);
        out.accept(name + " joined the game");
        // Fabric passes a packet sender as the second argument; this stub passes null.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, this);
    }

    private class_3222 player(String name) {
        return playerManager.players().stream().filter(player -> player.method_5477().getString().equalsIgnoreCase(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No player named " + name));
    }

    private class_1297 entity(String name) {
        return worlds.values().stream().flatMap(world -> world.entities().stream())
                .filter(entity -> entity.method_5477().getString().equals(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No entity named " + name));
    }
}
