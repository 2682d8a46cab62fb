/*
 * Path and file helpers. They resolve a path against a root's directory, add a trailing separator,
 * check for file: URLs, check storage state and whether a file exists, and read a file into memory
 * with an optional byte cap.
 */
package com.mivorio.dev214032.app202681;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils
{
    /**
     * Returns file: URLs unchanged and otherwise joins path onto the root's directory, so root
     * "/a/b.txt" with path "c.png" gives "/a/c.png". Returns "" when path or root is null, or when
     * root's last separator is at index 0 or missing, as with "/b.txt".
     */
    public static String resolvePath(String path, String root)
    {
        if (path != null)
        {
            if (isFileUrl(path))
            {
                return path;
            }
            String relativePath = "";
            if (root != null)
            {
                int pathSep = root.lastIndexOf(File.separator);
                if (pathSep > 0)
                {
                    relativePath = root.substring(0, pathSep);
                }
            }
            if (relativePath.length() > 0)
            {
                return relativePath + File.separator + path;
            }
        }

        return "";
    }

    public static String withTrailingSeparator(String path)
    {
        // A null path gives just the separator; "a/b" becomes "a/b/", while "a/b/" is returned
        // unchanged.
        if (path == null)
        {
            return File.separator;
        }
        else if (path.lastIndexOf(File.separatorChar) != path.length() - 1)
        {
            return path + File.separator;
        }

        return path;
    }

    public static boolean isFileUrl(String url)
    {
        // At least five chars are needed so substring(0, 5) cannot throw; the prefix match ignores
        // case.
        return url != null && url.length() > 4 ?
            "file:".equalsIgnoreCase(url.substring(0, 5)) : false;
    }

    public static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Reads a file into memory.
     *
     * @param path
     *            Full path to the file.
     * @param maxLength
     *            Stop reading once this many bytes were read; zero or less reads the whole file.
     * @return A stream over the bytes read, or null if the path is null.
     */
    static ByteArrayInputStream openFileStream(String path, int maxLength)
        throws IOException
    {
        ByteArrayInputStream ba = null;

        if (path != null)
        {
            FileInputStream in = new FileInputStream(path);
            try
            {
                ba = new ByteArrayInputStream(readBytes(in, maxLength));
            }
            finally
            {
                in.close();
            }
        }
        return ba;
    }

    private static byte[] readBytes(InputStream inputStream, int stopOnLength)
        throws IOException
    {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];

        int bytesRead = -1;
        while ((bytesRead = inputStream.read(buffer)) != -1)
        {
            byteBuffer.write(buffer, 0, bytesRead);
            // The cap is checked only after a whole chunk is written, so the result can exceed it:
            // a cap of 100 on a 10000-byte file can return up to 8192 bytes.
            if (stopOnLength > 0 && byteBuffer.size() >= stopOnLength)
            {
                break;
            }
        }

        return byteBuffer.toByteArray();
    }

    public static boolean fileExists(String filePath)
    {
        if (filePath != null && filePath.length() > 0)
        {
            filePath = filePath.replaceFirst("file://", "/");
            if (new File(filePath).exists())
            {
                return true;
            }
        }

        return false;
    }

}
