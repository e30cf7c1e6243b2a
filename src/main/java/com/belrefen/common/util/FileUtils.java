/*
 * Resolves app cache and files directories, reads and writes text and byte files, sizes and
 * deletes directory trees, formats byte counts and reads assets. The getDisk* methods try the
 * external Android/data/<package>/cache or files path first. They fall back to the context's
 * internal directory when external storage is not mounted or its base cannot be created. New
 * directories get an empty .nomedia file. Most methods swallow I/O errors and report them only as
 * an empty string, false or null.
 */
package com.belrefen.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {

    private static final long BYTES_PER_KB = 1024L;
    private static final long BYTES_PER_MB = BYTES_PER_KB * BYTES_PER_KB;
    private static final long BYTES_PER_GB = BYTES_PER_MB * BYTES_PER_KB;
    private static final long BYTES_PER_TB = BYTES_PER_GB * BYTES_PER_KB;

    /**
     * The external path wins whenever getExternalCacheDir returns non-null, even if mkdirs() for
     * the named subdirectory did not succeed.
     */
    public static final File getDiskCacheDir(Context context, String name) {
        File cacheDir = getExternalCacheDir(context, name);
        if (cacheDir == null) {
            cacheDir = getInternalCacheDir(context, name);
        }

        return cacheDir;
    }

    public static final File getDiskFilesDir(Context context, String name) {
        File filesDir = getExternalFilesDir(context, name);
        if (filesDir == null) {
            filesDir = getInternalFilesDir(context, name);
        }

        return filesDir;
    }

    /* May return null if no sdcard. */
    public static File getExternalCacheDir(Context context, String name) {
        File mediaStorage = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mediaStorage = new File(Environment.getExternalStorageDirectory(), "Android");
            mediaStorage = new File(mediaStorage, "data");
            mediaStorage = new File(mediaStorage, context.getPackageName());
            mediaStorage = new File(mediaStorage, "cache");
            // If the base cannot be created the method returns null, which lets the getDisk*
            // callers fall back to internal storage.
            if (mediaStorage.exists() || mediaStorage.mkdirs()) {
                createNoMediaFile(mediaStorage);
            } else {
                mediaStorage = null;
            }
        }

        if (mediaStorage != null) {
            mediaStorage = new File(mediaStorage, name);
            // mkdirs() is called only when the subdirectory is missing, and only then is .nomedia
            // added inside it.
            if (!mediaStorage.exists()) {
                mediaStorage.mkdirs();
                createNoMediaFile(mediaStorage);
            }
        }

        return mediaStorage;
    }

    public static final File getInternalCacheDir(Context context, String name) {
        File mediaStorage = null;
        // An empty or null name means the cache directory itself.
        if (TextUtils.isEmpty(name)) {
            mediaStorage = context.getCacheDir();
        } else {
            mediaStorage = new File(context.getCacheDir(), name);
        }

        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
            createNoMediaFile(mediaStorage);
        }

        return mediaStorage;
    }

    /* May return null if no sdcard. */
    public static final File getExternalFilesDir(Context context, String name) {
        File mediaStorage = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mediaStorage = new File(Environment.getExternalStorageDirectory(), "Android");
            mediaStorage = new File(mediaStorage, "data");
            mediaStorage = new File(mediaStorage, context.getPackageName());
            mediaStorage = new File(mediaStorage, "files");
            if (mediaStorage.exists() || mediaStorage.mkdirs()) {
                createNoMediaFile(mediaStorage);
            } else {
                mediaStorage = null;
            }
        }

        if (mediaStorage != null) {
            mediaStorage = new File(mediaStorage, name);
            if (!mediaStorage.exists()) {
                mediaStorage.mkdirs();
                createNoMediaFile(mediaStorage);
            }
        }

        return mediaStorage;
    }

    public static final File getInternalFilesDir(Context context, String name) {
        File mediaStorage = null;
        // An empty or null name means the files directory itself.
        if (TextUtils.isEmpty(name)) {
            mediaStorage = context.getFilesDir();
        } else {
            mediaStorage = new File(context.getFilesDir(), name);
        }
        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
            createNoMediaFile(mediaStorage);
        }

        return mediaStorage;
    }

    /**
     * createNewFile() leaves an existing .nomedia alone, and any IOException is ignored, so a
     * failed marker never stops directory setup.
     */
    private static void createNoMediaFile(File dir) {
        try {
            File nomedia = new File(dir, ".nomedia");
            nomedia.createNewFile();
        } catch (IOException e) {
        }
    }

    public static final String readTextFile(String filePath) {
        return readTextFile(new File(filePath));
    }

    /**
     * readLine() drops line terminators, so lines are joined with nothing between them: a file
     * holding "a\nb" yields "ab". A missing or unreadable file gives an empty string, not null.
     */
    public static final String readTextFile(File textFile) {
        StringBuffer contentBuffer = new StringBuffer();

        try {
            BufferedReader reader = new BufferedReader(new FileReader(textFile));
            String line = null;
            while (null != (line = reader.readLine())) {
                contentBuffer.append(line);
            }
            reader.close();
        } catch (IOException e) {

        }

        return contentBuffer.toString();
    }

    public static final boolean writeTextFile(String filePath, String content) {
        return writeTextFile(new File(filePath), content);
    }

    /**
     * Null or empty content returns false without touching the file. Otherwise the file is
     * overwritten, not appended to, and its modification time is set to now.
     */
    public static final boolean writeTextFile(File file, String content) {
        boolean success = false;
        if (!TextUtils.isEmpty(content)) {
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                writer.write(content);
                writer.close();
                file.setLastModified(System.currentTimeMillis());
                success = true;
            } catch (IOException e) {

            }
        }

        return success;
    }

    public static final boolean writeBytesFile(String filePath, byte[] cont) {
        return writeBytesFile(new File(filePath), cont);
    }

    /**
     * Overwrites the file; the result is true only when write, flush and close all finish without
     * an IOException.
     */
    public static final boolean writeBytesFile(File file, byte[] cont) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(cont);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sums file lengths recursively; a null or missing file counts as 0.
     */
    public static final long calculateSize(File file) {
        long size = 0L;
        if (null != file && file.exists()) {
            if (file.isFile()) {
                size = file.length();
            } else {
                if (".".equals(file.getName()) || "..".equals(file.getName())) {
                    size = 0L;
                } else {
                    File[] subFiles = file.listFiles();
                    // listFiles() returns null for unreadable directories
                    if (null != subFiles) {
                        for (File subFile : subFiles) {
                            size += calculateSize(subFile);
                        }
                    }
                }
            }
        }

        return size;
    }

    /**
     * Deletes children before the directory itself, because File.delete() only removes empty
     * directories. For a plain file the result is delete()'s own. A null file, a missing file, or
     * one named "." or ".." gives false.
     */
    public static final boolean deleteFile(File file) {
        boolean success = false;
        if (null != file && file.exists()) {
            if (file.isFile()) {
                success = file.delete();
            } else {
                if (".".equals(file.getName()) || "..".equals(file.getName())) {
                    success = false;
                } else {
                    File[] subFiles = file.listFiles();
                    if (null == subFiles || subFiles.length == 0) {
                        file.delete();
                    } else {
                        for (File subFile : subFiles) {
                            deleteFile(subFile);
                        }
                        file.delete();
                    }
                    // a directory counts as handled whether or not its own delete succeeded
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * A unit is chosen only when the size is strictly more than one of it, and no unit suffix is
     * added. 1536 gives "1.5" in KB. 1048576 is exactly 1 MB, so it fails the MB test and gives
     * "1024.0" in KB. 1024 itself falls through and gives "1024".
     */
    public static final String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.0");
        String fileSizeString;
        if ((size * 1.0 / BYTES_PER_TB) > 1) {
            fileSizeString = df.format(size * 1.0 / BYTES_PER_TB);
        } else if ((size * 1.0 / BYTES_PER_GB) > 1) {
            fileSizeString = df.format(size * 1.0 / BYTES_PER_GB);
        } else if ((size * 1.0 / BYTES_PER_MB) > 1) {
            fileSizeString = df.format(size * 1.0 / BYTES_PER_MB);
        } else if ((size * 1.0 / BYTES_PER_KB) > 1) {
            fileSizeString = df.format(size * 1.0 / BYTES_PER_KB);
        } else {
            fileSizeString = size + "";
        }
        return fileSizeString;
    }

    /**
     * The buffer is sized from available() and filled by a single read() call. A null name or any
     * exception returns null, and an empty asset returns an empty array.
     */
    public static final byte[] readAssetBytes(Context context, String name) {
        byte[] res = null;
        if (null != name) {
            try {
                InputStream input = context.getAssets().open(name);
                int size = input.available();
                byte[] buffer = new byte[size];
                if (size > 0) {
                    input.read(buffer);
                }
                input.close();
                res = buffer;
            } catch (Exception e) {
                res = null;
            }
        }

        return res;
    }

    /**
     * Returns null when the bytes are null or when building the String throws.
     */
    public static final String readAssetText(Context context, String name) {
        String res = null;
        byte[] buffer = readAssetBytes(context, name);
        if (null != buffer) {
            try {
                res = new String(buffer, 0, buffer.length, "");
            } catch (Exception e) {

            }
        }

        return res;
    }
}
