// Stand-in for Minecraft's entity type: an id, a factory and the size of its entities.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** LIGHTNING_BOLT */
    public static final EntityType<LightningBolt> f_20465_ =
            new EntityType<>(new ResourceLocation("lightning_bolt"), LightningBolt::new, 0.0F, 0.0F);

    private final ResourceLocation id;
    private final BiFunction<EntityType<T>, Level, T> factory;
    final float width;
    final float height;

    /** A type of humanoid size (0.6 x 1.8 blocks). */
    public EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory) {
        this(id, factory, 0.6F, 1.8F);
    }

    public EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public ResourceLocation id() {
        return id;
    }

    /** create(level) */
    public T m_20615_(Level level) {
        return factory.apply(this, level);
    }

    /** The name entities of this type show without a custom name: "zombie_villager" gives "Zombie Villager". */
    Component name() {
        StringBuilder name = new StringBuilder();
        for (String word : id.m_135815_().split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }
}
