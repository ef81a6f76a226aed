// Stand-in for the Verity mod's companion entity.
package varmite.verity.entity.verity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class VerityEntity extends PathfinderMob {
    public boolean clientIsTalking;

    public VerityEntity(EntityType<? extends VerityEntity> type, Level level) {
        super(type, level);
    }
}
