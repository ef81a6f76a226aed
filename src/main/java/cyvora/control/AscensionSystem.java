/*
 * Runs a timed, server-side ritual. It lifts a player, swings a chosen Verity entity around them,
 * and ends with the Verity pinned inside the player as a lasting "fused" link. All ritual state is
 * kept in the persistent NBT of the player and of the Verity under fixed keys: start writes a
 * snapshot, serverTick moves each active player one timeline tick per server tick, and finish,
 * cancel, recoverPlayer or the fused-loss path in tickFused read the snapshot back and remove the
 * keys. The timeline rises until RISE_END_TICK, fires five lightning strikes while the Verity
 * orbits, spirals in, glides into the player at FUSION_TICK and descends until END_TICK. State
 * changes go to clients as AscensionStatePacket, and name and chat events give ascended players a
 * yellow name and speech playback.
 */
package cyvora.control;

import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

import cyvora.client.ClientAscensionState;
import cyvora.network.AscensionStatePacket;
import cyvora.network.ControlNetwork;

import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.network.ModNetwork;
import varmite.verity.network.PlayTtsPayload;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class AscensionSystem {
    /**
     * Timeline ticks are counted from 0 when start runs. Phases: rise 0–100, orbit 104–184, spiral
     * 184–226, glide 226–246, then a descent of 44 ticks that ends exactly at 290, where finish
     * runs.
     */
    public static final int RISE_END_TICK = 100;
    public static final int FIRST_LIGHTNING_TICK = 104;
    public static final int ORBIT_END_TICK = 184;
    public static final int APPROACH_END_TICK = 226;
    public static final int FUSION_TICK = 246;
    public static final int END_TICK = 290;
    /**
     * There are five strikes, 20 ticks apart. The first entry equals FIRST_LIGHTNING_TICK and the
     * last equals ORBIT_END_TICK, and ascensionSpinDegrees treats the last entry as the point
     * where spin stops accelerating.
     */
    private static final int[] LIGHTNING_TICKS = {104, 124, 144, 164, 184};
    /**
     * Dust colours are RGB components in the 0..1 range, and the second argument is the particle
     * size scale.
     */
    private static final DustParticleOptions YELLOW_DUST = new DustParticleOptions(
            new Vector3f(1.0F, 0.72F, 0.02F), 1.15F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(
            new Vector3f(0.015F, 0.01F, 0.02F), 0.9F);

    /**
     * Player keys hold the ritual flags, the timeline tick, the linked Verity's UUID and a
     * snapshot of the player's position, angles, day time and entity flags taken at start.
     * restorePlayerState and recoverPlayer read these back.
     */
    private static final String PLAYER_ACTIVE = "VerityOpAscensionActive";
    private static final String PLAYER_FUSED = "VerityOpAscensionFused";
    private static final String PLAYER_TICK = "VerityOpAscensionTick";
    /**
     * Counts consecutive fused ticks in which the linked Verity could not be found; tickFused
     * drops the link once it passes 100.
     */
    private static final String PLAYER_MISSING_TICKS = "VerityOpAscensionMissingTicks";
    private static final String PLAYER_VERITY = "VerityOpAscensionVerity";
    private static final String PLAYER_ORIGIN_X = "VerityOpAscensionOriginX";
    private static final String PLAYER_ORIGIN_Y = "VerityOpAscensionOriginY";
    private static final String PLAYER_ORIGIN_Z = "VerityOpAscensionOriginZ";
    private static final String PLAYER_YAW = "VerityOpAscensionYaw";
    private static final String PLAYER_PITCH = "VerityOpAscensionPitch";
    private static final String PLAYER_START_TIME = "VerityOpAscensionStartTime";
    private static final String PLAYER_TARGET_TIME = "VerityOpAscensionTargetTime";
    private static final String PLAYER_WAS_NO_GRAVITY = "VerityOpAscensionPlayerNoGravity";
    private static final String PLAYER_WAS_INVULNERABLE = "VerityOpAscensionPlayerInvulnerable";
    private static final String PLAYER_WAS_NO_PHYSICS = "VerityOpAscensionPlayerNoPhysics";
    private static final String PLAYER_WAS_INVISIBLE = "VerityOpAscensionPlayerInvisible";
    private static final String PLAYER_WAS_GLOWING = "VerityOpAscensionPlayerGlowing";

    /**
     * Verity keys mark the entity as claimed (start rejects claimed entities), point back to its
     * player for isNonCollidingVerity, and snapshot the flags, variant and owner that
     * restoreVerity puts back.
     */
    private static final String VERITY_ACTIVE = "VerityOpAscensionParticipant";
    private static final String VERITY_OWNER = "VerityOpAscensionOwner";
    private static final String VERITY_WAS_NO_AI = "VerityOpAscensionNoAi";
    private static final String VERITY_WAS_NO_GRAVITY = "VerityOpAscensionNoGravity";
    private static final String VERITY_WAS_INVULNERABLE = "VerityOpAscensionInvulnerable";
    private static final String VERITY_WAS_INVISIBLE = "VerityOpAscensionInvisible";
    private static final String VERITY_WAS_NO_PHYSICS = "VerityOpAscensionNoPhysics";
    private static final String VERITY_WAS_VARIANT = "VerityOpAscensionVariant";
    private static final String VERITY_WAS_OWNER = "VerityOpAscensionPreviousOwner";

    private AscensionSystem() {
    }

    /**
     * Works as an on/off switch. A player already in a ritual or fused is fully recovered, and the
     * player gets the recovery notice. The operator gets a separate confirmation only when they
     * are a different player. Otherwise the ritual starts.
     */
    public static void toggle(ServerPlayer operator, ServerPlayer player, int verityEntityId) {
        if (isActive(player) || isFused(player)) {
            recoverPlayer(player, true);
            if (operator != player) {
                operator.m_213846_(Component
                        .m_237113_("Ascension removed from " + player.m_36316_().getName() + ".")
                        .m_130940_(ChatFormatting.GREEN));
            }
            return;
        }
        start(operator, player, verityEntityId);
    }

    public static void start(ServerPlayer operator, ServerPlayer player, int verityEntityId) {
        // Repeated start calls never stack. A second call only reports that the player is already
        // linked and leaves the existing state untouched.
        if (isActive(player) || isFused(player)) {
            operator.m_213846_(Component
                    .m_237113_(player.m_36316_().getName()
                            + " is already linked to Verity. Use Start ascension again to remove it.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }
        if (MorphSystem.isMorphed(player)) {
            operator.m_213846_(Component
                    .m_237113_("Return the selected player to normal before starting ascension.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // The entity id is looked up in the operator's level, not the player's. The dimension
        // check below then compares the found Verity's level with the player's.
        Entity candidate = operator.m_284548_().m_6815_(verityEntityId);
        // Rejects anything that is not a living Verity, or that is in use as a morph body, head
        // companion, delivery box, or an earlier ascension, which is known from the VERITY_ACTIVE
        // flag.
        if (!(candidate instanceof VerityEntity verity)
                || !verity.m_6084_()
                || MorphSystem.isMorphBody(verity)
                || BodyguardSystem.isHeadCompanion(verity)
                || VerityDeliverySystem.isBoxed(verity)
                || verity.getPersistentData().m_128471_(VERITY_ACTIVE)) {
            operator.m_213846_(Component
                    .m_237113_("Target a free, normal Verity before starting ascension.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        if (verity.m_9236_() != player.m_284548_()) {
            operator.m_213846_(Component
                    .m_237113_("The selected player and Verity must be in the same dimension.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // The power snapshot is taken before any flag below is changed, so the later restore calls
        // return the player to their pre-ritual state.
        AscensionPowerSystem.capturePlayerState(player);
        player.m_8127_();
        CompoundTag data = player.getPersistentData();
        data.m_128379_(PLAYER_ACTIVE, true);
        data.m_128379_(PLAYER_FUSED, false);
        data.m_128405_(PLAYER_TICK, 0);
        data.m_128473_(PLAYER_MISSING_TICKS);
        // The Verity is tracked by UUID, not entity id, so findVerity can locate it in any loaded
        // level on later ticks.
        data.m_128362_(PLAYER_VERITY, verity.m_20148_());
        // The origin anchors the rise and fall each tick, centres the lightning ring, and is where
        // restorePlayerState teleports the player back to.
        data.m_128347_(PLAYER_ORIGIN_X, player.m_20185_());
        data.m_128347_(PLAYER_ORIGIN_Y, player.m_20186_());
        data.m_128347_(PLAYER_ORIGIN_Z, player.m_20189_());
        data.m_128350_(PLAYER_YAW, player.m_146908_());
        data.m_128350_(PLAYER_PITCH, player.m_146909_());
        long startTime = player.m_284548_().m_46468_();
        // Next midnight: 18000 ticks into a 24000-tick day.
        long targetTime = startTime - Math.floorMod(startTime, 24000L) + 18000L;
        // The formula can land on or before the current time. For example, start 20000 gives 0 +
        // 18000 = 18000 ≤ 20000, so the target becomes 42000. Start 30000 gives 24000 + 18000 =
        // 42000 and is kept. A start of exactly 18000 also moves a full day ahead.
        if (targetTime <= startTime) {
            targetTime += 24000L;
        }
        data.m_128356_(PLAYER_START_TIME, startTime);
        data.m_128356_(PLAYER_TARGET_TIME, targetTime);
        // These flags must be recorded before freezePlayer overwrites them; swapping the order
        // would save the frozen values and restore them forever.
        data.m_128379_(PLAYER_WAS_NO_GRAVITY, player.m_20068_());
        data.m_128379_(PLAYER_WAS_INVULNERABLE, player.m_20147_());
        data.m_128379_(PLAYER_WAS_NO_PHYSICS, player.f_19794_);
        data.m_128379_(PLAYER_WAS_INVISIBLE, player.m_20145_());
        data.m_128379_(PLAYER_WAS_GLOWING, player.m_142038_());

        // rememberVerity runs before freezeVerity because it records the AI, gravity, invisibility
        // and variant values that freezeVerity is about to change. It also clears the owner.
        rememberVerity(verity, player);
        freezePlayer(player);
        freezeVerity(verity, true);
        // Broadcasts tick 0 at once, so clients do not wait for the first five-tick sync to learn
        // the ritual began.
        sync(player);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, 1.0F, 0.65F);
        player.m_213846_(Component
                .m_237113_("Verity Ascension has begun. Movement is locked during the ritual.")
                .m_130940_(ChatFormatting.GOLD));
        if (operator != player) {
            operator.m_213846_(Component
                    .m_237113_("Verity Ascension started for " + player.m_36316_().getName() + ".")
                    .m_130940_(ChatFormatting.GREEN));
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the timeline moves exactly one tick per server tick
        // instead of two.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Every online player is checked on each tick. The active branch wins if both flags were
        // ever set, though finish always clears active when it sets fused.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            if (isActive(player)) {
                tickActive(player);
            } else if (isFused(player)) {
                tickFused(player);
            }
        }
    }

    /**
     * The Verity is looked up by UUID on every tick. If it is unloaded or dead, the ritual is
     * cancelled and the day time is reset. Otherwise every step of the timeline runs for the
     * stored tick, and only then is the tick advanced.
     */
    private static void tickActive(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int tick = data.m_128451_(PLAYER_TICK);
        VerityEntity verity = findVerity(player.f_8924_, data);
        if (verity == null || !verity.m_6084_()) {
            cancel(player, true, "Ascension stopped because Verity became unavailable.");
            return;
        }

        // Re-applied on every tick rather than once at start, so the locked flags and flight hold
        // for the whole ritual.
        freezePlayer(player);
        movePlayerAlongTimeline(player, tick);
        moveWorldTowardMidnight(player, tick);
        renderRitualParticles(player, tick);
        if (isLightningTick(tick)) {
            strikeLightning(player, tick);
        }
        updateVerityTimeline(player, verity, tick);

        // Because the tick advances by exactly one, this fires exactly once. It runs after
        // updateVerityTimeline, so the fusion anchor has the last word on that tick.
        if (tick == FUSION_TICK) {
            completeFusionVisual(player, verity);
        }
        // Finish runs at tick 290 without advancing the tick, so the ritual lasts 291 ticks (0
        // through 290).
        if (tick >= END_TICK) {
            finish(player, verity);
            return;
        }
        data.m_128405_(PLAYER_TICK, tick + 1);
        // Uses the value before the increment, so syncs go out on ticks 0, 5, 10 and so on, and
        // clients interpolate between them.
        if (tick % 5 == 0) {
            sync(player);
        }
    }

    /**
     * Keeps a fused link alive each tick: it forces glowing on and pins the Verity inside the
     * player. If the Verity cannot be found, the link waits before dissolving. The player's
     * position is not restored here, because finish has already cleared the origin snapshot.
     */
    private static void tickFused(ServerPlayer player) {
        VerityEntity verity = findVerity(player.f_8924_, player.getPersistentData());
        if (verity != null && verity.m_6084_()) {
            // Any tick with the Verity present resets the counter, so only an unbroken gap drops
            // the link.
            player.getPersistentData().m_128473_(PLAYER_MISSING_TICKS);
            if (!player.m_142038_()) {
                player.m_146915_(true);
            }
            anchorFusedVerity(player, verity);
            // The aura runs only on even values of f_19797_, and the sync below only on multiples
            // of 40, which keeps the particle and packet load down while fused.
            if (AscensionVisualSettings.showFusedAura(player) && player.f_19797_ % 2 == 0) {
                renderFusedAura(player);
            }
            if (player.f_19797_ % 40 == 0) {
                sync(player);
            }
            return;
        }
        CompoundTag data = player.getPersistentData();
        int missingTicks = data.m_128451_(PLAYER_MISSING_TICKS) + 1;
        data.m_128405_(PLAYER_MISSING_TICKS, missingTicks);
        // The counter runs 1, 2, … 100 with nothing done. On the 101st consecutive missing tick
        // the glow and power state are undone and all player keys are removed. The lost Verity's
        // own keys are not touched.
        if (missingTicks <= 100) {
            return;
        }
        clearAscensionGlow(player);
        AscensionPowerSystem.restorePlayerState(player);
        clearAllPlayerState(data);
        player.refreshDisplayName();
        sync(player);
        player.m_213846_(Component
                .m_237113_("The Verity link faded because its entity was lost.")
                .m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Sets the height above the stored origin. It rises 0→4 blocks with smoothstep over ticks
     * 0–100, holds at 4, then falls back over the 44 ticks after fusion. For example, tick 50
     * gives smooth(0.5) = 0.5, so 2 blocks; tick 268 gives (268−246)/44 = 0.5, so also 2 blocks.
     */
    private static void movePlayerAlongTimeline(ServerPlayer player, int tick) {
        CompoundTag data = player.getPersistentData();
        double x = data.m_128459_(PLAYER_ORIGIN_X);
        double originY = data.m_128459_(PLAYER_ORIGIN_Y);
        double z = data.m_128459_(PLAYER_ORIGIN_Z);
        double y;
        if (tick <= RISE_END_TICK) {
            y = 4.0 * smooth(tick / (double) RISE_END_TICK);
        } else if (tick < FUSION_TICK) {
            y = 4.0;
        } else {
            double progress = smooth((tick - FUSION_TICK) / 44.0);
            y = 4.0 * (1.0 - progress);
        }
        // Position is set absolutely, while the rotation flags are relative and the current angles
        // are passed in, so the player's view direction is left as it is.
        player.f_8906_.m_9780_(x, originY + y, z, player.m_146908_(), player.m_146909_(),
                Set.of(RelativeMovement.Y_ROT, RelativeMovement.X_ROT));
        // Velocity and fall distance are zeroed on every tick, so the final descent ends without
        // fall damage building up.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.f_19864_ = true;
    }

    /**
     * Only during the rise is the level's day time eased from the stored start to the stored
     * midnight target. For example, start 30000 and target 42000 at tick 50 gives 36000. After
     * tick 100 time runs normally. The change applies to the whole level, not just this player.
     */
    private static void moveWorldTowardMidnight(ServerPlayer player, int tick) {
        if (tick > RISE_END_TICK) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        long start = data.m_128454_(PLAYER_START_TIME);
        long target = data.m_128454_(PLAYER_TARGET_TIME);
        double progress = smooth(tick / (double) RISE_END_TICK);
        player.m_284548_().m_8615_(Math.round(Mth.m_14139_(progress, start, target)));
    }

    private static void updateVerityTimeline(ServerPlayer player, VerityEntity verity, int tick) {
        // Before the first lightning strike the Verity stays invisible and frozen. From then on it
        // is frozen but visible, which also forces the "serious_2" variant on every tick.
        if (tick < FIRST_LIGHTNING_TICK) {
            freezeVerity(verity, true);
            return;
        }

        freezeVerity(verity, false);
        Vec3 playerCenter = player.m_20182_();
        Vec3 target;
        if (tick < ORBIT_END_TICK) {
            target = orbitPosition(player, tick);
        } else if (tick < APPROACH_END_TICK) {
            target = deceleratingSpiralPosition(player, tick);
        } else {
            // Glide from in front of the player into the player's stomach.
            Vec3 front = frontPosition(player);
            Vec3 stomach = playerCenter.m_82520_(0.0, 0.95, 0.0);
            double progress = smooth((tick - APPROACH_END_TICK) / (double) (FUSION_TICK - APPROACH_END_TICK));
            target = lerp(front, stomach, progress);
        }
        verity.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
        verity.m_20256_(Vec3.f_82478_);
        // Until fusion the yaw follows the cumulative spin, wrapped to −180..180. After fusion it
        // is set to face the player.
        if (tick < FUSION_TICK) {
            verity.m_146922_(Mth.m_14177_(ascensionSpinDegrees(tick)));
        } else {
            double dx = player.m_20185_() - verity.m_20185_();
            double dz = player.m_20189_() - verity.m_20189_();
            // atan2(dz, dx) in radians times 180/π gives degrees. Subtracting 90 converts that to
            // the game's yaw convention, where 0 faces +Z.
            verity.m_146922_((float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F);
        }
        verity.m_5618_(verity.m_146908_());
        verity.m_5616_(verity.m_146908_());
    }

    /**
     * Orbit time starts at 0 on the first lightning tick. The radius tightens from 3.25 to 2.35
     * over 12 ticks, and the height climbs from just above the origin to 0.55 above the player's
     * current feet over 36 ticks. At orbitTick 80 (tick 184) the angle is 0.35 + 4.4 + 12.16 =
     * 16.91 rad.
     */
    private static Vec3 orbitPosition(ServerPlayer player, int tick) {
        int orbitTick = Math.max(0, tick - FIRST_LIGHTNING_TICK);
        double angle = acceleratedAngle(orbitTick, 0.055, 0.0019);
        double rise = smooth(Math.min(1.0, orbitTick / 36.0));
        double radius = Mth.m_14139_(smooth(Math.min(1.0, orbitTick / 12.0)), 3.25, 2.35);
        double y = Mth.m_14139_(rise, player.getPersistentData().m_128459_(PLAYER_ORIGIN_Y) + 0.15,
                player.m_20186_() + 0.55);
        return new Vec3(
                player.m_20185_() + Math.cos(angle) * radius,
                y,
                player.m_20189_() + Math.sin(angle) * radius);
    }

    private static Vec3 deceleratingSpiralPosition(ServerPlayer player, int tick) {
        // 80 equals ORBIT_END_TICK − FIRST_LIGHTNING_TICK, so the spiral starts at exactly the
        // angle where the orbit stopped.
        int startTick = 80;
        double startAngle = acceleratedAngle(startTick, 0.055, 0.0019);
        // Uses the yaw saved at start, not the current one, so the spiral's end point stays fixed
        // even if the player turns during the ritual.
        Vec3 forward = Vec3.m_82498_(0.0F, player.getPersistentData().m_128457_(PLAYER_YAW));
        // atan2(z, x) puts the facing direction in the same angle convention that the positions
        // below use (x from cos, z from sin).
        double frontAngle = Math.atan2(forward.f_82481_, forward.f_82479_);
        double angleToFront = positiveRadians(frontAngle - startAngle);
        double desiredTravel = 7.5;
        // Adds whole turns so the total sweep is the one closest to 7.5 rad while still ending in
        // front. For example, angleToFront 1.0 gives round(6.5 / 6.283) = 1 extra turn, for 7.28
        // rad in total.
        int extraTurns = Math.max(0, (int) Math.round((desiredTravel - angleToFront) / (Math.PI * 2.0)));
        double angularTravel = angleToFront + extraTurns * Math.PI * 2.0;
        double progress = Mth.m_14008_((tick - ORBIT_END_TICK) / (double) (APPROACH_END_TICK - ORBIT_END_TICK),
                0.0, 1.0);
        // The ease-out 1 − (1 − p)² starts at full angular speed and slows to zero at p = 1. The
        // radius 1.75 and height +0.9 it ends at match frontPosition, so the glide starts without
        // a jump.
        double spiralProgress = 1.0 - Math.pow(1.0 - progress, 2.0);
        double eased = smooth(progress);
        double angle = startAngle + angularTravel * spiralProgress;
        double radius = Mth.m_14139_(eased, 2.35, 1.75);
        double y = Mth.m_14139_(eased, player.m_20186_() + 0.55, player.m_20186_() + 0.9);
        return new Vec3(
                player.m_20185_() + Math.cos(angle) * radius,
                y,
                player.m_20189_() + Math.sin(angle) * radius);
    }

    /**
     * Returns the point 1.75 blocks ahead along the saved yaw and 0.9 blocks up, which is the same
     * point the spiral ends at.
     */
    private static Vec3 frontPosition(ServerPlayer player) {
        Vec3 forward = Vec3.m_82498_(0.0F, player.getPersistentData().m_128457_(PLAYER_YAW));
        return player.m_20182_().m_82549_(forward.m_82490_(1.75)).m_82520_(0.0, 0.9, 0.0);
    }

    /**
     * Java's % keeps the dividend's sign, so negative results are shifted up a full turn. For
     * example, −1.0 becomes 5.28, giving a value in [0, 2π).
     */
    private static double positiveRadians(double angle) {
        double fullTurn = Math.PI * 2.0;
        double wrapped = angle % fullTurn;
        return wrapped < 0.0 ? wrapped + fullTurn : wrapped;
    }

    /**
     * Draws a ring of yellow dust that turns at 0.1 rad per tick until the first lightning, then
     * also gains the accelerating term. Its radius pulses at 1.55 ± 0.18, and every strike adds 2
     * points, from 12 up to 22. Each point sits on one of three height layers chosen by index % 3.
     */
    private static void renderRitualParticles(ServerPlayer player, int tick) {
        ServerLevel level = player.m_284548_();
        int accelerationTicks = Math.max(0, tick - FIRST_LIGHTNING_TICK);
        double angle = acceleratedAngle(accelerationTicks, 0.1, 0.00155)
                + Math.min(tick, FIRST_LIGHTNING_TICK) * 0.1;
        double radius = 1.55 + 0.18 * Math.sin(tick * 0.08);
        int particleCount = 12 + completedLightningCount(tick) * 2;
        for (int index = 0; index < particleCount; index++) {
            double pointAngle = angle + Math.PI * 2.0 * index / particleCount;
            double y = player.m_20186_() + 0.35 + (index % 3) * 0.67;
            sendDust(level, YELLOW_DUST,
                    player.m_20185_() + Math.cos(pointAngle) * radius,
                    y,
                    player.m_20189_() + Math.sin(pointAngle) * radius);
        }
        // Every third tick, four black points counter-rotate at 0.8 times the ring speed, stacked
        // 0.42 blocks apart.
        if (tick % 3 == 0) {
            for (int index = 0; index < 4; index++) {
                double pointAngle = -angle * 0.8 + Math.PI * 2.0 * index / 4.0;
                sendDust(level, BLACK_DUST,
                        player.m_20185_() + Math.cos(pointAngle) * (radius + 0.25),
                        player.m_20186_() + 0.75 + index * 0.42,
                        player.m_20189_() + Math.sin(pointAngle) * (radius + 0.25));
            }
        }
        if (AscensionVisualSettings.showWhiteParticles(player) && tick % 5 == 0) {
            level.m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_(), player.m_20186_() + 1.15, player.m_20189_(),
                    5, 0.42, 0.75, 0.42, 0.01);
        }
    }

    /**
     * Runs on alternate fused ticks. Seven yellow points circle at radius 0.8 across four height
     * levels, two black points opposite each other (offset by π) counter-rotate 1.4 times faster,
     * and a small white puff is added.
     */
    private static void renderFusedAura(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double angle = player.f_19797_ * 0.17;
        for (int index = 0; index < 7; index++) {
            double pointAngle = angle + Math.PI * 2.0 * index / 7.0;
            sendDust(level, YELLOW_DUST,
                    player.m_20185_() + Math.cos(pointAngle) * 0.8,
                    player.m_20186_() + 0.25 + (index % 4) * 0.48,
                    player.m_20189_() + Math.sin(pointAngle) * 0.8);
        }
        for (int index = 0; index < 2; index++) {
            double blackAngle = -angle * 1.4 + index * Math.PI;
            sendDust(level, BLACK_DUST,
                    player.m_20185_() + Math.cos(blackAngle) * 0.95,
                    player.m_20186_() + 0.75 + index * 0.75,
                    player.m_20189_() + Math.sin(blackAngle) * 0.95);
        }
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.45, player.m_20189_(),
                3, 0.35, 0.35, 0.35, 0.01);
    }

    private static void strikeLightning(ServerPlayer player, int tick) {
        ServerLevel level = player.m_284548_();
        // Only reached on a lightning tick, so the loop always finds a match. The 0 default only
        // guards the lookup.
        int strikeIndex = 0;
        for (int index = 0; index < LIGHTNING_TICKS.length; index++) {
            if (LIGHTNING_TICKS[index] == tick) {
                strikeIndex = index;
                break;
            }
        }
        // Strikes are spread 72° apart around a 3.25-block circle at the origin's height, offset
        // by 0.35 rad. For example, strike index 2 lands at 2 × 1.2566 + 0.35 = 2.86 rad.
        double angle = strikeIndex * (Math.PI * 2.0 / LIGHTNING_TICKS.length) + 0.35;
        Vec3 strikePosition = new Vec3(
                player.getPersistentData().m_128459_(PLAYER_ORIGIN_X) + Math.cos(angle) * 3.25,
                player.getPersistentData().m_128459_(PLAYER_ORIGIN_Y),
                player.getPersistentData().m_128459_(PLAYER_ORIGIN_Z) + Math.sin(angle) * 3.25);

        // The bolt entity is created only when the player's visual setting allows it; the white
        // particles are gated separately.
        LightningBolt lightning = AscensionVisualSettings.showLightning(player)
                ? EntityType.f_20465_.m_20615_(level)
                : null;
        if (lightning != null) {
            lightning.m_20219_(strikePosition);
            lightning.m_20874_(true);
            level.m_7967_(lightning);
        }
        if (AscensionVisualSettings.showWhiteParticles(player)) {
            level.m_8767_(ParticleTypes.f_123747_,
                    strikePosition.f_82479_, strikePosition.f_82480_ + 0.1, strikePosition.f_82481_,
                    2, 0.15, 0.2, 0.15, 0.0);
        }
    }

    /**
     * Runs once at FUSION_TICK. From this tick isAscended turns true, so the display name is
     * refreshed to pick up the yellow colour. The large yellow burst is always sent, whatever the
     * visual settings.
     */
    private static void completeFusionVisual(ServerPlayer player, VerityEntity verity) {
        anchorFusedVerity(player, verity);
        player.refreshDisplayName();
        ServerLevel level = player.m_284548_();
        if (AscensionVisualSettings.showWhiteParticles(player)) {
            level.m_8767_(ParticleTypes.f_123747_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    4, 0.25, 0.55, 0.25, 0.0);
        }
        level.m_8767_(YELLOW_DUST, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                70, 0.85, 1.1, 0.85, 0.03);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS,
                1.25F, 0.72F);
    }

    /**
     * Returns the player to the origin with their original flags, then switches from active to
     * fused. The tick is pinned at END_TICK. The order matters: restorePlayerState must read the
     * snapshot before clearFinishedPlayerState removes it. PLAYER_VERITY and the Verity's own keys
     * stay, so tickFused keeps finding the same claimed entity. Day time is not reset here.
     */
    private static void finish(ServerPlayer player, VerityEntity verity) {
        restorePlayerState(player);
        player.getPersistentData().m_128379_(PLAYER_ACTIVE, false);
        player.getPersistentData().m_128379_(PLAYER_FUSED, true);
        player.getPersistentData().m_128405_(PLAYER_TICK, END_TICK);
        clearFinishedPlayerState(player.getPersistentData());
        anchorFusedVerity(player, verity);
        player.refreshDisplayName();
        sync(player);
        player.m_213846_(Component
                .m_237113_("Verity Ascension complete. The fusion is stable.")
                .m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Tears down either state. Only an active player is teleported back and has their day time
     * reset, because a fused player's snapshot and start time were already cleared by finish. A
     * found Verity is released 1.5 blocks along +X from the player with its saved flags. An
     * unloaded Verity is left as it is.
     */
    public static void recoverPlayer(ServerPlayer player, boolean notify) {
        boolean active = isActive(player);
        boolean fused = isFused(player);
        if (!active && !fused) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        VerityEntity verity = findVerity(player.f_8924_, data);
        if (active) {
            restorePlayerState(player);
            player.m_284548_().m_8615_(data.m_128454_(PLAYER_START_TIME));
        }
        if (verity != null) {
            restoreVerity(verity, player.m_20182_().m_82520_(1.5, 0.0, 0.0));
        }
        AscensionPowerSystem.restorePlayerState(player);
        // Glowing is forced on every fused tick, so it must be cleared explicitly. An active
        // ritual's glow is already undone by restorePlayerState.
        if (fused) {
            clearAscensionGlow(player);
        }
        clearAllPlayerState(data);
        player.refreshDisplayName();
        sync(player);
        if (notify) {
            player.m_213846_(Component
                    .m_237113_("The Verity Ascension link was safely removed.")
                    .m_130940_(ChatFormatting.GREEN));
        }
    }

    /**
     * Same teardown as the active path of recoverPlayer, but the day-time reset is optional and
     * the caller's message is always shown in red.
     */
    private static void cancel(ServerPlayer player, boolean restoreTime, String message) {
        CompoundTag data = player.getPersistentData();
        restorePlayerState(player);
        if (restoreTime) {
            player.m_284548_().m_8615_(data.m_128454_(PLAYER_START_TIME));
        }
        VerityEntity verity = findVerity(player.f_8924_, data);
        if (verity != null) {
            restoreVerity(verity, player.m_20182_().m_82520_(1.5, 0.0, 0.0));
        }
        AscensionPowerSystem.restorePlayerState(player);
        clearAllPlayerState(data);
        player.refreshDisplayName();
        sync(player);
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
    }

    private static void rememberVerity(VerityEntity verity, ServerPlayer player) {
        CompoundTag data = verity.getPersistentData();
        data.m_128379_(VERITY_ACTIVE, true);
        data.m_128362_(VERITY_OWNER, player.m_20148_());
        data.m_128379_(VERITY_WAS_NO_AI, verity.m_21525_());
        data.m_128379_(VERITY_WAS_NO_GRAVITY, verity.m_20068_());
        data.m_128379_(VERITY_WAS_INVULNERABLE, verity.m_20147_());
        data.m_128379_(VERITY_WAS_INVISIBLE, verity.m_20145_());
        data.m_128379_(VERITY_WAS_NO_PHYSICS, verity.f_19794_);
        data.m_128359_(VERITY_WAS_VARIANT, verity.getVariant());
        // The previous owner is stored only if one existed. restoreVerity reads the key's absence
        // as "had no owner" and sets the owner back to null.
        verity.getOwnerUUID().ifPresent(owner -> data.m_128362_(VERITY_WAS_OWNER, owner));
        verity.setOwnerUUID(null);
    }

    /**
     * Locks the player: invulnerable, no gravity, no physics, visible and glowing, with both
     * flight ability flags set. The ability update is sent only when a flag actually changed,
     * since this runs on every active tick.
     */
    private static void freezePlayer(ServerPlayer player) {
        player.m_20331_(true);
        player.m_20242_(true);
        player.f_19794_ = true;
        player.m_6842_(false);
        player.m_146915_(true);
        boolean flightChanged = !player.m_150110_().f_35935_ || !player.m_150110_().f_35936_;
        player.m_150110_().f_35935_ = true;
        player.m_150110_().f_35936_ = true;
        if (flightChanged) {
            player.m_6885_();
        }
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
    }

    /**
     * Disables AI, damage, gravity and physics, drops the attack target, stops navigation and
     * zeroes velocity. Showing the entity also forces the "serious_2" variant; the original
     * variant was saved in rememberVerity.
     */
    private static void freezeVerity(VerityEntity verity, boolean invisible) {
        verity.m_21557_(true);
        verity.m_20331_(true);
        verity.m_20242_(true);
        verity.f_19794_ = true;
        verity.m_6842_(invisible);
        verity.m_6710_(null);
        verity.m_21573_().m_26573_();
        verity.m_20256_(Vec3.f_82478_);
        if (!invisible) {
            verity.setVariant("serious_2");
        }
    }

    /**
     * Hides the Verity and keeps it one block above the player's feet. If the player changed
     * dimension, the Verity is teleported across levels, so a fused link follows the player.
     */
    private static void anchorFusedVerity(ServerPlayer player, VerityEntity verity) {
        freezeVerity(verity, true);
        if (verity.m_9236_() != player.m_284548_()) {
            verity.m_264318_(player.m_284548_(), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    Set.of(), player.m_146908_(), player.m_146909_());
        } else {
            verity.m_6021_(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());
        }
    }

    private static void restorePlayerState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Fused players have no origin keys, so they keep their current position. Missing flag
        // keys read as false.
        if (data.m_128441_(PLAYER_ORIGIN_X)) {
            player.f_8906_.m_9780_(data.m_128459_(PLAYER_ORIGIN_X), data.m_128459_(PLAYER_ORIGIN_Y),
                    data.m_128459_(PLAYER_ORIGIN_Z), player.m_146908_(), player.m_146909_(),
                    Set.of(RelativeMovement.Y_ROT, RelativeMovement.X_ROT));
        }
        player.m_20242_(data.m_128471_(PLAYER_WAS_NO_GRAVITY));
        player.m_20331_(data.m_128471_(PLAYER_WAS_INVULNERABLE));
        player.f_19794_ = data.m_128471_(PLAYER_WAS_NO_PHYSICS);
        player.m_6842_(data.m_128471_(PLAYER_WAS_INVISIBLE));
        player.m_146915_(data.m_128471_(PLAYER_WAS_GLOWING));
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
    }

    /**
     * Turns glowing off and removes the one mob effect named here, regardless of what the player
     * had before the ritual.
     */
    private static void clearAscensionGlow(ServerPlayer player) {
        player.m_146915_(false);
        player.m_21195_(MobEffects.f_19619_);
    }

    private static void restoreVerity(VerityEntity verity, Vec3 position) {
        CompoundTag data = verity.getPersistentData();
        verity.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
        verity.m_21557_(data.m_128471_(VERITY_WAS_NO_AI));
        verity.m_20242_(data.m_128471_(VERITY_WAS_NO_GRAVITY));
        verity.m_20331_(data.m_128471_(VERITY_WAS_INVULNERABLE));
        verity.m_6842_(data.m_128471_(VERITY_WAS_INVISIBLE));
        verity.f_19794_ = data.m_128471_(VERITY_WAS_NO_PHYSICS);
        // The variant is reapplied only when a non-blank name was saved. Clearing the Verity keys
        // at the end frees the entity for a new ritual.
        String variant = data.m_128461_(VERITY_WAS_VARIANT);
        if (!variant.isBlank()) {
            verity.setVariant(variant);
        }
        if (data.m_128403_(VERITY_WAS_OWNER)) {
            verity.setOwnerUUID(data.m_128342_(VERITY_WAS_OWNER));
        } else {
            verity.setOwnerUUID(null);
        }
        verity.m_20256_(Vec3.f_82478_);
        clearVerityState(data);
    }

    /**
     * Searches every loaded level for the UUID. It returns null when the key is absent, when the
     * entity is not loaded, or when the entity is not a Verity. This runs each tick for every
     * active or fused player.
     */
    private static VerityEntity findVerity(MinecraftServer server, CompoundTag playerData) {
        if (!playerData.m_128403_(PLAYER_VERITY)) {
            return null;
        }
        UUID id = playerData.m_128342_(PLAYER_VERITY);
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof VerityEntity verity) {
                return verity;
            }
        }
        return null;
    }

    static VerityEntity linkedVerity(ServerPlayer player) {
        return findVerity(player.f_8924_, player.getPersistentData());
    }

    /**
     * Broadcasts to all players, not just trackers, carrying the flags, tick and saved yaw. After
     * teardown the flags read false, which tells clients the link ended.
     */
    private static void sync(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        ControlNetwork.sendToAll(player.f_8924_, new AscensionStatePacket(player.m_20148_(),
                ascensionVerityId(data),
                isActive(player), isFused(player), data.m_128451_(PLAYER_TICK), data.m_128457_(PLAYER_YAW)));
    }

    @SubscribeEvent
    public static void syncOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joining)) {
            return;
        }
        // Refreshes the joiner's own name so the yellow ascended style is applied on login.
        if (isAscended(joining)) {
            joining.refreshDisplayName();
        }
        // State is sent only to clients that report having the control channel. Each player
        // currently in a ritual or fused, including the joiner, gets one packet.
        if (!ControlNetwork.hasRemote(joining)) {
            return;
        }
        for (ServerPlayer player : joining.f_8924_.m_6846_().m_11314_()) {
            if (isActive(player) || isFused(player)) {
                CompoundTag data = player.getPersistentData();
                ControlNetwork.sendToPlayer(joining, new AscensionStatePacket(player.m_20148_(),
                        ascensionVerityId(data),
                        isActive(player), isFused(player), data.m_128451_(PLAYER_TICK),
                        data.m_128457_(PLAYER_YAW)));
            }
        }
    }

    @SubscribeEvent
    public static void recoverInterruptedRitual(PlayerEvent.PlayerLoggedOutEvent event) {
        // A ritual interrupted by logout is fully undone without a message. Fused links persist
        // across logout and are not touched here.
        if (event.getEntity() instanceof ServerPlayer player && isActive(player)) {
            recoverPlayer(player, false);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player.getPersistentData().m_128471_(PLAYER_ACTIVE);
    }

    public static boolean isFused(ServerPlayer player) {
        return player.getPersistentData().m_128471_(PLAYER_FUSED);
    }

    /**
     * True once fused, or during ticks 246–290 of an active ritual; before fusion an active player
     * is not ascended.
     */
    public static boolean isAscended(ServerPlayer player) {
        return isFused(player)
                || isActive(player) && player.getPersistentData().m_128451_(PLAYER_TICK) >= FUSION_TICK;
    }

    @SubscribeEvent
    public static void useAscendedChatName(PlayerEvent.NameFormat event) {
        if (event.getEntity() instanceof ServerPlayer player && isAscended(player)) {
            event.setDisplayname(Component.m_237113_(player.m_36316_().getName())
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    @SubscribeEvent
    public static void speakAscendedChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (!isAscended(player)) {
            return;
        }
        // The raw text is stripped and blank messages are skipped. The TTS payload goes to the
        // player and everyone tracking them, tagged with the player's entity id. The chat event
        // itself is left to proceed.
        String speech = event.getRawText().strip();
        if (speech.isBlank()) {
            return;
        }
        ModNetwork.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new PlayTtsPayload(player.m_19879_(), speech));
    }

    public static boolean isNonCollidingVerity(VerityEntity verity) {
        // On the client this defers to the synced ClientAscensionState. On the server it needs a
        // claimed Verity whose owner is online and is past fusion; an offline owner yields false.
        if (verity.m_9236_().f_46443_) {
            return ClientAscensionState.shouldHideVerity(verity.m_20148_());
        }
        CompoundTag data = verity.getPersistentData();
        if (!data.m_128471_(VERITY_ACTIVE) || !data.m_128403_(VERITY_OWNER)
                || !(verity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(data.m_128342_(VERITY_OWNER));
        return owner != null && (isFused(owner)
                || isActive(owner) && owner.getPersistentData().m_128451_(PLAYER_TICK) >= FUSION_TICK);
    }

    private static boolean isLightningTick(int tick) {
        for (int lightningTick : LIGHTNING_TICKS) {
            if (lightningTick == tick) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, tick 150 has passed 104, 124 and 144, so it returns 3.
     */
    private static int completedLightningCount(int tick) {
        int count = 0;
        for (int lightningTick : LIGHTNING_TICKS) {
            if (tick >= lightningTick) {
                count++;
            }
        }
        return count;
    }

    /**
     * Angle = 0.35 + v·t + a·t². There is no ½ factor, so the speed grows by 2a per tick. For
     * example, (80, 0.055, 0.0019) gives 0.35 + 4.4 + 12.16 = 16.91 rad.
     */
    private static double acceleratedAngle(int ticks, double startingSpeed, double acceleration) {
        return 0.35 + ticks * startingSpeed + ticks * ticks * acceleration;
    }

    /**
     * Returns Verity's total Ascension spin in degrees.
     *
     * <p>From {@code FIRST_LIGHTNING_TICK} to the fifth lightning the spin keeps
     * accelerating. After that it decelerates evenly and comes to a stop exactly at
     * {@code FUSION_TICK}.</p>
     */
    public static float ascensionSpinDegrees(int timelineTick) {
        int lastLightningTick = LIGHTNING_TICKS[LIGHTNING_TICKS.length - 1];
        int acceleratingTicks = Math.max(0, Math.min(timelineTick, lastLightningTick) - FIRST_LIGHTNING_TICK);
        // The speed here is 16 + 0.62·t degrees per tick, which is the derivative of this formula.
        // At tick 184, t = 80, giving 1280 + 1984 = 3264° at 65.6°/tick.
        double angleAtCurrentSpeed = acceleratingTicks * 16.0 + acceleratingTicks * acceleratingTicks * 0.31;
        if (timelineTick <= lastLightningTick) {
            return (float) angleAtCurrentSpeed;
        }

        // Deceleration lasts 62 ticks at 65.6/62 ≈ 1.058°/tick². At tick 246 it adds 65.6 × 62 −
        // 0.5 × 1.058 × 3844 = 2033.6°, for a total of 5297.6°, and the spin stays at that value
        // from then on.
        int decelerationDuration = FUSION_TICK - lastLightningTick;
        int decelerationTicks = Math.min(decelerationDuration, timelineTick - lastLightningTick);
        double speedAtFifthLightning = 16.0 + acceleratingTicks * 0.62;
        double deceleration = speedAtFifthLightning / decelerationDuration;
        double decelerationAngle = speedAtFifthLightning * decelerationTicks
                - 0.5 * deceleration * decelerationTicks * decelerationTicks;
        return (float) (angleAtCurrentSpeed + decelerationAngle);
    }

    /**
     * Falls back to a fixed UUID built from two zero longs when the key is absent, as it is after
     * clearAllPlayerState, so packets never carry null.
     */
    private static UUID ascensionVerityId(CompoundTag data) {
        return data.m_128403_(PLAYER_VERITY)
                ? data.m_128342_(PLAYER_VERITY)
                : new UUID(0L, 0L);
    }

    private static void sendDust(ServerLevel level, DustParticleOptions particle,
            double x, double y, double z) {
        // One particle with zero spread and zero speed, so each point appears exactly at the
        // computed position.
        level.m_8767_(particle, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private static Vec3 lerp(Vec3 from, Vec3 to, double progress) {
        return new Vec3(
                Mth.m_14139_(progress, from.f_82479_, to.f_82479_),
                Mth.m_14139_(progress, from.f_82480_, to.f_82480_),
                Mth.m_14139_(progress, from.f_82481_, to.f_82481_));
    }

    /**
     * Smoothstep 3x² − 2x³ after clamping to [0, 1], so inputs outside the range hold the end
     * values. For example, 0.25 gives 0.156 and 0.5 gives 0.5.
     */
    private static double smooth(double value) {
        double clamped = Mth.m_14008_(value, 0.0, 1.0);
        return clamped * clamped * (3.0 - 2.0 * clamped);
    }

    /**
     * Removes only the start-time snapshot. The ritual flags, tick and Verity UUID survive, which
     * is what lets a fused link continue after finish.
     */
    private static void clearFinishedPlayerState(CompoundTag data) {
        data.m_128473_(PLAYER_ORIGIN_X);
        data.m_128473_(PLAYER_ORIGIN_Y);
        data.m_128473_(PLAYER_ORIGIN_Z);
        data.m_128473_(PLAYER_YAW);
        data.m_128473_(PLAYER_PITCH);
        data.m_128473_(PLAYER_START_TIME);
        data.m_128473_(PLAYER_TARGET_TIME);
        data.m_128473_(PLAYER_WAS_NO_GRAVITY);
        data.m_128473_(PLAYER_WAS_INVULNERABLE);
        data.m_128473_(PLAYER_WAS_NO_PHYSICS);
        data.m_128473_(PLAYER_WAS_INVISIBLE);
        data.m_128473_(PLAYER_WAS_GLOWING);
    }

    /**
     * Removes every player key, so isActive and isFused both read false afterwards.
     */
    private static void clearAllPlayerState(CompoundTag data) {
        data.m_128473_(PLAYER_ACTIVE);
        data.m_128473_(PLAYER_FUSED);
        data.m_128473_(PLAYER_TICK);
        data.m_128473_(PLAYER_MISSING_TICKS);
        data.m_128473_(PLAYER_VERITY);
        clearFinishedPlayerState(data);
    }

    private static void clearVerityState(CompoundTag data) {
        // Removing VERITY_ACTIVE is what makes this entity eligible for a new ritual in start.
        data.m_128473_(VERITY_ACTIVE);
        data.m_128473_(VERITY_OWNER);
        data.m_128473_(VERITY_WAS_NO_AI);
        data.m_128473_(VERITY_WAS_NO_GRAVITY);
        data.m_128473_(VERITY_WAS_INVULNERABLE);
        data.m_128473_(VERITY_WAS_INVISIBLE);
        data.m_128473_(VERITY_WAS_NO_PHYSICS);
        data.m_128473_(VERITY_WAS_VARIANT);
        data.m_128473_(VERITY_WAS_OWNER);
    }
}
