/*
 * A single callback that carries the like outcome as a flag.
 */
package ru.pelraro.fragments.adapter;

/**
 * Told when the user liked (or did not like) the app's page from a plate.
 */
public interface LikeCallbacks {
    void onLiked(boolean liked);
}
