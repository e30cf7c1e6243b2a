/*
 * Turns a stream of a length-prefixed header, a length-prefixed encrypted segment and trailing
 * data into output, one buffer at a time at a given stream offset. readSegment copies the leading
 * bytes and the segment length through, decrypts the 16-byte-aligned part of the segment with
 * AES-CBC using the hex key and IV, copies the unaligned tail as it is, and unmasks later bytes by
 * XOR with the complement of the segment's ciphertext, cycling. Plaintext is cached in
 * plainBuffer, with decodedLength as its high-water mark, so re-read ranges come from the cache;
 * copyDecoded serves the prefix and the cached plaintext. The first buffer at an offset below 4
 * must come first, since it fixes the offsets and buffer sizes.
 */
package com.belrefen.media.crypto;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesSegmentDecoder {

    private static final String ALGORITHM_AES = "AES";
    private static final String TRANSFORMATION_AES_CBC = "AES/CBC/NoPadding";

    /**
     * dataOffset is where the segment-length field starts: the header length plus its own 4-byte
     * prefix. prefixBytes keeps those bytes for copyDecoded.
     */
    private long dataOffset;
    private long prefixLength;
    private byte[] prefixBytes;
    private byte[] cipherBuffer;
    private byte[] plainBuffer;

    /**
     * Absolute stream positions: alignedEnd ends the whole-block ciphertext and encryptedEnd ends
     * the segment; e.g. dataOffset 20 and segmentSize 100 give 116 and 120.
     */
    private long alignedEnd;
    private long encryptedEnd;
    private int segmentSize;
    /**
     * decodedLength is how far plainBuffer holds usable bytes; lastDecryptLength is the count from
     * the last decrypt or cache read.
     */
    private int decodedLength;
    private int lastDecryptLength;
    private byte[] keyBytes;
    private byte[] ivBytes;

    /**
     * Each pair of hex characters in the key and IV becomes one byte.
     */
    public AesSegmentDecoder(String key, String iv) {
        keyBytes = hexToBytes(key);
        ivBytes = hexToBytes(iv);
    }

    /**
     * 定段落读取
     */
    public final byte[] readSegment(byte[] buffer, int bufferSize, long offset) {
        // offset is the stream position of buffer[0]; every range test adds pos to it to get an
        // absolute position.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int buffIndex = 0;
        // Only a buffer that starts within the first 4 bytes parses the header; later calls use
        // the dataOffset it set.
        if (offset < 4) {// 处理前几个文件头
            if (bufferSize < 4) {
                throw new IllegalArgumentException("incomplete header");
            }
            int headerLength = readInt32(buffer, 0);
            // Rejects a length that would reach past the buffer.
            if (headerLength < 0 || headerLength > bufferSize - 4) {
                throw new IllegalArgumentException("header length out of range: " + headerLength);
            }
            prefixLength = headerLength;
            dataOffset = (prefixLength + 4);
            // The prefix is copied once; later header parses keep the first copy.
            if (null == prefixBytes) {
                prefixBytes = new byte[(int) dataOffset];
                System.arraycopy(buffer, 0, prefixBytes, 0, (int) dataOffset);
            }
            // 输出起始字节
            baos.write(buffer, 0, headerLength);
            buffIndex += headerLength;
        }

        int pos = buffIndex;// 头偏移
        // The segment-length field is parsed only when it falls inside this buffer.
        if (pos + offset < dataOffset) {
            if (pos + 4 > bufferSize) {
                throw new IllegalArgumentException("incomplete segment header");
            }
            int segmentLength = readInt32(buffer, pos);
            // Once the buffers exist, a longer segment is rejected, because the first parse fixed
            // their sizes.
            if (segmentLength < 4 || (null != cipherBuffer && segmentLength - 4 > cipherBuffer.length)) {
                throw new IllegalArgumentException("segment size out of range: " + segmentLength);
            }
            segmentSize = segmentLength - 4;
            encryptedEnd = dataOffset + segmentSize;
            // Rounds down to a multiple of 16, because AES-CBC without padding takes whole blocks
            // only.
            alignedEnd = dataOffset + (segmentSize >> 4 << 4);

            if (null == cipherBuffer) {
                cipherBuffer = new byte[segmentSize];
                plainBuffer = new byte[segmentSize];
                decodedLength = 0;
            }
            baos.write(buffer, pos, 4);
            pos += 4;
        }

        // 解密部分
        byte[] decrypted;
        // t is the number of aligned ciphertext bytes in this buffer, capped at alignedEnd.
        if (pos + offset < alignedEnd && pos < bufferSize) {
            // 读源数据
            int read = (int) (bufferSize + offset);
            int t = 0;
            if (read >= alignedEnd) {
                t = (int) (alignedEnd - pos - offset);
            } else {
                t = (int) (read - pos - offset);
            }
            // 判断是否缓存
            long rollingOffset = pos + offset - dataOffset;
            decrypted = null;
            // A range already decrypted is copied from plainBuffer; otherwise the ciphertext is
            // stored at its segment offset and decrypted.
            if (rollingOffset + t <= decodedLength) {
                // 从已解密部分读
                decrypted = new byte[t];
                System.arraycopy(plainBuffer, (int) rollingOffset, decrypted, 0, t);
                lastDecryptLength = t;
            } else {
                System.arraycopy(buffer, pos, cipherBuffer, (int) rollingOffset, t);
                decrypted = decryptBlock(rollingOffset, t);
            }

            pos += t;
            // A failed decrypt leaves lastDecryptLength at 0, so nothing is written for this
            // range.
            if (lastDecryptLength > 0) {
                baos.write(decrypted, 0, (int) lastDecryptLength);
            }
        }

        // The unaligned tail, under 16 bytes, is not decrypted: it is copied to the output and
        // into both buffers, for the XOR region and the cache.
        if (pos + offset < encryptedEnd && pos < bufferSize) {
            long rolling = pos + offset;
            // 计算偏移地址
            int copylen = (int) Math.min(encryptedEnd - rolling, bufferSize - pos);
            System.arraycopy(buffer, pos, cipherBuffer, (int) (rolling - dataOffset), copylen);
            System.arraycopy(buffer, pos, plainBuffer, (int) (rolling - dataOffset), copylen);
            decodedLength = Math.max(decodedLength, (int) (rolling - dataOffset) + copylen);
            baos.write(buffer, pos, copylen);
            pos += copylen;
        }

        // Bytes past the segment are XORed with the complement of cipherBuffer at their distance
        // from encryptedEnd modulo segmentSize; e.g. encryptedEnd + segmentSize + 3 uses
        // cipherBuffer[3].
        if (pos + offset >= encryptedEnd && pos < bufferSize) {
            // 奇异块
            int plainIndex = (int) ((pos + offset - encryptedEnd) % segmentSize);
            // 读源数据
            int v1, v2;
            for (int i = pos; i < bufferSize; i++) {
                v1 = buffer[i];
                v2 = cipherBuffer[plainIndex];
                // write(int) keeps only the low 8 bits, so sign extension from byte to int has no
                // effect on the output.
                v1 = (v1 ^ (~v2));

                plainIndex++;

                if (plainIndex >= segmentSize) {
                    plainIndex = 0;
                }
                pos = i + 1;
                baos.write(v1);
            }
        }

        return baos.toByteArray();
    }

    /**
     * 判断从起始位置是否可用
     */
    public final boolean hasDecodedRange(long start, long end) {
        // Only the start is compared with the decoded length.
        return start < decodedLength;
    }

    /**
     * 获取缓存数据
     */
    public final int copyDecoded(byte[] buff, int start) {
        int bc = 0;
        // A start inside the prefix is served from prefixBytes up to its end, so one call never
        // spans prefix and plaintext; later positions read plainBuffer, capped at decodedLength.
        // prefixBytes must already be set by a header parse.
        if (start < prefixBytes.length) {
            bc = Math.min(prefixBytes.length - start, buff.length);
            System.arraycopy(prefixBytes, start, buff, 0, bc);
        } else {
            start -= prefixBytes.length;
            bc = buff.length;
            if (start + bc > decodedLength) {
                bc = decodedLength - start;
            }
            System.arraycopy(plainBuffer, start, buff, 0, bc);
        }
        return bc;
    }

    /**
     * 解密块
     */
    private final byte[] decryptBlock(long start, int len) {
        lastDecryptLength = 0;

        // Aligns start down to a block and truncates len to whole blocks, e.g. start 37 and len 20
        // become start 32 and len 16.
        int mod = (int) (start & 15);
        start -= mod;
        len += mod;
        len >>= 4;
        len <<= 4;

        byte[] iv = new byte[16];
        // CBC chaining: the first block uses the configured IV and any later block the preceding
        // 16 ciphertext bytes, so an aligned block can be decrypted on its own once those bytes
        // are in cipherBuffer.
        if (start < 16) {
            System.arraycopy(ivBytes, 0, iv, 0, 16);
        } else {
            System.arraycopy(cipherBuffer, (int) (start - 16), iv, 0, 16);
        }

        byte[] result;
        try {
            result = new byte[len + 16];
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, ALGORITHM_AES);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_AES_CBC);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            lastDecryptLength = cipher.doFinal(cipherBuffer, (int) start, len, result);
            System.arraycopy(result, 0, plainBuffer, (int) start, lastDecryptLength);
            decodedLength = Math.max(decodedLength, (int) start + lastDecryptLength);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    private final static byte[] hexToBytes(String source) {

        byte[] bytes = new byte[source.length() / 2];

        // Two characters make one byte, high nibble first.
        for (int i = 0; i < source.length(); i += 2)
            bytes[i >> 1] = (byte) ((hexValue(source.charAt(i)) << 4) | (hexValue(source.charAt(i + 1))));

        return (bytes);
    }

    private final static int hexValue(char ch) {

        // The low 4 bits of 'a' and 'A' are 1, so adding 9 maps letters to 10..15; digits return
        // their low 4 bits.
        if (ch >= 97 && ch <= 102) {
            return 9 + (ch & 15);
        }

        if (ch >= 65 && ch <= 70) {
            return 9 + (ch & 15);
        }

        return (ch & 15);
    }

    private final int readInt32(byte[] buffer, long start) {
        int k = 0;
        // Big-endian read: each byte is masked to 0..255 and b0..b3 form
        // (b0<<24)|(b1<<16)|(b2<<8)|b3.
        k = (( buffer[(int) start] & 0xFF) << 8 |  buffer[(int) start + 1] & 0xFF) << 8 |  buffer[(int) start + 2] & 0xFF;

        k <<= 8;

        k |=  buffer[(int) start + 3] & 0xFF;

        return k;
    }
    
}
