/*
 * Applies named admin presets for the operator who picked them: execute sends a
 * VerityUtilityAction to one private method per preset. Most presets write settings to the
 * VerityControlData got from the operator and copy the same values into ControlRuntime. They then
 * call mood, cinematic, bodyguard or karma services and end by sending the operator a coloured
 * chat confirmation. The saved data and the runtime copy are set by separate calls, so changing
 * one preset means editing both to keep them in step.
 */
package cyvora.control;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import varmite.verity.event.ModEvents;

public final class AdminPresetService {
    private AdminPresetService() {
    }

    /**
     * Actions without a preset case fall into the empty default, so a non-preset action changes
     * nothing and sends no message.
     */
    public static void execute(ServerPlayer operator, VerityUtilityAction action) {
        switch (action) {
            case PRESET_SAFE_TESTING -> safeTesting(operator);
            case PRESET_FRIEND_TROLL -> friendTroll(operator);
            case PRESET_FULL_CHAOS -> fullChaos(operator);
            case PRESET_CINEMATIC_HORROR -> cinematicHorror(operator);
            case PRESET_BODYGUARD_ARMY -> bodyguardArmy(operator);
            case PRESET_CREATOR_MODE -> creatorMode(operator);
            case PRESET_SURVIVAL_BALANCED -> survivalBalanced(operator);
            case PRESET_RESET_NORMAL -> resetNormal(operator);
            default -> {
            }
        }
    }

    /**
     * Stops any monster event first, passing false as the second argument, before switching on no
     * limits, switching off silent speech and setting karma to 20.
     */
    private static void safeTesting(ServerPlayer operator) {
        VerityControlService.stopMonsterEvent(operator, false);
        VerityControlData data = VerityControlData.get(operator.m_284548_());
        data.setNoLimits(true);
        data.setSilentSpeech(false);
        // ControlRuntime gets the same values just written to the data object; setting only one of
        // them would leave the two stores disagreeing.
        ControlRuntime.setNoLimits(true);
        ControlRuntime.setSilentSpeech(false);
        ModEvents.setAndSyncKarma(operator.f_8924_.m_129783_(), 20.0F);
        operator.m_213846_(Component.m_237113_("Preset loaded: Safe Testing. No limits on, karma high, event stopped.").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Writes no control data and no karma; it only adds a mood and a cinematic on top of whatever
     * state is current.
     */
    private static void friendTroll(ServerPlayer operator) {
        VerityMoodService.execute(operator, VerityUtilityAction.MOOD_CREEPY);
        CinematicService.execute(operator, VerityUtilityAction.CINEMATIC_WATCHED);
        operator.m_213846_(Component.m_237113_("Preset loaded: Friend Troll. Creepy mood, safe scares.").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Unlike safeTesting, it does not stop a running monster event before switching to HOSTILE
     * mode and dropping karma to 0.
     */
    private static void fullChaos(ServerPlayer operator) {
        VerityControlData data = VerityControlData.get(operator.m_284548_());
        data.setNoLimits(true);
        data.setMode(ControlMode.HOSTILE);
        data.setSilentSpeech(false);
        ControlRuntime.setNoLimits(true);
        ControlRuntime.setMode(ControlMode.HOSTILE);
        ControlRuntime.setSilentSpeech(false);
        ModEvents.setAndSyncKarma(operator.f_8924_.m_129783_(), 0.0F);
        CinematicService.horrorPulse(operator);
        operator.m_213846_(Component.m_237113_("Preset loaded: Full Chaos. Hostile mode, storm, blackout, no limits.").m_130940_(ChatFormatting.RED));
    }

    private static void cinematicHorror(ServerPlayer operator) {
        CinematicService.horrorPulse(operator);
        operator.m_213846_(Component.m_237113_("Preset loaded: Cinematic Horror.").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Defaults are restored before summon and the two toggle calls, so those calls act on the
     * default bodyguard settings rather than on earlier changes.
     */
    private static void bodyguardArmy(ServerPlayer operator) {
        BodyguardSystem.restoreAllDefaults(operator);
        BodyguardSystem.summon(operator, null);
        BodyguardSystem.toggleSuper(operator);
        BodyguardSystem.toggleProtectArea(operator);
        operator.m_213846_(Component.m_237113_("Preset loaded: Bodyguard Army. Guards are active, super, and holding an area.").m_130940_(ChatFormatting.GOLD));
    }

    private static void creatorMode(ServerPlayer operator) {
        VerityControlService.stopMonsterEvent(operator, false);
        VerityControlData data = VerityControlData.get(operator.m_284548_());
        data.setNoLimits(true);
        // Following is stored only in VerityControlData; no preset in this class calls a
        // ControlRuntime setter for it.
        data.setFollowing(true);
        data.setSilentSpeech(false);
        data.setMode(ControlMode.FRIENDLY);
        ControlRuntime.setNoLimits(true);
        ControlRuntime.setSilentSpeech(false);
        ControlRuntime.setMode(ControlMode.FRIENDLY);
        ModEvents.setAndSyncKarma(operator.f_8924_.m_129783_(), 20.0F);
        BodyguardSystem.restoreAllDefaults(operator);
        // Bodyguards are reset to defaults and then recalled, and only after that does the
        // LOOK_AT_ME cinematic run.
        BodyguardSystem.recall(operator);
        CinematicService.execute(operator, VerityUtilityAction.CINEMATIC_LOOK_AT_ME);
        operator.m_213846_(Component.m_237113_("Preset loaded: Creator Mode. Safe, clean and ready for recording.").m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Karma 10 sits between the 20 used by safeTesting and creatorMode and the 0 used by
     * fullChaos, and this preset switches no limits off rather than on.
     */
    private static void survivalBalanced(ServerPlayer operator) {
        VerityControlService.stopMonsterEvent(operator, false);
        VerityControlData data = VerityControlData.get(operator.m_284548_());
        data.setNoLimits(false);
        data.setFollowing(false);
        data.setSilentSpeech(false);
        data.setMode(ControlMode.VANILLA);
        ControlRuntime.setNoLimits(false);
        ControlRuntime.setSilentSpeech(false);
        ControlRuntime.setMode(ControlMode.VANILLA);
        ModEvents.setAndSyncKarma(operator.f_8924_.m_129783_(), 10.0F);
        BodyguardSystem.restoreAllDefaults(operator);
        operator.m_213846_(Component.m_237113_("Preset loaded: Survival Balanced. No limits off, normal mood, no active event.").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Hands the global reset to VerityControlService instead of setting fields one by one, then
     * restores bodyguard defaults and applies the normal mood.
     */
    private static void resetNormal(ServerPlayer operator) {
        VerityControlService.restoreGlobalDefaults(operator);
        BodyguardSystem.restoreAllDefaults(operator);
        VerityMoodService.execute(operator, VerityUtilityAction.MOOD_NORMAL);
        operator.m_213846_(Component.m_237113_("Preset loaded: Back to Normal.").m_130940_(ChatFormatting.YELLOW));
    }
}
