package cn.trinea.android.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for trinea's FileUtils (not on Maven Central), written from the app's callers: writes a
 * stream to a file.
 */
public class FileUtils {
    /**
     * Creates the parent folders, copies the stream into the file (replacing it) and closes the
     * stream.
     */
    public static boolean writeFile(File file, InputStream stream) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }
}
