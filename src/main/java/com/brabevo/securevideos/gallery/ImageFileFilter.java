/*
 * Accepts only files that decrypt with the loader's current key; loadFiles uses this filter only
 * when that key is non-null.
 */
package com.brabevo.securevideos.gallery;

import java.io.File;
import java.io.FileFilter;

import com.brabevo.vfs.EncryptedFile;

class ImageFileFilter implements FileFilter {
  final FileListLoader fileLoader;

  ImageFileFilter(FileListLoader fileLoader) {
    this.fileLoader = fileLoader;
  }

  @Override
  public boolean accept(File file) {
    return new EncryptedFile(file, fileLoader.keySpec).canDecrypt();
  }
}
