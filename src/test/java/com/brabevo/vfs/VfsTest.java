/*
 * Checks the encryption layer directly: a file written through EncryptedFile must not hold its
 * plaintext and must read back through both EncryptedFile and DecryptingInputStream. A wrong key
 * and a plain file must both fail canDecrypt, and opening them as streams must throw
 * InvalidKeyException and IOException respectively. A CipherKey must also round-trip through a
 * Bundle in a Parcel and still open the file.
 */
package com.brabevo.vfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;

import com.brabevo.securevideos.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;

@RunWith(RobolectricTestRunner.class)
public class VfsTest {

	private final byte[] content = TestUtil.content("video");

	@Test
	public void encryptedFileReadsBackThroughItselfAndDecryptingInputStream() throws Exception {
		File file = TestUtil.addVideo("v.aes", content, "secret");
		CipherKey key = TestUtil.key("secret");

		// content("video") is "video5video11..." so the word recurs throughout the plaintext;
		// finding it nowhere in the raw bytes shows they are not stored in the clear.
		assertFalse(new String(TestUtil.readAll(new FileInputStream(file))).contains("video"));
		assertArrayEquals(content, TestUtil.readAll(new EncryptedFile(file, key).openInputStream()));
		assertArrayEquals(content, TestUtil.readAll(new DecryptingInputStream(new FileInputStream(file), key)));

		// Without a key, the file makes one with a fresh salt.
		EncryptedFile fresh = new EncryptedFile(new File(file.getParent(), "fresh.aes"), null);
		OutputStream out = fresh.openOutputStream();
		out.write(content);
		out.close();
		assertArrayEquals(content, TestUtil.readAll(fresh.openInputStream()));
	}

	@Test
	public void wrongPasswordAndForeignFileAreRefused() throws Exception {
		File file = TestUtil.addVideo("v.aes", content, "secret");
		CipherKey wrong = TestUtil.key("wrong");
		File foreign = new File(file.getParent(), "plain.mp4");
		try (FileOutputStream out = new FileOutputStream(foreign)) {
			out.write(content);
		}

		assertFalse(new EncryptedFile(file, wrong).canDecrypt());
		assertFalse(new EncryptedFile(foreign, TestUtil.key("secret")).canDecrypt());
		try {
			// The constructor itself checks the key, so a wrong one fails before any byte is read.
			new DecryptingInputStream(new FileInputStream(file), wrong);
			fail("a wrong password opened the file");
		} catch (InvalidKeyException expected) {
		}
		try {
			new DecryptingInputStream(new FileInputStream(foreign), TestUtil.key("secret"));
			fail("a file not in the vault format was opened");
		} catch (IOException expected) {
		}
	}

	@Test
	public void cipherKeySurvivesAParcelAsInSavedState() throws Exception {
		File file = TestUtil.addVideo("v.aes", content, "secret");
		Bundle state = new Bundle();
		state.putParcelable("keyspec", TestUtil.key("secret"));
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		// Rewinds to the start so the bundle is read from where it was written.
		parcel.setDataPosition(0);

		// CipherKey's class loader is passed so the bundle can unparcel that class.
		CipherKey restored = parcel.readBundle(CipherKey.class.getClassLoader()).getParcelable("keyspec");
		parcel.recycle();

		assertTrue(new EncryptedFile(file, restored).canDecrypt());
		assertArrayEquals(content, TestUtil.readAll(new EncryptedFile(file, restored).openInputStream()));
	}
}
