// Stand-in for the Verity mod's items: Verity as an item (the carry token).
package varmite.verity.environment.items;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "verity");
    public static final RegistryObject<Item> VERITY_ITEM = ITEMS.register("verity", () -> new Item(new Item.Properties()));

    private ModItems() {
    }
}
