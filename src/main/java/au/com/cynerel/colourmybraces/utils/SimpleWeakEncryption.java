package au.com.cynerel.colourmybraces.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES encryption of short texts into Base64: the key is derived from the password
 * and salt with PBKDF2, and each text gets a random IV, written before it.
 */
public final class SimpleWeakEncryption {

	/**
	 * Changing the salt, ITERATIONS or KEY_BITS changes the derived key, so text encrypted before
	 * can no longer be decrypted.
	 */
	private static final byte[] DEFAULT_SALT = "SimpleWeakEncryption".getBytes(StandardCharsets.UTF_8);
	private static final int ITERATIONS = 1000;
	private static final int KEY_BITS = 128;
	private static final int IV_LENGTH = 16;

	private SimpleWeakEncryption() {
	}

	/**
	 * @param salt null for the default salt
	 */
	public static String encrypt(String password, byte[] salt, String data) {
		try {
			final byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			// A null password or data throws NullPointerException rather than an exception caught
			// here.
			final byte[] encrypted = newCipher(Cipher.ENCRYPT_MODE, password, salt, iv)
					.doFinal(data.getBytes(StandardCharsets.UTF_8));
			// The output is the IV and then the ciphertext. For example, 11 UTF-8 bytes pad to one
			// 16-byte block, giving 32 bytes and 44 Base64 characters.
			final byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param salt null for the default salt
	 * @throws IllegalArgumentException when the text was not made by encrypt with this password
	 *         and salt
	 */
	public static String decrypt(String password, byte[] salt, String data) {
		// Bad Base64 throws IllegalArgumentException here, outside the try.
		final byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
		try {
			return new String(newCipher(Cipher.DECRYPT_MODE, password, salt, Arrays.copyOf(bytes, IV_LENGTH))
					.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// A wrong password or salt usually fails the padding check. Occasionally it decodes to
			// garbage instead of throwing.
			throw new IllegalArgumentException(e);
		}
	}

	private static Cipher newCipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {
		final PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), (salt == null) ? DEFAULT_SALT : salt,
				ITERATIONS, KEY_BITS);
		// PBKDF2 runs ITERATIONS rounds on every call, so each encrypt or decrypt pays for the
		// derivation.
		final byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
