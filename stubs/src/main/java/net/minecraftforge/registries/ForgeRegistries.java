// Stand-in for Forge's ForgeRegistries: the item registry, holding vanilla items and the mods' items.
package net.minecraftforge.registries;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Items::byId, Item::setRegistryId);

    private ForgeRegistries() {
    }
}
