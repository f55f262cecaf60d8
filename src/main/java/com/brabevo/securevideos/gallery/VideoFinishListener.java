/*
 * Implemented by the host activity to learn that a VideoViewerFragment's playback has finished.
 */
package com.brabevo.securevideos.gallery;

public interface VideoFinishListener {
  void onVideoFinished(VideoViewerFragment f);
}
