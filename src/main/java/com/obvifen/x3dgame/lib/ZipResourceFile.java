package com.obvifen.x3dgame.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of an expansion (OBB) file, a plain zip. An entry in the patch file, when one is
 * given, is read in place of the same entry in the main file.
 */
public class ZipResourceFile {

    /** Open zip files by path, main first, then patch. */
    public LinkedHashMap<String, ZipFile> mZipFiles = new LinkedHashMap<String, ZipFile>();

    public ZipResourceFile(String mainZip, String patchZip) throws IOException {
        mZipFiles.put(mainZip, new ZipFile(mainZip));
        if (patchZip != null) {
            try {
                mZipFiles.put(patchZip, new ZipFile(patchZip));
            } catch (IOException e) {
                mZipFiles.get(mainZip).close();
                throw e;
            }
        }
    }

    /**
     * Returns null when no file holds the entry.
     */
    public InputStream getInputStream(String entryName) throws IOException {
        ZipFile found = null;
        ZipEntry foundEntry = null;
        for (ZipFile zipFile : mZipFiles.values()) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry != null) {
                found = zipFile;
                foundEntry = entry;
            }
        }
        return found == null ? null : found.getInputStream(foundEntry);
    }
}
