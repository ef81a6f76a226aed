/*
 * Sends a packet over ControlNetwork.CHANNEL only when a connection exists and reports the channel
 * present on the remote side, and returns whether it was sent. On any failure it instead shows a
 * notice that the server lacks the panel, throttled to once every 2.5 seconds through shared
 * static state.
 */
package cyvora.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;

import cyvora.network.ControlNetwork;

public final class ClientNetworkBridge {
    /**
     * Epoch milliseconds of the last notice; starting at 0 lets the first failure pass the
     * throttle.
     */
    private static long lastMissingServerNoticeMs;

    private ClientNetworkBridge() {
    }

    public static boolean sendToServer(Object packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91403_() == null) {
            return false;
        }

        Connection connection = minecraft.m_91403_().m_104910_();
        // A null connection, or a server without the channel, falls through to the notice rather
        // than sending.
        if (connection != null && ControlNetwork.CHANNEL.isRemotePresent(connection)) {
            ControlNetwork.CHANNEL.sendToServer(packet);
            return true;
        }

        showMissingServerNotice(minecraft);
        return false;
    }

    private static void showMissingServerNotice(Minecraft minecraft) {
        long now = System.currentTimeMillis();
        // Example: after a notice at 1000 ms, a failure at 2000 ms is skipped, while one at 3600
        // ms shows and resets the stamp.
        if (now - lastMissingServerNoticeMs < 2500L) {
            return;
        }
        lastMissingServerNoticeMs = now;

        // The stamp is set before this check, so a notice dropped because f_91074_ is null still
        // starts the wait.
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(Component.m_237113_(
                    "Sunny's OP Panel is not installed on this server.").m_130938_(style -> style.m_178520_(0xFFD966)), true);
        }
    }
}
