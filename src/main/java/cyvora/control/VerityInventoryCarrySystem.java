/*
 * Lets a player carry a Verity as an inventory item. Interacting with a Verity using an empty main
 * hand stores its saved data in a tagged VERITY_ITEM stack, links the two through the player's and
 * the entity's persistent data, and takes the entity out of the world. Using the token on a block,
 * tossing it, or leaving it lying as an item entity brings the Verity back through
 * restoreFromToken, which reuses a still-loaded carried entity or spawns one from the stored
 * state. Per-tick handlers keep the player link and the world in step with the token, and
 * emergencyRestoreAll releases every carried Verity at once.
 */
package cyvora.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.entity.ModEntities;
import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.environment.items.ModItems;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class VerityInventoryCarrySystem {
    /**
     * Flag on a Verity's persistent data that is set by markCarried and removed by
     * restoreCarriedEntity. While it is set, findCarriedVerity will match the entity and the
     * server tick sweep removes it from its level.
     */
    public static final String TAG_CARRIED = "SunnyOpInventoryCarried";
    /**
     * Carrier UUID, written both into the token's tag and into the carried entity's persistent
     * data. cleanDroppedTokens reads it from a dropped token to find the carrier if they are
     * online.
     */
    private static final String TAG_CARRIER = "SunnyOpInventoryCarrier";
    /**
     * Player-side link holding the UUID of the carried Verity. Only one UUID fits, so a player can
     * be linked to at most one Verity, which pickUpVerity enforces.
     */
    private static final String TAG_PLAYER_CARRIED = "SunnyOpInventoryCarriedVerity";
    /**
     * isCarryToken requires this marker and the entity UUID below. The state compound is optional,
     * and spawnFromToken checks for it separately.
     */
    private static final String TAG_TOKEN = "SunnyOpCarriedVerityToken";
    private static final String TAG_TOKEN_ENTITY = "SunnyOpCarriedVerityEntity";
    private static final String TAG_VERITY_STATE = "SunnyOpCarriedVerityState";
    /**
     * These five keys hold a snapshot of the entity's flags from before carrying.
     * restoreCarriedEntity applies the snapshot only if at least one of the keys exists.
     */
    private static final String TAG_PREVIOUS_NO_AI = "SunnyOpCarryPreviousNoAi";
    private static final String TAG_PREVIOUS_NO_GRAVITY = "SunnyOpCarryPreviousNoGravity";
    private static final String TAG_PREVIOUS_INVULNERABLE = "SunnyOpCarryPreviousInvulnerable";
    private static final String TAG_PREVIOUS_INVISIBLE = "SunnyOpCarryPreviousInvisible";
    private static final String TAG_PREVIOUS_NO_PHYSICS = "SunnyOpCarryPreviousNoPhysics";

    private VerityInventoryCarrySystem() {
    }

    /**
     * Runs at highest priority so it can cancel the interaction before other listeners handle the
     * same click on a Verity.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void pickUpVerity(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer carrier) || !(event.getTarget() instanceof VerityEntity verity)
                || !event.getItemStack().m_41619_()) {
            return;
        }
        // Nothing is changed on this side of the level.
        if (event.getLevel().f_46443_) {
            return;
        }
        if (shouldSkipPickup(verity)) {
            return;
        }
        // isCarryingVerity also drops a link whose token is gone, so a lost token does not block
        // new pick-ups.
        if (isCarryingVerity(carrier)) {
            carrier.m_213846_(Component.m_237113_("You already have a Verity with you.").m_130940_(ChatFormatting.YELLOW));
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Adding the token to the inventory is the step that commits the pick-up. If it fails, the
        // method returns before touching the entity and without cancelling, so the interaction
        // still goes on to other handlers.
        ItemStack token = createCarryToken(verity, carrier);
        if (!carrier.m_150109_().m_36054_(token)) {
            carrier.m_213846_(Component.m_237113_("You need one free inventory slot first.").m_130940_(ChatFormatting.RED));
            return;
        }

        // Must run before markCarried, which overwrites the same flags; otherwise the snapshot
        // would record the carried values and restore them later.
        rememberState(verity);
        markCarried(verity, carrier);
        carrier.getPersistentData().m_128362_(TAG_PLAYER_CARRIED, verity.m_20148_());
        verity.m_146870_();
        carrier.m_284548_().m_5594_(null, carrier.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.45F, 1.25F);
        carrier.m_213846_(Component.m_237113_("Verity is now in your inventory.").m_130940_(ChatFormatting.GREEN));
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Restores the carried Verity at a position derived from the clicked block and face. The
     * player link is then cleared unconditionally because clearFromCarrier is true.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void placeCarriedVerity(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer carrier)) {
            return;
        }

        ItemStack token = event.getItemStack();
        if (!isCarryToken(token)) {
            return;
        }
        // No Verity is restored on this side, but the event is still cancelled so the click does
        // not fall through to block or item use.
        if (event.getLevel().f_46443_) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        BlockPos placePos = event.getPos().m_121945_(event.getFace());
        Vec3 position = Vec3.m_82539_(placePos);
        // The restore happens before the token stack is changed, because restoreFromToken reads
        // the entity UUID and saved state from the token's tag.
        restoreFromToken(carrier.m_284548_(), carrier, token, position, true);
        token.m_41774_(1);
        carrier.m_284548_().m_5594_(null, placePos, SoundEvents.f_12015_, SoundSource.PLAYERS, 0.8F, 1.0F);
        // Denying both block use and item use, as well as cancelling, keeps the token from being
        // used as an ordinary item on this click.
        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Checks the link once per player tick, at the END phase only. If no matching token remains in
     * the two inventory lists, the Verity is put back 0.1 above the player (player at y 64.0 gives
     * y 64.1). The link is cleared even when no carried entity is found.
     */
    @SubscribeEvent
    public static void keepCarriedVerityWithPlayer(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer carrier) || !carrier.getPersistentData().m_128403_(TAG_PLAYER_CARRIED)) {
            return;
        }

        UUID verityId = carrier.getPersistentData().m_128342_(TAG_PLAYER_CARRIED);
        ItemStack token = findCarryToken(carrier, verityId);
        if (token.m_41619_()) {
            // The token is gone, so let the Verity back out next to the player
            VerityEntity carried = findCarriedVerity(carrier, verityId);
            if (carried != null) {
                restoreCarriedEntity(carried, carrier.m_20182_().m_82520_(0.0D, 0.1D, 0.0D));
            }
            carrier.getPersistentData().m_128473_(TAG_PLAYER_CARRIED);
            return;
        }

        // While the token is held, any leftover world entity is discarded
        VerityEntity carried = findCarriedVerity(carrier, verityId);
        if (carried != null) {
            carried.m_146870_();
        }
    }

    /**
     * A tossed token never stays as a world item. The Verity appears where the item entity is, and
     * then the item entity is removed.
     */
    @SubscribeEvent
    public static void restoreDroppedCarryToken(ItemTossEvent event) {
        ItemEntity dropped = event.getEntity();
        ItemStack stack = dropped.m_32055_();
        if (!isCarryToken(stack) || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        // clearFromCarrier is false, so the player link is cleared only when it names this token's
        // Verity.
        restoreFromToken(player.m_284548_(), player, stack, dropped.m_20182_(), false);
        dropped.m_146870_();
    }

    /**
     * Runs every server tick, at the END phase, over every entity in every level.
     */
    @SubscribeEvent
    public static void cleanDroppedTokens(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            // Entities are copied into a list first, so spawning and removing entities during the
            // loop does not change the collection being walked.
            List<Entity> entities = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                entities.add(entity);
            }

            for (Entity entity : entities) {
                // A Verity that still carries the flag in the world is removed, not restored,
                // because while carried it should exist only as token data.
                if (entity instanceof VerityEntity verity && isInventoryCarried(verity)) {
                    verity.m_146870_();
                    continue;
                }

                if (entity instanceof ItemEntity itemEntity && isCarryToken(itemEntity.m_32055_())) {
                    // When the token has no carrier UUID or that player is offline, carrier is
                    // null. restoreFromToken then searches through this level's server and spawns
                    // in this level.
                    UUID carrierId = itemEntity.m_32055_().m_41783_().m_128403_(TAG_CARRIER)
                            ? itemEntity.m_32055_().m_41783_().m_128342_(TAG_CARRIER) : null;
                    ServerPlayer carrier = carrierId == null ? null : event.getServer().m_6846_().m_11259_(carrierId);
                    restoreFromToken(level, carrier, itemEntity.m_32055_(), itemEntity.m_20182_(), false);
                    itemEntity.m_146870_();
                }
            }
        }
    }

    /**
     * Returns how many Verities it released. For each online player, the linked token is restored,
     * or else the loaded carried entity is released next to them. Then every other token in their
     * inventory is restored and the link is dropped. Finally, token item entities and carried-flag
     * Verities in all levels are restored where they stand. Example: one player with one token,
     * plus one token lying in a level, gives 2.
     */
    public static int emergencyRestoreAll(MinecraftServer server) {
        int restored = 0;

        for (ServerPlayer carrier : server.m_6846_().m_11314_()) {
            if (carrier.getPersistentData().m_128403_(TAG_PLAYER_CARRIED)) {
                UUID verityId = carrier.getPersistentData().m_128342_(TAG_PLAYER_CARRIED);
                ItemStack token = findCarryToken(carrier, verityId);
                if (!token.m_41619_()) {
                    restored += restoreCarryTokenFromInventory(carrier, token);
                } else {
                    VerityEntity carried = findCarriedVerity(carrier, verityId);
                    if (carried != null) {
                        restoreCarriedEntity(carried, carrier.m_20182_().m_82520_(0.0D, 0.1D, 0.0D));
                        restored++;
                    }
                    carrier.getPersistentData().m_128473_(TAG_PLAYER_CARRIED);
                }
            }

            restored += restoreCarryTokensFromInventory(carrier);
            // The link is cleared for every online player, whichever branch ran above.
            carrier.getPersistentData().m_128473_(TAG_PLAYER_CARRIED);
        }

        for (ServerLevel level : server.m_129785_()) {
            List<Entity> entities = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                entities.add(entity);
            }

            for (Entity entity : entities) {
                if (entity instanceof ItemEntity itemEntity && isCarryToken(itemEntity.m_32055_())) {
                    // With no carrier, the entity is found through the level's server or spawned
                    // in that level.
                    restoreFromToken(level, null, itemEntity.m_32055_(), itemEntity.m_20182_(), false);
                    itemEntity.m_146870_();
                    restored++;
                } else if (entity instanceof VerityEntity verity && isInventoryCarried(verity)) {
                    // Unlike the tick sweep, this path releases the carried entity in place
                    // instead of removing it.
                    restoreCarriedEntity(verity, verity.m_20182_());
                    restored++;
                }
            }
        }

        return restored;
    }

    public static boolean isInventoryCarried(VerityEntity verity) {
        return verity.getPersistentData().m_128471_(TAG_CARRIED);
    }

    /**
     * Every caller of restoreFromToken checks this first, which is why restoreFromToken can read
     * the entity UUID from the tag without checking.
     */
    public static boolean isCarryToken(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_150930_(ModItems.VERITY_ITEM.get())
                && stack.m_41782_()
                && stack.m_41783_().m_128471_(TAG_TOKEN)
                && stack.m_41783_().m_128403_(TAG_TOKEN_ENTITY);
    }

    /**
     * Refuses Verities that are already carried or that are in a special state tracked by another
     * system.
     */
    private static boolean shouldSkipPickup(VerityEntity verity) {
        return verity.isMonstrous()
                || isInventoryCarried(verity)
                || BodyguardSystem.isHeadCompanion(verity)
                || AscensionSystem.isNonCollidingVerity(verity)
                || VerityDeliverySystem.isBoxed(verity)
                || MorphSystem.isMorphBody(verity);
    }

    /**
     * Returns true only if the link exists and a matching token is still in the inventory. As a
     * side effect, it clears a link whose token is missing.
     */
    private static boolean isCarryingVerity(ServerPlayer player) {
        if (!player.getPersistentData().m_128403_(TAG_PLAYER_CARRIED)) {
            return false;
        }

        UUID verityId = player.getPersistentData().m_128342_(TAG_PLAYER_CARRIED);
        if (!findCarryToken(player, verityId).m_41619_()) {
            return true;
        }

        player.getPersistentData().m_128473_(TAG_PLAYER_CARRIED);
        return false;
    }

    /**
     * The state is captured before rememberState and markCarried run, so it holds none of the
     * carry or snapshot keys those two write. The variant is stored next to the saved entity data
     * in the same compound.
     */
    private static ItemStack createCarryToken(VerityEntity verity, ServerPlayer carrier) {
        CompoundTag state = new CompoundTag();
        verity.m_20240_(state);
        state.m_128359_("VerityVariant", verity.getVariant());

        ItemStack token = new ItemStack(ModItems.VERITY_ITEM.get());
        CompoundTag tokenTag = token.m_41784_();
        tokenTag.m_128379_(TAG_TOKEN, true);
        tokenTag.m_128362_(TAG_TOKEN_ENTITY, verity.m_20148_());
        tokenTag.m_128362_(TAG_CARRIER, carrier.m_20148_());
        tokenTag.m_128365_(TAG_VERITY_STATE, state.m_6426_());
        return token;
    }

    /**
     * Records the current flags into the entity's persistent data; restoreCarriedEntity reads them
     * back later.
     */
    private static void rememberState(VerityEntity verity) {
        CompoundTag tag = verity.getPersistentData();
        tag.m_128379_(TAG_PREVIOUS_NO_AI, verity.m_21525_());
        tag.m_128379_(TAG_PREVIOUS_NO_GRAVITY, verity.m_20068_());
        tag.m_128379_(TAG_PREVIOUS_INVULNERABLE, verity.m_20147_());
        tag.m_128379_(TAG_PREVIOUS_INVISIBLE, verity.m_20145_());
        tag.m_128379_(TAG_PREVIOUS_NO_PHYSICS, verity.f_19794_);
    }

    /**
     * Sets the carried flag and carrier UUID, then puts the entity into its hidden carried form by
     * changing the properties that restoreCarriedEntity later resets from the snapshot. It also
     * clears the target, stops navigation and zeroes velocity.
     */
    private static void markCarried(VerityEntity verity, ServerPlayer carrier) {
        CompoundTag tag = verity.getPersistentData();
        tag.m_128379_(TAG_CARRIED, true);
        tag.m_128362_(TAG_CARRIER, carrier.m_20148_());

        verity.m_6842_(true);
        verity.m_20242_(true);
        verity.m_20331_(true);
        verity.f_19794_ = true;
        verity.m_8127_();
        verity.m_6710_(null);
        verity.m_21573_().m_26573_();
        verity.m_20256_(Vec3.f_82478_);
    }

    private static void anchorToCarrier(VerityEntity verity, ServerPlayer carrier) {
        verity.m_6842_(true);
        verity.m_20242_(true);
        verity.m_20331_(true);
        verity.f_19794_ = true;
        verity.m_6710_(null);
        verity.m_21573_().m_26573_();
        verity.m_20256_(Vec3.f_82478_);

        double y = carrier.m_20188_() - verity.m_20192_();
        if (verity.m_9236_() == carrier.m_284548_()) {
            verity.m_6034_(carrier.m_20185_(), y, carrier.m_20189_());
        } else {
            verity.m_264318_(carrier.m_284548_(), carrier.m_20185_(), y, carrier.m_20189_(), Set.of(), carrier.m_146908_(), carrier.m_146909_());
        }

        float yaw = carrier.m_6080_();
        verity.m_146922_(yaw);
        verity.m_5616_(yaw);
        verity.m_5618_(yaw);
        verity.m_146926_(carrier.m_146909_());
    }

    /**
     * Finds the loaded carried entity by the token's UUID across all levels of the carrier's
     * server, or of fallbackLevel's server when there is no carrier. If none is found, it spawns
     * one from the token in the carrier's level, or in fallbackLevel.
     */
    private static void restoreFromToken(ServerLevel fallbackLevel, ServerPlayer carrier, ItemStack token, Vec3 position, boolean clearFromCarrier) {
        UUID verityId = token.m_41783_().m_128342_(TAG_TOKEN_ENTITY);
        VerityEntity carried = carrier == null ? findCarriedVerity(fallbackLevel, verityId) : findCarriedVerity(carrier, verityId);
        if (carried == null && carrier != null) {
            carried = spawnFromToken(carrier.m_284548_(), token, position);
        } else if (carried == null) {
            carried = spawnFromToken(fallbackLevel, token, position);
        }

        // Spawning can fail and yield null. Nothing is moved in that case, but the link handling
        // below still runs.
        if (carried != null) {
            restoreCarriedEntity(carried, position);
        }

        // Without clearFromCarrier, the link is cleared only when it names this token's UUID, so
        // tossing a token for another Verity leaves the current link intact.
        if (clearFromCarrier && carrier != null) {
            carrier.getPersistentData().m_128473_(TAG_PLAYER_CARRIED);
        } else if (carrier != null && carrier.getPersistentData().m_128403_(TAG_PLAYER_CARRIED)
                && carrier.getPersistentData().m_128342_(TAG_PLAYER_CARRIED).equals(verityId)) {
            carrier.getPersistentData().m_128473_(TAG_PLAYER_CARRIED);
        }
    }

    /**
     * Returns null if the entity cannot be created or the level does not accept it.
     */
    private static VerityEntity spawnFromToken(ServerLevel level, ItemStack token, Vec3 position) {
        VerityEntity verity = ModEntities.VERITY_ENTITY.get().m_20615_(level);
        if (verity == null) {
            return null;
        }

        CompoundTag tag = token.m_41783_();
        if (tag != null && tag.m_128425_(TAG_VERITY_STATE, Tag.TAG_COMPOUND)) {
            verity.m_20258_(tag.m_128469_(TAG_VERITY_STATE).m_6426_());
        }

        // The position is set after loading, so the target position replaces the position stored
        // in the saved state.
        verity.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, 0.0F, 0.0F);
        if (!level.m_7967_(verity)) {
            return null;
        }
        return verity;
    }

    /**
     * Reads the snapshot before deleting its keys. If no key exists, as for a Verity spawned from
     * a token, its flags are left as loaded instead of being forced to false. Example: a snapshot
     * with only no-gravity true restores no-gravity true and the other four to false.
     */
    private static void restoreCarriedEntity(VerityEntity verity, Vec3 position) {
        CompoundTag tag = verity.getPersistentData();
        boolean hasPreviousState = tag.m_128441_(TAG_PREVIOUS_NO_AI)
                || tag.m_128441_(TAG_PREVIOUS_NO_GRAVITY)
                || tag.m_128441_(TAG_PREVIOUS_INVULNERABLE)
                || tag.m_128441_(TAG_PREVIOUS_INVISIBLE)
                || tag.m_128441_(TAG_PREVIOUS_NO_PHYSICS);

        boolean previousNoAi = tag.m_128471_(TAG_PREVIOUS_NO_AI);
        boolean previousNoGravity = tag.m_128471_(TAG_PREVIOUS_NO_GRAVITY);
        boolean previousInvulnerable = tag.m_128471_(TAG_PREVIOUS_INVULNERABLE);
        boolean previousInvisible = tag.m_128471_(TAG_PREVIOUS_INVISIBLE);
        boolean previousNoPhysics = tag.m_128471_(TAG_PREVIOUS_NO_PHYSICS);

        // Removing the carried flag makes findCarriedVerity and the tick sweeps ignore the
        // released entity from now on.
        tag.m_128473_(TAG_CARRIED);
        tag.m_128473_(TAG_CARRIER);
        tag.m_128473_(TAG_PREVIOUS_NO_AI);
        tag.m_128473_(TAG_PREVIOUS_NO_GRAVITY);
        tag.m_128473_(TAG_PREVIOUS_INVULNERABLE);
        tag.m_128473_(TAG_PREVIOUS_INVISIBLE);
        tag.m_128473_(TAG_PREVIOUS_NO_PHYSICS);

        if (hasPreviousState) {
            verity.m_21557_(previousNoAi);
            verity.m_20242_(previousNoGravity);
            verity.m_20331_(previousInvulnerable);
            verity.m_6842_(previousInvisible);
            verity.f_19794_ = previousNoPhysics;
        }

        verity.m_20256_(Vec3.f_82478_);
        verity.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    /**
     * Searches two inventory lists in order and returns the first match. Callers test for
     * emptiness rather than null, because the fallback is the shared empty stack.
     */
    private static ItemStack findCarryToken(ServerPlayer player, UUID verityId) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isTokenFor(stack, verityId)) {
                return stack;
            }
        }

        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (isTokenFor(stack, verityId)) {
                return stack;
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Restores every token in the two lists, whatever Verity it names, counting one per token.
     */
    private static int restoreCarryTokensFromInventory(ServerPlayer carrier) {
        int restored = 0;
        for (ItemStack stack : carrier.m_150109_().f_35974_) {
            restored += restoreCarryTokenFromInventory(carrier, stack);
        }
        for (ItemStack stack : carrier.m_150109_().f_35976_) {
            restored += restoreCarryTokenFromInventory(carrier, stack);
        }
        return restored;
    }

    private static int restoreCarryTokenFromInventory(ServerPlayer carrier, ItemStack token) {
        if (!isCarryToken(token)) {
            return 0;
        }

        // Place the Verity a short distance in front of the player, on the horizontal plane
        Vec3 look = carrier.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking almost straight up or down leaves almost no horizontal part, so the +X direction
        // is used instead. For example, a look vector of (0, -1, 0) places the Verity 1.75 along
        // +X from the player.
        if (flat.m_82556_() < 0.001D) {
            flat = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            flat = flat.m_82541_();
        }
        Vec3 position = carrier.m_20182_().m_82549_(flat.m_82490_(1.75D));
        restoreFromToken(carrier.m_284548_(), carrier, token, position, true);
        token.m_41774_(1);
        return 1;
    }

    /**
     * isCarryToken is checked first, so the tag and UUID reads after it are never reached on a
     * stack that is not a token.
     */
    private static boolean isTokenFor(ItemStack stack, UUID verityId) {
        return isCarryToken(stack) && stack.m_41783_().m_128342_(TAG_TOKEN_ENTITY).equals(verityId);
    }

    /**
     * Matches only an entity that still has the carried flag, so a Verity that was already
     * released is never returned.
     */
    private static VerityEntity findCarriedVerity(ServerPlayer carrier, UUID verityId) {
        for (ServerLevel level : carrier.f_8924_.m_129785_()) {
            Entity entity = level.m_8791_(verityId);
            if (entity instanceof VerityEntity verity && isInventoryCarried(verity)) {
                return verity;
            }
        }
        return null;
    }

    /**
     * Same search as above, but through the level's server, for callers that have no carrier
     * player.
     */
    private static VerityEntity findCarriedVerity(ServerLevel fallbackLevel, UUID verityId) {
        for (ServerLevel level : fallbackLevel.m_7654_().m_129785_()) {
            Entity entity = level.m_8791_(verityId);
            if (entity instanceof VerityEntity verity && isInventoryCarried(verity)) {
                return verity;
            }
        }
        return null;
    }
}
