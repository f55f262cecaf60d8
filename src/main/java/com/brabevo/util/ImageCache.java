package com.brabevo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Thumbnails by key (a video's file URI): in memory, and in a disk folder so that they outlive the
 * process. One cache per activity, kept across its recreation by a retained fragment.
 */
public class ImageCache {

	private static final String TAG = ImageCache.class.getSimpleName();

	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private final LruCache<String, BitmapDrawable> memoryCache;
	private final Resources resources;
	private final File diskCacheDir;
	private DiskLruCache diskCache;

	private ImageCache(ImageCacheParams params) {
		resources = params.context.getResources();
		diskCacheDir = params.diskCacheDir;
		memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	/**
	 * The cache of the activity that owns this fragment manager, made on the first call.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragment.setRetainInstance(true);
			fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		if (fragment.imageCache == null) {
			fragment.imageCache = new ImageCache(params);
		}
		return fragment.imageCache;
	}

	private static String diskKey(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
			return String.format("%040x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the disk cache, again after close(). */
	private synchronized DiskLruCache getDiskCache() throws IOException {
		if (diskCache == null || diskCache.isClosed()) {
			diskCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
		}
		return diskCache;
	}

	public BitmapDrawable getFromMemory(String key) {
		return memoryCache.get(key);
	}

	/**
	 * Reads a thumbnail from disk and keeps it in memory; null when there is none. Not on the UI
	 * thread.
	 */
	public BitmapDrawable getFromDisk(String key) {
		try {
			DiskLruCache.Snapshot snapshot = getDiskCache().get(diskKey(key));
			if (snapshot == null) {
				return null;
			}
			Bitmap bitmap;
			try {
				InputStream in = snapshot.getInputStream(0);
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				snapshot.close();
			}
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new CheckableDrawable(resources, bitmap);
			memoryCache.put(key, drawable);
			return drawable;
		} catch (IOException e) {
			Log.e(TAG, "Cannot read " + key, e);
			return null;
		}
	}

	/**
	 * Keeps a thumbnail in memory and writes it to disk. Not on the UI thread.
	 */
	public void put(String key, BitmapDrawable value) {
		if (value == null || value.getBitmap() == null) {
			return;
		}
		memoryCache.put(key, value);
		try {
			DiskLruCache.Editor editor = getDiskCache().edit(diskKey(key));
			if (editor == null) {
				return;
			}
			OutputStream out = editor.newOutputStream(0);
			try {
				value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			editor.commit();
		} catch (IOException e) {
			Log.e(TAG, "Cannot write " + key, e);
		}
	}

	/** Writes the disk cache's journal, so that what it holds is found after a restart. */
	public synchronized void flush() {
		try {
			if (diskCache != null && !diskCache.isClosed()) {
				diskCache.flush();
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot flush", e);
		}
	}

	/** Closes the disk cache; the next read or write opens it again. */
	public synchronized void close() {
		try {
			if (diskCache != null && !diskCache.isClosed()) {
				diskCache.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot close", e);
		}
	}

	/**
	 * Holds the cache while its activity is recreated.
	 */
	public static class RetainFragment extends Fragment {

		ImageCache imageCache;
	}
}
