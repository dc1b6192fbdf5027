/*
 * Round-trips a file through the gzip and the zip compressor and decompressor pairs, each built on
 * its source and given a target file, and checks that the output matches the input. A second test
 * checks that the zip decompressor refuses an archive with more than one entry.
 */
package com.ixredor.common.archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixredor.common.archive.compress.GzipCompressor;
import com.ixredor.common.archive.compress.ZipCompressor;
import com.ixredor.common.archive.decompress.GzipDecompressor;
import com.ixredor.common.archive.decompress.ZipDecompressor;

class ArchiveTest {

    @TempDir
    Path dir;

    @Test
    void gzipAndZipRoundTrip() throws Exception {
        File source = dir.resolve("prices.csv").toFile();
        Files.writeString(source.toPath(), "cusip,price\n912828XX1,99.5\n");

        File gz = dir.resolve("prices.csv.gz").toFile();
        new GzipCompressor(source).compress(gz);
        File gunzipped = dir.resolve("from-gz.csv").toFile();
        new GzipDecompressor(gz).decompress(gunzipped);
        // The source and the decompressed copy are compared as whole strings, so any changed,
        // added or dropped character, line feeds included, fails the test.
        assertEquals(Files.readString(source.toPath()), Files.readString(gunzipped.toPath()));

        File zip = dir.resolve("prices.zip").toFile();
        new ZipCompressor(source).compress(zip);
        File unzipped = dir.resolve("from-zip.csv").toFile();
        new ZipDecompressor(zip).decompress(unzipped);
        assertEquals(Files.readString(source.toPath()), Files.readString(unzipped.toPath()));

        // bytes that are no text in any charset come out as they went in
        byte[] binary = { (byte) 0xff, (byte) 0xfe, 0x00, (byte) 0x80, 0x0a, (byte) 0xc3 };
        // The source file and the gz target are reused; this time raw bytes are compared, so any
        // charset conversion on the gzip path would show up as a mismatch.
        Files.write(source.toPath(), binary);
        new GzipCompressor(source).compress(gz);
        new GzipDecompressor(gz).decompress(gunzipped);
        assertArrayEquals(binary, Files.readAllBytes(gunzipped.toPath()));
    }

    @Test
    void zipWithTwoEntriesIsRefused() throws Exception {
        File zip = dir.resolve("two.zip").toFile();
        // The archive is built by hand with ZipOutputStream so that it holds two entries, a.txt
        // and b.txt, each containing its own name.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"a.txt", "b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        // The decompressor writes a single output file; given two entries, the call must throw
        // ArchiveException.
        assertThrows(ArchiveException.class, () -> new ZipDecompressor(zip).decompress(dir.resolve("out.txt").toFile()));
    }
}
