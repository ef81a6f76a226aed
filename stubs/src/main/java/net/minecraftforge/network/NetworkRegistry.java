// Stand-in for Minecraft's NetworkRegistry.
package net.minecraftforge.network;

public class NetworkRegistry {
}
