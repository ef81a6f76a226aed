// Stand-in for Minecraft's LivingDeathEvent.
package net.minecraftforge.event.entity.living;

public class LivingDeathEvent {
}
