/*
 * Computes a SHA-256 hash. GeneralDigest feeds big-endian 32-bit words into W, and each sixteenth
 * word triggers processBlock. processBlock expands the schedule to 64 entries and folds 64 steps
 * into the chaining values H1 to H8. The static digest helper runs one fresh instance through
 * update, finish and output, then resets it.
 */
package ru.pelraro.libverify.utils.bouncycastle;

public final class SHA256Digest extends GeneralDigest {
    /**
     * Sixty-four round constants, one per step t in processBlock.
     */
    static final int[] K = {1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998};
    private int H1;
    private int H2;
    private int H3;
    private int H4;
    private int H5;
    private int H6;
    private int H7;
    private int H8;
    /**
     * Message schedule: slots 0 to 15 hold the current block's words, and slots 16 to 63 are
     * derived in processBlock.
     */
    private int[] W = new int[64];
    /**
     * Number of words already placed in W for the current block; it stays between 0 and 15 between
     * calls.
     */
    private int wordCount;

    public SHA256Digest() {
        reset();
    }

    private static int bigSigma0(int x) {
        return ((x >>> 2) | (x << 30)) ^ (((x >>> 13) | (x << 19)) ^ ((x >>> 22) | (x << 10)));
    }

    private static int bigSigma1(int x) {
        return ((x >>> 6) | (x << 26)) ^ (((x >>> 11) | (x << 21)) ^ ((x >>> 25) | (x << 7)));
    }

    private static int ch(int x, int y, int z) {
        // Operator precedence makes this (x & y) ^ (~x & z): each bit comes from y where x is set
        // and from z where x is clear.
        return (x & y) ^ (x ^ -1) & z;
    }

    public static byte[] digest(byte[] data) {
        SHA256Digest digest = new SHA256Digest();
        // A null array fails here on data.length.
        digest.update(data, 0, data.length);
        byte[] hash = new byte[32];
        digest.finish();
        // Each chaining value fills one 4-byte slot, H1 at offset 0 through H8 at offset 28, for
        // 32 bytes in all.
        Pack.intToBigEndian(digest.H1, hash, 0);
        Pack.intToBigEndian(digest.H2, hash, 4);
        Pack.intToBigEndian(digest.H3, hash, 8);
        Pack.intToBigEndian(digest.H4, hash, 12);
        Pack.intToBigEndian(digest.H5, hash, 16);
        Pack.intToBigEndian(digest.H6, hash, 20);
        Pack.intToBigEndian(digest.H7, hash, 24);
        Pack.intToBigEndian(digest.H8, hash, 28);
        // Clears the chaining values and schedule; the returned array already holds the result.
        digest.reset();
        return hash;
    }

    private static int maj(int x, int y, int z) {
        return ((x & y) ^ (x & z)) ^ (y & z);
    }

    @Override
    protected final void processLength(long j) {
        // The length needs two words. With 56 input bytes, padding leaves wordCount at 15, so the
        // current block is compressed first and the length goes into W[14] and W[15] of a fresh
        // all-zero block. With 55 bytes, wordCount is 14 and the length fits.
        if (this.wordCount > 14) {
            processBlock();
        }
        this.W[14] = (int) (j >>> 32);
        this.W[15] = (int) (j & -1);
    }

    @Override
    protected final void processWord(byte[] in, int inOff) {
        // Assembles four bytes big-endian. The top byte needs no 255 mask because its
        // sign-extended bits are shifted out.
        this.W[this.wordCount] = (in[inOff + 3] & 255) | (((in[inOff] << 24) | ((in[inOff + 1] & 255) << 16)) | ((in[inOff + 2] & 255) << 8));
        int i = this.wordCount + 1;
        this.wordCount = i;
        if (i == 16) {
            processBlock();
        }
    }

    @Override
    public final void reset() {
        super.reset();
        this.H1 = 1779033703;
        this.H2 = -1150833019;
        this.H3 = 1013904242;
        this.H4 = -1521486534;
        this.H5 = 1359893119;
        this.H6 = -1694144372;
        this.H7 = 528734635;
        this.H8 = 1541459225;
        this.wordCount = 0;
        for (int i = 0; i != this.W.length; i++) {
            this.W[i] = 0;
        }
    }

    @Override
    protected final void processBlock() {
        int i = 16;
        while (i <= 63) {
            // Each new entry mixes W[i-2] and W[i-15] through shifts and rotations, then adds
            // W[i-7] and W[i-16].
            this.W[i] = ((((this.W[i - 2] >>> 10) ^ ((this.W[i - 2] >>> 17) | (this.W[i - 2] << 15))) ^ ((this.W[i - 2] >>> 19) | (this.W[i - 2] << 13))) + this.W[i - 7]) + ((((this.W[i - 15] >>> 3) ^ ((this.W[i - 15] >>> 7) | (this.W[i - 15] << 25))) ^ ((this.W[i - 15] >>> 18) | (this.W[i - 15] << 14))) + this.W[i - 16]);
            i++;
        }
        int a = this.H1;
        int b = this.H2;
        int c = this.H3;
        int d = this.H4;
        int e = this.H5;
        int f = this.H6;
        int g = this.H7;
        int h = this.H8;
        // t indexes K and W across all 64 steps.
        int t = 0;
        // eight rounds per pass, the working variables rotate their roles
        for (int round = 0; round < 8; round++) {
            // Each step adds bigSigma1, ch, K[t] and W[t] into the register acting as h, adds that
            // sum into the one acting as d, then completes it with bigSigma0 and maj of the three
            // registers after it.
            h += bigSigma1(e) + ch(e, f, g) + K[t] + this.W[t];
            d += h;
            h += bigSigma0(a) + maj(a, b, c);
            t++;

            g += bigSigma1(d) + ch(d, e, f) + K[t] + this.W[t];
            c += g;
            g += bigSigma0(h) + maj(h, a, b);
            t++;

            f += bigSigma1(c) + ch(c, d, e) + K[t] + this.W[t];
            b += f;
            f += bigSigma0(g) + maj(g, h, a);
            t++;

            e += bigSigma1(b) + ch(b, c, d) + K[t] + this.W[t];
            a += e;
            e += bigSigma0(f) + maj(f, g, h);
            t++;

            d += bigSigma1(a) + ch(a, b, c) + K[t] + this.W[t];
            h += d;
            d += bigSigma0(e) + maj(e, f, g);
            t++;

            c += bigSigma1(h) + ch(h, a, b) + K[t] + this.W[t];
            g += c;
            c += bigSigma0(d) + maj(d, e, f);
            t++;

            b += bigSigma1(g) + ch(g, h, a) + K[t] + this.W[t];
            f += b;
            b += bigSigma0(c) + maj(c, d, e);
            t++;

            a += bigSigma1(f) + ch(f, g, h) + K[t] + this.W[t];
            e += a;
            a += bigSigma0(b) + maj(b, c, d);
            t++;
        }
        // Adds the working values back into the chaining values, wrapping modulo 2^32 through int
        // overflow.
        this.H1 = a + this.H1;
        this.H2 = b + this.H2;
        this.H3 = c + this.H3;
        this.H4 = d + this.H4;
        this.H5 = e + this.H5;
        this.H6 = f + this.H6;
        this.H7 = g + this.H7;
        this.H8 = h + this.H8;
        // Zeroing the first 16 words lets processLength assume the words it does not set are
        // already the zero padding.
        this.wordCount = 0;
        for (int i3 = 0; i3 < 16; i3++) {
            this.W[i3] = 0;
        }
    }
}
