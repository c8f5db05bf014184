/*
 * Single-callback interface; ChangeNotifier calls it after every selection change.
 */
package ru.pelraro.mailbox;

/**
 * A mail list told when its host enters or leaves edit mode.
 */
public interface AdapterObserver {

    void onEditModeChanged(boolean editMode);
}
