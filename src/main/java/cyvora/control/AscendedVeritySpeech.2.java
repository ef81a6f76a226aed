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
    private static final double HEARING_RANGE_SQUARED = 256.0D;

    private AscendedVeritySpeech() {
    }

    public static boolean isLinkedVerity(VerityEntity candidate) {
        if (candidate == null || candidate.m_20194_() == null) {
            return false;
        }
        for (ServerPlayer player : candidate.m_20194_().m_6846_().m_11314_()) {
            if (AscensionSystem.isAscended(player) && AscensionSystem.linkedVerity(player) == candidate) {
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
        String bestOwnerId = null;
        for (ServerPlayer player : speaker.f_8924_.m_6846_().m_11314_()) {
            if (!AscensionSystem.isAscended(player) || player.m_9236_() != speaker.m_9236_()) {
                continue;
            }
            double distance = player.m_20280_(speaker);
            if (distance > HEARING_RANGE_SQUARED) {
                continue;
            }
            VerityEntity verity = AscensionSystem.linkedVerity(player);
            if (verity == null || !verity.m_6084_() || verity.m_9236_() != speaker.m_9236_()) {
                continue;
            }
            String ownerId = player.m_20148_().toString();
            // On equal distance the smaller owner UUID wins, so the choice stays deterministic.
            if (distance < bestDistance
                    || (distance == bestDistance && (bestOwnerId == null || ownerId.compareTo(bestOwnerId) < 0))) {
                best = verity;
                bestDistance = distance;
                bestOwnerId = ownerId;
            }
        }
        return best;
    }

    /**
     * Whether a raw chat line carries a Verity address and a linked Verity that can hear it exists.
     */
    public static boolean shouldSuppressNativeChat(ServerPlayer speaker, String text) {
        return VerityAddress.extract(text) != null && findRecipient(speaker) != null;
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
        String request = VerityAddress.extract(event.getRawText());
        if (request == null) {
            return;
        }
        VerityEntity verity = findRecipient(event.getPlayer());
        if (verity == null) {
            return;
        }
        verity.startTalking(80);
        AiManager.queryAI(verity, event.getPlayer().m_36316_().getName() + ": " + request, event.getPlayer());
    }
}
