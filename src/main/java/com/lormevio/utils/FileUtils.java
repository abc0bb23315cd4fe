/*
 * Static file helpers. writeBytes makes any missing parent folders first and reports failure as
 * false rather than throwing.
 */
package com.lormevio.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File checks and writes.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /** Writes bytes to file, creating its folder; overwrite false appends. */
    public static boolean writeBytes(File file, byte[] bytes, boolean overwrite) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // The second argument of FileOutputStream means append, hence !overwrite.
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file, !overwrite)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
