/*
 * Receives the files chosen in the grid's selection mode, for export or deletion.
 */
package com.brabevo.securevideos.gallery;

import java.util.List;

public interface GridActionListener {
  void exportFiles(List files);

  void deleteFiles(List files);
}
