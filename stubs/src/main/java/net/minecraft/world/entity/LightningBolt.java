// Stand-in for Minecraft's lightning bolt: an entity that may be only a visual effect.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    /**
     * This is only stored and nothing reads it, whereas in Minecraft it keeps the bolt from
     * setting fires or dealing damage.
     */
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** setVisualOnly */
    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
}
