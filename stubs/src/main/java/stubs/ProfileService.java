// Stand-in for Mojang's public profile API (api.mojang.com and sessionserver.mojang.com), which
// this machine can't reach: an HTTP server on 127.0.0.1 serving the two endpoints a skin lookup
// uses, from the accounts in accounts.tsv. Names are matched ignoring case; an unknown name or id
// gets 204. The textures value is base64 of its JSON, signed with SHA1withRSA by a key pair made
// at start. Run: java stubs.ProfileService <port> (0: a free port).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ProfileService {
    private ProfileService() {
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Profile service on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException, GeneralSecurityException {
        List<String[]> accounts = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ProfileService.class.getResourceAsStream("/accounts.tsv"), StandardCharsets.UTF_8))) {
            reader.lines().filter(line -> !line.isBlank() && !line.startsWith("#"))
                    .forEach(line -> accounts.add(line.split("\t")));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Signatures from this fresh key pair do not verify against the public key that Mojang's
        // own texture signatures check out with, so a client that verifies textures with that key
        // rejects these.
        KeyPair keys = generator.generateKeyPair();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/users/profiles/minecraft/", exchange -> answer(exchange, "/users/profiles/minecraft/",
                name -> find(accounts, account -> account[0].equalsIgnoreCase(name)), account -> {
                    JsonObject body = new JsonObject();
                    body.addProperty("id", hex(account));
                    body.addProperty("name", account[0]);
                    return body;
                }));
        server.createContext("/session/minecraft/profile/", exchange -> answer(exchange, "/session/minecraft/profile/",
                id -> find(accounts, account -> hex(account).equalsIgnoreCase(id)), account -> profile(account, keys)));
        server.start();
        return server;
    }

    private static String[] find(List<String[]> accounts, Predicate<String[]> test) {
        return accounts.stream().filter(test).findFirst().orElse(null);
    }

    private static String hex(String[] account) {
        return account[1].replace("-", "");
    }

    private static JsonObject profile(String[] account, KeyPair keys) {
        JsonObject skin = new JsonObject();
        skin.addProperty("url", account[2]);
        JsonObject textureSet = new JsonObject();
        textureSet.add("SKIN", skin);
        JsonObject textures = new JsonObject();
        textures.addProperty("timestamp", System.currentTimeMillis());
        textures.addProperty("profileId", hex(account));
        textures.addProperty("profileName", account[0]);
        textures.add("textures", textureSet);
        String value = Base64.getEncoder().encodeToString(textures.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject property = new JsonObject();
        property.addProperty("name", "textures");
        property.addProperty("value", value);
        // The signature is always added here, while sessionserver adds it only when the request
        // asks with unsigned=false; the query string is never read, since answer takes the key
        // from the path alone.
        property.addProperty("signature", sign(value, keys));
        JsonArray properties = new JsonArray();
        properties.add(property);
        JsonObject body = new JsonObject();
        body.addProperty("id", hex(account));
        body.addProperty("name", account[0]);
        body.add("properties", properties);
        return body;
    }

    private static String sign(String value, KeyPair keys) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 200 with the account's JSON, or 204 with no body when the path names no account. */
    private static void answer(HttpExchange exchange, String prefix, Function<String, String[]> lookup,
                               Function<String[], JsonObject> body) throws IOException {
        try (exchange) {
            String key = exchange.getRequestURI().getPath().substring(prefix.length());
            String[] account = lookup.apply(key);
            if (account == null) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            byte[] bytes = body.apply(account).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(bytes);
            }
        }
    }
}
