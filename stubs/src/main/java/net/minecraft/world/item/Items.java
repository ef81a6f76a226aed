// Stand-in for Minecraft's items: air (as the mod checks for it) and a diamond for the console's give; kept by id.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Items {
    private static final Map<ResourceLocation, Item> BY_ID = new LinkedHashMap<>();

    /** AIR */
    public static final Item f_41852_ = register("air");
    /** DIAMOND */
    public static final Item f_42415_ = register("diamond");

    private static Item register(String path) {
        Item item = new Item(new Item.Properties());
        item.setRegistryId(new ResourceLocation(path));
        BY_ID.put(item.registryId(), item);
        return item;
    }

    /** Every item above by its id (minecraft:air, minecraft:diamond), for the item registry to start from. */
    public static Map<ResourceLocation, Item> byId() {
        return Collections.unmodifiableMap(BY_ID);
    }
}
