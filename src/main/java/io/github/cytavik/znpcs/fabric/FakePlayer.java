/*
 * Turns a server player entity into a player-shaped NPC with a copied skin, adds it to the world
 * and sends spawn, position, metadata and tab-list packets to each real player in that world.
 * Per-viewer visibility lives in spawnedViewers: sendToPlayer adds a viewer, while the tick
 * distance check and the delayed retry tasks destroy and resend the NPC for viewers who may lack
 * it. An optional look lock turns the NPC toward the nearest viewer every few ticks. Text lines
 * are armor stands stacked above the head, rebuilt by updateLines and moved by teleport. Nothing
 * in tick, teleport, updateLines or remove acts until spawn has succeeded.
 */
package io.github.cytavik.znpcs.fabric;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1531;
import net.minecraft.class_1659;
import net.minecraft.class_1664;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2598;
import net.minecraft.class_2604;
import net.minecraft.class_2684;
import net.minecraft.class_2703;
import net.minecraft.class_2716;
import net.minecraft.class_2726;
import net.minecraft.class_2739;
import net.minecraft.class_2777;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7828;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FakePlayer {
   private static final Logger LOGGER = LoggerFactory.getLogger("DK NPCs");
   /**
    * Bitwise OR of method_7430 over every class_1664 constant, built once; passed in the client
    * options so that every model part is switched on.
    */
   private static final int ALL_PLAYER_MODEL_PARTS = getAllPlayerModelParts();
   /**
    * Wait between the spawn packets and the tab-list removal packet sent to the same viewer.
    */
   private static final long TAB_LIST_REMOVE_DELAY_SECONDS = 2L;
   /**
    * The visibility check runs on every 20th tick call, not on each one.
    */
   private static final int TRACKING_REFRESH_INTERVAL_TICKS = 20;
   /**
    * The gap between 48 and 56 blocks is a dead band: a viewer is dropped only beyond 56 and
    * resent only once back within 48, so a player standing near one edge does not cause a resend
    * on every check.
    */
   private static final double TRACKING_RESPAWN_DISTANCE_BLOCKS = 48.0D;
   private static final double TRACKING_RESET_DISTANCE_BLOCKS = 56.0D;
   /**
    * Squared so that comparisons against method_5858 need no square root: 48² = 2304 and 56² =
    * 3136.
    */
   private static final double TRACKING_RESPAWN_DISTANCE_SQUARED = TRACKING_RESPAWN_DISTANCE_BLOCKS * TRACKING_RESPAWN_DISTANCE_BLOCKS;
   private static final double TRACKING_RESET_DISTANCE_SQUARED = TRACKING_RESET_DISTANCE_BLOCKS * TRACKING_RESET_DISTANCE_BLOCKS;
   /**
    * The look target is re-aimed every second tick, only within 16 blocks (256 squared).
    */
   private static final int LOOK_LOCK_INTERVAL_TICKS = 2;
   private static final double LOOK_LOCK_DISTANCE_BLOCKS = 16.0D;
   private static final double LOOK_LOCK_DISTANCE_SQUARED = LOOK_LOCK_DISTANCE_BLOCKS * LOOK_LOCK_DISTANCE_BLOCKS;
   /**
    * Each spawn, and each teleport, queues three full resends per viewer, at 0.5 s, 1.5 s and 3 s.
    */
   private static final long[] VISIBILITY_RETRY_DELAYS_MS = new long[]{500L, 1500L, 3000L};
   private final GameProfile gameProfile;
   private final class_3218 world;
   /**
    * Null until spawn builds it; most methods check it before doing anything.
    */
   private class_3222 playerEntity;
   private boolean spawned;
   /**
    * Index i holds line i of the last updateLines call, placed 2.3 + 0.3·i blocks above the NPC's
    * feet.
    */
   private List<class_1531> hologramStands;
   /**
    * UUIDs of viewers believed to hold the NPC on their client. Rotation packets go only to
    * members, and the tick check resends only to players who are absent from it.
    */
   private final Set<UUID> spawnedViewers;
   private int trackingRefreshTicks;
   private boolean lookAtPlayerLocked;
   private int lookLockTicks;
   /**
    * Last pose from spawn or teleport; setRotation keeps the yaw and pitch current.
    */
   private double savedX;
   private double savedY;
   private double savedZ;
   private float savedYaw;
   private float savedPitch;

   /**
    * Gives the NPC a fresh random UUID rather than the skin owner's, and copies only the
    * "textures" properties; a null skinProfile or one without textures leaves the profile with no
    * properties. Nothing is spawned here.
    */
   public FakePlayer(class_3218 world, String name, GameProfile skinProfile) {
      this.spawned = false;
      this.hologramStands = new ArrayList<>();
      this.spawnedViewers = new HashSet<>();
      this.trackingRefreshTicks = 0;
      this.lookAtPlayerLocked = false;
      this.lookLockTicks = 0;
      this.world = world;
      this.gameProfile = new GameProfile(UUID.randomUUID(), name);
      if (skinProfile != null && skinProfile.getProperties().containsKey("textures")) {
         for(Property property : skinProfile.getProperties().get("textures")) {
            this.gameProfile.getProperties().put("textures", property);
         }
      }

      LOGGER.info("FakePlayer criado: {} com UUID {}", name, this.gameProfile.getId());
   }

   private static int getAllPlayerModelParts() {
      int mask = 0;
      for(class_1664 part : class_1664.values()) {
         mask |= part.method_7430();
      }

      return mask;
   }

   /**
    * The same options object is used both for the entity and for the connection's client data in
    * spawn, so the two agree on the enabled model parts.
    */
   private static class_8791 createSkinEnabledClientOptions() {
      return new class_8791("en_us", 2, class_1659.field_7538, true, ALL_PLAYER_MODEL_PARTS, class_1306.field_6183, false, false);
   }

   /**
    * Returns a new list each call with this world's players minus NPC entities, so one NPC never
    * gets packets for another or picks one as a look target.
    */
   private List<class_3222> getViewingPlayers() {
      List<class_3222> players = new ArrayList<>();
      for(class_3222 player : this.world.method_18456()) {
         if (!NPCManager.isNPCEntity(player)) {
            players.add(player);
         }
      }

      return players;
   }

   /**
    * The entity gets a network handler on a connection with no client behind it, is placed, named
    * and given 20 health, and is then added to the world. Any exception is logged and leaves
    * spawned false, which makes the other public methods no-ops.
    */
   public void spawn(double x, double y, double z, float yaw, float pitch) {
      try {
         this.savedX = x;
         this.savedY = y;
         this.savedZ = z;
         this.savedYaw = yaw;
         this.savedPitch = pitch;
         MinecraftServer server = this.world.method_8503();
         class_8791 clientOptions = createSkinEnabledClientOptions();
         this.playerEntity = new class_3222(server, this.world, this.gameProfile, clientOptions);
         // A connection object with no client behind it; the network handler below needs one, and
         // packets aimed at the NPC itself end up there.
         class_2535 fakeConnection = new class_2535(class_2598.field_11941);
         class_8792 clientData = new class_8792(this.gameProfile, 0, clientOptions, false);
         class_3244 networkHandler = new class_3244(server, fakeConnection, this.playerEntity, clientData);
         // Attached before the world add below, so the entity is never in the world without a
         // handler.
         this.playerEntity.field_13987 = networkHandler;
         this.playerEntity.method_5808(x, y, z, yaw, pitch);
         // The same two yaw setters that setRotation uses, so the first packets already show the
         // NPC facing yaw.
         this.playerEntity.method_5847(yaw);
         this.playerEntity.method_5636(yaw);
         this.playerEntity.method_5665(class_2561.method_43470(this.gameProfile.getName()));
         this.playerEntity.method_5880(true);
         this.playerEntity.method_5875(true);
         this.playerEntity.method_5684(true);
         this.playerEntity.method_6033(20.0F);
         // spawned is set only after the packets and retries are queued. The first retry runs at
         // least 500 ms later on the server thread, after spawned is true, which
         // forceRefreshForPlayer requires.
         this.world.method_8649(this.playerEntity);
         this.sendSpawnPackets();
         this.scheduleVisibilityRefreshForViewers();
         this.spawned = true;
         LOGGER.info("NPC {} spawnado em ({}, {}, {}) como ServerPlayerEntity", this.gameProfile.getName(), x, y, z);
      } catch (Exception e) {
         LOGGER.error("Erro ao spawnar NPC {}: {}", this.gameProfile.getName(), e.getMessage(), e);
      }

   }

   /**
    * Sends to each current viewer inside its own try, so a failing viewer is logged and the rest
    * still get the NPC; it then logs the profile and texture properties.
    */
   private void sendSpawnPackets() {
      try {
         List<class_3222> viewers = this.getViewingPlayers();
         for(class_3222 player : viewers) {
            try {
               this.sendToPlayer(player);
            } catch (Exception e) {
               LOGGER.warn("Erro ao enviar pacotes para {}: {}", player.method_5477().getString(), e.getMessage());
            }
         }

         LOGGER.info("Pacotes de spawn enviados para {} jogadores", viewers.size());
         LOGGER.info("GameProfile do NPC: UUID={}, Nome={}, Propriedades={}", this.gameProfile.getId(), this.gameProfile.getName(), this.gameProfile.getProperties().size());
         if (this.gameProfile.getProperties().containsKey("textures")) {
            for(Property prop : this.gameProfile.getProperties().get("textures")) {
               LOGGER.info("Texture property: value length={}, has signature={}", prop.value().length(), prop.signature() != null);
            }
         }
      } catch (Exception e) {
         LOGGER.error("Erro ao enviar pacotes de spawn: {}", e.getMessage(), e);
      }

   }

   /**
    * Does no distance check: any real player in the same world gets the NPC and its holograms and
    * is marked as a viewer, and a player in another world is unmarked instead.
    */
   public void sendToPlayer(class_3222 player) {
      if (this.playerEntity != null && !NPCManager.isNPCEntity(player)) {
         if (player.method_37908() != this.world) {
            this.spawnedViewers.remove(player.method_5667());
         } else {
            this.sendPlayerSpawnPackets(player);
            this.sendHologramsToPlayer(player);
            this.spawnedViewers.add(player.method_5667());
         }
      }
   }

   /**
    * One immediate send, followed by the three delayed destroy-and-resend attempts from
    * VISIBILITY_RETRY_DELAYS_MS.
    */
   public void sendToPlayerWithRetries(class_3222 player) {
      this.sendToPlayer(player);
      this.scheduleVisibilityRefresh(player);
   }

   /**
    * Example of the dead band: a viewer 60 blocks away (3600 > 3136) is unmarked; at 50 blocks
    * (2500) nothing changes either way; back at 40 blocks (1600 ≤ 2304) and unmarked, they get a
    * full forceRefreshForPlayer. Marked viewers inside 48 blocks are left alone.
    */
   public void tickVisibilityRefresh() {
      if (this.spawned && this.playerEntity != null) {
         ++this.trackingRefreshTicks;
         if (this.trackingRefreshTicks >= TRACKING_REFRESH_INTERVAL_TICKS) {
            this.trackingRefreshTicks = 0;
            for(class_3222 player : this.getViewingPlayers()) {
               UUID viewerId = player.method_5667();
               if (player.method_37908() != this.world) {
                  this.spawnedViewers.remove(viewerId);
               } else {
                  double distanceSquared = player.method_5858(this.playerEntity);
                  if (distanceSquared > TRACKING_RESET_DISTANCE_SQUARED) {
                     this.spawnedViewers.remove(viewerId);
                  } else if (distanceSquared <= TRACKING_RESPAWN_DISTANCE_SQUARED && !this.spawnedViewers.contains(viewerId)) {
                     try {
                        this.forceRefreshForPlayer(player);
                        LOGGER.info("NPC {} reenviado para {} apos retorno ao alcance de tracking", this.gameProfile.getName(), player.method_5477().getString());
                     } catch (Exception e) {
                        LOGGER.warn("Erro ao reenviar NPC {} para {}: {}", this.gameProfile.getName(), player.method_5477().getString(), e.getMessage());
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Both counters advance once per call, so every interval in this class is measured in calls of
    * tick.
    */
   public void tick() {
      this.tickVisibilityRefresh();
      this.tickLookAtPlayerLock();
   }

   /**
    * Does nothing while the lock is off; when no viewer is within 16 blocks the NPC keeps its last
    * rotation.
    */
   private void tickLookAtPlayerLock() {
      if (this.spawned && this.playerEntity != null) {
         if (this.lookAtPlayerLocked) {
            ++this.lookLockTicks;
            if (this.lookLockTicks >= LOOK_LOCK_INTERVAL_TICKS) {
               this.lookLockTicks = 0;
               class_3222 target = this.findNearestLookTarget();
               if (target == null) {
                  return;
               }

               this.rotateTowards(target);
            }
         }
      }
   }

   /**
    * The search starts with the 16-block limit as the best distance, so only closer players
    * qualify; because the comparison is <=, a tie goes to the player later in the list.
    */
   private class_3222 findNearestLookTarget() {
      class_3222 nearestPlayer = null;
      double nearestDistanceSquared = LOOK_LOCK_DISTANCE_SQUARED;
      for(class_3222 player : this.getViewingPlayers()) {
         if (player.method_37908() == this.world) {
            double distanceSquared = player.method_5858(this.playerEntity);
            if (distanceSquared <= nearestDistanceSquared) {
               nearestDistanceSquared = distanceSquared;
               nearestPlayer = player;
            }
         }
      }

      return nearestPlayer;
   }

   /**
    * Yaw comes from atan2(dz, dx) − 90. Example: a target 5 blocks along +Z gives atan2(5, 0) =
    * 90°, so yaw 0; one along +X gives −90. Pitch compares the target's eye-level y with the NPC's
    * y plus its eye offset: 1 block higher at 1 block distance gives −45, so a negative pitch
    * means looking up.
    */
   private void rotateTowards(class_3222 target) {
      double deltaX = target.method_23317() - this.playerEntity.method_23317();
      double deltaY = target.method_23320() - (this.playerEntity.method_23318() + this.playerEntity.method_5751());
      double deltaZ = target.method_23321() - this.playerEntity.method_23321();
      double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
      float yaw = (float)(Math.toDegrees(Math.atan2(deltaZ, deltaX)) - 90.0D);
      float pitch = (float)(-Math.toDegrees(Math.atan2(deltaY, horizontalDistance)));
      this.setRotation(yaw, pitch);
      this.sendRotationPackets(yaw, pitch);
   }

   /**
    * Updates the saved pose along with the entity, so the NPC keeps this rotation until another
    * call changes it.
    */
   private void setRotation(float yaw, float pitch) {
      this.savedYaw = yaw;
      this.savedPitch = pitch;
      this.playerEntity.method_36456(yaw);
      this.playerEntity.method_36457(pitch);
      this.playerEntity.method_5847(yaw);
      this.playerEntity.method_5636(yaw);
   }

   /**
    * Packets go only to marked viewers, because other clients have no entity with this id. The
    * body rotation and head packets share one yaw byte so that head and body stay in line.
    */
   private void sendRotationPackets(float yaw, float pitch) {
      byte yawByte = byteify(yaw);
      byte pitchByte = byteify(pitch);
      class_2684.class_2687 rotatePacket = new class_2684.class_2687(this.playerEntity.method_5628(), yawByte, pitchByte, this.playerEntity.method_24828());
      class_2726 headYawPacket = new class_2726(this.playerEntity, yawByte);
      for(class_3222 player : this.getViewingPlayers()) {
         if (this.spawnedViewers.contains(player.method_5667())) {
            player.field_13987.method_14364(rotatePacket);
            player.field_13987.method_14364(headYawPacket);
         }
      }

   }

   // Converts degrees to the 1/256-turn angle used by rotation packets.
   private static byte byteify(float angle) {
      // Example: 90° gives 64 and −90° gives −64; 180° gives 128, which narrows to −128, the same
      // angle after wrapping. Larger angles wrap too: 450° gives 320, which narrows to 64, as for
      // 90°.
      return (byte)(angle * 256.0F / 360.0F);
   }

   /**
    * The player-info packet goes first so the client knows the profile and skin before the spawn
    * packet names its UUID. Position and then metadata follow; metadata is skipped when the entity
    * has no entries to send.
    */
   private void sendPlayerSpawnPackets(class_3222 player) {
      List<class_3222> npcList = Collections.singletonList(this.playerEntity);
      class_2703 playerInfoPacket = class_2703.method_43886(npcList);
      class_2604 spawnPacket = new class_2604(this.playerEntity.method_5628(), this.playerEntity.method_5667(), this.playerEntity.method_23317(), this.playerEntity.method_23318(), this.playerEntity.method_23321(), this.playerEntity.method_36455(), this.playerEntity.method_36454(), this.playerEntity.method_5864(), 0, this.playerEntity.method_18798(), this.playerEntity.method_5791());
      class_2777 positionPacket = new class_2777(this.playerEntity);
      List<class_2945.class_7834<?>> trackedEntries = this.playerEntity.method_5841().method_46357();
      class_2739 metadataPacket = trackedEntries != null && !trackedEntries.isEmpty() ? new class_2739(this.playerEntity.method_5628(), trackedEntries) : null;
      player.field_13987.method_14364(playerInfoPacket);
      player.field_13987.method_14364(spawnPacket);
      player.field_13987.method_14364(positionPacket);
      if (metadataPacket != null) {
         player.field_13987.method_14364(metadataPacket);
      }

      this.scheduleTabListRemoval(player);
   }

   // Removes the NPC from the viewer's tab list after the skin has had time to load.
   private void scheduleTabListRemoval(class_3222 player) {
      // The timer thread only waits; the send itself is handed to the server thread. Any
      // exception, such as a viewer who has disconnected, is ignored.
      UUID npcUuid = this.playerEntity.method_5667();
      CompletableFuture.delayedExecutor(TAB_LIST_REMOVE_DELAY_SECONDS, TimeUnit.SECONDS).execute(() -> {
         this.world.method_8503().execute(() -> {
            try {
               player.field_13987.method_14364(new class_7828(Collections.singletonList(npcUuid)));
            } catch (Exception e) {
            }

         });
      });
   }

   /**
    * Sends the same packet sequence as the NPC, skipping the position and metadata step for
    * holograms; stands are sent in list order.
    */
   private void sendHologramsToPlayer(class_3222 player) {
      for(class_1531 stand : this.hologramStands) {
         class_2604 standSpawnPacket = new class_2604(stand.method_5628(), stand.method_5667(), stand.method_23317(), stand.method_23318(), stand.method_23321(), stand.method_36455(), stand.method_36454(), stand.method_5864(), 0, stand.method_18798(), stand.method_5791());
         class_2777 standPositionPacket = new class_2777(stand);
         List<class_2945.class_7834<?>> trackedEntries = stand.method_5841().method_46357();
         class_2739 metadataPacket = trackedEntries != null && !trackedEntries.isEmpty() ? new class_2739(stand.method_5628(), trackedEntries) : null;
         player.field_13987.method_14364(standSpawnPacket);
         player.field_13987.method_14364(standPositionPacket);
         if (metadataPacket != null) {
            player.field_13987.method_14364(metadataPacket);
         }
      }

   }

   /**
    * Queues retries for the players present now; players who join later depend on the tick check
    * or on outside calls to sendToPlayerWithRetries.
    */
   private void scheduleVisibilityRefreshForViewers() {
      for(class_3222 player : this.getViewingPlayers()) {
         this.scheduleVisibilityRefresh(player);
      }

   }

   /**
    * Each task looks the viewer up again by UUID on the server thread, so it never acts on a
    * player object from before a reconnect; when nobody with that UUID is found, the viewer is
    * unmarked. Three tasks mean up to three destroy-and-resend cycles per viewer.
    */
   private void scheduleVisibilityRefresh(class_3222 player) {
      if (player != null && this.playerEntity != null && !NPCManager.isNPCEntity(player)) {
         UUID viewerId = player.method_5667();
         for(long delayMs : VISIBILITY_RETRY_DELAYS_MS) {
            CompletableFuture.delayedExecutor(delayMs, TimeUnit.MILLISECONDS).execute(() -> {
               this.world.method_8503().execute(() -> {
                  class_3222 currentPlayer = this.world.method_8503().method_3760().method_14602(viewerId);
                  if (currentPlayer == null) {
                     this.spawnedViewers.remove(viewerId);
                  } else {
                     try {
                        this.forceRefreshForPlayer(currentPlayer);
                     } catch (Exception e) {
                        LOGGER.warn("Erro ao reenviar NPC {} para {}: {}", this.gameProfile.getName(), currentPlayer.method_5477().getString(), e.getMessage());
                     }

                  }
               });
            });
         }

      }
   }

   /**
    * Does nothing once remove has run, so retry tasks still queued at that point are dropped
    * quietly.
    */
   private void forceRefreshForPlayer(class_3222 player) {
      if (this.spawned && this.playerEntity != null && player != null && !NPCManager.isNPCEntity(player)) {
         if (player.method_37908() != this.world) {
            this.spawnedViewers.remove(player.method_5667());
         } else {
            // The destroy comes first so the client never holds two copies of the entity; the
            // removal from the set lets sendToPlayer mark the viewer again.
            this.destroyVisualForPlayer(player);
            this.spawnedViewers.remove(player.method_5667());
            this.sendToPlayer(player);
         }
      }
   }

   /**
    * The NPC is destroyed in one packet, and all hologram ids together in a second one.
    */
   private void destroyVisualForPlayer(class_3222 player) {
      player.field_13987.method_14364(new class_2716(new int[]{this.playerEntity.method_5628()}));
      if (!this.hologramStands.isEmpty()) {
         int[] hologramIds = new int[this.hologramStands.size()];

         for(int i = 0; i < this.hologramStands.size(); ++i) {
            hologramIds[i] = this.hologramStands.get(i).method_5628();
         }

         player.field_13987.method_14364(new class_2716(hologramIds));
      }

   }

   /**
    * Removes the stands from the world and tells each viewer to destroy them, then does the same
    * for the NPC and clears the viewer set. Setting spawned to false stops ticking, retries,
    * teleport and updateLines, and a second call does nothing; playerEntity is kept, so getEntity
    * still returns it.
    */
   public void remove() {
      if (this.spawned && this.playerEntity != null) {
         try {
            for(class_1531 stand : this.hologramStands) {
               stand.method_5650(class_1297.class_5529.field_26999);
               class_2716 destroyStandPacket = new class_2716(new int[]{stand.method_5628()});
               for(class_3222 player : this.getViewingPlayers()) {
                  try {
                     player.field_13987.method_14364(destroyStandPacket);
                  } catch (Exception e) {
                  }
               }
            }

            this.hologramStands.clear();
            class_2716 destroyPacket = new class_2716(new int[]{this.playerEntity.method_5628()});
            for(class_3222 player : this.getViewingPlayers()) {
               try {
                  player.field_13987.method_14364(destroyPacket);
               } catch (Exception e) {
                  LOGGER.warn("Erro ao enviar pacote de remoção para {}: {}", player.method_5477().getString(), e.getMessage());
               }
            }

            this.playerEntity.method_5650(class_1297.class_5529.field_26999);
            this.spawnedViewers.clear();
            this.spawned = false;
            LOGGER.info("NPC {} removido", this.gameProfile.getName());
         } catch (Exception e) {
            LOGGER.error("Erro ao remover NPC: {}", e.getMessage());
         }

      }
   }

   /**
    * Destroys the NPC for every viewer and unmarks everyone, moves the entity, then resends to
    * every viewer with retries. Stands are moved on the server only; viewers get them at the new
    * height through sendToPlayer. Example: y = 64 with three lines puts them at 66.3, 66.6 and
    * 66.9.
    */
   public void teleport(double x, double y, double z, float yaw, float pitch) {
      if (this.spawned && this.playerEntity != null) {
         try {
            this.savedX = x;
            this.savedY = y;
            this.savedZ = z;
            this.savedYaw = yaw;
            this.savedPitch = pitch;
            class_2716 destroyPacket = new class_2716(new int[]{this.playerEntity.method_5628()});
            for(class_3222 player : this.getViewingPlayers()) {
               try {
                  player.field_13987.method_14364(destroyPacket);
               } catch (Exception e) {
                  LOGGER.warn("Erro ao enviar pacote de destruição: {}", e.getMessage());
               }
            }

            this.spawnedViewers.clear();
            // Moves the entity within this same world and then applies the position and rotation
            // setter used in spawn; setRotation below also updates the saved pose and head yaw.
            this.playerEntity.method_14251(this.world, x, y, z, yaw, pitch);
            this.playerEntity.method_5808(x, y, z, yaw, pitch);
            this.setRotation(yaw, pitch);
            double baseY = y + 2.3D;
            double lineSpacing = 0.3D;

            for(int i = 0; i < this.hologramStands.size(); ++i) {
               class_1531 stand = this.hologramStands.get(i);
               double lineY = baseY + i * lineSpacing;
               stand.method_5808(x, lineY, z, 0.0F, 0.0F);
            }

            for(class_3222 player : this.getViewingPlayers()) {
               try {
                  this.sendToPlayerWithRetries(player);
               } catch (Exception e) {
                  LOGGER.warn("Erro ao enviar pacotes de respawn: {}", e.getMessage());
               }
            }

            LOGGER.info("NPC {} teleportado para ({}, {}, {})", this.gameProfile.getName(), x, y, z);
         } catch (Exception e) {
            LOGGER.error("Erro ao iniciar teleporte do NPC: {}", e.getMessage(), e);
         }

      }
   }

   private void restorePosition() {
      if (this.spawned && this.playerEntity != null) {
         try {
            this.playerEntity.method_5808(this.savedX, this.savedY, this.savedZ, this.savedYaw, this.savedPitch);
            this.playerEntity.method_5847(this.savedYaw);
            this.playerEntity.method_5636(this.savedYaw);
         } catch (Exception e) {
            LOGGER.warn("Erro ao restaurar posição do NPC: {}", e.getMessage());
         }

      }
   }

   public GameProfile getGameProfile() {
      return this.gameProfile;
   }

   public String getName() {
      return this.gameProfile.getName();
   }

   public UUID getUUID() {
      return this.gameProfile.getId();
   }

   public class_3222 getEntity() {
      return this.playerEntity;
   }

   public boolean isLookAtPlayerLocked() {
      return this.lookAtPlayerLocked;
   }

   /**
    * Resetting the counter makes the first re-aim come two ticks after the lock is turned on.
    */
   public void setLookAtPlayerLocked(boolean lookAtPlayerLocked) {
      this.lookAtPlayerLocked = lookAtPlayerLocked;
      this.lookLockTicks = 0;
   }

   /**
    * Returns the live list rather than a copy, so changes made by callers also change what
    * teleport, remove and sendToPlayer act on.
    */
   public List<class_1531> getHologramStands() {
      return this.hologramStands;
   }

   /**
    * Replaces every stand rather than editing any of them, so an empty list just removes all
    * lines. The first string is the lowest line: with the NPC at y = 64, three lines sit at 66.3,
    * 66.6 and 66.9. Each "&" becomes "§" so that colour codes written with & take effect.
    */
   public void updateLines(List<String> lines) {
      if (this.spawned && this.playerEntity != null) {
         try {
            for(class_1531 stand : this.hologramStands) {
               stand.method_5650(class_1297.class_5529.field_26999);
               class_2716 destroyPacket = new class_2716(new int[]{stand.method_5628()});
               for(class_3222 player : this.getViewingPlayers()) {
                  try {
                     player.field_13987.method_14364(destroyPacket);
                  } catch (Exception e) {
                  }
               }
            }

            this.hologramStands.clear();
            double npcX = this.playerEntity.method_23317();
            double npcY = this.playerEntity.method_23318();
            double npcZ = this.playerEntity.method_23321();
            double baseY = npcY + 2.3D;
            double lineSpacing = 0.3D;

            for(int i = 0; i < lines.size(); ++i) {
               String line = lines.get(i).replace("&", "§");
               double lineY = baseY + i * lineSpacing;
               class_1531 armorStand = new class_1531(this.world, npcX, lineY, npcZ);
               armorStand.method_5648(true);
               armorStand.method_5875(true);
               armorStand.method_5665(class_2561.method_43470(line));
               armorStand.method_5880(true);
               armorStand.method_5684(true);
               // Sets the marker flag (0x10) on the armor stand.
               armorStand.method_5841().method_12778(class_1531.field_7107, (byte)(armorStand.method_5841().method_12789(class_1531.field_7107) | 16));
               // Added to the world and the list before its packets are sent, so later
               // sendToPlayer and teleport calls include it too. New lines go only to players in
               // the world at this moment; the viewer set is left unchanged.
               this.world.method_8649(armorStand);
               this.hologramStands.add(armorStand);
               // Spawned at the stand's exact position; the block-position form would floor every
               // line to the same block height.
               class_2604 spawnPacket = new class_2604(armorStand.method_5628(), armorStand.method_5667(), armorStand.method_23317(), armorStand.method_23318(), armorStand.method_23321(), armorStand.method_36455(), armorStand.method_36454(), armorStand.method_5864(), 0, armorStand.method_18798(), armorStand.method_5791());
               class_2739 metadataPacket = new class_2739(armorStand.method_5628(), armorStand.method_5841().method_46357());
               for(class_3222 player : this.getViewingPlayers()) {
                  try {
                     player.field_13987.method_14364(spawnPacket);
                     if (metadataPacket != null) {
                        player.field_13987.method_14364(metadataPacket);
                     }
                  } catch (Exception e) {
                     LOGGER.warn("Erro ao enviar pacotes do hologram: {}", e.getMessage());
                  }
               }
            }

            LOGGER.info("Linhas do NPC {} atualizadas ({} linhas, {} armor stands)", this.gameProfile.getName(), lines.size(), this.hologramStands.size());
         } catch (Exception e) {
            LOGGER.error("Erro ao atualizar linhas do NPC: {}", e.getMessage(), e);
         }

      }
   }
}
