package com.belrefen.util.codec;

public final class Sha1Digest {
    private final int[] initialState = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
    private int[] stateWords; // the 5 words of state
    private int[] w; // the 80 words from the padded input message

    public Sha1Digest() {
        stateWords = new int[5];
        w = new int[80];
    }

    /**
     * Resets the state and processes the padded message block by block.
     */
    private int processMessage(byte[] message) {
        System.arraycopy(initialState, 0, stateWords, 0, initialState.length);

        byte[] pad = padMessage(message);
        int numberOfBlocks = pad.length / 64;
        for (int i = 0; i < numberOfBlocks; i++) {
            for (int t = 0; t < 16; t++) {
                w[t] = readWord(pad, i * 64 + t * 4);
            }
            compress();
        }

        return 20;
    }

    /**
     * Pad the message in accordance with the SHA1
     * specification. The bit length <code>l</code> is padded as a 64-bit
     * value into the last 8 bytes of the final block.
     */
    private byte[] padMessage(byte[] message) {
        int l = message.length;
        int k = 0;
        int size = 0;
        if ((l % 64) < 56) {
            k = 55 - l % 64; // number of padding zeros
            size = l - (l % 64) + 64;
        } else if ((l % 64) == 56) {
            k = 63; // pad 1 block +
            size = l + 8 + 64;
        } else {
            k = 63 - (l % 64) + 56; // pad 2 blocks
            size = l + 64 - (l % 64) + 64;
        }

        byte[] pad = new byte[size];
        System.arraycopy(message, 0, pad, 0, l);
        int index = l;
        pad[index++] = (byte) 0x80;
        for (int i = 0; i < k; i++) {
            pad[index++] = 0;
        }
        // Write out length as 64-bit value
        // using big-endian byte order
        long bit_l = 8L * l;
        byte lb1 = (byte) (bit_l & 0xFF);
        byte lb2 = (byte) ((bit_l >> 8) & 0xFF);
        pad[index++] = (byte) (bit_l >> 56);
        pad[index++] = (byte) ((bit_l >> 48) & 0xFF);
        pad[index++] = (byte) ((bit_l >> 40) & 0xFF);
        pad[index++] = (byte) ((bit_l >> 32) & 0xFF);
        pad[index++] = (byte) ((bit_l >> 24) & 0xFF);
        pad[index++] = (byte) ((bit_l >> 16) & 0xFF);
        pad[index++] = (byte) lb2;
        pad[index++] = (byte) lb1;

        return pad;
    }

    /**
     * The Ch function
     */
    private int ch(int x, int y, int z) {
        int r = (x & y) | ((~x) & z);
        return r;
    }

    /**
     * The parity function
     */
    private int parity(int x, int y, int z) {
        int r = x ^ y ^ z;
        return r;
    }

    /**
     * The maj function
     */
    private int maj(int x, int y, int z) {
        int r = (x & y) | (x & z) | (y & z);
        return r;
    }

    /**
     * The rotate left function
     */
    private int rotl(int x, int n) {
        int r = (x << n) | (x >>> (32 - n));
        return r;
    }

    private void compress() {

        // expand the message schedule
        for (int t = 16; t <= 79; t++) {
            w[t] = rotl(w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1);
        }


        int[] stateCopy = new int[5];
        for (int i = 0; i < stateCopy.length; i++) {
            stateCopy[i] = stateWords[i];
        }
        int A = stateCopy[0];
        int B = stateCopy[1];
        int C = stateCopy[2];
        int D = stateCopy[3];
        int E = stateCopy[4];


        for (int t = 0; t <= 19; t++) {
            int T = rotl(A, 5) + ch(B, C, D) + E + w[t] + 0x5A827999;
            E = D;
            D = C;
            C = rotl(B, 30);
            B = A;
            A = T;
        }
        for (int t = 20; t <= 39; t++) {
            int T = rotl(A, 5) + parity(B, C, D) + E + w[t] + 0x6ED9EBA1;
            E = D;
            D = C;
            C = rotl(B, 30);
            B = A;
            A = T;
        }
        for (int t = 40; t <= 59; t++) {
            int T = rotl(A, 5) + maj(B, C, D) + E + w[t] + 0x8F1BBCDC;
            E = D;
            D = C;
            C = rotl(B, 30);
            B = A;
            A = T;
        }
        for (int t = 60; t <= 79; t++) {
            int T = rotl(A, 5) + parity(B, C, D) + E + w[t] + 0xCA62C1D6;
            E = D;
            D = C;
            C = rotl(B, 30);
            B = A;
            A = T;
        }

        stateCopy[0] = A;
        stateCopy[1] = B;
        stateCopy[2] = C;
        stateCopy[3] = D;
        stateCopy[4] = E;


        for (int i = 0; i < stateCopy.length; i++) {
            stateWords[i] = stateWords[i] + stateCopy[i];
        }

        for (int i = 0; i < w.length; i++) {
            w[i] = 0;
        }
    }

    /**
     * Read 4 bytes at offset i in b in
     * big-endian order.
     */
    private int readWord(byte[] b, int i) {
        int n = ((((int) b[i]) & 0xff) << 24) |
                ((((int) b[i + 1]) & 0xff) << 16) |
                ((((int) b[i + 2]) & 0xff) << 8) |
                (((int) b[i + 3]) & 0xff);
        return n;
    }

    /**
     * Write the integer n as four bytes
     * at offset i in b in
     * big-endian order.
     */
    private void writeWord(int n, byte[] b, int i) {
        b[i] = (byte) (n >>> 24);
        b[i + 1] = (byte) (n >>> 16);
        b[i + 2] = (byte) (n >>> 8);
        b[i + 3] = (byte) n;
    }

    /**
     * Return a 2-character hex string representing the byte n.
     */
    private static String byteToHex(byte n) {
        char[] hex = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] c = {hex[(n >>> 4) & 0x0F], hex[n & 0x0F]};
        return new String(c);
    }

    /**
     * Return a hex string representing the bytes of b.
     *
     * @param b byte array, such as a SHA-1 digest
     * @return a lowercase hex string representation of b
     */
    private static String bytesToHex(byte[] b) {
        String hex = "";
        for (int i = 0; i < b.length; i++) {
            hex = hex + byteToHex(b[i]);
        }
        return hex;
    }

    /**
     * Return a 20-byte array representing the SHA-1 digest
     * of the message.
     *
     * @param message bytes to be digested
     * @return a byte array containing the SHA-1 digest
     */
    public byte[] digest(byte[] message) {
        processMessage(message);
        byte[] b = new byte[20];
        for (int i = 0; i < stateWords.length; i++) {
            writeWord(stateWords[i], b, i * 4);
        }

        return b;
    }

    /**
     * Return a 40-character hex string representing the
     * SHA-1 digest of the bytes.
     */
    public String digestHex(byte[] message) {
        String h = bytesToHex(digest(message));
        return h;
    }
}
