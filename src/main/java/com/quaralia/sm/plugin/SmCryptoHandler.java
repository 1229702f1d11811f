/*
 * Runs SM2, SM3 and SM4 operations for plugin callers. invoke checks the parameter map, reads
 * "method" and hands the map and callback to one private operation. Each operation reads its
 * inputs from the map and picks a Sm2Util, Sm3Util or Sm4Util call by which optional key, user-id
 * or IV entries are non-empty. It replies through the callback with a JsonObject whose "result"
 * property holds the output. Input-check failures go through inherited helpers (checkParams,
 * checkNotEmpty, paramsError).
 */
package com.quaralia.sm.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.PluginAction;
import com.quaralia.sm.Sm2Util;
import com.quaralia.sm.Sm3Util;
import com.quaralia.sm.Sm4Util;
import com.google.gson.JsonObject;

import org.bouncycastle.util.Strings;

import java.util.Map;

public class SmCryptoHandler extends PluginAction {

	/**
	 * Each successful operation replaces this field with a fresh JsonObject before handing it to
	 * onSuccess.
	 */
	private JsonObject response;

	@Override
	public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
		if (!checkParams(params, responseCallback)) {
			return;
		}
		// Matching ignores case, so "ENCRYPTSM2" also reaches encryptSm2; a missing or unknown
		// method ends in paramsError.
		String operation = params.get("method");
		if ("encryptSM2".equalsIgnoreCase(operation)) {
			encryptSm2(params, responseCallback);
		} else if ("decryptSM2".equalsIgnoreCase(operation)) {
			decryptSm2(params, responseCallback);
		} else if ("signSM2".equalsIgnoreCase(operation)) {
			signSm2(params, responseCallback);
		} else if ("verifySignSM2".equalsIgnoreCase(operation)) {
			verifySignSm2(params, responseCallback);
		} else if ("encryptSM3".equalsIgnoreCase(operation)) {
			encryptSm3(params, responseCallback);
		} else if ("encryptSM4".equalsIgnoreCase(operation)) {
			encryptSm4(params, responseCallback);
		} else if ("decryptSM4".equalsIgnoreCase(operation)) {
			decryptSm4(params, responseCallback);
		} else {
			paramsError(responseCallback);
		}
	}

	private void encryptSm2(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
		String plainText = params.get("plaintext");
		if (!checkNotEmpty(plainText, responseCallback)) {
			return;
		}
		String key = params.get("pubk");
		String result = null;
		try {
			// A null or empty "pubk" selects the keyless Sm2Util.encrypt; any other value goes to
			// encryptWithKey as the key.
			if (TextUtils.isEmpty(key)) {
				result = Sm2Util.encrypt(plainText);
			} else {
				result = Sm2Util.encryptWithKey(key, plainText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Sent from finally, so exactly one of onSuccess or onFailure fires for a non-null
			// callback, whether or not the call threw.
			if (responseCallback != null) {
				if (result != null) {
					response = new JsonObject();
					response.addProperty("result", result);
					responseCallback.onSuccess(response);
				} else {
					responseCallback.onFailure(-1, "加密失败", null);
				}
			}
		}
	}

	/**
	 * Mirrors encryptSm2: "ciphertext" is required, an empty "prik" selects Sm2Util.decrypt,
	 * otherwise decryptWithKey, and a null result or exception gives onFailure(-1, ...).
	 */
	private void decryptSm2(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
		String cipherText = params.get("ciphertext");
		if (!checkNotEmpty(cipherText, responseCallback)) {
			return;
		}
		String key = params.get("prik");
		String result = null;
		try {
			if (TextUtils.isEmpty(key)) {
				result = Sm2Util.decrypt(cipherText);
			} else {
				result = Sm2Util.decryptWithKey(key, cipherText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (responseCallback != null) {
				if (result != null) {
					response = new JsonObject();
					response.addProperty("result", result);
					responseCallback.onSuccess(response);
				} else {
					responseCallback.onFailure(-1, "解密失败", null);
				}
			}
		}
	}

	/**
	 * The optional "prik" and "uid" entries pick one of four Sm2Util calls; for example, uid "abc"
	 * with no prik goes to signWithUid.
	 */
	private void signSm2(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
		String plainText = params.get("plaintext");
		if (!checkNotEmpty(plainText, responseCallback)) {
			return;
		}
		String userId = params.get("uid");
		String privateKey = params.get("prik");
		String result = null;
		try {
			if (TextUtils.isEmpty(privateKey) && TextUtils.isEmpty(userId)) {
				result = Sm2Util.sign(plainText);
			} else if (TextUtils.isEmpty(privateKey) && !TextUtils.isEmpty(userId)) {
				// Bouncy Castle's Strings.toByteArray stores one byte per char, its low eight
				// bits, so "abc" becomes 0x61 0x62 0x63.
				result = Sm2Util.signWithUid(Strings.toByteArray(userId), plainText);
			} else if (!TextUtils.isEmpty(privateKey) && TextUtils.isEmpty(userId)) {
				result = Sm2Util.signWithKey(privateKey, plainText);
			} else {
				result = Sm2Util.signWithKeyAndUid(privateKey, Strings.toByteArray(userId), plainText);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (responseCallback != null) {
				responseCallback.onFailure(-1, "签名失败", null);
			}
			return;
		}
		response = new JsonObject();
		response.addProperty("result", result);
		if (responseCallback != null) {
			responseCallback.onSuccess(response);
		}
	}

	/**
	 * "sign" and "plaintext" are both required; "pubk" and "uid" then choose among four verify
	 * calls the same way "prik" and "uid" do in signSm2.
	 */
	private void verifySignSm2(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
		String plainText = params.get("plaintext");
		String sign = params.get("sign");
		if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(plainText)) {
			paramsError(responseCallback);
			return;
		}
		String userId = params.get("uid");
		String publicKey = params.get("pubk");
		boolean result = false;
		if (TextUtils.isEmpty(publicKey) && TextUtils.isEmpty(userId)) {
			result = Sm2Util.verify(plainText, sign);
		} else if (TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(userId)) {
			result = Sm2Util.verifyWithUid(Strings.toByteArray(userId), plainText, sign);
		} else if (!TextUtils.isEmpty(publicKey) && TextUtils.isEmpty(userId)) {
			result = Sm2Util.verifyWithKey(publicKey, plainText, sign);
		} else {
			result = Sm2Util.verifyWithKeyAndUid(publicKey, Strings.toByteArray(userId), plainText, sign);
		}
		response = new JsonObject();
		// The check is reported as "1" for true and "0" for false, always through onSuccess, so a
		// failed check is not an onFailure.
		response.addProperty("result", result ? "1" : "0");
		if (responseCallback != null) {
			responseCallback.onSuccess(response);
		}
	}

	/**
	 * Replies with whatever Sm3Util.hash returns for "plaintext"; no key or IV is read.
	 */
	private void encryptSm3(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
		String plainText = params.get("plaintext");
		if (!checkNotEmpty(plainText, responseCallback)) {
			return;
		}
		response = new JsonObject();
		String result = Sm3Util.hash(plainText);
		response.addProperty("result", result);
		if (responseCallback != null) {
			responseCallback.onSuccess(response);
		}
	}

	private void encryptSm4(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
		String plainText = params.get("plaintext");
		if (!checkNotEmpty(plainText, responseCallback)) {
			return;
		}
		String key = params.get("key");
		String iv = params.get("iv");
		String result = null;
		try {
			// Each branch only replaces a missing value with "", e.g. key "k" with no iv calls
			// encrypt(plainText, "k", ""); null and empty take the same branch because
			// TextUtils.isEmpty treats both as empty.
			if (TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
				result = Sm4Util.encrypt(plainText, "", "");
			} else if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
				result = Sm4Util.encrypt(plainText, key, "");
			} else if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv)) {
				result = Sm4Util.encrypt(plainText, "", iv);
			} else {
				result = Sm4Util.encrypt(plainText, key, iv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (responseCallback != null) {
				if (result != null) {
					response = new JsonObject();
					response.addProperty("result", result);
					responseCallback.onSuccess(response);
				} else {
					responseCallback.onFailure(-1, "加密失败", null);
				}
			}
		}

	}

	/**
	 * Same key and IV handling as encryptSm4, applied to the required "ciphertext" with
	 * Sm4Util.decrypt; a null result or exception gives onFailure(-1, ...).
	 */
	private void decryptSm4(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
		String cipherText = params.get("ciphertext");
		if (!checkNotEmpty(cipherText, responseCallback)) {
			return;
		}
		String key = params.get("key");
		String iv = params.get("iv");
		String result = null;
		try {
			if (TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
				result = Sm4Util.decrypt(cipherText, "", "");
			} else if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
				result = Sm4Util.decrypt(cipherText, key, "");
			} else if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv)) {
				result = Sm4Util.decrypt(cipherText, "", iv);
			} else {
				result = Sm4Util.decrypt(cipherText, key, iv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (responseCallback != null) {
				if (result != null) {
					response = new JsonObject();
					response.addProperty("result", result);
					responseCallback.onSuccess(response);
				} else {
					responseCallback.onFailure(-1, "解密失败", null);
				}
			}
		}
	}

}
