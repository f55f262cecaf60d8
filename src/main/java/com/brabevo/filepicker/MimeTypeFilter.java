/*
 * Keeps every directory, and keeps a file only when the MIME type from its extension equals the
 * loader's mimeType exactly; files without an extension are dropped.
 */
package com.brabevo.filepicker;

import java.io.File;
import java.io.FileFilter;

class MimeTypeFilter implements FileFilter{

    final FileListLoader fileListLoader;

    MimeTypeFilter(FileListLoader fileListLoader) {
        this.fileListLoader = fileListLoader;
    }

    @Override
    public boolean accept(File pathname) {
        if (!pathname.isDirectory()) {
            String mimeType = fileListLoader.getMimeType(pathname);
            return (mimeType != null && mimeType.equals(fileListLoader.mimeType));
        }
        return true;
    }
}
