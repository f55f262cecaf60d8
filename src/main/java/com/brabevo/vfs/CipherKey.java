/*
 * Holds a password, its salt and an AES key derived from them with PBKDF2 (HMAC-SHA1, 1000
 * iterations, 128 bits), and can be passed between Android components as a Parcelable. create
 * derives the key, while the Parcel constructor rebuilds it from the bytes that writeToParcel
 * wrote, without deriving it again.
 */
package com.brabevo.vfs;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherKey implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CipherKeyCreator();

	private char[] password;
	private byte[] salt;
	private Key secretKey;

	private CipherKey() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them: password length, password characters,
	 * salt, then key bytes.
	 */
	CipherKey(Parcel in) {
		int passwordLength = in.readInt();
		password = new char[passwordLength];
		in.readCharArray(password);

		// readByteArray requires the array to match the stored length, so a parcel round-trips
		// only with an 8-byte salt and a 16-byte key.
		salt = new byte[8];
		in.readByteArray(salt);
		byte[] keyBytes = new byte[16];
		in.readByteArray(keyBytes);
		secretKey = new SecretKeySpec(keyBytes, "AES");
	}

	public static CipherKey create(char[] password, byte[] salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		CipherKey key = new CipherKey();
		key.init(password, salt);
		return key;
	}

	private Key deriveKey(char[] password, byte[] salt, int iterations,
			int keyLength) throws NoSuchAlgorithmException,
			InvalidKeySpecException {
		String algo = "PBKDF2WithHmacSHA1";
		SecretKeyFactory factory = SecretKeyFactory.getInstance(algo);
		KeySpec spec = new PBEKeySpec(password, salt, iterations, keyLength);
		SecretKey secret = factory.generateSecret(spec);
		// The derived bytes are rewrapped as an AES key so that an AES Cipher accepts them.
		return new SecretKeySpec(secret.getEncoded(), "AES");
	}

	private void init(char[] password, byte[] salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		this.password = password;
		this.salt = salt;
		int keyByteLength = 16;
		int iterations = 1000;
		// 8 * 16 = 128, because PBEKeySpec takes the key length in bits rather than bytes.
		secretKey = deriveKey(password, salt, iterations, 8 * keyByteLength);
	}

	public byte[] getSalt() {
		return salt;
	}

	public Key getKey() {
		return secretKey;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The length goes ahead of the characters so the reader can size its array before it calls
		// readCharArray.
		dest.writeInt(password.length);
		dest.writeCharArray(password);
		dest.writeByteArray(salt);
		dest.writeByteArray(secretKey.getEncoded());
	}
}
