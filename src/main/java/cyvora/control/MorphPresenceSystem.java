/*
 * Recognises presence entities and finds or removes the one linked to a player. An entity counts
 * as a presence if its persistent data sets TAG_PRESENCE or its m_7770_() text starts with
 * CLIENT_MARKER. Its owner is read from TAG_OWNER, or else from the UUID text after that marker.
 * The player's own persistent data keeps the presence id under PREF_PRESENCE, which find()
 * resolves and remove() clears.
 */
package cyvora.control;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class MorphPresenceSystem {
    public static final String TAG_PRESENCE = "SunnyMorphPresence";

    public static final String TAG_OWNER = "SunnyMorphPresenceOwner";

    private static final String CLIENT_MARKER = "[SunnyMorphPresence]:";
    private static final String PREF_PRESENCE = "SunnyMorphPresenceId";

    private MorphPresenceSystem() {
    }

    public static boolean isPresence(Entity entity) {
        return entity != null
                && (entity.getPersistentData().m_128471_(TAG_PRESENCE)
                || entity.m_7770_() != null
                && entity.m_7770_().getString().startsWith(CLIENT_MARKER));
    }

    public static UUID ownerId(Entity entity) {
        if (entity == null) {
            return null;
        }

        CompoundTag data = entity.getPersistentData();
        if (data.m_128403_(TAG_OWNER)) {
            return data.m_128342_(TAG_OWNER);
        }

        // A null m_7770_() counts as empty text, so the marker check fails and no owner is
        // returned.
        String name = entity.m_7770_() == null ? "" : entity.m_7770_().getString();
        if (!name.startsWith(CLIENT_MARKER)) {
            return null;
        }

        try {
            return UUID.fromString(name.substring(CLIENT_MARKER.length()));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    public static Entity find(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(PREF_PRESENCE)) {
            return null;
        }

        UUID id = data.m_128342_(PREF_PRESENCE);
        // Each level is searched for the stored id. A match counts only if it is still a presence,
        // passes m_6084_(), and its TAG_OWNER equals this player's UUID; otherwise a stale id
        // yields null.
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (isPresence(entity)
                    && entity.m_6084_()
                    && player.m_20148_().equals(entity.getPersistentData().m_128342_(TAG_OWNER))) {
                return entity;
            }
        }

        return null;
    }

    public static void remove(ServerPlayer player) {
        // This is read before PREF_PRESENCE is cleared below, since the m_6842_ reset depends on
        // it.
        boolean hadPresence = player.getPersistentData().m_128403_(PREF_PRESENCE);
        Entity presence = find(player);
        if (presence != null) {
            presence.m_146870_();
        }

        player.getPersistentData().m_128473_(PREF_PRESENCE);
        if (hadPresence && MorphSystem.isMorphed(player)) {
            player.m_6842_(false);
        }
    }
}
