// Stand-in for Forge's SimpleChannel: messages are encoded, decoded and handed to their handler in this one JVM.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** The server-side player of the local client: the sender of client-to-server messages. Set by the host. */
    public static Supplier<ServerPlayer> localServerPlayer = () -> null;

    private static final Queue<Runnable> SERVER_WORK = new ConcurrentLinkedQueue<>();
    private static final Queue<Runnable> CLIENT_WORK = new ConcurrentLinkedQueue<>();

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        messages.put(type, new Message<>(encoder, decoder, handler));
    }

    /** True when the connection is live (has a channel): this mod is on both ends. */
    public boolean isRemotePresent(Connection connection) {
        return connection != null && connection.channel() != null;
    }

    /** From the local client to the server: the handler runs with the local player as sender. */
    public <M> void sendToServer(M message) {
        deliver(message, new NetworkEvent.Context(localServerPlayer.get(), SERVER_WORK::add));
    }

    /** From the server to the clients the target names; only the local client exists. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.reachesLocalClient()) deliver(message, new NetworkEvent.Context(null, CLIENT_WORK::add));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registered.encoder().accept(message, buffer);
        M received = registered.decoder().apply(buffer);
        registered.handler().accept(received, () -> context);
    }

    /** True when player is the local client's player (any player when the host has not said which). */
    public static boolean isLocalPlayer(ServerPlayer player) {
        ServerPlayer local = localServerPlayer.get();
        return local == null || local == player;
    }

    /** Runs the work queued for the server by received messages, as the server's tick does. */
    public static void runServerWork() {
        drain(SERVER_WORK);
    }

    /** Runs the work queued for the client by received messages, as the client's tick does. */
    public static void runClientWork() {
        drain(CLIENT_WORK);
    }

    // Work queued while draining waits for the next tick.
    private static void drain(Queue<Runnable> queue) {
        for (int n = queue.size(); n > 0; n--) {
            Runnable task = queue.poll();
            if (task == null) return;
            task.run();
        }
    }
}
