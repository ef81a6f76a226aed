// Stand-in for Minecraft's item entity: a dropped item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = new EntityType<>(new ResourceLocation("item"),
            (type, level) -> new ItemEntity(level, 0.0D, 0.0D, 0.0D, ItemStack.f_41583_), 0.25F, 0.25F);
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(TYPE, level);
        // Unlike Minecraft, which gives a dropped item a small random starting motion, this stub
        // only sets the position.
        m_6034_(x, y, z);
        this.item = item;
    }

    /** getItem */
    public ItemStack m_32055_() { return item; }
}
