/*
 * Holds a primary file, a display name and a second box file.
 */
package unnamed;

import java.io.File;

public final class LocalFileRecord extends RadixChecker {

    public final File primaryFile;
    public final String displayName;
    public final File boxFile;

    public LocalFileRecord(File primaryFile, String displayName, File boxFile) {
        // Throws NullPointerException when displayName is null; the two files are not checked.
        displayName.getClass();
        this.primaryFile = primaryFile;
        this.displayName = displayName;
        this.boxFile = boxFile;
    }
}
