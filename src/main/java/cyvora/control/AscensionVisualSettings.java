/*
 * Stores three per-player ascension visual toggles as flags in the player's persistent data and
 * reads them back. apply writes all three at once and reset removes them. Each reader goes through
 * get, which yields true whenever a flag has not been written, so after a reset the player sees
 * every effect again.
 */
package cyvora.control;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class AscensionVisualSettings {
    private static final String SHOW_WHITE_PARTICLES =
            "SunnyOpShowWhiteAscensionParticles";

    private static final String SHOW_LIGHTNING =
            "SunnyOpShowAscensionLightning";

    private static final String SHOW_FUSED_AURA =
            "SunnyOpShowFusedAura";

    private AscensionVisualSettings() {
    }

    /**
     * All three flags are written on every call, so changing one toggle means passing the current
     * values of the other two.
     */
    public static void apply(
            ServerPlayer player,
            boolean showWhiteParticles,
            boolean showLightning,
            boolean showFusedAura
    ) {
        CompoundTag data = player.getPersistentData();

        data.m_128379_(
                SHOW_WHITE_PARTICLES,
                showWhiteParticles
        );

        data.m_128379_(
                SHOW_LIGHTNING,
                showLightning
        );

        data.m_128379_(
                SHOW_FUSED_AURA,
                showFusedAura
        );
    }

    public static void reset(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();

        data.m_128473_(SHOW_WHITE_PARTICLES);
        data.m_128473_(SHOW_LIGHTNING);
        data.m_128473_(SHOW_FUSED_AURA);
    }

    /**
     * The default is true, so a player who never configured anything sees white particles; the
     * other two readers use the same default.
     */
    public static boolean showWhiteParticles(ServerPlayer player) {
        return get(player, SHOW_WHITE_PARTICLES, true);
    }

    public static boolean showLightning(ServerPlayer player) {
        return get(player, SHOW_LIGHTNING, true);
    }

    public static boolean showFusedAura(ServerPlayer player) {
        return get(player, SHOW_FUSED_AURA, true);
    }

    private static boolean get(
            ServerPlayer player,
            String key,
            boolean fallback
    ) {
        CompoundTag data = player.getPersistentData();

        // A key that is absent, or that fails the check against Tag.TAG_BYTE, returns the fallback
        // instead of the stored value.
        return data.m_128425_(key, Tag.TAG_BYTE)
                ? data.m_128471_(key)
                : fallback;
    }
}
