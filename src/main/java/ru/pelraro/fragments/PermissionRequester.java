/*
 * One-method callback through which shown views ask their screen for a Permission.
 */
package ru.pelraro.fragments;

import ru.pelraro.mailbox.content.Permission;

/**
 * Screen that can ask the user for a permission on behalf of the views it shows.
 */
public interface PermissionRequester {

    void requestPermission(Permission permission);
}
