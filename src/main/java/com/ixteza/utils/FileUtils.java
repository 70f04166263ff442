package com.ixteza.utils;

import java.io.File;
import java.io.IOException;

/**
 * This class contains some convenience methods for working with files.
 */
public final class FileUtils
{
    private static final char WINDOWS_SEPARATOR = '\\';
    private static final char UNIX_SEPARATOR = '/';

    /**
     * Private constructor.
     */
    private FileUtils()
    {
    }

    /**
     * Makes a file absolute based on a supplied context directory. All file
     * separators will be transformed to the appropriate OS-dependent
     * separator. When no context directory is supplied, the original file
     * is returned.
     *
     * @param file    the file to transform
     * @param context the context directory
     * @return an absolute path in the string form
     */
    public static String makeAbsolute(String file, String context)
    {
        String absPath = "";

        // With no context the file is returned as given, with its separators unchanged.
        if (context == null || context.equals(""))
        {
            absPath = file;
        } else
        {
            if (!new File(file).isAbsolute())
            {
                // On Unix, file "conf/app.xml" with context "/srv" gives "/srv/conf/app.xml".
                // getAbsolutePath does not resolve "." or "..".
                absPath = new File(context + File.separator + file).getAbsolutePath();
                absPath = FileUtils.processFileSeparators(absPath);

            } else
            {
                absPath = FileUtils.processFileSeparators(file);
            }
        }
        return absPath;
    }

    /**
     * Transforms path separators on the current platform.
     *
     * @param path the path to process
     * @return the processed path
     */
    public static String processFileSeparators(String path)
    {
        if (File.separatorChar == WINDOWS_SEPARATOR)
        {
            // On Windows '/' becomes '\'. Elsewhere '\' becomes '/', even though a backslash is a
            // legal file name character there.
            return path.replace(UNIX_SEPARATOR, WINDOWS_SEPARATOR);
        }
        return path.replace(WINDOWS_SEPARATOR, UNIX_SEPARATOR);
    }

    /**
     * Finds the relative path within the context directory of the supplied
     * absolute target file. If either path is not absolute, an
     * IllegalArgumentException is thrown. The resulting relative path is
     * returned in the URL format (followed by '/' seperators).
     *
     * @param contextDir the context directory
     * @param targetFile the target file
     * @return the relative path in the <em>context</em> of the <em>target</em>
     *         file
     */
    public static String findRelativePath(String contextDir, String targetFile)
    {
        return findRelativePath(contextDir, targetFile, false);
    }

    /**
     * Finds the relative path within the context directory of the supplied
     * absolute target file. If either path is not absolute, an
     * IllegalArgumentException is thrown (this can be overridden). The
     * resulting relative path is returned in the URL format (followed by '/'
     * seperators).
     *
     * @param contextDir     the context directory
     * @param targetFile     the target file
     * @param ignoreAbsolute relate the paths without checking that they are absolute
     * @return the relative path in the <em>context</em> of the <em>target</em>
     *         file
     */
    public static String findRelativePath(String contextDir, String targetFile, boolean ignoreAbsolute)
    {
        // && binds tighter than ||, so this branch runs when both paths start with "http" or when
        // ignoreAbsolute is set. The paths are then related as plain strings, without canonical
        // resolution or separator conversion.
        if (contextDir.startsWith("http") && targetFile.startsWith("http") || ignoreAbsolute)
        {
            return findRelativePathStripContext(contextDir, targetFile);
        }

        File context = new File(contextDir);
        File target = new File(targetFile);

        String contextStr;
        String targetStr;

        if (!context.isAbsolute() || !target.isAbsolute())
        {
            throw new IllegalArgumentException("Supplied parameters must be absolute, and should "
                    + "define a context directory and target file");
        } else
        {
            try
            {
                // Canonical paths resolve ".", ".." and links, so both sides are compared in the
                // same form.
                contextStr = context.getCanonicalPath();
                targetStr = target.getCanonicalPath();
                // On this branch the result always uses '/'.
                return findRelativePathStripContext(contextStr, targetStr)
                        .replace(WINDOWS_SEPARATOR, UNIX_SEPARATOR);
            } catch (IOException ioe)
            {
                throw new RuntimeException("Error accessing file system " + ioe.getMessage());
            }
        }
    }

    /**
     * Strips the context of the target file.
     *
     * @param contextStr the context directory
     * @param targetStr  the target file
     * @return the target file with the context directory removed from the path
     */
    private static String findRelativePathStripContext(String contextStr, String targetStr)
    {
        String currentPath = "";
        // A context ending in a separator, such as the root "/", is matched without it.
        if (contextStr.length() > 0
                && isDirectorySeparator(contextStr.charAt(contextStr.length() - 1)))
        {
            contextStr = contextStr.substring(0, contextStr.length() - 1);
        }
        // A target equal to the context gives the empty path.
        if (targetStr.equals(contextStr))
        {
            return currentPath;
        }
        // The prefix must be followed by a separator, so "/a/bc" is not treated as lying inside
        // "/a/b". Each failed match adds "../" and retries with the parent. For example, context
        // "/a/b" and target "/a/c/d.xml" give "../c/d.xml". A context without a separator has no
        // parent to strip, so the target is then taken as lying beside it.
        if (targetStr.indexOf(contextStr) == 0 && isDirectorySeparator(targetStr.charAt(contextStr.length())))
        {
            currentPath += targetStr.substring(contextStr.length() + 1);
        } else
        {
            currentPath += "../";
            String parentStr = stripPath(contextStr);
            if (parentStr.equals(contextStr))
            {
                currentPath += targetStr;
            } else
            {
                currentPath += findRelativePathStripContext(parentStr, targetStr);
            }
        }
        return currentPath;
    }

