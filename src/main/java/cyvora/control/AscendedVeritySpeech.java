package cyvora.control;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.entity.llm.AiManager;
import varmite.verity.entity.verity.VerityEntity;

@Mod.EventBusSubscriber(modid = "sunny_op_panel")
public final class AscendedVeritySpeech {
    // 16 blocks, squared.
    private static final double HEARING_RANGE_SQUARED = 16.0D * 16.0D;

    private AscendedVeritySpeech() {
    }

    public static boolean isLinkedVerity(VerityEntity verity) {
        if (verity == null || verity.m_20194_() == null) {
            return false;
        }

        for (ServerPlayer player : verity.m_20194_().m_6846_().m_11314_()) {
            if (AscensionSystem.isAscended(player) && AscensionSystem.linkedVerity(player) == verity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds which linked Verity, if any, should answer this player right now.
     * Only avatars in the speaker's current level whose owner is within hearing range qualify.
     */
    public static VerityEntity findRecipient(ServerPlayer speaker) {
        if (speaker == null || speaker.f_8924_ == null) {
            return null;
        }

        VerityEntity best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        String bestOwner = null;

        for (ServerPlayer owner : speaker.f_8924_.m_6846_().m_11314_()) {
            if (!AscensionSystem.isAscended(owner) || owner.m_9236_() != speaker.m_9236_()) {
                continue;
            }

            double distance = owner.m_20280_(speaker);
            if (distance > HEARING_RANGE_SQUARED) {
                continue;
            }

            VerityEntity verity = AscensionSystem.linkedVerity(owner);
            if (verity == null || !verity.m_6084_() || verity.m_9236_() != speaker.m_9236_()) {
                continue;
            }

            // Nearest owner wins; ties go to the lowest owner UUID string.
            String ownerId = owner.m_20148_().toString();
            if (distance < bestDistance || (distance == bestDistance && (bestOwner == null || ownerId.compareTo(bestOwner) < 0))) {
                best = verity;
                bestDistance = distance;
                bestOwner = ownerId;
            }
        }

        return best;
    }

    /**
     * Whether a raw chat line carries a Verity address and a linked Verity that can hear it exists.
     */
    public static boolean shouldSuppressNativeChat(ServerPlayer speaker, String message) {
        return VerityAddress.extract(message) != null
                && findRecipient(speaker) != null;
    }

    /*
     * Ordinary chat is left untouched: nothing here cancels a ServerChatEvent. An addressed line
     * is additionally handed to the nearest linked Verity's AI.
     */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // Silent speech mode keeps Verity out of chat entirely.
        if (ControlRuntime.silentSpeech()) {
            return;
        }

        String message = VerityAddress.extract(event.getRawText());
        if (message == null) {
            return;
        }

        VerityEntity verity = findRecipient(event.getPlayer());
        if (verity == null) {
            return;
        }

        verity.startTalking(80);
        AiManager.queryAI(verity, event.getPlayer().m_36316_().getName() + ": " + message, event.getPlayer());
    }
}
