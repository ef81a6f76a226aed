/*
 * Runs player-owned bodyguards: up to two tagged demon entities per owner, plus an optional Verity
 * carried on the owner's head. Settings are kept in two places: preference keys on the owner's
 * persistent data, and matching tags on each guard. The owner* readers fill a missing preference
 * from the first guard's tag or from a default, then write it back. Menu actions change a
 * preference, copy it onto every guard in all levels and usually clear targets. The server tick
 * then steers each guard through chooseTarget or back to formation, and attack events limit what
 * guards may hit and pull them onto threats against owners and Squad allies.
 */
package cyvora.control;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.entity.ModEntities;
import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.verity.VerityEntity;

/**
 * Static methods marked SubscribeEvent are registered on the event bus for this mod id, so
 * serverTick, livingAttack, superBodyguardDamage and copyPreferencesAfterRespawn run without being
 * registered by hand.
 */
@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class BodyguardSystem {

    /**
     * Keys stored in each guard's persistent data. TAG_BODYGUARD marks an entity as a bodyguard,
     * and TAG_OWNER holds the owner UUID that every lookup of an owner's guards matches against.
     */
    public static final String TAG_BODYGUARD = "VerityOpBodyguard";
    public static final String TAG_OWNER = "VerityOpOwner";
    public static final String TAG_SLOT = "VerityOpSlot";
    public static final String TAG_HOLD = "VerityOpHold";
    public static final String TAG_PATROL = "VerityOpPatrol";
    public static final String TAG_MODE = "VerityOpMode";
    public static final String TAG_FORMATION = "VerityOpFormation";
    public static final String TAG_RANGE = "VerityOpRange";
    public static final String TAG_SUPER = "VerityOpSuper";
    public static final String TAG_PRIORITY = "VerityOpPriority";
    /**
     * A focus UUID overrides automatic target choice for as long as that target stays allowed. A
     * cease-until game time blocks all targeting until that time is reached.
     */
    public static final String TAG_FOCUS_TARGET = "VerityOpFocusTarget";
    /**
     * protectsArea counts the area only when this flag and all three coordinates are present as
     * doubles; the yaw is optional and reads as 0 if absent.
     */
    public static final String TAG_PROTECT_AREA = "VerityOpProtectArea";
    public static final String TAG_AREA_X = "VerityOpAreaX";
    public static final String TAG_AREA_Y = "VerityOpAreaY";
    public static final String TAG_AREA_Z = "VerityOpAreaZ";
    public static final String TAG_AREA_YAW = "VerityOpAreaYaw";
    public static final String TAG_RESCUE = "VerityOpRescue";
    public static final String TAG_SUPER_EFFECTS = "VerityOpSuperEffects";
    public static final String TAG_CEASE_UNTIL = "VerityOpCeaseUntil";
    public static final String TAG_PARTICLE_COLOR = "VerityOpParticleColor";
    public static final String TAG_GLOW = "VerityOpGlow";
    public static final String TAG_PROTECT_ALLIES = "VerityOpProtectAllies";
    public static final String TAG_ASSIGNED_PLAYER = "VerityOpAssignedPlayer";
    public static final String TAG_PVP = "VerityOpPvp";
    /**
     * These head keys are stored on a Verity entity, not on a guard. They record which owner
     * carries it and the face it had before it was attached.
     */
    public static final String TAG_HEAD_VERITY = "VerityOpHeadCompanion";
    public static final String TAG_HEAD_OWNER = "VerityOpHeadOwner";
    public static final String TAG_HEAD_PREVIOUS_VARIANT = "VerityOpHeadPreviousVariant";

    /**
     * Keys in the owner player's persistent data. They outlive the guards themselves and are
     * copied to the new player object by copyPreferencesAfterRespawn.
     */
    private static final String PREF_MODE = "VerityOpPrefMode";
    private static final String PREF_HOLD = "VerityOpPrefHold";
    private static final String PREF_FORMATION = "VerityOpPrefFormation";
    private static final String PREF_RANGE = "VerityOpPrefRange";
    private static final String PREF_COUNT = "VerityOpPrefCount";
    private static final String PREF_SUPER = "VerityOpPrefSuper";
    private static final String PREF_PRIORITY = "VerityOpPrefPriority";
    private static final String PREF_RESCUE = "VerityOpPrefRescue";
    private static final String PREF_SUPER_EFFECTS = "VerityOpPrefSuperEffects";
    private static final String PREF_HEAD_FACE = "VerityOpPrefHeadFace";
    private static final String PREF_GUARD_NAME_ONE = "VerityOpPrefGuardNameOne";
    private static final String PREF_GUARD_NAME_TWO = "VerityOpPrefGuardNameTwo";
    private static final String PREF_PARTICLE_COLOR = "VerityOpPrefParticleColor";
    private static final String PREF_GLOW = "VerityOpPrefGlow";
    private static final String PREF_ALLIES = "VerityOpPrefAllies";
    private static final String PREF_PROTECT_ALLIES = "VerityOpPrefProtectAllies";
    private static final String PREF_ALLY_COMMANDS = "VerityOpPrefAllyCommands";
    private static final String PREF_ASSIGN_ONE = "VerityOpPrefAssignOne";
    private static final String PREF_ASSIGN_TWO = "VerityOpPrefAssignTwo";
    private static final String PREF_ASSIGN_NAME_ONE = "VerityOpPrefAssignNameOne";
    private static final String PREF_ASSIGN_NAME_TWO = "VerityOpPrefAssignNameTwo";

    /**
     * Slot numbers are clamped to 0..1 throughout the class, which matches this limit of two
     * guards.
     */
    private static final int MAX_GUARDS = 2;
    private static final int MAX_ALLIES = 8;
    /**
     * Stand-down length for stopAttack. 100 ticks is five seconds at the normal twenty ticks per
     * second, which is what the chat message reports.
     */
    private static final int CEASE_FIRE_TICKS = 100;

    /*
     * Movement-speed boost for Super Mode, applied only while the bodyguard has
     * a combat target.
     */
    private static final UUID SUPER_SPEED_MODIFIER_ID =
            UUID.fromString("bf154b8c-848c-4c1d-86a4-9a4d922e5c3a");
    /**
     * MULTIPLY_TOTAL with an amount of 1.0 doubles the final movement speed, so a speed of 0.3
     * becomes 0.6 while the modifier is present. The fixed UUID lets applySuperSpeed find the
     * modifier again and remove it.
     */
    private static final AttributeModifier SUPER_SPEED_MODIFIER =
            new AttributeModifier(SUPER_SPEED_MODIFIER_ID, "Verity super bodyguard speed", 1.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);

    /*
     * Faces that can be selected from the menu.
     */
    private static final List<String> FACE_VARIANTS = List.of(
            "crazy_talking", "happy", "happy_sleep", "happy_talking", "hurt", "neutral",
            "noface", "serious_1", "serious_2", "serious_3", "serious_talking",
            "evil", "evil_talking", "smiling_evil", "crazy", "neutral_talking"
    );

    /**
     * The class holds only static state and methods and is never instantiated.
     */
    private BodyguardSystem() {}

    /**
     * Replaces the owner's guards with a fresh set built from the owner's stored preferences, and
     * can turn targetedVerity into the head companion. On peaceful difficulty only the warning is
     * sent and nothing else changes.
     */
    public static void summon(ServerPlayer owner, VerityEntity targetedVerity) {
        ServerLevel level = owner.m_284548_();
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            owner.m_213846_(Component.m_237113_("Bodyguards require Easy, Normal, or Hard difficulty.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // The snapshot has to be taken before the old guards are removed, because it records their
        // protected area, which is written onto the new guards near the end of this method.
        CompoundTag previousSettings = savePreferences(owner);

        // Remove this owner's existing guards before summoning fresh ones.
        for (VerityDemonEntity staleGuard : guardsOwnedByAllLevels(owner))
            staleGuard.m_146870_();

        List<VerityDemonEntity> existing = List.of();
        // Each reader returns the stored preference, or a default because the list is empty, and
        // writes the result back onto the owner. Missing preferences therefore become explicit
        // here.
        BodyguardMode mode = ownerMode(owner, existing);
        boolean hold = ownerHold(owner, existing);
        BodyguardFormation formation = ownerFormation(owner, existing);
        BodyguardRange range = ownerRange(owner, existing);
        boolean superMode = ownerSuper(owner, existing);
        BodyguardTargetPriority priority = ownerPriority(owner, existing);
        boolean rescueOwner = ownerRescue(owner, existing);
        boolean superEffects = ownerSuperEffects(owner, existing);
        BodyguardParticleColor particleColor = ownerParticleColor(owner, existing);
        boolean bodyguardGlow = ownerGlow(owner, existing);
        // Protect-allies and the count come only from the owner's data. The count is forced into
        // the range 1..MAX_GUARDS.
        boolean protectAllies = ownerProtectAllies(owner);
        int desiredCount = ownerCount(owner);

        for (VerityDemonEntity guard : existing) {
            CompoundTag tag = guard.getPersistentData();
            tag.m_128379_(TAG_HOLD, hold);
            tag.m_128359_(TAG_MODE, mode.name());
            tag.m_128359_(TAG_FORMATION, formation.name());
            tag.m_128359_(TAG_RANGE, range.name());
            tag.m_128359_(TAG_PRIORITY, priority.name());
            tag.m_128379_(TAG_RESCUE, rescueOwner);
            tag.m_128379_(TAG_SUPER_EFFECTS, superEffects);
            tag.m_128359_(TAG_PARTICLE_COLOR, particleColor.name());
            tag.m_128379_(TAG_GLOW, bodyguardGlow);
            tag.m_128379_(TAG_PROTECT_ALLIES, protectAllies);
            applyGuardAssignment(owner, guard, Math.max(0, Math.min(1, tag.m_128451_(TAG_SLOT))));
            guard.m_146915_(bodyguardGlow);
            applyGuardName(guard, ownerGuardName(owner, Math.max(0, Math.min(1,
                    tag.m_128451_(TAG_SLOT))), existing));
            applySuperState(guard, superMode);
            tag.m_128473_(TAG_PVP);
        }

        // Remove guards whose slot lies beyond the desired count.
        existing.stream().filter(existingGuard -> existingGuard.getPersistentData().m_128451_(TAG_SLOT) >= desiredCount)
                .forEach(Entity::m_146870_);

        // Creates one guard per slot from 0 up to desiredCount minus 1. A count of 1 spawns slot 0
        // only, and a count of 2 spawns slots 0 and 1.
        for (int slot = 0; slot < desiredCount; slot++) {
            int wantedSlot = slot;
            boolean alreadyExists = existing.stream().anyMatch(existingGuard ->
                    existingGuard.m_6084_() && existingGuard.getPersistentData().m_128451_(TAG_SLOT) == wantedSlot);
            if (alreadyExists) continue;
            VerityDemonEntity created = createGuard(level, owner, slot, mode, hold, formation, range, superMode,
                    priority, rescueOwner, superEffects);
            if (created != null && !existing.isEmpty()) copyProtectArea(existing.get(0), created);
        }

        // Puts the area recorded from the removed guards back onto the new guards. Without this
        // step, summoning again would drop an active post.
        applySavedProtectArea(owner, previousSettings);
        if (targetedVerity != null) attachVerityToOwner(targetedVerity, owner);
        // Chooses the wording from the count: 1 gives "1 Verity bodyguard is", and 2 gives "2
        // Verity bodyguards are".
        owner.m_213846_(Component.m_237113_(desiredCount + " Verity bodyguard" + (desiredCount == 1 ? " is" : "s are")
                + " protecting you.").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Removes the owner's guards in every level and detaches any head companion tied to this
     * owner. The preferences stored on the owner stay as they are.
     */
    public static void dismiss(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        guards.forEach(Entity::m_146870_);
        restoreHeadVerity(owner);
        owner.m_213846_(Component.m_237113_("Verity bodyguards dismissed.").m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Removes every bodyguard in all loaded levels and detaches every head companion.
     * Returns the number of bodyguards removed.
     */
    public static int emergencyDismissAll(MinecraftServer server) {
        // Counts every entity that passes isBodyguard, whoever its owner is.
        int removed = 0;
        for (ServerLevel level : server.m_129785_()) {
            // Copying the level's entities into a list first means the removals happen while
            // walking a fixed list, not the level's own iteration.
            List<Entity> entities = new ArrayList<>();
            for (Entity entity : level.m_8583_()) entities.add(entity);
            for (Entity entity : entities) {
                if (!isBodyguard(entity)) continue;
                entity.m_146870_();
                removed++;
            }
        }

        // Also recover the special head form even if its owner is disconnected.
        for (ServerLevel level : server.m_129785_()) {
            List<Entity> entities = new ArrayList<>();
            for (Entity entity : level.m_8583_()) entities.add(entity);
            for (Entity entity : entities) {
                // Only Verities carrying the head flag are handled, whether or not they also have
                // an owner tag.
                if (!(entity instanceof VerityEntity verity)
                        || !verity.getPersistentData().m_128471_(TAG_HEAD_VERITY)) continue;
                CompoundTag tag = verity.getPersistentData();
                // An online owner gets the companion set down two blocks behind them. Without an
                // online owner, the companion is released where it stands.
                ServerPlayer owner = tag.m_128403_(TAG_HEAD_OWNER)
                        ? server.m_6846_().m_11259_(tag.m_128342_(TAG_HEAD_OWNER)) : null;
                if (owner != null) restoreHeadVerityEntity(verity, owner);
                else restoreDetachedHeadVerityEntity(verity);
            }
        }
        return removed;
    }

    /**
     * Dismisses first, then overwrites every preference with its default. The Squad list and both
     * slot assignments are removed rather than reset, and the count goes back to MAX_GUARDS.
     */
    public static void restoreAllDefaults(ServerPlayer owner) {
        dismiss(owner);
        CompoundTag data = owner.getPersistentData();
        data.m_128359_(PREF_MODE, BodyguardMode.NORMAL.name());
        data.m_128379_(PREF_HOLD, false);
        data.m_128359_(PREF_FORMATION, BodyguardFormation.SIDES.name());
        data.m_128359_(PREF_RANGE, BodyguardRange.NORMAL.name());
        data.m_128405_(PREF_COUNT, MAX_GUARDS);
        data.m_128379_(PREF_SUPER, false);
        data.m_128359_(PREF_PRIORITY, BodyguardTargetPriority.CLOSEST.name());
        data.m_128379_(PREF_RESCUE, false);
        data.m_128379_(PREF_SUPER_EFFECTS, false);
        data.m_128359_(PREF_HEAD_FACE, "smiling_evil");
        data.m_128359_(PREF_GUARD_NAME_ONE, defaultGuardName(0));
        data.m_128359_(PREF_GUARD_NAME_TWO, defaultGuardName(1));
        data.m_128359_(PREF_PARTICLE_COLOR, BodyguardParticleColor.RED.name());
        data.m_128379_(PREF_GLOW, false);
        data.m_128473_(PREF_ALLIES);
        data.m_128379_(PREF_PROTECT_ALLIES, false);
        data.m_128379_(PREF_ALLY_COMMANDS, false);
        data.m_128473_(PREF_ASSIGN_ONE);
        data.m_128473_(PREF_ASSIGN_TWO);
        data.m_128473_(PREF_ASSIGN_NAME_ONE);
        data.m_128473_(PREF_ASSIGN_NAME_TWO);
    }

    /**
     * Builds a standalone tag of the owner's bodyguard settings that loadPreferences can read
     * back. Reading through the owner* helpers also writes any missing preference onto the owner
     * as a side effect.
     */
    public static CompoundTag savePreferences(ServerPlayer owner) {
        // Only living guards are used, sorted by slot, so guards.get(0) in the fallbacks is the
        // slot 0 guard whenever one exists.
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner).stream().filter(Entity::m_6084_)
                .sorted(Comparator.comparingInt(guard -> guard.getPersistentData().m_128451_(TAG_SLOT))).toList();
        CompoundTag ownerData = owner.getPersistentData();
        CompoundTag saved = new CompoundTag();
        // "Active" records whether any living guard exists. loadPreferences uses it to decide
        // whether to summon or dismiss.
        saved.m_128379_("Active", !guards.isEmpty());
        saved.m_128359_("Mode", ownerMode(owner, guards).name());
        saved.m_128379_("Hold", ownerHold(owner, guards));
        saved.m_128359_("Formation", ownerFormation(owner, guards).name());
        saved.m_128359_("Range", ownerRange(owner, guards).name());
        saved.m_128405_("Count", ownerCount(owner));
        saved.m_128379_("Super", ownerSuper(owner, guards));
        saved.m_128359_("Priority", ownerPriority(owner, guards).name());
        saved.m_128379_("Rescue", ownerRescue(owner, guards));
        saved.m_128379_("SuperEffects", ownerSuperEffects(owner, guards));
        saved.m_128359_("HeadFace", ownerHeadFace(owner));
        saved.m_128359_("GuardNameOne", ownerGuardName(owner, 0, guards));
        saved.m_128359_("GuardNameTwo", ownerGuardName(owner, 1, guards));
        saved.m_128359_("ParticleColor", ownerParticleColor(owner, guards).name());
        saved.m_128379_("Glow", ownerGlow(owner, guards));
        saved.m_128379_("ProtectAllies", ownerProtectAllies(owner));
        saved.m_128379_("AllyCommands", ownerData.m_128471_(PREF_ALLY_COMMANDS));
        saved.m_128365_(PREF_ALLIES, ownerData.m_128425_(PREF_ALLIES, Tag.TAG_LIST)
                ? ownerData.m_128437_(PREF_ALLIES, Tag.TAG_COMPOUND).m_6426_() : new ListTag());
        // Assignment keys are written under the same names as the owner preferences, and only when
        // they are present, so a later load can tell an empty slot from a set one.
        for (int slot = 0; slot < MAX_GUARDS; slot++) {
            String assignment = assignmentPreference(slot);
            String assignmentName = assignmentNamePreference(slot);
            if (ownerData.m_128403_(assignment)) saved.m_128362_(assignment, ownerData.m_128342_(assignment));
            if (ownerData.m_128425_(assignmentName, Tag.TAG_STRING))
                saved.m_128359_(assignmentName, ownerData.m_128461_(assignmentName));
        }

        // Only the first guard with a complete area is recorded. toggleProtectArea and
        // applySavedProtectArea write the same area onto every guard they touch.
        guards.stream().filter(BodyguardSystem::protectsArea).findFirst().ifPresent(guard -> {
            CompoundTag guardTag = guard.getPersistentData();
            saved.m_128379_("ProtectArea", true);
            saved.m_128347_("AreaX", guardTag.m_128459_(TAG_AREA_X));
            saved.m_128347_("AreaY", guardTag.m_128459_(TAG_AREA_Y));
            saved.m_128347_("AreaZ", guardTag.m_128459_(TAG_AREA_Z));
            saved.m_128350_("AreaYaw", guardTag.m_128457_(TAG_AREA_YAW));
        });
        return saved;
    }

    /**
     * Applies a snapshot from savePreferences to the owner, checking each value, then brings the
     * live guards in line with "Active". A null or empty tag changes nothing.
     */
    public static void loadPreferences(ServerPlayer owner, CompoundTag saved) {
        if (saved == null || saved.m_128456_()) return;
        CompoundTag ownerData = owner.getPersistentData();
        // enumName stops missing or unknown names from reaching the stored preference, so later
        // valueOf reads do not fail on them.
        ownerData.m_128359_(PREF_MODE, enumName(saved, "Mode", BodyguardMode.class, BodyguardMode.NORMAL));
        ownerData.m_128379_(PREF_HOLD, saved.m_128471_("Hold"));
        ownerData.m_128359_(PREF_FORMATION, enumName(saved, "Formation", BodyguardFormation.class,
                BodyguardFormation.SIDES));
        ownerData.m_128359_(PREF_RANGE, enumName(saved, "Range", BodyguardRange.class, BodyguardRange.NORMAL));
        // The count is clamped to 1..MAX_GUARDS. A saved 5 becomes 2, a saved 0 becomes 1, and a
        // missing or non-integer entry becomes 2.
        int count = saved.m_128425_("Count", Tag.TAG_INT) ? saved.m_128451_("Count") : MAX_GUARDS;
        ownerData.m_128405_(PREF_COUNT, Math.max(1, Math.min(MAX_GUARDS, count)));
        ownerData.m_128379_(PREF_SUPER, saved.m_128471_("Super"));
        ownerData.m_128359_(PREF_PRIORITY, enumName(saved, "Priority", BodyguardTargetPriority.class,
                BodyguardTargetPriority.CLOSEST));
        ownerData.m_128379_(PREF_RESCUE, saved.m_128471_("Rescue"));
        ownerData.m_128379_(PREF_SUPER_EFFECTS, saved.m_128471_("SuperEffects"));
        // validFace turns an unknown face into "happy". Names pass through sanitizeGuardName, so a
        // blank name becomes "Verity Bodyguard 1" or "Verity Bodyguard 2".
        ownerData.m_128359_(PREF_HEAD_FACE, validFace(saved.m_128461_("HeadFace")));
        ownerData.m_128359_(PREF_GUARD_NAME_ONE,
                sanitizeGuardName(saved.m_128461_("GuardNameOne"), 0));
        ownerData.m_128359_(PREF_GUARD_NAME_TWO,
                sanitizeGuardName(saved.m_128461_("GuardNameTwo"), 1));
        ownerData.m_128359_(PREF_PARTICLE_COLOR,
                enumName(saved, "ParticleColor", BodyguardParticleColor.class, BodyguardParticleColor.RED));
        ownerData.m_128379_(PREF_GLOW, saved.m_128471_("Glow"));
        ownerData.m_128379_(PREF_PROTECT_ALLIES, saved.m_128471_("ProtectAllies"));
        ownerData.m_128379_(PREF_ALLY_COMMANDS, saved.m_128471_("AllyCommands"));
        // When a key is absent from the snapshot, the owner's current value is removed rather than
        // kept, so a load fully replaces the Squad and the assignments.
        if (saved.m_128425_(PREF_ALLIES, Tag.TAG_LIST))
            ownerData.m_128365_(PREF_ALLIES, saved.m_128437_(PREF_ALLIES, Tag.TAG_COMPOUND).m_6426_());
        else ownerData.m_128473_(PREF_ALLIES);
        for (int slot = 0; slot < MAX_GUARDS; slot++) {
            String assignment = assignmentPreference(slot);
            String assignmentName = assignmentNamePreference(slot);
            if (saved.m_128403_(assignment)) ownerData.m_128362_(assignment, saved.m_128342_(assignment));
            else ownerData.m_128473_(assignment);
            if (saved.m_128425_(assignmentName, Tag.TAG_STRING))
                ownerData.m_128359_(assignmentName, saved.m_128461_(assignmentName));
            else ownerData.m_128473_(assignmentName);
        }

        // summon re-applies the area of the guards it removes. Applying the saved area afterwards
        // makes the snapshot's area take precedence.
        if (saved.m_128471_("Active")) {
            summon(owner, null);
            applySavedProtectArea(owner, saved);
        } else if (!guardsOwnedByAllLevels(owner).isEmpty()) {
            dismiss(owner);
        }
    }

    /**
     * Returns the stored enum name, or the fallback when the value is missing or unknown.
     */
    private static <E extends Enum<E>> String enumName(CompoundTag tag, String key, Class<E> type, E fallback) {
        // Enum.valueOf is case-sensitive. A stored "AGGRESSIVE" maps to itself, while "aggressive"
        // or an empty string throws and falls through to the fallback. A key that is missing or is
        // not a string also gives the fallback.
        if (tag.m_128425_(key, Tag.TAG_STRING)) {
            try { return Enum.valueOf(type, tag.m_128461_(key)).name(); }
            catch (IllegalArgumentException ignored) {}
        }
        return fallback.name();
    }

    /**
     * Does nothing unless the snapshot has ProtectArea. Otherwise every guard of the owner, in any
     * level, gets the same post and loses its target, so the next tick searches around the new
     * center.
     */
    private static void applySavedProtectArea(ServerPlayer owner, CompoundTag saved) {
        if (!saved.m_128471_("ProtectArea")) return;
        for (VerityDemonEntity guard : guardsOwnedByAllLevels(owner)) {
            CompoundTag tag = guard.getPersistentData();
            tag.m_128379_(TAG_PROTECT_AREA, true);
            tag.m_128347_(TAG_AREA_X, saved.m_128459_("AreaX"));
            tag.m_128347_(TAG_AREA_Y, saved.m_128459_("AreaY"));
            tag.m_128347_(TAG_AREA_Z, saved.m_128459_("AreaZ"));
            tag.m_128350_(TAG_AREA_YAW, saved.m_128457_("AreaYaw"));
            clearGuardTarget(guard);
        }
    }

    /**
     * Flips hold using the stored preference, or the first guard's tag when no preference is
     * stored. Each guard's current path is stopped so the change takes effect at once.
     */
    public static void toggleHold(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        boolean hold = !ownerHold(owner, guards);
        owner.getPersistentData().m_128379_(PREF_HOLD, hold);
        for (VerityDemonEntity guard : guards) {
            guard.getPersistentData().m_128379_(TAG_HOLD, hold);
            guard.m_21573_().m_26573_();
        }
        owner.m_213846_(Component.m_237113_("Bodyguard Hold Position: " + (hold ? "ON" : "OFF"))
                .m_130940_(hold ? ChatFormatting.YELLOW : ChatFormatting.GREEN));
    }

    /**
     * Advances the mode and resets combat state on every guard: target, remembered infinite-range
     * target, path, demon state and the legacy PvP tag. Nothing chosen under the old mode carries
     * over.
     */
    public static void cycleMode(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        BodyguardMode next = ownerMode(owner, guards).next();
        owner.getPersistentData().m_128359_(PREF_MODE, next.name());
        for (VerityDemonEntity guard : guards) {
            CompoundTag tag = guard.getPersistentData();
            tag.m_128359_(TAG_MODE, next.name());
            tag.m_128473_(TAG_PVP);
            tag.m_128473_("SunnyInfiniteTarget");
            guard.m_6710_(null);
            guard.m_21573_().m_26573_();
            guard.setDemonState(0);
            guard.setHuntPhase(0);
        }
        owner.m_213846_(Component.m_237113_("Bodyguard Mode: " + next.displayName() + " - " + next.description())
                .m_130940_(modeColor(next)));
    }

    /**
     * Restores every guard in every level to its maximum health. The count in the message is the
     * number of guards found, which can be zero.
     */
    public static void heal(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        guards.forEach(guard -> guard.m_21153_(guard.m_21233_()));
        owner.m_213846_(Component.m_237113_("Bodyguards healed: " + guards.size()).m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Takes every guard off patrol and area duty and moves it next to the player it protects,
     * across dimensions if needed. Each guard also loses its target.
     */
    public static void recall(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        if (guards.isEmpty()) {
            owner.m_213846_(Component.m_237113_("Summon bodyguards first.").m_130940_(ChatFormatting.RED));
            return;
        }
        for (VerityDemonEntity guard : guards) {
            CompoundTag tag = guard.getPersistentData();
            tag.m_128473_(TAG_PATROL);
            clearProtectArea(tag);
            // Clamping into 0..1 means even an out-of-range slot value maps to a formation spot.
            int slot = Math.max(0, Math.min(1, tag.m_128451_(TAG_SLOT)));
            // protectionPlayer returns the assigned ally when that ally is online, alive and not
            // spectating, and the owner otherwise.
            ServerPlayer protectedPlayer = protectionPlayer(owner, guard);
            Vec3 position = formationPosition(protectedPlayer, slot, formationOf(guard));
            teleportToOwnerLevel(guard, protectedPlayer, position);
            clearGuardTarget(guard);
        }
        owner.m_213846_(Component.m_237113_("Bodyguards recalled.").m_130940_(ChatFormatting.AQUA));
    }

    /**
     * @return true only when every guard in the owner's level has reached the waypoint.
     */
    public static boolean patrolTo(ServerPlayer owner, BlockPos waypoint) {
        // Only guards in the owner's current level take part, so guards elsewhere neither move nor
        // count toward arrival. With no such guards the result is false.
        List<VerityDemonEntity> guards = guardsOwnedBy(owner.m_284548_(), owner.m_20148_());
        if (guards.isEmpty()) return false;
        int arrived = 0;
        // Adding 0.5 to x and z aims at the middle of the block. The facing is fixed to +Z, so the
        // formation around a waypoint does not turn with the owner.
        Vec3 center = new Vec3(waypoint.m_123341_() + 0.5, waypoint.m_123342_(), waypoint.m_123343_() + 0.5);
        Vec3 forward = new Vec3(0.0D, 0.0D, 1.0D);
        for (VerityDemonEntity guard : guards) {
            CompoundTag tag = guard.getPersistentData();
            tag.m_128379_(TAG_PATROL, true);
            // A guard fighting a live target keeps fighting and is not counted as arrived, so the
            // method keeps returning false until its fights end.
            if (guard.m_5448_() != null && guard.m_5448_().m_6084_()) continue;
            int slot = Math.max(0, Math.min(1, tag.m_128451_(TAG_SLOT)));
            Vec3 destination = formationPosition(center, forward, slot, formationOf(guard));
            // Arrival means a squared distance of at most 4, which is within 2 blocks of the
            // formation spot. Guards farther away are sent there at speed 1.15.
            if (guard.m_20182_().m_82557_(destination) <= 4.0D) {
                arrived++;
                continue;
            }
            guard.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.15D);
        }
        return arrived == guards.size();
    }

    /**
     * Removes the patrol flag and the current path from every guard. On their next update the
     * guards return to formation.
     */
    public static void stopPatrol(ServerPlayer owner) {
        for (VerityDemonEntity guard : guardsOwnedByAllLevels(owner)) {
            guard.getPersistentData().m_128473_(TAG_PATROL);
            guard.m_21573_().m_26573_();
        }
    }

    /**
     * Advances the formation and moves each guard straight to its new spot instead of walking
     * there. The spot is around the protected player, or around the guard's area post when it has
     * one.
     */
    public static void cycleFormation(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        BodyguardFormation next = ownerFormation(owner, guards).next();
        owner.getPersistentData().m_128359_(PREF_FORMATION, next.name());
        for (VerityDemonEntity guard : guards) {
            guard.getPersistentData().m_128359_(TAG_FORMATION, next.name());
            int slot = Math.max(0, Math.min(1, guard.getPersistentData().m_128451_(TAG_SLOT)));
            Vec3 position = guardFormationPosition(owner, guard, slot, next);
            guard.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
            clearGuardTarget(guard);
        }
        owner.m_213846_(Component.m_237113_("Bodyguard Formation: " + next.displayName()).m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Advances the attack range and clears only targets that are now out of range or otherwise
     * invalid, so fights inside the new range go on.
     */
    public static void cycleRange(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        BodyguardRange next = ownerRange(owner, guards).next();
        owner.getPersistentData().m_128359_(PREF_RANGE, next.name());
        for (VerityDemonEntity guard : guards) {
            guard.getPersistentData().m_128359_(TAG_RANGE, next.name());
            if (!validBaseTarget(owner, guard, guard.m_5448_())) clearGuardTarget(guard);
        }
        owner.m_213846_(Component.m_237113_("Bodyguard Attack Range: " + next.description())
                .m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Toggles the count between 1 and 2. Any stored value other than 1 counts as 2 here, so it
     * becomes 1. With no live guards, only the preference changes.
     */
    public static void cycleCount(ServerPlayer owner, VerityEntity targetedVerity) {
        int next = ownerCount(owner) == 1 ? 2 : 1;
        owner.getPersistentData().m_128405_(PREF_COUNT, next);
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        if (!guards.isEmpty()) {
            if (next == 1) {
                // Going down to one guard removes every guard in slot 1 or higher. If no slot 0
                // guard existed, a new one is made in slot 0 so that one guard remains.
                boolean hasFirst = guards.stream().anyMatch(guard -> guard.getPersistentData().m_128451_(TAG_SLOT) == 0);
                guards.stream().filter(guard -> guard.getPersistentData().m_128451_(TAG_SLOT) >= 1)
                        .forEach(Entity::m_146870_);
                if (!hasFirst && owner.m_284548_().m_46791_() != Difficulty.PEACEFUL) {
                    // The new guard's settings come from the owner preferences, falling back to
                    // the first listed guard, and it copies that guard's area when that guard has
                    // one.
                    VerityDemonEntity created = createGuard(owner.m_284548_(), owner, 0, ownerMode(owner, guards),
                            ownerHold(owner, guards), ownerFormation(owner, guards), ownerRange(owner, guards),
                            ownerSuper(owner, guards), ownerPriority(owner, guards), ownerRescue(owner, guards),
                            ownerSuperEffects(owner, guards));
                    if (created != null && !guards.isEmpty()) copyProtectArea(guards.get(0), created);
                    if (targetedVerity != null) attachVerityToOwner(targetedVerity, owner);
                }
            } else if (owner.m_284548_().m_46791_() != Difficulty.PEACEFUL) {
                boolean hasSecond = guards.stream().anyMatch(guard -> guard.getPersistentData().m_128451_(TAG_SLOT) == 1);
                if (!hasSecond) {
                    VerityDemonEntity created = createGuard(owner.m_284548_(), owner, 1, ownerMode(owner, guards),
                            ownerHold(owner, guards), ownerFormation(owner, guards), ownerRange(owner, guards),
                            ownerSuper(owner, guards), ownerPriority(owner, guards), ownerRescue(owner, guards),
                            ownerSuperEffects(owner, guards));
                    if (created != null && !guards.isEmpty()) copyProtectArea(guards.get(0), created);
                }
                if (targetedVerity != null) attachVerityToOwner(targetedVerity, owner);
            }
        }
        owner.m_213846_(Component.m_237113_("Bodyguard Count: " + next).m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Turning super on also fills each guard's health. Turning it off only clears the super state
     * and the speed boost.
     */
    public static void toggleSuper(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        boolean enabled = !ownerSuper(owner, guards);
        owner.getPersistentData().m_128379_(PREF_SUPER, enabled);
        for (VerityDemonEntity guard : guards) {
            applySuperState(guard, enabled);
            if (enabled) guard.m_21153_(guard.m_21233_());
        }
        owner.m_213846_(Component.m_237113_("Super Bodyguard: " + (enabled ? "ON" : "OFF"))
                .m_130940_(enabled ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
    }

    /**
     * The owner issues the order, and the owner's own view picks the target.
     */
    public static void focusTarget(ServerPlayer owner) { focusTarget(owner, owner); }

    /**
     * owner supplies the guards, while actor supplies the view and receives the messages; for
     * Squad commands the actor is an ally. Only guards in the actor's level are ordered.
     */
    private static void focusTarget(ServerPlayer owner, ServerPlayer actor) {
        List<VerityDemonEntity> guards = guardsOwnedBy(actor.m_284548_(), owner.m_20148_());
        if (guards.isEmpty()) {
            actor.m_213846_(Component.m_237113_("No bodyguards are available in this dimension.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // lookedAtTarget traces up to 64 blocks and stops at the first solid block, so targets
        // behind walls are not found.
        LivingEntity target = lookedAtTarget(actor);
        if (target == null) {
            actor.m_213846_(Component.m_237113_("Look directly at a target within 64 blocks.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        int ordered = 0;
        for (VerityDemonEntity guard : guards) {
            // Each guard decides on its own, because range and mode are read per guard. A target
            // out of one guard's range can still be given to the other guard.
            if (!allowedForManualFocus(owner, guard, target)) continue;
            CompoundTag tag = guard.getPersistentData();
            tag.m_128362_(TAG_FOCUS_TARGET, target.m_20148_());
            // A focus order ends any stand-down that is running, so the guard can act on the order
            // at once.
            tag.m_128473_(TAG_CEASE_UNTIL);
            guard.m_6710_(target);
            ordered++;
        }
        if (ordered == 0) {
            actor.m_213846_(Component.m_237113_("That target is blocked by the current mode or attack range.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        actor.m_213846_(Component.m_237113_("Focus Target: " + target.m_5446_().getString())
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Stand-down ends at the current game time plus 100 ticks, and any focus order is dropped. For
     * example, at time 1200 the guards stay idle through tick 1299 and search again at 1300.
     */
    public static void stopAttack(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        long until = owner.m_284548_().m_46467_() + CEASE_FIRE_TICKS;
        for (VerityDemonEntity guard : guards) {
            CompoundTag tag = guard.getPersistentData();
            tag.m_128473_(TAG_FOCUS_TARGET);
            tag.m_128356_(TAG_CEASE_UNTIL, until);
            clearGuardTarget(guard);
        }
        owner.m_213846_(Component.m_237113_("Bodyguards standing down for 5 seconds.")
                .m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Changing the priority clears targets, so the next choice uses the new order.
     */
    public static void cycleTargetPriority(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        BodyguardTargetPriority next = ownerPriority(owner, guards).next();
        owner.getPersistentData().m_128359_(PREF_PRIORITY, next.name());
        for (VerityDemonEntity guard : guards) {
            guard.getPersistentData().m_128359_(TAG_PRIORITY, next.name());
            clearGuardTarget(guard);
        }
        owner.m_213846_(Component.m_237113_("Target Priority: " + next.displayName())
                .m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Works only on guards in the owner's current level. If none of them has an area, all take the
     * owner's current position and facing as their post. If any has one, all are released back to
     * following.
     */
    public static void toggleProtectArea(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedBy(owner.m_284548_(), owner.m_20148_());
        if (guards.isEmpty()) {
            owner.m_213846_(Component.m_237113_("Summon bodyguards first.").m_130940_(ChatFormatting.RED));
            return;
        }
        boolean enabled = guards.stream().noneMatch(BodyguardSystem::protectsArea);
        for (VerityDemonEntity guard : guards) {
            CompoundTag tag = guard.getPersistentData();
            if (enabled) {
                tag.m_128379_(TAG_PROTECT_AREA, true);
                tag.m_128347_(TAG_AREA_X, owner.m_20185_());
                tag.m_128347_(TAG_AREA_Y, owner.m_20186_());
                tag.m_128347_(TAG_AREA_Z, owner.m_20189_());
                tag.m_128350_(TAG_AREA_YAW, owner.m_146908_());
            } else {
                clearProtectArea(tag);
            }
            clearGuardTarget(guard);
        }
        owner.m_213846_(Component.m_237113_(enabled
                ? "Protect Area: ON - guarding your current position."
                : "Protect Area: OFF - bodyguards are following you again.")
                .m_130940_(enabled ? ChatFormatting.GOLD : ChatFormatting.GREEN));
    }

    /**
     * Only changes the rescue flag; rescuePlayer reads it on each later update.
     */
    public static void toggleRescueOwner(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        boolean enabled = !ownerRescue(owner, guards);
        owner.getPersistentData().m_128379_(PREF_RESCUE, enabled);
        for (VerityDemonEntity guard : guards) guard.getPersistentData().m_128379_(TAG_RESCUE, enabled);
        owner.m_213846_(Component.m_237113_("Rescue Owner: " + (enabled ? "ON" : "OFF"))
                .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }

    public static void toggleSuperEffects(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        boolean enabled = !ownerSuperEffects(owner, guards);
        owner.getPersistentData().m_128379_(PREF_SUPER_EFFECTS, enabled);
        for (VerityDemonEntity guard : guards) guard.getPersistentData().m_128379_(TAG_SUPER_EFFECTS, enabled);
        owner.m_213846_(Component.m_237113_("Super Attack Effects: " + (enabled ? "ON" : "OFF"))
                .m_130940_(enabled ? ChatFormatting.RED : ChatFormatting.GRAY));
    }

    /**
     * The looked-at entity must be a player other than the owner; otherwise nothing is added.
     */
    public static void addLookedAtAlly(ServerPlayer owner) {
        LivingEntity lookedAt = lookedAtTarget(owner);
        if (!(lookedAt instanceof ServerPlayer ally) || ally == owner) {
            owner.m_213846_(Component.m_237113_("Look directly at another player within 64 blocks.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        addAlly(owner, ally.m_20148_());
    }

    /** Adds an online player to the owner's Squad by UUID. */
    public static void addAlly(ServerPlayer owner, UUID playerId) {
        // The ally must be online when added, because the ally's current profile name is stored
        // alongside the UUID.
        ServerPlayer ally = owner.f_8924_.m_6846_().m_11259_(playerId);
        if (ally == null || ally == owner) {
            owner.m_213846_(Component.m_237113_("That player is no longer online.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        ListTag allies = allyList(owner);
        // Duplicates are rejected before the size check, so re-adding a member of a full Squad
        // reports "already in your Squad" rather than "full".
        if (allyIndex(allies, playerId) >= 0) {
            owner.m_213846_(Component.m_237113_(ally.m_36316_().getName() + " is already in your Squad.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }
        if (allies.size() >= MAX_ALLIES) {
            owner.m_213846_(Component.m_237113_("Your Squad is full (maximum 8 allies).")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // Each entry is a compound holding "UUID" and "Name". allyIndex matches on the UUID only.
        CompoundTag entry = new CompoundTag();
        entry.m_128362_("UUID", playerId);
        entry.m_128359_("Name", ally.m_36316_().getName());
        allies.add(entry);
        owner.getPersistentData().m_128365_(PREF_ALLIES, allies);
        // Clearing targets makes guards drop anyone who has just become an ally, since allies are
        // never valid targets.
        clearAllGuardTargets(owner);
        owner.m_213846_(Component.m_237113_(ally.m_36316_().getName() + " joined your Squad.")
                .m_130940_(ChatFormatting.GREEN));
    }

    public static void removeLookedAtAlly(ServerPlayer owner) {
        LivingEntity lookedAt = lookedAtTarget(owner);
        if (!(lookedAt instanceof ServerPlayer ally) || ally == owner) {
            owner.m_213846_(Component.m_237113_("Look directly at the Squad member you want to remove.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        removeAlly(owner, ally.m_20148_());
    }

    /**
     * Works from stored UUIDs, so offline members can be removed too.
     */
    public static void removeAlly(ServerPlayer owner, UUID playerId) {
        ListTag allies = allyList(owner);
        int index = allyIndex(allies, playerId);
        if (index < 0) {
            owner.m_213846_(Component.m_237113_("That player is not in your Squad.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        String allyName = allies.m_128728_(index).m_128461_("Name");
        allies.remove(index);
        owner.getPersistentData().m_128365_(PREF_ALLIES, allies);
        // Removing an ally also frees any guard slot assigned to that player.
        clearAssignmentIfMatches(owner, playerId);
        clearAllGuardTargets(owner);
        // A blank stored name is shown as "Player".
        owner.m_213846_(Component.m_237113_((allyName.isBlank() ? "Player" : allyName)
                + " was removed from your Squad.").m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Only changes the flag. When it is on, rescuePlayer considers every online ally, and
     * livingAttack lets guards answer attacks on any ally.
     */
    public static void toggleProtectAllies(ServerPlayer owner) {
        boolean enabled = !ownerProtectAllies(owner);
        owner.getPersistentData().m_128379_(PREF_PROTECT_ALLIES, enabled);
        for (VerityDemonEntity guard : guardsOwnedByAllLevels(owner)) {
            guard.getPersistentData().m_128379_(TAG_PROTECT_ALLIES, enabled);
            clearGuardTarget(guard);
        }
        owner.m_213846_(Component.m_237113_("Protect Allies: " + (enabled ? "ON" : "OFF"))
                .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }

    /**
     * Slots outside 0..1 are ignored without a message. The looked-at player must already be in
     * the Squad.
     */
    public static void assignGuard(ServerPlayer owner, int slot) {
        if (slot < 0 || slot > 1) return;
        LivingEntity lookedAt = lookedAtTarget(owner);
        if (!(lookedAt instanceof ServerPlayer ally) || !isAlly(owner, lookedAt.m_20148_())) {
            owner.m_213846_(Component.m_237113_("Look directly at a player already added to your Squad.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        assignGuard(owner, slot, ally.m_20148_());
    }

    /**
     * Assigns a Squad ally to a guard slot. Assigning the current assignee
     * returns that slot to the owner.
     */
    public static void assignGuard(ServerPlayer owner, int slot, UUID playerId) {
        // Slots outside 0..1 are ignored without a message.
        if (slot < 0 || slot > 1) return;
        if (!isAlly(owner, playerId)) {
            owner.m_213846_(Component.m_237113_("Add that player to your Squad first.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        ServerPlayer ally = owner.f_8924_.m_6846_().m_11259_(playerId);
        // For an offline ally, the name comes from the Squad entry, or "Ally" if that entry is
        // blank.
        String allyName = ally != null ? ally.m_36316_().getName() : storedAllyName(owner, playerId);
        CompoundTag data = owner.getPersistentData();
        String uuidKey = assignmentPreference(slot);
        String nameKey = assignmentNamePreference(slot);
        // Assigning the current assignee again returns the slot to the owner. Assigning a
        // different player replaces the previous one.
        boolean unassign = data.m_128403_(uuidKey) && data.m_128342_(uuidKey).equals(playerId);
        if (unassign) {
            clearAssignment(owner, slot);
        } else {
            data.m_128362_(uuidKey, playerId);
            data.m_128359_(nameKey, allyName);
            // Live guards in that slot switch at once. They lose any area post, because an
            // assigned guard follows its ally, and they lose their target.
            for (VerityDemonEntity guard : guardsOwnedByAllLevels(owner)) {
                if (guard.getPersistentData().m_128451_(TAG_SLOT) != slot) continue;
                guard.getPersistentData().m_128362_(TAG_ASSIGNED_PLAYER, playerId);
                clearProtectArea(guard.getPersistentData());
                clearGuardTarget(guard);
            }
        }
        owner.m_213846_(Component.m_237113_("Guard " + (slot + 1) + ": "
                + (unassign ? "assigned back to Owner" : "assigned to " + allyName))
                .m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Controls whether resolveMenuOwner lets Squad members command this owner's guards.
     */
    public static void toggleAllyCommands(ServerPlayer owner) {
        CompoundTag data = owner.getPersistentData();
        boolean enabled = !data.m_128471_(PREF_ALLY_COMMANDS);
        data.m_128379_(PREF_ALLY_COMMANDS, enabled);
        owner.m_213846_(Component.m_237113_("Squad Commands: " + (enabled ? "ON" : "OFF"))
                .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }

    /**
     * Clears the membership list and both assignments, and turns off ally protection and ally
     * commands, including the ally protection flag on every guard.
     */
    public static void clearSquad(ServerPlayer owner) {
        CompoundTag data = owner.getPersistentData();
        data.m_128473_(PREF_ALLIES);
        data.m_128379_(PREF_PROTECT_ALLIES, false);
        data.m_128379_(PREF_ALLY_COMMANDS, false);
        clearAssignment(owner, 0);
        clearAssignment(owner, 1);
        for (VerityDemonEntity guard : guardsOwnedByAllLevels(owner)) {
            guard.getPersistentData().m_128379_(TAG_PROTECT_ALLIES, false);
            clearGuardTarget(guard);
        }
        owner.m_213846_(Component.m_237113_("Squad cleared and ally access disabled.")
                .m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Picks whose guards a menu on this Verity controls. An actor passing the check with argument
     * 2 always controls their own guards. Otherwise the owner is the head-companion owner, or else
     * the Verity's owner. Another player is returned only if online, with Squad commands enabled
     * and the actor in their Squad; in every other case the result is null.
     */
    public static ServerPlayer resolveMenuOwner(ServerPlayer actor, VerityEntity verity) {
        if (actor.m_20310_(2)) return actor;
        CompoundTag tag = verity.getPersistentData();
        UUID ownerId = tag.m_128403_(TAG_HEAD_OWNER) ? tag.m_128342_(TAG_HEAD_OWNER)
                : verity.getOwnerUUID().orElse(null);
        if (ownerId == null) return null;
        if (ownerId.equals(actor.m_20148_())) return actor;
        ServerPlayer owner = actor.f_8924_.m_6846_().m_11259_(ownerId);
        return owner != null && owner.getPersistentData().m_128471_(PREF_ALLY_COMMANDS)
                && isAlly(owner, actor.m_20148_()) ? owner : null;
    }

    /**
     * The four commands that allies may send; every other mode stays owner-only.
     */
    public static boolean isSafeAllyCommand(ControlMode mode) {
        return mode == ControlMode.TACTICS_FOCUS_TARGET
                || mode == ControlMode.TACTICS_STOP_ATTACK
                || mode == ControlMode.BODYGUARD_HEAL
                || mode == ControlMode.BODYGUARD_RECALL;
    }

    /**
     * Runs an allowed command against the owner's guards. Any other mode returns without doing
     * anything.
     */
    public static void applyAllyCommand(ServerPlayer owner, ServerPlayer actor, ControlMode mode) {
        switch (mode) {
            case TACTICS_FOCUS_TARGET -> focusTarget(owner, actor);
            case TACTICS_STOP_ATTACK -> stopAttack(owner);
            case BODYGUARD_HEAL -> heal(owner);
            case BODYGUARD_RECALL -> recall(owner);
            default -> { return; }
        }
        // Focus already replies to the actor, so the extra acknowledgement is skipped for it, and
        // also whenever the owner acts directly.
        if (actor != owner && mode != ControlMode.TACTICS_FOCUS_TARGET) {
            actor.m_213846_(Component.m_237113_("Squad command sent to "
                    + owner.m_36316_().getName() + "'s bodyguards.")
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    /**
     * The new face is stored as the head preference only when this Verity is a head companion, so
     * cycling a free Verity does not change the head face.
     */
    public static void cycleFace(ServerPlayer owner, VerityEntity verity, int direction) {
        String next = adjacentFace(verity.getVariant(), direction);
        verity.setVariant(next);
        if (isHeadCompanion(verity)) owner.getPersistentData().m_128359_(PREF_HEAD_FACE, next);
        owner.m_213846_(Component.m_237113_("Verity Face: " + next).m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Steps through FACE_VARIANTS with wraparound, treating an unknown face as "happy". For
     * example, "crazy_talking" (index 0) with direction -1 gives floorMod(-1, 16) = 15, which is
     * "neutral_talking". An unknown face with +1 gives index 2, which is "happy_sleep".
     */
    public static String adjacentFace(String currentFace, int direction) {
        int current = FACE_VARIANTS.indexOf(currentFace);
        if (current < 0) current = FACE_VARIANTS.indexOf("happy");
        int nextIndex = Math.floorMod(current + direction, FACE_VARIANTS.size());
        return FACE_VARIANTS.get(nextIndex);
    }

    /**
     * Returns the list built by List.of, which callers cannot modify.
     */
    public static List<String> faceVariants() { return FACE_VARIANTS; }

    /** Applies and persists the given Verity's current face to the head companion. */
    public static void applyFaceToHead(ServerPlayer owner, VerityEntity verity) {
        applyFaceToHead(owner, verity.getVariant());
    }

    /** Applies and persists the requested face to the owner's head companions. */
    public static void applyFaceToHead(ServerPlayer owner, String requestedFace) {
        // An unknown face falls back to "happy". The preference is written even when no head
        // companion exists yet, so the next attach uses it.
        String face = validFace(requestedFace);
        owner.getPersistentData().m_128359_(PREF_HEAD_FACE, face);
        for (ServerLevel level : owner.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof VerityEntity head && isOwnedHeadCompanion(head, owner))
                    head.setVariant(face);
            }
        }
        owner.m_213846_(Component.m_237113_("Head Companion Face: " + face)
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    /** Renames one of the two guards; changes are persisted and applied immediately. */
    public static void renameBodyguard(ServerPlayer owner, int slot, String requestedName) {
        // Slots outside 0..1 are ignored. The cleaned name is stored even when that slot has no
        // live guard.
        if (slot < 0 || slot > 1) return;
        String name = sanitizeGuardName(requestedName, slot);
        owner.getPersistentData().m_128359_(guardNamePreference(slot), name);
        for (VerityDemonEntity guard : guardsOwnedByAllLevels(owner)) {
            if (guard.getPersistentData().m_128451_(TAG_SLOT) == slot) applyGuardName(guard, name);
        }
        owner.m_213846_(Component.m_237113_("Bodyguard " + (slot + 1) + " renamed to " + name + ".")
                .m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Changes only the stored color. updateGuard reads it each time it draws the effect particles.
     */
    public static void cycleParticleColor(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        BodyguardParticleColor next = ownerParticleColor(owner, guards).next();
        owner.getPersistentData().m_128359_(PREF_PARTICLE_COLOR, next.name());
        for (VerityDemonEntity guard : guards)
            guard.getPersistentData().m_128359_(TAG_PARTICLE_COLOR, next.name());
        owner.m_213846_(Component.m_237113_("Super Particle Color: " + next.displayName())
                .m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Stores the flag and sets glow on each guard. updateGuard also re-applies the tag on every
     * tick.
     */
    public static void toggleBodyguardGlow(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner);
        boolean enabled = !ownerGlow(owner, guards);
        owner.getPersistentData().m_128379_(PREF_GLOW, enabled);
        for (VerityDemonEntity guard : guards) {
            guard.getPersistentData().m_128379_(TAG_GLOW, enabled);
            guard.m_146915_(enabled);
        }
        owner.m_213846_(Component.m_237113_("Bodyguard Glow: " + (enabled ? "ON" : "OFF"))
                .m_130940_(enabled ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
    }

    /**
     * Resets the appearance preferences and the live guards to their defaults. A head companion
     * gets "smiling_evil", any other given Verity gets "happy", and a null Verity is skipped.
     */
    public static void restoreAppearance(ServerPlayer owner, VerityEntity verity) {
        CompoundTag ownerData = owner.getPersistentData();
        ownerData.m_128359_(PREF_HEAD_FACE, "smiling_evil");
        ownerData.m_128359_(PREF_GUARD_NAME_ONE, defaultGuardName(0));
        ownerData.m_128359_(PREF_GUARD_NAME_TWO, defaultGuardName(1));
        ownerData.m_128359_(PREF_PARTICLE_COLOR, BodyguardParticleColor.RED.name());
        ownerData.m_128379_(PREF_GLOW, false);
        if (verity != null)
            verity.setVariant(isHeadCompanion(verity) ? "smiling_evil" : "happy");
        for (VerityDemonEntity guard : guardsOwnedByAllLevels(owner)) {
            int slot = Math.max(0, Math.min(1, guard.getPersistentData().m_128451_(TAG_SLOT)));
            guard.getPersistentData().m_128359_(TAG_PARTICLE_COLOR, BodyguardParticleColor.RED.name());
            guard.getPersistentData().m_128379_(TAG_GLOW, false);
            guard.m_146915_(false);
            applyGuardName(guard, defaultGuardName(slot));
        }
        owner.m_213846_(Component.m_237113_("Verity appearance restored to defaults.")
                .m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Builds a guard with every tag in place, places it in formation and adds it to the level.
     * Returns null when the entity type produces no entity.
     */
    private static VerityDemonEntity createGuard(ServerLevel level, ServerPlayer owner, int slot,
                                                 BodyguardMode mode, boolean hold,
                                                 BodyguardFormation formation, BodyguardRange range,
                                                 boolean superMode, BodyguardTargetPriority priority,
                                                 boolean rescueOwner, boolean superEffects) {
        VerityDemonEntity guard = ModEntities.VERITY_DEMON_ENTITY.get().m_20615_(level);
        if (guard == null) return null;
        CompoundTag tag = guard.getPersistentData();
        tag.m_128379_(TAG_BODYGUARD, true);
        tag.m_128362_(TAG_OWNER, owner.m_20148_());
        tag.m_128405_(TAG_SLOT, slot);
        tag.m_128379_(TAG_HOLD, hold);
        tag.m_128359_(TAG_MODE, mode.name());
        tag.m_128359_(TAG_FORMATION, formation.name());
        tag.m_128359_(TAG_RANGE, range.name());
        tag.m_128359_(TAG_PRIORITY, priority.name());
        tag.m_128379_(TAG_RESCUE, rescueOwner);
        tag.m_128379_(TAG_SUPER_EFFECTS, superEffects);
        tag.m_128379_(TAG_PROTECT_ALLIES, ownerProtectAllies(owner));
        applyGuardAssignment(owner, guard, slot);
        // The sibling lookup runs before the new guard is added to the level, so its color, glow
        // and name come from preferences or existing guards, not from itself.
        List<VerityDemonEntity> siblings = guardsOwnedByAllLevels(owner);
        BodyguardParticleColor particleColor = ownerParticleColor(owner, siblings);
        boolean bodyguardGlow = ownerGlow(owner, siblings);
        tag.m_128359_(TAG_PARTICLE_COLOR, particleColor.name());
        tag.m_128379_(TAG_GLOW, bodyguardGlow);
        // The guard has no target yet, so applySuperState leaves the speed boost off.
        applySuperState(guard, superMode);
        tag.m_128473_(TAG_PVP);
        Vec3 position = formationPosition(owner, slot, formation);
        // The guard is placed at its formation spot facing the owner's yaw, with zero pitch.
        guard.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, owner.m_146908_(), 0.0F);
        guard.m_21530_();
        applyGuardName(guard, ownerGuardName(owner, slot, siblings));
        guard.m_146915_(bodyguardGlow);
        // Adding the guard to the level is the last step, so its first tick already sees every
        // bodyguard tag.
        level.m_7967_(guard);
        return guard;
    }

    /**
     * Drops the target and every trace of combat: infinite-range memory, path, velocity, demon
     * state and speed boost. The focus and cease-fire tags are left alone.
     */
    private static void clearGuardTarget(VerityDemonEntity guard) {
        guard.getPersistentData().m_128473_("SunnyInfiniteTarget");
        guard.m_6710_(null);
        guard.m_21573_().m_26573_();
        guard.m_20256_(Vec3.f_82478_);
        guard.setDemonState(0);
        guard.setHuntPhase(0);
        applySuperSpeed(guard, false);
    }

    /**
     * Requires both the demon entity type and the bodyguard flag. A null entity fails the
     * instanceof check and returns false.
     */
    public static boolean isBodyguard(Entity entity) {
        return entity instanceof VerityDemonEntity && entity.getPersistentData().m_128471_(TAG_BODYGUARD);
    }


    /**
     * On the server the tag decides. The client fallback below matches the state that
     * attachVerityToOwner sets on a companion.
     */
    public static boolean isHeadCompanion(VerityEntity verity) {
        if (verity.getPersistentData().m_128471_(TAG_HEAD_VERITY)) return true;
        // On the client, recognise a head companion by its owned no-AI, no-gravity state.
        return verity.m_9236_().f_46443_ && verity.m_21525_() && verity.m_20068_()
                && verity.getOwnerUUID().isPresent() && !MorphSystem.isMorphBody(verity)
                && !verity.isMonstrous();
    }

    /**
     * Runs twice per server tick. At START every guard in each level is steered; at END the head
     * companions are moved onto their owners, after the rest of that tick's work.
     */
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            for (ServerLevel level : event.getServer().m_129785_()) {
                // Guards are gathered first because updateGuard can remove or teleport them, and
                // doing that while walking the level's entities would change what is being walked.
                List<VerityDemonEntity> guards = new ArrayList<>();
                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof VerityDemonEntity demon && isBodyguard(demon)) guards.add(demon);
                }
                for (VerityDemonEntity guard : guards) updateGuard(level, guard);
            }
        } else if (event.phase == TickEvent.Phase.END) {
            for (ServerLevel level : event.getServer().m_129785_()) updateHeadVerities(level);
        }
    }

    /**
     * Per-tick logic for one guard: owner checks, following across dimensions, state refresh,
     * target choice, rescue jump and effects, then idle movement when there is no target.
     */
    private static void updateGuard(ServerLevel level, VerityDemonEntity guard) {
        CompoundTag tag = guard.getPersistentData();
        // A guard without an owner tag can never be matched to a player, so it is removed.
        if (!tag.m_128403_(TAG_OWNER)) {
            guard.m_146870_();
            return;
        }
        UUID ownerId = tag.m_128342_(TAG_OWNER);
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
        // While the owner is offline, the guard stays where it is, with no target and no boost,
        // until the owner returns.
        if (owner == null) {
            guard.m_6710_(null);
            guard.m_21573_().m_26573_();
            applySuperSpeed(guard, false);
            return;
        }
        // A bodyguard follows its player across dimensions. Area guards stay at
        // their post, so a dimension mismatch there does not move them.
        ServerPlayer protectedPlayer = protectionPlayer(owner, guard);
        if (protectedPlayer.m_9236_() != level && !protectsArea(guard)) {
            int slot = Math.max(0, Math.min(1, tag.m_128451_(TAG_SLOT)));
            Vec3 destination = formationPosition(protectedPlayer, slot, formationOf(guard));
            // Targets are cleared only when the move succeeds. Returning here skips this tick's
            // targeting, because the guard may now be in another level.
            if (teleportToOwnerLevel(guard, protectedPlayer, destination)) clearGuardTarget(guard);
            return;
        }
        // Super state and glow are re-applied from the guard's tags on every tick, which undoes
        // any change made elsewhere.
        applySuperState(guard, isSuper(guard));
        guard.m_146915_(tag.m_128471_(TAG_GLOW));
        renderProtectedArea(level, guard);

        BodyguardMode mode = modeOf(guard);
        LivingEntity target = chooseTarget(level, owner, guard, mode);
        guard.m_6710_(target);
        // With infinite range the target's UUID is remembered, so chooseTarget can recover that
        // target on a later tick.
        if (target != null && rangeOf(guard).isInfinite()) tag.m_128362_("SunnyInfiniteTarget", target.m_20148_());
        else tag.m_128473_("SunnyInfiniteTarget");
        applySuperSpeed(guard, isSuper(guard) && target != null);

        if (target != null) {
            ServerPlayer rescuePlayer = rescuePlayer(owner, guard);
            // If the target is the one attacking the protected player, and that player is in the
            // same level more than 8 blocks away (squared distance above 64), the guard jumps to
            // its formation spot beside that player.
            if (target == rescueTarget(owner, guard) && rescuePlayer != null
                    && rescuePlayer.m_9236_() == guard.m_9236_() && guard.m_20280_(rescuePlayer) > 64.0D) {
                int slot = Math.max(0, Math.min(1, tag.m_128451_(TAG_SLOT)));
                Vec3 rescuePosition = formationPosition(rescuePlayer, slot, formationOf(guard));
                guard.m_6021_(rescuePosition.f_82479_, rescuePosition.f_82480_, rescuePosition.f_82481_);
            }
            // Effect particles appear on every fourth tick of the guard's age, and only in super
            // mode with effects turned on.
            if (isSuper(guard) && tag.m_128471_(TAG_SUPER_EFFECTS) && guard.f_19797_ % 4 == 0) {
                level.m_8767_(particleColorOf(guard).particle(), guard.m_20185_(),
                        guard.m_20186_() + guard.m_20206_() * 0.65D, guard.m_20189_(), 3,
                        0.35D, 0.45D, 0.35D, 0.01D);
            }
            guard.setDemonState(1);
            return;
        }

        // With no target, the demon state and hunt phase go back to 0.
        guard.setDemonState(0);
        guard.setHuntPhase(0);
        // The patrol flag is kept only while the owner's "SunnyPatrol" route is enabled. In that
        // case the guard is left for patrolTo to move; otherwise the flag is removed.
        if (tag.m_128471_(TAG_PATROL)) {
            CompoundTag route = owner.getPersistentData().m_128469_("SunnyPatrol");
            if (route.m_128471_("Enabled")) return;
            tag.m_128473_(TAG_PATROL);
        }
        // Without a target, either hold position or return to formation.
        if (!tag.m_128471_(TAG_HOLD) || protectsArea(guard)) {
            // Area guards return to their post even when hold is on. Hold only keeps a following
            // guard in place.
            int slot = Math.max(0, Math.min(1, tag.m_128451_(TAG_SLOT)));
            Vec3 desired = guardFormationPosition(owner, guard, slot, formationOf(guard));
            // More than 25 blocks away (squared distance 625), the guard teleports. Between about
            // 1.7 blocks (squared 3) and 25 blocks it walks at speed 1.25. Closer than that, it
            // stays put.
            if (guard.m_20182_().m_82557_(desired) > 625.0D) {
                guard.m_6021_(desired.f_82479_, desired.f_82480_, desired.f_82481_);
                guard.m_21573_().m_26573_();
            } else if (guard.m_20182_().m_82557_(desired) > 3.0D) {
                guard.m_21573_().m_26519_(desired.f_82479_, desired.f_82480_, desired.f_82481_, 1.25D);
            }
        }
        else guard.m_21573_().m_26573_();
    }

    private static boolean isSuper(VerityDemonEntity guard) {
        return guard.getPersistentData().m_128471_(TAG_SUPER);
    }

    /**
     * Writes the super flag and applies the matching entity state. The speed boost is added only
     * if the guard already has a target.
     */
    private static void applySuperState(VerityDemonEntity guard, boolean enabled) {
        guard.getPersistentData().m_128379_(TAG_SUPER, enabled);
        guard.m_20331_(enabled);
        if (enabled) guard.m_20095_();
        applySuperSpeed(guard, enabled && guard.m_5448_() != null);
    }

    /**
     * Looking up the modifier by UUID before adding or removing it means repeated calls change
     * nothing, so this can run on every tick.
     */
    private static void applySuperSpeed(VerityDemonEntity guard, boolean enabled) {
        AttributeInstance movement = guard.m_21051_(Attributes.f_22279_);
        if (movement == null) return;
        if (enabled && movement.m_22111_(SUPER_SPEED_MODIFIER_ID) == null)
            movement.m_22118_(SUPER_SPEED_MODIFIER);
        else if (!enabled && movement.m_22111_(SUPER_SPEED_MODIFIER_ID) != null)
            movement.m_22120_(SUPER_SPEED_MODIFIER_ID);
    }

    /**
     * Draws the area ring every 10 ticks, from the slot 0 guard only, so two guards on the same
     * post do not both draw it. Infinite range has no ring.
     */
    private static void renderProtectedArea(ServerLevel level, VerityDemonEntity guard) {
        CompoundTag tag = guard.getPersistentData();
        if (!protectsArea(guard) || tag.m_128451_(TAG_SLOT) != 0 || guard.f_19797_ % 10 != 0) return;
        if (rangeOf(guard).isInfinite()) return;
        double radius = rangeOf(guard).blocks();
        // Larger circles get more points. A 16-block radius gives 36 points, one every 10 degrees.
        int points = radius <= 10.0D ? 24 : (radius <= 20.0D ? 36 : 48);
        double centerX = tag.m_128459_(TAG_AREA_X);
        double centerY = tag.m_128459_(TAG_AREA_Y) + 0.15D;
        double centerZ = tag.m_128459_(TAG_AREA_Z);
        for (int point = 0; point < points; point++) {
            double angle = Math.PI * 2.0D * point / points;
            level.m_8767_(DustParticleOptions.f_123656_,
                    centerX + Math.cos(angle) * radius, centerY, centerZ + Math.sin(angle) * radius,
                    1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        // A small central marker shows the exact point being protected.
        level.m_8767_(DustParticleOptions.f_123656_,
                centerX, centerY + 0.1D, centerZ, 4, 0.25D, 0.05D, 0.25D, 0.0D);
    }

    /**
     * Turns a Verity into the owner's head companion. It records the old face once, tags the
     * owner, switches off normal movement and applies the owner's head face, then snaps the Verity
     * onto the owner's head. Morph bodies are left alone.
     */
    private static void attachVerityToOwner(VerityEntity verity, ServerPlayer owner) {
        if (MorphSystem.isMorphBody(verity)) return;
        CompoundTag tag = verity.getPersistentData();
        // The previous face is saved only on the first attach, so attaching again does not store
        // the head face as the face to restore.
        if (!tag.m_128471_(TAG_HEAD_VERITY))
            tag.m_128359_(TAG_HEAD_PREVIOUS_VARIANT, verity.getVariant());
        tag.m_128379_(TAG_HEAD_VERITY, true);
        tag.m_128362_(TAG_HEAD_OWNER, owner.m_20148_());
        verity.setOwnerUUID(owner.m_20148_());
        verity.m_21557_(true);
        verity.m_20242_(true);
        verity.f_19794_ = true;
        verity.setMonstrous(false);
        verity.setVariant(ownerHeadFace(owner));
        verity.m_21573_().m_26573_();
        verity.m_8127_();
        moveHeadVerity(verity, owner);
    }

    /**
     * Keeps each tagged head companion in place. An offline owner leaves it parked, an owner in
     * another level pulls it across, and an owner with no guards anywhere gets it detached.
     */
    private static void updateHeadVerities(ServerLevel level) {
        List<Entity> entities = new ArrayList<>();
        for (Entity entity : level.m_8583_()) entities.add(entity);
        for (Entity entity : entities) {
            if (!(entity instanceof VerityEntity verity)
                    || !verity.getPersistentData().m_128471_(TAG_HEAD_VERITY)
                    || !verity.getPersistentData().m_128403_(TAG_HEAD_OWNER)) continue;
            ServerPlayer owner = level.m_7654_().m_6846_()
                    .m_11259_(verity.getPersistentData().m_128342_(TAG_HEAD_OWNER));
            if (owner == null) {
                verity.m_21573_().m_26573_();
                continue;
            }
            // Follow the owner into other dimensions.
            if (owner.m_9236_() != level) {
                Vec3 destination = new Vec3(owner.m_20185_(), owner.m_20186_() + owner.m_20206_(), owner.m_20189_());
                if (!teleportToOwnerLevel(verity, owner, destination)) {
                    verity.m_21573_().m_26573_();
                }
                // The teleport leaves a copy in the owner's level, updated with that level.
                continue;
            }
            // The companion lasts only while its owner has at least one guard somewhere.
            if (guardsOwnedByAllLevels(owner).isEmpty()) {
                restoreHeadVerityEntity(verity, owner);
                continue;
            }
            // The movement flags and face are set again on every tick, so changes made elsewhere
            // do not last.
            verity.m_21557_(true);
            verity.m_20242_(true);
            verity.f_19794_ = true;
            verity.setVariant(ownerHeadFace(owner));
            moveHeadVerity(verity, owner);
        }
    }

    private static void moveHeadVerity(VerityEntity verity, ServerPlayer owner) {
        // Sit on top of the owner's bounding box.
        double headY = owner.m_20186_() + owner.m_20206_();
        verity.m_6034_(owner.m_20185_(), headY, owner.m_20189_());
        // Zeroing velocity keeps the companion from drifting off the owner between updates.
        verity.m_20256_(Vec3.f_82478_);
        // Face the same direction as the owner.
        float lookYaw = owner.m_6080_();
        float lookPitch = owner.m_146909_();
        verity.m_146922_(lookYaw);
        verity.m_5616_(lookYaw);
        verity.m_5618_(lookYaw);
        verity.m_146926_(lookPitch);
    }

    /**
     * A move within the same level is a plain position change that always reports success. A move
     * to another level uses the cross-level teleport with the owner's yaw and pitch, and returns
     * that call's result.
     */
    private static boolean teleportToOwnerLevel(Entity entity, ServerPlayer owner, Vec3 destination) {
        if (entity.m_9236_() == owner.m_9236_()) {
            entity.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            return true;
        }
        return entity.m_264318_(owner.m_284548_(), destination.f_82479_, destination.f_82480_, destination.f_82481_,
                Set.of(), owner.m_146908_(), owner.m_146909_());
    }

    /**
     * Detaches every head companion owned by this player, in every level.
     */
    private static void restoreHeadVerity(ServerPlayer owner) {
        for (ServerLevel level : owner.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof VerityEntity verity)
                        || !verity.getPersistentData().m_128471_(TAG_HEAD_VERITY)
                        || !verity.getPersistentData().m_128403_(TAG_HEAD_OWNER)
                        || !verity.getPersistentData().m_128342_(TAG_HEAD_OWNER).equals(owner.m_20148_())) continue;
                restoreHeadVerityEntity(verity, owner);
            }
        }
    }

    /**
     * Clears the head tags, restores movement and the saved face (a missing or blank face gives
     * "happy"), and sets the Verity down 2 blocks behind the owner on the horizontal plane.
     */
    private static void restoreHeadVerityEntity(VerityEntity verity, ServerPlayer owner) {
        CompoundTag tag = verity.getPersistentData();
        String previousVariant = tag.m_128425_(TAG_HEAD_PREVIOUS_VARIANT, Tag.TAG_STRING)
                ? tag.m_128461_(TAG_HEAD_PREVIOUS_VARIANT) : "happy";
        tag.m_128473_(TAG_HEAD_VERITY);
        tag.m_128473_(TAG_HEAD_OWNER);
        tag.m_128473_(TAG_HEAD_PREVIOUS_VARIANT);
        verity.m_8127_();
        verity.m_21557_(false);
        verity.m_20242_(false);
        verity.f_19794_ = false;
        verity.setVariant(previousVariant.isBlank() ? "happy" : previousVariant);
        Vec3 look = owner.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal part (squared length under
        // 0.001), so +Z is used instead of normalising a near-zero vector.
        flat = flat.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : flat.m_82541_();
        Vec3 position = owner.m_20182_().m_82546_(flat.m_82490_(2.0D));
        verity.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
        verity.m_20256_(Vec3.f_82478_);
    }

    /**
     * Releases the Verity in the same way as restoreHeadVerityEntity, but leaves it where it
     * stands because there is no owner to place it behind.
     */
    private static void restoreDetachedHeadVerityEntity(VerityEntity verity) {
        CompoundTag tag = verity.getPersistentData();
        String previousVariant = tag.m_128425_(TAG_HEAD_PREVIOUS_VARIANT, Tag.TAG_STRING)
                ? tag.m_128461_(TAG_HEAD_PREVIOUS_VARIANT) : "happy";
        tag.m_128473_(TAG_HEAD_VERITY);
        tag.m_128473_(TAG_HEAD_OWNER);
        tag.m_128473_(TAG_HEAD_PREVIOUS_VARIANT);
        verity.m_8127_();
        verity.m_21557_(false);
        verity.m_20242_(false);
        verity.f_19794_ = false;
        verity.setVariant(previousVariant.isBlank() ? "happy" : previousVariant);
        verity.m_20256_(Vec3.f_82478_);
    }

    /**
     * Chooses a target in a fixed order: stand-down, passive mode, a player needing rescue, a
     * focus order, an infinite-range remembered target, defensive rules, then a scan ranked by
     * priority. The first step that returns ends the search.
     */
    private static LivingEntity chooseTarget(ServerLevel level, ServerPlayer owner, VerityDemonEntity guard, BodyguardMode mode) {
        CompoundTag tag = guard.getPersistentData();
        long ceaseUntil = tag.m_128454_(TAG_CEASE_UNTIL);
        if (ceaseUntil > level.m_46467_()) return null;
        // Once the stand-down time has passed, the tag is removed.
        tag.m_128473_(TAG_CEASE_UNTIL);
        if (mode == BodyguardMode.PASSIVE) return null;

        LivingEntity rescue = rescueTarget(owner, guard);
        if (rescue != null) return rescue;
        // A focus target is kept only while it exists in this level and is still allowed for this
        // guard. Otherwise the order is dropped and the search goes on.
        if (tag.m_128403_(TAG_FOCUS_TARGET)) {
            Entity focused = level.m_8791_(tag.m_128342_(TAG_FOCUS_TARGET));
            if (focused instanceof LivingEntity living && allowedForManualFocus(owner, guard, living))
                return living;
            tag.m_128473_(TAG_FOCUS_TARGET);
        }
        // With infinite range, the current or remembered target is kept while it stays valid. In
        // Normal mode a player target is still dropped.
        if (rangeOf(guard).isInfinite()) {
            LivingEntity current = guard.m_5448_();
            if (current == null && tag.m_128403_("SunnyInfiniteTarget")) {
                Entity remembered = level.m_8791_(tag.m_128342_("SunnyInfiniteTarget"));
                if (remembered instanceof LivingEntity living) current = living;
            }
            if (validBaseTarget(owner, guard, current)
                    && (mode != BodyguardMode.NORMAL || !(current instanceof ServerPlayer))) return current;
            tag.m_128473_("SunnyInfiniteTarget");
        }
        // Defensive mode never scans. It keeps a valid current target, or else picks whoever
        // attacked the owner, or whom the owner attacked, within the last 200 ticks.
        if (mode == BodyguardMode.DEFENSIVE) {
            LivingEntity current = guard.m_5448_();
            if (validBaseTarget(owner, guard, current)) return current;
            LivingEntity attacker = owner.m_21188_();
            int attackAge = owner.f_19797_ - owner.m_21213_();
            LivingEntity attackedByOwner = owner.m_21214_();
            int ownerAttackAge = owner.f_19797_ - owner.m_21215_();
            boolean recentAttacker = attackAge >= 0 && attackAge <= 200 && validBaseTarget(owner, guard, attacker);
            boolean recentOwnerTarget = ownerAttackAge >= 0 && ownerAttackAge <= 200 && validBaseTarget(owner, guard, attackedByOwner);
            // When both are recent, the more recent one wins, and a tie goes to the owner's
            // target. For example, an attacker age of 50 and an owner-attack age of 120 picks the
            // attacker.
            if (recentAttacker && recentOwnerTarget) return ownerAttackAge <= attackAge ? attackedByOwner : attacker;
            return recentOwnerTarget ? attackedByOwner : (recentAttacker ? attacker : null);
        }

        // Infinite-range scans run only on every 20th tick of the guard's age and cover every
        // living entity in the level. Between scans this step returns no new target.
        if (rangeOf(guard).isInfinite()) {
            if (guard.f_19797_ % 20 != 0) return null;
            List<LivingEntity> candidates = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof LivingEntity living)) continue;
                // Normal mode considers only Mob instances.
                if (mode == BodyguardMode.NORMAL && !(living instanceof Mob)) continue;
                if (validBaseTarget(owner, guard, living)) candidates.add(living);
            }
            return selectTarget(guard, candidates, priorityOf(guard));
        }

        // The box reaches range blocks along each axis from the protected player or area post.
        // validBaseTarget then rejects the corners of the box that lie beyond the spherical range.
        Vec3 center = targetReferencePosition(owner, guard);
        double range = rangeOf(guard).blocks();
        AABB searchArea = new AABB(center, center).m_82400_(range);
        List<LivingEntity> candidates = new ArrayList<>();
        if (mode == BodyguardMode.NORMAL) {
            candidates.addAll(level.m_6443_(Mob.class, searchArea,
                    candidate -> validBaseTarget(owner, guard, candidate)));
        } else {
            candidates.addAll(level.m_6443_(LivingEntity.class, searchArea,
                    candidate -> validBaseTarget(owner, guard, candidate)));
        }
        return selectTarget(guard, candidates, priorityOf(guard));
    }

    /**
     * Runs the identity checks first, then measures distance from the protected player or area
     * post. Infinite range skips the distance test.
     */
    private static boolean validBaseTarget(ServerPlayer owner, VerityDemonEntity guard, LivingEntity candidate) {
        if (!validTargetIdentity(owner, guard, candidate)) return false;
        if (rangeOf(guard).isInfinite()) return true;
        double range = rangeOf(guard).blocks();
        // Compares squared distances. With a range of 16, a candidate at squared distance 256
        // passes and one at 257 does not.
        if (candidate.m_20182_().m_82557_(targetReferencePosition(owner, guard)) > range * range)
            return false;
        return true;
    }

    /**
     * Rejects null or dead candidates, the owner, this guard, anything in another level, any
     * Verity, any bodyguard, anything failing the final candidate check, and Squad allies. Players
     * then pass only when neither player-state check holds; every other candidate must be a Mob.
     */
    private static boolean validTargetIdentity(ServerPlayer owner, VerityDemonEntity guard, LivingEntity candidate) {
        if (candidate == null || !candidate.m_6084_() || candidate == owner || candidate == guard
                || candidate.m_9236_() != guard.m_9236_() || candidate instanceof VerityEntity
                || isBodyguard(candidate) || !candidate.m_6097_()) return false;
        if (isAlly(owner, candidate.m_20148_())) return false;
        if (candidate instanceof ServerPlayer player)
            return !player.m_7500_() && !player.m_5833_();
        return candidate instanceof Mob;
    }

    /**
     * Used to vet real attacks and the defence of allies. A rescue target is always allowed and
     * skips the range test, while Defensive mode allows only the target the guard already has.
     */
    private static boolean allowedByMode(
            ServerPlayer owner, VerityDemonEntity guard, LivingEntity candidate, BodyguardMode mode) {
        if (mode == BodyguardMode.PASSIVE) return false;
        if (candidate == rescueTarget(owner, guard)) return true;
        if (!validBaseTarget(owner, guard, candidate)) return false;
        return switch (mode) {
            case PASSIVE -> false;
            // Normal mode never attacks players.
            case NORMAL -> !(candidate instanceof ServerPlayer);
            case AGGRESSIVE -> true;
            // Defensive only continues the fight it is already in.
            case DEFENSIVE -> candidate == guard.m_5448_();
        };
    }

    /**
     * Works like allowedByMode, but Defensive mode accepts any valid candidate, so an explicit
     * focus order can start a new fight.
     */
    private static boolean allowedForManualFocus(
            ServerPlayer owner, VerityDemonEntity guard, LivingEntity candidate) {
        if (!validBaseTarget(owner, guard, candidate)) return false;
        return switch (modeOf(guard)) {
            case PASSIVE -> false;
            case NORMAL -> !(candidate instanceof ServerPlayer);
            case AGGRESSIVE, DEFENSIVE -> true;
        };
    }

    /**
     * The target is whoever last hurt the player in need, within the last 100 ticks. Only the
     * identity checks apply, not the range, so the guard can answer from anywhere in that level.
     */
    private static LivingEntity rescueTarget(ServerPlayer owner, VerityDemonEntity guard) {
        ServerPlayer protectedPlayer = rescuePlayer(owner, guard);
        if (protectedPlayer == null) return null;
        LivingEntity attacker = protectedPlayer.m_21188_();
        int attackAge = protectedPlayer.f_19797_ - protectedPlayer.m_21213_();
        return attackAge >= 0 && attackAge <= 100 && validTargetIdentity(owner, guard, attacker)
                ? attacker : null;
    }

    /**
     * Checks in order of priority: an assigned ally who needs rescue (checked whatever the rescue
     * flag says), then the owner if rescue is on, then any other online ally if protect-allies is
     * on.
     */
    private static ServerPlayer rescuePlayer(ServerPlayer owner, VerityDemonEntity guard) {
        ServerPlayer assigned = protectionPlayer(owner, guard);
        if (assigned != owner && needsRescue(assigned, guard)) return assigned;
        CompoundTag tag = guard.getPersistentData();
        if (tag.m_128471_(TAG_RESCUE) && needsRescue(owner, guard)) return owner;
        if (!tag.m_128471_(TAG_PROTECT_ALLIES)) return null;
        for (ServerPlayer ally : onlineAllies(owner)) {
            if (ally != assigned && needsRescue(ally, guard)) return ally;
        }
        return null;
    }

    /**
     * Low health means at most 35% of maximum; with 20 maximum health, 7 or less qualifies. The
     * player must also be alive, not spectating and in the guard's level.
     */
    private static boolean needsRescue(ServerPlayer player, VerityDemonEntity guard) {
        return player.m_9236_() == guard.m_9236_() && player.m_21223_() <= player.m_21233_() * 0.35F
                && player.m_6084_() && !player.m_5833_();
    }

    /**
     * MONSTERS and PLAYERS first narrow the list. STRONGEST sorts by highest maximum health, with
     * the nearer candidate winning ties; every other priority sorts by distance alone. For
     * example, two candidates with max health 40 at 10 and 5 blocks give the one at 5. An empty
     * list returns null.
     */
    private static LivingEntity selectTarget(
            VerityDemonEntity guard, List<LivingEntity> candidates, BodyguardTargetPriority priority) {
        return candidates.stream()
                .filter(candidate -> switch (priority) {
                    case CLOSEST, STRONGEST -> true;
                    case MONSTERS -> candidate instanceof Mob;
                    case PLAYERS -> candidate instanceof ServerPlayer;
                })
                .min(priority == BodyguardTargetPriority.STRONGEST
                        ? Comparator.comparingDouble(LivingEntity::m_21233_)
                                .reversed()
                                .thenComparingDouble(guard::m_20280_)
                        : Comparator.comparingDouble(guard::m_20280_))
                .orElse(null);
    }

    /**
     * Reads the guard's mode. A missing or unknown value is replaced using the legacy PvP flag and
     * written back, and the flag is removed, so this replacement happens only once.
     */
    private static BodyguardMode modeOf(VerityDemonEntity guard) {
        CompoundTag tag = guard.getPersistentData();
        if (tag.m_128425_(TAG_MODE, Tag.TAG_STRING)) {
            try { return BodyguardMode.valueOf(tag.m_128461_(TAG_MODE)); }
            catch (IllegalArgumentException ignored) {}
        }
        // Legacy guards: the old PvP flag maps to Aggressive, otherwise Normal.
        BodyguardMode migrated = tag.m_128471_(TAG_PVP)
                ? BodyguardMode.AGGRESSIVE : BodyguardMode.NORMAL;
        tag.m_128359_(TAG_MODE, migrated.name());
        tag.m_128473_(TAG_PVP);
        return migrated;
    }

    /**
     * A missing or unknown formation is replaced by SIDES and written back, so later reads find a
     * valid name.
     */
    private static BodyguardFormation formationOf(VerityDemonEntity guard) {
        CompoundTag tag = guard.getPersistentData();
        if (tag.m_128425_(TAG_FORMATION, Tag.TAG_STRING)) {
            try { return BodyguardFormation.valueOf(tag.m_128461_(TAG_FORMATION)); }
            catch (IllegalArgumentException ignored) {}
        }
        tag.m_128359_(TAG_FORMATION, BodyguardFormation.SIDES.name());
        return BodyguardFormation.SIDES;
    }

    /**
     * Same repair as formationOf, with NORMAL as the default range.
     */
    private static BodyguardRange rangeOf(VerityDemonEntity guard) {
        CompoundTag tag = guard.getPersistentData();
        if (tag.m_128425_(TAG_RANGE, Tag.TAG_STRING)) {
            try { return BodyguardRange.valueOf(tag.m_128461_(TAG_RANGE)); }
            catch (IllegalArgumentException ignored) {}
        }
        tag.m_128359_(TAG_RANGE, BodyguardRange.NORMAL.name());
        return BodyguardRange.NORMAL;
    }

    /**
     * Same repair, with CLOSEST as the default priority.
     */
    private static BodyguardTargetPriority priorityOf(VerityDemonEntity guard) {
        CompoundTag tag = guard.getPersistentData();
        if (tag.m_128425_(TAG_PRIORITY, Tag.TAG_STRING)) {
            try { return BodyguardTargetPriority.valueOf(tag.m_128461_(TAG_PRIORITY)); }
            catch (IllegalArgumentException ignored) {}
        }
        tag.m_128359_(TAG_PRIORITY, BodyguardTargetPriority.CLOSEST.name());
        return BodyguardTargetPriority.CLOSEST;
    }

    /**
     * Same repair, with RED as the default particle color.
     */
    private static BodyguardParticleColor particleColorOf(VerityDemonEntity guard) {
        CompoundTag tag = guard.getPersistentData();
        if (tag.m_128425_(TAG_PARTICLE_COLOR, Tag.TAG_STRING)) {
            try { return BodyguardParticleColor.valueOf(tag.m_128461_(TAG_PARTICLE_COLOR)); }
            catch (IllegalArgumentException ignored) {}
        }
        tag.m_128359_(TAG_PARTICLE_COLOR, BodyguardParticleColor.RED.name());
        return BodyguardParticleColor.RED;
    }

    /**
     * Uses the preference first. Otherwise it takes the first guard's tag, or NORMAL when there
     * are no guards, and stores the result so later calls read the preference. The other owner*
     * readers follow the same pattern.
     */
    private static BodyguardMode ownerMode(ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        if (data.m_128425_(PREF_MODE, Tag.TAG_STRING)) {
            try { return BodyguardMode.valueOf(data.m_128461_(PREF_MODE)); }
            catch (IllegalArgumentException ignored) {}
        }
        BodyguardMode value = guards.isEmpty() ? BodyguardMode.NORMAL : modeOf(guards.get(0));
        data.m_128359_(PREF_MODE, value.name());
        return value;
    }

    private static boolean ownerHold(ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        // A hold value stored under another tag type counts as missing and is replaced.
        if (data.m_128425_(PREF_HOLD, Tag.TAG_BYTE)) return data.m_128471_(PREF_HOLD);
        boolean value = !guards.isEmpty() && guards.get(0).getPersistentData().m_128471_(TAG_HOLD);
        data.m_128379_(PREF_HOLD, value);
        return value;
    }

    private static BodyguardFormation ownerFormation(ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        if (data.m_128425_(PREF_FORMATION, Tag.TAG_STRING)) {
            try { return BodyguardFormation.valueOf(data.m_128461_(PREF_FORMATION)); }
            catch (IllegalArgumentException ignored) {}
        }
        BodyguardFormation value = guards.isEmpty() ? BodyguardFormation.SIDES : formationOf(guards.get(0));
        data.m_128359_(PREF_FORMATION, value.name());
        return value;
    }

    private static BodyguardRange ownerRange(ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        if (data.m_128425_(PREF_RANGE, Tag.TAG_STRING)) {
            try { return BodyguardRange.valueOf(data.m_128461_(PREF_RANGE)); }
            catch (IllegalArgumentException ignored) {}
        }
        BodyguardRange value = guards.isEmpty() ? BodyguardRange.NORMAL : rangeOf(guards.get(0));
        data.m_128359_(PREF_RANGE, value.name());
        return value;
    }

    /**
     * Reads only the stored count. A value below 1, such as a missing one, or above MAX_GUARDS is
     * reset to 2 and stored.
     */
    private static int ownerCount(ServerPlayer owner) {
        CompoundTag data = owner.getPersistentData();
        int value = data.m_128451_(PREF_COUNT);
        if (value < 1 || value > MAX_GUARDS) {
            value = MAX_GUARDS;
            data.m_128405_(PREF_COUNT, value);
        }
        return value;
    }

    private static boolean ownerSuper(ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        if (data.m_128425_(PREF_SUPER, Tag.TAG_BYTE)) return data.m_128471_(PREF_SUPER);
        boolean value = !guards.isEmpty() && isSuper(guards.get(0));
        data.m_128379_(PREF_SUPER, value);
        return value;
    }

    private static BodyguardTargetPriority ownerPriority(ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        if (data.m_128425_(PREF_PRIORITY, Tag.TAG_STRING)) {
            try { return BodyguardTargetPriority.valueOf(data.m_128461_(PREF_PRIORITY)); }
            catch (IllegalArgumentException ignored) {}
        }
        BodyguardTargetPriority value = guards.isEmpty() ? BodyguardTargetPriority.CLOSEST : priorityOf(guards.get(0));
        data.m_128359_(PREF_PRIORITY, value.name());
        return value;
    }

    private static boolean ownerRescue(ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        if (data.m_128425_(PREF_RESCUE, Tag.TAG_BYTE)) return data.m_128471_(PREF_RESCUE);
        boolean value = !guards.isEmpty() && guards.get(0).getPersistentData().m_128471_(TAG_RESCUE);
        data.m_128379_(PREF_RESCUE, value);
        return value;
    }

    private static boolean ownerSuperEffects(ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        if (data.m_128425_(PREF_SUPER_EFFECTS, Tag.TAG_BYTE))
            return data.m_128471_(PREF_SUPER_EFFECTS);
        boolean value = !guards.isEmpty() && guards.get(0).getPersistentData().m_128471_(TAG_SUPER_EFFECTS);
        data.m_128379_(PREF_SUPER_EFFECTS, value);
        return value;
    }

    /**
     * The stored face is checked, so an unknown entry becomes "happy". With nothing stored, the
     * face is "smiling_evil".
     */
    private static String ownerHeadFace(ServerPlayer owner) {
        CompoundTag data = owner.getPersistentData();
        String value = data.m_128425_(PREF_HEAD_FACE, Tag.TAG_STRING)
                ? validFace(data.m_128461_(PREF_HEAD_FACE)) : "smiling_evil";
        data.m_128359_(PREF_HEAD_FACE, value);
        return value;
    }

    private static BodyguardParticleColor ownerParticleColor(
            ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        if (data.m_128425_(PREF_PARTICLE_COLOR, Tag.TAG_STRING)) {
            try { return BodyguardParticleColor.valueOf(data.m_128461_(PREF_PARTICLE_COLOR)); }
            catch (IllegalArgumentException ignored) {}
        }
        BodyguardParticleColor value = guards.isEmpty()
                ? BodyguardParticleColor.RED : particleColorOf(guards.get(0));
        data.m_128359_(PREF_PARTICLE_COLOR, value.name());
        return value;
    }

    private static boolean ownerGlow(ServerPlayer owner, List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        if (data.m_128425_(PREF_GLOW, Tag.TAG_BYTE)) return data.m_128471_(PREF_GLOW);
        boolean value = !guards.isEmpty() && guards.get(0).getPersistentData().m_128471_(TAG_GLOW);
        data.m_128379_(PREF_GLOW, value);
        return value;
    }

    /**
     * Protect-allies is read straight from the owner's flag, with no fallback from the guards.
     */
    private static boolean ownerProtectAllies(ServerPlayer owner) {
        return owner.getPersistentData().m_128471_(PREF_PROTECT_ALLIES);
    }

    /**
     * Creates and stores an empty list when none exists, so callers can add to the returned list
     * and write it back under the same key.
     */
    private static ListTag allyList(ServerPlayer owner) {
        CompoundTag data = owner.getPersistentData();
        if (!data.m_128425_(PREF_ALLIES, Tag.TAG_LIST)) data.m_128365_(PREF_ALLIES, new ListTag());
        return data.m_128437_(PREF_ALLIES, Tag.TAG_COMPOUND);
    }

    /**
     * Returns the index of the first entry whose UUID matches, or -1 if none does. Entries without
     * a UUID are skipped.
     */
    private static int allyIndex(ListTag allies, UUID playerId) {
        for (int index = 0; index < allies.size(); index++) {
            CompoundTag entry = allies.m_128728_(index);
            if (entry.m_128403_("UUID") && entry.m_128342_("UUID").equals(playerId)) return index;
        }
        return -1;
    }

    /**
     * Gives "Ally" when the player is not listed or the stored name is blank.
     */
    private static String storedAllyName(ServerPlayer owner, UUID playerId) {
        ListTag allies = allyList(owner);
        int index = allyIndex(allies, playerId);
        if (index < 0) return "Ally";
        String name = allies.m_128728_(index).m_128461_("Name");
        return name.isBlank() ? "Ally" : name;
    }

    private static boolean isAlly(ServerPlayer owner, UUID playerId) {
        return allyIndex(allyList(owner), playerId) >= 0;
    }

    /**
     * Public access to the Squad membership check.
     */
    public static boolean isSquadAlly(ServerPlayer owner, UUID playerId) {
        return isAlly(owner, playerId);
    }

    /**
     * Offline allies and entries without a UUID are left out.
     */
    private static List<ServerPlayer> onlineAllies(ServerPlayer owner) {
        List<ServerPlayer> result = new ArrayList<>();
        for (int index = 0; index < allyList(owner).size(); index++) {
            CompoundTag entry = allyList(owner).m_128728_(index);
            if (!entry.m_128403_("UUID")) continue;
            ServerPlayer player = owner.f_8924_.m_6846_().m_11259_(entry.m_128342_("UUID"));
            if (player != null) result.add(player);
        }
        return result;
    }

    /**
     * Builds a comma-separated list of members for the status view. Stored names of online members
     * are refreshed, blank names show as "Unknown", and the text is cut at 192 characters.
     */
    private static String alliesSummary(ServerPlayer owner) {
        ListTag allies = allyList(owner);
        if (allies.isEmpty()) return "None";
        StringBuilder names = new StringBuilder();
        for (int index = 0; index < allies.size(); index++) {
            CompoundTag entry = allies.m_128728_(index);
            String name = entry.m_128461_("Name");
            if (entry.m_128403_("UUID")) {
                ServerPlayer online = owner.f_8924_.m_6846_().m_11259_(entry.m_128342_("UUID"));
                if (online != null) {
                    name = online.m_36316_().getName();
                    entry.m_128359_("Name", name);
                }
            }
            if (name.isBlank()) name = "Unknown";
            if (!names.isEmpty()) names.append(", ");
            names.append(name);
            if (names.length() >= 192) return names.substring(0, 192);
        }
        return names.toString();
    }

    /**
     * Slot 0 maps to the first key, and any other value maps to the second.
     */
    private static String assignmentPreference(int slot) {
        return slot == 0 ? PREF_ASSIGN_ONE : PREF_ASSIGN_TWO;
    }

    private static String assignmentNamePreference(int slot) {
        return slot == 0 ? PREF_ASSIGN_NAME_ONE : PREF_ASSIGN_NAME_TWO;
    }

    /**
     * An assignment to someone no longer in the Squad is cleared when read, so callers only ever
     * see current allies.
     */
    private static UUID assignedPlayerId(ServerPlayer owner, int slot) {
        CompoundTag data = owner.getPersistentData();
        String key = assignmentPreference(slot);
        if (!data.m_128403_(key)) return null;
        UUID assigned = data.m_128342_(key);
        if (!isAlly(owner, assigned)) {
            clearAssignment(owner, slot);
            return null;
        }
        return assigned;
    }

    /**
     * Shows "Owner" when the slot is unassigned. Otherwise it gives the live name, which also
     * refreshes the stored name, or else the stored name, or else "Ally".
     */
    private static String assignmentName(ServerPlayer owner, int slot) {
        UUID assigned = assignedPlayerId(owner, slot);
        if (assigned == null) return "Owner";
        ServerPlayer online = owner.f_8924_.m_6846_().m_11259_(assigned);
        if (online != null) {
            String name = online.m_36316_().getName();
            owner.getPersistentData().m_128359_(assignmentNamePreference(slot), name);
            return name;
        }
        String stored = owner.getPersistentData().m_128461_(assignmentNamePreference(slot));
        return stored.isBlank() ? "Ally" : stored;
    }

    /**
     * Copies the owner's assignment for this slot onto the guard, or removes the guard's
     * assignment when the slot has none.
     */
    private static void applyGuardAssignment(ServerPlayer owner, VerityDemonEntity guard, int slot) {
        UUID assigned = assignedPlayerId(owner, slot);
        if (assigned == null) guard.getPersistentData().m_128473_(TAG_ASSIGNED_PLAYER);
        else guard.getPersistentData().m_128362_(TAG_ASSIGNED_PLAYER, assigned);
    }

    /**
     * Clears the stored assignment for this slot and returns that slot's guards to the owner,
     * dropping their targets.
     */
    private static void clearAssignment(ServerPlayer owner, int slot) {
        CompoundTag data = owner.getPersistentData();
        data.m_128473_(assignmentPreference(slot));
        data.m_128473_(assignmentNamePreference(slot));
        for (VerityDemonEntity guard : guardsOwnedByAllLevels(owner)) {
            if (guard.getPersistentData().m_128451_(TAG_SLOT) != slot) continue;
            guard.getPersistentData().m_128473_(TAG_ASSIGNED_PLAYER);
            clearGuardTarget(guard);
        }
    }

    /**
     * Checks both slots, because one ally can hold both.
     */
    private static void clearAssignmentIfMatches(ServerPlayer owner, UUID playerId) {
        for (int slot = 0; slot < MAX_GUARDS; slot++) {
            CompoundTag data = owner.getPersistentData();
            String key = assignmentPreference(slot);
            if (data.m_128403_(key) && data.m_128342_(key).equals(playerId)) clearAssignment(owner, slot);
        }
    }

    /**
     * The guard's own assignment takes precedence over the owner's slot preference. An assignee
     * who has left the Squad is removed from the guard's tag. An assignee who is offline, dead or
     * spectating only makes the owner the protected player for the time being.
     */
    private static ServerPlayer protectionPlayer(ServerPlayer owner, VerityDemonEntity guard) {
        CompoundTag tag = guard.getPersistentData();
        int slot = Math.max(0, Math.min(1, tag.m_128451_(TAG_SLOT)));
        UUID assigned = tag.m_128403_(TAG_ASSIGNED_PLAYER)
                ? tag.m_128342_(TAG_ASSIGNED_PLAYER) : assignedPlayerId(owner, slot);
        if (assigned != null && isAlly(owner, assigned)) {
            ServerPlayer player = owner.f_8924_.m_6846_().m_11259_(assigned);
            return player != null && player.m_6084_() && !player.m_5833_() ? player : owner;
        }
        tag.m_128473_(TAG_ASSIGNED_PLAYER);
        return owner;
    }

    private static void clearAllGuardTargets(ServerPlayer owner) {
        guardsOwnedByAllLevels(owner).forEach(BodyguardSystem::clearGuardTarget);
    }

    /**
     * Uses the preference first, after cleaning it. Otherwise it takes the live guard's custom
     * name or the default, and stores the result for later calls.
     */
    private static String ownerGuardName(ServerPlayer owner, int slot,
                                         List<VerityDemonEntity> guards) {
        CompoundTag data = owner.getPersistentData();
        String preference = guardNamePreference(slot);
        if (data.m_128425_(preference, Tag.TAG_STRING))
            return sanitizeGuardName(data.m_128461_(preference), slot);

        String value = guards.stream()
                .filter(guard -> guard.getPersistentData().m_128451_(TAG_SLOT) == slot)
                .findFirst()
                .map(guard -> guard.m_7770_() == null
                        ? defaultGuardName(slot) : guard.m_7770_().getString())
                .orElse(defaultGuardName(slot));
        value = sanitizeGuardName(value, slot);
        data.m_128359_(preference, value);
        return value;
    }

    public static String validFace(String requested) {
        return FACE_VARIANTS.contains(requested) ? requested : "happy";
    }

    private static String guardNamePreference(int slot) {
        return slot == 0 ? PREF_GUARD_NAME_ONE : PREF_GUARD_NAME_TWO;
    }

    /**
     * Slot 0 gives "Verity Bodyguard 1" and slot 1 gives "Verity Bodyguard 2".
     */
    private static String defaultGuardName(int slot) {
        return "Verity Bodyguard " + (slot + 1);
    }

    private static String sanitizeGuardName(String requested, int slot) {
        StringBuilder clean = new StringBuilder();
        if (requested != null) {
            for (int index = 0; index < requested.length() && clean.length() < 24; index++) {
                char character = requested.charAt(index);
                if (!Character.isISOControl(character) && character != '\u00a7') clean.append(character);
            }
        }
        String result = clean.toString().trim();
        return result.isBlank() ? defaultGuardName(slot) : result;
    }

    /**
     * The name is cleaned again here, so every caller's input is held to the same limits.
     */
    private static void applyGuardName(VerityDemonEntity guard, String name) {
        int slot = Math.max(0, Math.min(1, guard.getPersistentData().m_128451_(TAG_SLOT)));
        String clean = sanitizeGuardName(name, slot);
        guard.m_6593_(Component.m_237113_(clean));
        // Default names stay hidden; only custom names are shown.
        guard.m_20340_(!defaultGuardName(slot).equals(clean));
    }

    /**
     * True only for a head companion tagged with this exact owner.
     */
    private static boolean isOwnedHeadCompanion(VerityEntity verity, ServerPlayer owner) {
        CompoundTag tag = verity.getPersistentData();
        return tag.m_128471_(TAG_HEAD_VERITY)
                && tag.m_128403_(TAG_HEAD_OWNER)
                && tag.m_128342_(TAG_HEAD_OWNER).equals(owner.m_20148_());
    }

    /**
     * Gathers a status view for the menu. Guards are the living ones sorted by slot, so "first"
     * and "second" follow slot order, and a missing guard reports zero health and "None".
     */
    public static BodyguardStatusSnapshot statusFor(ServerPlayer owner) {
        List<VerityDemonEntity> guards = guardsOwnedByAllLevels(owner).stream()
                .filter(Entity::m_6084_)
                .sorted(Comparator.comparingInt(guard -> guard.getPersistentData().m_128451_(TAG_SLOT)))
                .toList();
        VerityDemonEntity first = guards.size() > 0 ? guards.get(0) : null;
        VerityDemonEntity second = guards.size() > 1 ? guards.get(1) : null;
        boolean protectArea = guards.stream().anyMatch(BodyguardSystem::protectsArea);
        long now = owner.m_284548_().m_46467_();
        // Reports the longest remaining stand-down among the guards. Expired or absent stand-downs
        // count as 0.
        int ceaseFireTicks = guards.stream().mapToInt(guard ->
                (int) Math.max(0L, guard.getPersistentData().m_128454_(TAG_CEASE_UNTIL) - now)).max().orElse(0);
        return new BodyguardStatusSnapshot(
                ownerMode(owner, guards),
                ownerHold(owner, guards),
                ownerFormation(owner, guards),
                ownerRange(owner, guards),
                ownerSuper(owner, guards),
                ownerPriority(owner, guards),
                protectArea,
                areaPosition(first),
                ownerRescue(owner, guards),
                ownerSuperEffects(owner, guards),
                ceaseFireTicks,
                ownerHeadFace(owner),
                ownerGuardName(owner, 0, guards),
                ownerGuardName(owner, 1, guards),
                ownerParticleColor(owner, guards),
                ownerGlow(owner, guards),
                alliesSummary(owner),
                ownerProtectAllies(owner),
                owner.getPersistentData().m_128471_(PREF_ALLY_COMMANDS),
                assignmentName(owner, 0),
                assignmentName(owner, 1),
                ownerCount(owner),
                guards.size(),
                health(first),
                maxHealth(first),
                targetName(first),
                health(second),
                maxHealth(second),
                targetName(second));
    }

    private static float health(VerityDemonEntity guard) {
        return guard == null ? 0.0F : guard.m_21223_();
    }

    private static float maxHealth(VerityDemonEntity guard) {
        return guard == null ? 0.0F : guard.m_21233_();
    }

    /**
     * Target names longer than 32 characters are cut to 32.
     */
    private static String targetName(VerityDemonEntity guard) {
        if (guard == null || guard.m_5448_() == null) return "None";
        String name = guard.m_5448_().m_5446_().getString();
        return name.length() > 32 ? name.substring(0, 32) : name;
    }

    /**
     * Coordinates are floored to whole blocks, so -0.5 shows as -1.
     */
    private static String areaPosition(VerityDemonEntity guard) {
        if (guard == null || !protectsArea(guard)) return "Not set";
        CompoundTag tag = guard.getPersistentData();
        return (int) Math.floor(tag.m_128459_(TAG_AREA_X)) + ", "
                + (int) Math.floor(tag.m_128459_(TAG_AREA_Y)) + ", "
                + (int) Math.floor(tag.m_128459_(TAG_AREA_Z));
    }

    private static ChatFormatting modeColor(BodyguardMode mode) {
        return switch (mode) {
            case PASSIVE -> ChatFormatting.GRAY;
            case NORMAL -> ChatFormatting.GREEN;
            case AGGRESSIVE -> ChatFormatting.RED;
            case DEFENSIVE -> ChatFormatting.GOLD;
        };
    }

    /**
     * Keeps only the horizontal part of the player's look, so looking up or down does not change
     * the spacing. Looking straight up or down falls back to +Z.
     */
    private static Vec3 formationPosition(ServerPlayer owner, int slot, BodyguardFormation formation) {
        Vec3 look = owner.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (flat.m_82556_() < 0.001D) flat = new Vec3(0.0D, 0.0D, 1.0D);
        else flat = flat.m_82541_();
        return formationPosition(owner.m_20182_(), flat, slot, formation);
    }

    /**
     * Area guards take up formation around their post, using the stored yaw; all other guards take
     * it up around their protected player.
     */
    private static Vec3 guardFormationPosition(
            ServerPlayer owner, VerityDemonEntity guard, int slot, BodyguardFormation formation) {
        if (!protectsArea(guard))
            return formationPosition(protectionPlayer(owner, guard), slot, formation);
        CompoundTag tag = guard.getPersistentData();
        double radians = Math.toRadians(tag.m_128457_(TAG_AREA_YAW));
        // Turns the yaw in degrees into a horizontal facing. Yaw 0 faces +Z and yaw 90 faces -X.
        Vec3 flat = new Vec3(-Math.sin(radians), 0.0D, Math.cos(radians));
        Vec3 center = new Vec3(tag.m_128459_(TAG_AREA_X), tag.m_128459_(TAG_AREA_Y), tag.m_128459_(TAG_AREA_Z));
        return formationPosition(center, flat, slot, formation);
    }

    /**
     * sideDirection is flat turned 90 degrees. Facing +Z, SIDES puts slot 0 at center plus (2.2,
     * 0, -1.6) and slot 1 at center plus (-2.2, 0, -1.6). BEHIND puts the slots 2.0 and 3.4 back,
     * FRONT puts them the same distances ahead, and both offset them 0.8 to each side.
     */
    private static Vec3 formationPosition(Vec3 center, Vec3 flat, int slot, BodyguardFormation formation) {
        Vec3 sideDirection = new Vec3(-flat.f_82481_, 0.0D, flat.f_82479_);
        return switch (formation) {
            case SIDES -> center
                    .m_82546_(flat.m_82490_(1.6D))
                    .m_82549_(sideDirection.m_82490_(slot == 0 ? -2.2D : 2.2D));
            case BEHIND -> center
                    .m_82546_(flat.m_82490_(slot == 0 ? 2.0D : 3.4D))
                    .m_82549_(sideDirection.m_82490_(slot == 0 ? -0.8D : 0.8D));
            case FRONT -> center
                    .m_82549_(flat.m_82490_(slot == 0 ? 2.0D : 3.4D))
                    .m_82549_(sideDirection.m_82490_(slot == 0 ? -0.8D : 0.8D));
        };
    }

    /**
     * Range is measured from the area post when one is set, and from the protected player
     * otherwise.
     */
    private static Vec3 targetReferencePosition(ServerPlayer owner, VerityDemonEntity guard) {
        if (!protectsArea(guard)) return protectionPlayer(owner, guard).m_20182_();
        CompoundTag tag = guard.getPersistentData();
        return new Vec3(tag.m_128459_(TAG_AREA_X), tag.m_128459_(TAG_AREA_Y), tag.m_128459_(TAG_AREA_Z));
    }

    /**
     * All three coordinates must be stored as doubles; the flag alone is not enough.
     */
    private static boolean protectsArea(VerityDemonEntity guard) {
        CompoundTag tag = guard.getPersistentData();
        return tag.m_128471_(TAG_PROTECT_AREA) && tag.m_128425_(TAG_AREA_X, Tag.TAG_DOUBLE)
                && tag.m_128425_(TAG_AREA_Y, Tag.TAG_DOUBLE) && tag.m_128425_(TAG_AREA_Z, Tag.TAG_DOUBLE);
    }

    /**
     * Removes all five keys together, so no partial area is left behind.
     */
    private static void clearProtectArea(CompoundTag tag) {
        tag.m_128473_(TAG_PROTECT_AREA);
        tag.m_128473_(TAG_AREA_X);
        tag.m_128473_(TAG_AREA_Y);
        tag.m_128473_(TAG_AREA_Z);
        tag.m_128473_(TAG_AREA_YAW);
    }

    /**
     * Copies the area only when the source has a complete one. The yaw is copied too, so the new
     * guard faces its formation the same way.
     */
    private static void copyProtectArea(VerityDemonEntity from, VerityDemonEntity to) {
        if (!protectsArea(from)) return;
        CompoundTag source = from.getPersistentData();
        CompoundTag target = to.getPersistentData();
        target.m_128379_(TAG_PROTECT_AREA, true);
        target.m_128347_(TAG_AREA_X, source.m_128459_(TAG_AREA_X));
        target.m_128347_(TAG_AREA_Y, source.m_128459_(TAG_AREA_Y));
        target.m_128347_(TAG_AREA_Z, source.m_128459_(TAG_AREA_Z));
        target.m_128350_(TAG_AREA_YAW, source.m_128457_(TAG_AREA_YAW));
    }

    /**
     * Casts a ray 64 blocks from the eye and shortens it at the first collider block. Returns the
     * first living entity along the ray that passes the entity's own check, or null when none
     * does.
     */
    private static LivingEntity lookedAtTarget(ServerPlayer owner) {
        double distance = 64.0D;
        Vec3 start = owner.m_146892_();
        Vec3 look = owner.m_20252_(1.0F);
        Vec3 end = start.m_82549_(look.m_82490_(distance));
        HitResult blockHit = owner.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, owner));
        if (blockHit.m_6662_() != HitResult.Type.MISS) end = blockHit.m_82450_();

        // The search box covers the whole ray path, grown by 1 block, so entities beside the ray
        // are also tested.
        AABB search = owner.m_20191_().m_82369_(end.m_82546_(start)).m_82400_(1.0D);
        EntityHitResult entityHit = ProjectileUtil.m_37304_(owner.m_9236_(), owner, start, end, search,
                entity -> entity instanceof LivingEntity && entity.m_6087_());
        return entityHit != null && entityHit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    /**
     * Scans every entity in one level for bodyguards whose owner tag matches the given UUID.
     */
    private static List<VerityDemonEntity> guardsOwnedBy(ServerLevel level, UUID owner) {
        List<VerityDemonEntity> result = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof VerityDemonEntity guard) || !isBodyguard(guard)) continue;
            CompoundTag tag = guard.getPersistentData();
            if (tag.m_128403_(TAG_OWNER) && tag.m_128342_(TAG_OWNER).equals(owner)) result.add(guard);
        }
        return result;
    }

    /**
     * Joins the per-level results in the order the server lists its levels.
     */
    private static List<VerityDemonEntity> guardsOwnedByAllLevels(ServerPlayer owner) {
        List<VerityDemonEntity> result = new ArrayList<>();
        for (ServerLevel level : owner.f_8924_.m_129785_())
            result.addAll(guardsOwnedBy(level, owner.m_20148_()));
        return result;
    }

    /**
     * Handles every attack on a living entity. Super guards cannot be attacked, and attacks made
     * by guards are vetted. Guards are then pulled onto anyone who attacks their owner or a
     * covered ally, and Defensive guards join fights their owner starts.
     */
    @SubscribeEvent
    public static void livingAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof VerityDemonEntity victimGuard
                && isBodyguard(victimGuard) && isSuper(victimGuard)) {
            event.setCanceled(true);
            return;
        }
        // A guard counts as the source when it is either of the damage source's two entity
        // references.
        Entity attacker = event.getSource().m_7639_();
        Entity source = isBodyguard(attacker) ? attacker : (isBodyguard(event.getSource().m_7640_())
                ? event.getSource().m_7640_() : null);
        if (source instanceof VerityDemonEntity guard) {
            LivingEntity victim = event.getEntity();
            CompoundTag tag = guard.getPersistentData();
            UUID ownerId = tag.m_128403_(TAG_OWNER) ? tag.m_128342_(TAG_OWNER) : null;
            if (!(guard.m_9236_() instanceof ServerLevel level)) return;
            ServerPlayer owner = ownerId == null ? null : level.m_7654_().m_6846_().m_11259_(ownerId);
            // With no online owner, or a victim the mode forbids, the attack is cancelled and the
            // guard drops its target.
            if (owner == null || !allowedByMode(owner, guard, victim, modeOf(guard))) {
                event.setCanceled(true);
                guard.m_6710_(null);
            }
            return;
        }

        // Guards turn on whoever attacks their owner.
        if (event.getEntity() instanceof ServerPlayer owner && attacker instanceof LivingEntity threat) {
            for (VerityDemonEntity bodyguard : guardsOwnedByAllLevels(owner)) {
                BodyguardMode mode = modeOf(bodyguard);
                // In Java, && binds before ||. Defensive guards therefore take any valid threat in
                // range, while other modes go through allowedByMode.
                if (mode == BodyguardMode.DEFENSIVE && validBaseTarget(owner, bodyguard, threat)
                        || allowedByMode(owner, bodyguard, threat, mode))
                    bodyguard.m_6710_(threat);
            }
        }

        /*
         * Guards assigned to an attacked ally, or guards protecting all allies,
         * turn on the ally's attacker.
         */
        if (event.getEntity() instanceof ServerPlayer ally
                && attacker instanceof LivingEntity allyThreat
                && ally.m_9236_() instanceof ServerLevel allyLevel) {
            // Every online player is checked as a possible Squad owner of the attacked ally. Their
            // guards respond only when assigned to this ally or protecting all allies.
            for (ServerPlayer squadOwner : allyLevel.m_7654_().m_6846_().m_11314_()) {
                if (squadOwner == ally || !isAlly(squadOwner, ally.m_20148_())) continue;
                for (VerityDemonEntity bodyguard : guardsOwnedByAllLevels(squadOwner)) {
                    CompoundTag bodyguardData = bodyguard.getPersistentData();
                    boolean assignedHere = bodyguardData.m_128403_(TAG_ASSIGNED_PLAYER)
                            && bodyguardData.m_128342_(TAG_ASSIGNED_PLAYER).equals(ally.m_20148_());
                    if (!assignedHere && !bodyguardData.m_128471_(TAG_PROTECT_ALLIES)) continue;
                    BodyguardMode mode = modeOf(bodyguard);
                    // Passive guards are skipped here explicitly, although allowedByMode would
                    // also refuse them.
                    if (mode == BodyguardMode.PASSIVE) continue;
                    if (mode == BodyguardMode.DEFENSIVE
                            && validBaseTarget(squadOwner, bodyguard, allyThreat)
                            || allowedByMode(squadOwner, bodyguard, allyThreat, mode))
                        bodyguard.m_6710_(allyThreat);
                }
            }
        }

        // Defensive guards join fights their owner starts.
        if (!(attacker instanceof ServerPlayer attackingOwner)) return;
        LivingEntity ownerTarget = event.getEntity();
        // Only Defensive guards join the owner's own attacks, and only against valid targets
        // within range.
        for (VerityDemonEntity bodyguard : guardsOwnedByAllLevels(attackingOwner)) {
            if (modeOf(bodyguard) != BodyguardMode.DEFENSIVE) continue;
            if (validBaseTarget(attackingOwner, bodyguard, ownerTarget))
                bodyguard.m_6710_(ownerTarget);
        }
    }

    /**
     * Lets super guards finish any victim their mode allows. The damage is raised to 1,000,000, or
     * to the victim's health plus the second value read here plus 1 when that is larger.
     */
    @SubscribeEvent
    public static void superBodyguardDamage(LivingDamageEvent event) {
        Entity attacker = event.getSource().m_7639_();
        Entity source = isBodyguard(attacker) ? attacker : (isBodyguard(event.getSource().m_7640_())
                ? event.getSource().m_7640_() : null);
        if (!(source instanceof VerityDemonEntity guard) || !isSuper(guard)
                || !(guard.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity victim = event.getEntity();
        CompoundTag tag = guard.getPersistentData();
        ServerPlayer owner = tag.m_128403_(TAG_OWNER)
                ? level.m_7654_().m_6846_().m_11259_(tag.m_128342_(TAG_OWNER)) : null;
        if (owner != null && allowedByMode(owner, guard, victim, modeOf(guard)))
            event.setAmount(Math.max(1_000_000.0F, victim.m_21223_() + victim.m_6103_() + 1.0F));
    }

    /**
     * Copies the preferences from the old player object to the new one when the player is cloned,
     * for example after a respawn. Type checks mean only values of the expected type are copied,
     * and keys missing on the old player stay unset on the new one.
     */
    @SubscribeEvent
    public static void copyPreferencesAfterRespawn(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original)
                || !(event.getEntity() instanceof ServerPlayer replacement)) return;
        CompoundTag oldData = original.getPersistentData();
        CompoundTag newData = replacement.getPersistentData();
        for (String key : new String[]{PREF_MODE, PREF_FORMATION, PREF_RANGE, PREF_PRIORITY,
                PREF_HEAD_FACE, PREF_GUARD_NAME_ONE, PREF_GUARD_NAME_TWO,
                PREF_PARTICLE_COLOR, PREF_ASSIGN_NAME_ONE, PREF_ASSIGN_NAME_TWO})
            copyStringPreference(oldData, newData, key);
        if (oldData.m_128425_(PREF_ALLIES, Tag.TAG_LIST))
            newData.m_128365_(PREF_ALLIES, oldData.m_128437_(PREF_ALLIES, Tag.TAG_COMPOUND).m_6426_());
        if (oldData.m_128403_(PREF_ASSIGN_ONE)) newData.m_128362_(PREF_ASSIGN_ONE, oldData.m_128342_(PREF_ASSIGN_ONE));
        if (oldData.m_128403_(PREF_ASSIGN_TWO)) newData.m_128362_(PREF_ASSIGN_TWO, oldData.m_128342_(PREF_ASSIGN_TWO));
        if (oldData.m_128425_(PREF_HOLD, Tag.TAG_BYTE)) newData.m_128379_(PREF_HOLD, oldData.m_128471_(PREF_HOLD));
        if (oldData.m_128425_(PREF_COUNT, Tag.TAG_INT)) newData.m_128405_(PREF_COUNT, oldData.m_128451_(PREF_COUNT));
        if (oldData.m_128425_(PREF_SUPER, Tag.TAG_BYTE)) newData.m_128379_(PREF_SUPER, oldData.m_128471_(PREF_SUPER));
        if (oldData.m_128425_(PREF_RESCUE, Tag.TAG_BYTE)) newData.m_128379_(PREF_RESCUE, oldData.m_128471_(PREF_RESCUE));
        if (oldData.m_128425_(PREF_SUPER_EFFECTS, Tag.TAG_BYTE))
            newData.m_128379_(PREF_SUPER_EFFECTS, oldData.m_128471_(PREF_SUPER_EFFECTS));
        if (oldData.m_128425_(PREF_GLOW, Tag.TAG_BYTE))
            newData.m_128379_(PREF_GLOW, oldData.m_128471_(PREF_GLOW));
        if (oldData.m_128425_(PREF_PROTECT_ALLIES, Tag.TAG_BYTE))
            newData.m_128379_(PREF_PROTECT_ALLIES, oldData.m_128471_(PREF_PROTECT_ALLIES));
        if (oldData.m_128425_(PREF_ALLY_COMMANDS, Tag.TAG_BYTE))
            newData.m_128379_(PREF_ALLY_COMMANDS, oldData.m_128471_(PREF_ALLY_COMMANDS));
    }

    /**
     * Copies the key only when it holds a string.
     */
    private static void copyStringPreference(CompoundTag from, CompoundTag to, String key) {
        if (from.m_128425_(key, Tag.TAG_STRING)) to.m_128359_(key, from.m_128461_(key));
    }
}
