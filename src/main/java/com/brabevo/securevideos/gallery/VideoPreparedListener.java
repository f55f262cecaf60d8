/*
 * Hides the fragment's empty view once the media player has prepared the video, so the placeholder
 * shows only while the video loads.
 */
package com.brabevo.securevideos.gallery;

import android.media.MediaPlayer;
import android.view.View;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
  final VideoViewerFragment fragment;

  VideoPreparedListener(VideoViewerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    fragment.emptyView.setVisibility(View.GONE);
  }
}
