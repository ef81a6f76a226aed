// Stand-in for Minecraft's NBT list tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override public Tag get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }
    @Override public Tag set(int index, Tag tag) { return items.set(index, tag); }
    /**
     * Accepts a tag of any type, while Minecraft's list throws when a tag's type differs from its
     * element type.
     */
    @Override public void add(int index, Tag tag) { items.add(index, tag); }
    @Override public Tag remove(int index) { return items.remove(index); }

    /** getCompound */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** getString */
    public String m_128778_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof StringTag tag ? tag.m_7916_() : "";
    }

    byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).m_7060_();
    }

    @Override public byte m_7060_() { return TAG_LIST; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : items) copy.items.add(tag.m_6426_());
        return copy;
    }

    @Override public String m_7916_() { return items.toString(); }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeByte(elementType());
        output.writeInt(items.size());
        for (Tag tag : items) tag.m_6434_(output);
    }
}
