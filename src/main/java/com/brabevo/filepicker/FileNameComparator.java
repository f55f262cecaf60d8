/*
 * Orders files for the picker list so every directory comes before every non-directory, with names
 * compared case-sensitively by String.compareTo within each group.
 */
package com.brabevo.filepicker;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator {

    final FileListLoader fileListLoader;

    FileNameComparator(FileListLoader fileListLoader) {
        this.fileListLoader = fileListLoader;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }

    public int compareFiles(File o1, File o2) {
        // Example: directory "b" against file "a" returns -1, so "b" sorts first despite its later
        // name.
        if (o1.isDirectory()) {
            if (o2.isDirectory())
                return o1.getName().compareTo(o2.getName());
            else
                return -1;
        } else {
            if (o2.isDirectory())
                return 1;
            else
                return o1.getName().compareTo(o2.getName());
        }
    }
}
