// Stand-in for Minecraft's damage source: a kind of damage, the entity that dealt it and the one responsible.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity directEntity;
    private final Entity causingEntity;

    /** type: the damage type's name ("generic", "magic", "player"...); either entity may be null. */
    public DamageSource(String type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getEntity: the entity responsible */
    public Entity m_7639_() { return causingEntity; }
    /** getDirectEntity: the entity that dealt the damage (the arrow, or the attacker itself) */
    public Entity m_7640_() { return directEntity; }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
