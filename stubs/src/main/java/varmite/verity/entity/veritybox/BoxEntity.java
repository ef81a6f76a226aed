// Stand-in for the Verity mod's box entity (Verity packed in a box); opening it is recorded.
package varmite.verity.entity.veritybox;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BoxEntity extends Entity {
    public static final EntityDataAccessor<Boolean> HAS_CLICKED = new EntityDataAccessor<>(0);

    private boolean opening;

    public BoxEntity(EntityType<? extends BoxEntity> type, Level level) {
        super(type, level);
    }

    /** Starts opening the box. */
    public void triggerOpen() {
        opening = true;
    }
}
