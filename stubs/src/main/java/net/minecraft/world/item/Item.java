// Stand-in for Minecraft's item: a stack size limit, a registry id once registered, and a use action.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private ResourceLocation registryId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** use: by default nothing happens and the held stack stays. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    /** getName(stack): the id's path in words ("ender_pearl" reads "Ender Pearl"); no language files here. */
    public Component m_7626_(ItemStack stack) {
        if (registryId == null) return Component.m_237113_("Unregistered Item");
        StringBuilder name = new StringBuilder();
        for (String word : registryId.m_135815_().split("[_/]")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }

    /** asItem */
    @Override
    public Item m_5456_() { return this; }

    /** The id the item registry gave this item (null until registered). */
    public ResourceLocation registryId() { return registryId; }

    /** Set by whoever registers the item (Items for vanilla ones, the Forge registry for mod items). */
    public void setRegistryId(ResourceLocation id) { this.registryId = id; }

    @Override public String toString() { return registryId == null ? "unregistered item" : registryId.toString(); }

    public static class Properties {
        private int maxStackSize = 64;
    }
}
