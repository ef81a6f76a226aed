// Stand-in for Minecraft's network connection: only its channel, which the host sets for a connected client.
package net.minecraft.network;

public class Connection {
    private final Object channel;

    public Connection(Object channel) {
        this.channel = channel;
    }

    /** The transport channel; null when no client is attached. */
    public Object channel() { return channel; }
}
