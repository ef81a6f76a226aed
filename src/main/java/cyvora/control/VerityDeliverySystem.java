/*
 * Packs a Verity into a box entity owned by an operator, pins it to that box every server tick,
 * moves the box beside the nearest door, and releases it after a delayed opening. All state lives
 * in persistent-data tags on both entities: the box records its Verity and owner, while the Verity
 * records its box, its owner and the flags and variant it had before boxing. putInBox saves that
 * state with rememberState before freezeInBox overwrites it, and every release path goes through
 * restoreState, which reapplies the saved values and clears the Verity's tags. A right-click on a
 * delivery box starts a 40-tick countdown that serverTick advances until tickOpeningBox frees the
 * Verity and discards the box.
 */
package cyvora.control;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.entity.ModEntities;
import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.entity.veritybox.BoxEntity;
import varmite.verity.environment.sounds.ModSounds;

/** Packs Verities into operator-owned boxes and moves those boxes next to the nearest door. */
@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class VerityDeliverySystem {
    /**
     * Persistent-data keys: the box holds this marker, its Verity's UUID and the owner, while the
     * Verity holds TAG_BOXED, its box's UUID and the same owner key.
     */
    private static final String TAG_DELIVERY_BOX = "VerityOpDeliveryBox";
    private static final String TAG_BOXED_VERITY = "VerityOpBoxedVerity";
    private static final String TAG_DELIVERY_OWNER = "VerityOpDeliveryOwner";
    private static final String TAG_BOXED = "VerityOpBoxed";
    private static final String TAG_BOX_UUID = "VerityOpDeliveryBoxUuid";
    /**
     * Box-side opening state: a flag that blocks repeated clicks and the countdown that serverTick
     * decrements.
     */
    private static final String TAG_OPENING = "VerityOpDeliveryOpening";
    private static final String TAG_OPEN_TICKS = "VerityOpDeliveryOpenTicks";
    /**
     * Values captured by rememberState before boxing, read back by restoreState and then removed
     * by clearDeliveryTags.
     */
    private static final String TAG_PREVIOUS_NO_AI = "VerityOpPreviousNoAi";
    private static final String TAG_PREVIOUS_NO_GRAVITY = "VerityOpPreviousNoGravity";
    private static final String TAG_PREVIOUS_INVULNERABLE = "VerityOpPreviousInvulnerable";
    private static final String TAG_PREVIOUS_INVISIBLE = "VerityOpPreviousInvisible";
    private static final String TAG_PREVIOUS_NO_PHYSICS = "VerityOpPreviousNoPhysics";
    private static final String TAG_PREVIOUS_VARIANT = "VerityOpPreviousVariant";
    /**
     * Half-extents of the door search, so the scanned region is 97 x 33 x 97 = 310,497 block
     * positions around the box.
     */
    private static final int DOOR_HORIZONTAL_RADIUS = 48;
    private static final int DOOR_VERTICAL_RADIUS = 16;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private VerityDeliverySystem() {
    }

    /**
     * Resolves the entity id in the operator's current level and rejects anything that is not a
     * plain Verity, including head companions and morph bodies.
     */
    public static void putInBox(ServerPlayer operator, int entityId) {
        Entity target = operator.m_284548_().m_6815_(entityId);
        if (!(target instanceof VerityEntity verity) || BodyguardSystem.isHeadCompanion(verity) || MorphSystem.isMorphBody(verity)) {
            operator.m_213846_(Component.m_237113_("Target a normal Verity before putting him in a box.").m_130940_(ChatFormatting.RED));
            return;
        }
        // Without this check a second boxing would run rememberState on an already frozen Verity,
        // saving the frozen flags as the previous ones, so a later restore would leave it frozen.
        if (isBoxed(verity)) {
            operator.m_213846_(Component.m_237113_("This Verity is already in a box.").m_130940_(ChatFormatting.YELLOW));
            return;
        }

        ServerLevel level = operator.m_284548_();
        // Creation can yield null, which is reported to the operator instead of failing later.
        BoxEntity box = ModEntities.BOX_ENTITY.get().m_20615_(level);
        if (box == null) {
            operator.m_213846_(Component.m_237113_("The Verity box could not be created.").m_130940_(ChatFormatting.RED));
            return;
        }

        // The box takes the Verity's position and both rotation angles, so it appears exactly
        // where the Verity stood.
        box.m_7678_(verity.m_20185_(), verity.m_20186_(), verity.m_20189_(), verity.m_146908_(), verity.m_146909_());
        // Makes the box invulnerable, using the same setter that restoreState uses for the
        // Verity's invulnerable flag.
        box.m_20331_(true);
        box.m_20088_().m_135381_(BoxEntity.HAS_CLICKED, true);
        // The box is linked to its Verity and owner here; the Verity gets the reverse link below,
        // so lookups work from either side.
        box.getPersistentData().m_128379_(TAG_DELIVERY_BOX, true);
        box.getPersistentData().m_128362_(TAG_BOXED_VERITY, verity.m_20148_());
        box.getPersistentData().m_128362_(TAG_DELIVERY_OWNER, operator.m_20148_());
        // Must run before freezeInBox, otherwise the saved values would be the frozen ones.
        rememberState(verity);
        verity.getPersistentData().m_128379_(TAG_BOXED, true);
        verity.getPersistentData().m_128362_(TAG_BOX_UUID, box.m_20148_());
        verity.getPersistentData().m_128362_(TAG_DELIVERY_OWNER, operator.m_20148_());
        freezeInBox(verity, box);

        // If the level does not add the box, restoreState puts the Verity back at its own position
        // and clears the tags just written, leaving nothing boxed.
        if (!level.m_7967_(box)) {
            restoreState(verity, verity.m_20182_());
            operator.m_213846_(Component.m_237113_("The Verity box could not be placed.").m_130940_(ChatFormatting.RED));
            return;
        }

        level.m_5594_(null, box.m_20183_(), ModSounds.BOX_CLICK.get(), SoundSource.BLOCKS, 0.9F, 1.0F);
        level.m_8767_(ParticleTypes.f_123759_, box.m_20185_(), box.m_20186_() + 0.5D, box.m_20189_(), 14, 0.35D, 0.35D, 0.35D, 0.03D);
        operator.m_213846_(Component.m_237113_("Verity is safely packed. Use Deliver to Nearest Door.").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Finds the operator's boxed Verity, searches for a door around the box's block, then
     * teleports the box to a spot next to that door.
     */
    public static void deliverToNearestDoor(ServerPlayer operator, int entityId) {
        Delivery delivery = resolveDelivery(operator, entityId);
        if (delivery == null) {
            operator.m_213846_(Component.m_237113_("No boxed Verity belonging to you was found.").m_130940_(ChatFormatting.RED));
            return;
        }
        BlockPos door = findNearestDoor(delivery.level(), delivery.box().m_20183_());
        if (door == null) {
            // Only the horizontal radius is reported; the vertical search reaches 16 blocks up and
            // down.
            operator.m_213846_(Component.m_237113_("No door was found within " + DOOR_HORIZONTAL_RADIUS + " blocks of the Verity box.").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        BlockPos deliveryPos = findDeliveryPosition(delivery.level(), door);
        Vec3 destination = Vec3.m_82539_(deliveryPos);
        // The box is moved within the level it already occupies, which resolveDelivery may have
        // found outside the operator's level.
        delivery.box().m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        // Re-pins the Verity right away so it follows the box now instead of on the next server
        // tick.
        freezeInBox(delivery.verity(), delivery.box());
        delivery.level().m_8767_(ParticleTypes.f_123759_, destination.f_82479_, destination.f_82480_ + 0.6D, destination.f_82481_, 16, 0.4D, 0.45D, 0.4D, 0.04D);
        delivery.level().m_5594_(null, deliveryPos, ModSounds.BOX_CLICK.get(), SoundSource.BLOCKS, 0.7F, 1.1F);
        // The coordinates shown are those of the door's lower half, not the delivery spot beside
        // it.
        operator.m_213846_(Component.m_237113_("The Verity box was delivered outside the nearest door at " + door.m_123341_() + ", " + door.m_123342_() + ", " + door.m_123343_() + ". Right-click the box to open it.").m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Releases every Verity boxed for this operator in all levels and returns how many were
     * released; owned boxes whose Verity cannot be found are left untouched.
     */
    public static int restoreOwnedDeliveries(ServerPlayer operator) {
        int restored = 0;
        for (ServerLevel level : operator.f_8924_.m_129785_()) {
            // The entity list is copied first because restoring moves Verities and discarding
            // removes boxes during the loop.
            List<Entity> entities = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                entities.add(entity);
            }
            for (Entity entity : entities) {
                if (!(entity instanceof VerityEntity verity) || !isOwnedBoxedVerity(verity, operator.m_20148_())) {
                    continue;
                }
                BoxEntity box = findBox(level, verity);
                // The Verity is released at the box's position when the box is still in this
                // level, otherwise wherever it stands.
                Vec3 position = box != null ? box.m_20182_() : verity.m_20182_();
                restoreState(verity, position);
                if (box != null) {
                    box.m_146870_();
                }
                restored++;
            }
        }
        return restored;
    }

    /**
     * Releases boxed Verities of every owner and also gathers delivery boxes that have no Verity,
     * returning only the number of Verities released.
     */
    public static int restoreAllDeliveries(MinecraftServer server) {
        int restored = 0;
        List<BoxEntity> boxesToDiscard = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            List<Entity> entities = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                entities.add(entity);
            }
            for (Entity entity : entities) {
                if (entity instanceof VerityEntity verity && isBoxed(verity)) {
                    BoxEntity box = findBox(level, verity);
                    Vec3 position = box == null ? verity.m_20182_() : box.m_20182_();
                    restoreState(verity, position);
                    if (box != null) {
                        // Boxes are discarded after all levels are scanned, so a box found through
                        // its Verity and again as an entity is only collected here.
                        boxesToDiscard.add(box);
                    }
                    restored++;
                } else if (entity instanceof BoxEntity box && isDeliveryBox(box)) {
                    boxesToDiscard.add(box);
                }
            }
        }
        for (BoxEntity box : boxesToDiscard) {
            // A box can be listed twice, once through its Verity and once on its own, so the
            // removal check avoids discarding it a second time.
            if (!box.m_213877_()) {
                box.m_146870_();
            }
        }
        return restored;
    }

    /**
     * Counts delivery boxes owned by the operator in every level, including boxes already opening;
     * it counts boxes, not Verities.
     */
    public static int countDeliveries(ServerPlayer operator) {
        int count = 0;
        for (ServerLevel level : operator.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof BoxEntity box && isDeliveryBox(box) && isOwnedBy(box, operator.m_20148_())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A missing tag reads as false, so a Verity that was never boxed is reported as not boxed.
     */
    public static boolean isBoxed(VerityEntity verity) {
        return verity.getPersistentData().m_128471_(TAG_BOXED);
    }

    /**
     * Runs at highest priority and cancels the interaction for any delivery box, so the box's
     * normal interaction never runs for these boxes.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventOriginalBoxOpening(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof BoxEntity box) || !isDeliveryBox(box)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Returns early on the level flag, or when an opening is already under way, so repeated
        // clicks during the countdown do not restart it.
        if (event.getLevel().f_46443_ || box.getPersistentData().m_128471_(TAG_OPENING)) {
            return;
        }
        box.getPersistentData().m_128379_(TAG_OPENING, true);
        // Forty ticks is two seconds at the normal 20 ticks per second; tickOpeningBox decrements
        // before it tests, so the release happens on the fortieth tick after the click.
        box.getPersistentData().m_128405_(TAG_OPEN_TICKS, 40);
        box.triggerOpen();
        event.getLevel().m_5594_(null, box.m_20183_(), ModSounds.BOX_CLICK.get(), SoundSource.BLOCKS, 0.9F, 1.0F);
    }

    /**
     * Works only in the END phase, so each box and Verity is handled once per server tick.
     */
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (ServerLevel level : event.getServer().m_129785_()) {
            // Copied because tickOpeningBox discards boxes and restoreState moves Verities while
            // the loop runs.
            List<Entity> entities = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                entities.add(entity);
            }
            for (Entity entity : entities) {
                if (entity instanceof BoxEntity box && isDeliveryBox(box) && box.getPersistentData().m_128471_(TAG_OPENING)) {
                    tickOpeningBox(level, box);
                } else if (entity instanceof VerityEntity verity && verity.getPersistentData().m_128471_(TAG_BOXED)) {
                    // Keep boxed Verities pinned to their box; release them if the box is gone.
                    BoxEntity box = findBox(level, verity);
                    // findBox searches only this level, so a box that is missing, in another level
                    // or no longer marked as a delivery box releases the Verity where it stands.
                    if (box == null || !isDeliveryBox(box)) {
                        restoreState(verity, verity.m_20182_());
                        continue;
                    }
                    // Re-applying the freeze every tick undoes any movement or AI change since the
                    // last tick and keeps the Verity on the box's coordinates.
                    freezeInBox(verity, box);
                }
            }
        }
    }

    private static void tickOpeningBox(ServerLevel level, BoxEntity box) {
        // The countdown is written back before the test; a missing tag reads as 0, so a box
        // flagged as opening without a count opens on its first tick.
        int ticks = box.getPersistentData().m_128451_(TAG_OPEN_TICKS) - 1;
        box.getPersistentData().m_128405_(TAG_OPEN_TICKS, ticks);
        if (ticks > 0) {
            return;
        }
        VerityEntity verity = null;
        // The box is discarded even when its Verity is not found in this level, in which case
        // nothing is released here.
        if (box.getPersistentData().m_128403_(TAG_BOXED_VERITY)) {
            Entity boxed = level.m_8791_(box.getPersistentData().m_128342_(TAG_BOXED_VERITY));
            if (boxed instanceof VerityEntity found) {
                verity = found;
            }
        }
        Vec3 position = box.m_20182_();
        if (verity != null) {
            restoreState(verity, position);
            // Runs after restoreState, so the Verity already has its previous flags and variant
            // when the drop starts.
            verity.triggerBoxDrop();
        }
        box.m_146870_();
        level.m_5594_(null, BlockPos.m_274446_(position), ModSounds.BOX_OPEN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123759_, position.f_82479_, position.f_82480_ + 0.6D, position.f_82481_, 24, 0.45D, 0.55D, 0.45D, 0.05D);
    }

    /**
     * Prefers the entity the operator targeted if it is their boxed Verity with a box in the same
     * level; otherwise picks the nearest owned delivery box whose Verity is alive.
     */
    private static Delivery resolveDelivery(ServerPlayer operator, int entityId) {
        Entity target = operator.m_284548_().m_6815_(entityId);
        if (target instanceof VerityEntity verity && isOwnedBoxedVerity(verity, operator.m_20148_())) {
            BoxEntity box = findBox(operator.m_284548_(), verity);
            if (box != null) {
                return new Delivery(operator.m_284548_(), box, verity);
            }
        }
        Delivery nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (ServerLevel level : operator.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof BoxEntity box) || !isDeliveryBox(box) || !isOwnedBy(box, operator.m_20148_()) || !box.getPersistentData().m_128403_(TAG_BOXED_VERITY)) {
                    continue;
                }
                Entity boxed = level.m_8791_(box.getPersistentData().m_128342_(TAG_BOXED_VERITY));
                if (boxed instanceof VerityEntity verity) {
                    // Boxes in other levels get the maximum distance, so they win only while no
                    // candidate has been set; any box in the operator's level then replaces them,
                    // and the first such box found is kept.
                    double distance = level == operator.m_284548_() ? box.m_20280_(operator) : Double.MAX_VALUE;
                    if (nearest == null || distance < nearestDistance) {
                        nearest = new Delivery(level, box, verity);
                        nearestDistance = distance;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Looks the box up by UUID in the given level only; a missing key or a non-box entity yields
     * null.
     */
    private static BoxEntity findBox(ServerLevel level, VerityEntity verity) {
        if (!verity.getPersistentData().m_128403_(TAG_BOX_UUID)) {
            return null;
        }
        Entity entity = level.m_8791_(verity.getPersistentData().m_128342_(TAG_BOX_UUID));
        return entity instanceof BoxEntity box ? box : null;
    }

    /**
     * Scans every block in the region and keeps only lower door halves, so each door is counted
     * once; on equal distances the first door found stays.
     */
    private static BlockPos findNearestDoor(ServerLevel level, BlockPos origin) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        BlockPos min = origin.m_7918_(-DOOR_HORIZONTAL_RADIUS, -DOOR_VERTICAL_RADIUS, -DOOR_HORIZONTAL_RADIUS);
        BlockPos max = origin.m_7918_(DOOR_HORIZONTAL_RADIUS, DOOR_VERTICAL_RADIUS, DOOR_HORIZONTAL_RADIUS);
        for (BlockPos candidate : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(candidate);
            if (!(state.m_60734_() instanceof DoorBlock) || !state.m_61138_(DoorBlock.f_52730_) || state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) {
                continue;
            }
            double distance = candidate.m_123331_(origin);
            if (distance < nearestDistance) {
                // The positions from the box iteration are reused as the loop advances, so an
                // immutable copy is stored.
                nearest = candidate.m_7949_();
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Tries the neighbor opposite the door's facing, then the one in the facing direction, and
     * falls back to the first even when neither passes the check; NORTH is assumed when the state
     * has no facing property.
     */
    private static BlockPos findDeliveryPosition(ServerLevel level, BlockPos door) {
        BlockState state = level.m_8055_(door);
        Direction facing = state.m_61138_(DoorBlock.f_52726_) ? state.m_61143_(DoorBlock.f_52726_) : Direction.NORTH;
        BlockPos outside = door.m_121945_(facing.m_122424_());
        if (isSafeDeliverySpot(level, outside)) {
            return outside;
        }
        BlockPos inside = door.m_121945_(facing);
        if (isSafeDeliverySpot(level, inside)) {
            return inside;
        }
        return outside;
    }

    /**
     * A spot passes when it and the block above have empty collision shapes and the block below
     * does not, giving two free blocks with something to stand on.
     */
    private static boolean isSafeDeliverySpot(ServerLevel level, BlockPos position) {
        return level.m_8055_(position).m_60812_(level, position).m_83281_()
                && level.m_8055_(position.m_7494_()).m_60812_(level, position.m_7494_()).m_83281_()
                && !level.m_8055_(position.m_7495_()).m_60812_(level, position.m_7495_()).m_83281_();
    }

    /**
     * Each flag is saved under its own key, along with the variant, so restoreState can reapply
     * exactly what the Verity had.
     */
    private static void rememberState(VerityEntity verity) {
        verity.getPersistentData().m_128379_(TAG_PREVIOUS_NO_AI, verity.m_21525_());
        verity.getPersistentData().m_128379_(TAG_PREVIOUS_NO_GRAVITY, verity.m_20068_());
        verity.getPersistentData().m_128379_(TAG_PREVIOUS_INVULNERABLE, verity.m_20147_());
        verity.getPersistentData().m_128379_(TAG_PREVIOUS_INVISIBLE, verity.m_20145_());
        verity.getPersistentData().m_128379_(TAG_PREVIOUS_NO_PHYSICS, verity.f_19794_);
        verity.getPersistentData().m_128359_(TAG_PREVIOUS_VARIANT, verity.getVariant());
    }

    /**
     * Hides the Verity, turns off its AI, makes it invulnerable, turns off its physics, stops its
     * navigation, zeroes its motion and teleports it onto the box's coordinates.
     */
    private static void freezeInBox(VerityEntity verity, BoxEntity box) {
        verity.m_6842_(true);
        verity.m_21557_(true);
        verity.m_20242_(false);
        verity.m_20331_(true);
        verity.f_19794_ = true;
        verity.m_6710_(null);
        verity.m_21573_().m_26573_();
        verity.m_20256_(Vec3.f_82478_);
        verity.m_6021_(box.m_20185_(), box.m_20186_(), box.m_20189_());
    }

    /**
     * Missing keys read as false or an empty string, so a Verity whose state was never saved ends
     * with all these flags off and keeps its current variant.
     */
    private static void restoreState(VerityEntity verity, Vec3 position) {
        boolean previousNoAi = verity.getPersistentData().m_128471_(TAG_PREVIOUS_NO_AI);
        boolean previousNoGravity = verity.getPersistentData().m_128471_(TAG_PREVIOUS_NO_GRAVITY);
        boolean previousInvulnerable = verity.getPersistentData().m_128471_(TAG_PREVIOUS_INVULNERABLE);
        boolean previousInvisible = verity.getPersistentData().m_128471_(TAG_PREVIOUS_INVISIBLE);
        boolean previousNoPhysics = verity.getPersistentData().m_128471_(TAG_PREVIOUS_NO_PHYSICS);
        String previousVariant = verity.getPersistentData().m_128461_(TAG_PREVIOUS_VARIANT);
        verity.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
        verity.m_21557_(previousNoAi);
        verity.m_20242_(previousNoGravity);
        verity.m_20331_(previousInvulnerable);
        verity.m_6842_(previousInvisible);
        verity.f_19794_ = previousNoPhysics;
        verity.m_20256_(Vec3.f_82478_);
        // A blank saved variant is skipped so the Verity is not set to an empty variant.
        if (!previousVariant.isBlank()) {
            verity.setVariant(previousVariant);
        }
        // Clearing the tags last makes isBoxed false, so serverTick stops pinning this Verity.
        clearDeliveryTags(verity);
    }

    /**
     * Only the Verity's keys are removed; the box's tags stay on the box, which callers discard or
     * have already lost.
     */
    private static void clearDeliveryTags(VerityEntity verity) {
        verity.getPersistentData().m_128473_(TAG_BOXED);
        verity.getPersistentData().m_128473_(TAG_BOX_UUID);
        verity.getPersistentData().m_128473_(TAG_DELIVERY_OWNER);
        verity.getPersistentData().m_128473_(TAG_PREVIOUS_NO_AI);
        verity.getPersistentData().m_128473_(TAG_PREVIOUS_NO_GRAVITY);
        verity.getPersistentData().m_128473_(TAG_PREVIOUS_INVULNERABLE);
        verity.getPersistentData().m_128473_(TAG_PREVIOUS_INVISIBLE);
        verity.getPersistentData().m_128473_(TAG_PREVIOUS_NO_PHYSICS);
        verity.getPersistentData().m_128473_(TAG_PREVIOUS_VARIANT);
    }

    private static boolean isDeliveryBox(BoxEntity box) {
        return box.getPersistentData().m_128471_(TAG_DELIVERY_BOX);
    }

    /**
     * Used for both boxes and Verities, since both store the owner under the same key; an entity
     * without the key belongs to no one.
     */
    private static boolean isOwnedBy(Entity entity, UUID owner) {
        return entity.getPersistentData().m_128403_(TAG_DELIVERY_OWNER)
                && owner.equals(entity.getPersistentData().m_128342_(TAG_DELIVERY_OWNER));
    }

    private static boolean isOwnedBoxedVerity(VerityEntity verity, UUID owner) {
        return verity.getPersistentData().m_128471_(TAG_BOXED) && isOwnedBy(verity, owner);
    }

    /**
     * Keeps the level the box was found in, so delivery searches and moves happen in the box's own
     * level, not the operator's.
     */
    private record Delivery(ServerLevel level, BoxEntity box, VerityEntity verity) {
    }
}
