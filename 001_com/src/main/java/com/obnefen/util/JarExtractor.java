/*
 * Unpacks every entry of a jar into an existing directory. extract reads the entries through
 * JarFile, sorts them by name and checks that each resolves inside the target. It then makes a
 * directory, or uses ensureDirectoriesForFile and writeToFile to create parent folders and copy
 * the bytes.
 */
package com.obnefen.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * A very small api to extract jar files to directories.
 * The actual jar file handling is done by java.util.jar.JarFile.
 */
public class JarExtractor {

    private JarExtractor() {}

    public static void extract(String jarFileName, String targetDir)
            throws IOException {

        JarFile jar = new JarFile(jarFileName);

        if (! new File(targetDir).isDirectory()) {
            throw new IllegalArgumentException("Argument targetDir isn't a directory: " + targetDir);
        }

        Enumeration e = jar.entries();
        ArrayList entries = new ArrayList();
        while (e.hasMoreElements()) {
            entries.add((ZipEntry) e.nextElement());
        }

        ZipEntry[] entryArray = new ZipEntry[entries.size()];
        entries.toArray(entryArray);

        // Orders by String.compareTo on full entry names, so a directory entry such as "a/" sorts
        // before "a/b.txt" and is created first.
        class EntryNameComparator implements Comparator {
            public int compare(Object entry1, Object entry2) {
                ZipEntry zipEntry1 = (ZipEntry) entry1;
                ZipEntry zipEntry2 = (ZipEntry) entry2;
                return zipEntry1.getName().compareTo(zipEntry2.getName());
            }
        }

        // Sort the entries by name
        Arrays.sort(entryArray, new EntryNameComparator());

        // Canonical form resolves ".." and symbolic links, so the containment test below compares
        // real locations.
        String targetPath = new File(targetDir).getCanonicalPath();

        for (int i=0; i<entryArray.length; i++) {
            ZipEntry next = entryArray[i];

            File destination = new File(targetDir, next.getName().replace('/', File.separatorChar));
            // Refuse entries that would end up outside the target directory
            String destinationPath = destination.getCanonicalPath();
            // Matching targetPath plus a separator, not just targetPath, keeps a sibling such as
            // "/out2" from passing for target "/out"; an entry named "../x" resolves outside and
            // aborts the whole extraction.
            if (! destinationPath.equals(targetPath) && ! destinationPath.startsWith(targetPath + File.separator)) {
                throw new IOException("Entry is outside of the target directory: " + next.getName());
            }
            if (next.isDirectory()) {
                destination.mkdirs();
            }
            else {
                // Parent folders are created first because FileOutputStream cannot create them.
                ensureDirectoriesForFile(new File(targetDir, next.getName()));
                InputStream in = jar.getInputStream(next);
                writeToFile(in, destination);
                // writeToFile closes only its output streams, so the entry stream is closed here.
                in.close();
            }
        }
    }

    /**
     * Copies in until end of stream, 512 bytes per read, replacing any existing destination file;
     * errors on close are ignored, while read or write errors propagate after the streams are
     * closed.
     */
    public static void writeToFile(InputStream in, File destination) throws IOException {

        BufferedOutputStream out = null;
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(destination);
            out = new BufferedOutputStream(fout);

            byte[] buffer = new byte[512];
            for (int nread=0; (nread = in.read(buffer, 0, buffer.length)) != -1;) {
                out.write(buffer, 0, nread);
            }

        }
        finally {
          if (out != null) {
              try {out.close();} catch (Exception _ex) {}
          }
          if (fout != null) {
              try {fout.close();} catch (Exception _ex) {}
          }
        }


    }

    static void ensureDirectoriesForFile(File file) {
        File dir = file.getParentFile();
        if (! dir.exists()) {
            dir.mkdirs();
        }
    }



}
