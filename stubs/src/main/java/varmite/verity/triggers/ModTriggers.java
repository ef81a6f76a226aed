// Stand-in for the Verity mod's advancement triggers: each records the players it fired for.
package varmite.verity.triggers;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class ModTriggers {
    public static final Trigger UNBOX_VERITY_TRIGGER = new Trigger();

    private ModTriggers() {
    }

    public static final class Trigger {
        private final Set<UUID> triggered = ConcurrentHashMap.newKeySet();

        public void trigger(ServerPlayer player) {
            triggered.add(player.m_20148_());
        }
    }
}
