// Stand-in for Minecraft's player Inventory (the host; no registry serves it): 36 slots, the selected one in the hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public int selected;

    /** Puts the stack in the first free slot; false when there is none. */
    public boolean add(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Unlike the game, this never merges into a matching stack.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }

    public ItemStack getSelected() { return items.get(selected); }
}
