// Stand-in for Minecraft's NBT compound tag: a string-keyed map of tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so keys, text and written bytes follow put order, while Minecraft's
     * compound uses a hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    /** put */
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, new NumericTag((byte) TAG_BYTE, (byte) (value ? 1 : 0))); }
    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new NumericTag((byte) TAG_INT, value)); }
    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, new NumericTag((byte) TAG_LONG, value)); }
    /** putFloat */
    public void m_128350_(String key, float value) { tags.put(key, new NumericTag((byte) TAG_FLOAT, value)); }
    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, new NumericTag((byte) TAG_DOUBLE, value)); }
    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    /** putUUID */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits(), least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }
    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains, of a type (99: any number) */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.m_7060_() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }
    /** hasUUID */
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag tag && tag.m_128648_().length == 4; }
    /** getUUID: the four ints under the key (a missing key fails, as in the game) */
    public UUID m_128342_(String key) {
        int[] ints = ((IntArrayTag) tags.get(key)).m_128648_();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.value() : 0;
    }

    /** getBoolean */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }
    /** getLong */
    public long m_128454_(String key) { return number(key).longValue(); }
    /** getFloat */
    public float m_128457_(String key) { return number(key).floatValue(); }
    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }
    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag tag ? tag.m_7916_() : ""; }
    /** getCompound */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }
    /** getList, of an element type */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType)) return list;
        return new ListTag();
    }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }
    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }
    /** size */
    public int m_128440_() { return tags.size(); }
    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    /**
     * Gives Java map text such as {a=1}, while Minecraft's getAsString writes SNBT with type
     * suffixes, such as {a:1b}.
     */
    @Override public String m_7916_() { return tags.toString(); }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().m_7060_());
            output.writeUTF(entry.getKey());
            entry.getValue().m_6434_(output);
        }
        output.writeByte(0);
    }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
