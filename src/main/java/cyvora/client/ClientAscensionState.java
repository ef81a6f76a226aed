/*
 * Client-side store of each player's ascension state, keyed by player UUID and filled from server
 * syncs through accept. Between syncs an active state keeps advancing its timeline locally using
 * elapsed wall-clock time. Renderers query it to decide when to show eyes or hide the linked
 * entity.
 */
package cyvora.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cyvora.control.AscensionSystem;

public final class ClientAscensionState {
    public record State(
            UUID verityId,
            boolean active,
            boolean fused,
            int timelineTickAtSync,
            float bodyYaw,
            long receivedAtNanos
    ) {
        public int timelineTick() {
            if (!this.active) {
                return this.timelineTickAtSync;
            }
            // At 50,000,000 ns per tick (20 per second), a state synced at tick 100 that is read
            // 1.2 s later gives 100 + 24 = 124. The max guard keeps a negative difference from
            // lowering the tick.
            long elapsedTicks = Math.max(0L, (System.nanoTime() - this.receivedAtNanos) / 50_000_000L);
            return this.timelineTickAtSync + (int) elapsedTicks;
        }
    }

    /**
     * A concurrent map, because syncs and render reads may run on different threads.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private ClientAscensionState() {
    }

    public static void accept(
            UUID playerId,
            UUID verityId,
            boolean active,
            boolean fused,
            int timelineTick,
            float bodyYaw
    ) {
        // A state that is neither active nor fused carries nothing to draw, so it is dropped
        // rather than stored.
        if (!active && !fused) {
            STATES.remove(playerId);
        } else {
            STATES.put(playerId, new State(verityId, active, fused, timelineTick, bodyYaw, System.nanoTime()));
        }
    }

    public static State get(UUID playerId) {
        return STATES.get(playerId);
    }

    /**
     * Linear scan over all players. If several states share one verityId, whichever the map yields
     * first is returned.
     */
    public static State getByVerity(UUID verityId) {
        for (State state : STATES.values()) {
            if (state.verityId().equals(verityId)) {
                return state;
            }
        }
        return null;
    }

    public static boolean shouldHideVerity(UUID verityId) {
        State state = getByVerity(verityId);
        return state != null && (state.fused()
                || (state.active() && state.timelineTick() >= AscensionSystem.FUSION_TICK));
    }

    public static void clear() {
        STATES.clear();
    }
}
