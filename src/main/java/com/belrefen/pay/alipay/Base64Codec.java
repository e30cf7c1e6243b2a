/*
 * Encodes bytes to standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) and decodes it
 * back; RsaSigner uses it for the private key and the signature. A static initializer fills both
 * lookup tables once. Both directions work in 24-bit groups of three bytes to four characters and
 * handle the last group separately. decode strips whitespace in place, checks every character
 * against DECODE_TABLE, and signals malformed input by returning null instead of throwing.
 */
package com.belrefen.pay.alipay;

public final class Base64Codec {
  private static final int BITS_PER_PAIR = 16;
  private static final int BITS_PER_BYTE = 8;
  private static final int BITS_PER_NIBBLE = 4;
  private static final int BITS_PER_GROUP = 24;
  private static char PAD_CHAR = '=';

  private static final int MAX_ASCII = 128;
  /**
   * Indexed by character code below 128; -1 marks characters outside the alphabet, which includes
   * '='.
   */
  private static final byte[] DECODE_TABLE = new byte[MAX_ASCII];
  private static final int ALPHABET_SIZE = 64;
  private static final char[] ENCODE_TABLE = new char[ALPHABET_SIZE];

  private static final int BYTE_SIGN_BIT = -128;

  static {
    for (int i = 0; i < MAX_ASCII; i++) {
      DECODE_TABLE[i] = -1;
    }
    // Uppercase letters map to 0..25, so 'C' gives 2; lowercase letters then map to 26..51 and
    // digits to 52..61.
    for (int i = 'Z'; i >= 'A'; i--) {
      DECODE_TABLE[i] = (byte) (i - 'A');
    }
    for (int i = 'z'; i >= 'a'; i--) {
      DECODE_TABLE[i] = (byte) (i - 'a' + 26);
    }
    for (int i = '9'; i >= '0'; i--) {
      DECODE_TABLE[i] = (byte) (i - '0' + 52);
    }
    DECODE_TABLE['+'] = 62;
    DECODE_TABLE['/'] = 63;

    for (int i = 0; i <= 25; i++) {
      ENCODE_TABLE[i] = (char) ('A' + i);
    }
    for (int i = 26, j = 0; i <= 51; i++, j++) {
      ENCODE_TABLE[i] = (char) ('a' + j);
    }
    for (int i = 52, j = 0; i <= 61; i++, j++) {
      ENCODE_TABLE[i] = (char) ('0' + j);
    }
    ENCODE_TABLE[62] = '+';
    ENCODE_TABLE[63] = '/';
  }

  private static boolean isWhitespace(char c) {
    return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
  }

  private static boolean isPadding(char c) {
    return (c == PAD_CHAR);
  }

  private static boolean isBase64Char(char c) {
    // The c < MAX_ASCII check keeps non-ASCII characters from indexing past the table.
    return ((c < MAX_ASCII) && (DECODE_TABLE[c] != -1));
  }

  public static String encode(byte[] data) {
    if (data == null) {
      return null;
    }
    // Example: 5 bytes are 40 bits, which gives 1 triplet with leftOver 16, so the output holds
    // (1+1)*4 = 8 characters.
    int bits = data.length * BITS_PER_BYTE;
    if (bits == 0) {
      return "";
    }
    int leftOver = bits % BITS_PER_GROUP;
    int triplets = bits / BITS_PER_GROUP;
    char[] encoded = new char[((leftOver != 0) ? (triplets + 1) : triplets) * 4];
    int dataIndex = 0;
    int encodedIndex = 0;
    for (int i = 0; i < triplets; i++) {
      byte b1 = data[dataIndex++];
      byte b2 = data[dataIndex++];
      byte b3 = data[dataIndex++];

      byte b2Low4 = (byte) (b2 & 0xF);
      byte b1Low2 = (byte) (b1 & 0x3);
      // The test checks whether the byte is non-negative. For a negative byte, >> copies the sign
      // bit, and the XOR clears those copied top bits so the index stays in 0..63. For (byte)0xFF,
      // b1>>2 is -1, and -1 ^ 0xC0 cast to byte is 0x3F = 63. b2 and b3 use the same pattern with
      // 0xF0 and 0xFC.
      byte b1Hi2 = (b1 & ~0x7f) == 0 ? (byte) (b1 >> 2)
          : (byte) ((b1 >> 2) ^ 0xC0);
      byte b2Hi4 = (b2 & ~0x7f) == 0 ? (byte) (b2 >> 4)
          : (byte) ((b2 >> 4) ^ 0xF0);
      byte b3Hi6 = (b3 & ~0x7f) == 0 ? (byte) (b3 >> 6)
          : (byte) ((b3 >> 6) ^ 0xFC);

      encoded[encodedIndex++] = ENCODE_TABLE[b1Hi2];
      // The second character joins b1's low 2 bits with b2's high 4; the third joins b2's low 4
      // bits with b3's high 2.
      encoded[encodedIndex++] = ENCODE_TABLE[b2Hi4 | (b1Low2 << 4)];
      encoded[encodedIndex++] = ENCODE_TABLE[b3Hi6 | (b2Low4 << 2)];
      encoded[encodedIndex++] = ENCODE_TABLE[b3 & 0x3F];
    }

    // One leftover byte gives two characters plus "=="; two leftover bytes give three characters
    // plus "=".
    if (leftOver == BITS_PER_BYTE) {
      byte b1 = data[dataIndex];
      byte b1Low2 = (byte) (b1 & 0x3);
      byte b1Hi2 = (b1 & ~0x7f) == 0 ? (byte) (b1 >> 2)
          : (byte) ((b1 >> 2) ^ 0xC0);
      encoded[encodedIndex++] = ENCODE_TABLE[b1Hi2];
      encoded[encodedIndex++] = ENCODE_TABLE[(b1Low2 << 4)];
      encoded[encodedIndex++] = PAD_CHAR;
      encoded[encodedIndex++] = PAD_CHAR;
    } else if (leftOver == BITS_PER_PAIR) {
      byte b1 = data[dataIndex++];
      byte b2 = data[dataIndex];
      byte b2Low4 = (byte) (b2 & 0xF);
      byte b1Low2 = (byte) (b1 & 0x3);
      byte b1Hi2 = (b1 & ~0x7f) == 0 ? (byte) (b1 >> 2)
          : (byte) ((b1 >> 2) ^ 0xC0);
      byte b2Hi4 = (b2 & ~0x7f) == 0 ? (byte) (b2 >> 4)
          : (byte) ((b2 >> 4) ^ 0xF0);
      encoded[encodedIndex++] = ENCODE_TABLE[b1Hi2];
      encoded[encodedIndex++] = ENCODE_TABLE[b2Hi4 | (b1Low2 << 4)];
      encoded[encodedIndex++] = ENCODE_TABLE[(b2Low4 << 2)];
      encoded[encodedIndex++] = PAD_CHAR;
    }
    return new String(encoded);
  }

