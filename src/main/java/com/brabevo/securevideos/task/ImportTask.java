package com.brabevo.securevideos.task;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.brabevo.util.BaseTask;
import com.brabevo.util.ImageCache;
import com.brabevo.securevideos.R;
import com.brabevo.vfs.CipherKey;
import com.brabevo.vfs.EncryptedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportTask extends BaseTask<Uri, Void, Void> {
	private static final String TAG = ImportTask.class.getSimpleName();

	private ImageCache imageCache;
	private Context context;
	private Uri[] uris;
	private CipherKey key;

	/**
	 * Selects the encrypted branch in writeVideoWithThumbnail; it starts true and this class never
	 * changes it.
	 */
	private static boolean encrypt = true;

    public ImportTask(Context context, Uri[] uris, CipherKey key, ImageCache imageCache) {
		this.context = context;
		this.uris = uris;
		this.key = key;
        this.imageCache = imageCache;
	}

	private void importFile(Uri uri) throws IOException {
		// The frame is taken before the input stream is opened because the retriever reads the URI
		// by itself and is released right after.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(context, uri);
		Bitmap frame = retriever.getFrameAtTime();
		retriever.release();
		// extractThumbnail scales and centre-crops, so a 1920x1080 frame is scaled to about 171x96
		// and its middle 96x96 square is kept.
		Bitmap thumbnail = ThumbnailUtils
				.extractThumbnail(frame, 96, 96);
		InputStream inputStream = context.getContentResolver()
				.openInputStream(uri);
		try {
			String filename = getDisplayName(uri);
			writeVideoWithThumbnail(inputStream, filename, thumbnail);
		} finally {
			inputStream.close();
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

	private void writeVideoWithThumbnail(InputStream inputStream,
			final String filename, final Bitmap thumbnail) throws IOException {
		// Only the last segment of the name, so that the video stays in the movies folder.
		final String videoName = new File(filename).getName() + ".aes";
        File path = context
                .getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		if (encrypt) {
            File videoFile = new File(path, videoName);
            EncryptedFile encryptedFile = new EncryptedFile(videoFile, key);
            // openOutputStream has already written the header and the encrypted key, so copyStream
            // appends only the video bytes after them.
            OutputStream outputStream = encryptedFile.openOutputStream();
            try {
                copyStream(inputStream, outputStream);
                final String encodedUri = Uri.fromFile(videoFile)
                        .toString();
                imageCache.put(encodedUri, new BitmapDrawable(context.getResources(),
                        thumbnail));
            } finally {
                // Closing completes the cipher stream, so the last padded block reaches the file.
                outputStream.close();
            }
		} else {
            File videoFile = new File(path, videoName);
            OutputStream outputStream = new FileOutputStream(videoFile);
            try {
                copyStream(inputStream, outputStream);
                final String encodedUri = Uri.fromFile(videoFile)
                        .toString();
                imageCache.put(encodedUri, new BitmapDrawable(context.getResources(),
                        thumbnail));
            } finally {
                outputStream.close();
            }
		}
	}

	private String getDisplayName(Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		// DISPLAY_NAME is the name the provider shows to users, which can differ from the last
		// segment of the URI.
		int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		cursor.moveToFirst();
		String filename = cursor.getString(nameIndex);
		cursor.close();
		return filename;
	}

	@Override
	protected Void doInBackground(Uri... uris) {
		// Iterates over the URIs passed to execute; the constructor's uris array only sets the
		// count in the start toast.
		for (Uri uri : uris) {
			try {
				importFile(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		String toast = context.getResources().getQuantityString(
				R.plurals.toast_import_started, uris.length);
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPostExecute(Void result) {
		Toast.makeText(context, R.string.toast_import_finished,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCancelled() {
		Toast.makeText(context, R.string.toast_import_cancelled,
				Toast.LENGTH_SHORT).show();
	}
}