    /**
     * Determines whether a given character is a valid directory separator.
     *
     * @param c the character to check
     * @return true if the given character (<tt>c</tt>) is a forward slash or
     *         a backslash.
     */
    public static boolean isDirectorySeparator(char c)
    {
        return (c == UNIX_SEPARATOR || c == WINDOWS_SEPARATOR);
    }

    /**
     * Removes the trailing file/directory names of a path. Example: The path
     * "a/b/c" would return "a/b" instead.
     *
     * @param path the path to have the trailing filename removed
     * @return the path with the trailing filename removed
     */
    public static String stripPath(String path)
    {
        // Whichever separator occurs last is used, so "a\b/c" gives "a\b". A path without a
        // separator is returned unchanged, and "a/b/" gives "a/b".
        int lastIndex = path.lastIndexOf("/");
        if (lastIndex < path.lastIndexOf("\\"))
        {
            lastIndex = path.lastIndexOf("\\");
        }

        if (lastIndex != -1)
        {
            return path.substring(0, lastIndex);
        } else
        {
            return path;
        }
    }

    /**
     * Removes the leading path of a file. Example: The path "a/b/c" would
     * return "c" instead.
     *
     * @param path the path to have the leading directory names removed
     * @return the file name with the leading directory names removed
     */
    public static String removeDirectory(String path)
    {
        // A trailing separator gives an empty string.
        int lastIndex = path.lastIndexOf("/");
        if (lastIndex < path.lastIndexOf("\\"))
        {
            lastIndex = path.lastIndexOf("\\");
        }

        if (lastIndex != -1)
        {
            return path.substring(lastIndex + 1);
        } else
        {
            return path;
        }
    }

    /**
     * Removes the extension of a file. Example: "a/b/c.txt" would return
     * "a/b/c" instead.
     *
     * @param file the file to have the extension removed
     * @return path the path with the extension removed
     */
    public static String removeExtension(String file)
    {
        // Only a dot after the last '/' or '\' starts an extension, so "a.d/b" is returned
        // unchanged.
        int lastIndex = file.lastIndexOf(".");
        if (lastIndex > Math.max(file.lastIndexOf(UNIX_SEPARATOR),
                file.lastIndexOf(WINDOWS_SEPARATOR)))
        {
            return file.substring(0, lastIndex);
        } else
        {
            return file;
        }
    }

    /**
     * Derives a file name from the last part of a URL. A "wsdl" query string
     * gives a ".wsdl" extension and an "xsd" query string an ".xsd" one;
     * otherwise the default extension is appended when the name has none.
     *
     * @param url              the URL to derive the file name from
     * @param defaultExtension the extension to use when none is found, may be null
     * @return the derived file name
     */
    public static String getFileNameForURL(String url, String defaultExtension)
    {
        String ext = "";
        if (defaultExtension != null)
        {
            ext = defaultExtension;
        }

        // The directory part is removed before the query is split off, so a separator inside the
        // query string also cuts the name.
        String endURL = removeDirectory(url);
        boolean changeExtension = false;
        int queryStringPointer = endURL.indexOf("?");
        if (queryStringPointer != -1)
        {
            String queryString = endURL.substring(queryStringPointer);
            endURL = endURL.substring(0, queryStringPointer);

            // "wsdl" anywhere in the query takes precedence over "xsd", so a URL ending in
            // "svc?wsdl" gives "svc.wsdl".
            if (queryString.indexOf("wsdl") != -1)
            {
                ext = ".wsdl";
                changeExtension = true;
            } else
            {
                if (queryString.indexOf("xsd") != -1)
                {
                    int xsdPos = queryString.indexOf("xsd");
                    // An "xsd=" parameter puts its value before ".xsd", so "svc?xsd=types" gives
                    // "svctypes.xsd". A bare "xsd" gives just ".xsd".
                    if (xsdPos + 3 < queryString.length() && queryString.charAt(xsdPos + 3) == '=')
                    {
                        int nextParamPos = queryString.indexOf("&", xsdPos);
                        if (nextParamPos == -1)
                        {
                            ext = queryString.substring(xsdPos + 4) + ".xsd";
                        } else
                        {
                            ext = queryString.substring(xsdPos + 4, nextParamPos) + ".xsd";
                        }
                    } else
                    {
                        ext = ".xsd";
                    }
                    changeExtension = true;
                }
            }
        }

        // The default extension is appended only to names without a dot and must bring its own
        // leading dot. A name with a dot keeps its extension unless a query match replaces it, so
        // "types.php?wsdl" gives "types.wsdl".
        if (endURL.indexOf(".") == -1)
        {
            endURL += ext;
        } else
        {
            if (changeExtension)
            {
                endURL = endURL.substring(0, endURL.lastIndexOf(".")) + ext;
            }
        }

        return endURL;
    }
}
