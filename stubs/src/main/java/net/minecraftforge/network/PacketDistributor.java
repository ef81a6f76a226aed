// Stand-in for Minecraft's PacketDistributor.
package net.minecraftforge.network;

public class PacketDistributor {
}
