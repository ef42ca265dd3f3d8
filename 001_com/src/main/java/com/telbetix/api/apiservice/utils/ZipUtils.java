package com.telbetix.api.apiservice.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry under destinationDir. On the first entry that escapes it, extraction
     * stops, and the entries already written stay on disk.
     */
    public static void unzip(ZipInputStream zipInputStream, Path destinationDir) throws IOException {
        ZipEntry entry;
        Path normalizedDestination = destinationDir.normalize();
        while ((entry = zipInputStream.getNextEntry()) != null) {
            // Normalising after resolve makes "a/../../x" collapse to a path outside the
            // destination, which the check below then catches.
            Path toPath = destinationDir.resolve(entry.getName()).normalize();
            // reject entries that would be written outside the destination directory
            if (!toPath.startsWith(normalizedDestination)) {
                throw new IOException("Zip entry outside of destination directory: " + entry.getName());
            }
            // an archive need not list the folders of its files, nor list a folder before them
            if (entry.isDirectory()) {
                Files.createDirectories(toPath);
            } else {
                Files.createDirectories(toPath.getParent());
                // ZipInputStream ends the stream at the end of the current entry, so only that
                // entry's bytes are copied. Without copy options an existing target file makes
                // this throw.
                Files.copy(zipInputStream, toPath);
            }
        }
    }
}
