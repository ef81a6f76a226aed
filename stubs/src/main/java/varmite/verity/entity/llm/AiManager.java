// Stand-in for the Verity mod's AI manager: no AI service is reachable, so each request is recorded.
package varmite.verity.entity.llm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import varmite.verity.entity.verity.VerityEntity;

public final class AiManager {
    /** A message someone asked Verity's AI to answer. */
    public record Request(VerityEntity verity, String message, ServerPlayer player) {
    }

    /** Every request made, in order. */
    public static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();

    private AiManager() {
    }

    public static void queryAI(VerityEntity verity, String message, ServerPlayer player) {
        REQUESTS.add(new Request(verity, message, player));
    }
}
