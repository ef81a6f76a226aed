// Stand-in for Minecraft's numeric NBT tags (byte, int, long, float, double) in one class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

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
    /**
     * Gives the bare number, while Minecraft's text adds a type suffix, such as 1b for a byte or
     * 2L for a long.
     */
    @Override public String m_7916_() { return String.valueOf(value); }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        switch (type) {
            case TAG_BYTE -> output.writeByte(value.byteValue());
            case TAG_SHORT -> output.writeShort(value.shortValue());
            case TAG_INT -> output.writeInt(value.intValue());
            case TAG_LONG -> output.writeLong(value.longValue());
            case TAG_FLOAT -> output.writeFloat(value.floatValue());
            case TAG_DOUBLE -> output.writeDouble(value.doubleValue());
            default -> throw new IOException("Not a numeric tag type: " + type);
        }
    }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.type == type && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
