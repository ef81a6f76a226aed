/*
 * Runs server-side morphs in which a player plays Verity or a Monster Form, keeping all state as
 * keys in the player's persistent data and sending it to every client through statePacket.
 * Operator commands start, restore, recover, pack and reset morphs, and useAbility routes key
 * presses. The END-phase serverTick advances timers, the summoning sequence, grabs, hunts,
 * pounces, rage, panic and pack boxes. The form not being played stays in the world as a tagged AI
 * body, found by stored UUID or by a scan, and swapped with the player by teleport. Event handlers
 * add chat voice, display names, carrying, kill feeding, body protection and cleanup on logout and
 * respawn.
 */
package cyvora.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import cyvora.network.ControlNetwork;
import cyvora.network.MorphStatePacket;

import varmite.verity.entity.ModEntities;
import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.entity.veritybox.BoxEntity;
import varmite.verity.environment.sounds.ModSounds;
import varmite.verity.network.ModNetwork;
import varmite.verity.network.PlayTtsPayload;
import varmite.verity.triggers.ModTriggers;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class MorphSystem {
    /**
     * Keys that configureBody writes into a body entity's persistent data. isMorphBody,
     * morphOwner, morphBodyForm and isControlledMorphBody read them first and fall back to parsing
     * the custom-name marker when they are absent.
     */
    public static final String TAG_MORPH_BODY = "VerityOpMorphBody";
    public static final String TAG_MORPH_OWNER = "VerityOpMorphOwner";
    public static final String TAG_MORPH_FORM = "VerityOpMorphForm";
    public static final String TAG_MORPH_CONTROLLED = "VerityOpMorphControlled";
    /**
     * Prefix of the custom-name marker built by marker(), for example "[VU_MORPH]:<owner
     * uuid>:MONSTER:AI". Splitting that on ":" gives four parts, with the UUID at index 1, the
     * form at 2 and C or AI at 3. A UUID string holds hyphens but no colons, so it stays in one
     * part.
     */
    public static final String MARKER_PREFIX = "[VU_MORPH]:";

    /**
     * Keys in the morphed player's persistent data. PREF_FORM is the master switch: isMorphed is
     * true only while it holds VERITY or MONSTER. The others hold absolute game-time deadlines,
     * cooldown ready times, body or target UUIDs, or flags, and clearMorphData removes them.
     */
    private static final String PREF_FORM = "VerityOpMorphCurrentForm";
    private static final String PREF_FACE = "VerityOpMorphFace";
    private static final String PREF_VERITY_BODY = "VerityOpMorphVerityBody";
    private static final String PREF_MONSTER_BODY = "VerityOpMorphMonsterBody";
    private static final String PREF_SEQUENCE_END = "VerityOpMorphSequenceEnd";
    private static final String PREF_WAS_INVISIBLE = "VerityOpMorphWasInvisible";
    /**
     * Cooldown keys store the game time at which the ability is ready again, written by
     * cooldownReady. A missing key reads as 0, so the ability counts as ready.
     */
    private static final String PREF_SMASH_COOLDOWN = "VerityOpMorphSmashCooldown";
    private static final String PREF_DARKNESS_COOLDOWN = "VerityOpMorphDarknessCooldown";
    private static final String PREF_KICK_COOLDOWN = "VerityOpMorphKickCooldown";
    private static final String PREF_VOICE_UNTIL = "VerityOpMorphVoiceUntil";
    private static final String PREF_CLIMB_HELD = "VerityOpMorphClimbHeld";
    private static final String PREF_GRABBED_ENTITY = "VerityOpMorphGrabbedEntity";
    private static final String PREF_GRAB_TICKS = "VerityOpMorphGrabTicks";
    private static final String PREF_GRAB_COOLDOWN = "VerityOpMorphGrabCooldown";
    private static final String PREF_EAT_UNTIL = "VerityOpMorphEatUntil";
    private static final String PREF_HUNT_TARGET = "VerityOpMorphHuntTarget";
    private static final String PREF_POUNCE_COOLDOWN = "VerityOpMorphPounceCooldown";
    private static final String PREF_POUNCE_ACTIVE = "VerityOpMorphPounceActive";
    private static final String PREF_POUNCE_START = "VerityOpMorphPounceStart";
    private static final String PREF_ROAR_COOLDOWN = "VerityOpMorphRoarCooldown";
    private static final String PREF_PREDATOR_VISION = "VerityOpMorphPredatorVision";
    private static final String PREF_OWNS_NIGHT_VISION = "VerityOpMorphOwnsNightVision";
    private static final String PREF_RAGE = "VerityOpMorphRage";
    private static final String PREF_RAGE_UNTIL = "VerityOpMorphRageUntil";
    private static final String PREF_PANIC_UNTIL = "VerityOpMorphPanicUntil";
    private static final String PREF_PANIC_COOLDOWN = "VerityOpMorphPanicCooldown";
    /**
     * Each hunter adds an entity tag made of HUNT_GLOW_PREFIX plus its own UUID to the hunted
     * target, so clearHunt can tell whether another hunter still needs the glow. The two TAG_HUNT
     * keys remember the target's glow from before the first hunt so it can be put back.
     */
    private static final String HUNT_GLOW_PREFIX = "VU_HUNT_GLOW_";
    private static final String TAG_HUNT_GLOW_ACTIVE = "VerityOpHuntGlowActive";
    private static final String TAG_HUNT_ORIGINAL_GLOW = "VerityOpHuntOriginalGlow";
    /**
     * The carrier key sits on a grabbed Verity-form player. The TAG_GRAB keys on the grabbed
     * entity hold its flags from before prepareGrabbedTarget overrode them, for
     * restoreGrabbedTarget to put back.
     */
    private static final String PREF_GRAB_CARRIER = "VerityOpMorphGrabCarrier";
    private static final String TAG_GRABBED_BY_MORPH = "SunnyOpGrabbedByMorph";
    private static final String TAG_GRAB_WAS_INVISIBLE = "SunnyOpGrabWasInvisible";
    private static final String TAG_GRAB_WAS_NO_PHYSICS = "SunnyOpGrabWasNoPhysics";
    private static final String TAG_GRAB_WAS_NO_GRAVITY = "SunnyOpGrabWasNoGravity";
    private static final String TAG_GRAB_WAS_INVULNERABLE = "SunnyOpGrabWasInvulnerable";
    private static final String TAG_GRAB_WAS_NO_AI = "SunnyOpGrabWasNoAi";
    private static final String TAG_GRAB_HIDE_MODEL = "SunnyOpGrabHideModel";

    /**
     * Keys on the packed player: the box or proxy UUID, the four flags that hidePackedPlayer
     * overrides (put back by restorePackedPlayerFlags), and the game time at which the proxy phase
     * ends.
     */
    private static final String PREF_PACK_BOX = "SunnyOpMorphPackedBox";
    private static final String PREF_PACK_WAS_INVISIBLE = "SunnyOpMorphPackWasInvisible";
    private static final String PREF_PACK_WAS_NO_PHYSICS = "SunnyOpMorphPackWasNoPhysics";
    private static final String PREF_PACK_WAS_NO_GRAVITY = "SunnyOpMorphPackWasNoGravity";
    private static final String PREF_PACK_WAS_INVULNERABLE = "SunnyOpMorphPackWasInvulnerable";
    private static final String PREF_PACK_PROXY = "SunnyOpMorphPackProxy";
    private static final String PREF_PACK_PROXY_END = "SunnyOpMorphPackProxyEnd";
    /**
     * Tags on the box and on the proxy Verity. Each one links back to the packed player's UUID, so
     * tickMorphPackBoxes can find the player or discard orphans.
     */
    private static final String TAG_MORPH_PACK_BOX = "SunnyOpMorphPackBox";
    private static final String TAG_MORPH_PACK_PLAYER = "SunnyOpMorphPackPlayer";
    private static final String TAG_MORPH_PACK_OPENING = "SunnyOpMorphPackOpening";
    private static final String TAG_MORPH_PACK_OPEN_TICKS = "SunnyOpMorphPackOpenTicks";
    private static final String TAG_MORPH_PACK_PROXY = "SunnyOpMorphPackProxy";
    private static final String TAG_MORPH_PACK_PROXY_PLAYER = "SunnyOpMorphPackProxyPlayer";

    public static final String FORM_VERITY = "VERITY";
    public static final String FORM_MONSTER = "MONSTER";
    /**
     * Ticks between the first Monster Form key press and the monster's arrival. The darkness lasts
     * twice this at the start (120 ticks) and three times plus 40 (220 ticks) at arrival.
     */
    private static final int SEQUENCE_TICKS = 60;

    /**
     * Rage and panic tuning. A mob kill adds 25 and a player kill adds 50, so four mob kills or
     * two player kills fill the 100-point meter and start 240 ticks of rage. Panic starts at 6
     * health or less, lasts 160 ticks, and cannot restart until 600 ticks after it started.
     */
    private static final int RAGE_MAX = 100;
    private static final int RAGE_MOB_KILL = 25;
    private static final int RAGE_PLAYER_KILL = 50;
    private static final int RAGE_DURATION_TICKS = 240;
    private static final int PANIC_HEALTH_THRESHOLD = 6;
    private static final int PANIC_DURATION_TICKS = 160;
    private static final int PANIC_COOLDOWN_TICKS = 600;

    /**
     * Fixed modifier UUIDs let updateModifier test for exactly these modifiers and remove them, so
     * the per-tick add calls never stack duplicates.
     */
    private static final UUID SPEED_MODIFIER_ID = UUID.fromString("006831d7-5b90-480c-85e5-cd588cd9efcc");
    private static final UUID DAMAGE_MODIFIER_ID = UUID.fromString("5abef49c-21ac-4dcb-8f3f-b0f061e62638");
    private static final UUID KNOCKBACK_MODIFIER_ID = UUID.fromString("813ca862-2642-4899-9b2c-86537a69c103");
    private static final UUID HUNT_SPEED_MODIFIER_ID = UUID.fromString("0a4dcaf5-49de-4337-8718-560b078b9e30");
    private static final UUID HEALTH_MODIFIER_ID = UUID.fromString("ec55c269-25c9-4d55-a01f-4b0736135240");
    private static final UUID RAGE_SPEED_MODIFIER_ID = UUID.fromString("6734f63b-265c-49f0-9f49-617d48b1058d");
    private static final UUID RAGE_DAMAGE_MODIFIER_ID = UUID.fromString("f6831533-d9b9-4560-bbdd-1fdd67dd4620");
    /**
     * Each MULTIPLY_TOTAL modifier multiplies the final speed by one plus its amount. A base of
     * 0.1 becomes 0.185 in Monster Form, about 0.324 while hunting, and about 0.469 with rage on
     * top.
     */
    private static final AttributeModifier SPEED_MODIFIER =
            new AttributeModifier(SPEED_MODIFIER_ID, "Verity monster morph speed", 0.85, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /**
     * Damage, knockback resistance and max health use ADDITION: +14 attack damage, +1 knockback
     * resistance and +40 max health. Rage adds another +8 damage.
     */
    private static final AttributeModifier DAMAGE_MODIFIER =
            new AttributeModifier(DAMAGE_MODIFIER_ID, "Verity monster morph damage", 14.0, AttributeModifier.Operation.ADDITION);
    private static final AttributeModifier KNOCKBACK_MODIFIER =
            new AttributeModifier(KNOCKBACK_MODIFIER_ID, "Verity monster morph knockback resistance", 1.0, AttributeModifier.Operation.ADDITION);
    private static final AttributeModifier HUNT_SPEED_MODIFIER =
            new AttributeModifier(HUNT_SPEED_MODIFIER_ID, "Verity monster morph hunt speed", 0.75, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final AttributeModifier HEALTH_MODIFIER =
            new AttributeModifier(HEALTH_MODIFIER_ID, "Verity monster morph health", 40.0, AttributeModifier.Operation.ADDITION);
    private static final AttributeModifier RAGE_SPEED_MODIFIER =
            new AttributeModifier(RAGE_SPEED_MODIFIER_ID, "Verity monster rage speed", 0.45, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final AttributeModifier RAGE_DAMAGE_MODIFIER =
            new AttributeModifier(RAGE_DAMAGE_MODIFIER_ID, "Verity monster rage damage", 8.0, AttributeModifier.Operation.ADDITION);

    private MorphSystem() {
    }

    /**
     * Counts returned by emergencyResetAll for the operator's report.
     */
    public record EmergencyCleanup(int playersRestored, int morphBodiesRemoved, int grabbedTargetsReleased, int huntGlowsCleared) {
    }

    /**
     * Starts a Verity morph for target on request, refusing players linked through AscensionSystem
     * and players already morphed. The invisibility flag is saved first so restorePlayer and
     * emergencyResetAll can put it back. Stale body, sequence, grab, hunt, pounce and vision keys
     * from an earlier morph are dropped, while cooldown and rage keys stay in place.
     */
    public static void morphIntoVerity(ServerPlayer operator, ServerPlayer target) {
        if (AscensionSystem.isActive(target) || AscensionSystem.isFused(target)) {
            operator.m_213846_(Component.m_237113_(target.m_36316_().getName() + " is linked to Verity through Ascension. Reset that link first.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }
        if (isMorphed(target)) {
            operator.m_213846_(Component.m_237113_(target.m_36316_().getName() + " is already morphed. Restore them first.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }

        CompoundTag data = target.getPersistentData();
        data.m_128379_(PREF_WAS_INVISIBLE, target.m_20145_());
        data.m_128359_(PREF_FORM, FORM_VERITY);
        data.m_128359_(PREF_FACE, "happy_talking");
        data.m_128473_(PREF_VERITY_BODY);
        data.m_128473_(PREF_MONSTER_BODY);
        data.m_128473_(PREF_SEQUENCE_END);
        data.m_128473_(PREF_GRABBED_ENTITY);
        data.m_128473_(PREF_GRAB_TICKS);
        data.m_128473_(PREF_EAT_UNTIL);
        data.m_128473_(PREF_HUNT_TARGET);
        data.m_128473_(PREF_POUNCE_ACTIVE);
        data.m_128473_(PREF_POUNCE_START);
        data.m_128473_(PREF_PREDATOR_VISION);
        data.m_128473_(PREF_OWNS_NIGHT_VISION);

        // The player is made visible as Verity, its presence entity is removed and its head
        // companions are hidden, then every client is sent the new state.
        target.m_6842_(false);
        MorphPresenceSystem.remove(target);
        target.refreshDisplayName();
        setHeadCompanionsVisible(target, false);
        syncMorphState(target);

        target.m_213846_(Component.m_237113_("You are Verity. Press R to begin the Monster Form sequence.")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        if (operator != target) {
            operator.m_213846_(Component.m_237113_(target.m_36316_().getName() + " morphed into Verity.")
                    .m_130940_(ChatFormatting.GREEN));
        }
    }

    /**
     * Undoes a morph. The grab, presence, hunt, vision and packing are wound down before the
     * bodies are discarded, so no hidden or flag-altered entity stays behind. PREF_WAS_INVISIBLE
     * is read before clearMorphData erases it.
     */
    public static void restorePlayer(ServerPlayer operator, ServerPlayer target) {
        if (!isMorphed(target)) {
            operator.m_213846_(Component.m_237113_(target.m_36316_().getName() + " is not morphed.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }

        releaseGrabbed(target, false);
        MorphPresenceSystem.remove(target);
        clearHunt(target, false);
        disablePredatorVision(target, false);
        unpackMorphedVerity(target, target.m_20182_(), false);
        target.m_8127_();
        discardMorphBodies(target);

        boolean wasInvisible = target.getPersistentData().m_128471_(PREF_WAS_INVISIBLE);
        clearMorphData(target.getPersistentData());
        removeMonsterAttributes(target);
        target.m_6842_(wasInvisible);
        target.refreshDisplayName();
        setHeadCompanionsVisible(target, true);
        // Sending active=false tells clients this player is no longer morphed.
        syncMorphState(target, false);

        target.m_213846_(Component.m_237113_("Your original player form was restored.")
                .m_130940_(ChatFormatting.GREEN));
        if (operator != target) {
            operator.m_213846_(Component.m_237113_(target.m_36316_().getName() + " was restored.")
                    .m_130940_(ChatFormatting.GREEN));
        }
    }

    /**
     * Repairs a morph whose idle body entity was lost. In Monster Form the Verity body is
     * respawned at the player. In Verity form spawnMonsterBody summons the monster ahead of the
     * player, which also darkens the sky and blanks the face. A caller who is not morphed only has
     * leftovers removed.
     */
    public static void recoverMorphBodies(ServerPlayer player) {
        if (!isMorphed(player)) {
            discardOrphanedBodies(player);
            player.m_213846_(Component.m_237113_("You are not morphed. Any orphaned morph bodies were removed.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }

        String form = currentForm(player);
        if (FORM_MONSTER.equals(form)) {
            if (findBody(player, PREF_VERITY_BODY) == null) {
                spawnVerityAiBody(player);
                player.m_213846_(Component.m_237113_("The missing Verity body was recovered.")
                        .m_130940_(ChatFormatting.GREEN));
            } else {
                player.m_213846_(Component.m_237113_("The Verity morph body is already available.")
                        .m_130940_(ChatFormatting.GRAY));
            }
        } else if (findBody(player, PREF_MONSTER_BODY) == null) {
            spawnMonsterBody(player);
        } else {
            player.m_213846_(Component.m_237113_("The Monster Form body is already available.")
                    .m_130940_(ChatFormatting.GRAY));
        }
        syncMorphState(player);
    }

    /**
     * Packs a Verity-form player into a BoxEntity that another player can open. The player's four
     * flags are recorded before hidePackedPlayer overrides them. If the box then fails to join the
     * level, the flags are restored and the pack keys cleared, so the player is not left hidden
     * without a box.
     */
    public static void packMorphedVerity(ServerPlayer player) {
        if (!isVerityForm(player)) {
            player.m_213846_(Component.m_237113_("You need to be morphed as Verity before packing yourself.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (data.m_128403_(PREF_PACK_BOX)) {
            player.m_213846_(Component.m_237113_("You are already packed.").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        ServerLevel level = player.m_284548_();
        BoxEntity box = ModEntities.BOX_ENTITY.get().m_20615_(level);
        if (box == null) {
            player.m_213846_(Component.m_237113_("The Verity box could not be created.").m_130940_(ChatFormatting.RED));
            return;
        }

        // Riding, a held grab and the presence entity are cleared first, because the player is
        // about to be pinned inside the box.
        player.m_8127_();
        releaseGrabbed(player, false);
        MorphPresenceSystem.remove(player);

        Vec3 position = player.m_20182_();
        box.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, player.m_146908_(), 0.0F);
        box.m_20331_(true);
        box.m_20088_().m_135381_(BoxEntity.HAS_CLICKED, true);
        box.getPersistentData().m_128379_(TAG_MORPH_PACK_BOX, true);
        box.getPersistentData().m_128362_(TAG_MORPH_PACK_PLAYER, player.m_20148_());

        data.m_128362_(PREF_PACK_BOX, box.m_20148_());
        data.m_128379_(PREF_PACK_WAS_INVISIBLE, player.m_20145_());
        data.m_128379_(PREF_PACK_WAS_NO_PHYSICS, player.f_19794_);
        data.m_128379_(PREF_PACK_WAS_NO_GRAVITY, player.m_20068_());
        data.m_128379_(PREF_PACK_WAS_INVULNERABLE, player.m_20147_());
        hidePackedPlayer(player, box);
        // The box is added only after the player is hidden at its position, so the failure branch
        // must undo the hiding.
        if (!level.m_7967_(box)) {
            restorePackedPlayerFlags(player);
            clearPackedPlayerData(data);
            player.m_213846_(Component.m_237113_("The Verity box could not be placed.").m_130940_(ChatFormatting.RED));
            return;
        }

        level.m_5594_(null, box.m_20183_(), ModSounds.BOX_CLICK.get(), SoundSource.BLOCKS, 0.90F, 1.0F);
        level.m_8767_(ParticleTypes.f_123759_, box.m_20185_(), box.m_20186_() + 0.5D, box.m_20189_(), 18, 0.35D, 0.35D, 0.35D, 0.03D);
        player.m_213846_(Component.m_237113_("You packed yourself. Another player can open the box.").m_130940_(ChatFormatting.GOLD));
        syncMorphState(player, false);
    }

    /**
     * Teleports every body this owner left in any level to a grid behind the owner and returns how
     * many moved. The slot index advances only on success. Bodies 0 to 3 land at x offsets +1.5,
     * -1.5, +1.5, -1.5 and z offsets 1.5, 1.5, 3.0, 3.0, measured along the world axes rather than
     * the owner's facing.
     */
    public static int recallMorphBodies(ServerPlayer owner) {
        List<Entity> bodies = new ArrayList<>();
        for (ServerLevel level : owner.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (isMorphBody(entity) && owner.m_20148_().equals(morphOwner(entity))) {
                    bodies.add(entity);
                }
            }
        }

        // Bodies are gathered in the first pass and moved in this second one, so no teleport
        // happens while a level's entities are being iterated.
        int moved = 0;
        for (Entity entity : bodies) {
            double side = moved % 2 == 0 ? 1.5D : -1.5D;
            double back = 1.5D + (moved / 2) * 1.5D;
            if (entity.m_264318_(owner.m_284548_(), owner.m_20185_() + side, owner.m_20186_(),
                    owner.m_20189_() + back, Set.of(), owner.m_146908_(), owner.m_146909_())) {
                moved++;
            }
        }
        return moved;
    }

    /**
     * Removes what a player's morph may have left in the world: the presence entity, the bodies
     * and the pack box or proxy. It also forgets the body and sequence keys. The form key is kept,
     * so this alone does not end a morph.
     */
    public static void discardOrphanedBodies(ServerPlayer owner) {
        MorphPresenceSystem.remove(owner);
        discardMorphBodies(owner);
        discardPackedBox(owner);
        clearPackedPlayerData(owner.getPersistentData());
        owner.getPersistentData().m_128473_(PREF_VERITY_BODY);
        owner.getPersistentData().m_128473_(PREF_MONSTER_BODY);
        owner.getPersistentData().m_128473_(PREF_SEQUENCE_END);
    }

    /**
     * Operator reset of every morph on the server. The first phase restores each online player: it
     * releases grabs on both the carrier and the target side, unpacks, and drops hunts, vision,
     * attributes and all morph keys. The second phase sweeps every level for grabbed entities,
     * hunt glows, bodies and presence entities, which also catches leftovers from offline players.
     */
    public static EmergencyCleanup emergencyResetAll(MinecraftServer server) {
        if (server == null) {
            return new EmergencyCleanup(0, 0, 0, 0);
        }

        int playersRestored = 0;
        int grabbedTargetsReleased = 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            CompoundTag data = player.getPersistentData();
            boolean hadMorphData = hasAnyMorphData(data);
            boolean wasMorphed = isMorphed(player);
            // wasInvisible must be captured before clearMorphData removes the key. A player with
            // no saved value keeps their current visibility.
            boolean wasInvisible = data.m_128441_(PREF_WAS_INVISIBLE)
                    ? data.m_128471_(PREF_WAS_INVISIBLE)
                    : player.m_20145_();
            if (data.m_128403_(PREF_GRABBED_ENTITY)) {
                grabbedTargetsReleased++;
            }
            releaseGrabbed(player, false);
            MorphPresenceSystem.remove(player);
            unpackMorphedVerity(player, player.m_20182_(), false);

            // A player can also be the target of someone else's grab. That side is restored here
            // from its own TAG_GRABBED_BY_MORPH flag.
            if (data.m_128471_(TAG_GRABBED_BY_MORPH)) {
                restoreGrabbedTarget(player);
                grabbedTargetsReleased++;
            }
            clearHunt(player, false);
            disablePredatorVision(player, false);
            player.m_8127_();
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;

            removeMonsterAttributes(player);
            clearMorphData(data);
            // Visibility, display name and head companions are changed only for players that had
            // morph state, so unrelated invisible players are left alone. The inactive packet is
            // sent for everyone regardless.
            if (hadMorphData || wasMorphed) {
                player.m_6842_(wasInvisible);
                player.refreshDisplayName();
                setHeadCompanionsVisible(player, true);
                playersRestored++;
            }
            syncMorphState(player, false);
        }

        int morphBodiesRemoved = 0;
        int huntGlowsCleared = 0;
        for (ServerLevel level : server.m_129785_()) {
            // The entities are copied into a list first, and the discard and restore calls then
            // run over the copy rather than over the level's live collection.
            List<Entity> entities = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                entities.add(entity);
            }
            for (Entity entity : entities) {
                if (entity instanceof LivingEntity living) {
                    if (living.getPersistentData().m_128471_(TAG_GRABBED_BY_MORPH)) {
                        restoreGrabbedTarget(living);
                        grabbedTargetsReleased++;
                    }
                    huntGlowsCleared += clearLingeringHuntGlow(living);
                }
                if (isMorphBody(entity) || MorphPresenceSystem.isPresence(entity)) {
                    entity.m_146870_();
                    morphBodiesRemoved++;
                }
            }
        }
        return new EmergencyCleanup(playersRestored, morphBodiesRemoved, grabbedTargetsReleased, huntGlowsCleared);
    }

    /**
     * Status line for operators: "inactive" when not morphed, otherwise the form, the face, and
     * whether each stored body can be found. findBody may store a body UUID it found by scanning,
     * so this check can write to the player's data.
     */
    public static String debugStatus(ServerPlayer player) {
        if (!isMorphed(player)) {
            return "inactive";
        }
        String form = currentForm(player);
        boolean verityBody = findBody(player, PREF_VERITY_BODY) != null;
        boolean monsterBody = findBody(player, PREF_MONSTER_BODY) != null;
        return form
                + " | Face: " + currentFace(player)
                + " | Verity body: " + (verityBody ? "OK" : "missing")
                + " | Monster body: " + (monsterBody ? "OK" : "missing");
    }
    /**
     * Entry point for morph key presses. Switching body and ending Monster Form work in either
     * form. Every other ability needs MONSTER as the current form and otherwise only prints a
     * warning.
     */
    public static void useAbility(ServerPlayer player, MorphAbility ability) {
        if (!isMorphed(player)) {
            return;
        }
        if (ability == MorphAbility.SWITCH_BODY) {
            switchBody(player);
            return;
        }
        if (ability == MorphAbility.END_MONSTER_FORM) {
            endMonsterForm(player);
            return;
        }
        if (!FORM_MONSTER.equals(currentForm(player))) {
            player.m_213846_(Component.m_237113_("Switch to Monster Form first.").m_130940_(ChatFormatting.RED));
            return;
        }
        switch (ability) {
            case SMASH_BLOCKS -> smashBlocks(player);
            case DARKNESS -> castDarkness(player);
            case KICK_TARGET -> kickTarget(player);
            case GRAB_OR_THROW -> grabOrThrow(player);
            case TOGGLE_HUNT -> toggleHunt(player);
            case POUNCE -> pounce(player);
            case ROAR -> roar(player);
            case TOGGLE_PREDATOR_VISION -> togglePredatorVision(player);
            default -> {
            }
        }
    }

    /**
     * Handles the switch key, which drives a cycle that starts in Verity form. The first press,
     * with no monster and no sequence, blanks the face, sets PREF_SEQUENCE_END to now + 60 and
     * darkens nearby players. Presses before that time only warn. When the time passes, serverTick
     * summons the monster and the next press swaps into it. From Monster Form a press swaps back
     * to the Verity body. Any grab, hunt or vision is dropped first, since it belongs to the body
     * being left.
     */
    private static void switchBody(ServerPlayer player) {
        releaseGrabbed(player, false);
        clearHunt(player, false);
        disablePredatorVision(player, false);
        player.m_8127_();
        CompoundTag data = player.getPersistentData();
        String currentForm = currentForm(player);
        Entity monster = findBody(player, PREF_MONSTER_BODY);
        long now = player.m_284548_().m_46467_();

        // Example: a press at game time 1000 sets the sequence end to 1060, and a press at 1030
        // prints the warning. At 1060 serverTick calls spawnMonsterBody, which clears the key, so
        // the next press finds the monster and skips this block.
        if (FORM_VERITY.equals(currentForm) && monster == null) {
            long sequenceEnd = data.m_128454_(PREF_SEQUENCE_END);
            if (sequenceEnd > now) {
                player.m_213846_(Component.m_237113_("Something is coming...")
                        .m_130940_(ChatFormatting.DARK_RED));
                return;
            }
            if (sequenceEnd == 0L) {
                data.m_128359_(PREF_FACE, "noface");
                data.m_128356_(PREF_SEQUENCE_END, now + SEQUENCE_TICKS);
                darkenMonsterSequence(player, SEQUENCE_TICKS * 2);
                syncMorphState(player);
                player.f_8924_.m_6846_().m_240416_(Component.m_237113_("Verity's face goes blank. You must look at him to calm him down.")
                        .m_130940_(ChatFormatting.DARK_RED), false);
                player.m_284548_().m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 1.0D,
                        player.m_20189_(), 40, 1.2D, 1.0D, 1.2D, 0.02D);
                return;
            }
            // If the sequence time has passed but the monster is still missing, the monster is
            // summoned right here and the swap continues in the same press.
            spawnMonsterBody(player);
            monster = findBody(player, PREF_MONSTER_BODY);
            if (monster == null) {
                return;
            }
        }

        // The swap itself: the player teleports to the other body's position and rotation, and
        // that body is discarded. Before the teleport, a fresh AI body of the form being left is
        // spawned at the player's old spot, so that form stays in the world as a body.
        boolean enteringMonster = FORM_VERITY.equals(currentForm);
        String nextForm = enteringMonster ? FORM_MONSTER : FORM_VERITY;
        Entity next = enteringMonster ? monster : findBody(player, PREF_VERITY_BODY);
        // A lost Verity body is respawned at the player's own position, so the swap then leaves
        // the player in place.
        if (!enteringMonster && next == null) {
            spawnVerityAiBody(player);
            next = findBody(player, PREF_VERITY_BODY);
            if (next != null) {
                player.m_213846_(Component.m_237113_("The missing Verity body was recovered automatically.")
                        .m_130940_(ChatFormatting.YELLOW));
            }
        }
        // A missing body, or one outside a server level, aborts the swap before anything is
        // spawned or teleported.
        if (next == null || !(next.m_9236_() instanceof ServerLevel destination)) {
            player.m_213846_(Component.m_237113_("The other morph body is unavailable.").m_130940_(ChatFormatting.RED));
            return;
        }
        // spawnVerityAiBody and spawnMonsterAiBodyAtPlayer overwrite the matching body key with
        // the new body's UUID. The key of the body being entered is removed after that body is
        // discarded.
        if (enteringMonster) {
            spawnVerityAiBody(player);
        } else {
            spawnMonsterAiBodyAtPlayer(player);
        }

        Vec3 destinationPosition = next.m_20182_();
        player.m_264318_(destination, destinationPosition.f_82479_, destinationPosition.f_82480_,
                destinationPosition.f_82481_, Set.of(), next.m_146908_(), next.m_146909_());
        next.m_146870_();
        data.m_128473_(enteringMonster ? PREF_MONSTER_BODY : PREF_VERITY_BODY);
        data.m_128359_(PREF_FORM, nextForm);
        data.m_128473_(PREF_CLIMB_HELD);
        data.m_128473_(PREF_EAT_UNTIL);
        data.m_128473_(PREF_POUNCE_ACTIVE);
        data.m_128473_(PREF_POUNCE_START);
        // Monster modifiers and the +40 health are added only when the new form is MONSTER, and
        // removed otherwise.
        applyMonsterAttributes(player, FORM_MONSTER.equals(nextForm));
        player.refreshDisplayName();
        syncMorphState(player);
        player.m_213846_(Component.m_237113_(FORM_MONSTER.equals(nextForm)
                ? "You are controlling Monster Form."
                : "You are controlling Verity again.")
                .m_130940_(FORM_MONSTER.equals(nextForm) ? ChatFormatting.DARK_RED : ChatFormatting.YELLOW));
    }

    /**
     * Ends the whole Monster Form episode and returns to a plain Verity morph. The episode counts
     * as active if the form is MONSTER, if either body still exists, or if a sequence is pending,
     * so a half-started sequence can also be cancelled. A player in Monster Form is first moved to
     * the Verity body's spot. Then every owned body is discarded and the face is reset to happy.
     */
    private static void endMonsterForm(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        Entity inactiveMonster = findBody(player, PREF_MONSTER_BODY);
        Entity inactiveVerity = findBody(player, PREF_VERITY_BODY);
        boolean monsterActive = FORM_MONSTER.equals(currentForm(player))
                || inactiveMonster != null
                || inactiveVerity != null
                || data.m_128454_(PREF_SEQUENCE_END) > 0L;
        if (!monsterActive) {
            player.m_213846_(Component.m_237113_("Monster Form is not active.").m_130940_(ChatFormatting.GRAY));
            return;
        }

        releaseGrabbed(player, false);
        clearHunt(player, false);
        disablePredatorVision(player, false);
        player.m_8127_();
        if (FORM_MONSTER.equals(currentForm(player)) && inactiveVerity != null
                && inactiveVerity.m_9236_() instanceof ServerLevel destination) {
            Vec3 position = inactiveVerity.m_20182_();
            player.m_264318_(destination, position.f_82479_, position.f_82480_, position.f_82481_, Set.of(),
                    inactiveVerity.m_146908_(), inactiveVerity.m_146909_());
        }
        discardMorphBodies(player);
        data.m_128359_(PREF_FORM, FORM_VERITY);
        data.m_128359_(PREF_FACE, "happy");
        data.m_128473_(PREF_VERITY_BODY);
        data.m_128473_(PREF_MONSTER_BODY);
        data.m_128473_(PREF_SEQUENCE_END);
        data.m_128473_(PREF_CLIMB_HELD);
        data.m_128473_(PREF_EAT_UNTIL);
        data.m_128473_(PREF_POUNCE_ACTIVE);
        data.m_128473_(PREF_POUNCE_START);
        removeMonsterAttributes(player);
        player.m_6842_(false);
        setHeadCompanionsVisible(player, false);
        player.refreshDisplayName();

        // The closing line is broadcast to all players as chat from Verity and also spoken through
        // playVerityVoice, which starts the voice timer.
        String line = "The darkness is gone, thank you.";
        player.f_8924_.m_6846_().m_240416_(
                Component.m_237113_("<Verity> ")
                        .m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.WHITE)),
                false
        );
        playVerityVoice(player, line);
        player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 50, 1.0D, 1.2D, 1.0D, 0.03D);
    }

    /**
     * Spawns the idle Verity body at the player's position and rotation with the current face, and
     * records it under PREF_VERITY_BODY. If the entity type factory returns null, the method ends
     * silently.
     */
    private static void spawnVerityAiBody(ServerPlayer player) {
        VerityEntity verity = ModEntities.VERITY_ENTITY.get().m_20615_(player.m_284548_());
        if (verity == null) {
            return;
        }

        configureBody(verity, player, FORM_VERITY, false);
        verity.setVariant(currentFace(player));
        verity.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_());
        player.m_284548_().m_7967_(verity);
        player.getPersistentData().m_128362_(PREF_VERITY_BODY, verity.m_20148_());
    }

    /**
     * Spawns the idle monster body exactly where the player stands, in demon state 1 and hunt
     * phase 1. Used when leaving Monster Form.
     */
    private static void spawnMonsterAiBodyAtPlayer(ServerPlayer player) {
        VerityDemonEntity monster = ModEntities.VERITY_DEMON_ENTITY.get().m_20615_(player.m_284548_());
        if (monster == null) {
            return;
        }
        configureBody(monster, player, FORM_MONSTER, false);
        monster.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_());
        monster.setDemonState(1);
        monster.setHuntPhase(1);
        player.m_284548_().m_7967_(monster);
        player.getPersistentData().m_128362_(PREF_MONSTER_BODY, monster.m_20148_());
    }

    /**
     * Summons the monster at the end of the sequence. If a monster body already exists, only the
     * sequence key is cleared, which stops serverTick from calling again. Otherwise the method
     * darkens nearby players for 220 ticks, places the monster 6 blocks ahead along the player's
     * horizontal look direction facing back toward the player, and clears the key. A null entity
     * returns before the key is cleared.
     */
    private static void spawnMonsterBody(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (findBody(player, PREF_MONSTER_BODY) != null) {
            data.m_128473_(PREF_SEQUENCE_END);
            return;
        }

        data.m_128359_(PREF_FACE, "noface");
        darkenMonsterSequence(player, SEQUENCE_TICKS * 3 + 40);
        VerityDemonEntity monster = ModEntities.VERITY_DEMON_ENTITY.get().m_20615_(player.m_284548_());
        if (monster == null) {
            player.m_213846_(Component.m_237113_("Monster Form failed to appear.").m_130940_(ChatFormatting.RED));
            return;
        }

        // The look vector is flattened and normalised. Looking straight up or down leaves almost
        // no horizontal part, so +Z is used instead. Example: a player at (0,64,0) looking along
        // +X spawns the monster at (6,64,0), with its yaw turned 180 degrees.
        Vec3 flat = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        if (flat.m_82556_() < 0.001D) {
            flat = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            flat = flat.m_82541_();
        }
        Vec3 spawn = player.m_20182_().m_82549_(flat.m_82490_(6.0D));

        configureBody(monster, player, FORM_MONSTER, false);
        monster.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, player.m_146908_() + 180.0F, 0.0F);
        monster.setDemonState(1);
        monster.setHuntPhase(1);
        player.m_284548_().m_7967_(monster);
        data.m_128362_(PREF_MONSTER_BODY, monster.m_20148_());
        data.m_128473_(PREF_SEQUENCE_END);
        player.m_284548_().m_8767_(ParticleTypes.f_123745_, spawn.f_82479_, spawn.f_82480_ + 1.0D,
                spawn.f_82481_, 80, 1.0D, 1.5D, 1.0D, 0.04D);
        player.m_213846_(Component.m_237113_("Something has arrived. Press R to control it.")
                .m_130940_(ChatFormatting.DARK_RED));
        syncMorphState(player);
    }

    /**
     * Sets the level's day time to tick 18000 of the current day and darkens players in the same
     * level within 64 blocks. Example: day time 30500 gives 30500 - 6500 + 18000 = 42000. A day
     * time of 43000 also gives 42000, so the clock can move back within a day.
     */
    private static void darkenMonsterSequence(ServerPlayer player, int durationTicks) {
        ServerLevel level = player.m_284548_();
        long dayTime = level.m_46468_();
        level.m_8615_(dayTime - Math.floorMod(dayTime, 24000L) + 18000L);
        for (ServerPlayer target : player.f_8924_.m_6846_().m_11314_()) {
            // Squared distance is compared with 64 * 64 = 4096, which avoids a square root.
            if (target.m_9236_() != level || target.m_20280_(player) > 64.0D * 64.0D) {
                continue;
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, durationTicks, 0, false, false, true));
        }
        level.m_8767_(ParticleTypes.f_123765_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 90, 4.5D, 1.8D, 4.5D, 0.025D);
    }
    /**
     * Runs once per server tick, in the END phase. A packed player only has the box or proxy
     * maintained. Every other morphed player gets timed keys expired, the sequence checked,
     * modifiers and presence held, hunt, vision, pounce, rage, panic, climb and grab advanced, and
     * a full sync every 20 ticks. After the player loop, pack boxes and AI bodies are ticked
     * across all levels.
     */
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            if (!isMorphed(player)) {
                continue;
            }
            CompoundTag data = player.getPersistentData();
            // A packed player skips every other step, so abilities, timers and grabs pause while
            // the player is in the box or proxy.
            if (data.m_128403_(PREF_PACK_BOX) || data.m_128403_(PREF_PACK_PROXY)) {
                maintainPackedPlayer(player);
                continue;
            }
            // During the sequence the face is forced back to noface each tick, undoing changes
            // made through setFace or cycleFace.
            long sequenceEnd = data.m_128454_(PREF_SEQUENCE_END);
            if (sequenceEnd > 0L && FORM_VERITY.equals(currentForm(player))
                    && !"noface".equals(data.m_128461_(PREF_FACE))) {
                data.m_128359_(PREF_FACE, "noface");
                syncMorphState(player);
            }
            // Once the sequence time is reached, the monster is summoned. spawnMonsterBody clears
            // the key on success, so this fires once. A failed spawn leaves the key in place and
            // is tried again on the next tick.
            if (sequenceEnd > 0L && sequenceEnd <= player.m_284548_().m_46467_()) {
                spawnMonsterBody(player);
            }
            // Voice and eat timers are absolute game times. Once a timer is reached, its key is
            // removed and a sync lets clients see that state end.
            long voiceUntil = data.m_128454_(PREF_VOICE_UNTIL);
            if (voiceUntil > 0L && voiceUntil <= player.m_284548_().m_46467_()) {
                data.m_128473_(PREF_VOICE_UNTIL);
                syncMorphState(player);
            }
            long eatUntil = data.m_128454_(PREF_EAT_UNTIL);
            if (eatUntil > 0L && eatUntil <= player.m_284548_().m_46467_()) {
                data.m_128473_(PREF_EAT_UNTIL);
                syncMorphState(player);
            }
            String form = currentForm(player);
            // Presence removal, hidden head companions and form modifiers are reapplied every
            // tick, so they recover from outside changes.
            MorphPresenceSystem.remove(player);
            setHeadCompanionsVisible(player, false);
            applyMonsterAttributes(player, FORM_MONSTER.equals(form));
            Entity inactiveVerity = findBody(player, PREF_VERITY_BODY);
            // The idle Verity body's variant is kept equal to the player's current face.
            if (inactiveVerity instanceof VerityEntity verity) {
                String expectedFace = currentFace(player);
                if (!expectedFace.equals(verity.getVariant())) {
                    verity.setVariant(expectedFace);
                }
            }
            // updateHunt reports whether a valid hunt target remains, and the hunt speed modifier
            // follows that result.
            boolean hunting = updateHunt(player, FORM_MONSTER.equals(form));
            updateModifier(player.m_21051_(Attributes.f_22279_), HUNT_SPEED_MODIFIER, hunting);
            maintainPredatorVision(player, FORM_MONSTER.equals(form));
            updatePounce(player, FORM_MONSTER.equals(form));
            updateRageAndPanic(player, FORM_MONSTER.equals(form));
            // Climb assist. While the climb key is held in Monster Form and the collision flag
            // checked here is set, vertical speed is raised to at least 0.22 and the f_19789_
            // field is reset.
            if (FORM_MONSTER.equals(form) && data.m_128471_(PREF_CLIMB_HELD) && player.f_19862_) {
                Vec3 movement = player.m_20184_();
                player.m_20334_(movement.f_82479_, Math.max(0.22D, movement.f_82480_), movement.f_82481_);
                player.f_19789_ = 0.0F;
                player.f_19864_ = true;
            }
            updateGrabSequence(player);
            // Every 20 ticks of the player's own tick count a full state packet is sent, which
            // also refreshes the cooldown and timer countdowns on clients.
            if (player.f_19797_ % 20 == 0) {
                syncMorphState(player);
            }
        }
        // These run once per tick for all levels, after every player has been processed.
        tickMorphPackBoxes(event.getServer());
        clearOwnerTargets(event);
    }

    /**
     * Takes right-clicks on a pack box at HIGHEST priority and cancels them with SUCCESS on both
     * sides. On the server the first click sets TAG_MORPH_PACK_OPENING and a 40-tick countdown,
     * which tickMorphPackBoxes runs down. Later clicks during opening do nothing, so the trigger
     * and the sound fire once per opening.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void openMorphedVerityBox(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof BoxEntity box) || !isMorphPackBox(box)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().f_46443_ || box.getPersistentData().m_128471_(TAG_MORPH_PACK_OPENING)) {
            return;
        }
        box.getPersistentData().m_128379_(TAG_MORPH_PACK_OPENING, true);
        box.getPersistentData().m_128405_(TAG_MORPH_PACK_OPEN_TICKS, 40);
        box.triggerOpen();
        if (event.getEntity() instanceof ServerPlayer opener) {
            ModTriggers.UNBOX_VERITY_TRIGGER.trigger(opener);
        }
        event.getLevel().m_5594_(null, box.m_20183_(), ModSounds.BOX_CLICK.get(),
                SoundSource.BLOCKS, 0.90F, 1.0F);
    }

    /**
     * Each tick pins a packed player to the box. When the box is gone or no longer tagged, the
     * player is unpacked in place without the intro. Once a proxy key exists, the proxy phase
     * takes over.
     */
    private static void maintainPackedPlayer(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128403_(PREF_PACK_PROXY)) {
            maintainPackedProxy(player);
            return;
        }

        Entity packedBox = findEntity(player, data.m_128342_(PREF_PACK_BOX));
        if (packedBox instanceof BoxEntity box && isMorphPackBox(box)
                && box.m_9236_() instanceof ServerLevel boxLevel) {
            hidePackedPlayer(player, boxLevel, box.m_20182_());
            if (player.f_19797_ % 20 == 0) {
                syncMorphState(player, false);
            }
            return;
        }

        unpackMorphedVerity(player, player.m_284548_(), player.m_20182_(), false);
    }

    /**
     * Proxy phase: the player stays pinned to the proxy Verity until PREF_PACK_PROXY_END, then
     * finishProxyUnpack swaps the proxy out for the player. A missing or untagged proxy, or one
     * outside a server level, ends the pack at once.
     */
    private static void maintainPackedProxy(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        Entity entity = findEntity(player, data.m_128342_(PREF_PACK_PROXY));
        if (!(entity instanceof VerityEntity proxy)
                || !proxy.getPersistentData().m_128471_(TAG_MORPH_PACK_PROXY)
                || !(proxy.m_9236_() instanceof ServerLevel level)) {
            unpackMorphedVerity(player, player.m_284548_(), player.m_20182_(), false);
            return;
        }

        hidePackedPlayer(player, level, proxy.m_20182_());
        long now = level.m_46467_();
        if (now >= data.m_128454_(PREF_PACK_PROXY_END)) {
            finishProxyUnpack(player, proxy);
            return;
        }
        if (player.f_19797_ % 20 == 0) {
            syncMorphState(player, false);
        }
    }

    /**
     * Checks every pack box and proxy in each level. Those whose player is offline or no longer in
     * Verity form are collected and discarded after the loop. Boxes that are being opened get
     * their countdown ticked.
     */
    private static void tickMorphPackBoxes(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            List<BoxEntity> orphanedBoxes = new ArrayList<>();
            List<VerityEntity> orphanedProxies = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof VerityEntity proxy && proxy.getPersistentData().m_128471_(TAG_MORPH_PACK_PROXY)) {
                    ServerPlayer packed = packedProxyPlayer(server, proxy);
                    if (packed == null || !isVerityForm(packed)) {
                        orphanedProxies.add(proxy);
                    }
                    continue;
                }
                if (entity instanceof BoxEntity box && isMorphPackBox(box)) {
                    ServerPlayer packed = packedPlayer(server, box);
                    if (packed == null || !isVerityForm(packed)) {
                        orphanedBoxes.add(box);
                        continue;
                    }
                    if (box.getPersistentData().m_128471_(TAG_MORPH_PACK_OPENING)) {
                        tickOpeningMorphPackBox(level, box, packed);
                    }
                }
            }
            // Orphans are discarded only after iteration has finished, so the loop over the
            // level's entities is not changed mid-way.
            for (BoxEntity box : orphanedBoxes) {
                box.m_146870_();
            }
            for (VerityEntity proxy : orphanedProxies) {
                proxy.m_146870_();
            }
        }
    }

    /**
     * Counts the opening down by one per server tick, and at 0 the proxy Verity replaces the box.
     * With 40 set on click, the proxy appears on the 40th tick. spawnBoxDropProxy runs before
     * PREF_PACK_BOX is removed because its failure path unpacks through unpackMorphedVerity, which
     * discards the box only while that key is present.
     */
    private static void tickOpeningMorphPackBox(ServerLevel level, BoxEntity box, ServerPlayer packed) {
        int ticks = box.getPersistentData().m_128451_(TAG_MORPH_PACK_OPEN_TICKS) - 1;
        box.getPersistentData().m_128405_(TAG_MORPH_PACK_OPEN_TICKS, ticks);
        if (ticks > 0) {
            return;
        }

        Vec3 position = box.m_20182_();
        spawnBoxDropProxy(packed, level, position);
        packed.getPersistentData().m_128473_(PREF_PACK_BOX);
        box.m_146870_();
        level.m_5594_(null, BlockPos.m_274446_(position), ModSounds.BOX_OPEN.get(), SoundSource.BLOCKS, 0.90F, 1.0F);
        level.m_8767_(ParticleTypes.f_123759_, position.f_82479_, position.f_82480_ + 0.5D,
                position.f_82481_, 28, 0.45D, 0.45D, 0.45D, 0.04D);
    }

    /**
     * Places a proxy Verity where the box was, tagged with the player and given the player's face
     * and yaw, and starts a 155-tick proxy phase that ends in finishProxyUnpack. If the entity
     * cannot be created or added, the player is unpacked directly with the intro instead.
     */
    private static void spawnBoxDropProxy(ServerPlayer player, ServerLevel level, Vec3 position) {
        VerityEntity proxy = ModEntities.VERITY_ENTITY.get().m_20615_(level);
        if (proxy == null) {
            unpackMorphedVerity(player, level, position, true);
            return;
        }

        proxy.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, player.m_146908_(), 0.0F);
        proxy.setOwnerUUID(player.m_20148_());
        proxy.m_21557_(true);
        proxy.m_20331_(true);
        proxy.setVariant(currentFace(player));
        proxy.getPersistentData().m_128379_(TAG_MORPH_PACK_PROXY, true);
        proxy.getPersistentData().m_128362_(TAG_MORPH_PACK_PROXY_PLAYER, player.m_20148_());
        if (!level.m_7967_(proxy)) {
            unpackMorphedVerity(player, level, position, true);
            return;
        }

        CompoundTag data = player.getPersistentData();
        data.m_128362_(PREF_PACK_PROXY, proxy.m_20148_());
        data.m_128356_(PREF_PACK_PROXY_END, level.m_46467_() + 155L);
        hidePackedPlayer(player, level, position);
        syncMorphState(player, false);
        proxy.triggerBoxDrop();
    }

    /**
     * Ends the proxy phase. The proxy is discarded, and the player is moved onto its spot and gets
     * the pre-pack flags back with zero velocity. The cast relies on maintainPackedProxy having
     * checked that the proxy is in a ServerLevel.
     */
    private static void finishProxyUnpack(ServerPlayer player, VerityEntity proxy) {
        Vec3 position = proxy.m_20182_();
        ServerLevel level = (ServerLevel) proxy.m_9236_();
        proxy.m_146870_();
        hidePackedPlayer(player, level, position);
        restorePackedPlayerFlags(player);
        clearPackedPlayerData(player.getPersistentData());
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.refreshDisplayName();
        syncMorphState(player);
    }

    /**
     * Looks up the packed player from the box's tag. It returns null when the tag is absent or the
     * player is offline, which tickMorphPackBoxes treats as orphaned.
     */
    private static ServerPlayer packedPlayer(MinecraftServer server, BoxEntity box) {
        CompoundTag data = box.getPersistentData();
        return data.m_128403_(TAG_MORPH_PACK_PLAYER)
                ? server.m_6846_().m_11259_(data.m_128342_(TAG_MORPH_PACK_PLAYER))
                : null;
    }

    /**
     * Same lookup as packedPlayer, for the proxy's tag.
     */
    private static ServerPlayer packedProxyPlayer(MinecraftServer server, VerityEntity proxy) {
        CompoundTag data = proxy.getPersistentData();
        return data.m_128403_(TAG_MORPH_PACK_PROXY_PLAYER)
                ? server.m_6846_().m_11259_(data.m_128342_(TAG_MORPH_PACK_PROXY_PLAYER))
                : null;
    }

    private static boolean isMorphPackBox(Entity entity) {
        return entity.getPersistentData().m_128471_(TAG_MORPH_PACK_BOX);
    }

    /**
     * Overload used at pack time, before the box has joined its level; it takes the box's level
     * and position.
     */
    private static void hidePackedPlayer(ServerPlayer player, BoxEntity box) {
        if (box.m_9236_() instanceof ServerLevel level) {
            hidePackedPlayer(player, level, box.m_20182_());
        }
    }

    /**
     * Hides and pins the packed player: invisible, invulnerable, without physics or gravity, with
     * zero velocity, at position. A player in another level is teleported across levels instead of
     * being repositioned.
     */
    private static void hidePackedPlayer(ServerPlayer player, ServerLevel level, Vec3 position) {
        player.m_6842_(true);
        player.m_20331_(true);
        player.f_19794_ = true;
        player.m_20242_(true);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        if (player.m_9236_() == level) {
            player.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
        } else {
            player.m_264318_(level, position.f_82479_, position.f_82480_, position.f_82481_, Set.of(),
                    player.m_146908_(), player.m_146909_());
        }
    }

    private static void unpackMorphedVerity(ServerPlayer player, Vec3 position, boolean notify) {
        unpackMorphedVerity(player, player.m_284548_(), position, notify);
    }

    /**
     * Ends a pack from any stage. It does nothing unless a box or proxy key is set, so callers can
     * use it unconditionally. With notify set, the player appears 0.85 blocks above position, gets
     * the introduction and a message. Without it, the player stays at position.
     */
    private static void unpackMorphedVerity(ServerPlayer player, ServerLevel level, Vec3 position,
            boolean notify) {
        if (!player.getPersistentData().m_128403_(PREF_PACK_BOX)
                && !player.getPersistentData().m_128403_(PREF_PACK_PROXY)) {
            return;
        }
        discardPackedBox(player);
        Vec3 revealPosition = notify ? position.m_82520_(0.0D, 0.85D, 0.0D) : position;
        hidePackedPlayer(player, level, revealPosition);
        restorePackedPlayerFlags(player);
        clearPackedPlayerData(player.getPersistentData());
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.refreshDisplayName();
        if (notify) {
            playMorphedBoxIntro(player, level, position);
        }
        syncMorphState(player);
        if (notify) {
            player.m_213846_(Component.m_237113_("The box opened.").m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Introduction after a direct unpack: sets a 90-tick voice timer and plays the introduction
     * sound at the box's block. Only Verity-form players get it.
     */
    private static void playMorphedBoxIntro(ServerPlayer player, ServerLevel level, Vec3 boxPosition) {
        if (!isVerityForm(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        long duration = 90L;
        data.m_128356_(PREF_VOICE_UNTIL, level.m_46467_() + duration);
        syncMorphState(player);
        BlockPos soundPos = BlockPos.m_274446_(boxPosition);
        level.m_5594_(null, soundPos, ModSounds.INTRODUCTION.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /**
     * Restores the four flags saved in packMorphedVerity. A missing key reads as false.
     */
    private static void restorePackedPlayerFlags(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        player.m_6842_(data.m_128471_(PREF_PACK_WAS_INVISIBLE));
        player.f_19794_ = data.m_128471_(PREF_PACK_WAS_NO_PHYSICS);
        player.m_20242_(data.m_128471_(PREF_PACK_WAS_NO_GRAVITY));
        player.m_20331_(data.m_128471_(PREF_PACK_WAS_INVULNERABLE));
    }

    /**
     * Discards the box and the proxy named by the pack keys, but only an entity that still carries
     * its pack tag.
     */
    private static void discardPackedBox(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128403_(PREF_PACK_BOX)) {
            Entity entity = findEntity(player, data.m_128342_(PREF_PACK_BOX));
            if (entity instanceof BoxEntity box && isMorphPackBox(box)) {
                box.m_146870_();
            }
        }
        if (data.m_128403_(PREF_PACK_PROXY)) {
            Entity entity = findEntity(player, data.m_128342_(PREF_PACK_PROXY));
            if (entity instanceof VerityEntity proxy && proxy.getPersistentData()
                    .m_128471_(TAG_MORPH_PACK_PROXY)) {
                proxy.m_146870_();
            }
        }
    }

    /**
     * Removes every pack key, which ends the packed state for both serverTick and
     * unpackMorphedVerity.
     */
    private static void clearPackedPlayerData(CompoundTag data) {
        data.m_128473_(PREF_PACK_BOX);
        data.m_128473_(PREF_PACK_WAS_INVISIBLE);
        data.m_128473_(PREF_PACK_WAS_NO_PHYSICS);
        data.m_128473_(PREF_PACK_WAS_NO_GRAVITY);
        data.m_128473_(PREF_PACK_WAS_INVULNERABLE);
        data.m_128473_(PREF_PACK_PROXY);
        data.m_128473_(PREF_PACK_PROXY_END);
    }

    /**
     * Runs each tick after the player loop. Presence entities are always removed here. An AI
     * monster body that has locked onto its own owner has its target cleared, its pathing stopped,
     * and its demon state and hunt phase set to 0. Controlled bodies are skipped.
     */
    private static void clearOwnerTargets(TickEvent.ServerTickEvent event) {
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (MorphPresenceSystem.isPresence(entity)) {
                    entity.m_146870_();
                    continue;
                }
                if (!(entity instanceof VerityDemonEntity monster) || !isMorphBody(monster) || isControlledMorphBody(monster)) {
                    continue;
                }
                UUID ownerId = morphOwner(monster);
                if (ownerId == null || !(monster.m_5448_() instanceof ServerPlayer target) || !target.m_20148_().equals(ownerId)) {
                    continue;
                }
                monster.m_6710_(null);
                monster.m_21573_().m_26573_();
                monster.setDemonState(0);
                monster.setHuntPhase(0);
            }
        }
    }

    /**
     * Marks an entity as a body of owner's morph in two ways, persistent tags and a marker custom
     * name, so both kinds of reader work. Every call in this file passes controlled as false,
     * which leaves gravity, physics and AI on. Mobs get their target and navigation cleared.
     * Verity bodies get the owner and are set not monstrous.
     */
    private static void configureBody(Entity body, ServerPlayer owner, String form, boolean controlled) {
        CompoundTag tag = body.getPersistentData();
        tag.m_128379_(TAG_MORPH_BODY, true);
        tag.m_128362_(TAG_MORPH_OWNER, owner.m_20148_());
        tag.m_128359_(TAG_MORPH_FORM, form);
        tag.m_128379_(TAG_MORPH_CONTROLLED, controlled);
        body.m_6593_(Component.m_237113_(marker(owner.m_20148_(), form, controlled)));
        body.m_20340_(false);
        body.m_20331_(true);
        body.m_20242_(controlled);
        body.f_19794_ = controlled;
        if (body instanceof Mob mob) {
            mob.m_21557_(controlled);
            mob.m_21530_();
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
        if (body instanceof VerityEntity verity) {
            verity.setOwnerUUID(owner.m_20148_());
            verity.setMonstrous(false);
        } else if (body instanceof VerityDemonEntity monster && controlled) {
            monster.setDemonState(0);
            monster.setHuntPhase(0);
        }
    }

    /**
     * Breaks the 3x3x3 cube of blocks centred 2.5 blocks ahead of the player's eyes. The cooldown
     * is spent before any block is checked, even when nothing breaks. Skipped: states rejected by
     * the first check, states with a negative value from m_60800_, and positions the level refuses
     * to the player. The particle count is max(8, 2 per broken block), so 27 broken blocks give
     * 54.
     */
    private static void smashBlocks(ServerPlayer player) {
        if (!cooldownReady(player, PREF_SMASH_COOLDOWN, CooldownSettings.ticks(player, CooldownAbility.MORPH_SMASH))) {
            return;
        }
        ServerLevel level = player.m_284548_();
        Vec3 centerVector = player.m_146892_().m_82549_(player.m_20154_().m_82490_(2.5D));
        BlockPos center = BlockPos.m_274446_(centerVector);
        int destroyed = 0;
        for (BlockPos position : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1))) {
            BlockState state = level.m_8055_(position);
            if (state.m_60795_() || state.m_60800_(level, position) < 0.0F) {
                continue;
            }
            if (!level.m_7966_(player, position)) {
                continue;
            }
            if (level.m_46953_(position, false, player)) {
                destroyed++;
            }
        }
        level.m_8767_(ParticleTypes.f_123755_, center.m_123341_() + 0.5D, center.m_123342_() + 0.5D,
                center.m_123343_() + 0.5D, Math.max(8, destroyed * 2), 1.2D, 1.2D, 1.2D, 0.03D);
    }

    /**
     * Gives every other player in the same level within 24 blocks two effects, 200 and 60 ticks
     * long, and reports how many were affected. The cooldown is spent even if nobody is in range.
     */
    private static void castDarkness(ServerPlayer player) {
        if (!cooldownReady(player, PREF_DARKNESS_COOLDOWN, CooldownSettings.ticks(player, CooldownAbility.MORPH_DARKNESS))) {
            return;
        }
        int affected = 0;
        for (ServerPlayer target : player.f_8924_.m_6846_().m_11314_()) {
            if (target == player || target.m_9236_() != player.m_9236_() || target.m_20280_(player) > 24.0D * 24.0D) {
                continue;
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false, true));
            affected++;
        }
        player.m_284548_().m_8767_(ParticleTypes.f_123765_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 80, 5.0D, 2.0D, 5.0D, 0.02D);
        player.m_213846_(Component.m_237113_("Darkness spread to " + affected + " player(s).")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Disconnects the player being looked at within 64 blocks, with a fixed message. The cooldown
     * is checked only after a target is found, so a miss costs nothing.
     */
    private static void kickTarget(ServerPlayer player) {
        ServerPlayer target = lookedAtPlayer(player);
        if (target == null) {
            player.m_213846_(Component.m_237113_("Look directly at a player within 64 blocks.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        if (!cooldownReady(player, PREF_KICK_COOLDOWN, CooldownSettings.ticks(player, CooldownAbility.MORPH_KICK))) {
            return;
        }
        target.f_8906_.m_9942_(Component.m_237113_("Verity found you."));
        player.m_213846_(Component.m_237113_("Kicked " + target.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    /**
     * Toggles hunting. A press during a hunt ends it. Otherwise the living entity looked at within
     * 64 blocks becomes the target and gains a glow, and the hunt speed modifier is added at once
     * instead of on the next tick.
     */
    private static void toggleHunt(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128403_(PREF_HUNT_TARGET)) {
            clearHunt(player, true);
            return;
        }
        LivingEntity target = lookedAtLiving(player, 64.0D);
        if (target == null) {
            player.m_213846_(Component.m_237113_("Look directly at a mob or player within 64 blocks.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        data.m_128362_(PREF_HUNT_TARGET, target.m_20148_());
        addHuntGlow(player, target);
        updateModifier(player.m_21051_(Attributes.f_22279_), HUNT_SPEED_MODIFIER, true);
        syncMorphState(player);
        player.m_213846_(Component.m_237113_("Hunt Mode: " + target.m_5446_().getString())
                .m_130940_(ChatFormatting.DARK_RED));
    }

    /**
     * Per-tick hunt check. The hunt ends when the player has left Monster Form, or when the target
     * is gone, dead or in another level. The glow is reapplied if it was turned off.
     */
    private static boolean updateHunt(ServerPlayer player, boolean monsterForm) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(PREF_HUNT_TARGET)) {
            return false;
        }
        Entity entity = findEntity(player, data.m_128342_(PREF_HUNT_TARGET));
        if (!monsterForm || !(entity instanceof LivingEntity target) || !target.m_6084_()
                || target.m_9236_() != player.m_9236_()) {
            clearHunt(player, true);
            return false;
        }
        if (!target.m_146886_()) {
            target.m_146915_(true);
        }
        return true;
    }

    /**
     * Only the first hunter saves the original glow, while TAG_HUNT_GLOW_ACTIVE is unset, so a
     * second hunter does not record the hunt glow as the original.
     */
    private static void addHuntGlow(ServerPlayer owner, LivingEntity target) {
        CompoundTag targetData = target.getPersistentData();
        if (!targetData.m_128471_(TAG_HUNT_GLOW_ACTIVE)) {
            targetData.m_128379_(TAG_HUNT_GLOW_ACTIVE, true);
            targetData.m_128379_(TAG_HUNT_ORIGINAL_GLOW, target.m_146886_());
        }
        target.m_20049_(HUNT_GLOW_PREFIX + owner.m_20148_());
        target.m_146915_(true);
    }

    /**
     * Stops this player's hunt. The player's own glow tag is removed from the target, and the
     * original glow is restored only when no other hunter's tag remains. The hunt speed modifier
     * is removed on every path, even when no target key exists.
     */
    private static void clearHunt(ServerPlayer player, boolean notify) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(PREF_HUNT_TARGET)) {
            updateModifier(player.m_21051_(Attributes.f_22279_), HUNT_SPEED_MODIFIER, false);
            return;
        }
        Entity entity = findEntity(player, data.m_128342_(PREF_HUNT_TARGET));
        if (entity instanceof LivingEntity target) {
            target.m_20137_(HUNT_GLOW_PREFIX + player.m_20148_());
            // A remaining tag with the prefix means another hunter still tracks this target, so
            // its glow stays.
            boolean anotherHunter = target.m_19880_().stream().anyMatch(tag -> tag.startsWith(HUNT_GLOW_PREFIX));
            CompoundTag targetData = target.getPersistentData();
            if (!anotherHunter && targetData.m_128471_(TAG_HUNT_GLOW_ACTIVE)) {
                target.m_146915_(targetData.m_128471_(TAG_HUNT_ORIGINAL_GLOW));
                targetData.m_128473_(TAG_HUNT_GLOW_ACTIVE);
                targetData.m_128473_(TAG_HUNT_ORIGINAL_GLOW);
            }
        }
        data.m_128473_(PREF_HUNT_TARGET);
        updateModifier(player.m_21051_(Attributes.f_22279_), HUNT_SPEED_MODIFIER, false);
        if (isMorphed(player)) {
            syncMorphState(player);
        }
        if (notify) {
            player.m_213846_(Component.m_237113_("Hunt Mode stopped.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Searches every level for entityId and returns the first match, or null.
     */
    private static Entity findEntity(ServerPlayer player, UUID entityId) {
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            Entity entity = level.m_8791_(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }
    /**
     * Launches the player. With a live hunt target in the same level, the leap aims at the
     * target's eyes; otherwise it follows the look vector. Any grab is released first.
     */
    private static void pounce(ServerPlayer player) {
        if (!cooldownReady(player, PREF_POUNCE_COOLDOWN, CooldownSettings.ticks(player, CooldownAbility.MORPH_POUNCE))) {
            return;
        }
        releaseGrabbed(player, false);
        CompoundTag data = player.getPersistentData();
        LivingEntity target = null;
        if (data.m_128403_(PREF_HUNT_TARGET)) {
            Entity hunted = findEntity(player, data.m_128342_(PREF_HUNT_TARGET));
            if (hunted instanceof LivingEntity living && living.m_6084_() && living.m_9236_() == player.m_9236_()) {
                target = living;
            }
        }
        Vec3 direction = target == null
                ? player.m_20154_()
                : target.m_146892_().m_82546_(player.m_20182_());
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (horizontal.m_82556_() < 0.001D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.m_82541_();
        // With a target 20 blocks away, horizontal speed is 1.55 + 20 * 0.035 = 2.25, capped at
        // 2.5 from about 27 blocks. Vertical speed is 0.68 plus 0.12 per block of height
        // difference, kept within 0.62 to 1.15, so a target 1.6 blocks higher gives about 0.87.
        // Without a target, a level look gives max(0.62, 0.45) = 0.62, and a look with y = 0.5
        // gives 1.0.
        double horizontalSpeed = target == null ? 1.80D : Math.min(2.50D, 1.55D + Math.sqrt(player.m_20280_(target)) * 0.035D);
        double verticalSpeed = target == null
                ? Math.max(0.62D, direction.f_82480_ * 1.10D + 0.45D)
                : Math.max(0.62D, Math.min(1.15D, direction.f_82480_ * 0.12D + 0.68D));
        player.m_20334_(horizontal.f_82479_ * horizontalSpeed, verticalSpeed,
                horizontal.f_82481_ * horizontalSpeed);
        player.f_19812_ = true;
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;
        // The active flag and the start time let updatePounce detect the landing.
        data.m_128379_(PREF_POUNCE_ACTIVE, true);
        data.m_128356_(PREF_POUNCE_START, player.m_284548_().m_46467_());
        player.m_284548_().m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 0.2D,
                player.m_20189_(), 18, 0.5D, 0.15D, 0.5D, 0.03D);
        syncMorphState(player);
    }

    /**
     * Runs each tick while a pounce is active and zeroes the f_19789_ field. An impact needs more
     * than 2 elapsed ticks, so the launch tick, still on the ground, does not count as a landing.
     * After 80 ticks without landing the pounce expires. Leaving Monster Form cancels it.
     */
    private static void updatePounce(ServerPlayer player, boolean monsterForm) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(PREF_POUNCE_ACTIVE)) {
            return;
        }
        if (!monsterForm) {
            data.m_128473_(PREF_POUNCE_ACTIVE);
            data.m_128473_(PREF_POUNCE_START);
            return;
        }
        long elapsed = player.m_284548_().m_46467_() - data.m_128454_(PREF_POUNCE_START);
        player.f_19789_ = 0.0F;
        if (elapsed > 2L && player.m_20096_()) {
            pounceImpact(player);
        } else if (elapsed > 80L) {
            data.m_128473_(PREF_POUNCE_ACTIVE);
            data.m_128473_(PREF_POUNCE_START);
        }
    }

    /**
     * Landing shockwave. Each living entity within 4 blocks of the player's box is pushed 1.4
     * horizontally away and 0.55 up, added to its current velocity, and takes 6 damage credited to
     * the player. Excluded are the player, dead entities, morph bodies and bodyguards.
     */
    private static void pounceImpact(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(PREF_POUNCE_ACTIVE);
        data.m_128473_(PREF_POUNCE_START);
        player.f_19789_ = 0.0F;
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE,
                1.25F, 0.70F);
        level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 0.2D,
                player.m_20189_(), 4, 1.1D, 0.15D, 1.1D, 0.02D);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.15D,
                player.m_20189_(), 35, 2.0D, 0.15D, 2.0D, 0.08D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(4.0D),
                living -> living != player && living.m_6084_() && !isMorphBody(living)
                && !BodyguardSystem.isBodyguard(living))) {
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
            Vec3 flat = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
            // A target at the same horizontal spot as the player is pushed along +Z instead of by
            // a zero vector. roar uses the same fallback.
            if (flat.m_82556_() < 0.001D) {
                flat = new Vec3(0.0D, 0.0D, 1.0D);
            }
            flat = flat.m_82541_();
            target.m_20256_(target.m_20184_().m_82520_(flat.f_82479_ * 1.4D, 0.55D,
                    flat.f_82481_ * 1.4D));
            target.f_19812_ = true;
            if (target instanceof ServerPlayer targetPlayer) {
                targetPlayer.f_19864_ = true;
            }
            target.m_6469_(player.m_269291_().m_269075_(player), 6.0F);
        }
    }

    /**
     * Area roar whose numbers grow while rage is active: radius 12 or 18, knockback 1.8 or 2.8,
     * lift 0.40 or 0.65, and two effects for 100 or 160 ticks at amplifier 1 or 3. The 5 damage
     * applies only in rage.
     */
    private static void roar(ServerPlayer player) {
        if (!cooldownReady(player, PREF_ROAR_COOLDOWN, CooldownSettings.ticks(player, CooldownAbility.MORPH_ROAR))) {
            return;
        }
        boolean rage = isRageActive(player);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), ModSounds.JUMPSCARE.get(), SoundSource.HOSTILE,
                rage ? 3.5F : 2.5F, rage ? 0.5F : 0.72F);
        level.m_8767_(ParticleTypes.f_235902_, player.m_20185_(), player.m_20186_() + 1.7D,
                player.m_20189_(), rage ? 3 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), rage ? 130 : 70, rage ? 6.0D : 4.0D, 1.8D,
                rage ? 6.0D : 4.0D, 0.06D);
        double radius = rage ? 18.0D : 12.0D;
        double knockback = rage ? 2.8D : 1.8D;
        int duration = rage ? 160 : 100;
        int amplifier = rage ? 3 : 1;
        int affected = 0;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(radius),
                living -> living != player && living.m_6084_() && !isMorphBody(living)
                && !BodyguardSystem.isBodyguard(living))) {
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
            Vec3 flat = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
            if (flat.m_82556_() < 0.001D) {
                flat = new Vec3(0.0D, 0.0D, 1.0D);
            }
            flat = flat.m_82541_();
            target.m_20256_(target.m_20184_().m_82520_(flat.f_82479_ * knockback,
                    rage ? 0.65D : 0.40D, flat.f_82481_ * knockback));
            target.f_19812_ = true;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, amplifier, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, amplifier, false, false, true));
            if (target instanceof ServerPlayer targetPlayer) {
                // Players also get an 80- or 140-tick effect; mobs lose their target and path, so
                // the roar breaks off their current chase.
                targetPlayer.m_7292_(new MobEffectInstance(MobEffects.f_216964_, rage ? 140 : 80, 0, false, false, true));
                targetPlayer.f_19864_ = true;
            } else if (target instanceof Mob mob) {
                mob.m_6710_(null);
                mob.m_21573_().m_26573_();
            }
            if (rage) {
                target.m_6469_(player.m_269291_().m_269075_(player), 5.0F);
            }
            affected++;
        }
        player.m_213846_(Component.m_237113_((rage ? "Rage Roar shattered " : "Roar terrified ")
                + affected + " target(s).").m_130940_(ChatFormatting.DARK_RED));
        syncMorphState(player);
    }

    /**
     * Per-tick rage and panic upkeep. Outside Monster Form both rage modifiers are removed and the
     * rage and panic end times cleared, while the meter and the panic cooldown stay. In Monster
     * Form, rage effects are renewed every 20 ticks with a length of 60, so they do not lapse
     * between renewals.
     */
    private static void updateRageAndPanic(ServerPlayer player, boolean monsterForm) {
        CompoundTag data = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        if (!monsterForm) {
            updateModifier(player.m_21051_(Attributes.f_22279_), RAGE_SPEED_MODIFIER, false);
            updateModifier(player.m_21051_(Attributes.f_22281_), RAGE_DAMAGE_MODIFIER, false);
            data.m_128473_(PREF_RAGE_UNTIL);
            data.m_128473_(PREF_PANIC_UNTIL);
            return;
        }

        // Rage is active while its end time lies in the future, and both rage modifiers follow
        // that each tick.
        boolean rage = data.m_128454_(PREF_RAGE_UNTIL) > now;
        updateModifier(player.m_21051_(Attributes.f_22279_), RAGE_SPEED_MODIFIER, rage);
        updateModifier(player.m_21051_(Attributes.f_22281_), RAGE_DAMAGE_MODIFIER, rage);
        if (rage) {
            if (player.f_19797_ % 20 == 0) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 2, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 2, true, false, true));
            }
            if (player.f_19797_ % 6 == 0) {
                player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0D,
                        player.m_20189_(), 12, 0.45D, 0.85D, 0.45D, 0.035D);
            }
        } else if (data.m_128454_(PREF_RAGE_UNTIL) > 0L) {
            data.m_128473_(PREF_RAGE_UNTIL);
            syncMorphState(player);
        }

        // Panic triggers when the player is not already panicking, health is 6 or less, and the
        // cooldown time has passed. Example: triggered at 1000, it lasts until 1160 and cannot
        // trigger again before 1600.
        boolean panic = data.m_128454_(PREF_PANIC_UNTIL) > now;
        if (!panic && player.m_21223_() <= PANIC_HEALTH_THRESHOLD && data.m_128454_(PREF_PANIC_COOLDOWN) <= now) {
            activatePanic(player, now);
            panic = true;
        }
        if (panic) {
            if (player.f_19797_ % 20 == 0) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 2, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 3, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 1, true, false, true));
            }
            if (player.f_19797_ % 4 == 0) {
                player.m_284548_().m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D,
                        player.m_20189_(), 8, 0.5D, 0.8D, 0.5D, 0.02D);
            }
        } else if (data.m_128454_(PREF_PANIC_UNTIL) > 0L) {
            data.m_128473_(PREF_PANIC_UNTIL);
            syncMorphState(player);
        }
    }

    private static void activatePanic(ServerPlayer player, long now) {
        CompoundTag data = player.getPersistentData();
        data.m_128356_(PREF_PANIC_UNTIL, now + PANIC_DURATION_TICKS);
        data.m_128356_(PREF_PANIC_COOLDOWN, now + PANIC_COOLDOWN_TICKS);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 2, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80, 3, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 1, true, false, true));
        player.m_284548_().m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1.4D,
                player.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        player.m_213846_(Component.m_237113_("Panic Mode awakened.").m_130940_(ChatFormatting.GOLD));
        syncMorphState(player);
    }

    private static boolean isRageActive(ServerPlayer player) {
        return player.getPersistentData().m_128454_(PREF_RAGE_UNTIL)
                > player.m_284548_().m_46467_();
    }

    /**
     * Called on each kill in Monster Form. During rage a kill extends it by 40 ticks, but never
     * past now + 240: with rage ending at 1200 and now at 1000, the new end is 1240. Otherwise the
     * meter rises by 50 for a player kill and 25 for any other. Reaching 100 starts rage and
     * resets the meter, so kills during rage do not build the meter.
     */
    private static void addRage(ServerPlayer player, LivingEntity killed) {
        CompoundTag data = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        if (data.m_128454_(PREF_RAGE_UNTIL) > now) {
            data.m_128356_(PREF_RAGE_UNTIL, Math.min(now + RAGE_DURATION_TICKS,
                    data.m_128454_(PREF_RAGE_UNTIL) + 40L));
            syncMorphState(player);
            return;
        }
        int gain = killed instanceof Player ? RAGE_PLAYER_KILL : RAGE_MOB_KILL;
        int rage = Math.min(RAGE_MAX, data.m_128451_(PREF_RAGE) + gain);
        if (rage >= RAGE_MAX) {
            activateRage(player, now);
        } else {
            data.m_128405_(PREF_RAGE, rage);
            syncMorphState(player);
        }
    }

    /**
     * Starts 240 ticks of rage, with an 80-tick burst of two effects, particles, a sound and a
     * message.
     */
    private static void activateRage(ServerPlayer player, long now) {
        CompoundTag data = player.getPersistentData();
        data.m_128405_(PREF_RAGE, 0);
        data.m_128356_(PREF_RAGE_UNTIL, now + RAGE_DURATION_TICKS);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 80, 2, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80, 2, true, false, true));
        player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 90, 1.0D, 1.3D, 1.0D, 0.08D);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_215769_, SoundSource.HOSTILE,
                1.7F, 0.58F);
        player.m_213846_(Component.m_237113_("Rage Mode awakened.").m_130940_(ChatFormatting.RED));
        syncMorphState(player);
    }

    /**
     * Toggles Predator Vision. The effect itself is granted by maintainPredatorVision.
     */
    private static void togglePredatorVision(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(PREF_PREDATOR_VISION)) {
            disablePredatorVision(player, true);
            return;
        }
        data.m_128379_(PREF_PREDATOR_VISION, true);
        maintainPredatorVision(player, true);
        syncMorphState(player);
        player.m_213846_(Component.m_237113_("Predator Vision enabled.")
                .m_130940_(ChatFormatting.RED));
    }

    /**
     * Keeps a night-vision effect while Predator Vision is on. This system claims ownership only
     * when no such effect exists, so an effect from elsewhere is not removed by it. Once that
     * effect runs out, ownership is taken on the next tick. An owned effect is renewed to 300
     * ticks whenever fewer than 220 remain.
     */
    private static void maintainPredatorVision(ServerPlayer player, boolean monsterForm) {
        CompoundTag data = player.getPersistentData();
        if (!monsterForm) {
            disablePredatorVision(player, false);
            return;
        }
        if (!data.m_128471_(PREF_PREDATOR_VISION)) {
            if (data.m_128471_(PREF_OWNS_NIGHT_VISION)) {
                player.m_21195_(MobEffects.f_19611_);
                data.m_128473_(PREF_OWNS_NIGHT_VISION);
            }
            return;
        }
        MobEffectInstance vision = player.m_21124_(MobEffects.f_19611_);
        boolean ownsVision = data.m_128471_(PREF_OWNS_NIGHT_VISION);
        if (!ownsVision && vision == null) {
            data.m_128379_(PREF_OWNS_NIGHT_VISION, true);
            ownsVision = true;
        }
        if (ownsVision && (vision == null || vision.m_19557_() < 220)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 300, 0, true, false, false));
        }
    }

    /**
     * Turns Predator Vision off and removes the effect only if this system granted it. The sync
     * and the message happen only when vision was enabled.
     */
    private static void disablePredatorVision(ServerPlayer player, boolean notify) {
        CompoundTag data = player.getPersistentData();
        boolean enabled = data.m_128471_(PREF_PREDATOR_VISION);
        if (data.m_128471_(PREF_OWNS_NIGHT_VISION)) {
            player.m_21195_(MobEffects.f_19611_);
        }
        data.m_128473_(PREF_OWNS_NIGHT_VISION);
        data.m_128473_(PREF_PREDATOR_VISION);
        if (enabled && isMorphed(player)) {
            syncMorphState(player);
        }
        if (enabled && notify) {
            player.m_213846_(Component.m_237113_("Predator Vision disabled.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
    /**
     * Records the climb key state. The held flag is kept only while the player is morphed in
     * Monster Form, so serverTick's climb assist cannot run in any other form.
     */
    public static void setClimbInput(ServerPlayer player, boolean climbing) {
        CompoundTag data = player.getPersistentData();
        if (climbing && isMorphed(player) && FORM_MONSTER.equals(currentForm(player))) {
            data.m_128379_(PREF_CLIMB_HELD, true);
        } else {
            data.m_128473_(PREF_CLIMB_HELD);
        }
    }

    /**
     * Grab key. With a target already held, it throws early. Otherwise it grabs the living entity
     * looked at within 8 blocks. Entities carried by another system are refused and bodyguard
     * demons punish the grabber; only then is the cooldown spent. The grab starts at tick 0 and
     * updateGrabSequence carries it on.
     */
    private static void grabOrThrow(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128403_(PREF_GRABBED_ENTITY)) {
            throwGrabbed(player, true);
            return;
        }
        LivingEntity target = lookedAtLiving(player, 8.0D);
        if (target == null) {
            player.m_213846_(Component.m_237113_("Look directly at a mob or player within 8 blocks.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        if (isUnavailableGrabTarget(target)) {
            player.m_213846_(Component.m_237113_("That target is already being carried by another system.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }
        if (isProtectedGrabTarget(target)) {
            punishProtectedGrab(player, target);
            return;
        }
        if (!cooldownReady(player, PREF_GRAB_COOLDOWN, CooldownSettings.ticks(player, CooldownAbility.MORPH_GRAB))) {
            return;
        }
        target.m_8127_();
        target.m_20256_(Vec3.f_82478_);
        if (target instanceof Mob mob) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
        prepareGrabbedTarget(player, target);
        data.m_128362_(PREF_GRABBED_ENTITY, target.m_20148_());
        data.m_128405_(PREF_GRAB_TICKS, 0);
        syncMorphState(player);
        player.m_213846_(Component.m_237113_("Grabbed " + target.m_5446_().getString()
                + ". It will be thrown after the grab animation.")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    /**
     * Advances the grab each tick for 38 ticks and throws at the end. The hold point is 1.5 blocks
     * along the look direction and 2 to 3 blocks up, rising with progress: at tick 19 progress is
     * 0.5, so the target is held 2.5 blocks up. A target that died, vanished, or became protected
     * or carried elsewhere is dropped.
     */
    private static void updateGrabSequence(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(PREF_GRABBED_ENTITY)) {
            return;
        }
        Entity entity = findEntity(player, data.m_128342_(PREF_GRABBED_ENTITY));
        if (!(entity instanceof LivingEntity grabbed) || !grabbed.m_6084_()) {
            data.m_128473_(PREF_GRABBED_ENTITY);
            data.m_128473_(PREF_GRAB_TICKS);
            syncMorphState(player);
            return;
        }
        if (isProtectedGrabTarget(grabbed) || isUnavailableGrabTarget(grabbed)) {
            data.m_128473_(PREF_GRABBED_ENTITY);
            data.m_128473_(PREF_GRAB_TICKS);
            restoreGrabbedTarget(grabbed);
            grabbed.m_20256_(Vec3.f_82478_);
            syncMorphState(player);
            return;
        }

        int grabTicks = data.m_128451_(PREF_GRAB_TICKS) + 1;
        data.m_128405_(PREF_GRAB_TICKS, grabTicks);

        double progress = Math.min(1.0D, grabTicks / 38.0D);
        Vec3 heldPosition = player.m_20182_()
                .m_82549_(player.m_20252_(1.0F).m_82490_(1.5D))
                .m_82520_(0.0D, 2.0D + progress, 0.0D);
        grabbed.m_20256_(Vec3.f_82478_);
        grabbed.f_19789_ = 0.0F;
        keepGrabbedTargetSafe(player, grabbed);
        // Players are moved through their network connection; other entities are repositioned
        // directly.
        if (grabbed instanceof ServerPlayer grabbedPlayer) {
            grabbedPlayer.f_8906_.m_9774_(heldPosition.f_82479_, heldPosition.f_82480_,
                    heldPosition.f_82481_, grabbed.m_146908_(), grabbed.m_146909_());
        } else {
            grabbed.m_6021_(heldPosition.f_82479_, heldPosition.f_82480_, heldPosition.f_82481_);
        }

        if (grabTicks >= 38) {
            throwGrabbed(player, false);
        }
    }

    /**
     * Clears the grab state and syncs before throwing, so the throw cannot repeat. The direction
     * from player to target is normalised, then scaled by 4 horizontally and 1.2 vertically, plus
     * 0.2 up. Example: a target 1.5 ahead and 3 up normalises to (0.447, 0.894), giving about 1.79
     * forward and 1.27 up, plus 5 damage credited to the player.
     */
    private static void throwGrabbed(ServerPlayer player, boolean early) {
        CompoundTag data = player.getPersistentData();
        Entity entity = data.m_128403_(PREF_GRABBED_ENTITY)
                ? findEntity(player, data.m_128342_(PREF_GRABBED_ENTITY)) : null;
        data.m_128473_(PREF_GRABBED_ENTITY);
        data.m_128473_(PREF_GRAB_TICKS);
        syncMorphState(player);
        if (!(entity instanceof LivingEntity grabbed)) {
            return;
        }
        if (isUnavailableGrabTarget(grabbed)) {
            restoreGrabbedTarget(grabbed);
            grabbed.m_20256_(Vec3.f_82478_);
            grabbed.f_19789_ = 0.0F;
            return;
        }

        restoreGrabbedTarget(grabbed);
        Vec3 direction = grabbed.m_20182_().m_82546_(player.m_20182_());
        if (direction.m_82556_() < 0.001D) {
            direction = player.m_20154_();
        }
        direction = direction.m_82541_().m_82542_(4.0D, 1.2D, 4.0D).m_82520_(0.0D, 0.2D, 0.0D);
        grabbed.m_20256_(direction);
        grabbed.f_19812_ = true;
        grabbed.f_19789_ = 0.0F;
        if (grabbed instanceof ServerPlayer thrownPlayer) {
            thrownPlayer.f_19864_ = true;
        }
        grabbed.m_6469_(player.m_269291_().m_269075_(player), 5.0F);
        if (early) {
            player.m_213846_(Component.m_237113_("Target thrown early.")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /**
     * Ray-picks the first living entity along the look direction within distance, stopping at the
     * first solid block. Excluded are the player, dead or non-pickable entities, riders, morph
     * bodies, entities already grabbed or carried elsewhere, and players for whom m_5833_ is true.
     */
    private static LivingEntity lookedAtLiving(ServerPlayer player, double distance) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20252_(1.0F).m_82490_(distance));
        HitResult blockHit = player.m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            end = blockHit.m_82450_();
        }
        // The search box spans from the player's box to the end point, grown by 1 block, and
        // bounds the entities tested.
        AABB search = player.m_20191_().m_82369_(end.m_82546_(start)).m_82400_(1.0D);
        EntityHitResult hit = ProjectileUtil.m_37304_(player.m_9236_(), player, start, end, search,
                entity -> entity instanceof LivingEntity living && living != player
                        && living.m_6084_() && living.m_6087_()
                        && !living.m_20159_() && !isMorphBody(living) && !isGrabbedByMorph(living)
                        && !isUnavailableGrabTarget(living)
                        && (!(living instanceof Player target) || !target.m_5833_()));
        return hit != null && hit.m_82443_() instanceof LivingEntity target ? target : null;
    }

    /**
     * Bodyguard demons cannot be grabbed; a grab on one triggers punishProtectedGrab.
     */
    private static boolean isProtectedGrabTarget(LivingEntity target) {
        return target instanceof VerityDemonEntity demon && BodyguardSystem.isBodyguard(demon);
    }

    /**
     * Verity entities held by another carry system (inventory, head companion, ascension or
     * delivery box) count as unavailable.
     */
    private static boolean isUnavailableGrabTarget(LivingEntity target) {
        return target instanceof VerityEntity verity
                && (VerityInventoryCarrySystem.isInventoryCarried(verity)
                || BodyguardSystem.isHeadCompanion(verity)
                || AscensionSystem.isNonCollidingVerity(verity)
                || VerityDeliverySystem.isBoxed(verity));
    }

    /**
     * Punishes a grab on a bodyguard: the m_20254_ call with 3, 2 damage, a 0.75 knockback
     * directed by the offset to the target, and particles and a sound.
     */
    private static void punishProtectedGrab(ServerPlayer player, LivingEntity target) {
        player.m_20254_(3);
        player.m_6469_(player.m_269291_().m_269549_(), 2.0F);
        player.m_147240_(0.75D, target.m_20185_() - player.m_20185_(), target.m_20189_() - player.m_20189_());
        player.m_284548_().m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 24, 0.35D, 0.55D, 0.35D, 0.04D);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11874_,
                SoundSource.PLAYERS, 0.80F, 0.65F);
        player.m_213846_(Component.m_237113_("That bodyguard rejects the grab.")
                .m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Only Verity entities and Verity-form players are hidden and frozen while held; other targets
     * are moved without flag changes. Original flags are saved only on the first grab, so a repeat
     * grab does not save the grab-altered values. A grabbed player records its carrier for
     * clients.
     */
    private static void prepareGrabbedTarget(ServerPlayer carrier, LivingEntity target) {
        if (!(target instanceof VerityEntity) && (!(target instanceof ServerPlayer grabbedPlayer)
                || !isVerityForm(grabbedPlayer))) {
            return;
        }
        CompoundTag grabbedData = target.getPersistentData();
        if (!grabbedData.m_128471_(TAG_GRABBED_BY_MORPH)) {
            grabbedData.m_128379_(TAG_GRAB_WAS_INVISIBLE, target.m_20145_());
            grabbedData.m_128379_(TAG_GRAB_WAS_NO_PHYSICS, target.f_19794_);
            grabbedData.m_128379_(TAG_GRAB_WAS_NO_GRAVITY, target.m_20068_());
            grabbedData.m_128379_(TAG_GRAB_WAS_INVULNERABLE, target.m_20147_());
            if (target instanceof Mob mob) {
                grabbedData.m_128379_(TAG_GRAB_WAS_NO_AI, mob.m_21525_());
            }
        }
        grabbedData.m_128379_(TAG_GRABBED_BY_MORPH, true);
        grabbedData.m_128379_(TAG_GRAB_HIDE_MODEL, true);
        target.m_6842_(true);
        target.f_19794_ = true;
        target.m_20242_(true);
        target.m_20331_(true);
        if (target instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
        }
        if (target instanceof ServerPlayer grabbedPlayer) {
            grabbedPlayer.getPersistentData().m_128362_(PREF_GRAB_CARRIER, carrier.m_20148_());
            syncMorphState(grabbedPlayer);
        }
    }

    /**
     * Reasserts the grab-time flags each tick, so they hold for the whole grab. A Verity-form
     * player's carrier key is rewritten when it differs from this carrier.
     */
    private static void keepGrabbedTargetSafe(ServerPlayer carrier, LivingEntity target) {
        if (!target.getPersistentData().m_128471_(TAG_GRABBED_BY_MORPH)) {
            return;
        }
        target.f_19794_ = true;
        target.m_20242_(true);
        target.f_19789_ = 0.0F;
        if (target.getPersistentData().m_128471_(TAG_GRAB_HIDE_MODEL)) {
            target.m_6842_(true);
        }
        if (target instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
        }
        if (target instanceof ServerPlayer grabbedPlayer && isVerityForm(grabbedPlayer)) {
            CompoundTag data = grabbedPlayer.getPersistentData();
            if (!data.m_128403_(PREF_GRAB_CARRIER)
                    || !data.m_128342_(PREF_GRAB_CARRIER).equals(carrier.m_20148_())) {
                data.m_128362_(PREF_GRAB_CARRIER, carrier.m_20148_());
                syncMorphState(grabbedPlayer);
            }
        }
    }

    /**
     * Undoes prepareGrabbedTarget. A Verity entity now managed by another carry system stays
     * hidden and frozen for that system; any other target gets its saved flags back. For a grabbed
     * player, the carrier's grab keys are cleared too, so neither side keeps a stale reference.
     */
    private static void restoreGrabbedTarget(LivingEntity target) {
        CompoundTag grabbedData = target.getPersistentData();
        if (!grabbedData.m_128471_(TAG_GRABBED_BY_MORPH)) {
            return;
        }
        boolean managedVerity = target instanceof VerityEntity verity
                && (VerityInventoryCarrySystem.isInventoryCarried(verity)
                || BodyguardSystem.isHeadCompanion(verity)
                || AscensionSystem.isNonCollidingVerity(verity)
                || VerityDeliverySystem.isBoxed(verity));
        if (managedVerity) {
            target.m_6842_(true);
            target.f_19794_ = true;
            target.m_20242_(true);
            target.m_20331_(true);
        } else {
            target.m_6842_(grabbedData.m_128471_(TAG_GRAB_WAS_INVISIBLE));
            target.f_19794_ = grabbedData.m_128471_(TAG_GRAB_WAS_NO_PHYSICS);
            target.m_20242_(grabbedData.m_128471_(TAG_GRAB_WAS_NO_GRAVITY));
            target.m_20331_(grabbedData.m_128471_(TAG_GRAB_WAS_INVULNERABLE));
        }
        if (target instanceof Mob mob) {
            mob.m_21557_(managedVerity || grabbedData.m_128471_(TAG_GRAB_WAS_NO_AI));
        }
        grabbedData.m_128473_(TAG_GRABBED_BY_MORPH);
        grabbedData.m_128473_(TAG_GRAB_WAS_INVISIBLE);
        grabbedData.m_128473_(TAG_GRAB_WAS_NO_PHYSICS);
        grabbedData.m_128473_(TAG_GRAB_WAS_NO_GRAVITY);
        grabbedData.m_128473_(TAG_GRAB_WAS_INVULNERABLE);
        grabbedData.m_128473_(TAG_GRAB_WAS_NO_AI);
        grabbedData.m_128473_(TAG_GRAB_HIDE_MODEL);
        if (target instanceof ServerPlayer grabbedPlayer) {
            CompoundTag playerData = grabbedPlayer.getPersistentData();
            if (playerData.m_128403_(PREF_GRAB_CARRIER)) {
                Entity carrier = findEntity(grabbedPlayer, playerData.m_128342_(PREF_GRAB_CARRIER));
                if (carrier instanceof ServerPlayer carrierPlayer) {
                    carrierPlayer.getPersistentData().m_128473_(PREF_GRABBED_ENTITY);
                    carrierPlayer.getPersistentData().m_128473_(PREF_GRAB_TICKS);
                    if (isMorphed(carrierPlayer)) {
                        syncMorphState(carrierPlayer);
                    }
                }
            }
            playerData.m_128473_(PREF_GRAB_CARRIER);
            if (isMorphed(grabbedPlayer)) {
                syncMorphState(grabbedPlayer);
            }
        }
    }

    /**
     * Ends this player's grab, either by throwing the target or by putting it back in place with
     * its flags restored.
     */
    private static void releaseGrabbed(ServerPlayer player, boolean throwTarget) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(PREF_GRABBED_ENTITY)) {
            return;
        }
        if (throwTarget) {
            throwGrabbed(player, true);
            return;
        }
        Entity entity = findEntity(player, data.m_128342_(PREF_GRABBED_ENTITY));
        if (entity instanceof LivingEntity grabbed) {
            restoreGrabbedTarget(grabbed);
        }
        data.m_128473_(PREF_GRABBED_ENTITY);
        data.m_128473_(PREF_GRAB_TICKS);
        if (isMorphed(player)) {
            syncMorphState(player);
        }
    }

    /**
     * Works like lookedAtLiving but for players only, up to 64 blocks. The caller is also rejected
     * on return.
     */
    private static ServerPlayer lookedAtPlayer(ServerPlayer player) {
        double distance = 64.0D;
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20252_(1.0F).m_82490_(distance));
        HitResult blockHit = player.m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            end = blockHit.m_82450_();
        }
        AABB search = player.m_20191_().m_82369_(end.m_82546_(start)).m_82400_(1.0D);
        EntityHitResult hit = ProjectileUtil.m_37304_(player.m_9236_(), player, start, end, search,
                entity -> entity instanceof ServerPlayer && entity.m_6087_());
        return hit != null && hit.m_82443_() instanceof ServerPlayer target && target != player ? target : null;
    }

    /**
     * Reads the ready time under key. If it is still in the future, the method reports the
     * remaining seconds rounded up and refuses; otherwise it spends the cooldown by storing now +
     * cooldown. Example: 21 ticks left gives (21 + 19) / 20 = 2 s, and 20 ticks gives 1 s.
     */
    private static boolean cooldownReady(ServerPlayer player, String key, int cooldown) {
        CompoundTag data = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        long readyAt = data.m_128454_(key);
        if (readyAt > now) {
            player.m_213846_(Component.m_237113_("Ability cooldown: " + ((readyAt - now + 19) / 20) + "s")
                    .m_130940_(ChatFormatting.GRAY));
            return false;
        }
        data.m_128356_(key, now + cooldown);
        return true;
    }

    /**
     * Adds or removes the Monster Form modifiers. The +40 health bonus is healed in only when the
     * health modifier is newly added, so the per-tick calls do not heal every tick: 20/20 health
     * becomes 60/60. On the other path, health above the maximum is clamped, which trims it after
     * the bonus is removed.
     */
    private static void applyMonsterAttributes(ServerPlayer player, boolean enabled) {
        updateModifier(player.m_21051_(Attributes.f_22279_), SPEED_MODIFIER, enabled);
        updateModifier(player.m_21051_(Attributes.f_22281_), DAMAGE_MODIFIER, enabled);
        updateModifier(player.m_21051_(Attributes.f_22278_), KNOCKBACK_MODIFIER, enabled);
        AttributeInstance maxHealth = player.m_21051_(Attributes.f_22276_);
        // alreadyBoosted must be read before updateModifier changes the attribute.
        boolean alreadyBoosted = maxHealth != null && maxHealth.m_22111_(HEALTH_MODIFIER_ID) != null;
        updateModifier(maxHealth, HEALTH_MODIFIER, enabled);
        if (enabled && !alreadyBoosted) {
            player.m_21153_(Math.min(player.m_21233_(), player.m_21223_() + 40.0F));
        } else if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Removes every modifier this class can add, including the hunt and rage modifiers that
     * applyMonsterAttributes does not touch.
     */
    private static void removeMonsterAttributes(ServerPlayer player) {
        applyMonsterAttributes(player, false);
        updateModifier(player.m_21051_(Attributes.f_22279_), HUNT_SPEED_MODIFIER, false);
        updateModifier(player.m_21051_(Attributes.f_22279_), RAGE_SPEED_MODIFIER, false);
        updateModifier(player.m_21051_(Attributes.f_22281_), RAGE_DAMAGE_MODIFIER, false);
    }

    /**
     * Adds only when missing and removes only when present, keyed by the modifier UUID. A null
     * attribute is ignored.
     */
    private static void updateModifier(AttributeInstance attribute, AttributeModifier modifier, boolean enabled) {
        if (attribute == null) {
            return;
        }
        if (enabled && attribute.m_22111_(modifier.m_22209_()) == null) {
            attribute.m_22118_(modifier);
        } else if (!enabled && attribute.m_22111_(modifier.m_22209_()) != null) {
            attribute.m_22120_(modifier.m_22209_());
        }
    }

    /**
     * Finds the body for preference. It first looks up the stored UUID in every level and accepts
     * it only if it is still a morph body. Otherwise it scans every level for a body owned by this
     * player with the matching form and stores its UUID for the next lookup. Returns null when no
     * body exists.
     */
    private static Entity findBody(ServerPlayer player, String preference) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128403_(preference)) {
            UUID bodyId = data.m_128342_(preference);
            for (ServerLevel level : player.f_8924_.m_129785_()) {
                Entity body = level.m_8791_(bodyId);
                if (body != null && isMorphBody(body)) {
                    return body;
                }
            }
        }

        String expectedForm = PREF_VERITY_BODY.equals(preference) ? FORM_VERITY : FORM_MONSTER;
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity body : level.m_8583_()) {
                if (isMorphBody(body)
                        && player.m_20148_().equals(morphOwner(body))
                        && expectedForm.equals(morphBodyForm(body))) {
                    data.m_128362_(preference, body.m_20148_());
                    return body;
                }
            }
        }
        return null;
    }

    /**
     * Takes the form from the tag, or else from the marker's third part, and returns an empty
     * string if neither exists. Example: "[VU_MORPH]:<uuid>:MONSTER:AI" yields MONSTER.
     */
    private static String morphBodyForm(Entity entity) {
        CompoundTag tag = entity.getPersistentData();
        if (tag.m_128441_(TAG_MORPH_FORM)) {
            return tag.m_128461_(TAG_MORPH_FORM);
        }
        String marker = entity.m_7770_() == null ? "" : entity.m_7770_().getString();
        String[] parts = marker.split(":");
        return parts.length >= 4 ? parts[2] : "";
    }

    /**
     * Lets a sneaking player with an empty main hand right-click a Verity-form player to carry
     * them as a passenger. It skips the client side, the off hand, clicking oneself, a target that
     * is already riding, and a carrier that already has passengers. The interaction is cancelled
     * only when mounting succeeds.
     */
    @SubscribeEvent
    public static void pickUpMorphedVerity(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().f_46443_
                || event.getHand() != InteractionHand.MAIN_HAND
                || !event.getItemStack().m_41619_()
                || !(event.getEntity() instanceof ServerPlayer carrier)
                || !(event.getTarget() instanceof ServerPlayer carried)
                || carrier == carried
                || !carrier.m_6144_()
                || !isVerityForm(carried)
                || carried.m_20159_()
                || !carrier.m_20197_().isEmpty()) {
            return;
        }
        if (carried.m_7998_(carrier, true)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            carrier.m_213846_(Component.m_237113_("You picked up Verity. Sneak-right-click a block to place him down.")
                    .m_130940_(ChatFormatting.YELLOW));
            carried.m_213846_(Component.m_237113_("You were picked up by " + carrier.m_36316_().getName()
                    + ". Press Shift to get down.").m_130940_(ChatFormatting.AQUA));
        }
    }

    /**
     * A sneaking right-click on a block with an empty main hand drops the carried Verity-form
     * player onto the centre of the block space next to the clicked face. Both block use and item
     * use are denied, so the click does nothing else.
     */
    @SubscribeEvent
    public static void placeMorphedVerity(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().f_46443_
                || event.getHand() != InteractionHand.MAIN_HAND
                || !event.getItemStack().m_41619_()
                || !(event.getEntity() instanceof ServerPlayer carrier)
                || !carrier.m_6144_()) {
            return;
        }
        ServerPlayer carried = carriedMorph(carrier);
        if (carried == null) {
            return;
        }
        // Example: clicking the top face of the block at (10,63,5) drops the player at (10.5, 64,
        // 5.5).
        BlockPos drop = event.getPos().m_121945_(event.getFace());
        carried.m_8127_();
        carried.m_264318_(carrier.m_284548_(), drop.m_123341_() + 0.5D, drop.m_123342_(),
                drop.m_123343_() + 0.5D, Set.of(), carrier.m_146908_(), 0.0F);
        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Returns the first passenger in Verity form, or null.
     */
    private static ServerPlayer carriedMorph(ServerPlayer carrier) {
        for (Entity passenger : carrier.m_20197_()) {
            if (passenger instanceof ServerPlayer player && isVerityForm(player)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Discards every body owned by player in all levels and returns the count. Bodies are matched
     * by owner, not by the stored body keys.
     */
    private static int discardMorphBodies(ServerPlayer player) {
        int removed = 0;
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (isMorphBody(entity) && player.m_20148_().equals(morphOwner(entity))) {
                    entity.m_146870_();
                    removed++;
                }
            }
        }
        return removed;
    }

    /**
     * Targets Verity entities tagged by BodyguardSystem as head Verity of this owner. They are
     * hidden while the owner is morphed and shown again afterward.
     */
    private static void setHeadCompanionsVisible(ServerPlayer owner, boolean visible) {
        for (ServerLevel level : owner.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof VerityEntity verity)) {
                    continue;
                }
                CompoundTag tag = verity.getPersistentData();
                if (tag.m_128471_(BodyguardSystem.TAG_HEAD_VERITY)
                        && tag.m_128403_(BodyguardSystem.TAG_HEAD_OWNER)
                        && tag.m_128342_(BodyguardSystem.TAG_HEAD_OWNER).equals(owner.m_20148_())) {
                    verity.m_6842_(!visible);
                }
            }
        }
    }

    /**
     * True only when PREF_FORM holds VERITY or MONSTER; a missing key reads as an empty string.
     */
    public static boolean isMorphed(ServerPlayer player) {
        String form = currentForm(player);
        return FORM_VERITY.equals(form) || FORM_MONSTER.equals(form);
    }

    /**
     * True when any online player is in Monster Form.
     */
    public static boolean hasActiveMonsterMorph(MinecraftServer server) {
        if (server == null) {
            return false;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (isMorphed(player) && FORM_MONSTER.equals(currentForm(player))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a Verity entity should keep quiet. An ascension-linked Verity may always
     * speak. Otherwise it is silenced when the listener is morphed, when it is owned by a morphed
     * player, or when any morphed player is in the same level. A null Verity with a listener who
     * is not morphed is not silenced.
     */
    public static boolean shouldSilenceNormalVeritySpeech(VerityEntity verity, Player audience) {
        if (AscendedVeritySpeech.isLinkedVerity(verity)) {
            return false;
        }
        if (audience instanceof ServerPlayer serverPlayer && isMorphed(serverPlayer)) {
            return true;
        }
        if (verity == null) {
            return false;
        }

        MinecraftServer server = verity.m_20194_();
        if (server == null) {
            return false;
        }

        Optional<UUID> ownerId = verity.getOwnerUUID();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!isMorphed(player)) {
                continue;
            }
            if (ownerId.isPresent() && ownerId.get().equals(player.m_20148_())) {
                return true;
            }
            if (player.m_9236_() == verity.m_9236_()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVerityForm(ServerPlayer player) {
        return FORM_VERITY.equals(currentForm(player));
    }

    private static String currentForm(ServerPlayer player) {
        return player.getPersistentData().m_128461_(PREF_FORM);
    }

    /**
     * An empty or blank face falls back to happy_talking.
     */
    public static String currentFace(ServerPlayer player) {
        String face = player.getPersistentData().m_128461_(PREF_FACE);
        return face.isBlank() ? "happy_talking" : face;
    }

    /**
     * Steps to the neighbouring face in direction, as BodyguardSystem.adjacentFace defines it.
     */
    public static void cycleFace(ServerPlayer player, int direction) {
        String next = BodyguardSystem.adjacentFace(currentFace(player), direction);
        setFace(player, next);
        player.m_213846_(Component.m_237113_("Morph Face: " + next).m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Ignored unless the player is morphed; the value passes through BodyguardSystem.validFace
     * before it is stored.
     */
    public static void setFace(ServerPlayer player, String face) {
        if (!isMorphed(player)) {
            return;
        }
        player.getPersistentData().m_128359_(PREF_FACE, BodyguardSystem.validFace(face));
        syncMorphState(player);
    }

    /**
     * Face wheel selection. The index wraps with floorMod: with 10 faces, -1 picks index 9 and 12
     * picks index 2.
     */
    public static void setFaceByIndex(ServerPlayer player, int index) {
        if (!isVerityForm(player)) {
            player.m_213846_(Component.m_237113_("You need to be morphed as Verity to use the face wheel.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }
        List<String> faces = BodyguardSystem.faceVariants();
        if (faces.isEmpty()) {
            return;
        }
        String face = faces.get(Math.floorMod(index, faces.size()));
        setFace(player, face);
    }

    /**
     * Builds the client snapshot. When active is false, every flag, id and string is zero or
     * empty, though the pounce and roar cooldowns are still read. Entity ids are network ids, with
     * 0 meaning none. Eating, hunt, vision, rage and panic are reported only in Monster Form, and
     * the voice timer only in Verity form. The rage meter is clamped to 0..100.
     */
    static MorphStatePacket statePacket(ServerPlayer player, boolean active) {
        CompoundTag data = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        int grabbedEntityId = 0;
        if (active && data.m_128403_(PREF_GRABBED_ENTITY)) {
            Entity grabbed = findEntity(player, data.m_128342_(PREF_GRABBED_ENTITY));
            if (grabbed instanceof LivingEntity) {
                grabbedEntityId = grabbed.m_19879_();
            }
        }
        int grabCarrierEntityId = 0;
        if (active && data.m_128403_(PREF_GRAB_CARRIER)) {
            Entity carrier = findEntity(player, data.m_128342_(PREF_GRAB_CARRIER));
            if (carrier instanceof ServerPlayer) {
                grabCarrierEntityId = carrier.m_19879_();
            }
        }
        boolean eating = active && FORM_MONSTER.equals(currentForm(player))
                && data.m_128454_(PREF_EAT_UNTIL) > now;
        boolean hunting = active && FORM_MONSTER.equals(currentForm(player))
                && data.m_128403_(PREF_HUNT_TARGET);
        String huntTargetName = "";
        if (hunting) {
            Entity target = findEntity(player, data.m_128342_(PREF_HUNT_TARGET));
            if (target instanceof LivingEntity living) {
                huntTargetName = living.m_5446_().getString();
            }
        }
        boolean predatorVision = active && FORM_MONSTER.equals(currentForm(player))
                && data.m_128471_(PREF_PREDATOR_VISION);
        boolean monster = active && FORM_MONSTER.equals(currentForm(player));
        int rage = monster ? Math.max(0, Math.min(RAGE_MAX, data.m_128451_(PREF_RAGE))) : 0;
        boolean rageActive = monster && data.m_128454_(PREF_RAGE_UNTIL) > now;
        int rageTicks = rageActive ? cooldownRemaining(data, PREF_RAGE_UNTIL, now) : 0;
        boolean panicActive = monster && data.m_128454_(PREF_PANIC_UNTIL) > now;
        int panicTicks = panicActive ? cooldownRemaining(data, PREF_PANIC_UNTIL, now) : 0;
        return new MorphStatePacket(
                player.m_20148_(), active,
                active ? currentForm(player) : "",
                active ? renderedFace(player) : "",
                eating,
                grabbedEntityId,
                grabCarrierEntityId,
                hunting,
                huntTargetName,
                predatorVision,
                cooldownRemaining(data, PREF_POUNCE_COOLDOWN, now),
                cooldownRemaining(data, PREF_ROAR_COOLDOWN, now),
                rage,
                rageActive,
                rageTicks,
                panicActive,
                panicTicks,
                active && FORM_VERITY.equals(currentForm(player))
                        ? cooldownRemaining(data, PREF_VOICE_UNTIL, now) : 0
        );
    }

    /**
     * Ticks until the time under key, clamped to 0..Integer.MAX_VALUE; a missing key reads as 0
     * and gives 0.
     */
    private static int cooldownRemaining(CompoundTag data, String key, long now) {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, data.m_128454_(key) - now));
    }

    private static String renderedFace(ServerPlayer player) {
        return currentFace(player);
    }

    /**
     * Shows morphed players as a yellow "Verity" or a red "Verity Demon" wherever the display name
     * is used. The refreshDisplayName calls elsewhere in this class lead to this handler.
     */
    @SubscribeEvent
    public static void useVerityChatName(PlayerEvent.NameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (isVerityForm(player)) {
            event.setDisplayname(Component.m_237113_("Verity").m_130940_(ChatFormatting.YELLOW));
        } else if (FORM_MONSTER.equals(currentForm(player))) {
            event.setDisplayname(Component.m_237113_("Verity Demon").m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * Turns a morphed player's chat into speech; the chat message itself is not cancelled. Blank
     * messages are ignored.
     */
    @SubscribeEvent
    public static void speakMorphedChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (!isMorphed(player)) {
            return;
        }
        String speech = event.getRawText().strip();
        if (speech.isBlank()) {
            return;
        }
        if (isVerityForm(player)) {
            playVerityVoice(player, speech);
        } else if (FORM_MONSTER.equals(currentForm(player))) {
            playDemonVoice(player, speech);
        }
    }

    /**
     * Voice time is 20 ticks plus 2 per character, kept between 40 and 240: "hello" gives 40, 50
     * characters give 120, and 200 give 240. The TTS payload goes to players tracking the speaker
     * and to the speaker.
     */
    private static void playVerityVoice(ServerPlayer player, String speech) {
        long duration = Math.min(240L, Math.max(40L, 20L + speech.length() * 2L));
        player.getPersistentData().m_128356_(PREF_VOICE_UNTIL,
                player.m_284548_().m_46467_() + duration);
        syncMorphState(player);
        ModNetwork.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new PlayTtsPayload(player.m_19879_(), speech));
    }

    /**
     * Same as the Verity voice with longer bounds: 30 plus 2 per character, kept within 50 to 260.
     */
    private static void playDemonVoice(ServerPlayer player, String speech) {
        long duration = Math.min(260L, Math.max(50L, 30L + speech.length() * 2L));
        player.getPersistentData().m_128356_(PREF_VOICE_UNTIL,
                player.m_284548_().m_46467_() + duration);
        syncMorphState(player);
        ModNetwork.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new PlayTtsPayload(player.m_19879_(), speech));
    }

    /**
     * Sends the player's state to every client; this one-argument form reports the player as
     * active.
     */
    private static void syncMorphState(ServerPlayer player) {
        syncMorphState(player, true);
    }

    private static void syncMorphState(ServerPlayer player, boolean active) {
        ControlNetwork.sendToAll(player.f_8924_, statePacket(player, active));
    }

    /**
     * A joining client that has the ControlNetwork remote receives one packet per morphed player,
     * so it sees morphs that already exist.
     */
    @SubscribeEvent
    public static void syncMorphsOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joining)) {
            return;
        }
        if (!ControlNetwork.hasRemote(joining)) {
            return;
        }
        for (ServerPlayer player : joining.f_8924_.m_6846_().m_11314_()) {
            if (isMorphed(player)) {
                ControlNetwork.sendToPlayer(joining, statePacket(player, true));
            }
        }
    }

    /**
     * On logout, transient state is wound down (grab, presence, hunt, vision, pack, pounce and
     * climb) and other clients are told the player is no longer morphed. The form, face and body
     * keys stay in persistent data.
     */
    @SubscribeEvent
    public static void clearClientMorphOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer leaving) || !isMorphed(leaving)) {
            return;
        }
        releaseGrabbed(leaving, false);
        MorphPresenceSystem.remove(leaving);
        clearHunt(leaving, false);
        disablePredatorVision(leaving, false);
        unpackMorphedVerity(leaving, leaving.m_20182_(), false);
        leaving.getPersistentData().m_128473_(PREF_POUNCE_ACTIVE);
        leaving.getPersistentData().m_128473_(PREF_POUNCE_START);
        leaving.getPersistentData().m_128473_(PREF_CLIMB_HELD);
        syncMorphState(leaving, false);
    }

    /**
     * Recognises bodies by the tag or by the marker name, so a body that carries only the name
     * marker still counts.
     */
    public static boolean isMorphBody(Entity entity) {
        return entity.getPersistentData().m_128471_(TAG_MORPH_BODY)
                || entity.m_7770_() != null && entity.m_7770_().getString().startsWith(MARKER_PREFIX);
    }

    public static boolean isGrabbedByMorph(Entity entity) {
        return entity.getPersistentData().m_128471_(TAG_GRABBED_BY_MORPH);
    }

    /**
     * The controlled flag comes from the tag, or else from a marker ending in ":C".
     */
    public static boolean isControlledMorphBody(Entity entity) {
        if (entity.getPersistentData().m_128471_(TAG_MORPH_BODY)) {
            return entity.getPersistentData().m_128471_(TAG_MORPH_CONTROLLED);
        }
        String marker = entity.m_7770_() == null ? "" : entity.m_7770_().getString();
        return marker.startsWith(MARKER_PREFIX) && marker.endsWith(":C");
    }

    /**
     * The owner UUID comes from the tag, or else is parsed from the marker. A malformed marker or
     * UUID gives null.
     */
    public static UUID morphOwner(Entity entity) {
        CompoundTag tag = entity.getPersistentData();
        if (tag.m_128403_(TAG_MORPH_OWNER)) {
            return tag.m_128342_(TAG_MORPH_OWNER);
        }
        String marker = entity.m_7770_() == null ? "" : entity.m_7770_().getString();
        if (!marker.startsWith(MARKER_PREFIX)) {
            return null;
        }
        String[] parts = marker.split(":");
        if (parts.length < 4) {
            return null;
        }
        try {
            return UUID.fromString(parts[1]);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Target filter for monster bodies: only players other than the owner, and only when both
     * m_7500_ and m_5833_ return false.
     */
    public static boolean canMorphDemonTarget(VerityDemonEntity monster, LivingEntity candidate) {
        UUID ownerId = morphOwner(monster);
        return candidate instanceof Player player
                && (ownerId == null || !ownerId.equals(player.m_20148_()))
                && !player.m_7500_()
                && !player.m_5833_();
    }

    /**
     * Example: an owner UUID with MONSTER and controlled false gives
     * "[VU_MORPH]:<uuid>:MONSTER:AI".
     */
    private static String marker(UUID owner, String form, boolean controlled) {
        return MARKER_PREFIX + owner + ":" + form + ":" + (controlled ? "C" : "AI");
    }

    /**
     * Removes every morph key, including cooldowns, rage and pack keys, after which isMorphed
     * returns false.
     */
    private static void clearMorphData(CompoundTag data) {
        data.m_128473_(PREF_FORM);
        data.m_128473_(PREF_FACE);
        data.m_128473_(PREF_VERITY_BODY);
        data.m_128473_(PREF_MONSTER_BODY);
        data.m_128473_(PREF_SEQUENCE_END);
        data.m_128473_(PREF_WAS_INVISIBLE);
        data.m_128473_(PREF_SMASH_COOLDOWN);
        data.m_128473_(PREF_DARKNESS_COOLDOWN);
        data.m_128473_(PREF_KICK_COOLDOWN);
        data.m_128473_(PREF_VOICE_UNTIL);
        data.m_128473_(PREF_CLIMB_HELD);
        data.m_128473_(PREF_GRABBED_ENTITY);
        data.m_128473_(PREF_GRAB_TICKS);
        data.m_128473_(PREF_GRAB_CARRIER);
        data.m_128473_(PREF_GRAB_COOLDOWN);
        data.m_128473_(PREF_EAT_UNTIL);
        data.m_128473_(PREF_HUNT_TARGET);
        data.m_128473_(PREF_POUNCE_COOLDOWN);
        data.m_128473_(PREF_POUNCE_ACTIVE);
        data.m_128473_(PREF_POUNCE_START);
        data.m_128473_(PREF_ROAR_COOLDOWN);
        data.m_128473_(PREF_PREDATOR_VISION);
        data.m_128473_(PREF_OWNS_NIGHT_VISION);
        data.m_128473_(PREF_RAGE);
        data.m_128473_(PREF_RAGE_UNTIL);
        data.m_128473_(PREF_PANIC_UNTIL);
        data.m_128473_(PREF_PANIC_COOLDOWN);
        clearPackedPlayerData(data);
    }

    /**
     * Used by emergencyResetAll to spot players with leftover morph keys even when PREF_FORM is
     * missing. It checks a subset of the keys.
     */
    private static boolean hasAnyMorphData(CompoundTag data) {
        return data.m_128441_(PREF_FORM)
                || data.m_128441_(PREF_FACE)
                || data.m_128441_(PREF_VERITY_BODY)
                || data.m_128441_(PREF_MONSTER_BODY)
                || data.m_128441_(PREF_SEQUENCE_END)
                || data.m_128441_(PREF_WAS_INVISIBLE)
                || data.m_128441_(PREF_GRABBED_ENTITY)
                || data.m_128441_(PREF_GRAB_CARRIER)
                || data.m_128441_(PREF_HUNT_TARGET)
                || data.m_128441_(PREF_PREDATOR_VISION)
                || data.m_128441_(PREF_OWNS_NIGHT_VISION)
                || data.m_128441_(PREF_RAGE)
                || data.m_128441_(PREF_RAGE_UNTIL)
                || data.m_128441_(PREF_PANIC_UNTIL)
                || data.m_128441_(PREF_PACK_BOX);
    }

    /**
     * Removes every hunt glow tag from target and sets its glow to the saved original, or off when
     * no original was saved. Returns 1 if anything was cleared, for the reset count.
     */
    private static int clearLingeringHuntGlow(LivingEntity target) {
        List<String> huntTags = target.m_19880_().stream()
                .filter(tag -> tag.startsWith(HUNT_GLOW_PREFIX))
                .toList();
        CompoundTag targetData = target.getPersistentData();
        boolean hadManagedGlow = targetData.m_128471_(TAG_HUNT_GLOW_ACTIVE);
        if (huntTags.isEmpty() && !hadManagedGlow) {
            return 0;
        }

        for (String tag : huntTags) {
            target.m_20137_(tag);
        }
        target.m_146915_(hadManagedGlow && targetData.m_128471_(TAG_HUNT_ORIGINAL_GLOW));
        targetData.m_128473_(TAG_HUNT_GLOW_ACTIVE);
        targetData.m_128473_(TAG_HUNT_ORIGINAL_GLOW);
        return 1;
    }

    /**
     * Cancels attacks on controlled bodies, and attacks by a morph body on its own owner.
     */
    @SubscribeEvent
    public static void protectMorphBodies(LivingAttackEvent event) {
        if (isControlledMorphBody(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        Entity source = event.getSource().m_7639_();
        if (source != null && isMorphBody(source) && event.getEntity() instanceof ServerPlayer player
                && player.m_20148_().equals(morphOwner(source))) {
            event.setCanceled(true);
        }
    }

    /**
     * When a player in Monster Form kills something: a 60-tick eat timer, a heal of 10 through
     * m_5634_, rage gain, dust particles, and a block placed on each air space of the 3x3 area
     * around the body whose floor has a sturdy top face. Flag 3 updates neighbours and clients.
     */
    @SubscribeEvent
    public static void monsterMorphDevoursKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || !isMorphed(player) || !FORM_MONSTER.equals(currentForm(player))
                || !(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }

        player.getPersistentData().m_128356_(PREF_EAT_UNTIL, player.m_284548_().m_46467_() + 60L);
        player.m_5634_(10.0F);
        addRage(player, event.getEntity());
        syncMorphState(player);

        BlockPos center = event.getEntity().m_20183_();
        level.m_8767_(DustParticleOptions.f_123656_,
                event.getEntity().m_20185_(), event.getEntity().m_20186_() + 0.5D,
                event.getEntity().m_20189_(), 40, 0.7D, 0.6D, 0.7D, 0.05D);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos redstonePos = center.m_7918_(x, 0, z);
                BlockPos floorPos = redstonePos.m_7495_();
                if (level.m_8055_(redstonePos).m_60795_()
                        && level.m_8055_(floorPos).m_60783_(level, floorPos, Direction.UP)) {
                    level.m_7731_(redstonePos, Blocks.f_50088_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * PlayerEvent.Clone supplies a new player entity. Cleanup that touches the world or other
     * entities runs on the original, whose data holds the grab, hunt and pack keys. Then any morph
     * keys on the replacement are cleared, and its visibility, name, modifiers and companions are
     * reset.
     */
    @SubscribeEvent
    public static void resetMorphAfterDeath(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original)
                || !(event.getEntity() instanceof ServerPlayer replacement)
                || !isMorphed(original)) {
            return;
        }
        releaseGrabbed(original, false);
        clearHunt(original, false);
        disablePredatorVision(original, false);
        unpackMorphedVerity(original, original.m_20182_(), false);
        discardMorphBodies(original);
        syncMorphState(original, false);
        clearMorphData(replacement.getPersistentData());
        replacement.m_6842_(false);
        replacement.refreshDisplayName();
        removeMonsterAttributes(replacement);
        setHeadCompanionsVisible(replacement, true);
    }
}
