/*
 * Decides which survival unlock gates each control mode and utility action, and checks a player
 * against it. Every canUse method goes through canUse, which checks the panel unlock first and
 * then the specific unlock through SurvivalUnlocks.require, so a failed check also sends the
 * player a chat message. canOpenPanel is the exception: it checks without messaging and also
 * accepts the "survival" allowance from SunnyWorldTools.
 */
package cyvora.survival;

import net.minecraft.server.level.ServerPlayer;

import cyvora.control.ControlMode;
import cyvora.control.SunnyWorldTools;
import cyvora.control.VerityUtilityAction;

public final class SurvivalAccess {
    private SurvivalAccess() {
    }

    /**
     * Resolves the mode to an unlock and then checks it. For example, BODYGUARD_HEAL maps to
     * BODYGUARDS, so the player needs both PANEL and BODYGUARDS.
     */
    public static boolean canUseControl(ServerPlayer player, ControlMode mode) {
        return canUse(player, unlockForControl(mode));
    }

    public static boolean canUseUtility(ServerPlayer player, VerityUtilityAction action) {
        return canUse(player, unlockForUtility(action));
    }

    public static boolean canUseMorph(ServerPlayer player) {
        return canUse(player, SurvivalUnlock.MORPH);
    }

    public static boolean canUseAscension(ServerPlayer player) {
        return canUse(player, SurvivalUnlock.ASCENSION);
    }

    public static boolean canUseItems(ServerPlayer player) {
        return canUse(player, SurvivalUnlock.ITEMS);
    }

    public static boolean canUseSquad(ServerPlayer player) {
        return canUse(player, SurvivalUnlock.SQUAD);
    }

    public static boolean canUseAppearance(ServerPlayer player) {
        return canUse(player, SurvivalUnlock.APPEARANCE);
    }

    public static boolean canUseCooldowns(ServerPlayer player) {
        return canUse(player, SurvivalUnlock.COOLDOWNS);
    }

    /**
     * Uses has rather than require, so a player who lacks access gets no "Locked" chat message
     * from this check.
     */
    public static boolean canOpenPanel(ServerPlayer player) {
        return SurvivalUnlocks.has(player, SurvivalUnlock.PANEL) || SunnyWorldTools.isAllowed(player, "survival");
    }

    /**
     * The && short-circuits, so a player without PANEL is told only about the panel and not also
     * about the specific unlock. require accepts a null unlock as passing.
     */
    private static boolean canUse(ServerPlayer player, SurvivalUnlock unlock) {
        return SurvivalUnlocks.require(player, SurvivalUnlock.PANEL)
                && SurvivalUnlocks.require(player, unlock);
    }

    /**
     * A switch expression over an enum with no default must name every ControlMode constant to
     * compile, so a new mode needs a case here. A null mode throws NullPointerException instead of
     * returning null.
     */
    public static SurvivalUnlock unlockForControl(ControlMode mode) {
        return switch (mode) {
            case BODYGUARD_SUMMON, BODYGUARD_DISMISS, BODYGUARD_TOGGLE_HOLD, BODYGUARD_CYCLE_MODE, BODYGUARD_HEAL,
                    BODYGUARD_RECALL, BODYGUARD_CYCLE_FORMATION, BODYGUARD_CYCLE_RANGE, BODYGUARD_CYCLE_COUNT,
                    BODYGUARD_TOGGLE_SUPER -> SurvivalUnlock.BODYGUARDS;
            case TACTICS_FOCUS_TARGET, TACTICS_STOP_ATTACK, TACTICS_CYCLE_PRIORITY,
                    TACTICS_TOGGLE_PROTECT_AREA, TACTICS_TOGGLE_RESCUE, TACTICS_TOGGLE_SUPER_EFFECTS ->
                    SurvivalUnlock.TACTICAL;
            case APPEARANCE_PREVIOUS_FACE, APPEARANCE_NEXT_FACE, APPEARANCE_APPLY_HEAD_FACE,
                    APPEARANCE_CYCLE_PARTICLE_COLOR, APPEARANCE_TOGGLE_GLOW, APPEARANCE_RESTORE ->
                    SurvivalUnlock.APPEARANCE;
            case SQUAD_ADD_ALLY, SQUAD_REMOVE_ALLY, SQUAD_TOGGLE_PROTECT_ALLIES,
                    SQUAD_ASSIGN_GUARD_ONE, SQUAD_ASSIGN_GUARD_TWO, SQUAD_TOGGLE_ALLY_COMMANDS, SQUAD_CLEAR ->
                    SurvivalUnlock.SQUAD;
            // The mob stance modes, together with the no-limits and follow toggles, all fall under
            // BEHAVIOR.
            case VANILLA, NEUTRAL, HOSTILE, FRIENDLY, MONSTER, TOGGLE_NO_LIMITS, TOGGLE_FOLLOW ->
                    SurvivalUnlock.BEHAVIOR;
        };
    }

    /**
     * Same scheme as unlockForControl but for utility actions. For example, PRESET_SAVE_SLOT and
     * PRESET_LOAD_SLOT map to PRESETS, while DEBUG_REPORT maps to UTILITIES.
     */
    public static SurvivalUnlock unlockForUtility(VerityUtilityAction action) {
        return switch (action) {
            case PACK_MORPH_VERITY, SET_MORPH_FACE -> SurvivalUnlock.MORPH;
            case PRESET_SAFE_TESTING, PRESET_FRIEND_TROLL, PRESET_FULL_CHAOS,
                    PRESET_CINEMATIC_HORROR, PRESET_BODYGUARD_ARMY, PRESET_CREATOR_MODE,
                    PRESET_SURVIVAL_BALANCED, PRESET_RESET_NORMAL, PRESET_SAVE_SLOT, PRESET_LOAD_SLOT ->
                    SurvivalUnlock.PRESETS;
            case CINEMATIC_COUNTDOWN_THREE, CINEMATIC_COUNTDOWN_ONE, CINEMATIC_SUMMON_DEMON,
                    CINEMATIC_MIDNIGHT_STORM, CINEMATIC_BLACKOUT, CINEMATIC_THUNDER,
                    CINEMATIC_WHISPER, CINEMATIC_KNOCK, CINEMATIC_WATCHED,
                    CINEMATIC_PARTICLE_RING, CINEMATIC_LOOK_AT_ME, CINEMATIC_TOGGLE_FREEZE, CINEMATIC_CLEAR_SCENE,
                    CINEMATIC_SCENE_DOOR_HORROR, CINEMATIC_SCENE_HOUSE_INTRUDER,
                    CINEMATIC_SCENE_FOREST_STALKER, CINEMATIC_SCENE_FINAL_DAY,
                    CINEMATIC_SCENE_FAKE_PEACEFUL -> SurvivalUnlock.CINEMATICS;
            case BOX_VERITY, DELIVER_VERITY -> SurvivalUnlock.DELIVERY;
            case MOOD_NORMAL, MOOD_FRIENDLY, MOOD_CREEPY, MOOD_ANGRY, MOOD_SILENT, MOOD_OBSERVER ->
                    SurvivalUnlock.MOODS;
            case EMERGENCY_RESET, RECOVER_MORPH_BODIES, RECALL_EVERYTHING, STOP_MONSTER_EVENT,
                    RESTORE_ALL_DEFAULTS, RESET_ALL_SUNNY_DATA, DEBUG_REPORT -> SurvivalUnlock.UTILITIES;
            // These two actions share BEHAVIOR with the control stance modes, so that one unlock
            // opens both groups.
            case SET_KARMA, RECOVER_VERITY -> SurvivalUnlock.BEHAVIOR;
        };
    }
}
