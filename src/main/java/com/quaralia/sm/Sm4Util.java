/*
 * Encrypts and decrypts with SM4 through a PKCS7-padded BouncyCastle block cipher. The string
 * methods convert between UTF-8 text, hex and bytes around process. process picks ECB or CBC by
 * whether an iv is given, and it turns the key and the iv into 16-byte blocks with toBlock.
 */
package com.quaralia.sm;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;

import java.util.Arrays;

/**
 * SM4加解密：PKCS7填充；iv为空时用ECB，否则CBC。
 * 密钥和iv为32位十六进制或16个字符(按UTF-8取16字节)；密钥为空时用默认密钥。
 * 明文UTF-8，密文小写十六进制。
 */
public class Sm4Util {
    /**
     * 默认密钥：本应用密钥为空时所用
     */
    public static final String DEFAULT_KEY = "1ed144f8f5c757b5636a8703427b0ab7";

    public static String encrypt(String plainText, String key, String iv) throws InvalidCipherTextException {
        byte[] out = process(true, Strings.toUTF8ByteArray(plainText), key, iv);
        return Hex.toHexString(out);
    }

    public static String decrypt(String cipherText, String key, String iv) throws InvalidCipherTextException {
        byte[] out = process(false, Hex.decode(cipherText.trim()), key, iv);
        return Strings.fromUTF8ByteArray(out);
    }

    /**
     * 字节的加解密(SecurityUtil也经此处理SM4)
     */
    public static byte[] process(boolean encrypt, byte[] input, String key, String iv)
            throws InvalidCipherTextException {
        // A null or whitespace-only key falls back to DEFAULT_KEY; any other key must pass
        // toBlock.
        KeyParameter keyParam = new KeyParameter(toBlock(isEmpty(key) ? DEFAULT_KEY : key, "key"));
        BufferedBlockCipher cipher;
        if (isEmpty(iv)) {
            cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
            cipher.init(encrypt, keyParam);
        } else {
            // In CBC mode, decryption needs the same iv that encryption used.
            cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
            cipher.init(encrypt, new ParametersWithIV(keyParam, toBlock(iv, "iv")));
        }
        // getOutputSize is an upper bound. Padding always adds 1 to 16 bytes, so encrypting 16
        // bytes gives 32. When decrypting, the real length is known only after doFinal removes the
        // padding, which is why the buffer is cut to length.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, out, 0);
        // Bad padding after decryption, as with a wrong key or iv, throws
        // InvalidCipherTextException here.
        length += cipher.doFinal(out, length);
        return Arrays.copyOf(out, length);
    }

    /**
     * 32位十六进制或16个字符 -> 16字节
     */
    private static byte[] toBlock(String value, String name) {
        String text = value.trim();
        // Exactly 32 hex digits are decoded as hex, so "00112233445566778899aabbccddeeff" gives 16
        // bytes; a 16-character hex string such as "0123456789abcdef" is taken as 16 text bytes
        // instead.
        if (text.length() == 32 && text.matches("[0-9a-fA-F]+")) {
            return Hex.decode(text);
        }
        byte[] bytes = Strings.toUTF8ByteArray(text);
        // Length is counted in UTF-8 bytes, so 16 Chinese characters (48 bytes) are rejected.
        if (bytes.length != 16) {
            throw new IllegalArgumentException("SM4 " + name + "须为32位十六进制或16字节");
        }
        return bytes;
    }

    private static boolean isEmpty(String value) {
        // Whitespace-only counts as empty, so an iv of spaces selects ECB.
        return value == null || value.trim().length() == 0;
    }
}
