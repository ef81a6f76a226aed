/*
 * Carries out operator-panel requests that change how Verity behaves in a world. apply and
 * applyMorphed route each ControlMode either to local mode changes or to BodyguardSystem and
 * MorphSystem. The mode helpers store the chosen mode in per-level VerityControlData and mirror it
 * into ControlRuntime. Hostile, neutral, friendly and monster transitions share the same steps:
 * set data and runtime mode, clear silent speech, remove non-bodyguard demons, switch the world
 * spawn flags by reflection, then reset or transform the Verity. Two event handlers keep the
 * result in force: every 20 server ticks ControlRuntime is re-synced from the data, follow
 * movement is driven and friendly levels are kept calm, and in friendly levels attacks by Verity
 * entities are cancelled.
 */
package cyvora.control;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.event.ModEvents;
import varmite.verity.event.WorldSpawnData;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class VerityControlService {
  private VerityControlService() {
  }

  /**
   * Copies the level's stored no-limits flag and mode into ControlRuntime before dispatching, so
   * any handler that reads ControlRuntime sees the stored values even if the runtime copy has
   * fallen behind. Requests not listed in the switch do nothing.
   */
  public static void apply(ServerPlayer operator, VerityEntity verity, ControlMode requested) {
    ServerLevel level = operator.m_284548_();
    VerityControlData data = VerityControlData.get(level);
    ControlRuntime.setNoLimits(data.noLimits());
    ControlRuntime.setMode(data.mode());
    switch (requested) {


      // VANILLA and NEUTRAL both reach becomeNeutral with friendly false, so they have the same
      // effect; FRIENDLY differs only by passing true.
      case VANILLA -> becomeNeutral(operator, level, verity, data, false);

      case TOGGLE_NO_LIMITS -> toggleNoLimits(level, data);

      case TOGGLE_FOLLOW -> toggleFollow(level, data);

      // Bodyguard, tactics, appearance and squad requests go to BodyguardSystem with the operator.
      // The targeted Verity is added where the helper needs an entity, and the face helpers take a
      // step of -1 or +1.
      case BODYGUARD_SUMMON -> BodyguardSystem.summon(operator, verity);

      case BODYGUARD_DISMISS -> BodyguardSystem.dismiss(operator);
      case BODYGUARD_TOGGLE_HOLD -> BodyguardSystem.toggleHold(operator);
      case BODYGUARD_CYCLE_MODE -> BodyguardSystem.cycleMode(operator);
      case BODYGUARD_HEAL -> BodyguardSystem.heal(operator);
      case BODYGUARD_RECALL -> BodyguardSystem.recall(operator);
      case BODYGUARD_CYCLE_FORMATION -> BodyguardSystem.cycleFormation(operator);
      case BODYGUARD_CYCLE_RANGE -> BodyguardSystem.cycleRange(operator);
      case BODYGUARD_CYCLE_COUNT -> BodyguardSystem.cycleCount(operator, verity);
      case BODYGUARD_TOGGLE_SUPER -> BodyguardSystem.toggleSuper(operator);
      case TACTICS_FOCUS_TARGET -> BodyguardSystem.focusTarget(operator);
      case TACTICS_STOP_ATTACK -> BodyguardSystem.stopAttack(operator);
      case TACTICS_CYCLE_PRIORITY -> BodyguardSystem.cycleTargetPriority(operator);
      case TACTICS_TOGGLE_PROTECT_AREA -> BodyguardSystem.toggleProtectArea(operator);
      case TACTICS_TOGGLE_RESCUE -> BodyguardSystem.toggleRescueOwner(operator);
      case TACTICS_TOGGLE_SUPER_EFFECTS -> BodyguardSystem.toggleSuperEffects(operator);
      case APPEARANCE_PREVIOUS_FACE -> BodyguardSystem.cycleFace(operator, verity, -1);
      case APPEARANCE_NEXT_FACE -> BodyguardSystem.cycleFace(operator, verity, 1);
      case APPEARANCE_APPLY_HEAD_FACE -> BodyguardSystem.applyFaceToHead(operator, verity);
      case APPEARANCE_CYCLE_PARTICLE_COLOR -> BodyguardSystem.cycleParticleColor(operator);
      case APPEARANCE_TOGGLE_GLOW -> BodyguardSystem.toggleBodyguardGlow(operator);
      case APPEARANCE_RESTORE -> BodyguardSystem.restoreAppearance(operator, verity);
      case SQUAD_ADD_ALLY -> BodyguardSystem.addLookedAtAlly(operator);
      case SQUAD_REMOVE_ALLY -> BodyguardSystem.removeLookedAtAlly(operator);
      case SQUAD_TOGGLE_PROTECT_ALLIES -> BodyguardSystem.toggleProtectAllies(operator);
      case SQUAD_ASSIGN_GUARD_ONE -> BodyguardSystem.assignGuard(operator, 0);
      case SQUAD_ASSIGN_GUARD_TWO -> BodyguardSystem.assignGuard(operator, 1);
      case SQUAD_TOGGLE_ALLY_COMMANDS -> BodyguardSystem.toggleAllyCommands(operator);
      case SQUAD_CLEAR -> BodyguardSystem.clearSquad(operator);

      // MONSTER is refused on Peaceful difficulty; see startMonsterEvent.
      case MONSTER -> startMonsterEvent(operator, level, verity, data);

      case HOSTILE -> becomeHostile(operator, level, verity, data);

      case NEUTRAL -> becomeNeutral(operator, level, verity, data, false);

      case FRIENDLY -> becomeNeutral(operator, level, verity, data, true);

      default -> {
      }
    }
  }

  /**
   * Handles an operator who controls a morph rather than an AI Verity. With no targeted entity,
   * BodyguardSystem receives null where apply passes the Verity, face requests go to MorphSystem,
   * and MONSTER switches the morph body. Unlike apply, it does not copy data into ControlRuntime
   * first. VANILLA, HOSTILE, NEUTRAL and FRIENDLY fall to the default branch, which only sends a
   * yellow notice.
   */
  public static void applyMorphed(ServerPlayer operator, ControlMode requested) {
    ServerLevel level = operator.m_284548_();
    VerityControlData data = VerityControlData.get(level);
    switch (requested) {
      case TOGGLE_NO_LIMITS -> toggleNoLimits(level, data);
      case TOGGLE_FOLLOW -> toggleFollow(level, data);

      case BODYGUARD_SUMMON -> BodyguardSystem.summon(operator, null);
      case BODYGUARD_DISMISS -> BodyguardSystem.dismiss(operator);
      case BODYGUARD_TOGGLE_HOLD -> BodyguardSystem.toggleHold(operator);
      case BODYGUARD_CYCLE_MODE -> BodyguardSystem.cycleMode(operator);
      case BODYGUARD_HEAL -> BodyguardSystem.heal(operator);
      case BODYGUARD_RECALL -> BodyguardSystem.recall(operator);
      case BODYGUARD_CYCLE_FORMATION -> BodyguardSystem.cycleFormation(operator);
      case BODYGUARD_CYCLE_RANGE -> BodyguardSystem.cycleRange(operator);
      case BODYGUARD_CYCLE_COUNT -> BodyguardSystem.cycleCount(operator, null);
      case BODYGUARD_TOGGLE_SUPER -> BodyguardSystem.toggleSuper(operator);
      case TACTICS_FOCUS_TARGET -> BodyguardSystem.focusTarget(operator);
      case TACTICS_STOP_ATTACK -> BodyguardSystem.stopAttack(operator);
      case TACTICS_CYCLE_PRIORITY -> BodyguardSystem.cycleTargetPriority(operator);
      case TACTICS_TOGGLE_PROTECT_AREA -> BodyguardSystem.toggleProtectArea(operator);
      case TACTICS_TOGGLE_RESCUE -> BodyguardSystem.toggleRescueOwner(operator);
      case TACTICS_TOGGLE_SUPER_EFFECTS -> BodyguardSystem.toggleSuperEffects(operator);
      case APPEARANCE_PREVIOUS_FACE -> MorphSystem.cycleFace(operator, -1);
      case APPEARANCE_NEXT_FACE -> MorphSystem.cycleFace(operator, 1);
      // The face applied to the head comes from the morph's current face rather than from an
      // entity.
      case APPEARANCE_APPLY_HEAD_FACE -> BodyguardSystem.applyFaceToHead(operator, MorphSystem.currentFace(operator));
      case APPEARANCE_CYCLE_PARTICLE_COLOR -> BodyguardSystem.cycleParticleColor(operator);
      case APPEARANCE_TOGGLE_GLOW -> BodyguardSystem.toggleBodyguardGlow(operator);
      // Restoring appearance also sets the morph face to happy, the same variant calmNormalVerity
      // gives an AI Verity.
      case APPEARANCE_RESTORE -> {
        BodyguardSystem.restoreAppearance(operator, null);
        MorphSystem.setFace(operator, "happy");
      }
      case SQUAD_ADD_ALLY -> BodyguardSystem.addLookedAtAlly(operator);
      case SQUAD_REMOVE_ALLY -> BodyguardSystem.removeLookedAtAlly(operator);
      case SQUAD_TOGGLE_PROTECT_ALLIES -> BodyguardSystem.toggleProtectAllies(operator);
      case SQUAD_ASSIGN_GUARD_ONE -> BodyguardSystem.assignGuard(operator, 0);
      case SQUAD_ASSIGN_GUARD_TWO -> BodyguardSystem.assignGuard(operator, 1);
      case SQUAD_TOGGLE_ALLY_COMMANDS -> BodyguardSystem.toggleAllyCommands(operator);
      case SQUAD_CLEAR -> BodyguardSystem.clearSquad(operator);
      case MONSTER -> MorphSystem.useAbility(operator, MorphAbility.SWITCH_BODY);
      default -> operator.m_213846_(Component.m_237113_("That Behavior setting controls AI Verity. Your morph is controlled by you; use R to switch forms.").m_130940_(ChatFormatting.YELLOW));
    }
  }

  /**
   * Messages the operator and returns false when no eligible Verity exists or the one found is not
   * in a server level. Otherwise the event starts in that Verity's level, which may differ from
   * the operator's. A true result only means startMonsterEvent was called; that method can still
   * refuse on Peaceful or fail to transform, and reports either by message.
   */
  public static boolean startNearestMonsterEvent(ServerPlayer operator) {
    VerityEntity verity = findNearestNormalVerity(operator);
    if (verity == null) {
      operator.m_213846_(Component.m_237113_("No normal Verity was found for the monster event.").m_130940_(ChatFormatting.YELLOW));
      return false;
    }
    if (!(verity.m_9236_() instanceof ServerLevel level)) {
      operator.m_213846_(Component.m_237113_("Monster event could not start in this dimension.").m_130940_(ChatFormatting.RED));
      return false;
    }
    startMonsterEvent(operator, level, verity, VerityControlData.get(level));
    return true;
  }

  /**
   * Scans every entity from every server level, skipping morph bodies, head companions and boxed
   * Verities, and keeps the lowest score. Returns null when none qualify.
   */
  public static VerityEntity findNearestNormalVerity(ServerPlayer operator) {
    VerityEntity best = null;
    double bestScore = Double.MAX_VALUE;
    for (ServerLevel level : operator.f_8924_.m_129785_()) {
      for (Entity entity : level.m_8583_()) {
        if (!(entity instanceof VerityEntity candidate) || MorphSystem.isMorphBody(candidate) || BodyguardSystem.isHeadCompanion(candidate) || VerityDeliverySystem.isBoxed(candidate)) continue;
        // Candidates in other dimensions rank behind every one in the operator's level
        double score = level == operator.m_284548_() ? operator.m_20280_(candidate) : 1.0E6D + operator.m_20183_().m_123331_(candidate.m_20183_());
        // The strict less-than keeps the earlier candidate on a tie.
        if (best == null || score < bestScore) {
          best = candidate;
          bestScore = score;
        }
      }
    }
    return best;
  }

  /**
   * Refuses on Peaceful before changing any state. Otherwise it sets HOSTILE in both data and
   * runtime, removes existing non-bodyguard demons, reopens demon spawning, moves the clock and
   * asks the Verity to transform. The mode and time changes stay even if the transform fails.
   */
  private static void startMonsterEvent(ServerPlayer operator, ServerLevel level, VerityEntity verity, VerityControlData data) {
    if (level.m_46791_() == Difficulty.PEACEFUL) {
      operator.m_213846_(Component.m_237113_("Monster event could not start. Set difficulty above Peaceful and try again.").m_130940_(ChatFormatting.RED));
      return;
    }
    data.setMode(ControlMode.HOSTILE);
    data.setSilentSpeech(false);
    ControlRuntime.setMode(ControlMode.HOSTILE);
    ControlRuntime.setSilentSpeech(false);
    removeDemons(level);
    allowDemonSpawn(level);
    // Jump to midnight of the current day
    long day = (level.m_46468_() / 24000L);
    // With a time of 30500, day is 1 and the new time is 24000 + 18000 = 42000. A time of 45000
    // also gives day 1, so the clock moves back to 42000.
    level.m_8615_(day * 24000L + 18000L);
    // On success the noface variant is set. On failure the operator is only told; nothing done
    // above is undone.
    boolean transformed = invokeTransformIntoDemon(verity, operator);
    if (transformed) {
      verity.setVariant("noface");
    } else {
      operator.m_213846_(Component.m_237113_("Monster event could not start with this Verity build.").m_130940_(ChatFormatting.RED));
    }
  }

  /**
   * Unlike the monster event, this calms the targeted Verity instead of transforming it, sets
   * karma to 0 and warns every player in the level. No difficulty check is made.
   */
  private static void becomeHostile(ServerPlayer operator, ServerLevel level, VerityEntity verity, VerityControlData data) {
    data.setMode(ControlMode.HOSTILE);
    data.setSilentSpeech(false);
    ControlRuntime.setMode(ControlMode.HOSTILE);
    ControlRuntime.setSilentSpeech(false);
    calmNormalVerity(verity);
    removeDemons(level);
    allowDemonSpawn(level);
    ModEvents.setAndSyncKarma(level, 0.0F);
    broadcast(level, Component.m_237113_("Something is coming in 1 day.").m_130940_(ChatFormatting.DARK_RED));
  }

  /**
   * friendly true selects FRIENDLY, karma 20 and blocked demon spawns; false selects VANILLA,
   * karma 10 and allowed spawns. Demons are removed in both cases before the spawn flags change.
   * While the mode stays FRIENDLY, the tick handler keeps re-applying the block.
   */
  private static void becomeNeutral(ServerPlayer operator, ServerLevel level, VerityEntity verity, VerityControlData data, boolean friendly) {
    data.setMode(friendly ? ControlMode.FRIENDLY : ControlMode.VANILLA);
    data.setSilentSpeech(false);
    ControlRuntime.setMode(friendly ? ControlMode.FRIENDLY : ControlMode.VANILLA);
    ControlRuntime.setSilentSpeech(false);
    removeDemons(level);
    if (friendly) {
      blockDemonSpawn(level);
    } else {
      allowDemonSpawn(level);
    }
    calmNormalVerity(verity);
    ModEvents.setAndSyncKarma(level, friendly ? 20.0F : 10.0F);
    broadcast(level, Component.m_237113_(friendly ? "Verity is now friendly and will not attack players." : "Verity returned to his neutral state.").m_130940_(friendly ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
  }

  /**
   * Flips the stored flag and mirrors it to ControlRuntime at once rather than waiting for the
   * next tick sync, then announces the new state to everyone in the level.
   */
  private static void toggleNoLimits(ServerLevel level, VerityControlData data) {
    boolean enabled = !data.noLimits();
    data.setNoLimits(enabled);
    ControlRuntime.setNoLimits(enabled);
    broadcast(level, Component.m_237113_("Verity No Limits: " + (enabled ? "ON" : "OFF")).m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
  }

  /**
   * Only the stored flag changes. updateFollowing reads it on the next 20-tick pass, so movement
   * starts or stops within 20 server ticks.
   */
  private static void toggleFollow(ServerLevel level, VerityControlData data) {
    boolean following = !data.following();
    data.setFollowing(following);
    broadcast(level, Component.m_237113_("Verity Follow: " + (following ? "ON" : "OFF")).m_130940_(following ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
  }

  /**
   * Shared reset used by the hostile, neutral and stop paths and by the friendly tick pass.
   * pleadingTimer is set to -1 rather than 0.
   */
  private static void calmNormalVerity(VerityEntity verity) {
    verity.setMonstrous(false);
    verity.setApologyCount(0);
    verity.clearPlayersWhoLooked();
    verity.pleadingTimer = -1;
    verity.setVariant("happy");
  }

  /**
   * Passes false, so setDemonSpawnState also clears activeDemon; blockDemonSpawn passes true and
   * leaves activeDemon as it is.
   */
  private static void allowDemonSpawn(ServerLevel level) {
    WorldSpawnData spawn = WorldSpawnData.get(level);
    setDemonSpawnState(spawn, false);
    spawn.m_77762_();
  }

  private static void blockDemonSpawn(ServerLevel level) {
    WorldSpawnData spawn = WorldSpawnData.get(level);
    setDemonSpawnState(spawn, true);
    spawn.m_77762_();
  }

  /**
   * The entities are copied into a list first so that removing some inside the loop does not
   * change the sequence being walked. Bodyguards and morph bodies are kept.
   */
  private static void removeDemons(ServerLevel level) {
    List<Entity> entities = new ArrayList<>();
    for (Entity entity : level.m_8583_()) entities.add(entity);
    for (Entity entity : entities) {
      if (entity instanceof VerityDemonEntity && !BodyguardSystem.isBodyguard(entity) && !MorphSystem.isMorphBody(entity)) entity.m_146870_();
    }
  }

  /**
   * The mode is reset to VANILLA only in the operator's level data, but spawn flags are cleared,
   * demons removed and normal Verities calmed in every server level. Karma is set to 10 once, on
   * the level returned by m_129783_, not per level. With notify false no message is sent, as
   * restoreGlobalDefaults uses it.
   */
  public static void stopMonsterEvent(ServerPlayer operator, boolean notify) {
    VerityControlData data = VerityControlData.get(operator.m_284548_());
    data.setMode(ControlMode.VANILLA);
    data.setSilentSpeech(false);
    ControlRuntime.setMode(ControlMode.VANILLA);
    ControlRuntime.setSilentSpeech(false);
    for (ServerLevel level : operator.f_8924_.m_129785_()) {
      WorldSpawnData spawn = WorldSpawnData.get(level);
      setDemonSpawnState(spawn, false);
      spawn.m_77762_();
      List<Entity> entities = new ArrayList<>();
      for (Entity entity : level.m_8583_()) entities.add(entity);
      for (Entity entity : entities) {
        if (entity instanceof VerityDemonEntity && !BodyguardSystem.isBodyguard(entity) && !MorphSystem.isMorphBody(entity)) {
          entity.m_146870_();
        } else if (entity instanceof VerityEntity normal && !MorphSystem.isMorphBody(normal) && !BodyguardSystem.isHeadCompanion(normal)) {
          calmNormalVerity(normal);
        }
      }
    }
    ModEvents.setAndSyncKarma(operator.f_8924_.m_129783_(), 10.0F);
    if (notify) operator.m_213846_(Component.m_237113_("Monster event stopped. Verity returned to normal.").m_130940_(ChatFormatting.GREEN));
  }

  // The spawn flags are set by reflection because they are not present in every Verity build
  private static void setDemonSpawnState(WorldSpawnData spawn, boolean blocked) {
    // All four flags take the same value: true blocks demon spawns and false allows them.
    setBooleanFieldIfPresent(spawn, "hasSpawnedDemon", blocked);
    setBooleanFieldIfPresent(spawn, "hasSpawnedDemonAngered", blocked);
    setBooleanFieldIfPresent(spawn, "hasProvokedSpawn", blocked);
    setBooleanFieldIfPresent(spawn, "hasHostileDaySpawn", blocked);
    // activeDemon is set to null only when allowing; blocking keeps any existing reference.
    if (!blocked) setObjectFieldIfPresent(spawn, "activeDemon", null);
  }

  /**
   * getField finds only public fields, inherited ones included. A missing field, a field of
   * another type or an access failure is skipped without error.
   */
  private static void setBooleanFieldIfPresent(Object target, String fieldName, boolean value) {
    try {
      Field field = target.getClass().getField(fieldName);
      if (field.getType() == boolean.class) field.setBoolean(target, value);
    } catch (NoSuchFieldException | IllegalAccessException ignored) {
    }
  }

  /**
   * Uses the same lookup as the boolean setter but has no type check. A value the field's type
   * cannot hold raises IllegalArgumentException, which is not caught here.
   */
  private static void setObjectFieldIfPresent(Object target, String fieldName, Object value) {
    try {
      Field field = target.getClass().getField(fieldName);
      field.set(target, value);
    } catch (NoSuchFieldException | IllegalAccessException ignored) {
    }
  }

  /**
   * First tries transformIntoDemon(Player, boolean) declared on the entity's own runtime class,
   * passing true; getDeclaredMethod does not search superclasses. A Boolean result is returned as
   * is, and a void or non-Boolean result counts as success. Only a missing method falls back to
   * the one-argument form. Any other reflective failure, including an exception thrown inside the
   * method, returns false.
   */
  private static boolean invokeTransformIntoDemon(VerityEntity verity, Player player) {
    try {
      Method method = verity.getClass().getDeclaredMethod("transformIntoDemon", Player.class, boolean.class);
      method.setAccessible(true);
      Object result = method.invoke(verity, player, true);
      return !(result instanceof Boolean boolResult) || boolResult;
    } catch (NoSuchMethodException ignored) {
      return invokeLegacyTransformIntoDemon(verity, player);
    } catch (ReflectiveOperationException ignored) {
      return false;
    }
  }

  /**
   * Treats any normal return as success, since this form gives no result to check.
   */
  private static boolean invokeLegacyTransformIntoDemon(VerityEntity verity, Player player) {
    try {
      Method method = verity.getClass().getDeclaredMethod("transformIntoDemon", Player.class);
      method.setAccessible(true);
      method.invoke(verity, player);
      return true;
    } catch (ReflectiveOperationException ignored) {
      return false;
    }
  }

  /**
   * Stops the event without a message, then turns no-limits on and follow off in the operator's
   * level. Only no-limits is mirrored to ControlRuntime here; the tick handler syncs the rest.
   */
  public static void restoreGlobalDefaults(ServerPlayer operator) {
    stopMonsterEvent(operator, false);
    VerityControlData data = VerityControlData.get(operator.m_284548_());
    data.setNoLimits(true);
    data.setFollowing(false);
    ControlRuntime.setNoLimits(true);
  }

  /**
   * Acts on the same Verity findNearestNormalVerity picks, which may be in another level. After
   * the three reset calls, the final call gets the operator's level and a point offset by 1.5 on
   * the first and third coordinates, and its boolean result is returned. Returns false with no
   * change when no Verity qualifies.
   */
  public static boolean recallNormalVerity(ServerPlayer operator) {
    VerityEntity verity = findNearestNormalVerity(operator);
    if (verity == null) return false;
    verity.m_21573_().m_26573_();
    verity.m_6710_(null);
    verity.m_20334_(0.0, 0.0, 0.0);
    return verity.m_264318_(operator.m_284548_(), operator.m_20185_() + 1.5, operator.m_20186_(), operator.m_20189_() + 1.5, Set.of(), operator.m_146908_(), 0.0F);
  }

  /**
   * Sends only to players in the given level, not the whole server, so mode changes are announced
   * only where they were made.
   */
  private static void broadcast(ServerLevel level, Component message) {
    for (ServerPlayer player : level.m_6907_()) player.m_213846_(message);
  }

  /**
   * Acts only in levels whose stored mode is FRIENDLY. Both entities given by the damage source
   * are checked, so indirect hits are cancelled too. Demons count only when they are not
   * bodyguards, while any VerityEntity is blocked.
   */
  @SubscribeEvent
  public static void preventFriendlyAttacks(LivingAttackEvent event) {
    if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
    if (VerityControlData.get(level).mode() != ControlMode.FRIENDLY) return;
    Entity attacker = event.getSource().m_7639_();
    Entity direct = event.getSource().m_7640_();
    if ((attacker instanceof VerityDemonEntity && !BodyguardSystem.isBodyguard(attacker))
        || (direct instanceof VerityDemonEntity && !BodyguardSystem.isBodyguard(direct))
        || attacker instanceof VerityEntity
        || direct instanceof VerityEntity) {
      event.setCanceled(true);
    }
  }

  /**
   * Runs in the END phase when the counter from m_129921_ is a multiple of 20. ControlRuntime is
   * written once for each level in turn, so after the loop it holds the values of the last level
   * visited.
   */
  @SubscribeEvent
  public static void enforceFriendlyMode(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 20 != 0) return;
    for (ServerLevel level : event.getServer().m_129785_()) {
      ControlMode mode = VerityControlData.get(level).mode();
      VerityControlData data = VerityControlData.get(level);
      ControlRuntime.setNoLimits(data.noLimits());
      ControlRuntime.setSilentSpeech(data.silentSpeech());
      ControlRuntime.setMode(mode);
      updateFollowing(level);
      // Only friendly levels are re-locked on each pass: demon spawns blocked, demons removed and
      // any monstrous Verity calmed.
      if (mode != ControlMode.FRIENDLY) continue;
      blockDemonSpawn(level);
      removeDemons(level);
      for (Entity entity : level.m_8583_()) {
        if (entity instanceof VerityEntity normal && normal.isMonstrous()) calmNormalVerity(normal);
      }
    }
  }

  /**
   * Returns at once when follow is off, and filters entities as findNearestNormalVerity does. The
   * value compared is against 96*96 = 9216 and 3.5*3.5 = 12.25. For example, 10000 takes the first
   * branch and is placed at the target's position offset by 1.5, 100 takes the second branch and
   * paths toward the target at 1.15, and 9 takes the last branch.
   */
  private static void updateFollowing(ServerLevel level) {
    if (!VerityControlData.get(level).following()) return;
    for (Entity entity : level.m_8583_()) {
      if (!(entity instanceof VerityEntity verity) || MorphSystem.isMorphBody(verity) || BodyguardSystem.isHeadCompanion(verity) || VerityDeliverySystem.isBoxed(verity)) continue;
      ServerPlayer target = followTarget(level, verity);
      if (target == null) continue;
      double distance = verity.m_20280_(target);
      if (distance > 96.0D * 96.0D) {
        verity.m_6021_(target.m_20185_() + 1.5D, target.m_20186_(), target.m_20189_() + 1.5D);
        verity.m_21573_().m_26573_();
      } else if (distance > 3.5D * 3.5D) {
        verity.m_21573_().m_5624_(target, 1.15D);
      } else {
        verity.m_21573_().m_26573_();
      }
    }
  }

  /**
   * Prefers the owner when getOwnerUUID has one and that player is found on the server, is in this
   * same level and fails the m_5833_ check. Otherwise returns the player in the level with the
   * lowest m_20280_ value among those that also fail it. Returns null when the level has no such
   * player.
   */
  private static ServerPlayer followTarget(ServerLevel level, VerityEntity verity) {
    Optional<UUID> ownerId = verity.getOwnerUUID();
    if (ownerId.isPresent()) {
      ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId.get());
      if (owner != null && owner.m_9236_() == level && !owner.m_5833_()) return owner;
    }
    ServerPlayer nearest = null;
    double best = Double.MAX_VALUE;
    for (ServerPlayer player : level.m_6907_()) {
      if (player.m_5833_()) continue;
      double distance = player.m_20280_(verity);
      if (distance < best) {
        best = distance;
        nearest = player;
      }
    }
    return nearest;
  }
}
