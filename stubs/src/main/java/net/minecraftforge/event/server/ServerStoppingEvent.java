// Stand-in for Minecraft's ServerStoppingEvent.
package net.minecraftforge.event.server;

public class ServerStoppingEvent {
}
