/*
 * Decrypts a set of encrypted files into a destination folder as a background task, with toasts
 * when it starts, finishes or is cancelled. For each file, exportFile opens a decrypting stream
 * with the cipher key, drops the last extension from the name and copies the plain bytes into a
 * new file in the destination. setCipherKey must be called before the task runs, because the
 * constructor leaves the key unset.
 */
package com.brabevo.securevideos.task;

import android.content.Context;
import android.widget.Toast;

import com.brabevo.util.BaseTask;
import com.brabevo.securevideos.R;
import com.brabevo.vfs.CipherKey;
import com.brabevo.vfs.EncryptedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExportTask extends BaseTask<Void, Void, Void> {
	private Context context;
	private File[] files;
	private File destination;
	private CipherKey key;

	public ExportTask(Context context, File[] files, File destination) {
		this.context = context;
		this.files = files;
		this.destination = destination;
	}

	private void exportFile(File encryptedFile, File destination) throws IOException {
		// A wrong key makes openInputStream throw an IOException, which doInBackground prints
		// before it moves on to the next file.
		EncryptedFile encrypted = new EncryptedFile(encryptedFile, key);
		InputStream inputStream = encrypted.openInputStream();
		try {
			String name = encrypted.getName();
			// Example: "clip.mp4.aes" has its last dot at index 8, so the output name is
			// "clip.mp4"; the name must contain a dot, since an index of -1 makes substring throw.
			int dotIndex = name.lastIndexOf('.');
			copyToFile(inputStream, destination, name.substring(0, dotIndex));
		} finally {
			inputStream.close();
		}
	}

	private void copyToFile(InputStream inputStream, File destinationDir, String filename)
			throws IOException {
		File file = new File(destinationDir, filename);
		// FileOutputStream creates the file, or truncates an existing file with the same name.
		OutputStream outputStream = new FileOutputStream(file);

		try {
			copyStream(inputStream, outputStream);
		} finally {
			outputStream.close();
		}
	}

	private void copyStream(InputStream inputStream, OutputStream outputStream)
			throws IOException {
		int bytesRead = 0;
		byte[] buffer = new byte[8192];

		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected Void doInBackground(Void... voids) {
		for (File encryptedFile : files) {
			try {
				exportFile(encryptedFile, destination);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		// The plural form is picked from the number of files, for example one versus several.
		String toast = context.getResources().getQuantityString(R.plurals.toast_export_started, files.length);
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	public void setCipherKey(CipherKey key) {
		this.key = key;
	}

	@Override
	protected void onPostExecute(Void result) {
		Toast.makeText(context, R.string.toast_export_finished, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCancelled() {
		Toast.makeText(context, R.string.toast_export_cancelled, Toast.LENGTH_SHORT).show();
	}
}
