/*
 * Puts every Verity into a preset mood on the server. execute maps each of six mood actions to a
 * mode, a silence flag, a karma value and a face. apply writes these into the saved control data
 * and the runtime flags, syncs karma, repaints faces and messages the operator. Any other action
 * falls through and changes nothing.
 */
package cyvora.control;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.event.ModEvents;

public final class VerityMoodService {
    private VerityMoodService() {
    }

    public static void execute(ServerPlayer operator, VerityUtilityAction action) {
        switch (action) {
            case MOOD_NORMAL -> apply(operator, ControlMode.VANILLA, false, 10.0F, "happy",
                    "Mood: normal.", ChatFormatting.YELLOW);
            case MOOD_FRIENDLY -> apply(operator, ControlMode.FRIENDLY, false, 20.0F, "happy_talking",
                    "Mood: friendly.", ChatFormatting.GREEN);
            case MOOD_CREEPY -> apply(operator, ControlMode.VANILLA, false, 6.0F, "serious_3",
                    "Mood: creepy.", ChatFormatting.DARK_PURPLE);
            case MOOD_ANGRY -> apply(operator, ControlMode.HOSTILE, false, 0.0F, "smiling_evil",
                    "Mood: angry.", ChatFormatting.RED);
            case MOOD_SILENT -> apply(operator, ControlMode.VANILLA, true, 10.0F, "neutral",
                    "Mood: silent. Verity will stop talking.", ChatFormatting.GRAY);
            case MOOD_OBSERVER -> apply(operator, ControlMode.VANILLA, false, 12.0F, "neutral_talking",
                    "Mood: observer.", ChatFormatting.AQUA);
            default -> {
            }
        }
    }

    private static void apply(ServerPlayer operator, ControlMode mode, boolean silent, float karma, String face, String message, ChatFormatting color) {
        // Only the angry preset leaves a running monster event alone; every other mood ends it
        // before the new mode is stored.
        if (mode != ControlMode.HOSTILE) {
            VerityControlService.stopMonsterEvent(operator, false);
        }
        VerityControlData data = VerityControlData.get(operator.m_284548_());
        data.setMode(mode);
        data.setSilentSpeech(silent);
        // Observer is the only preset pairing VANILLA with neutral_talking, so following is
        // switched off just for that mood.
        if (mode == ControlMode.VANILLA && "neutral_talking".equals(face)) {
            data.setFollowing(false);
        }
        // The runtime copy receives the same mode and silence flag written to the saved data just
        // above.
        ControlRuntime.setMode(mode);
        ControlRuntime.setSilentSpeech(silent);
        ModEvents.setAndSyncKarma(operator.f_8924_.m_129783_(), karma);
        // Calm covers friendly and silent moods: MOOD_SILENT passes silent true, so calm is true
        // even though its mode is VANILLA.
        setAllNormalFaces(operator, face, mode == ControlMode.FRIENDLY || silent);
        operator.m_213846_(Component.m_237113_(message).m_130940_(color));
    }

    private static void setAllNormalFaces(ServerPlayer operator, String face, boolean calm) {
        for (ServerLevel level : operator.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                // Morph bodies, head companions and boxed Verities are skipped, so they keep their
                // current face and state.
                if (entity instanceof VerityEntity verity && !MorphSystem.isMorphBody(verity) && !BodyguardSystem.isHeadCompanion(verity) && !VerityDeliverySystem.isBoxed(verity)) {
                    // For calm moods the monstrous form is turned off before the face is set.
                    if (calm) {
                        verity.setMonstrous(false);
                        verity.m_6710_(null);
                        verity.m_21573_().m_26573_();
                    }
                    try {
                        verity.setVariant(face);
                    } catch (RuntimeException ignored) {
                        verity.setVariant("happy");
                    }
                }
            }
        }
    }
}
