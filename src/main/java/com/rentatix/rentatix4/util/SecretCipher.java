/*
 * Turns a string into the Base64 of its AES encryption and back again. Both methods build the key
 * from the bytes of the same fixed string and use ECB mode with PKCS5 padding, so decrypt reverses
 * the output of encrypt. A null input is refused before any cipher work. encrypt wraps failures as
 * a plugin exception that carries the Context, and decrypt wraps them as an SDK exception.
 */
package com.rentatix.rentatix4.util;

import android.content.Context;
import android.util.Base64;

import com.rentatix.aurasmaplugin.errors.RentatixPluginErrorType;
import com.rentatix.aurasmaplugin.errors.RentatixPluginException;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.util.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SecretCipher {
	private static final Logger logger = new Logger("StorageHelper");

	public static String encrypt(Context context, String cipherText)
			throws RentatixPluginException {
		String secret = cipherText;
		// A null input is rejected before any cipher work. Any cipher failure is wrapped as
		// RENTATIX_SETUP_FAILED.
		if (secret == null) {
			logger.error("Failed to get secret, so no rentatix");
			throw new RentatixPluginException(
					context,
					new NullPointerException("Client secret cannot be null"),
					RentatixPluginErrorType.RENTATIX_SETUP_FAILED_PARAMETER_NULL);
		}
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					"YOUR_16_BYTE_KEY".getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// Mode 1 is Cipher.ENCRYPT_MODE. AES accepts only 16, 24 or 32 byte keys, and any
			// other length makes init throw into the catch.
			cipher.init(1, secretKey);
			// Flag 0 is Base64.DEFAULT, which wraps long output with line breaks and ends it with
			// a newline. decrypt decodes with the same flag.
			secret = Base64.encodeToString(cipher.doFinal(secret.getBytes()), 0);
		} catch (Exception e) {
			logger.warn("Failed to encode secret, so no rentatix", e,
					new Object[0]);
			throw new RentatixPluginException(context, e,
					RentatixPluginErrorType.RENTATIX_SETUP_FAILED);
		}
		return secret;
	}

	/**
	 * Expects a Base64 string produced by encrypt.
	 */
	public static String decrypt(String secret) throws RentatixException {
		String cipherText = secret;
		if (cipherText == null) {
			logger.error("Failed to get secret, so no rentatix");
			throw new RentatixException("Client secret not found",
					new NullPointerException("Client secret cannot be null"),
					RentatixErrorType.PARAMETER_IS_NULL);
		}
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					"YOUR_16_BYTE_KEY".getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, secretKey);
			// Malformed Base64, altered bytes or bad padding all throw here and are reported as
			// INTERNAL_ENCRYPTION_ERROR. The plain bytes are read as UTF-8.
			cipherText = new String(cipher.doFinal(Base64.decode(cipherText, 0)), "UTF-8");
		} catch (Exception e) {
			logger.error("Failed to decode secret, so no rentatix", e,
					new Object[0]);
			throw new RentatixException("Client secret not decoded", e,
					RentatixErrorType.INTERNAL_ENCRYPTION_ERROR);
		}
		return cipherText;
	}
}
