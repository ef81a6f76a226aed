// Stand-in for Minecraft's RegisterKeyMappingsEvent.
package net.minecraftforge.client.event;

public class RegisterKeyMappingsEvent {
}
