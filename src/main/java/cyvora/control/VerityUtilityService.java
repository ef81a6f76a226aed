/*
 * Turns a utility action from the control layer into calls on the morph, delivery, bodyguard,
 * ascension, preset, cinematic and mood services, or into one of the reset, recall and report
 * routines here. execute is the single entry point and passes the action's integer value on only
 * to the handlers that need it. Reset routines build on each other: resetAllSunnyData first runs
 * emergencyReset and then clears more. Both the reports and reloadRuntime read the stored
 * VerityControlData for the player's level, and reloadRuntime copies it into ControlRuntime.
 */
package cyvora.control;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import cyvora.VerityUnlimitedItems;
import cyvora.network.ControlNetwork;
import cyvora.survival.SurvivalUnlocks;

import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.verity.VerityEntity;

/**
 * Holds static methods only; the private constructor stops instances from being made.
 */
public final class VerityUtilityService {
    private VerityUtilityService() {
    }

    /**
     * The value argument matters only for boxing, delivery, face index and the save and load
     * preset slots, and every other action ignores it. Grouped preset, cinematic and mood actions
     * pass the action itself on, so the target service chooses the behaviour.
     */
    public static void execute(ServerPlayer player, VerityUtilityAction action, int value) {
        switch (action) {
            case EMERGENCY_RESET -> emergencyReset(player);
            case RECOVER_MORPH_BODIES -> MorphSystem.recoverMorphBodies(player);
            case RECALL_EVERYTHING -> recallEverything(player);
            case STOP_MONSTER_EVENT -> VerityControlService.stopMonsterEvent(player, true);
            case RESTORE_ALL_DEFAULTS -> restoreAllDefaults(player);
            case RESET_ALL_SUNNY_DATA -> resetAllSunnyData(player);
            case DEBUG_REPORT -> sendDebugReport(player);
            case BOX_VERITY -> VerityDeliverySystem.putInBox(player, value);
            case DELIVER_VERITY -> VerityDeliverySystem.deliverToNearestDoor(player, value);
            case PACK_MORPH_VERITY -> MorphSystem.packMorphedVerity(player);
            case SET_MORPH_FACE -> MorphSystem.setFaceByIndex(player, value);
            case PRESET_SAFE_TESTING, PRESET_FRIEND_TROLL, PRESET_FULL_CHAOS, PRESET_CINEMATIC_HORROR, PRESET_BODYGUARD_ARMY, PRESET_CREATOR_MODE, PRESET_SURVIVAL_BALANCED, PRESET_RESET_NORMAL -> AdminPresetService.execute(player, action);
            case PRESET_SAVE_SLOT -> CustomPresetService.save(player, value);
            case PRESET_LOAD_SLOT -> CustomPresetService.load(player, value);
            case CINEMATIC_COUNTDOWN_THREE, CINEMATIC_COUNTDOWN_ONE, CINEMATIC_SUMMON_DEMON, CINEMATIC_MIDNIGHT_STORM, CINEMATIC_BLACKOUT, CINEMATIC_THUNDER, CINEMATIC_WHISPER, CINEMATIC_KNOCK, CINEMATIC_WATCHED, CINEMATIC_PARTICLE_RING, CINEMATIC_LOOK_AT_ME, CINEMATIC_TOGGLE_FREEZE, CINEMATIC_CLEAR_SCENE, CINEMATIC_SCENE_DOOR_HORROR, CINEMATIC_SCENE_HOUSE_INTRUDER, CINEMATIC_SCENE_FOREST_STALKER, CINEMATIC_SCENE_FINAL_DAY, CINEMATIC_SCENE_FAKE_PEACEFUL -> CinematicService.execute(player, action);
            case MOOD_NORMAL, MOOD_FRIENDLY, MOOD_CREEPY, MOOD_ANGRY, MOOD_SILENT, MOOD_OBSERVER -> VerityMoodService.execute(player, action);
            // Any action not listed here is silently ignored, with no message to the player, so a
            // new enum constant needs its own case to do anything.
            default -> {
            }
        }
    }

