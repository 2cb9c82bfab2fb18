package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small file helpers for the model store, the runtime installers and the spatial diagnostics.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes a file or a directory tree; true when nothing is left. */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** The file as UTF-8 text. */
    public static String readFile(File file) throws IOException {
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    /** Writes text as UTF-8, replacing the file. */
    public static void writeText(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
