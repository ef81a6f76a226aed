// Stand-in for Forge's network event; its Context is what a message handler receives.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private final Consumer<Runnable> workQueue;
        private boolean packetHandled;

        /** sender: the server player for client-to-server, null for server-to-client. */
        public Context(ServerPlayer sender, Consumer<Runnable> workQueue) {
            this.sender = sender;
            this.workQueue = workQueue;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the task on the receiving side at its next tick. */
        public void enqueueWork(Runnable task) {
            workQueue.accept(task);
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
