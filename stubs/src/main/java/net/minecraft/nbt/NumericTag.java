// Stand-in for Minecraft's numeric NBT tags (byte, int, long, float, double) in one class.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final byte type;
    private final Number value;

    NumericTag(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    Number value() {
        return value;
    }

    @Override public byte m_7060_() { return type; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return String.valueOf(value); }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.type == type && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
