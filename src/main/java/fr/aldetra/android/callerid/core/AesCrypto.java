/*
 * Encrypts and decrypts strings with AES under a key derived from a seed string, and carries the
 * ciphertext as uppercase hex text. encrypt turns the seed into key bytes with getRawKey, encrypts
 * the cleartext bytes and hex-encodes the result. decrypt derives the key again from the seed,
 * decodes the hex with fromHex and decrypts. No fields are kept, so each call builds its own key
 * and Cipher.
 */
package fr.aldetra.android.callerid.core;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	/**
	 * Seed and cleartext are turned into bytes with the platform default charset, and decrypt
	 * rebuilds the text with that same default, so a round trip assumes both ends share it.
	 */
	public static String encrypt(String seed, String cleartext) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] result = encryptBytes(rawKey, cleartext.getBytes());
		return toHex(result);
	}

	/**
	 * Null and an empty array both give an empty string; otherwise each byte becomes exactly two
	 * characters, so the result is twice as long as the input.
	 */
	public static String toHex(byte[] buf) {
		String result = "";
		if (buf == null) {
			return "";
		}
		StringBuffer textHex = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(textHex, buf[i]);
		}
		result = textHex.toString();

		return result;
	}

	private static void appendHex(StringBuffer sb, byte b) {
		String HEX = "0123456789ABCDEF";
		// Masking after the shift removes sign extension: for b = -1 (0xFF), b >> 4 is -1, & 0x0f
		// gives 15, so both digits are F.
		sb.append(HEX.charAt((b >> 4) & 0x0f))
				.append(HEX.charAt(b & 0x0f));
	}

	public static byte[] fromHex(String hexString) {
		byte[] result = new byte[hexString.length() / 2];
		// a trailing odd character is ignored
		for (int i = 0; i < result.length * 2; i += 2) {
			// Each pair is parsed in base 16 and narrowed to a byte, so "FF" gives 255 and then
			// -1; a pair that is not hex throws NumberFormatException.
			result[i / 2] = Integer.valueOf(hexString.substring(i, i + 2), 16).byteValue();
		}
		return result;
	}

	private static byte[] encryptBytes(byte[] raw, byte[] input)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
		byte[] encrypted = cipher.doFinal(input);
		return encrypted;
	}

	public static String decrypt(String seed, String encrypted) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Decryption can recover the text only if getRawKey returns the same key bytes for this
		// seed as it did when encrypt ran.
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] enc = fromHex(encrypted);
		byte[] result = decryptBytes(rawKey, enc);
		return new String(result);
	}

	// derives a 128-bit AES key from the seeded SHA1PRNG
	private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		return raw;
	}

	private static byte[] decryptBytes(byte[] raw, byte[] encrypted)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}
}
