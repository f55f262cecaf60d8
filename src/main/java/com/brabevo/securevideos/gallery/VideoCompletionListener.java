/*
 * Tells the host activity, through the fragment's VideoFinishListener, that this fragment's video
 * has played to the end.
 */
package com.brabevo.securevideos.gallery;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
  final VideoViewerFragment fragment;

  VideoCompletionListener(VideoViewerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    fragment.listener.onVideoFinished(fragment);
  }
}
