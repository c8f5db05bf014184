/*
 * Exchanges two paths with three renames through a temp file named after the first path plus
 * ".swap". The method deletes a leftover temp, then moves first to temp, second to first and temp
 * to second. On each failure it undoes the renames already done in reverse order, ignoring whether
 * those undo renames succeed.
 */
package ru.pelraro.mailbox.content.update;

import java.io.File;

/**
 * Exchanges the contents of two files by renaming them through a third name.
 */
public class SwapFiles {

    /**
     * False when a rename fails; the files are then put back as they were where possible.
     */
    public boolean swapFiles(String path1, String path2) {
        File first = new File(path1);
        File second = new File(path2);
        File temp = new File(path1 + ".swap");
        // A leftover temp from an earlier run would block the first rename, so it is removed
        // first. If it cannot be removed, nothing is touched.
        if (temp.exists() && !temp.delete()) {
            return false;
        }
        if (!first.renameTo(temp)) {
            return false;
        }
        if (!second.renameTo(first)) {
            // At this point only the first rename happened, so moving temp back restores the
            // original layout.
            temp.renameTo(first);
            return false;
        }
        if (!temp.renameTo(second)) {
            // The first path now holds the old second file. It goes back to the second path before
            // temp returns to the first.
            first.renameTo(second);
            temp.renameTo(first);
            return false;
        }
        return true;
    }
}
