/*
 * Lets shared picking code, such as the gallery fragment, ask the hosting screen whether several
 * files may be picked.
 */
package ru.pelraro.filemanager;

/**
 * A screen picking files to attach. It is started with {@link android.content.Intent#EXTRA_ALLOW_MULTIPLE}
 * when several may be picked, and answers RESULT_OK with the picked files' uris in
 * {@link android.content.Intent#EXTRA_STREAM} (an ArrayList) and the first one as the data.
 */
public interface BaseBrowser {
    boolean isMultiSelectEnabled();
}
