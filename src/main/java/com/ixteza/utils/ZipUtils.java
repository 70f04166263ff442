/*
 * Unpacks zip archives into a directory and builds archives from a directory tree, turning any
 * IOException into an XPlatformException that keeps the cause. The overloads that take names, or
 * no filter, delegate to the File and stream forms, and a null filter accepts everything.
 * Extraction reads each entry through ZipFile and writes it with FileIO.copyFile. Creation walks
 * the tree through processZipAddition and addDirToZip, which call each other, naming each file
 * entry by its path relative to the source directory.
 */
package com.ixteza.utils;

import com.ixteza.xplatform.XPlatformException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class provides a set of convenience methods useful for creating and
 * extracting zip files.
 * 
 * 
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    public static void extractZip(String zipFileName, String outputDirectory)
            throws XPlatformException {
        extractZip(zipFileName, outputDirectory, null);
    }

    public static void extractZip(String zipFileName, String outputDirectory,
            FileFilter filter) throws XPlatformException {
        extractZip(new File(zipFileName), new File(outputDirectory), filter);
    }

    public static void extractZip(File zipFile, File outputDirectory)
            throws XPlatformException {
        extractZip(zipFile, outputDirectory, null);
    }

    public static void extractZip(File zipFile, File outputDirectory,
            FileFilter filter) throws XPlatformException {
        if (!zipFile.exists()) {
            throw new XPlatformException("Zip file doesn't exist");
        }
        if (!outputDirectory.exists()) {
            outputDirectory.mkdirs();
        }
        try {
            String outputPath = outputDirectory.getCanonicalPath();
            ZipFile zip = new ZipFile(zipFile);
            try {
                Enumeration zipEntries = zip.entries();
                while (zipEntries.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry) zipEntries.nextElement();
                    // The entry name is appended to the canonical output path, and the check below
                    // adds File.separator so that a sibling such as "out2" does not pass the
                    // prefix test for "out".
                    File targetFile = new File(outputPath + File.separator
                            + ze.getName());
                    // skip entries that would resolve outside the output directory
                    if (!targetFile.getCanonicalPath().startsWith(
                            outputPath + File.separator)) {
                        continue;
                    }
                    // The filter is consulted only for file entries, so directory entries are
                    // always created, even when no file inside them passes.
                    if (ze.isDirectory()) {
                        targetFile.mkdirs();
                    } else {
                        if ((filter == null) || filter.accept(targetFile)) {
                            // Parents are created here because an archive may list a file before
                            // its directory entry, or without one at all.
                            if (targetFile.getParentFile() != null) {
                                targetFile.getParentFile().mkdirs();
                            }
                            FileIO.copyFile(zip.getInputStream(ze),
                                    new FileOutputStream(targetFile));
                        }
                    }
                }
            } finally {
                // Closing in finally releases the archive even when a copy fails partway.
                zip.close();
            }
        } catch (IOException ioe) {
            throw new XPlatformException("Error extracting Zip file: "
                    + ioe.getMessage(), ioe);
        }
    }

    public static void createZip(String sourceDirectory, String zipFileName)
            throws XPlatformException {
        createZip(new File(sourceDirectory), new File(zipFileName));
    }

    public static void createZip(String sourceDirectory, String zipFileName,
            FileFilter filter) throws XPlatformException {
        createZip(new File(sourceDirectory), new File(zipFileName), filter);
    }

    public static void createZip(File sourceDirectory, File zipFile)
            throws XPlatformException {
        createZip(sourceDirectory, zipFile, null);
    }

    public static void createZip(File sourceDirectory, File zipFile,
            FileFilter filter) throws XPlatformException {
        try {
            // Opening this stream creates or truncates zipFile before the stream overload checks
            // that the source directory exists.
            createZip(sourceDirectory, new FileOutputStream(zipFile), filter);
        } catch (IOException ioe) {
            throw new XPlatformException("Error creating Zip file: "
                    + ioe.getMessage(), ioe);
        }
    }

    public static void createZip(File sourceDirectory, OutputStream os)
            throws XPlatformException {
        createZip(sourceDirectory, os, null);
    }

    /**
     * ZipOutputStream.close also closes os, so the caller's stream is closed once the archive is
     * built, also when building it fails.
     */
    public static void createZip(File sourceDirectory, OutputStream os,
            FileFilter filter) throws XPlatformException {
        if (!sourceDirectory.exists()) {
            throw new XPlatformException("Source directory doesn't exist");
        }
        try {
            ZipOutputStream zos = new ZipOutputStream(os);
            try {
                // The root's absolute path is the base for every entry name. The root itself also
                // goes through the filter, so a filter that rejects it yields an archive with no
                // entries.
                processZipAddition(sourceDirectory, zos, sourceDirectory
                        .getAbsolutePath(), filter);
            } finally {
                zos.close();
            }
        } catch (IOException ioe) {
            throw new XPlatformException("Error creating Zip file: "
                    + ioe.getMessage(), ioe);
        }
    }

    private static void processZipAddition(File f, ZipOutputStream zos,
            String basePath, FileFilter filter) throws IOException {
        // A rejected directory is never listed, so its whole subtree is skipped. Only files get
        // entries, which means empty directories do not appear in the archive.
        if ((filter == null) || filter.accept(f)) {
            if (f.isDirectory()) {
                addDirToZip(f, zos, basePath, filter);
            } else {
                ZipEntry newEntry = new ZipEntry(FileUtils.findRelativePath(
                        basePath, f.getAbsolutePath()));
                zos.putNextEntry(newEntry);
                FileInputStream fis = new FileInputStream(f);
                int b;
                byte[] buffer = new byte[1024];
                try {
                    // The data is copied in 1024-byte chunks. The entry is not closed explicitly;
                    // the next putNextEntry or zos.close ends it.
                    while ((b = fis.read(buffer)) != -1) {
                        zos.write(buffer, 0, b);
                    }
                } finally {
                    fis.close();
                }
            }
        }
    }

    private static void addDirToZip(File dir, ZipOutputStream zos,
            String basePath, FileFilter filter) throws IOException {
        // Entries are added in the order listFiles returns them, and that order is not guaranteed
        // to be sorted.
        File[] contents = dir.listFiles();
        for (int i = 0; i < contents.length; i++) {
            processZipAddition(contents[i], zos, basePath, filter);
        }
    }
}
