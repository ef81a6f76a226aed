// Stand-in for the Verity mod's demon (monster form) entity: its behaviour state and hunt phase.
package varmite.verity.entity.demon;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class VerityDemonEntity extends PathfinderMob {
    private static final EntityDataAccessor<Boolean> IS_CLIMBING = new EntityDataAccessor<>(0);
    private static final EntityDataAccessor<Boolean> IS_EATING = new EntityDataAccessor<>(1);
    private static final EntityDataAccessor<Boolean> IS_GRABBING = new EntityDataAccessor<>(2);
    private static final EntityDataAccessor<Integer> GRABBED_ENTITY_ID = new EntityDataAccessor<>(3);

    private int demonState;
    private int huntPhase;

    public VerityDemonEntity(EntityType<? extends VerityDemonEntity> type, Level level) {
        super(type, level);
    }

    /** 0 idle, 1 hunting. */
    public void setDemonState(int demonState) {
        this.demonState = demonState;
    }

    public void setHuntPhase(int huntPhase) {
        this.huntPhase = huntPhase;
    }

    /** Plays the crawl animation for some ticks: animation only, nothing to keep. */
    public void forceCrawl(int ticks) {
    }

    /** Plays the attack animation: animation only, nothing to keep. */
    public void triggerAttack() {
    }
}
