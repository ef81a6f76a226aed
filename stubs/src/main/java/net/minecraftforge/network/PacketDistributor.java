// Stand-in for Forge's PacketDistributor: who a server-to-client message goes to. Here only the one local client listens.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.simple.SimpleChannel;

public final class PacketDistributor<T> {
    /** To one player: reaches the local client when that player is the local player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(SimpleChannel::isLocalPlayer);
    /** To everyone tracking an entity, and the entity itself: the local client once. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> true);

    private final Predicate<T> reachesLocalClient;

    private PacketDistributor(Predicate<T> reachesLocalClient) {
        this.reachesLocalClient = reachesLocalClient;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> reachesLocalClient.test(input.get()));
    }

    public static final class PacketTarget {
        private final Supplier<Boolean> reachesLocalClient;

        private PacketTarget(Supplier<Boolean> reachesLocalClient) {
            this.reachesLocalClient = reachesLocalClient;
        }

        public boolean reachesLocalClient() {
            return reachesLocalClient.get();
        }
    }
}