    /**
     * Pushes mode, no-limits and silent-speech from saved data into ControlRuntime, then resyncs
     * the XP config and the survival unlocks for every player the server's list returns, not just
     * the caller.
     */
    public static void reloadRuntime(ServerPlayer player) {
        VerityControlData data = VerityControlData.get(player.m_284548_());
        ControlRuntime.setMode(data.mode());
        ControlRuntime.setNoLimits(data.noLimits());
        ControlRuntime.setSilentSpeech(data.silentSpeech());
        AdminItemXpConfig.syncAll(player.f_8924_);
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) SurvivalUnlocks.sync(other);
        player.m_213846_(Component.m_237113_("Sunny reload complete. Runtime, XP config, and unlock sync refreshed.").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Acts on every listed player and on server-wide systems, whoever sends it. A target's
     * ascension is counted before recoverPlayer is called for it, so the count shows links that
     * existed before the reset.
     */
    private static void emergencyReset(ServerPlayer player) {
        int ascensionPlayers = 0;
        for (ServerPlayer target : player.f_8924_.m_6846_().m_11314_()) {
            if (AscensionSystem.isActive(target) || AscensionSystem.isFused(target)) ascensionPlayers++;
            AscensionSystem.recoverPlayer(target, false);
            AscensionPowerSystem.restorePlayerState(target);
            CooldownSettings.reset(target, CooldownGroup.MORPH);
            CooldownSettings.reset(target, CooldownGroup.ASCENDED);
            clearLikelyAddonEffects(target);
        }

        // Each server-wide cleanup returns a count for the summary message; the morph cleanup
        // returns one record holding three counts (players restored, bodies removed, hunt glows
        // cleared).
        int carried = VerityInventoryCarrySystem.emergencyRestoreAll(player.f_8924_);
        MorphSystem.EmergencyCleanup morph = MorphSystem.emergencyResetAll(player.f_8924_);
        int deliveries = VerityDeliverySystem.restoreAllDeliveries(player.f_8924_);
        int bodyguards = BodyguardSystem.emergencyDismissAll(player.f_8924_);
        // Passes false here, while the direct STOP_MONSTER_EVENT action passes true; global
        // defaults are restored only after every per-player and entity cleanup has run.
        VerityControlService.stopMonsterEvent(player, false);
        VerityControlService.restoreGlobalDefaults(player);

        player.m_213846_(Component.m_237113_("Emergency Reset complete: "
                + morph.playersRestored() + " player morph state(s), "
                + morph.morphBodiesRemoved() + " morph body/bodies, "
                + bodyguards + " bodyguard(s), "
                + deliveries + " boxed Verity, "
                + carried + " carried Verity, "
                + ascensionPlayers + " ascension link(s), and "
                + morph.huntGlowsCleared() + " hunt glow(s) cleared.").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Resets the player's motion and state fields, then removes the nine named effects one by one,
     * so any effect not listed stays on the player.
     */
    private static void clearLikelyAddonEffects(ServerPlayer player) {
        player.m_8127_();
        player.m_20153_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_20095_();

        player.m_21195_(MobEffects.f_19619_);     // glowing
        player.m_21195_(MobEffects.f_216964_);    // darkness
        player.m_21195_(MobEffects.f_19610_);     // blindness
        player.m_21195_(MobEffects.f_19596_);     // speed
        player.m_21195_(MobEffects.f_19597_);     // slowness
        player.m_21195_(MobEffects.f_19600_);     // strength
        player.m_21195_(MobEffects.f_19606_);     // resistance
        player.m_21195_(MobEffects.f_19605_);     // regeneration
        player.m_21195_(MobEffects.f_19613_);     // weakness
    }

    /**
     * The colour shows whether a normal Verity was found: aqua if so, yellow if not. The noun
     * follows the count, so 1 gives "1 morph body" and 0 or 3 give "morph bodies".
     */
    private static void recallEverything(ServerPlayer player) {
        int bodies = MorphSystem.recallMorphBodies(player);
        BodyguardSystem.recall(player);
        boolean verity = VerityControlService.recallNormalVerity(player);
        player.m_213846_(Component.m_237113_("Recall complete: normal Verity "
                + (verity ? "recalled" : "not found")
                + ", " + bodies + " morph bod" + (bodies == 1 ? "y" : "ies")
                + " moved.").m_130940_(verity ? ChatFormatting.AQUA : ChatFormatting.YELLOW));
    }

    /**
     * Unlike emergencyReset, this touches only the calling player's morph, bodyguards, cooldowns
     * and deliveries, though restoreGlobalDefaults still resets shared settings.
     */
    private static void restoreAllDefaults(ServerPlayer player) {
        AscensionSystem.recoverPlayer(player, false);
        // A morphed player is restored to itself; otherwise any bodies left behind without a
        // morphed owner are discarded.
        if (MorphSystem.isMorphed(player)) MorphSystem.restorePlayer(player, player);
        else MorphSystem.discardOrphanedBodies(player);
        BodyguardSystem.restoreAllDefaults(player);
        CooldownSettings.reset(player, CooldownGroup.MORPH);
        CooldownSettings.reset(player, CooldownGroup.ASCENDED);
        VerityDeliverySystem.restoreOwnedDeliveries(player);
        VerityControlService.restoreGlobalDefaults(player);
        player.m_213846_(Component.m_237113_("All Verity addon settings were restored to their defaults.").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Because emergencyReset runs first, the player gets two chat messages, and the cooldown
     * resets repeat harmlessly for the caller. Survival unlocks, visual and cooldown settings are
     * reset only for this player, while story lines, presets and item XP config are cleared
     * through their own services.
     */
    private static void resetAllSunnyData(ServerPlayer player) {
        emergencyReset(player);
        int storyLines = StoryLineService.clearAll(player);
        int presets = CustomPresetService.clear(player);
        SurvivalUnlocks.reset(player);
        AscensionVisualSettings.reset(player);
        CooldownSettings.reset(player, CooldownGroup.MORPH);
        CooldownSettings.reset(player, CooldownGroup.ASCENDED);
        // The server-wide item XP config is reset and then synced, so clients receive the new
        // values.
        AdminItemXpConfig.get(player.f_8924_).reset();
        AdminItemXpConfig.syncAll(player.f_8924_);
        player.m_213846_(Component.m_237113_("Sunny data reset: " + storyLines + " story line(s), " + presets + " custom preset slot(s), this player's survival unlocks, visual settings, cooldown settings, and item XP config restored.").m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Scans every entity in every level the server returns, so its cost grows with the number of
     * loaded entities.
     */
    private static void sendDebugReport(ServerPlayer player) {
        VerityControlData data = VerityControlData.get(player.m_284548_());
        BodyguardStatusSnapshot bodyguards = BodyguardSystem.statusFor(player);
        int normal = 0;
        int demons = 0;
        int bodies = 0;
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                // The order of checks means an entity is counted at most once: morph bodies first,
                // then Verity that are not head companions, then demons that are not bodyguards.
                // For example, one morph body, two Verity with one a head companion, and one
                // bodyguard demon give bodies 1, normal 1, demons 0.
                if (MorphSystem.isMorphBody(entity)) bodies++;
                else if (entity instanceof VerityEntity verity && !BodyguardSystem.isHeadCompanion(verity)) normal++;
                else if (entity instanceof VerityDemonEntity && !BodyguardSystem.isBodyguard(entity)) demons++;
            }
        }
        player.m_213846_(Component.m_237113_("=== Verity Addon Debug Report ===").m_130940_(ChatFormatting.GOLD));
        // Reports the mod version, the network protocol and whether a mod with the id "essential"
        // is loaded.
        player.m_213846_(Component.m_237113_("Sunny: v" + VerityUnlimitedItems.MOD_VERSION + " | protocol " + ControlNetwork.PROTOCOL_VERSION + " | Essential loaded: " + (ModList.get().isLoaded("essential") ? "yes" : "no")));
        player.m_213846_(Component.m_237113_("Dimension: " + player.m_284548_().m_46472_().m_135782_()));
        player.m_213846_(Component.m_237113_("Behavior: " + data.mode() + " | No Limits: " + data.noLimits() + " | Follow: " + data.following()));
        player.m_213846_(Component.m_237113_("Morph: " + MorphSystem.debugStatus(player)));
        player.m_213846_(Component.m_237113_("Ascension: " + (AscensionSystem.isActive(player) ? "ritual in progress" : AscensionSystem.isFused(player) ? "fused" : "inactive")));
        // Compares living bodyguards with the desired count, for example 2/3 when one of three has
        // died.
        player.m_213846_(Component.m_237113_("Bodyguards: " + bodyguards.aliveCount() + "/" + bodyguards.desiredCount() + " | Mode: " + bodyguards.mode().displayName() + " | Super: " + bodyguards.superMode()));
        player.m_213846_(Component.m_237113_("Entities: " + normal + " normal Verity, " + demons + " hostile demon(s), " + bodies + " morph body/bodies, " + VerityDeliverySystem.countDeliveries(player) + " active delivery box(es)."));
        // Shows the same mode value as the Behavior line, in gray.
        player.m_213846_(Component.m_237113_("Event: mode=" + data.mode() + " | controlled by Sunny runtime").m_130940_(ChatFormatting.GRAY));
    }
}
