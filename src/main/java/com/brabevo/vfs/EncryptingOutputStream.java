/*
 * Wraps an output stream so that everything written to it is encrypted with AES/CBC under a
 * CipherKey. The constructor first writes the plain header (an 8-byte marker, the key's salt and
 * the cipher's random IV), then sends the key bytes through the cipher as the first encrypted
 * data, which is the layout DecryptingInputStream checks. Later writes, flush and close all go to
 * the wrapped CipherOutputStream.
 */
package com.brabevo.vfs;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

public class EncryptingOutputStream extends OutputStream {
	private static final byte[] MAGIC = { 'S', '4', '0', 'E', 'F', 'F', '1', 0 };

	private CipherOutputStream cipherStream;

	/**
	 * Encrypt data using the specified key and algorithm
	 * @param outputStream
	 *            the stream to write encrypted data to
	 * @param cipherKey
	 *            the encryption key to use
	 * @throws IOException
	 */
	public EncryptingOutputStream(OutputStream outputStream, CipherKey cipherKey)
	throws IOException, InvalidKeyException, NoSuchAlgorithmException,
	NoSuchPaddingException {
		Cipher cipher = createCipher(cipherKey.getKey());
		outputStream.write(MAGIC);
		outputStream.write(cipherKey.getSalt());
		outputStream.write(cipher.getIV());

		cipherStream = new CipherOutputStream(outputStream, cipher);

		cipherStream.write(cipherKey.getKey().getEncoded());
	}

	private static Cipher createCipher(Key cipherKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		// Initialising without an IV makes the provider generate a random one, which the
		// constructor writes into the plain header.
		cipher.init(Cipher.ENCRYPT_MODE, cipherKey);
		return cipher;
	}

	@Override
	public void close() throws IOException {
		// Closing writes the final padded block and closes the underlying stream; without it the
		// last block never reaches the output.
		cipherStream.close();
	}

	@Override
	public void flush() throws IOException {
		cipherStream.flush();
	}

	@Override
	public void write(int oneByte) throws IOException {
		cipherStream.write(oneByte);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		cipherStream.write(buffer);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		cipherStream.write(buffer, offset, count);
	}

}
