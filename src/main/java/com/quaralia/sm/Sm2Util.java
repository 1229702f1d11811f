/*
 * Encrypts, decrypts, signs and verifies with SM2 on the sm2p256v1 curve through BouncyCastle's
 * lightweight engines. Each string method converts between UTF-8 text, hex and bytes. Encryption
 * and decryption then go through process, which uses SM2Engine in C1C3C2 mode; signing and
 * verifying use SM2Signer. The key-less overloads pass the class's default key to the keyed ones,
 * and the uid-less ones pass null. publicKey and privateKey parse hex keys against one DOMAIN
 * built when the class loads, and one SecureRandom serves all encryption and signing.
 */
package com.quaralia.sm;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2加解密、签名和验签(BouncyCastle轻量API，曲线sm2p256v1)。
 * 格式：明文UTF-8；密文为C1C3C2的十六进制，C1为带04前缀的非压缩点(解密时也接受不带04的密文)；
 * 私钥为64位十六进制，公钥为带或不带04前缀的非压缩点十六进制；签名为DER编码的十六进制；
 * 不带uid时使用SM2默认用户标识1234567812345678。
 * 不带密钥的方法使用默认密钥对(DEFAULT_PUBLIC_KEY / DEFAULT_PRIVATE_KEY)。
 */
public class Sm2Util {
    /**
     * 默认公钥：本应用不带密钥时加密和验签所用
     */
    public static final String DEFAULT_PUBLIC_KEY = "041499e5b2f318935f3823f6d471d2eab89ed63f1d11bb18c0776d25af739088c8"
            + "f0274d9b90bd82690328531427ae27d5ba41ac463feea5bff75f1b995de3d9a5";
    /**
     * 默认私钥：本应用不带密钥时解密和签名所用
     */
    public static final String DEFAULT_PRIVATE_KEY = "b00b9fff4df995720f7ab5d6a0960c15943b4ec21c888d9d2e5f71dfd0811756";

