/*
 * Yields the direct entries of root one per nextFile call, then root itself, then null. Entries
 * are listed lazily on the first call and are not descended into.
 */
package unnamed;

import java.io.File;

public final class FileTreeIterator extends FileWalkState {
    public File[] children;
    public int childIndex;
    public boolean listingFailed;
    public boolean rootVisited;

    public FileTreeIterator(File file) {
        super(file);
    }

    @Override // unnamed.FileWalkState
    public final File nextFile() {
        // listFiles returns null when root is not a directory or cannot be read. listingFailed
        // stops retrying, so only root is yielded.
        if (!this.listingFailed && this.children == null) {
            File[] listed = this.root.listFiles();
            this.children = listed;
            if (listed == null) {
                this.listingFailed = true;
            }
        }
        File[] current = this.children;
        if (current != null && this.childIndex < current.length) {
            current.getClass();
            File[] children = this.children;
            int index = this.childIndex;
            this.childIndex = index + 1;
            return children[index];
        }
        if (this.rootVisited) {
            return null;
        }
        this.rootVisited = true;
        return this.root;
    }
}
