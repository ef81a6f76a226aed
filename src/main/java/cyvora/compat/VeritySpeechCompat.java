/*
 * Decides whether an entity's normal speech should be suppressed and stops that speech, taking a
 * plain Object so callers need no compile-time type. The silence check consults
 * AscendedVeritySpeech for a link first, then MorphSystem for the audience, the entity's owner and
 * players sharing its level. Owner lookup, stopping and clearing the talking flag all go through
 * reflection by name, and every reflective failure is swallowed, so a missing member simply has no
 * effect.
 */
package cyvora.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import cyvora.control.AscendedVeritySpeech;
import cyvora.control.MorphSystem;

import varmite.verity.entity.verity.VerityEntity;

public final class VeritySpeechCompat {
    private VeritySpeechCompat() {
    }

    /**
     * Yields null for anything that is not an Entity, and shouldSilenceNormalVeritySpeech then
     * answers false.
     */
    public static Entity asEntity(Object verity) {
        return verity instanceof Entity entity ? entity : null;
    }

    /**
     * Never silences a Verity linked to an Ascended player. Otherwise returns
     * true when the audience or the Verity's owner is morphed, or when any
     * morphed player is in the same level as the Verity.
     */
    public static boolean shouldSilenceNormalVeritySpeech(Object verity, Player audience) {
        // The link check comes first so it overrides every morph rule below, including a morphed
        // audience.
        if (verity instanceof VerityEntity verityEntity
                && AscendedVeritySpeech.isLinkedVerity(verityEntity)) {
            return false;
        }

        if (audience instanceof ServerPlayer serverAudience && MorphSystem.isMorphed(serverAudience)) {
            return true;
        }

        Entity entity = asEntity(verity);
        if (entity == null) {
            return false;
        }
        // Without a server there is no player list to scan, so nothing is silenced.
        MinecraftServer server = entity.m_20194_();
        if (server == null) {
            return false;
        }

        // Resolved once before the loop; an empty result only disables the owner match, and the
        // same-level rule still applies.
        Optional<UUID> ownerId = ownerUuid(verity);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!MorphSystem.isMorphed(player)) {
                continue;
            }
            if (ownerId.isPresent() && ownerId.get().equals(player.m_20148_())) {
                return true;
            }
            // Levels are compared by reference, so a morphed player in a different level silences
            // nothing unless they are the owner.
            if (player.m_9236_() == entity.m_9236_()) {
                return true;
            }
        }
        return false;
    }

    public static void stopTalking(Object verity) {
        if (verity == null) {
            return;
        }
        // Both steps run independently: if there is no public stopTalking method, the public
        // clientIsTalking field is still cleared.
        invokeNoArgs(verity, "stopTalking");
        setBooleanField(verity, "clientIsTalking", false);
    }

    private static Optional<UUID> ownerUuid(Object verity) {
        if (verity == null) {
            return Optional.empty();
        }
        try {
            // getMethod finds only public methods, inherited ones included; any lookup or
            // invocation failure ends in Optional.empty().
            Method method = verity.getClass().getMethod("getOwnerUUID");
            Object result = method.invoke(verity);
            // Accepts either an Optional holding a UUID or a bare UUID; an empty Optional or any
            // other type falls through to empty.
            if (result instanceof Optional<?> optional) {
                Object value = optional.orElse(null);
                if (value instanceof UUID uuid) {
                    return Optional.of(uuid);
                }
            }
            if (result instanceof UUID uuid) {
                return Optional.of(uuid);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return Optional.empty();
    }

    private static void invokeNoArgs(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    private static void setBooleanField(Object target, String fieldName, boolean value) {
        try {
            // getField sees only public fields; a non-boolean field makes setBoolean throw, which
            // is swallowed just like a missing field.
            Field field = target.getClass().getField(fieldName);
            field.setBoolean(target, value);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }
}