  public static byte[] decode(String raw) {
    if (raw == null) {
      return null;
    }
    char[] encoded = raw.toCharArray();
    // Non-whitespace characters are compacted to the front of the array, so only the first
    // base64Length entries matter from here on.
    int base64Length = stripWhitespace(encoded);
    // After whitespace removal the length must be a multiple of 4, or null is returned; text of
    // only whitespace decodes to an empty array.
    if (base64Length % 4 != 0) {
      return null;
    }
    int numberQuadruple = base64Length / 4;

    if (numberQuadruple == 0) {
      return new byte[0];
    }

    byte decodedData[] = null;
    byte b1 = 0;
    byte b2 = 0;
    byte b3 = 0;
    byte b4 = 0;
    char d1 = 0;
    char d2 = 0;
    char d3 = 0;
    char d4 = 0;

    int i = 0;
    int encodedIndex = 0;
    int dataIndex = 0;
    // Sized for full groups; padded endings return a shorter copy instead.
    decodedData = new byte[numberQuadruple * 3];

    // Decodes every group except the last. Padding in these groups is rejected, because '=' is not
    // a Base64 character in DECODE_TABLE.
    for (; i < numberQuadruple - 1; i++) {
      if (!isBase64Char(d1 = encoded[encodedIndex++]) || !isBase64Char(d2 = encoded[encodedIndex++]) || !isBase64Char(d3 = encoded[encodedIndex++]) || !isBase64Char(d4 = encoded[encodedIndex++])) {
        return null;
      }

      b1 = DECODE_TABLE[d1];
      b2 = DECODE_TABLE[d2];
      b3 = DECODE_TABLE[d3];
      b4 = DECODE_TABLE[d4];
      decodedData[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
      decodedData[dataIndex++] = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf));
      // The byte cast keeps only the low 8 bits, so b3's upper 4 bits drop out and its low 2 bits
      // join b4's 6.
      decodedData[dataIndex++] = (byte) (b3 << 6 | b4);
    }

    if (!isBase64Char(d1 = encoded[encodedIndex++]) || !isBase64Char(d2 = encoded[encodedIndex++])) {
      return null;
    }

    b1 = DECODE_TABLE[d1];
    b2 = DECODE_TABLE[d2];

    d3 = encoded[encodedIndex++];
    d4 = encoded[encodedIndex++];
    // The last group may end as two characters plus "==", giving one byte, or three characters
    // plus "=", giving two bytes. Any other mix, such as a pad followed by a data character,
    // returns null.
    if (!isBase64Char(d3) || !isBase64Char(d4)) {
      if (isPadding(d3) && isPadding(d4)) {
        // With one data byte, the low 4 bits of the second character carry no data and must be
        // zero, or null is returned.
        if ((b2 & 0xf) != 0) {
          return null;
        }
        // Here dataIndex equals i*3, because each loop pass wrote exactly three bytes.
        byte[] tmp = new byte[i * 3 + 1];
        System.arraycopy(decodedData, 0, tmp, 0, i * 3);
        tmp[dataIndex] = (byte) (b1 << 2 | b2 >> 4);
        return tmp;
      }
      if (!isPadding(d3) && isPadding(d4)) {
        b3 = DECODE_TABLE[d3];
        // With two data bytes, the low 2 bits of the third character must be zero.
        if ((b3 & 0x3) != 0) {
          return null;
        }
        byte[] tmp = new byte[i * 3 + 2];
        System.arraycopy(decodedData, 0, tmp, 0, i * 3);
        tmp[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
        tmp[dataIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
        return tmp;
      } else {
        return null;
      }
    }

    b3 = DECODE_TABLE[d3];
    b4 = DECODE_TABLE[d4];
    decodedData[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
    decodedData[dataIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
    decodedData[dataIndex++] = (byte) (b3 << 6 | b4);
    return decodedData;

  }

  /**
   * Moves non-whitespace characters to the front and returns their count; a null array gives 0.
   */
  private static int stripWhitespace(char base64[]) {
    int len = 0;
    if (base64 == null) {
      return len;
    }
    for (int i = 0, sz = base64.length; i < sz; i++) {
      if (!isWhitespace(base64[i])) {
        base64[len++] = base64[i];
      }
    }
    return len;
  }
}
