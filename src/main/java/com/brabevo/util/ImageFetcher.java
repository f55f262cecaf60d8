package com.brabevo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.brabevo.vfs.CipherKey;
import com.brabevo.vfs.EncryptedFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the thumbnails of encrypted videos in image views: from the image cache, or made from a
 * frame of the video decrypted with the key, off the UI thread.
 */
public class ImageFetcher {

	private static final String TAG = ImageFetcher.class.getSimpleName();

	private final Context context;
	private final Object pauseLock = new Object();
	private int imageSize;
	private int loadingImage;
	private ImageCache imageCache;
	private CipherKey keySpec;
	private boolean pauseWork;
	private volatile boolean exitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
		this.context = context;
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCacheParams params) {
		imageCache = ImageCache.getInstance(fragmentManager, params);
	}

	public void setKeySpec(CipherKey keySpec) {
		this.keySpec = keySpec;
	}

	/** The width and height of the thumbnails that are made from now on. */
	public void setImageSize(int size) {
		imageSize = size;
	}

	/**
	 * Shows the thumbnail of the encrypted video at the file URI in the image view, or the loading
	 * image until it is ready. A later call for the same view wins over an earlier one.
	 */
	public void loadImage(Uri uri, ImageView imageView) {
		final String key = uri.toString();
		final BitmapDrawable cached = imageCache == null ? null : imageCache.getFromMemory(key);
		final Object pending = imageView.getTag();
		if (pending instanceof ThumbnailTask) {
			if (cached == null && ((ThumbnailTask) pending).key.equals(key)) {
				return;
			}
			((ThumbnailTask) pending).cancel(false);
		}
		if (cached != null) {
			imageView.setTag(null);
			imageView.setImageDrawable(cached);
			return;
		}
		imageView.setImageResource(loadingImage);
		final ThumbnailTask task = new ThumbnailTask(key, new File(uri.getPath()), imageView);
		imageView.setTag(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** While true, thumbnails that are not started yet wait (as during a fling). */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	/** While true, thumbnails not yet made are given up and none is shown (the screen is paused). */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	public void flushCache() {
		if (imageCache != null) {
			imageCache.flush();
		}
	}

	public void closeCache() {
		if (imageCache != null) {
			imageCache.close();
		}
	}

	/** A frame of the video, scaled and cropped to the image size; null when there is none. */
	Bitmap makeThumbnail(File file) {
		if (keySpec == null) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			DecryptedSource source = new DecryptedSource(new EncryptedFile(file, keySpec));
			try {
				retriever.setDataSource(source);
				Bitmap frame = retriever.getFrameAtTime();
				return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, imageSize, imageSize);
			} finally {
				source.close();
			}
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "No thumbnail for " + file, e);
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException | RuntimeException e) {
				Log.w(TAG, "Cannot release the retriever", e);
			}
		}
	}

	/**
	 * Makes one view's thumbnail and shows it if the view still waits for it.
	 */
	private class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {

		final String key;
		private final File file;
		private final ImageView imageView;

		ThumbnailTask(String key, File file, ImageView imageView) {
			this.key = key;
			this.file = file;
			this.imageView = imageView;
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			synchronized (pauseLock) {
				while (pauseWork && !isCancelled()) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			if (isCancelled() || exitTasksEarly) {
				return null;
			}
			BitmapDrawable drawable = imageCache == null ? null : imageCache.getFromDisk(key);
			if (drawable == null) {
				Bitmap thumbnail = makeThumbnail(file);
				if (thumbnail != null) {
					drawable = new CheckableDrawable(context.getResources(), thumbnail);
					if (imageCache != null) {
						imageCache.put(key, drawable);
					}
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable drawable) {
			if (imageView.getTag() == this) {
				imageView.setTag(null);
				if (drawable != null && !exitTasksEarly) {
					imageView.setImageDrawable(drawable);
				}
			}
		}
	}

	/**
	 * The decrypted content of an encrypted file, read on demand, so that no plain copy of the
	 * video is written anywhere. Reading backwards starts the decryption again.
	 */
	private static class DecryptedSource extends MediaDataSource {

		private final EncryptedFile file;
		private final byte[] skipBuffer = new byte[8192];
		private InputStream stream;
		private long position;

		/** @throws IOException when the key does not open the file */
		DecryptedSource(EncryptedFile file) throws IOException {
			this.file = file;
			stream = file.openInputStream();
		}

		@Override
		public synchronized int readAt(long at, byte[] buffer, int offset, int size) throws IOException {
			if (stream == null || at < position) {
				close();
				stream = file.openInputStream();
				position = 0;
			}
			while (position < at) {
				int skipped = stream.read(skipBuffer, 0, (int) Math.min(skipBuffer.length, at - position));
				if (skipped < 0) {
					return -1;
				}
				position += skipped;
			}
			int read = stream.read(buffer, offset, size);
			if (read > 0) {
				position += read;
			}
			return read;
		}

		@Override
		public long getSize() {
			return -1;
		}

		@Override
		public synchronized void close() throws IOException {
			if (stream != null) {
				stream.close();
				stream = null;
			}
		}
	}
}
