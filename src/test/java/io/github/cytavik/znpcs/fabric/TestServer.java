package io.github.cytavik.znpcs.fabric;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import stubs.ProfileService;

/**
 * The stand-in server run in-process, the test thread acting as its server thread, with skins from
 * the profile-service stand-in. Each start begins from an empty config folder unless files are
 * written first with {@link #config}.
 */
final class TestServer implements AutoCloseable {
    static final Path CONFIG = Path.of("config").toAbsolutePath();
    private static HttpServer profiles;

    final List<String> out = new CopyOnWriteArrayList<>();
    final MinecraftServer server = new MinecraftServer(out::add);

    /** Clears the config folder, for a test that writes its own files before starting. */
    static void clearConfig() throws IOException {
        if (Files.exists(CONFIG)) {
            try (Stream<Path> files = Files.walk(CONFIG)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(CONFIG.resolve("dknpcs"));
    }

    static void config(String file, String json) throws IOException {
        Files.writeString(CONFIG.resolve(file), json);
    }

    static String config(String file) throws IOException {
        return Files.readString(CONFIG.resolve(file));
    }

    static TestServer start() throws Exception {
        clearConfig();
        return startKeepingConfig();
    }

    static synchronized TestServer startKeepingConfig() throws Exception {
        if (profiles == null) {
            profiles = ProfileService.start(0);
            String url = "http://127.0.0.1:" + profiles.getAddress().getPort();
            System.setProperty(SkinFetcher.API_URL_PROPERTY, url);
            System.setProperty(SkinFetcher.SESSION_URL_PROPERTY, url);
        }
        TestServer test = new TestServer();
        test.server.start();
        return test;
    }

    /** Runs a console line on the calling thread; work it queues runs on later ticks. */
    TestServer run(String line) {
        server.console(line);
        return this;
    }

    /** Creates an NPC from the console and waits for it to spawn. */
    FakePlayer create(String name, String skinPlayer) {
        run("npc create " + name + " " + skinPlayer);
        until(() -> NPCManager.getNPC(name) != null);
        return NPCManager.getNPC(name);
    }

    void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out; output: " + out);
            }
            server.tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    boolean saw(String text) {
        return out.stream().anyMatch(line -> line.contains(text));
    }

    long count(String text) {
        return out.stream().filter(line -> line.contains(text)).count();
    }

    @Override
    public void close() {
        if (server.isRunning()) {
            server.stop();
        }
    }

    /** The NPC names in config/dknpcs/npcs.json. */
    static List<String> savedNames() throws IOException {
        List<String> names = new ArrayList<>();
        JsonParser.parseString(config("dknpcs/npcs.json")).getAsJsonObject().getAsJsonArray("npcs")
                .forEach(npc -> names.add(npc.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    class_3222 player(String name) {
        return server.method_3847(class_1937.field_25179).method_18456().stream()
                .filter(player -> player.method_5477().getString().equals(name)).findFirst().orElseThrow();
    }
}
