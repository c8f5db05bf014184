/*
 * Wraps one picked file. Equality and hash follow java.io.File, so two picks of the same path
 * match and a set holds each file once. toResult turns a list of picks into the pickers' answer
 * intent of file uris.
 */
package ru.pelraro.filemanager;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A picked file; two are equal when they are the same file.
 */
public class SelectedFileInfo {
    private final File mFile;

    public SelectedFileInfo(File file) {
        mFile = file;
    }

    public static SelectedFileInfo fromThumbnail(GalleryMediaFragment.Thumbnail thumbnail) {
        // Gallery pictures are identified by path, so a thumbnail and a File with the same path
        // give equal picks.
        return new SelectedFileInfo(new File(thumbnail.getPath()));
    }

    public File getFile() {
        return mFile;
    }

    public Uri getUri() {
        return Uri.fromFile(mFile);
    }

    /**
     * The answer of a picking screen: the uris in EXTRA_STREAM, the first one as the data.
     */
    static Intent toResult(List<SelectedFileInfo> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (SelectedFileInfo file : files) {
            uris.add(file.getUri());
        }
        // The list must hold at least one pick, since its first uri becomes the data. Both pickers
        // check this before calling.
        return new Intent().setData(uris.get(0)).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof SelectedFileInfo && mFile.equals(((SelectedFileInfo) o).mFile);
    }

    @Override
    public int hashCode() {
        return mFile.hashCode();
    }
}
