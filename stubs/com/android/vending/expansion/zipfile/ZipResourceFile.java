package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Replacement for the Play expansion-file library's reader: opens the expansion zip. */
public class ZipResourceFile {
    private final ZipFile zip;

    public ZipResourceFile(String path) throws IOException {
        zip = new ZipFile(path);
    }

    /** The entry's stream, or null when the zip has no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zip.getEntry(assetPath);
        return entry == null ? null : zip.getInputStream(entry);
    }
}
