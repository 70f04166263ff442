/*
 * Tests the FileUtils path helpers: resolving a path against a context directory, normalising
 * separators, computing relative paths, trimming parts of a name, and deriving a file name from a
 * URL.
 */
package com.ixteza.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FileUtilsTest
{
    @Test
    public void testMakeAbsoluteAndProcessFileSeparators()
    {
        String context = new File("ctx").getAbsolutePath();
        // Backslashes in the relative path are converted to the platform separator before the path
        // is joined to the context.
        assertEquals(new File(context, "conf" + File.separator + "app.xml").getPath(),
                FileUtils.makeAbsolute("conf\\app.xml", context));
        assertEquals("a" + File.separator + "b" + File.separator + "c",
                FileUtils.processFileSeparators("a\\b/c"));
    }

    @Test
    public void testFindRelativePath()
    {
        String context = new File("ctx").getAbsolutePath();
        assertEquals("sub/f.txt", FileUtils.findRelativePath(context,
                new File(context, "sub" + File.separator + "f.txt").getPath()));
        // A file in a sibling of ctx needs one "../" step, and the relative result always uses
        // forward slashes.
        assertEquals("../other/f.txt", FileUtils.findRelativePath(context,
                new File("other" + File.separator + "f.txt").getAbsolutePath()));
        assertEquals("", FileUtils.findRelativePath(context, context));
        // With the third argument true, relative paths are accepted, so going from "a" to "b/c"
        // first steps up out of a.
        assertEquals("../b/c", FileUtils.findRelativePath("a", "b/c", true));
    }

    @Test(expected = IllegalArgumentException.class)
    public void testFindRelativePathRefusesRelativePaths()
    {
        // Without that flag, the relative context "ctx" is refused with IllegalArgumentException.
        FileUtils.findRelativePath("ctx", new File("ctx/f.txt").getAbsolutePath());
    }

    @Test
    public void testStripPathRemoveDirectoryRemoveExtension()
    {
        assertEquals("a/b", FileUtils.stripPath("a/b/c.txt"));
        assertEquals("c.txt", FileUtils.removeDirectory("a\\b/c.txt"));
        assertEquals("a/b/c", FileUtils.removeExtension("a/b/c.txt"));
        // A dot that appears only in the directory part is not treated as an extension, so nothing
        // is removed.
        assertEquals("a.d/b", FileUtils.removeExtension("a.d/b"));
    }

    @Test
    public void testGetFileNameForURL()
    {
        // For a "?wsdl" URL the name is the last path segment with .wsdl added, and an existing
        // .php extension is replaced.
        assertEquals("svc.wsdl", FileUtils.getFileNameForURL("http://h/svc?wsdl", null));
        assertEquals("types.wsdl", FileUtils.getFileNameForURL("http://h/types.php?wsdl", null));
        // The xsd parameter's value is appended to the segment with a .xsd extension, and the
        // other parameters are ignored.
        assertEquals("svctypes.xsd", FileUtils.getFileNameForURL("http://h/svc?xsd=types&x=1", null));
        // The default extension is added only when the last segment has none.
        assertEquals("page.html", FileUtils.getFileNameForURL("http://h/page", ".html"));
        assertEquals("a.txt", FileUtils.getFileNameForURL("http://h/a.txt", ".html"));
    }
}
