/*
 * Tests FileIO's copying, directory creation, recursive deletion, UTF-8 reading and writing,
 * cleanup of old entries, per-path lock objects, and filtered listing and counting. Each test
 * works inside a fresh JUnit temporary folder. The write helper creates the needed parent
 * directories and then writes the text through FileIO, and read reads it back, so the content
 * checks go through the class under test.
 */
package com.ixteza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileIOTest
{
    /**
     * Rejects any name ending in .log; both the copyDirectory and listFiles tests use it.
     */
    private static final FilenameFilter NOT_LOG = new FilenameFilter()
    {
        public boolean accept(File dir, String name)
        {
            return !name.endsWith(".log");
        }
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String path, String content) throws Exception
    {
        File file = new File(folder.getRoot(), path);
        // The parent directories are created here so that nested paths such as src/sub/x.txt can
        // be written.
        file.getParentFile().mkdirs();
        FileIO.writeStringToFile(file.getPath(), content);
        return file;
    }

    private String read(File file) throws Exception
    {
        return FileIO.readFileAsString(file.getPath());
    }

    @Test
    public void testCopyFile() throws Exception
    {
        File source = write("a.txt", "one");
        File result = new File(folder.getRoot(), "b.txt");
        FileIO.copyFile(source, result);
        assertEquals("one", read(result));
        // copyFile is expected to give the copy the source's last-modified time as well as its
        // bytes.
        assertEquals(source.lastModified(), result.lastModified());

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The stream overload copies the raw bytes from the input stream to the output stream.
        FileIO.copyFile(new ByteArrayInputStream("two".getBytes("UTF-8")), os);
        assertEquals("two", os.toString("UTF-8"));
    }

    @Test
    public void testCopyFileSkipsWhenTimestampsMatch() throws Exception
    {
        File source = write("a.txt", "new");
        File result = write("b.txt", "cached");
        // With equal timestamps copyFile treats the target as up to date and skips the copy, so
        // the target keeps "cached" even though the source says "new".
        result.setLastModified(source.lastModified());
        FileIO.copyFile(source, result);
        assertEquals("cached", read(result));
    }

    @Test
    public void testCopyDirectory() throws Exception
    {
        write("src/sub/x.txt", "x");
        write("src/.hidden", "h");
        write("src/b.log", "b");
        File result = new File(folder.getRoot(), "out");
        // With both flags true and NOT_LOG, the copy is expected to include sub/x.txt and to leave
        // out both .hidden and b.log.
        FileIO.copyDirectory(new File(folder.getRoot(), "src"), result, true, true, NOT_LOG);
        assertEquals("x", read(new File(result, "sub/x.txt")));
        assertFalse(new File(result, ".hidden").exists());
        assertFalse(new File(result, "b.log").exists());
    }

    @Test
    public void testCopyDirectoryNotDeepCopiesOnlyFiles() throws Exception
    {
        write("src/sub/x.txt", "x");
        write("src/a.txt", "a");
        File result = new File(folder.getRoot(), "out");
        // With false, only the top-level files are copied and the subdirectory sub is not created.
        FileIO.copyDirectory(new File(folder.getRoot(), "src"), result, false);
        assertEquals("a", read(new File(result, "a.txt")));
        assertFalse(new File(result, "sub").exists());
    }

    @Test
    public void testCreateDir() throws Exception
    {
        File dir = new File(folder.getRoot(), "a/b/c");
        FileIO.createDir(dir.getPath());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void testCreateDirRelativePathWithMissingFirstName() throws Exception
    {
        // The path is relative to the working directory, the nanoTime suffix keeps the name
        // unique, and the finally block removes the tree even when the assertion fails.
        String top = "createdir-test-" + System.nanoTime();
        try
        {
            // No part of this path exists yet, so createDir must also create the first name, top.
            FileIO.createDir(top + "/out/a");
            assertTrue(new File(top + "/out/a").isDirectory());
        } finally
        {
            FileIO.recursiveDelete(new File(top));
        }
    }

    @Test
    public void testRecursiveDelete() throws Exception
    {
        write("tree/a/b.txt", "b");
        File tree = new File(folder.getRoot(), "tree");
        FileIO.recursiveDelete(tree);
        assertFalse(tree.exists());
    }

    @Test
    public void testReadAndWriteStringAsUtf8() throws Exception
    {
        File file = write("u.txt", "caf\u00e9");
        // é takes two bytes in UTF-8, so "café" is 3 + 2 = 5 bytes, which shows the text was
        // written as UTF-8.
        assertEquals(5, file.length());
        assertEquals("caf\u00e9", read(file));
    }

    @Test
    public void testFileCleanupDeletesOnlyOldChildren() throws Exception
    {
        File old = write("clean/old/f.txt", "o").getParentFile();
        File fresh = write("clean/fresh.txt", "f");
        // Sets the directory's time 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms (two days) in the
        // past, so fileCleanup treats it as old, while fresh.txt keeps the current time.
        old.setLastModified(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);
        FileIO.fileCleanup(old.getParentFile());
        // The test polls up to 100 times with a 50 ms pause, about 5 seconds in all, so a deletion
        // that finishes after the call returns is still seen.
        for (int i = 0; i < 100 && old.exists(); i++)
        {
            Thread.sleep(50);
        }
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void testGetFileLockObject()
    {
        // The slash and backslash forms of a path must give the same lock object, while a
        // different path must give a different one.
        assertSame(FileIO.getFileLockObject("a/b"), FileIO.getFileLockObject("a\\b"));
        assertNotSame(FileIO.getFileLockObject("a/b"), FileIO.getFileLockObject("a/c"));
    }

    @Test
    public void testListAndCountFiles() throws Exception
    {
        write("list/a.txt", "a");
        write("list/b.log", "b");
        write("list/sub/c.txt", "c");
        write("list/skip/d.txt", "d");
        File dir = new File(folder.getRoot(), "list");
        FileFilter notSkip = new FileFilter()
        {
            public boolean accept(File f)
            {
                // Lets the listing descend into any directory except the one named skip.
                return f.isDirectory() && !f.getName().equals("skip");
            }
        };
        List files = FileIO.listFiles(dir, NOT_LOG, notSkip);
        // Only a.txt and sub/c.txt pass: b.log fails the name filter, and skip/d.txt is never
        // reached.
        assertEquals(2, files.size());
        assertTrue(files.contains(new File(dir, "sub/c.txt")));
        assertEquals(2, FileIO.countFiles(dir, NOT_LOG, notSkip));
        // With no filters, all four files are counted.
        assertEquals(4, FileIO.countFiles(dir));
    }
}
