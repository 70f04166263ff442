/*
 * Tests ZipUtils creating and extracting archives, with and without file filters, through both the
 * File and the String overloads. The tests also check that extraction skips an entry whose name
 * leads outside the target directory, and that a missing archive raises XPlatformException. Every
 * source tree and archive is built in a JUnit temporary folder.
 */
package com.ixteza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixteza.xplatform.XPlatformException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest
{
    /**
     * Unlike FileIOTest's filter, this one is a FileFilter, which is the form the ZipUtils
     * overloads here accept.
     */
    private static final FileFilter NOT_LOG = new FileFilter()
    {
        public boolean accept(File f)
        {
            return !f.getName().endsWith(".log");
        }
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File makeSource() throws Exception
    {
        // The tree holds a.txt, b.log and sub/c.txt.
        File source = folder.newFolder("src");
        FileIO.writeStringToFile(new File(source, "a.txt").getPath(), "a");
        FileIO.writeStringToFile(new File(source, "b.log").getPath(), "b");
        new File(source, "sub").mkdir();
        FileIO.writeStringToFile(new File(source, "sub/c.txt").getPath(), "c");
        return source;
    }

    @Test
    public void testCreateZip() throws Exception
    {
        File zip = new File(folder.getRoot(), "out.zip");
        ZipUtils.createZip(makeSource(), zip, NOT_LOG);
        Set<String> names = new HashSet<String>();
        ZipFile zipFile = new ZipFile(zip);
        for (ZipEntry entry : Collections.list(zipFile.entries()))
        {
            names.add(entry.getName());
        }
        zipFile.close();
        // The entry names are relative to the source and use forward slashes, b.log is left out,
        // and there is no separate entry for the sub directory.
        assertEquals(new HashSet<String>(Arrays.asList("a.txt", "sub/c.txt")), names);
    }

    @Test
    public void testExtractZip() throws Exception
    {
        File zip = new File(folder.getRoot(), "out.zip");
        // This unfiltered overload puts b.log into the archive, so the filter given at extraction
        // is what leaves out b.log and keeps the count at 2.
        ZipUtils.createZip(makeSource().getPath(), zip.getPath());
        File out = new File(folder.getRoot(), "out");
        ZipUtils.extractZip(zip, out, NOT_LOG);
        assertEquals("c", FileIO.readFileAsString(new File(out, "sub/c.txt").getPath()));
        assertEquals(2, FileIO.countFiles(out));
    }

    @Test
    public void testExtractZipSkipsEntriesOutsideDirectory() throws Exception
    {
        File zip = new File(folder.getRoot(), "evil.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        // The "../" name would resolve to out2 beside the target directory, so extraction must
        // skip this entry and still extract ok.txt.
        zos.putNextEntry(new ZipEntry("../out2/evil.txt"));
        zos.write('e');
        zos.putNextEntry(new ZipEntry("ok.txt"));
        zos.write('k');
        zos.close();
        ZipUtils.extractZip(zip.getPath(), new File(folder.getRoot(), "out").getPath());
        assertFalse(new File(folder.getRoot(), "out2/evil.txt").exists());
        assertEquals("k", FileIO.readFileAsString(new File(folder.getRoot(), "out/ok.txt").getPath()));
    }

    @Test(expected = XPlatformException.class)
    public void testExtractZipMissingZip()
    {
        // XPlatformException is unchecked, so the test method declares no throws clause.
        ZipUtils.extractZip(new File(folder.getRoot(), "missing.zip"), folder.getRoot());
    }
}
