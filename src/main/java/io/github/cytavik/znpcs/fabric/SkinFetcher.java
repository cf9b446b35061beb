package io.github.cytavik.znpcs.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * busca a skin de um jogador na API publica de perfis da Mojang
 */
public class SkinFetcher {
    /**
     * System properties holding the base URLs of the profile API and of the session server. They
     * are read at each lookup, so runs and tests can point them at another server.
     */
    public static final String API_URL_PROPERTY = "dknpcs.mojangApiUrl";
    public static final String SESSION_URL_PROPERTY = "dknpcs.sessionServerUrl";
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    /**
     * Completes with a profile of the player's id and name holding its signed "textures" property,
     * or with null when no player has that name or the lookup fails. It never completes
     * exceptionally, because callers only handle the null result.
     */
    public static CompletableFuture<GameProfile> fetchSkin(String playerName) {
        String apiUrl = System.getProperty(API_URL_PROPERTY, "https://api.mojang.com");
        String sessionUrl = System.getProperty(SESSION_URL_PROPERTY, "https://sessionserver.mojang.com");
        return getJson(apiUrl + "/users/profiles/minecraft/" + URLEncoder.encode(playerName, StandardCharsets.UTF_8))
                .thenCompose(user -> user == null
                        ? CompletableFuture.completedFuture(null)
                        : getJson(sessionUrl + "/session/minecraft/profile/" + user.get("id").getAsString() + "?unsigned=false"))
                .thenApply(json -> toProfile(playerName, json))
                .exceptionally(throwable -> {
                    ZNPCsFabricMod.LOGGER.warn("Erro ao buscar skin de {}: {}", playerName, throwable.getMessage());
                    return null;
                });
    }

    /**
     * The JSON body of a 200 answer; null for any other status, such as 204 for an unknown player.
     */
    private static CompletableFuture<JsonObject> getJson(String url) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).GET().build();
        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> response.statusCode() == 200
                        ? JsonParser.parseString(response.body()).getAsJsonObject()
                        : null);
    }

    private static GameProfile toProfile(String playerName, JsonObject json) {
        if (json == null) {
            ZNPCsFabricMod.LOGGER.warn("Skin de {} nao encontrada", playerName);
            return null;
        }
        // The API writes the id as 32 hex digits without dashes.
        String id = json.get("id").getAsString();
        UUID uuid = new UUID(Long.parseUnsignedLong(id.substring(0, 16), 16), Long.parseUnsignedLong(id.substring(16), 16));
        GameProfile profile = new GameProfile(uuid, json.get("name").getAsString());
        if (json.has("properties")) {
            for (JsonElement element : json.getAsJsonArray("properties")) {
                JsonObject property = element.getAsJsonObject();
                if ("textures".equals(property.get("name").getAsString())) {
                    String signature = property.has("signature") ? property.get("signature").getAsString() : null;
                    profile.getProperties().put("textures", new Property("textures", property.get("value").getAsString(), signature));
                }
            }
        }
        return profile;
    }
}
