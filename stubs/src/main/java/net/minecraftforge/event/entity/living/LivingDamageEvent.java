// Stand-in for Minecraft's LivingDamageEvent.
package net.minecraftforge.event.entity.living;

public class LivingDamageEvent {
}
