package com.obnefen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/** The CRC-32 checksum of a file's content, used to tell whether a file has changed. */
public class CRC32Hash {

  public long getHashValue(File file) throws IOException {
    CRC32 crc = new CRC32();
    InputStream in = new FileInputStream(file);
    try {
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0) {
        crc.update(buf, 0, n);
      }
    } finally {
      in.close();
    }
    return crc.getValue();
  }
}
