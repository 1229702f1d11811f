/*
 * Hashes the UTF-8 bytes of a string with BouncyCastle's SM3Digest and returns the 32-byte result
 * as 64 lowercase hex characters.
 */
package com.quaralia.sm;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM3摘要：UTF-8明文的256位摘要，小写十六进制
 */
public class Sm3Util {

    public static String hash(String plainText) {
        SM3Digest digest = new SM3Digest();
        byte[] data = Strings.toUTF8ByteArray(plainText);
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }
}
