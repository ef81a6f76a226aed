// Stand-in for Minecraft's packet buffer: a growable byte buffer with a reader and a writer index.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void put(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) value;
    }

    private int take() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return data[readerIndex++] & 0xFF;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeBoolean(boolean value) { put(value ? 1 : 0); return this; }
    public boolean readBoolean() { return take() != 0; }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) put(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | take();
        return value;
    }

    public FriendlyByteBuf writeLong(long value) { writeInt((int) (value >>> 32)); return writeInt((int) value); }
    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }
    public FriendlyByteBuf writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            put((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            int b = take();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUtf(text, maxLength) */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Throws IllegalArgumentException and checks only the character count, while Minecraft
        // throws an encoder exception and also caps the UTF-8 bytes at three per allowed
        // character.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        // Allows up to four bytes per character and throws IllegalStateException, while Minecraft
        // allows three and throws a decoder exception.
        if (length > maxLength * 4 || length > readableBytes()) throw new IllegalStateException("String too long: " + length);
        String text = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (text.length() > maxLength) throw new IllegalStateException("String too long (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    /** readUUID */
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    /** writeNbt: a named root compound, or a single end byte (0) for null. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            put(0);
            return this;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.m_128941_(tag, new DataOutputStream(bytes));
            for (byte b : bytes.toByteArray()) put(b);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return this;
    }

    /** readNbt: null if an end byte was written. */
    public CompoundTag m_130260_() {
        if (readableBytes() == 0) throw new IndexOutOfBoundsException("read past the end of the buffer");
        if (data[readerIndex] == 0) {
            readerIndex++;
            return null;
        }
        InputStream remaining = new InputStream() {
            @Override
            public int read() {
                return readableBytes() > 0 ? take() : -1;
            }
        };
        try {
            // No size limit applies here, while Minecraft caps the NBT read from a buffer at 2 MiB
            // and wraps a read failure in an encoder exception.
            return NbtIo.m_128928_(new DataInputStream(remaining));
        } catch (IOException error) {
            throw new IllegalStateException("Bad NBT in buffer", error);
        }
    }
}
