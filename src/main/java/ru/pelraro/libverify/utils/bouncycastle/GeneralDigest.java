/*
 * Splits input into 4-byte words and hands each full word to the subclass's processWord, counting
 * every byte passed in. finish pads with one 0x80 byte and zero bytes up to a word boundary,
 * passes the bit length to processLength, and forces a last processBlock. reset clears the counter
 * and the partial word.
 */
package ru.pelraro.libverify.utils.bouncycastle;

abstract class GeneralDigest {
    private final byte[] xBuf = new byte[4];
    private int xBufOff = 0;
    private long byteCount;

    protected GeneralDigest() {
    }

    public void finish() {
        // The length is taken before padding because the padding updates below also raise
        // byteCount. Example: 3 bytes gives 24 bits, and the 0x80 byte completes the first word,
        // so the zero loop does not run.
        final long bitLength = this.byteCount << 3;
        update((byte) -128);
        while (this.xBufOff != 0) {
            update((byte) 0);
        }
        processLength(bitLength);
        processBlock();
    }

    public void update(final byte in) {
        final byte[] bArr = this.xBuf;
        final int i = this.xBufOff;
        this.xBufOff = i + 1;
        bArr[i] = in;
        if (this.xBufOff == this.xBuf.length) {
            processWord(this.xBuf, 0);
            this.xBufOff = 0;
        }
        this.byteCount++;
    }

    public void update(final byte[] in, final int inOff, final int len) {
        // A negative length is treated as empty input.
        final int length = Math.max(0, len);
        int i = 0;
        // fill up the partially used word buffer first
        if (this.xBufOff != 0) {
            while (i < length) {
                byte[] bArr = this.xBuf;
                int i3 = this.xBufOff;
                this.xBufOff = i3 + 1;
                bArr[i3] = in[i + inOff];
                i++;
                if (this.xBufOff == 4) {
                    processWord(this.xBuf, 0);
                    this.xBufOff = 0;
                    break;
                }
            }
        }
        // whole words straight from the input
        int wholeWordsEnd = ((length - i) & -4) + i;
        for (; i < wholeWordsEnd; i += 4) {
            processWord(in, inOff + i);
        }
        // Fewer than four bytes remain, and the buffer is empty at this point, so this tail never
        // fills it.
        while (i < length) {
            byte[] bArr2 = this.xBuf;
            int i7 = this.xBufOff;
            this.xBufOff = i7 + 1;
            bArr2[i7] = in[i + inOff];
            i++;
        }
        this.byteCount += (long) length;
    }

    public void reset() {
        this.byteCount = 0;
        this.xBufOff = 0;
        int i = 0;
        while (true) {
            byte[] bArr = this.xBuf;
            if (i < bArr.length) {
                bArr[i] = 0;
                i++;
            } else {
                return;
            }
        }
    }

    protected abstract void processBlock();

    protected abstract void processLength(long j);

    protected abstract void processWord(byte[] words, int i);
}
