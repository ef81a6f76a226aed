package cyvora.control;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AdminItemXpCosts {
    private static final int STACK_SIZE = 64;

    private AdminItemXpCosts() {
    }

    // Levels = started stacks of 64 times the price per stack: 1 for minecraft items, modItemCost for any other namespace.
    public static int cost(Item item, ResourceLocation itemId, int count, int modItemCost) {
        int stacks = (Math.max(0, count) + STACK_SIZE - 1) / STACK_SIZE;
        return stacks * ("minecraft".equals(itemId.m_135827_()) ? 1 : modItemCost);
    }
}
