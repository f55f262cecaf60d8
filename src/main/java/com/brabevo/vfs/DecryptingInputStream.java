/*
 * Reads an encrypted stream and exposes its plain bytes as an ordinary InputStream. The
 * constructor consumes the header in order (an 8-byte marker, an 8-byte salt and a 16-byte IV),
 * builds an AES/CBC decrypting CipherInputStream from the key and IV, and then reads the first
 * decrypted bytes, which must equal the key itself. After that, every read, skip and close goes to
 * the cipher stream, so callers start at the first byte after the key.
 */
package com.brabevo.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class DecryptingInputStream extends InputStream {
	private static final String TAG = DecryptingInputStream.class
			.getSimpleName();

	/**
	 * Must match the marker that the encrypting side writes at the start of the stream.
	 */
	private static final byte[] MAGIC = { 'S', '4', '0', 'E', 'F', 'F', '1', 0 };

	private CipherInputStream cipherStream;

	public DecryptingInputStream(InputStream inputStream, CipherKey cipherKey)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {

		verifyMagic(inputStream);
		// The salt is read only to move past it, since the key already comes from cipherKey.
		readSalt(inputStream);

		Key secretKey = cipherKey.getKey();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, readIv(inputStream));
		cipherStream = new CipherInputStream(inputStream, cipher);

		// Must run last so that the cipher stream is past the key bytes before the caller reads
		// anything.
		verifyKey(cipherStream, secretKey);
	}

	private void verifyMagic(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[MAGIC.length];
		readFully(inputStream, buffer);

		if (!Arrays.equals(buffer, MAGIC)) {
			throw new IOException("Invalid file");
		}
	}

	private void readFully(InputStream inputStream, byte[] buffer)
			throws IOException {
		int length = buffer.length;

		for (int offset = 0; offset < length;) {
			int bytesRead = inputStream.read(buffer, offset, length - offset);
			// At end of stream the loop stops early and leaves the rest of the buffer unfilled, so
			// a short header shows up as a mismatch in the caller's checks.
			if (bytesRead == -1) {
				break;
			}
			offset += bytesRead;
		}
	}

	// The encrypted payload starts with the key itself, which verifies the password
	private void verifyKey(CipherInputStream inputStream, Key secretKey)
			throws IOException, InvalidKeyException {
		byte[] keyBytes = secretKey.getEncoded();
		int keyLength = keyBytes.length;
		for (int offset = 0; offset < keyLength; offset++) {
			int b = inputStream.read();
			// read returns values from 0 to 255 while Java bytes are signed, so the mask lifts
			// byte -1 to 255; a -1 at end of stream never matches.
			if (b != (0xff & keyBytes[offset])) {
				throw new InvalidKeyException("Wrong password");
			}
		}
	}

	private byte[] readSalt(InputStream inputStream) throws IOException {
		byte[] salt = new byte[8];
		readFully(inputStream, salt);
		return salt;
	}

	private IvParameterSpec readIv(InputStream inputStream) throws IOException {
		byte[] iv = new byte[16];
		readFully(inputStream, iv);
		return new IvParameterSpec(iv);
	}

	@Override
	public int available() throws IOException {
		return cipherStream.available();
	}

	@Override
	public void close() throws IOException {
		cipherStream.close();
	}

	@Override
	public boolean markSupported() {
		return cipherStream.markSupported();
	}

	@Override
	public int read() throws IOException {
		return cipherStream.read();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return cipherStream.read(buffer);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return cipherStream.read(buffer, offset, length);
	}

	@Override
	public long skip(long n) throws IOException {
		return cipherStream.skip(n);
	}

}
