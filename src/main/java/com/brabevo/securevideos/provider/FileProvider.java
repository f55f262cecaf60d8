/*
 * Serves files to other apps through content URIs by streaming each file's bytes through a pipe.
 * openFile opens the file at the URI's path, creates a pipe and starts a PipeTransferThread that
 * copies the file into the write end while the caller reads from the returned read end. getType
 * guesses a MIME type from the URI's extension, while delete, insert, query and update are not
 * supported and throw.
 */
package com.brabevo.securevideos.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.brabevo.file.provider");

	/**
	 * One shared instance is thrown by every unsupported method, so its stack trace shows where it
	 * was created, not where it was thrown.
	 */
	private static final RuntimeException unsupportedOperation =  new RuntimeException();

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw unsupportedOperation;
	}

	@Override
	public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
		return super.getStreamTypes(uri, mimeTypeFilter);
	}

	@Override
	public String getType(Uri uri) {
		// Example: a URI ending in "/clip.mp4" yields "mp4", which MimeTypeMap maps to
		// "video/mp4"; an extension it does not know gives null.
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			return mime.getMimeTypeFromExtension(extension);
		}

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		throw unsupportedOperation;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			InputStream inputStream = new FileInputStream(uri.getPath());
			// pipe[0] is the read end handed back to the caller, and pipe[1] is the write end fed
			// by the thread.
			ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
			// AutoCloseOutputStream closes the write descriptor when the thread closes this
			// stream, which lets the reader see end of stream.
			OutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
			new PipeTransferThread(inputStream, outputStream).start();
			return pipe[0];
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), "Exception opening pipe", e);
			// openFile may only declare FileNotFoundException, so any IOException from opening the
			// file or the pipe is logged and rethrown as that type.
			throw new FileNotFoundException("Could not open pipe for: " + uri.toString());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw unsupportedOperation;
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String selection,
			String[] selectionArgs) {
		throw unsupportedOperation;
	}
}
