// Stand-in for Minecraft's NBT reader and writer: the binary format with a named (empty-named) root compound.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    /** write(tag, output) */
    public static void m_128941_(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.m_6434_(output);
    }

    /** read(input) */
    public static CompoundTag m_128928_(DataInput input) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        input.readUTF();
        return (CompoundTag) readPayload(type, input, 0);
    }

    private static Tag readPayload(byte type, DataInput input, int depth) throws IOException {
        // Too deep input fails with an IOException here, while Minecraft reports the same limit
        // with an unchecked exception.
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        switch (type) {
            case Tag.TAG_BYTE: return new NumericTag(type, input.readByte());
            case Tag.TAG_SHORT: return new NumericTag(type, input.readShort());
            case Tag.TAG_INT: return new NumericTag(type, input.readInt());
            case Tag.TAG_LONG: return new NumericTag(type, input.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(type, input.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(type, input.readDouble());
            case Tag.TAG_STRING: return StringTag.m_129297_(input.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = input.readInt();
                return new IntArrayTag(values);
            }
            case Tag.TAG_LIST: {
                byte elementType = input.readByte();
                int size = input.readInt();
                if (size < 0) throw new IOException("Negative list length");
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, input, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType = input.readByte(); entryType != 0; entryType = input.readByte()) {
                    String key = input.readUTF();
                    compound.m_128365_(key, readPayload(entryType, input, depth + 1));
                }
                return compound;
            }
            // Byte arrays and long arrays, which Minecraft reads, end up here and fail.
            default: throw new IOException("Unknown or unsupported NBT tag type " + type);
        }
    }
}
