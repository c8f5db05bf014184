/*
 * Stores a 32-bit int into a byte array as four bytes, most significant first.
 */
package ru.pelraro.libverify.utils.bouncycastle;

/**
 * Writes ints into byte arrays, most significant byte first.
 */
public abstract class Pack {

    /**
     * Needs off through off + 3 to lie inside bs; for example, 0x0A0B0C0D is written as 0A 0B 0C
     * 0D.
     */
    public static void intToBigEndian(int n, byte[] bs, int off) {
        bs[off] = (byte) (n >>> 24);
        bs[off + 1] = (byte) (n >>> 16);
        bs[off + 2] = (byte) (n >>> 8);
        bs[off + 3] = (byte) n;
    }
}
