// Stand-in for Minecraft's mob: an entity with AI whose navigation, look control and target record what they are told.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private final LookControl lookControl = new LookControl();
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }
    /** getLookControl */
    public LookControl m_21563_() { return lookControl; }
    /** getTarget */
    public LivingEntity m_5448_() { return target; }
    /** setTarget */
    public void m_6710_(LivingEntity target) { this.target = target; }
    /** isNoAi */
    public boolean m_21525_() { return noAi; }
    /** setNoAi */
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    /** setPersistenceRequired */
    public void m_21530_() { this.persistenceRequired = true; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only NoAI and PersistenceRequired are saved and loaded here, whereas Minecraft's Mob
        // also saves its equipment, drop chances, leash and other state.
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.m_128471_("NoAI");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
