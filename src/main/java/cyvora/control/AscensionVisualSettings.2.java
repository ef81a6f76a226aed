package cyvora.control;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class AscensionVisualSettings {
    private static final String SHOW_WHITE_PARTICLES = "SunnyOpShowWhiteAscensionParticles";
    private static final String SHOW_LIGHTNING = "SunnyOpShowAscensionLightning";
    private static final String SHOW_FUSED_AURA = "SunnyOpShowFusedAura";

    private AscensionVisualSettings() {
    }

    public static void apply(ServerPlayer player, boolean whiteParticles, boolean lightning, boolean fusedAura) {
        CompoundTag data = player.getPersistentData();
        data.m_128379_(SHOW_WHITE_PARTICLES, whiteParticles);
        data.m_128379_(SHOW_LIGHTNING, lightning);
        data.m_128379_(SHOW_FUSED_AURA, fusedAura);
    }

    public static void reset(ServerPlayer player) {
        player.getPersistentData().m_128473_(SHOW_WHITE_PARTICLES);
        player.getPersistentData().m_128473_(SHOW_LIGHTNING);
        player.getPersistentData().m_128473_(SHOW_FUSED_AURA);
    }

    public static boolean showWhiteParticles(ServerPlayer player) {
        return get(player, SHOW_WHITE_PARTICLES, true);
    }

    public static boolean showLightning(ServerPlayer player) {
        return get(player, SHOW_LIGHTNING, true);
    }

    public static boolean showFusedAura(ServerPlayer player) {
        return get(player, SHOW_FUSED_AURA, true);
    }

    private static boolean get(ServerPlayer player, String key, boolean fallback) {
        CompoundTag data = player.getPersistentData();
        return data.m_128425_(key, 1) ? data.m_128471_(key) : fallback;
    }
}
