/*
 * Plays a single video from the URI in its arguments, inside a VideoView with a MediaController.
 * It hides the empty view once the video is prepared and calls the host's VideoFinishListener on
 * completion. onAttach keeps the context that onCreate uses for the controller, onCreateView finds
 * the views, and onViewCreated wires them and starts playback. The controller's visibility follows
 * onVisibilityChanged.
 */
package com.brabevo.securevideos.gallery;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brabevo.securevideos.R;
import com.brabevo.util.VisibilityListener;
import com.brabevo.vfs.CipherKey;

/**
 * Plays the video at the given URI and tells the host activity when playback
 * ends.
 */
public class VideoViewerFragment extends Fragment implements VisibilityListener {

  public static final String TAG = VideoViewerFragment.class.getSimpleName();

  /**
   * Set to the host activity in onAttach; VideoCompletionListener calls it.
   */
  VideoFinishListener listener;

  private Context context;

  private MediaController mediaController;

  private VideoView videoView;

  private Uri videoUri;

  /**
   * Placeholder that stays visible until VideoPreparedListener hides it.
   */
  View emptyView;

  public static VideoViewerFragment newInstance(Uri videoUri, CipherKey keySpec) {
    final Bundle args = new Bundle();
    args.putParcelable("data", videoUri);
    args.putParcelable("key", keySpec);
    final VideoViewerFragment f = new VideoViewerFragment();
    f.setArguments(args);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_video_viewer, container, false);
    videoView = (VideoView) v.findViewById(R.id.videoView);
    emptyView = v.findViewById(android.R.id.empty);
    return v;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement VideoFinishListener, or this cast throws.
    listener = (VideoFinishListener) getActivity();
    this.context = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, videoUri stays null.
    if (getArguments() != null) {
      videoUri = getArguments().getParcelable("data");
    }
    // Uses the context kept in onAttach, which runs before onCreate.
    mediaController = new MediaController(context);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mediaController.setMediaPlayer(videoView);
    mediaController.setAnchorView(videoView);
    // The listeners are set before the URI, so the prepared and completion callbacks are already
    // in place when loading begins.
    videoView.setOnPreparedListener(new VideoPreparedListener(this));
    videoView.setOnCompletionListener(new VideoCompletionListener(this));
    videoView.setMediaController(mediaController);
    videoView.setVideoURI(videoUri);
    // VideoView holds the start request until the player is prepared.
    videoView.start();
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    if (visible) {
      mediaController.show();
    } else {
      mediaController.hide();
    }
  }

}
