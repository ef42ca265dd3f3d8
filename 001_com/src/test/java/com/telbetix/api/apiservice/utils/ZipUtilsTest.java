/*
 * Builds a zip archive in memory and unpacks it with ZipUtils.unzip into a temporary folder. A
 * file whose folders have no entries of their own must still be written, and so must a file whose
 * folder entry conf/ comes after it.
 */
package com.telbetix.api.apiservice.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

    @Test
    void filesInFoldersThatTheArchiveDoesNotListAreUnpackedTooAndAFolderMayFollowItsFiles(@TempDir Path etcRoot) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the stream finishes the last entry and the archive, so the bytes are read only
        // after the try block ends.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("logback.xml"));
            out.write("<configuration/>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("conf/extra/app.properties"));
            out.write("a=1".getBytes(StandardCharsets.UTF_8));
            // The folder entry comes last and conf/extra never gets an entry, so unzip has to
            // create the parent folders itself.
            out.putNextEntry(new ZipEntry("conf/"));
        }
        ZipUtils.unzip(new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())), etcRoot);
        assertEquals("<configuration/>", Files.readString(etcRoot.resolve("logback.xml")));
        assertEquals("a=1", Files.readString(etcRoot.resolve("conf/extra/app.properties")));
    }
}
