// Stand-in for Minecraft's ItemStack (the host; no registry serves it): an item, a count and an NBT tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count = 1;
    private CompoundTag tag;

    /** One of {@code item}; a null item (an id nothing is registered under) gives an empty stack. */
    public ItemStack(@Nullable Item item) {
        this.item = item;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public boolean isEmpty() {
        return m_41619_();
    }

    /** The item, or null for an empty stack. */
    public Item getItem() {
        // An empty stack gives null here, unlike Minecraft, which gives air for an empty stack.
        return m_41619_() ? null : item;
    }

    public boolean m_150930_(Item other) {
        return getItem() == other;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    /** The compound stored under {@code key} in this stack's tag, or null. */
    public CompoundTag m_41737_(String key) {
        Tag element = tag == null ? null : tag.m_128423_(key);
        return element instanceof CompoundTag compound ? compound : null;
    }

    public void m_41700_(String key, Tag element) {
        if (tag == null) tag = new CompoundTag();
        tag.m_128365_(key, element);
    }

    /** The host's use of the stack in {@code hand} (the player holds it there): the item decides. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return m_41619_() ? InteractionResultHolder.pass(this) : item.m_7203_(level, player, hand);
    }

    /** The host's use of the stack on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return m_41619_() ? InteractionResult.PASS : item.m_6225_(context);
    }
}