    /**
     * The curve and the domain built from it (curve, generator G, order N, cofactor H) are shared
     * by both key parsers, so every key and engine in this class works on the same parameters.
     */
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(),
            CURVE.getN(), CURVE.getH());
    /**
     * Supplies the fresh random value each encryption and signature needs, so two encryptions of
     * the same text give different ciphertexts.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plainText) throws InvalidCipherTextException {
        return encryptWithKey(DEFAULT_PUBLIC_KEY, plainText);
    }

    public static String encryptWithKey(String publicKey, String plainText) throws InvalidCipherTextException {
        // The result starts with C1 as an uncompressed point, so it begins with 04; for a 5-byte
        // text it is 65 + 32 + 5 = 102 bytes, which is 204 hex characters.
        return Hex.toHexString(process(true, Strings.toUTF8ByteArray(plainText), publicKey));
    }

    public static String decrypt(String cipherText) throws InvalidCipherTextException {
        return decryptWithKey(DEFAULT_PRIVATE_KEY, cipherText);
    }

    public static String decryptWithKey(String privateKey, String cipherText) throws InvalidCipherTextException {
        String hex = cipherText.trim();
        // Text that does not start with 04 can only be a ciphertext without the prefix, so the
        // prefix is added before the engine reads C1.
        if (!hex.startsWith("04")) {
            return decryptHex(privateKey, "04" + hex);
        }
        // A leading 04 may be the real prefix or the first byte of a prefix-less C1 x coordinate,
        // so the text is tried as it stands first and, if that fails, retried with 04 added.
        try {
            return decryptHex(privateKey, hex);
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            // 不带04前缀、而C1的x坐标恰以04开头的密文
            return decryptHex(privateKey, "04" + hex);
        }
    }

    private static String decryptHex(String privateKey, String hex) throws InvalidCipherTextException {
        // The decrypted bytes are read as UTF-8, the same encoding encryptWithKey used for the
        // text.
        return Strings.fromUTF8ByteArray(process(false, Hex.decode(hex), privateKey));
    }

    /**
     * 字节的加密(公钥)或解密(私钥)，密文为C1C3C2(SecurityUtil也经此处理SM2)
     */
    public static byte[] process(boolean encrypt, byte[] input, String key) throws InvalidCipherTextException {
        // A new engine is built on each call, so concurrent calls never share one initialised
        // engine; C1C3C2 fixes the part order that the class format describes.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // Encryption needs the public key plus randomness for C1; decryption needs only the
        // private key.
        engine.init(encrypt, encrypt ? new ParametersWithRandom(publicKey(key), RANDOM) : privateKey(key));
        // SM2 works on the whole message at once: C1 is 65 bytes, C3 is a 32-byte SM3 hash, and C2
        // is as long as the plaintext.
        return engine.processBlock(input, 0, input.length);
    }

    public static String sign(String plainText) {
        return signWithKeyAndUid(DEFAULT_PRIVATE_KEY, null, plainText);
    }

    public static String signWithUid(byte[] uid, String plainText) {
        return signWithKeyAndUid(DEFAULT_PRIVATE_KEY, uid, plainText);
    }

    public static String signWithKey(String privateKey, String plainText) {
        return signWithKeyAndUid(privateKey, null, plainText);
    }

    public static String signWithKeyAndUid(String privateKey, byte[] uid, String plainText) {
        SM2Signer signer = new SM2Signer();
        ParametersWithRandom keyParams = new ParametersWithRandom(privateKey(privateKey), RANDOM);
        // With a null uid the signer uses its default user ID; otherwise the ID wraps the key and
        // random together, and the verifier must use the same uid.
        signer.init(true, uid == null ? keyParams : new ParametersWithID(keyParams, uid));
        byte[] data = Strings.toUTF8ByteArray(plainText);
        signer.update(data, 0, data.length);
        try {
            return Hex.toHexString(signer.generateSignature());
        } catch (CryptoException e) {
            // Signing failures become unchecked here, so callers of sign need no checked catch.
            throw new IllegalStateException("SM2签名失败", e);
        }
    }

    public static boolean verify(String plainText, String sign) {
        return verifyWithKeyAndUid(DEFAULT_PUBLIC_KEY, null, plainText, sign);
    }

    public static boolean verifyWithUid(byte[] uid, String plainText, String sign) {
        return verifyWithKeyAndUid(DEFAULT_PUBLIC_KEY, uid, plainText, sign);
    }

    public static boolean verifyWithKey(String publicKey, String plainText, String sign) {
        return verifyWithKeyAndUid(publicKey, null, plainText, sign);
    }

    /**
     * 密钥或签名格式不对时返回false
     */
    public static boolean verifyWithKeyAndUid(String publicKey, byte[] uid, String plainText, String sign) {
        // Bad key hex, a point that is not on the curve, malformed signature hex or DER, and a
        // null sign all throw at runtime, and each of them ends as false below.
        try {
            SM2Signer signer = new SM2Signer();
            ECPublicKeyParameters keyParams = publicKey(publicKey);
            signer.init(false, uid == null ? keyParams : new ParametersWithID(keyParams, uid));
            byte[] data = Strings.toUTF8ByteArray(plainText);
            signer.update(data, 0, data.length);
            return signer.verifySignature(Hex.decode(sign.trim()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static ECPublicKeyParameters publicKey(String hex) {
        String key = hex.trim();
        // A key of 128 hex characters is x followed by y with no prefix, so 04 is added to form
        // the 130-character uncompressed point that decodePoint reads; other forms reach
        // decodePoint unchanged.
        if (key.length() == 128) {
            key = "04" + key;
        }
        return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(Hex.decode(key)), DOMAIN);
    }

    private static ECPrivateKeyParameters privateKey(String hex) {
        // The key is read as a base-16 integer after trimming; this method does no range check.
        return new ECPrivateKeyParameters(new BigInteger(hex.trim(), 16), DOMAIN);
    }
}
