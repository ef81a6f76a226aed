// Stand-in for Minecraft's LightningBolt.
package net.minecraft.world.entity;

public class LightningBolt {
}
