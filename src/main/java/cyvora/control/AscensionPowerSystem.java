/*
 * Gives fused ascended players constant passive buffs and seven castable abilities, driven by
 * server player ticks and by living attack and damage events. useAbility checks fusion and a
 * per-ability cooldown kept in the player's persistent data, then dispatches to a cast method.
 * Timed abilities (time stop, storm and Absolute Fusion) only record an end or detonation tick
 * when cast, and playerTick advances them on later ticks. capturePlayerState saves the flight
 * settings once before the passives overwrite them, and restorePlayerState puts them back and
 * clears every key this class writes. Frozen entities live in the static FROZEN_BY_CASTER map and
 * are released on expiry, logout, loss of fusion or server stop, while isProtected is the one
 * filter every targeting path uses to spare the caster and its allies.
 */
package cyvora.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

import varmite.verity.entity.verity.VerityEntity;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class AscensionPowerSystem {
    /**
     * Used both to inflate bounding boxes, which gives a cube, and, squared on the next line, for
     * true spherical distance checks; Void Gaze, Teleport and Mass Darkness double it to 128.
     */
    private static final double POWER_RANGE = 64.0D;
    private static final double POWER_RANGE_SQR = POWER_RANGE * POWER_RANGE;
    /**
     * Durations in ticks at 20 per second: 200 is the 10 seconds castTimeStop announces, 300 the
     * 15 seconds of the storm and 60 a three-second charge before detonation.
     */
    private static final int TIME_STOP_TICKS = 200;
    private static final int STORM_TICKS = 300;
    private static final int ULTIMATE_CHARGE_TICKS = 60;

    /**
     * The two dust colours used for every particle burst in this class; the final float is the
     * particle scale.
     */
    private static final DustParticleOptions YELLOW_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.01F), 1.25F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.01F, 0.005F, 0.015F), 1.0F);

    /**
     * Must hold every effect tickPassives applies, because removePassiveEffects strips only the
     * effects listed here when the player is restored.
     */
    private static final List<MobEffect> PASSIVE_EFFECTS = List.of(
            MobEffects.f_19596_,
            MobEffects.f_19598_,
            MobEffects.f_19600_,
            MobEffects.f_19603_,
            MobEffects.f_19605_,
            MobEffects.f_19606_,
            MobEffects.f_19607_,
            MobEffects.f_19608_,
            MobEffects.f_19611_
    );

    /**
     * Keys into the player's persistent data, so the snapshot, timers and cooldowns are kept per
     * player rather than in static fields; COOLDOWN_PREFIX is joined with the enum constant name,
     * giving for example "VerityOpAscensionCooldownTELEPORT".
     */
    private static final String SNAPSHOT = "VerityOpAscensionPowerSnapshot";
    private static final String WAS_MAYFLY = "VerityOpAscensionWasMayfly";
    private static final String WAS_FLYING = "VerityOpAscensionWasFlying";
    private static final String WAS_FLY_SPEED = "VerityOpAscensionWasFlySpeed";
    private static final String SAFE_X = "VerityOpAscensionSafeX";
    private static final String SAFE_Y = "VerityOpAscensionSafeY";
    private static final String SAFE_Z = "VerityOpAscensionSafeZ";
    private static final String HAS_SAFE_POSITION = "VerityOpAscensionHasSafePosition";
    private static final String TIME_STOP_UNTIL = "VerityOpAscensionTimeStopUntil";
    private static final String STORM_UNTIL = "VerityOpAscensionStormUntil";
    private static final String ULTIMATE_AT = "VerityOpAscensionUltimateAt";
    private static final String COOLDOWN_PREFIX = "VerityOpAscensionCooldown";

    /**
     * Kept only in memory: caster UUID maps to entity UUID maps to the state captured before that
     * entity was frozen, which is why logout and server stop release every entry so nothing stays
     * without gravity or AI.
     */
    private static final Map<UUID, Map<UUID, FrozenEntityState>> FROZEN_BY_CASTER = new HashMap<>();

    private AscensionPowerSystem() {
    }

    /**
     * Runs every tick through tickPassives, so the SNAPSHOT flag makes every call after the first
     * return at once; without it the boosted flight values set by tickPassives would overwrite the
     * originals.
     */
    public static void capturePlayerState(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128471_(SNAPSHOT)) {
            return;
        }
        tag.m_128379_(SNAPSHOT, true);
        tag.m_128379_(WAS_MAYFLY, player.m_150110_().f_35936_);
        tag.m_128379_(WAS_FLYING, player.m_150110_().f_35935_);
        tag.m_128350_(WAS_FLY_SPEED, player.m_150110_().m_35942_());
        rememberSafePosition(player);
    }

    /**
     * Releases frozen entities and strips effects before clearing the timer keys, so nothing is
     * left frozen once TIME_STOP_UNTIL is gone; every ability's cooldown is cleared as well.
     */
    public static void restorePlayerState(ServerPlayer player) {
        releaseTimeStop(player);
        removePassiveEffects(player);

        CompoundTag tag = player.getPersistentData();
        tag.m_128473_(TIME_STOP_UNTIL);
        tag.m_128473_(STORM_UNTIL);
        tag.m_128473_(ULTIMATE_AT);
        for (AscensionAbility ability : AscensionAbility.values()) {
            tag.m_128473_(cooldownKey(ability));
        }

        // Flying is restored only if flight permission was restored too, so the player is never
        // left flying without it; fly speed falls back to 0.05 when the float key is missing, and
        // the last call is the same one tickPassives makes after changing abilities.
        if (tag.m_128471_(SNAPSHOT)) {
            player.m_150110_().f_35936_ = tag.m_128471_(WAS_MAYFLY);
            player.m_150110_().f_35935_ = player.m_150110_().f_35936_ && tag.m_128471_(WAS_FLYING);
            player.m_150110_().m_35943_(tag.m_128425_(WAS_FLY_SPEED, Tag.TAG_FLOAT) ? tag.m_128457_(WAS_FLY_SPEED) : 0.05F);
            player.m_6885_();
        }

        // Snapshot keys are removed even when no snapshot existed, so the next fusion captures
        // fresh values.
        tag.m_128473_(SNAPSHOT);
        tag.m_128473_(WAS_MAYFLY);
        tag.m_128473_(WAS_FLYING);
        tag.m_128473_(WAS_FLY_SPEED);
        tag.m_128473_(SAFE_X);
        tag.m_128473_(SAFE_Y);
        tag.m_128473_(SAFE_Z);
        tag.m_128473_(HAS_SAFE_POSITION);
    }

    /**
     * The cooldown starts before the cast runs, so cast methods that find nothing to act on call
     * refundCooldown to clear it again.
     */
    public static void useAbility(ServerPlayer player, AscensionAbility ability) {
        if (!AscensionSystem.isFused(player)) {
            player.m_213846_(Component.m_237113_("Complete Verity Ascension before using this power.").m_130940_(ChatFormatting.RED));
            return;
        }
        if (!beginCooldown(player, ability)) {
            return;
        }

        // Arrow cases do not fall through; a constant not listed here would run nothing but still
        // consume its cooldown.
        switch (ability) {
            case VOID_GAZE -> castVoidGaze(player);
            case TIME_STOP -> castTimeStop(player);
            case REALITY_BREAK -> castRealityBreak(player);
            case MASS_DARKNESS -> castMassDarkness(player);
            case VERITY_STORM -> castVerityStorm(player);
            case TELEPORT -> castTeleport(player);
            case ABSOLUTE_FUSION -> beginAbsoluteFusion(player);
        }
    }

    /**
     * Acts once per tick, in the END phase, and only for server players; passives run first so the
     * flight snapshot exists before anything else changes the player.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (!AscensionSystem.isFused(player)) {
            // A player who lost fusion while owning frozen entities gets them released here, since
            // the time stop tick no longer runs for them.
            if (FROZEN_BY_CASTER.containsKey(player.m_20148_())) {
                releaseTimeStop(player);
            }
            return;
        }

        tickPassives(player);
        tickTimeStop(player);
        tickStorm(player);
        tickUltimate(player);
    }

    /**
     * At HIGHEST priority this cancels before other listeners: any attack on a fused player is
     * cancelled outright, and an attack by a fused player on an entity isProtected accepts is
     * cancelled too, so allies and owned pets are never hurt by the caster.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void absoluteDefense(LivingAttackEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && AscensionSystem.isFused(player)) {
            event.setCanceled(true);
            return;
        }

        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer player && AscensionSystem.isFused(player) && isProtected(player, event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Damage from a fused player to an unprotected entity is raised to Float.MAX_VALUE; protected
     * targets never reach here because absoluteDefense already cancelled the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void judgement(LivingDamageEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer player
                && AscensionSystem.isFused(player)
                && !isProtected(player, event.getEntity())) {
            event.setAmount(Float.MAX_VALUE);
        }
    }

    @SubscribeEvent
    public static void playerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            releaseTimeStop(player);
        }
    }

    /**
     * The keys are copied first because releaseFrozenStates removes entries from FROZEN_BY_CASTER,
     * and removing while iterating its key set directly would throw
     * ConcurrentModificationException.
     */
    @SubscribeEvent
    public static void serverStopping(ServerStoppingEvent event) {
        List<UUID> casters = new ArrayList<>(FROZEN_BY_CASTER.keySet());
        for (UUID caster : casters) {
            releaseFrozenStates(caster);
        }
    }

    /**
     * Capturing comes first so the original flight values are saved before they are forced to
     * allowed with speed 0.16.
     */
    private static void tickPassives(ServerPlayer player) {
        capturePlayerState(player);

        // The abilities update is sent only when flight was off or the speed differs by more than
        // 0.001, avoiding a resend every tick; the tolerance absorbs float rounding.
        boolean abilitiesChanged = !player.m_150110_().f_35936_ || Math.abs(player.m_150110_().m_35942_() - 0.16F) > 0.001F;
        player.m_150110_().f_35936_ = true;
        player.m_150110_().m_35943_(0.16F);
        if (abilitiesChanged) {
            player.m_6885_();
        }

        // These calls run every tick, so the values they set are refilled continuously: air to the
        // value of the getter passed in, health to the maximum from m_21233_, and the two food
        // values to 20.
        player.f_19789_ = 0.0F;
        player.m_20095_();
        player.m_20301_(player.m_6062_());
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);

        // Amplifiers are zero based, so 4 is level 5 and 9 is level 10; the list must stay in step
        // with PASSIVE_EFFECTS.
        addPassiveEffect(player, MobEffects.f_19596_, 4);
        addPassiveEffect(player, MobEffects.f_19598_, 9);
        addPassiveEffect(player, MobEffects.f_19600_, 9);
        addPassiveEffect(player, MobEffects.f_19603_, 3);
        addPassiveEffect(player, MobEffects.f_19605_, 4);
        addPassiveEffect(player, MobEffects.f_19606_, 4);
        addPassiveEffect(player, MobEffects.f_19607_, 0);
        addPassiveEffect(player, MobEffects.f_19608_, 0);
        addPassiveEffect(player, MobEffects.f_19611_, 0);

        // A safe position is saved at most once per second (every 20 ticks of the player's tick
        // count) and only while the first condition holds, so rescueFromVoid has a recent return
        // point.
        if (player.m_20096_() && player.f_19797_ % 20 == 0) {
            rememberSafePosition(player);
        }
        // Triggers once the player is more than 8 blocks below the level's minimum height given by
        // m_141937_.
        if (player.m_20186_() < player.m_284548_().m_141937_() - 8.0D) {
            rescueFromVoid(player);
        }
    }

    /**
     * Reapplies the effect when it is missing, weaker than requested, or has under 400 ticks left;
     * since the duration drops below 400 one tick after being set, this runs almost every tick and
     * keeps the effect at full length, e.g. 399 remaining is replaced with 400. The flags make it
     * ambient, without particles, with the icon shown.
     */
    private static void addPassiveEffect(ServerPlayer player, MobEffect effect, int amplifier) {
        MobEffectInstance current = player.m_21124_(effect);
        if (current == null || current.m_19564_() < amplifier || current.m_19557_() < 400) {
            player.m_7292_(new MobEffectInstance(effect, 400, amplifier, true, false, true));
        }
    }

    private static void removePassiveEffects(ServerPlayer player) {
        for (MobEffect effect : PASSIVE_EFFECTS) {
            player.m_21195_(effect);
        }
    }

    /**
     * The stored value is the tick at which the ability becomes usable again; a missing key reads
     * as 0, so a first use always passes. Remaining seconds round up: 21 ticks gives (21 + 19) /
     * 20 = 2s, 20 ticks gives 1s.
     */
    private static boolean beginCooldown(ServerPlayer player, AscensionAbility ability) {
        CompoundTag tag = player.getPersistentData();
        long now = gameTime(player);
        long availableAt = tag.m_128454_(cooldownKey(ability));
        if (availableAt > now) {
            long seconds = (availableAt - now + 19L) / 20L;
            player.m_213846_(Component.m_237113_(ability.displayName() + " ready in " + seconds + "s").m_130940_(ChatFormatting.YELLOW));
            return false;
        }

        // The length comes from CooldownSettings for this player, and it is written before the
        // cast so a cast that throws still consumes it.
        tag.m_128356_(cooldownKey(ability), now + CooldownSettings.ticks(player, CooldownAbility.forAscension(ability)));
        return true;
    }

    private static void castVoidGaze(ServerPlayer player) {
        // Searches twice POWER_RANGE, 128 blocks, along the crosshair; when nothing qualifies the
        // cooldown is refunded.
        LivingEntity target = gazeTarget(player, POWER_RANGE * 2.0D);
        if (target == null) {
            refundCooldown(player, AscensionAbility.VOID_GAZE);
            player.m_213846_(Component.m_237113_("Void Gaze found no target near your crosshair.").m_130940_(ChatFormatting.GRAY));
            return;
        }

        ServerLevel level = player.m_284548_();
        if (AscensionVisualSettings.showLightning(player)) {
            visualLightning(level, target.m_20182_());
        }
        // Both bursts are centred at half the target's height above its feet.
        level.m_8767_(YELLOW_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 80, 0.65D, 0.8D, 0.65D, 0.04D);
        level.m_8767_(ParticleTypes.f_123789_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 55, 0.55D, 0.7D, 0.55D, 0.08D);

        killTarget(player, target);
        player.m_213846_(Component.m_237113_("Void Gaze: " + target.m_5446_().getString()).m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Chooses the living, unprotected entity whose bounding box centre lies nearest the view ray:
     * the centre is projected onto the normalised look vector, giving a distance along the view
     * and a perpendicular offset from it.
     */
    private static LivingEntity gazeTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // The search box is a cube, so its corners reach past range; the distanceAlongView check
        // below cuts those off along the view direction.
        AABB search = player.m_20191_().m_82400_(range);

        for (LivingEntity candidate : player.m_284548_().m_6443_(LivingEntity.class, search,
                entity -> entity.m_6084_() && !isProtected(player, entity))) {
            Vec3 toTarget = candidate.m_20191_().m_82399_().m_82546_(eye);
            double distanceAlongView = toTarget.m_82526_(look);
            // Entities behind the eye (projection zero or negative) or farther along the view than
            // range are skipped.
            if (distanceAlongView <= 0.0D || distanceAlongView > range) {
                continue;
            }

            double perpendicular = toTarget.m_82546_(look.m_82490_(distanceAlongView)).m_82553_();
            // Allowed offset widens with distance: 1.5 blocks up close, 4 blocks at 100 blocks
            // along the view.
            double tolerance = Math.max(1.5D, distanceAlongView * 0.04D);
            if (perpendicular > tolerance) {
                continue;
            }

            // The offset weighs 12 per block against 0.01 per block of distance, so aim dominates:
            // 0.5 off at 50 blocks scores 6.5 and beats 1.0 off at 5 blocks, which scores 12.05.
            double score = perpendicular * 12.0D + distanceAlongView * 0.01D;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private static void castTimeStop(ServerPlayer player) {
        // The deadline is stored before freezing so tickTimeStop sees an active stop from the next
        // tick, and the immediate freeze stops entities on the cast tick itself.
        long until = gameTime(player) + TIME_STOP_TICKS;
        player.getPersistentData().m_128356_(TIME_STOP_UNTIL, until);
        freezeNearbyEntities(player);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.4F, 0.45F);
        player.m_284548_().m_8767_(YELLOW_DUST, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 180, 2.5D, 1.6D, 2.5D, 0.08D);
        player.m_213846_(Component.m_237113_("Time has stopped for 10 seconds.").m_130940_(ChatFormatting.GOLD));
    }

    /**
     * While a stop is active, each tick freezes newcomers, drops removed entities, releases those
     * outside the 64-block cube or in another level, and pins the rest in place.
     */
    private static void tickTimeStop(ServerPlayer player) {
        long until = player.getPersistentData().m_128454_(TIME_STOP_UNTIL);
        if (until <= 0L) {
            return;
        }
        // The key is removed before release so the stop ends exactly once; once it reaches the
        // deadline the caster's whole map is released.
        if (gameTime(player) >= until) {
            player.getPersistentData().m_128473_(TIME_STOP_UNTIL);
            releaseTimeStop(player);
            player.m_213846_(Component.m_237113_("Time is moving again.").m_130940_(ChatFormatting.YELLOW));
            return;
        }

        // Called again each tick so entities entering the area after the cast are frozen too.
        freezeNearbyEntities(player);
        Map<UUID, FrozenEntityState> states = FROZEN_BY_CASTER.get(player.m_20148_());
        if (states != null) {
            AABB area = player.m_20191_().m_82400_(POWER_RANGE);
            Iterator<FrozenEntityState> iterator = states.values().iterator();
            while (iterator.hasNext()) {
                FrozenEntityState state = iterator.next();
                Entity entity = state.entity();
                // Entities already removed from the world are dropped without restoring anything.
                if (entity.m_213877_()) {
                    iterator.remove();
                    continue;
                }
                // Release what the caster left behind before its chunk unloads and saves it frozen.
                if (entity.m_9236_() != player.m_9236_() || !area.m_82381_(entity.m_20191_())) {
                    entity.m_20242_(state.noGravity());
                    entity.m_20256_(state.velocity());
                    if (entity instanceof Mob mob) {
                        mob.m_21557_(state.noAi());
                    }
                    iterator.remove();
                    continue;
                }
                // Pinned again every tick so anything that moved a frozen entity since the last
                // tick is undone.
                anchorFrozenEntity(state);
            }
        }

        // Every fourth tick one small burst is placed on a circle of radius 2, with the angle
        // advancing 0.88 radians between bursts so the dust orbits the caster.
        if (player.f_19797_ % 4 == 0) {
            double angle = player.f_19797_ * 0.22D;
            player.m_284548_().m_8767_(YELLOW_DUST, player.m_20185_() + Math.cos(angle) * 2.0D, player.m_20186_() + 1.0D, player.m_20189_() + Math.sin(angle) * 2.0D, 4, 0.1D, 0.5D, 0.1D, 0.01D);
        }
    }

    private static void freezeNearbyEntities(ServerPlayer player) {
        // Creates the caster's map on first use; the caster itself is excluded by the query, and
        // only living entities and projectiles that are alive and unprotected are taken.
        Map<UUID, FrozenEntityState> states = FROZEN_BY_CASTER.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>());
        AABB search = player.m_20191_().m_82400_(POWER_RANGE);
        List<Entity> entities = player.m_284548_().m_6249_(player, search,
                entity -> entity.m_6084_()
                        && (entity instanceof LivingEntity || entity instanceof Projectile)
                        && !isProtected(player, entity));

        for (Entity entity : entities) {
            // computeIfAbsent calls freezeEntity only for entities this caster does not hold yet,
            // so a held entity keeps the state captured before its first freeze.
            states.computeIfAbsent(entity.m_20148_(), ignored -> freezeEntity(entity));
        }
    }

    /**
     * Runs inside computeIfAbsent on the caster's own map, which cannot yet hold this entity, so
     * any earlier entry found comes from another caster.
     */
    private static FrozenEntityState freezeEntity(Entity entity) {
        // An overlapping time stop already holds the state from before the freeze.
        FrozenEntityState earlier = null;
        for (Map<UUID, FrozenEntityState> states : FROZEN_BY_CASTER.values()) {
            if (states.containsKey(entity.m_20148_())) {
                earlier = states.get(entity.m_20148_());
            }
        }
        // When another caster already froze the entity, its live values are the frozen ones (no
        // gravity, zero velocity, AI off), so velocity, gravity and AI are taken from that earlier
        // state; if several casters hold it, the last one the loop visits wins. Position and
        // rotation are always read fresh as the new anchor.
        boolean noAi = earlier != null ? earlier.noAi() : entity instanceof Mob mob && mob.m_21525_();
        FrozenEntityState state = new FrozenEntityState(entity, entity.m_20182_(), earlier != null ? earlier.velocity() : entity.m_20184_(), earlier != null ? earlier.noGravity() : entity.m_20068_(), noAi, entity.m_146908_(), entity.m_146909_());
        // Gravity off and velocity zero stop the entity, and mobs have AI switched off through the
        // same setter release uses to restore noAi.
        entity.m_20242_(true);
        entity.m_20256_(Vec3.f_82478_);
        if (entity instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
        }
        return state;
    }

    /**
     * Server players are moved through their connection with the stored rotation; other entities
     * are set to the stored position and rotation directly. Velocity and gravity are reset each
     * time as well.
     */
    private static void anchorFrozenEntity(FrozenEntityState state) {
        Entity entity = state.entity();
        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(state.position().f_82479_, state.position().f_82480_, state.position().f_82481_, state.yaw(), state.pitch());
        } else {
            entity.m_6021_(state.position().f_82479_, state.position().f_82480_, state.position().f_82481_);
            entity.m_146922_(state.yaw());
            entity.m_146926_(state.pitch());
        }
        entity.m_20256_(Vec3.f_82478_);
        entity.m_20242_(true);
    }

    private static void releaseTimeStop(ServerPlayer player) {
        releaseFrozenStates(player.m_20148_());
    }

    /**
     * The caster's map is removed first, so tickTimeStop and later lookups no longer see it, then
     * each surviving entity gets its stored gravity, velocity and AI back.
     */
    private static void releaseFrozenStates(UUID casterId) {
        Map<UUID, FrozenEntityState> states = FROZEN_BY_CASTER.remove(casterId);
        if (states == null) {
            return;
        }
        for (FrozenEntityState state : states.values()) {
            Entity entity = state.entity();
            if (entity.m_213877_()) {
                continue;
            }
            entity.m_20242_(state.noGravity());
            entity.m_20256_(state.velocity());
            if (entity instanceof Mob mob) {
                mob.m_21557_(state.noAi());
            }
        }
    }

    private static void castRealityBreak(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Starts two blocks ahead of the eyes and marches 65 steps of one block (distance 0
        // through 64) along the look direction.
        Vec3 start = player.m_146892_().m_82549_(player.m_20154_().m_82490_(2.0D));
        Vec3 direction = player.m_20154_().m_82541_();
        Set<BlockPos> changed = new HashSet<>();

        for (int distance = 0; distance <= (int) POWER_RANGE; distance++) {
            Vec3 center = start.m_82549_(direction.m_82490_(distance));
            BlockPos centerPos = BlockPos.m_274446_(center);
            for (int x = -2; x <= 2; x++) {
                for (int y = -2; y <= 2; y++) {
                    for (int z = -2; z <= 2; z++) {
                        // Keeps offsets with x² + y² + z² at most 6, a rough sphere: (2, 1, 1)
                        // gives 6 and is kept, (2, 2, 0) gives 8 and is skipped.
                        if (x * x + y * y + z * z > 6) {
                            continue;
                        }
                        BlockPos pos = centerPos.m_7918_(x, y, z);
                        // The set skips positions already visited by an earlier step's overlapping
                        // sphere; because positions are added before the block check, the count
                        // reported at the end is of distinct positions visited.
                        if (!changed.add(pos)) {
                            continue;
                        }
                        BlockState state = level.m_8055_(pos);
                        // Air and blocks with negative hardness, which Minecraft uses for
                        // unbreakable blocks, are left in place.
                        if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) {
                            continue;
                        }
                        level.m_46953_(pos, false, player);
                    }
                }
            }
            // Dust marks every fourth step, 17 bursts over the beam.
            if (distance % 4 == 0) {
                level.m_8767_(YELLOW_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 12, 0.8D, 0.8D, 0.8D, 0.03D);
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.65D, 0.65D, 0.65D, 0.02D);
            }
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.7F, 0.45F);
        player.m_213846_(Component.m_237113_("Reality Break removed " + changed.size() + " block positions.").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    private static void castMassDarkness(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        long dayTime = level.m_46468_();
        // Jump to midnight of the current day.
        level.m_8615_(dayTime - Math.floorMod(dayTime, 24000L) + 18000L);

        int affected = 0;
        // The box is the caster's bounds inflated by 128 blocks; each effect lasts 600 ticks, 30
        // seconds, and the third is applied at amplifier 4.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(POWER_RANGE * 2.0D),
                entity -> entity.m_6084_() && !isProtected(player, entity))) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 600, 0, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 600, 0, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 600, 4, false, true));
            affected++;
        }

        level.m_8767_(BLACK_DUST, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 240, 8.0D, 3.0D, 8.0D, 0.12D);
        level.m_8767_(YELLOW_DUST, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 120, 5.0D, 2.0D, 5.0D, 0.08D);
        player.m_213846_(Component.m_237113_("Mass Darkness marked " + affected + " targets.").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    private static void castVerityStorm(ServerPlayer player) {
        // Only stores the end tick; tickStorm does the damage on later ticks.
        player.getPersistentData().m_128356_(STORM_UNTIL, gameTime(player) + STORM_TICKS);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.WEATHER, 1.6F, 0.65F);
        player.m_213846_(Component.m_237113_("Verity Storm will hunt nearby targets for 15 seconds.").m_130940_(ChatFormatting.GOLD));
    }

    private static void tickStorm(ServerPlayer player) {
        long until = player.getPersistentData().m_128454_(STORM_UNTIL);
        if (until <= 0L) {
            return;
        }
        // Once past the deadline the key is removed and a single end message is sent.
        if (gameTime(player) >= until) {
            player.getPersistentData().m_128473_(STORM_UNTIL);
            player.m_213846_(Component.m_237113_("Verity Storm has ended.").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        // Waves fire on every tenth tick of the player's tick count, about 30 waves over the
        // storm's 300 ticks.
        if (player.f_19797_ % 10 != 0) {
            return;
        }

        // The box query is a cube, so the squared distance test narrows it to a 64-block sphere;
        // the list is then sorted nearest first so at most four nearest targets take 40 damage
        // each wave.
        List<LivingEntity> targets = player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(POWER_RANGE),
                entity -> entity.m_6084_() && entity.m_20280_(player) <= POWER_RANGE_SQR && !isProtected(player, entity));
        targets.sort((first, second) -> Double.compare(first.m_20280_(player), second.m_20280_(player)));

        for (int index = 0; index < Math.min(4, targets.size()); index++) {
            LivingEntity target = targets.get(index);
            if (AscensionVisualSettings.showLightning(player)) {
                visualLightning(player.m_284548_(), target.m_20182_());
            }
            target.m_6469_(ascensionDamage(player), 40.0F);
        }
    }

    private static void castTeleport(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // The ray runs 128 blocks and stops at colliding blocks while ignoring fluids.
        Vec3 end = eye.m_82549_(look.m_82490_(POWER_RANGE * 2.0D));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a hit, the eye position is backed off 1.5 blocks along the view from the hit point so
        // the player does not land inside the block; eye height is then subtracted to get the feet
        // position.
        Vec3 destinationEye = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_().m_82546_(look.m_82490_(1.5D));
        Vec3 destination = destinationEye.m_82520_(0.0D, -player.m_20192_(), 0.0D);
        Vec3 safe = findTeleportPosition(level, player, destination);

        if (safe == null) {
            refundCooldown(player, AscensionAbility.TELEPORT);
            player.m_213846_(Component.m_237113_("No safe teleport position found.").m_130940_(ChatFormatting.RED));
            return;
        }

        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 55, 0.5D, 0.8D, 0.5D, 0.05D);
        player.f_8906_.m_9774_(safe.f_82479_, safe.f_82480_, safe.f_82481_, player.m_146908_(), player.m_146909_());
        level.m_8767_(YELLOW_DUST, safe.f_82479_, safe.f_82480_ + 1.0D, safe.f_82481_, 70, 0.5D, 0.8D, 0.5D, 0.04D);
        // The landing spot becomes the new void rescue point.
        rememberSafePosition(player);
    }

    /**
     * Moves the player's current bounding box to each candidate feet position, trying 0 to 5
     * blocks above the requested point, and returns the first one the level check accepts; null
     * when all six fail, which makes castTeleport refund.
     */
    private static Vec3 findTeleportPosition(ServerLevel level, ServerPlayer player, Vec3 requested) {
        for (int vertical = 0; vertical <= 5; vertical++) {
            Vec3 candidate = requested.m_82520_(0.0D, vertical, 0.0D);
            AABB moved = player.m_20191_().m_82386_(
                    candidate.f_82479_ - player.m_20185_(),
                    candidate.f_82480_ - player.m_20186_(),
                    candidate.f_82481_ - player.m_20189_()
            );
            if (level.m_45756_(player, moved)) {
                return candidate;
            }
        }
        return null;
    }

    private static void beginAbsoluteFusion(ServerPlayer player) {
        // A recast while a charge is pending refunds the cooldown and returns, so the running
        // detonation time is not pushed back.
        if (player.getPersistentData().m_128454_(ULTIMATE_AT) > gameTime(player)) {
            refundCooldown(player, AscensionAbility.ABSOLUTE_FUSION);
            return;
        }

        player.getPersistentData().m_128356_(ULTIMATE_AT, gameTime(player) + ULTIMATE_CHARGE_TICKS);
        ServerLevel level = player.m_284548_();
        long dayTime = level.m_46468_();
        // Sets the same midnight as castMassDarkness, then announces the charge to every player
        // through the server's player list.
        level.m_8615_(dayTime - Math.floorMod(dayTime, 24000L) + 18000L);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215781_, SoundSource.PLAYERS, 1.8F, 0.5F);
        player.f_8924_.m_6846_().m_240416_(Component.m_237113_(player.m_36316_().getName() + " is charging Absolute Fusion.").m_130940_(ChatFormatting.GOLD), false);
    }

    private static void tickUltimate(ServerPlayer player) {
        long detonateAt = player.getPersistentData().m_128454_(ULTIMATE_AT);
        if (detonateAt <= 0L) {
            return;
        }

        // Detonation happens on the first tick at or past the stored time, and the key is removed
        // first so it fires only once.
        long remaining = detonateAt - gameTime(player);
        if (remaining <= 0L) {
            player.getPersistentData().m_128473_(ULTIMATE_AT);
            detonateAbsoluteFusion(player);
            return;
        }

        ServerLevel level = player.m_284548_();
        // Progress goes from 0 to 1 as remaining falls from 60 to 0; the ring shrinks from radius
        // 7 to 1.5 and its spin grows from 0.08 to 0.26 radians per tick. Example: 30 ticks left
        // gives progress 0.5 and radius 4.25.
        double progress = 1.0D - (remaining / (double) ULTIMATE_CHARGE_TICKS);
        int points = 18;
        double radius = 7.0D - progress * 5.5D;
        for (int index = 0; index < points; index++) {
            double angle = index * Math.PI * 2.0D / points + player.f_19797_ * (0.08D + progress * 0.18D);
            // Eighteen points 20 degrees apart, every third black, stacked in four height steps of
            // 0.55 blocks.
            level.m_8767_(index % 3 == 0 ? BLACK_DUST : YELLOW_DUST,
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + 0.2D + (index % 4) * 0.55D,
                    player.m_20189_() + Math.sin(angle) * radius,
                    1, 0.02D, 0.02D, 0.02D, 0.0D);
        }

        // With 45, 30 or 15 ticks left, a visual bolt strikes at a random angle 4 to 10 blocks
        // from the caster, if the player's setting allows it.
        if (remaining % 15L == 0L) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
            double strikeRadius = 4.0D + player.m_217043_().m_188500_() * 6.0D;
            if (AscensionVisualSettings.showLightning(player)) {
                visualLightning(level, player.m_20182_().m_82520_(Math.cos(angle) * strikeRadius, 0.0D, Math.sin(angle) * strikeRadius));
            }
        }
    }

    private static void detonateAbsoluteFusion(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_();
        // Targets are living, unprotected entities within a 64-block sphere of where the caster
        // stands at detonation; each is passed to killTarget.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(POWER_RANGE),
                entity -> entity.m_6084_() && entity.m_20238_(center) <= POWER_RANGE_SQR && !isProtected(player, entity));

        for (LivingEntity target : targets) {
            if (AscensionVisualSettings.showLightning(player)) {
                visualLightning(level, target.m_20182_());
            }
            killTarget(player, target);
        }

        if (AscensionVisualSettings.showWhiteParticles(player)) {
            level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 12, 2.0D, 1.5D, 2.0D, 0.0D);
        }
        level.m_8767_(YELLOW_DUST, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 600, 15.0D, 5.0D, 15.0D, 0.25D);
        level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 350, 12.0D, 4.0D, 12.0D, 0.18D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.25F);
        player.f_8924_.m_6846_().m_240416_(Component.m_237113_("Absolute Fusion erased " + targets.size() + " targets within 64 blocks.").m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * The caster itself, squad ally players, bodyguard or head entities tagged as owned by the
     * caster, non-colliding Verity entities, and tamed animals or morph bodies owned by the caster
     * or a squad ally all count as protected. The morph branch returns its result directly, so a
     * morph body with no owner is unprotected.
     */
    private static boolean isProtected(ServerPlayer caster, Entity entity) {
        if (entity == caster || entity.m_20148_().equals(caster.m_20148_())) {
            return true;
        }
        if (entity instanceof ServerPlayer player && BodyguardSystem.isSquadAlly(caster, player.m_20148_())) {
            return true;
        }

        CompoundTag tag = entity.getPersistentData();
        // The owner UUID is read only after the flag and the key check both pass, so an entity
        // carrying the flag without an owner is not protected by this branch.
        if (tag.m_128471_(BodyguardSystem.TAG_BODYGUARD) && tag.m_128403_(BodyguardSystem.TAG_OWNER) && tag.m_128342_(BodyguardSystem.TAG_OWNER).equals(caster.m_20148_())) {
            return true;
        }
        if (tag.m_128471_(BodyguardSystem.TAG_HEAD_VERITY) && tag.m_128403_(BodyguardSystem.TAG_HEAD_OWNER) && tag.m_128342_(BodyguardSystem.TAG_HEAD_OWNER).equals(caster.m_20148_())) {
            return true;
        }
        if (entity instanceof VerityEntity verity && AscensionSystem.isNonCollidingVerity(verity)) {
            return true;
        }
        if (entity instanceof TamableAnimal animal) {
            UUID owner = animal.m_21805_();
            if (owner != null && (owner.equals(caster.m_20148_()) || BodyguardSystem.isSquadAlly(caster, owner))) {
                return true;
            }
        }
        if (MorphSystem.isMorphBody(entity)) {
            UUID owner = MorphSystem.morphOwner(entity);
            return owner != null && (owner.equals(caster.m_20148_()) || BodyguardSystem.isSquadAlly(caster, owner));
        }
        return false;
    }

    /**
     * A Float.MAX_VALUE hit comes first; if the target is still alive, for example because the
     * damage was cancelled, health is forced to 0 and the follow-up call is made with the same
     * source.
     */
    private static void killTarget(ServerPlayer caster, LivingEntity target) {
        DamageSource source = ascensionDamage(caster);
        target.m_6469_(source, Float.MAX_VALUE);
        if (target.m_6084_()) {
            target.m_21153_(0.0F);
            target.m_6667_(source);
        }
    }

    private static DamageSource ascensionDamage(ServerPlayer caster) {
        return caster.m_284548_().m_269111_().m_269425_();
    }

    /**
     * The bolt is marked visual only, so it neither damages nor sets fire; when the factory
     * returns null nothing is spawned.
     */
    private static void visualLightning(ServerLevel level, Vec3 position) {
        LightningBolt bolt = EntityTypeHolder.createLightning(level);
        if (bolt == null) {
            return;
        }
        bolt.m_20219_(position);
        bolt.m_20874_(true);
        level.m_7967_(bolt);
    }

    /**
     * Stores the feet coordinates together with a flag, since a missing double would read as 0 and
     * could not be told apart from a real position.
     */
    private static void rememberSafePosition(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        tag.m_128379_(HAS_SAFE_POSITION, true);
        tag.m_128347_(SAFE_X, player.m_20185_());
        tag.m_128347_(SAFE_Y, player.m_20186_());
        tag.m_128347_(SAFE_Z, player.m_20189_());
    }

    /**
     * Falls back to one block above the level's shared spawn position when no safe position was
     * ever saved, and zeroes velocity so the fall does not carry on after the move.
     */
    private static void rescueFromVoid(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        Vec3 destination = tag.m_128471_(HAS_SAFE_POSITION)
                ? new Vec3(tag.m_128459_(SAFE_X), tag.m_128459_(SAFE_Y), tag.m_128459_(SAFE_Z))
                : Vec3.m_82539_(player.m_284548_().m_220360_()).m_82520_(0.0D, 1.0D, 0.0D);
        player.f_8906_.m_9774_(destination.f_82479_, destination.f_82480_, destination.f_82481_, player.m_146908_(), player.m_146909_());
        player.m_20256_(Vec3.f_82478_);
        player.m_213846_(Component.m_237113_("Ascension pulled you out of the void.").m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Removing the key makes beginCooldown read 0 next time, so the ability is ready at once.
     */
    private static void refundCooldown(ServerPlayer player, AscensionAbility ability) {
        player.getPersistentData().m_128473_(cooldownKey(ability));
    }

    private static String cooldownKey(AscensionAbility ability) {
        return COOLDOWN_PREFIX + ability.name();
    }

    /**
     * Reads game time from the level the server returns via m_129783_, not the player's own level,
     * so every stored deadline and cooldown is measured on one clock.
     */
    private static long gameTime(ServerPlayer player) {
        return player.f_8924_.m_129783_().m_46467_();
    }

    /**
     * Velocity, noGravity and noAi hold the values from before the first freeze and are restored
     * on release; position, yaw and pitch are the anchor reapplied every tick.
     */
    private record FrozenEntityState(
            Entity entity,
            Vec3 position,
            Vec3 velocity,
            boolean noGravity,
            boolean noAi,
            float yaw,
            float pitch
    ) {
    }

    private static final class EntityTypeHolder {
        /**
         * Creates a lightning bolt from its entity type in the given level; the result may be
         * null, which visualLightning checks before use.
         */
        private static LightningBolt createLightning(ServerLevel level) {
            return EntityType.f_20465_.m_20615_(level);
        }
    }
}
