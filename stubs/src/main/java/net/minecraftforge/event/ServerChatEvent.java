// Stand-in for Minecraft's ServerChatEvent.
package net.minecraftforge.event;

public class ServerChatEvent {
}
