package com.obnefen.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;

/** File helpers. */
public class k {

  /**
   * Creates a new empty directory in the system's temporary directory, named from prefix, a
   * unique part and suffix.
   */
  public static File createTempDir(String prefix, String suffix) throws IOException {
    // createTempFile reserves a unique name; the file is replaced by a directory of that name.
    File tmp = File.createTempFile(prefix.length() < 3 ? prefix + "tmp" : prefix, suffix);
    if (!tmp.delete() || !tmp.mkdir()) {
      throw new IOException("Could not create temporary directory " + tmp);
    }
    return tmp;
  }

  /**
   * Deletes the directory with everything in it; a plain file is deleted as well. Returns true
   * when nothing is left.
   */
  public static boolean deleteDir(File dir) {
    File[] files = dir.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          deleteDir(files[i]);
        } else {
          files[i].delete();
        }
      }
    }
    return dir.delete() || !dir.exists();
  }

  /** Adds to result every file below dir, at any depth, that filter accepts. */
  public static void listFilesRecursively(File dir, FileFilter filter, List result) {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        listFilesRecursively(files[i], filter, result);
      }
      if (filter == null || filter.accept(files[i])) {
        result.add(files[i]);
      }
    }
  }
}
