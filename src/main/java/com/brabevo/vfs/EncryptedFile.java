/*
 * Ties a file to a CipherKey and provides decrypting and encrypting streams over it in one layout:
 * an 8-byte marker, an 8-byte salt, a 16-byte IV, then AES/CBC ciphertext whose first plain bytes
 * are the key itself. openInputStream reads and checks the header, sets up the cipher and checks
 * the key bytes, closing the file on any failure, and canDecrypt is that call with the stream
 * closed at once. openOutputStream writes the same header with a fresh IV and returns a stream for
 * the payload. The salt field is shared between them: reading a file records its salt, which
 * openOutputStream reuses when it has to derive a key.
 */
package com.brabevo.vfs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedFile {
	private static final String TAG = EncryptedFile.class.getSimpleName();

	private File file;
	private CipherKey key;
	private char[] password;
	private byte[] salt;
    /**
     * Used only for the salts generated in openOutputStream.
     */
    private SecureRandom random = new SecureRandom();

	private static final byte[] MAGIC = { 'S', '4', '0', 'E', 'F', 'F', '1', 0 };

	/**
	 * Initializes a new encrypted file
	 * 
	 * @param file
	 *            the file to decrypt
	 * @param key
	 *            the encryption key used to decrypt the file
	 */
	public EncryptedFile(File file, CipherKey key) {
		this.file = file;
		this.key = key;
	}

	/**
	 * Called on paths that already rethrow an error, so a failure to close is printed rather than
	 * thrown.
	 */
	private void closeQuietly(Closeable stream) {
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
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
			if (bytesRead == -1) {
				break;
			}
			offset += bytesRead;
		}
	}

	// The encrypted payload starts with the key itself, which verifies the password
	private void verifyKey(CipherInputStream inputStream, Key secretKey)
			throws IOException {
		byte[] keyBytes = secretKey.getEncoded();
		int keyLength = keyBytes.length;
		for (int offset = 0; offset < keyLength; offset++) {
			int b = inputStream.read();
			// The mask turns the signed byte into read's 0 to 255 range; end of stream returns -1
			// and also fails the check.
			if (b != (0xff & keyBytes[offset])) {
				throw new IOException("Wrong password");
			}
		}
	}

    private byte[] randomBytes(int length) {
        byte[] randomBytes = new byte[length];
        random.nextBytes(randomBytes);
        return randomBytes;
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

	public boolean canDecrypt() {
		try {
			// A missing file, a bad marker, a cipher setup error or a key mismatch each surface as
			// IOException and give false.
			openInputStream().close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public String getName() {
		return file.getName();
	}

	public InputStream openInputStream() throws IOException {
		InputStream fileStream = new FileInputStream(file);
		Cipher cipher;
		try {
			verifyMagic(fileStream);
			// Kept in the field, not just skipped, so a later openOutputStream can reuse it.
			salt = readSalt(fileStream);
			cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, key.getKey(),
					readIv(fileStream));
		} catch (IOException e) {
			fileStream.close();
			throw e;
		} catch (GeneralSecurityException e) {
			closeQuietly(fileStream);
			// Cipher errors are turned into IOException so that callers deal with one exception
			// type.
			throw new IOException(e.getMessage());
		}

		CipherInputStream cipherStream = new CipherInputStream(fileStream,
				cipher);

		try {
			verifyKey(cipherStream, key.getKey());
		} catch (IOException e) {
			closeQuietly(cipherStream);
			// The "Wrong password" message from verifyKey is carried into a new IOException after
			// the stream is closed.
			throw new IOException(e.getMessage());
		}

		return cipherStream;
	}

	/**
	 * Encrypt data using the specified key and algorithm
	 * @return the encrypting stream
	 * @throws IOException
	 */
	public OutputStream openOutputStream() throws IOException {
		OutputStream output = null;
		try {
			// Without a key, one is derived from the password and salt fields, using 8 random
			// bytes as the salt if none was read earlier.
			if (key == null) {
				if (salt == null) {
					salt = randomBytes(8);
				}
				key = CipherKey.create(password, salt);
			}

			Cipher cipher =  Cipher.getInstance("AES/CBC/PKCS5PADDING");
			// No IV is passed, so the cipher generates a random one, which getIV reads back for
			// the header.
			cipher.init(Cipher.ENCRYPT_MODE, key.getKey());
			output = new FileOutputStream(file);
			output.write(MAGIC);
			// The key's own salt is written, so the header matches the key even when the salt
			// field holds a different value.
			output.write(key.getSalt());
			output.write(cipher.getIV());

			CipherOutputStream cipherStream = new CipherOutputStream(output, cipher);
			// The key bytes go first so that openInputStream can check them; the caller must close
			// the returned stream to write the final padded block.
			cipherStream.write(key.getKey().getEncoded());

			return cipherStream;
		} catch (GeneralSecurityException error) {
			throw new IOException(error.getMessage());
		} catch (IOException error) {
			if (output != null) {
				closeQuietly(output);
			}
			throw error;
		}
	}

	public long getPayloadLength() {
		// Subtracts the header written by openOutputStream (8 marker, 8 salt and 16 IV bytes) and
		// a further 16, so a 1,048-byte file gives 1,000.
		return file.length() - MAGIC.length
				- 8 - 16 - 16;
	}
}
