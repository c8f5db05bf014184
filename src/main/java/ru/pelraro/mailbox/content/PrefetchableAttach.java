/*
 * Lets an attachment store and report the path it is prefetched to. COL_PATH names the column for
 * that path.
 */
package ru.pelraro.mailbox.content;

public interface PrefetchableAttach {
    public static final String COL_PATH = "path_to_prefetch";
    String getPrefetchPath();

    void setPrefetchPath(String path);

}
