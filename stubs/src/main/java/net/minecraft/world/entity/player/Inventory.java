// Stand-in for Minecraft's player inventory: 36 main slots, the off hand and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** items: the 36 main slots (0-8 are the hotbar) */
    public final List<ItemStack> f_35974_ = emptySlots(36);
    /** offhand */
    public final List<ItemStack> f_35976_ = emptySlots(1);
    /** selected: the hotbar slot in the main hand */
    public int f_35977_;

    private static List<ItemStack> emptySlots(int size) {
        ItemStack[] slots = new ItemStack[size];
        Arrays.fill(slots, ItemStack.f_41583_);
        return Arrays.asList(slots);
    }

    /**
     * add: tops up stacks of the same item (the selected slot, the off hand, then the rest), then fills empty
     * slots; the given stack shrinks by what was taken. True if anything was taken.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        topUp(f_35974_.get(f_35977_), stack);
        topUp(f_35976_.get(0), stack);
        for (ItemStack slot : f_35974_) topUp(slot, stack);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            int moved = Math.min(stack.m_41741_(), stack.m_41613_());
            ItemStack placed = stack.m_41777_();
            placed.m_41774_(placed.m_41613_() - moved);
            f_35974_.set(i, placed);
            stack.m_41774_(moved);
        }
        return stack.m_41613_() < before;
    }

    private static void topUp(ItemStack slot, ItemStack stack) {
        if (stack.m_41619_() || slot.m_41619_() || !ItemStack.m_150942_(slot, stack)) return;
        int moved = Math.min(slot.m_41741_() - slot.m_41613_(), stack.m_41613_());
        if (moved <= 0) return;
        slot.m_41769_(moved);
        stack.m_41774_(moved);
    }
}
