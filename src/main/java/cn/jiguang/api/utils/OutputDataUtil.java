/*
 * Builds a packet by appending big-endian fields at a running position in a buffer sized once at
 * construction. A field written earlier can be patched later, and toByteArray copies out the
 * written part.
 */
package cn.jiguang.api.utils;

/**
 * Writes big-endian unsigned fields into a packet buffer of fixed capacity.
 */
public class OutputDataUtil {
    private final byte[] buffer;
    private int position = 0;

    public OutputDataUtil(int capacity) {
        buffer = new byte[capacity];
    }

    /**
     * Emits the low size bytes of value, most significant first; writeU16(0x1234) writes 0x12 then
     * 0x34. Higher bits are dropped, and writing past capacity throws
     * ArrayIndexOutOfBoundsException.
     */
    private void write(long value, int size) {
        for (int index = size - 1; index >= 0; index--) {
            buffer[position++] = (byte) (value >>> (index * 8));
        }
    }

    public void writeU8(int value) {
        write(value, 1);
    }

    public void writeU16(int value) {
        write(value, 2);
    }

    public void writeU32(long value) {
        write(value, 4);
    }

    public void writeU64(long value) {
        write(value, 8);
    }

    /** Writes the length as U16, then the bytes. */
    public void writeByteArrayincludeLength(byte[] data) {
        // The prefix holds only the low 16 bits of the length.
        writeU16(data.length);
        System.arraycopy(data, 0, buffer, position, data.length);
        position += data.length;
    }

    /**
     * Does not move position, so a field written earlier, such as a length, can be filled in once
     * current() is known.
     */
    public void writeU16At(int value, int pos) {
        buffer[pos] = (byte) (value >>> 8);
        buffer[pos + 1] = (byte) value;
    }

    public int current() {
        return position;
    }

    /**
     * Only the bytes written so far are copied; the unused tail of the buffer is left out.
     */
    public byte[] toByteArray() {
        byte[] data = new byte[position];
        System.arraycopy(buffer, 0, data, 0, position);
        return data;
    }
}
