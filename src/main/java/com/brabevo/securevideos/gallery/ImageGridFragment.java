/*
 * Hosts the thumbnail grid. onCreate builds the adapter and an image fetcher with a cache, and
 * onCreateView wires the grid's listeners. setKeySpec stores the key in the arguments and restarts
 * the FileListLoader, whose results replace the adapter's items; the loader is started only from
 * there. Tapping a cell opens VideoViewerActivity with the file and the key, and the multi-select
 * mode reports exports and deletes to the host activity. Fetcher work is told to stop on pause,
 * and the cache is closed on stop.
 */
package com.brabevo.securevideos.gallery;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.brabevo.securevideos.R;
import com.brabevo.securevideos.activities.VideoViewerActivity;
import com.brabevo.util.IdGenerator;
import com.brabevo.util.ImageCacheParams;
import com.brabevo.util.ImageFetcher;
import com.brabevo.util.VersionUtils;
import com.brabevo.vfs.CipherKey;

import java.io.File;
import java.util.List;

/**
 * Shows the files of a folder that the given key can open as a grid of
 * thumbnails, loaded asynchronously through an image fetcher with a cache.
 */
public class ImageGridFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

  static final String TAG = "ImageGridFragment";

  /**
   * Gates debug logging here and in the gallery classes that import it.
   */
  static boolean DEBUG = false;

  private CipherKey keySpec;

  GridView gridView;

  GridActionListener listener;

  GridAdapter adapter;

  ImageFetcher imageFetcher;

  /**
   * Thumbnail edge in pixels, taken from a dimension resource; GridLayoutListener derives the
   * column count from this size and the spacing.
   */
  int thumbnailSize;

  int thumbnailSpacing;

  /**
   * Generated per instance, so each fragment's loader has its own id in the LoaderManager.
   */
  private int loaderId = 0;

  /**
   * Create a new instance of ImageGridFragment, initialized to show the folder
   * at the given URI.
   */
  public static ImageGridFragment newInstance(Uri folderUri) {
    final Bundle args = new Bundle();
    // Only the folder goes in here; setKeySpec adds the key to this same bundle later.
    args.putParcelable("data", folderUri);
    final ImageGridFragment f = new ImageGridFragment();
    f.setArguments(args);
    return f;
  }

  void setGridItemColorFilter(ImageView img, boolean isActive) {
    Log.d(TAG, "setGridItemColorFilter(" + img + "," + isActive + ")");
    final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
        getResources().getColor(R.color.grid_state_activated), PorterDuff.Mode.SRC_ATOP);
    img.setColorFilter(isActive ? colorFilter : null);
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    // args is the bundle that setKeySpec passes, holding both the folder and the key.
    return new FileListLoader(getContext(), args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
    gridView = (GridView) v.findViewById(R.id.gridView);
    // The adapter must already exist; onCreate, which creates it, runs before onCreateView.
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(this);
    // A long press starts the modal multi-select mode that GridMultiChoiceListener handles.
    gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
    gridView.setMultiChoiceModeListener(new GridMultiChoiceListener(this));
    gridView.setOnScrollListener(new GridScrollListener(this));
    // This listener is used to get the final width of the GridView and then
    // calculate the number of columns and the width of each column.
    // The column width is used to set the height of each view so we get
    // square thumbnails.
    gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
    return v;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement GridActionListener, or this cast throws.
    listener = (GridActionListener) getActivity();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), "thumbs");
    // Set memory cache to 25% of app memory
    cacheParams.setMemCacheSizePercent(0.25f);
    loaderId = IdGenerator.generateId();
    adapter = new GridAdapter(this, getActivity());
    // Registered before any data arrives, so the first change already toggles the empty view.
    adapter.registerDataSetObserver(new GridDataSetObserver(this));
    final Resources res = getResources();
    thumbnailSize = res.getDimensionPixelSize(R.dimen.image_thumbnail_size);
    thumbnailSpacing = res.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
    imageFetcher = new ImageFetcher(getActivity(), thumbnailSize);
    imageFetcher.setLoadingImage(R.drawable.empty_photo);
    imageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // A null list, as when loading ran without a key, just empties the grid.
    showImages(loader, (List<File>) data);
  }

  @Override
  public void onLoaderReset(Loader loader) {
    adapter.clear();
  }

  public void showImages(Loader loader, List<File> files) {
    // clear and addAll each notify the adapter's observers, so GridDataSetObserver ends up with
    // the final count.
    adapter.clear();
    if (files != null) {
      adapter.addAll(files);
    }
  }

  public void setKeySpec(CipherKey keySpec) {
    // Needs onCreate to have run and arguments from newInstance. restartLoader replaces any
    // earlier loader for this id, so the list is rebuilt with the new key.
    this.keySpec = keySpec;
    imageFetcher.setKeySpec(keySpec);
    final Bundle args = getArguments();
    args.putParcelable("keyspec", keySpec);
    getLoaderManager().restartLoader(loaderId, args, this);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    final File file = (File) adapter.getItem(position);
    final Intent i = new Intent(getActivity(), VideoViewerActivity.class);
    i.setData(Uri.fromFile(file));
    i.putExtra("key", keySpec);
    if (VersionUtils.hasJellyBean()) {
      // The viewer opens with a scale-up animation from the bounds of the tapped cell.
      final ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(),
          v.getHeight());
      getActivity().startActivity(i, options.toBundle());
    } else {
      startActivity(i);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Lets fetcher work run again after onPause told it to exit early.
    imageFetcher.setExitTasksEarly(false);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Clears any fling pause, tells pending work to exit, and flushes the cache.
    imageFetcher.setPauseWork(false);
    imageFetcher.setExitTasksEarly(true);
    imageFetcher.flushCache();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Closes the fetcher's cache; onPause has already flushed it.
    imageFetcher.closeCache();
  }
}
