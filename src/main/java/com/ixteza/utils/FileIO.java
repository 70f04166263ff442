package com.ixteza.utils;

import com.ixteza.utils.concurrent.StringLock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for file and directory operations.
 */
public final class FileIO
{
    /**
     * Private constructor.
     */
    private FileIO()
    {
    }

    /**
     * Copies <em>source</em> to <em>result</em>.
     *
     * @param source the source file to copy
     * @param result the result file to write
     * @throws IOException when trying to access files
     */
    public static void copyFile(File source, File result)
            throws IOException
    {
        //Assumption: if the dates aren't equal, new file. If the file is exists and the dates
        //are equal, we just move on --- the cache is valid
        if (!result.exists() || source.lastModified() != result.lastModified())
        {
            // Both streams are closed by copyFile(InputStream, OutputStream), so they are not
            // closed here.
            BufferedInputStream is = new BufferedInputStream(new FileInputStream(source));
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(result));
            copyFile(is, os);
            // This must follow the copy. Writing the output would overwrite an earlier timestamp,
            // and matching times are what let the next call skip the copy.
            result.setLastModified(source.lastModified());
        }
    }

    /**
     * Copies <em>source</em> to <em>result</em>.
     *
     * @param source the source file to copy
     * @param result the result file to write
     * @throws IOException when trying to access files
     */
    public static void copyFile(String source, String result)
            throws IOException
    {
        copyFile(new File(source), new File(result));
    }

    /**
     * Copies input stream <em>is</em> to output stream <em>os</em>.
     *
     * @param is input stream
     * @param os output stream
     * @throws IOException when trying to access files
     */
    public static void copyFile(InputStream is, OutputStream os)
            throws IOException
    {
        // read may fill less than the whole buffer, so only the first b bytes are written; -1
        // marks end of stream.
        byte[] buffer = new byte[1024];

        int b;
        try
        {
            while ((b = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, b);
            }
        } finally
        {
            // Both streams are closed here, also when the copy fails, including streams the caller
            // passed in, so callers cannot reuse them afterwards.
            is.close();
            os.close();
        }
    }

    /**
     * Copies <em>source</em> to <em>result</em>.
     *
     * @param source the source directory
     * @param result the result directory
     * @param deep   indicates whether to copy subdirectories
     * @throws IOException when trying to access files
     */
    public static void copyDirectory(File source, File result, boolean deep)
            throws IOException
    {
        copyDirectory(source, result, deep, false);
    }

    /**
     * Copies <em>source</em> to <em>result</em>.
     *
     * @param source       the source directory
     * @param result       the result directory
     * @param deep         indicates whether to copy subdirectories
     * @param ignoreHidden Do not copy hidden files / directories
     * @throws IOException on block read exception
     */
    public static void copyDirectory(File source, File result, boolean deep, boolean ignoreHidden)
            throws IOException
    {
        copyDirectory(source, result, deep, ignoreHidden, null);
    }

    /**
     * Copies <em>source</em> to <em>result</em>.
     *
     * @param source       the source directory
     * @param result       the result directory
     * @param deep         indicates whether to copy subdirectories
     * @param ignoreHidden Do not copy hidden files / directories
     * @param filter       a filename filter
     * @throws IOException on block read exception
     */
    public static void copyDirectory(File source, File result, boolean deep,
                                     boolean ignoreHidden, FilenameFilter filter)
            throws IOException
    {
        // The hidden check applies to source itself, so a hidden top-level source copies nothing,
        // not even the result directory.
        if (ignoreHidden)
        {
            if (source.isHidden())
            {
                return;
            }
        }

        if (source.isDirectory())
        {
            createDir(result);
            // The filter sees directory names as well as file names, so a rejected name is
            // skipped whether it is a file or a subdirectory.
            String[] fileNames = source.list(filter);
            // Children are addressed as the canonical parent path plus the entry name.
            String resultDirectoryPath = result.getCanonicalPath();
            String sourceDirectoryPath = source.getCanonicalPath();
            int n = fileNames.length;
            for (int i = 0; i < n; i++)
            {
                File newResult = new File(resultDirectoryPath + File.separator
                        + fileNames[i]);
                File newSource = new File(sourceDirectoryPath + File.separator
                        + fileNames[i]);
                // The same deep, ignoreHidden and filter values apply at every level. Without
                // deep, subdirectories are skipped and only the files are copied.
                if (deep || !newSource.isDirectory())
                {
                    copyDirectory(newSource, newResult, deep, ignoreHidden, filter);
                }
            }
        } else
        {
            // The file's parent directories are created first. copyFile then skips the file if its
            // timestamp already matches the source.
            String subpath = FileUtils.stripPath(result.getCanonicalPath());
            createDir(subpath);
            copyFile(source, result);
        }
    }

    /**
     * Copies <em>source</em> to <em>result</em>.
     *
     * @param source the source directory
     * @param result the result directory
     * @param deep   indicates whether to copy subdirectories
     * @throws IOException when trying to access files
     */
    public static void copyDirectory(String source, String result, boolean deep)
            throws IOException
    {
        copyDirectory(new File(source), new File(result), deep);
    }

    /**
     * Copies <em>source</em> to <em>result</em>.
     *
     * @param source       the source directory
     * @param result       the result directory
     * @param deep         indicates whether to copy subdirectories
     * @param ignoreHidden Do not copy hidden files / directories
     * @throws IOException on block read exception
     */
    public static void copyDirectory(String source, String result, boolean deep,
                                     boolean ignoreHidden)
            throws IOException
    {
        copyDirectory(new File(source), new File(result), deep, ignoreHidden, null);
    }

    /**
     * Copies <em>source</em> to <em>result</em>.
     *
     * @param source       the source directory
     * @param result       the result directory
     * @param deep         indicates whether to copy subdirectories
     * @param ignoreHidden Do not copy hidden files / directories
     * @param filter       a filename filter
     * @throws IOException on block read exception
     */
    public static void copyDirectory(String source, String result, boolean deep,
                                     boolean ignoreHidden, FilenameFilter filter)
            throws IOException
    {
        copyDirectory(new File(source), new File(result), deep, ignoreHidden, filter);
    }

    /**
     * Creates a directory for the given path.
     *
     * @param filePath the name of the target directory
     * @throws IOException on a file I/O exception
     */
    public static void createDir(String filePath)
            throws IOException
    {
        // Parents are created first by recursing on the path with its last name removed; the
        // recursion stops at the first path that exists, or when stripping gives the path back.
        File directory = new File(filePath);
        if (!directory.exists())
        {
            String subpath = FileUtils.stripPath(filePath);
            if (!subpath.equals(filePath))
            {
                createDir(subpath);
            }
            directory.mkdir();
        }
    }

    /**
     * Creates a directory.
     *
     * @param file the name of the target directory
     * @throws IOException on a file I/O exception
     */
    public static void createDir(File file)
            throws IOException
    {
        // The canonical path is absolute, so createDir(String) makes every missing parent below
        // the root.
        createDir(file.getCanonicalPath());
    }

    /**
     * Recursively deletes the object represented by the supplied file.
     *
     * @param file the file specifying the directory to purge
     */
    public static void recursiveDelete(File file)
    {
        // Children are removed first because File.delete removes a directory only when it is
        // empty.
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                recursiveDelete(files[i]);
            }
        }
        file.delete();
    }

    /**
     * Returns a file as a String.
     *
     * @param filePath the path to the file.
     * @return the contents of the file as a String
     * @throws IOException if something goes wrong accessing the file.
     */
    public static String readFileAsString(String filePath)
            throws IOException
    {
        File file = new File(filePath);
        // The file is read and written as UTF-8 regardless of the platform default charset.
        return org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
    }

    /**
     * Writes contents to a specified file.
     *
     * @param filePath the path to the file.
     * @param content  the contents of the file as a String
     */
    public static void writeStringToFile(String filePath, String content)
            throws IOException
    {
        File file = new File(filePath);
        org.apache.commons.io.FileUtils.writeStringToFile(file, content, "UTF-8");
    }

    /**
     * Recursively deletes files in the directory specified by <tt>dir</tt>
     * that are older than one day.
     *
     * @param dir the filename of the directory to purge
     */
    public static void fileCleanup(File dir)
    {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the cutoff is one day before now.
        fileCleanup(dir, System.currentTimeMillis() - (24L * 60L * 60L * 1000L));
    }

    /**
     * Recursively deletes files and directories that are older than the time.
     *
     * @param dir        the filename of the directory to purge
     * @param timestamp  the timestamp of any file before which files should be purged.
     */
    public static void fileCleanup(File dir, long timestamp)
    {
        fileCleanup(dir, timestamp, null);
    }

    /**
     * Recursively deletes files and directories that are older than the time.
     *
     * @param dir        the filename of the directory to purge
     * @param timestamp  the timestamp of any file before which files should be purged.
     * @param filter     the filter to use to determine whether or not to delete files within
     *                   a directory. If a file is selected to be deleted, the entire subdirectory
     *                   containing the file will be removed.
     */
    public static void fileCleanup(File dir, long timestamp, final FilenameFilter filter)
    {
        // Deletion runs on a separate thread, so this method returns before anything is deleted
        // and callers see neither completion nor failures.
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                if (dir.exists())
                {
                    // Only direct children of dir are compared. A null filter selects all of them,
                    // and an old child directory is deleted whole with everything inside it.
                    File[] children = dir.listFiles(filter);
                    for (int i = 0; i < children.length; i++)
                    {
                        // Each child is handled on its own, so an exception on one does not stop
                        // the others.
                        try
                        {
                            if (children[i].lastModified() < timestamp)
                            {
                                recursiveDelete(children[i]);
                            }
                        }
                        catch (Exception e)
                        {
                            //Failures on individual files are ignored
                        }
                    }
                }
            }
        });

        // The thread runs at the lowest priority so cleanup yields to other work.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Gets the lock object for a given file.
     * @param filename the filename to get the lock object for.
     * @return the lock object corresponding to the supplied filename.
     */
    public static Object getFileLockObject(String filename)
    {
        // Normalising separators first makes "a/b" and "a\b" pass the same name to StringLock.get.
        String name = FileUtils.processFileSeparators(filename);
        return StringLock.get(name);
    }
    
    /**
     * Lists the files contained within a directory, including all sub-directories.
     * @param folder the folder to list files under 
     * @return a list of files  
     */
    public static List listFiles(File folder)
    {
        return listFiles(folder, null);
    }
    
    /**
     * Lists the files contained within a directory, including all sub-directories.
     * @param folder the folder to list files under 
     * @param filter a filter which is applied to files to determine if they 
     *        should be displayed.
     * @return a list of files
     */
    public static List listFiles(File folder, FilenameFilter filter)
    {
        // By default every subdirectory is entered, whatever filter says about its name.
        return listFiles(folder, filter, new FileFilter() 
        { 
            public boolean accept(File f)
            {
                return f.isDirectory(); 
            } 
        });
    }

    /**
     * Lists the files contained within a directory, including all sub-directories.
     * @param folder the folder to list files under 
     * @param filter a filter which is applied to files to determine if they 
     *        should be displayed.
     * @param dirFilter a filter to determine which sub-directories to recurse.
     * @return a list of files
     */    
    public static List listFiles(File folder, FilenameFilter filter, FileFilter dirFilter)
    {
        List lstFiles = new ArrayList();
        // A path that is not a directory yields an empty list, not the file itself.
        if (folder.isDirectory())
        {
            // Subdirectory contents are gathered before this folder's own files, so deeper files
            // come first in the list. A null from listFiles, as on an I/O error, adds nothing.
            File[] dirs = folder.listFiles(dirFilter);
            if (dirs != null)
            {
                for (int i = 0; i < dirs.length; i++)
                {
                    lstFiles.addAll(listFiles(dirs[i], filter, dirFilter));
                }
            }

            File[] files = folder.listFiles(filter);
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    File file = files[i];
                    // The filter may accept directory names, so directories are excluded here;
                    // they are reached only through dirFilter.
                    if (!file.isDirectory())
                    {
                        lstFiles.add(file);
                    }
                }
            }
        }
        return lstFiles;
    }

    /**
     * Counts the files contained within a directory, including all sub-directories.
     * @param folder the folder to count files under 
     * @return the number of files  
     */    
    public static int countFiles(File folder)
    {
        return countFiles(folder, null);
    }
    
    /**
     * Counts the files contained within a directory, including all sub-directories.
     * @param folder the folder to count files under 
     * @param filter a filter which is applied to files to determine if they 
     *        should be counted.
     * @return the number of files
     */
    public static int countFiles(File folder, FilenameFilter filter)
    {
        return countFiles(folder, filter, new FileFilter() 
        { 
            public boolean accept(File f)
            {
                return f.isDirectory(); 
            } 
        });
    }
    
    /**
     * Counts the files contained within a directory, including all sub-directories.
     * @param folder the folder to count files under 
     * @param filter a filter which is applied to files to determine if they 
     *        should be counted.
     * @param dirFilter a filter to determine which sub-directories to recurse.
     * @return the number of files
     */
    public static int countFiles(File folder, FilenameFilter filter, FileFilter dirFilter)
    {
        // This counts exactly the files listFiles returns for the same arguments, without building
        // the list.
        int count = 0;
        if (folder.isDirectory())
        {
            // A null listing, as on an I/O error, counts as zero entries.
            File[] dirs = folder.listFiles(dirFilter);
            if (dirs != null)
            {
                for (int i = 0; i < dirs.length; i++)
                {
                    count += countFiles(dirs[i], filter, dirFilter);
                }
            }
            
            File[] files = folder.listFiles(filter);
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    File file = files[i];
                    // Directories accepted by filter are not counted; they are reached only
                    // through dirFilter.
                    if (!file.isDirectory())
                    {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
