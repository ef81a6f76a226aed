/*
 * Keeps the latest morph snapshot for each player on the client, keyed by player UUID in a
 * concurrent map. accept either replaces a player's snapshot, stamping it with System.nanoTime(),
 * or removes it when the player is no longer active. get returns that snapshot, or null when none
 * is held. The record's countdown accessors subtract the ticks that have passed since receipt, so
 * cooldowns and timers keep falling between updates.
 */
package cyvora.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientMorphState {
    public record State(String form, String face, boolean eating, int grabbedEntityId, int grabCarrierEntityId,
            boolean hunting, String huntTargetName, boolean predatorVision, int pounceCooldownAtSync,
            int roarCooldownAtSync, int rageAtSync, boolean rageActive, int rageTicksAtSync,
            boolean panicActive, int panicTicksAtSync, int voiceTicksAtSync, long receivedAtNanos) {
        public boolean isSpeaking() {
            // Only a VERITY form can be speaking, and only while the voice countdown is above
            // zero.
            return "VERITY".equals(this.form) && this.remaining(this.voiceTicksAtSync) > 0;
        }

        public int pounceCooldownTicks() {
            return this.remaining(this.pounceCooldownAtSync);
        }

        public int roarCooldownTicks() {
            return this.remaining(this.roarCooldownAtSync);
        }

        public int rageTicks() {
            return this.remaining(this.rageTicksAtSync);
        }

        public int panicTicks() {
            return this.remaining(this.panicTicksAtSync);
        }

        // Counts down the synced tick value using wall time, 50 ms per tick.
        private int remaining(int ticksAtSync) {
            // Whole ticks since receipt, 50 ms each; 120 ms gives 120_000_000 / 50_000_000 = 2.
            // The outer max stops a negative difference from adding ticks back.
            long elapsedTicks = Math.max(0L, (System.nanoTime() - this.receivedAtNanos) / 50_000_000L);
            // With 5 ticks at sync and 2 elapsed this returns 3. It stops at 0 once the countdown
            // runs out.
            return (int) Math.max(0L, ticksAtSync - elapsedTicks);
        }
    }

    /**
     * ConcurrentHashMap lets accept and get touch the map from different threads without extra
     * locking.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private ClientMorphState() {
    }

    public static void accept(UUID playerId, boolean active, String form, String face, boolean eating,
            int grabbedEntityId, int grabCarrierEntityId, boolean hunting, String huntTargetName,
            boolean predatorVision, int pounceCooldownTicks, int roarCooldownTicks, int rage,
            boolean rageActive, int rageTicks, boolean panicActive, int panicTicks, int voiceTicks) {
        if (active) {
            // rage is stored as given and is not counted down; only the tick fields read through
            // remaining() fall with time.
            STATES.put(playerId, new State(form, face, eating, grabbedEntityId, grabCarrierEntityId, hunting,
                    huntTargetName, predatorVision, pounceCooldownTicks, roarCooldownTicks, rage, rageActive,
                    rageTicks, panicActive, panicTicks, voiceTicks, System.nanoTime()));
        } else {
            // After removal get returns null, which QuickWheelScreen reads as "not morphed".
            STATES.remove(playerId);
        }
    }

    public static State get(UUID playerId) {
        return STATES.get(playerId);
    }
}
